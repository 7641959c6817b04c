/*
 * Reads and writes messages for one or more sites, keyed by suuid. Live messages sit in info,
 * recycled copies in info_delete and pending receipt resends in receipt_fail, while category and
 * category_unsub decide which categories count as subscribed (issub = 0). Most read methods close
 * their cursor in finally and, if an exception occurs, print it and return the value they started
 * with. Id lists travel as comma-joined strings: getCategoryIds builds one, and getKeys and
 * getThird place such a list inside an IN (...) clause. searchInfo calls haveInfo to choose
 * between query shapes.
 */
package com.eldero.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eldero.model.entity.CategoryEntity;
import com.eldero.model.entity.InfoEntity;

import java.util.ArrayList;

public class InfoData {
	/**
	 * Process-wide helper from getInstance, so several InfoData objects write through the same
	 * database object.
	 */
	private DatabaseOpenHelper dbOpenHelper;

	public InfoData(Context context) {
		dbOpenHelper = DatabaseOpenHelper.getInstance(context);
	}

	/**
	 * Stores a new message as unread and unreceipted and returns true unless the helper's insert
	 * gives -1. It does not check for an existing row with the same infoid and suuid; isExist can
	 * do that.
	 */
	public boolean insertInfo(InfoEntity info) {
		boolean flag = false;
		ContentValues values = getContentValuesInsertInfo(info);
		if (dbOpenHelper.insert("info", null, values) != -1) {
			flag = true;
		}
		return flag;
	}

	private ContentValues getContentValuesInsertInfo(InfoEntity info) {
		ContentValues values = new ContentValues();
		values.put("infoid", info.getInfoid());
		values.put("categoryid", info.getCategoryid());
		values.put("suuid", info.getSuuid());
		values.put("title", info.getTitle());
		values.put("sendtime", info.getSendtime());
		values.put("createtime", info.getCreatetime());
		values.put("source", info.getSource());
		values.put("yurl", info.getYurl());
		values.put("lv1", info.getLv1());
		values.put("lv2", info.getLv2());
		// Readers compare these columns with "true", so any other stored value, null included,
		// reads as false.
		values.put("isread", String.valueOf(false));
		values.put("isreceipt", String.valueOf(false));
		values.put("shareurl", info.getShareUrl());
		return values;
	}

	/**
	 * Sets read and receipted together; returns false when no row matches infoid and suuid.
	 */
	public boolean updateInfo(String infoid,String suuid) {
		boolean flag = false;
		ContentValues values = new ContentValues();
		values.put("isread", String.valueOf(true));
		values.put("isreceipt", String.valueOf(true));
		if (dbOpenHelper.update("info",values, "infoid = ? and suuid = ?",new String[] {infoid,suuid}) > 0) {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Returns subscribed leaf category ids joined by commas. For "0" it takes the site's leaf
	 * categories with ispublic 1, otherwise those whose lv1 or lv2 equals categoryid. With ids 12
	 * and 15 the result is "12,15"; with no match for "7" the input "7" comes back unchanged.
	 */
	public String getCategoryIds(String categoryid,String suuid) {
		String res = "";
		Cursor cursor = null;
		String sql = "";
		try {
			if("0".equals(categoryid)){
				sql = "select categoryid from category where suuid = ? and haveson = 0 and ispublic = 1 and categoryid in (select categoryid from category_unsub where issub = 0)";
				cursor = dbOpenHelper.query(sql, new String[] {suuid});
			}else{
				sql = "select categoryid from category where suuid = ? and (lv1 = ? or lv2 = ?) and categoryid in (select categoryid from category_unsub where issub = 0)";
				cursor = dbOpenHelper.query(sql, new String[] {suuid,categoryid,categoryid});
			}
			while (cursor.moveToNext()) {
				res+=cursor.getString(0)+",";
			}
			if(!res.equals("")){
				// Drops the trailing comma the loop leaves after the last id.
				res = res.substring(0,res.length()-1);
			}else{
				res = categoryid;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}
	
	/**
	 * categotyids goes into the IN clause as written, so it must be a comma-separated list such as
	 * getCategoryIds returns. The result joins the ckey values with commas, or is "" when none
	 * match.
	 */
	public String getKeys(String categotyids, String suuid) {
		String ckey = "";
		Cursor cursor = null;
		String sql = "select ckey from category_unsub where suuid = ? and categoryid in (" + categotyids + ")";
		try {
			cursor = dbOpenHelper.query(sql, new String[] {suuid});
			while (cursor.moveToNext()) {
				ckey += cursor.getString(0) + ",";
			}
			if(!ckey.equals("")){
				ckey = ckey.substring(0,ckey.length()-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return ckey;
	}
	
	/**
	 * Builds comma-joined "username_categoryid" pairs for categories with ispublic 3, skipping
	 * rows with a null or empty username; rows ("u1","8") and ("u2","9") give "u1_8,u2_9".
	 * Category "0" covers all such leaf categories of the site. Any category that is neither "0"
	 * nor ispublic 3 leaves the cursor null and yields "".
	 */
	public String getThird(CategoryEntity category, String categotyids, String suuid) {
		String res = "";
		Cursor cursor = null;
		String sql;
		try {
			if("0".equals(category.getCategoryid())){
				sql = "select username,categoryid from category_unsub where suuid = ? and categoryid in (select categoryid from category where suuid = ? and haveson = 0 and ispublic = 3) ";
				cursor = dbOpenHelper.query(sql, new String[] {suuid,suuid});
			}else if(category.getIspublic()==3){
				// Counts the ids: "12" gives length 1 and a lookup by the category's own id, while
				// "12,15" gives 2 and the IN list.
				String[] str = categotyids.split(",");
				if(str.length>1){
					sql = "select username,categoryid from category_unsub where suuid = ? and categoryid in(" + categotyids + ")";
					cursor = dbOpenHelper.query(sql, new String[] {suuid});
				}else{
					sql = "select username,categoryid from category_unsub where suuid = ? and categoryid = ?";
					cursor = dbOpenHelper.query(sql, new String[] {suuid,category.getCategoryid()});
				}
				
			}
			if(cursor!=null){
				while (cursor.moveToNext()) {
					if(cursor.getString(0)!= null && !"".equals(cursor.getString(0))){
						res += cursor.getString(0) +"_"+ cursor.getString(1) + ",";
					}
				}
			}
			
			if(!res.equals("")){
				res = res.substring(0,res.length()-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}
	
	public boolean isExist(String infoid,String suuid){
		boolean flag = false;
		String sql = "SELECT infoid FROM info WHERE infoid = ? and suuid = ?";
		// The query runs before the try, so an exception from it reaches the caller instead of
		// being printed.
		Cursor cursor = dbOpenHelper.query(sql, new String[] {infoid,suuid});
		try   
        { 
            while (cursor.moveToNext())   
            {   
            	// One matching row is enough, so the loop stops after it.
            	flag = true;
            	break;
            } 
        }   
        catch (Exception e) {   
            e.printStackTrace();   
        }   
        finally   
        {   
        	cursor.close(); 
        }
		return flag;
	}

	/**
	 * Pages messages newest first: start = count*(nowpage-1), with nowpage below 1 treated as 1,
	 * so count 20 and nowpage 3 give "limit 40,20". Category "0" means every subscribed category
	 * of the site; any other id matches the category itself or messages whose lv1 or lv2 equals
	 * it.
	 */
	public ArrayList<InfoEntity> searchInfo(String suuid,String categoryid,int count,int nowpage) {
		ArrayList<InfoEntity> entities = new ArrayList<InfoEntity>();
		int start;
		if(nowpage<1){
			nowpage = 1;
		}
		start = count*(nowpage-1);
		Cursor cursor = null;
		String sql = "";
		String isread,isreceipt;
		try {
			// When the recycle table has rows, messages whose infoid is recycled for this suuid
			// are left out. When it is empty that filter would remove nothing, so the shorter
			// query returns the same rows.
			if(haveInfo()){
				if("0".equals(categoryid)){
					sql = "select infoid,categoryid,suuid,title,sendtime,createtime,source, yurl, lv1, lv2, isread, isreceipt, shareurl from info where suuid = ? and infoid not in (select infoid from info_delete where suuid = ?) and categoryid in (select categoryid from category_unsub where issub = 0) order by sendtime desc limit " + start+","+count;
					cursor = dbOpenHelper.query(sql, new String[] {suuid,suuid});
				}else{
					sql = "select infoid,categoryid,suuid,title,sendtime,createtime,source, yurl, lv1, lv2, isread, isreceipt, shareurl from info where (categoryid = ? or lv1 = ? or lv2 = ?) and suuid = ? and infoid not in (select infoid from info_delete where suuid = ?) and categoryid in (select categoryid from category_unsub where issub = 0) order by sendtime desc limit " + start+","+count;
					cursor = dbOpenHelper.query(sql, new String[] {categoryid,categoryid,categoryid,suuid,suuid});
				}
			}else{
				if("0".equals(categoryid)){
					sql = "select infoid,categoryid,suuid,title,sendtime,createtime,source, yurl, lv1, lv2, isread, isreceipt, shareurl from info where suuid = ? and categoryid in (select categoryid from category_unsub where issub = 0) order by sendtime desc limit " + start+","+count;
					cursor = dbOpenHelper.query(sql, new String[] {suuid});
				}else{
					sql = "select infoid,categoryid,suuid,title,sendtime,createtime,source, yurl, lv1, lv2, isread, isreceipt, shareurl from info where suuid = ? and (categoryid=? or lv1=? or lv2=?) and categoryid in (select categoryid from category_unsub where issub = 0) order by sendtime desc limit " + start+","+count;
					cursor = dbOpenHelper.query(sql, new String[] {suuid,categoryid,categoryid,categoryid});
				}
			}
			while (cursor.moveToNext()) {
				InfoEntity info = new InfoEntity();
				info.setInfoid(cursor.getString(0));
				info.setCategoryid(cursor.getString(1));
				info.setSuuid(cursor.getString(2));
				info.setTitle(cursor.getString(3));
				info.setSendtime(cursor.getString(4));
				info.setCreatetime(cursor.getString(5));
				info.setSource(cursor.getString(6));
				info.setYurl(cursor.getString(7));
				info.setLv1(cursor.getString(8));
				info.setLv2(cursor.getString(9));
				isread = cursor.getString(10);
				isreceipt = cursor.getString(11);
				info.setShareUrl(cursor.getString(12));
				// Any value other than "true", null included, maps to false, so entities always
				// get a definite flag.
				if("true".equals(isread)){
					info.setIsread(true);
				}else{
					info.setIsread(false);
				}
				if("true".equals(isreceipt)){
					info.setIsreceipt(true);
				}else{
					info.setIsreceipt(false);
				}
				entities.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return entities;
	}

	/**
	 * Returns the newest (isfirst) or oldest sendtime for an exact categoryid. MAX or MIN over no
	 * rows gives one null row, which becomes "0", so an empty category returns "0".
	 */
	public String getTimes(String suuid,String categoryid,boolean isfirst) {
		String timetamps = "";
		String sql = "";
		Cursor cursor = null;
		if(isfirst){
			sql = "select MAX(sendtime) from info where suuid = ? and categoryid = ?";
		}else{
			sql = "select MIN(sendtime) from info where suuid = ? and categoryid = ?";
		}
		try {
			cursor = dbOpenHelper.query(sql, new String[] {suuid,categoryid});
			while(cursor.moveToNext()) {
				timetamps = cursor.getString(0);
			}
			if(timetamps == null || "".equals(timetamps)){
				timetamps = "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return timetamps;
	}

	/**
	 * Removes one category's messages for a site from info only; their copies in info_delete stay.
	 */
	public void deleteInfo(String categroyid,String suuid) {
		String sql = "delete from info where categoryid = ? and suuid = ?";
		try{
			dbOpenHelper.execSQL(sql, new String[] {categroyid,suuid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the first statement of deleteInfo(String), leaving info_delete untouched.
	 */
	public void deleteInfoBySuuid(String suuid) {
		String sql = "delete from info where suuid = ?";
		try{
			dbOpenHelper.execSQL(sql, new String[] {suuid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears both the info and recycle tables for a site; if the first delete throws, the second
	 * is skipped.
	 */
	public void deleteInfo(String suuid) {
		String sql = "delete from info where suuid = ?";
		String sql2 = "delete from info_delete where suuid = ?";
		try{
			dbOpenHelper.execSQL(sql, new String[] {suuid});
			dbOpenHelper.execSQL(sql2, new String[] {suuid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 回收站有无消息
	 */
	public boolean haveInfo() {
		// Looks at the whole table without filtering by suuid, so another site's recycled rows
		// also make searchInfo take the longer query.
		boolean flag = false;
		Cursor cursor = null;
		String sql = "select infoid from info_delete";
		try {
			cursor = dbOpenHelper.query(sql, null);
			if (cursor.moveToNext()) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null)
				cursor.close();
		}
		return flag;
	}

	/**
	 * Copies a message into the recycle table with its current read and receipt flags; lv1, lv2
	 * and shareurl are not copied because info_delete has no such columns.
	 */
	public boolean insertInfoDelete(InfoEntity info) {
		boolean flag = false;
		ContentValues values = new ContentValues();
		values.put("infoid", info.getInfoid());
		values.put("categoryid", info.getCategoryid());
		values.put("suuid", info.getSuuid());
		values.put("title", info.getTitle());
		values.put("sendtime", info.getSendtime());
		values.put("createtime", info.getCreatetime());
		values.put("source", info.getSource());
		values.put("yurl", info.getYurl());
		values.put("isread", String.valueOf(info.isIsread()));
		values.put("isreceipt", String.valueOf(info.isIsreceipt()));
		if (dbOpenHelper.insert("info_delete", null, values) != -1) {
			flag = true;
		}
		return flag;
	}
	/**
	 * 修改
	 * @param infoid
	 */
	public boolean updateInfoDelete(String infoid,String suuid) {
		// Mirrors updateInfo against info_delete; the matching info row, if any, is left
		// unchanged.
		boolean flag = false;
		ContentValues values = new ContentValues();
		values.put("isread", String.valueOf(true));
		values.put("isreceipt", String.valueOf(true));
		if (dbOpenHelper.update("info_delete",values, "infoid = ? and suuid = ?",new String[] {infoid,suuid}) > 0) {
			flag = true;
		}
		return flag;
	}
	/**
	 * 查询
	 * @param infoid
	 */
	public boolean isInfoExist(String infoid,String suuid){
		boolean flag = false;
		String sql = "SELECT infoid FROM info_delete WHERE infoid = ? and suuid = ?";
		// As in isExist, the query runs before the try, so its exceptions reach the caller.
		Cursor cursor = dbOpenHelper.query(sql, new String[] {infoid,suuid});
		try   
        { 
            while (cursor.moveToNext())   
            {   
            	flag = true;
            	break;
            } 
        }   
        catch (Exception e) {   
            e.printStackTrace();   
        }   
        finally   
        {   
        	cursor.close(); 
        }
		return flag;
	}
	
	/**
	 * Pages across all sites' recycled rows with the same start arithmetic as searchInfo; lv1, lv2
	 * and shareurl stay unset on the returned entities.
	 */
	public ArrayList<InfoEntity> searchRecycleInfo(int count,int nowpage) {
		ArrayList<InfoEntity> entities = new ArrayList<InfoEntity>();
		int start;
		if(nowpage<1){
			nowpage = 1;
		}
		start = count*(nowpage-1);
		Cursor cursor = null;
		String sql = "";
		String isread,isreceipt;
		try {
			sql = "select infoid,categoryid,suuid,title,sendtime,createtime,source, yurl, isread,isreceipt from info_delete order by sendtime desc limit " + start+","+count;
			cursor = dbOpenHelper.query(sql, null);
			while (cursor.moveToNext()) {
				InfoEntity info = new InfoEntity();
				info.setInfoid(cursor.getString(0));
				info.setCategoryid(cursor.getString(1));
				info.setSuuid(cursor.getString(2));
				info.setTitle(cursor.getString(3));
				info.setSendtime(cursor.getString(4));
				info.setCreatetime(cursor.getString(5));
				info.setSource(cursor.getString(6));
				info.setYurl(cursor.getString(7));
				isread = cursor.getString(8);
				isreceipt = cursor.getString(9);
				if("true".equals(isread)){
					info.setIsread(true);
				}else{
					info.setIsread(false);
				}
				if("true".equals(isreceipt)){
					info.setIsreceipt(true);
				}else{
					info.setIsreceipt(false);
				}
				entities.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return entities;
	}
	/**
	 * 重发回执表
	 * @param id
	 */
	public boolean isreceiptExist(String id,String suuid){
		boolean flag = false;
		String sql = "SELECT * FROM receipt_fail WHERE infoid = ? and suuid = ?";
		// Any matching receipt_fail row makes the result true; the loop stops at the first.
		Cursor cursor = dbOpenHelper.query(sql, new String[] {id,suuid});
		try   
        { 
            while (cursor.moveToNext())   
            {   
            	flag = true;
            	break;
            } 
        }   
        catch (Exception e) {   
            e.printStackTrace();   
        }   
        finally   
        {   
        	cursor.close(); 
        }
		return flag;
	}
	
	/**
	 * Adds a row even when one already exists for this infoid and suuid; isreceiptExist can check
	 * first.
	 */
	public boolean insertReceiptFail(String infoid,String suuid){
		boolean flag = false;
		ContentValues values = new ContentValues();
		values.put("infoid", infoid);
		values.put("suuid", suuid);
		if (dbOpenHelper.insert("receipt_fail", null, values) != -1) {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Joins the pending infoids for the site with commas, for example "101,102", or returns ""
	 * when there are none.
	 */
	public String getInfoids(String suuid) {
		String res = "";
		Cursor cursor = null;
		String sql = "select infoid from receipt_fail where suuid = ?";
		try {
			cursor = dbOpenHelper.query(sql, new String[] {suuid});
			while (cursor.moveToNext()) {
				res+=cursor.getString(0)+",";
			}
			if(!res.equals("")){
				res = res.substring(0,res.length()-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}
	
	/**
	 * Removes every receipt_fail row for this message and site, duplicates included.
	 */
	public void deleteReceiptFail(String infoid,String suuid) {
		String sql = "delete from receipt_fail where infoid = ? and suuid = ?";
		try{
			dbOpenHelper.execSQL(sql, new String[] {infoid,suuid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the username for the category only when it is an ispublic-3 category of this site;
	 * SQLite compares with the subquery's first row, and only the first username is read. Any
	 * other case gives "".
	 */
	public String getThirdname(String categoryid,String suuid) {
		String res = "";
		Cursor cursor = null;
		String sql = "select username from category_unsub where categoryid = (select categoryid from category where categoryid = ? and suuid = ? and ispublic = 3)";
		try {
			cursor = dbOpenHelper.query(sql, new String[] {categoryid,suuid});
			if(cursor.moveToNext()) {
				res = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}
	
	/**
	 * Follows message to category to username: the message's category must be ispublic 3 for the
	 * same suuid. If any step finds nothing, the result is "".
	 */
	public String getThirdnameFrom(String infoid,String suuid ,String tableName) {
		String res = "";
		Cursor cursor = null;
		// tableName is pasted in as it is. It must name a table with infoid, categoryid and
		// suuid columns, such as info or info_delete.
		String sql = "select username from category_unsub where categoryid = (select categoryid from category where suuid = ? and ispublic = 3"+
		             " and categoryid = (select categoryid from " +tableName +" where infoid = ? and suuid = ?))";
		try {
			// Arguments follow placeholder order: the category's suuid, then the infoid and suuid
			// matched in tableName.
			cursor = dbOpenHelper.query(sql, new String[] {suuid,infoid,suuid});
			if(cursor.moveToNext()) {
				res = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}
}
