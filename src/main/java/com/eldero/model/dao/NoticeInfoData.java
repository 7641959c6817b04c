/*
 * Stores and reads notices in the notice table through the helper obtained in the constructor, and
 * reads the category and category_unsub tables to build ID strings. insertInfo writes a notice
 * with both flags unset, updateInfo sets both together, and getNoticeInfo pages through notices.
 * getNoticeInfo calls haveInfo first so that the info_delete exclusion is only added when that
 * table has rows. Read failures are printed and give an empty or partial result rather than an
 * exception.
 */
package com.eldero.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eldero.model.entity.InfoEntity;

import java.util.ArrayList;

public class NoticeInfoData {
	private DatabaseOpenHelper dbOpenHelper;
	
	public NoticeInfoData(Context context) {
		dbOpenHelper = DatabaseOpenHelper.getInstance(context);
	}

	/**
	 * 插入通知信息数据
	 * @param noticeInfoEntity
	 * @return
	 */
	public boolean insertInfo(InfoEntity noticeInfoEntity) {
		ContentValues values = getContentValuesInsertNotice(noticeInfoEntity);
		return dbOpenHelper.insert("notice", null, values) != -1;
	}
	
	/**
	 * 设置插入通知数据
	 * @param noticeInfoEntity
	 * @return
	 */
	private ContentValues getContentValuesInsertNotice(InfoEntity noticeInfoEntity) {
		ContentValues values = new ContentValues();
		values.put("noticeid", noticeInfoEntity.getInfoid());
		values.put("categoryid", noticeInfoEntity.getCategoryid());
		values.put("suuid", noticeInfoEntity.getSuuid());
		values.put("title", noticeInfoEntity.getTitle());
		values.put("sendtime", noticeInfoEntity.getSendtime());
		values.put("createtime", noticeInfoEntity.getCreatetime());
		values.put("source", noticeInfoEntity.getSource());
		values.put("yurl", noticeInfoEntity.getYurl());
		values.put("isread", "false");
		values.put("isreceipt", "false");
		values.put("important", noticeInfoEntity.getImportant());
		values.put("shareurl", noticeInfoEntity.getShareUrl());
		return values;
	}

	/**
	 * 获取通知列表数据
	 * @return
	 */
	public ArrayList<InfoEntity> getNoticeInfo(int pageCount, int pageIndex,int important) {
		ArrayList<InfoEntity> noticeInfoList = new ArrayList<InfoEntity>();
		Cursor cursor = null;
		// Values below 1, including 0 and negatives, are clamped so the offset never goes
		// negative.
		if(pageIndex < 1){
			pageIndex = 1;
		}
		// For example, pageCount 10 and pageIndex 3 give start 20, so "limit 20,10" returns rows
		// 21 to 30 by newest sendtime.
		int start = pageCount * (pageIndex - 1);
		String sql = null;
		System.out.println("========查找数据库等级======>" + important);
		try {
			// Four query shapes come from two choices: whether to filter by importance and whether
			// info_delete has rows worth excluding.
			if(important == 0){
				if(haveInfo()){
					sql = "select noticeid,categoryid,suuid,title,sendtime,createtime,source, yurl, isread, isreceipt, important, shareurl from notice where noticeid not in (select infoid from info_delete) and categoryid in (select categoryid from category_unsub where issub = 0)order by sendtime desc limit " + start + "," + pageCount;
					cursor = dbOpenHelper.query(sql, null);
				}else{
					sql = "select noticeid,categoryid,suuid,title,sendtime,createtime,source, yurl, isread, isreceipt, important, shareurl from notice where categoryid in (select categoryid from category_unsub where issub = 0)order by sendtime desc limit " + start + "," + pageCount;
					cursor = dbOpenHelper.query(sql, null);
				}
			}else{
				if(haveInfo()){
					sql = "select noticeid,categoryid,suuid,title,sendtime,createtime,source, yurl, isread, isreceipt, important, shareurl from notice where noticeid not in (select infoid from info_delete) and categoryid in (select categoryid from category_unsub where issub = 0) and important = ? order by sendtime desc limit " + start + "," + pageCount;
					cursor = dbOpenHelper.query(sql, new String[]{String.valueOf(important)});
				}else{
					sql = "select noticeid,categoryid,suuid,title,sendtime,createtime,source, yurl, isread, isreceipt, important, shareurl from notice where categoryid in (select categoryid from category_unsub where issub = 0) and important = ? order by sendtime desc limit " + start + "," + pageCount;
					cursor = dbOpenHelper.query(sql, new String[]{String.valueOf(important)});
				}
			}
			// The getString indexes follow the column order of the SELECT lists above, which are
			// identical in all four branches.
			while (cursor.moveToNext()) {
				InfoEntity noticeInfoEntity = new InfoEntity();
				noticeInfoEntity.setInfoid(cursor.getString(0));
				noticeInfoEntity.setCategoryid(cursor.getString(1));
				noticeInfoEntity.setSuuid(cursor.getString(2));
				noticeInfoEntity.setTitle(cursor.getString(3));
				noticeInfoEntity.setSendtime(cursor.getString(4));
				noticeInfoEntity.setCreatetime(cursor.getString(5));
				noticeInfoEntity.setSource(cursor.getString(6));
				noticeInfoEntity.setYurl(cursor.getString(7));
				String isRead = cursor.getString(8);
				String isReceipt = cursor.getString(9);
				noticeInfoEntity.setImportant(cursor.getString(10));
				noticeInfoEntity.setShareUrl(cursor.getString(11));
				// A null or any value other than "true" reads as false.
				if("true".equals(isRead)){
					noticeInfoEntity.setIsread(true);
				}else{
					noticeInfoEntity.setIsread(false);
				}
				if("true".equals(isReceipt)){
					noticeInfoEntity.setIsreceipt(true);
				}else{
					noticeInfoEntity.setIsreceipt(false);
				}
				noticeInfoList.add(noticeInfoEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return noticeInfoList;
	}
	
	
	/**
	 * 获取suuid下所有categoryid
	 * 
	 * */
	public String getCategoryIds(String suuid){
		String categoryids = "";
		Cursor cursor = null;
		String sql = "select categoryid from category where suuid = ? and haveson = 0 and ispublic = 1 and categoryid in (select categoryid from category_unsub where issub = 0)";
		try {
			cursor = dbOpenHelper.query(sql, new String[]{suuid});
			while(cursor.moveToNext()){
				categoryids += cursor.getString(0) + ",";
			}
			if(!categoryids.equals("")){
				categoryids = categoryids.substring(0, (categoryids.length()) - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			if(cursor != null)
				cursor.close();
		}
		return categoryids;
	}
	/**
	 * Joins username and categoryid as "username_categoryid" for each category_unsub row of this
	 * suuid whose category has haveson 0 and ispublic 3; rows with a null or empty username are
	 * skipped, so ("u1","7") and ("","8") give "u1_7".
	 */
	public String getThird(String suuid){
		String people = "";
		Cursor cursor = null;
		try {
			String sql = "select username,categoryid from category_unsub where suuid = ? and categoryid in (select categoryid from category where suuid = ? and haveson = 0 and ispublic = 3) ";
			cursor = dbOpenHelper.query(sql,new String[] {suuid, suuid});
			while(cursor.moveToNext()){
				if(cursor.getString(0)!=null&&!"".equals(cursor.getString(0))){
					people += cursor.getString(0)+"_"+cursor.getString(1)+",";
				}
			}
			if(!people.equals("")){
				people = people.substring(0, (people.length()) - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			if(cursor != null)
				cursor.close();
		}
		return people;
	}
	
	
	/**
	 * 更新阅读与回单状态
	 * 
	 * @return
	 */
	public boolean updateInfo(String infoid,String suuid) {
		ContentValues values = new ContentValues();
		values.put("isread", "true");
		values.put("isreceipt", "true"); // 更新已读和回执全为true
		return dbOpenHelper.update("notice", values, "noticeid = ? and suuid = ?",
				new String[] { infoid,suuid }) > 0;
	}
	
	
	
	/**
	 * 判断数据库里面有没有已删除的信息记录
	 * 
	 * @return
	 */
	public boolean haveInfo() {
		Cursor cursor = null;
		String sql = "select infoid from info_delete";
		try {
			cursor = dbOpenHelper.query(sql, null);
			if (cursor.moveToNext()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			if(cursor != null)
				cursor.close();
		}
		return false;
	}


	/**
	 * 判断通知是否存在
	 * 
	 * @return
	 */
	public boolean isExist(String id, String suuid) {
		boolean result = false;
		String sql = "SELECT noticeid FROM notice WHERE noticeid = ? and suuid = ?";
		Cursor cursor = dbOpenHelper.query(sql, new String[] {id, suuid});
		try {
			while (cursor.moveToNext()) {
				result = true;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			cursor.close();
		}
		return result;
	}
	
	
	/**
	 * 删除某一单位相关通知
	 * */
	public void deleteNotice(String suuid) {
		String sql = "delete from notice where suuid = ?";
		try {
			dbOpenHelper.execSQL(sql, new String[]{suuid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
