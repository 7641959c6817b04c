/*
 * Keeps one row per site in the site table, read and written through the helper obtained in the
 * constructor. Rows are matched by url in isExist, updateServer and updateUser, and by suuid in
 * the other updates, lookups and delete. updateSiteTop gives a pinned site the highest orderid,
 * and searchSiteInfo lists sites by orderid descending, so the most recently pinned site comes
 * first. Getters that read a single column fall back to a default when no row matches.
 */
package com.eldero.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eldero.model.entity.SiteEntity;

import java.util.ArrayList;

public class SiteData {
	private DatabaseOpenHelper dbOpenHelper;
	
	public SiteData(Context context) {
		dbOpenHelper = DatabaseOpenHelper.getInstance(context);
	}
	
	/**
	 * 判断单位是否存在
	 * @param url
	 * @return
	 */
	public boolean isExist(String url) {
		boolean result = false;
		String sql = "SELECT url FROM site WHERE url = ?";
		Cursor cursor = dbOpenHelper.query(sql, new String[] { url });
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
	 * 插入单位信息
	 * @param siteEntity
	 * @return
	 */
	public boolean insertSite(SiteEntity siteEntity) {
			ContentValues values = getContentValuesInsertSite(siteEntity);
			return dbOpenHelper.insert("site", null, values) != -1;
	}

	/**
	 * Only these seven columns are written; sitekey, istop, orderid, isallreceive and havemore are
	 * left out of the insert.
	 */
	private ContentValues getContentValuesInsertSite(SiteEntity siteEntity) {
		ContentValues values = new ContentValues();
		values.put("url",  siteEntity.getUrl());
		values.put("name", siteEntity.getName());
		values.put("securitycode", siteEntity.getSecuritycode());
		values.put("suuid", siteEntity.getSuuid());
		values.put("sname", siteEntity.getSname());
		values.put("icon",  siteEntity.getIcon());
		values.put("isactivate", siteEntity.getIsActivate());
		return values;
	}

	/**
	 * 更新服务单位信息
	 * @param siteEntity
	 * @return
	 */
	public boolean updateServer(SiteEntity siteEntity) {
		ContentValues values = new ContentValues();
		values.put("url",  siteEntity.getUrl());
		values.put("name", siteEntity.getName());
		values.put("securitycode", siteEntity.getSecuritycode());
		values.put("suuid", siteEntity.getSuuid());
		values.put("sname", siteEntity.getSname());
		values.put("icon",  siteEntity.getIcon());
		return dbOpenHelper.update("site", values, "url = ?", new String[] { siteEntity.getUrl() }) > 0;
	} 
	
	
	/**
	 * 更新服务单位角标
	 * @return
	 */
	public boolean updateSiteKey(String sitekey,String suuid) {
		ContentValues values = new ContentValues();
		values.put("sitekey",sitekey);
		return dbOpenHelper.update("site", values, "suuid = ?", new String[] {suuid}) > 0;
	}
	
	
	
	/**
	 * 更新服务单位置顶状态
	 * @return
	 */
	public boolean updateSiteTop(String istop,String suuid) {
		if("true".equals(istop)){
			// If the largest orderid is 5, the pinned site gets 6 and sorts above every other site
			// in searchSiteInfo.
			String sql = "select max(orderid) from site";
			Cursor cursor = dbOpenHelper.query(sql, null);
			String maxid = "";
			// An aggregate query returns a single row, so this loop reads the maximum once.
			while(cursor.moveToNext()){
				maxid = cursor.getString(0);
			}
			cursor.close();
			int oid = Integer.parseInt(maxid) + 1;
			ContentValues values = new ContentValues();
			values.put("istop",istop);
			values.put("orderid", oid);
			if(dbOpenHelper.update("site", values, "suuid = ?", new String[] {suuid}) > 0){
				return true;
			}else{
				return false;
			}
		}else{
			ContentValues values = new ContentValues();
			values.put("istop",istop);
			// Unpinning resets orderid to "0", which moves the site below every pinned site in the
			// descending sort.
			values.put("orderid", "0");
			if(dbOpenHelper.update("site", values, "suuid = ?", new String[] {suuid}) > 0){
				return true;
			}else{
				return false;
			}
		}
	}
	
	
	/**
	 * 更新服务单位接受设置
	 * @return
	 */
	public boolean updateSiteReciver(String receiver,String suuid) {
		ContentValues values = new ContentValues();
		values.put("isallreceive",receiver);
		return dbOpenHelper.update("site", values, "suuid = ?", new String[] {suuid}) > 0;
	}
	
	
	
	/**
	 * 更新服务单位查看面板
	 * @return
	 */
	public boolean updateHavemore(String more,String suuid) {
		ContentValues values = new ContentValues();
		values.put("havemore",more);
		return dbOpenHelper.update("site", values, "suuid = ?", new String[] {suuid}) > 0;
	}
	
	
	
	/**
	 * 获取服务单位角标
	 * @return
	 */
	public String getSiteKey(String suuid) {
		// Defaults to "0" when no row matches; a null stored value is also turned into "0" below.
		String site = "0";
		String sql = "select sitekey from site where suuid = ?";
		Cursor cursor = dbOpenHelper.query(sql, new String[]{suuid});
		try {
			while (cursor.moveToNext()) {
				// If several rows share the suuid, the last one read wins.
				site = cursor.getString(cursor.getColumnIndex("sitekey"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		if(site == null){
			site = "0";
		}
		return site;
	}
	
	
	/**
	 * 获取服务单位查看更多
	 * @return
	 */
	public String getHavemore(String suuid) {
		// Defaults to "1" only when no row matches; unlike getSiteKey, a null stored value is
		// returned as null.
		String site = "1";
		String sql = "select havemore from site where suuid = ?";
		Cursor cursor = dbOpenHelper.query(sql, new String[]{suuid});
		try {
			while (cursor.moveToNext()) {
				site = cursor.getString(cursor.getColumnIndex("havemore"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return site;
	}
	
	/**
	 * 更新单位信息
	 * @return
	 */
	public boolean updateUser(SiteEntity siteEntity) {
		ContentValues values = new ContentValues();
		values.put("url",            siteEntity.getUrl());
		values.put("name",           siteEntity.getName());
		values.put("securitycode",   siteEntity.getSecuritycode());
		values.put("isactivate",     siteEntity.getIsActivate());
		return dbOpenHelper.update("site", values, "url = ?", new String[] { siteEntity.getUrl() }) > 0;
	}

	/**
	 * 查询所有单位信息数据
	 * @return
	 */
	public ArrayList<SiteEntity> searchSiteInfo() {
		ArrayList<SiteEntity> siteInfo = new ArrayList<SiteEntity>();
		Cursor cursor = null;
		String sql = "select * from site order by orderid desc";
		try {
			cursor = dbOpenHelper.query(sql, null);
			while (cursor.moveToNext()) {
				SiteEntity siteEntity = new SiteEntity();
				siteEntity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				siteEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
				siteEntity.setSecuritycode(cursor.getString(cursor.getColumnIndex("securitycode")));
				siteEntity.setSuuid(cursor.getString(cursor.getColumnIndex("suuid")));
				siteEntity.setSname(cursor.getString(cursor.getColumnIndex("sname")));
				siteEntity.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
				siteEntity.setIsActivate(cursor.getInt(cursor.getColumnIndex("isactivate")));
				siteEntity.setSiteKey(cursor.getString(cursor.getColumnIndex("sitekey")));
				siteEntity.setIsAllReceive(cursor.getString(cursor.getColumnIndex("isallreceive")));
				siteEntity.setIsTop(cursor.getString(cursor.getColumnIndex("istop")));
				// Sorting on orderid descending puts pinned sites, whose orderid was raised by
				// updateSiteTop, before the others.
				siteEntity.setOrderId(cursor.getString(cursor.getColumnIndex("orderid")));
				siteInfo.add(siteEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			if(cursor != null)
				cursor.close();
		}
		return siteInfo;
	}
	
	/**
	 * 查询指定单位信息数据
	 * @return
	 */
	public SiteEntity searchSite(String suuid) {
		SiteEntity siteEntity = new SiteEntity();
		Cursor cursor = null;
		String sql = "select * from site where suuid = ?";
		try {
			cursor = dbOpenHelper.query(sql, new String[]{suuid});
			while (cursor.moveToNext()) {
				siteEntity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				siteEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
				siteEntity.setSecuritycode(cursor.getString(cursor.getColumnIndex("securitycode")));
				siteEntity.setSuuid(cursor.getString(cursor.getColumnIndex("suuid")));
				siteEntity.setSname(cursor.getString(cursor.getColumnIndex("sname")));
				siteEntity.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
				siteEntity.setIsActivate(cursor.getInt(cursor.getColumnIndex("isactivate")));
				siteEntity.setIsAllReceive(cursor.getString(cursor.getColumnIndex("isallreceive")));
				siteEntity.setIsTop(cursor.getString(cursor.getColumnIndex("istop")));
				siteEntity.setOrderId(cursor.getString(cursor.getColumnIndex("orderid")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			if(cursor != null)
				cursor.close();
		}
		return siteEntity;
	}
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * 删除相应的单位数据
	 */
	public void deleteSite(String suuid) {
		String sql = "delete from site where suuid = ?";
		try {
			 dbOpenHelper.execSQL(sql, new String[]{suuid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
