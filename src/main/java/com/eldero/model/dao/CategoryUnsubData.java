/*
 * Stores per-site, per-category settings in the category_unsub table, keyed by categoryid plus
 * suuid. The settings are an issub flag, an isreceive flag, a ckey and a username. Each update
 * method writes one column and reports whether any row changed. CategoryData's searches join
 * against these rows, so a category needs a row here to be listed. isExist and isExistState answer
 * presence questions with one cursor step.
 */
package com.eldero.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eldero.model.entity.CategoryUnsubEntity;

public class CategoryUnsubData {

	private DatabaseOpenHelper dbOpenHelper;

	public CategoryUnsubData(Context context) {
		dbOpenHelper = DatabaseOpenHelper.getInstance(context);
	}

	/**
	 * 插入category标签所有栏目分类Key
	 */
	public boolean insertCategoryUnsub(CategoryUnsubEntity categoryUnsubEntity) {
		ContentValues initalValues = getContentValuesInsertCategoryUnsub(categoryUnsubEntity);
		long result = dbOpenHelper.insert("category_unsub", null, initalValues);
		return result!=-1;
	}

	private ContentValues getContentValuesInsertCategoryUnsub(CategoryUnsubEntity categoryUnsubEntity) {
		ContentValues initalValues = new ContentValues();
		initalValues.put("categoryid", categoryUnsubEntity.getCategoryid());
		initalValues.put("suuid", categoryUnsubEntity.getSuuid());
		initalValues.put("issub", categoryUnsubEntity.getIsSub());
		initalValues.put("isreceive", categoryUnsubEntity.getIsReceive());
		initalValues.put("ckey", categoryUnsubEntity.getCkey());
		initalValues.put("username", categoryUnsubEntity.getUserName());
		return initalValues;
	}
	/**
	 * 更新category_unsub标签中栏目分类Key所订阅的栏目的isSub字段
	 * @param categoryUnsubEntity 传入categoryid和isSub字段内容
	 * @param suuid 栏目所在站点的suuid
	 */
	public boolean updateCategoryUnsub(CategoryUnsubEntity categoryUnsubEntity,String suuid) {
		ContentValues initalValues = new ContentValues();
		initalValues.put("issub", categoryUnsubEntity.getIsSub());
		// The suuid argument, not the entity's suuid, selects the site. Only categoryid and issub
		// are taken from the entity.
		long result = dbOpenHelper.update("category_unsub", initalValues,	"categoryid = ? and suuid = ?", new String[]{categoryUnsubEntity.getCategoryid(),suuid});
		return result>0;
	}
	
	public boolean updateCategoryReceive(CategoryUnsubEntity categoryUnsubEntity,String suuid){
		ContentValues initalValues = new ContentValues();
		initalValues.put("isreceive", categoryUnsubEntity.getIsReceive());
		long result = dbOpenHelper.update("category_unsub", initalValues, "categoryid = ? and suuid = ?", new String[]{categoryUnsubEntity.getCategoryid(),suuid});
		return result>0;
	}
	
	public boolean updateCategoryAllReceive(String cid,String recType,String suuid){
		ContentValues initalValues = new ContentValues();
		initalValues.put("isreceive",recType);
		// Same write as updateCategoryReceive, but it takes the category id and receive value
		// directly.
		long result = dbOpenHelper.update("category_unsub", initalValues, "categoryid = ? and suuid = ?", new String[]{cid,suuid});
		return result>0;
	}
	
	public boolean updateLogin(CategoryUnsubEntity categoryUnsubEntity){
		ContentValues initalValues = new ContentValues();
		initalValues.put("username",categoryUnsubEntity.getUserName());
		// Matches on suuid alone, so the username changes on every category row of that site.
		long result = dbOpenHelper.update("category_unsub", initalValues, "suuid = ?", new String[]{categoryUnsubEntity.getSuuid()});
		return result>0;
	}
	
	public boolean updateKey(CategoryUnsubEntity categoryUnsubEntity){
		ContentValues initalValues = new ContentValues();
		initalValues.put("ckey", categoryUnsubEntity.getCkey());
		// Unlike updateCategoryUnsub, both keys come from the entity. The printed value is the
		// number of rows updated.
		long result = dbOpenHelper.update("category_unsub", initalValues, "categoryid = ? and suuid = ?", new String[]{categoryUnsubEntity.getCategoryid(),categoryUnsubEntity.getSuuid()});
		System.out.println("======更新数据库的key=====>"+result);
		return result>0;
	}
	public void deleteCategory(String suuid){
		String sql="delete from category_unsub where suuid = ?";
		try {
			dbOpenHelper.execSQL(sql, new String[]{suuid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isExist(String cid,String suuid){
		boolean re = false;
		String sql = "SELECT * FROM category_unsub WHERE categoryid = ? and suuid = ?";
		// As in CategoryData.isExist, the query runs outside the try, so an exception from it
		// reaches the caller.
		Cursor query = dbOpenHelper.query(sql, new String[]{cid,suuid});
		try {
			if(query.moveToNext()){
				re=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			query.close();
		}
		return re;
	}
	
	public boolean isExistState(String type,String suuid){
		boolean re = false;
		// True when any public, childless category of the site has isreceive equal to type. The
		// join matches on categoryid only, and suuid is tested on the category_unsub side.
		String sql = "SELECT * FROM category_unsub a,category b WHERE a.categoryid = b.categoryid and b.ispublic = 1 and haveson = 0 and a.isreceive = ? and a.suuid = ?";
		Cursor query = dbOpenHelper.query(sql, new String[]{type,suuid});
		try {
			if(query.moveToNext()){
				re=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			query.close();
		}
		return re;
	}
}
