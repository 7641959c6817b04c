/*
 * Reads and writes the category table through the shared DatabaseOpenHelper instance. Each row is
 * identified by its categoryid together with its site suuid. Inserts and updates share one
 * ContentValues builder, so both write all ten columns. Both search methods inner-join
 * category_unsub on both keys, so a category without a matching category_unsub row never appears
 * in them. The read methods print exceptions and return whatever was collected, which may be an
 * empty list, false or "".
 */
package com.eldero.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eldero.model.entity.CategoryEntity;

import java.util.ArrayList;

public class CategoryData {

	private DatabaseOpenHelper dbOpenHelper;

	public CategoryData(Context context) {
		dbOpenHelper = DatabaseOpenHelper.getInstance(context);
	}

	/**
	 * 插入category标签所有栏目信息
	 */
	public boolean insertCategory(CategoryEntity categoryEntity) {
		ContentValues initalValues = getContentValuesInsertCategory(categoryEntity);
		// A -1 from the helper is taken as a failed insert.
		long result = dbOpenHelper.insert("category", null, initalValues);
		return result!=-1;
	}

	/**
	 * 插入category标签内容时，存储标签值
	 */
	private ContentValues getContentValuesInsertCategory(CategoryEntity categoryEntity) {
		ContentValues initalValues = new ContentValues();
		initalValues.put("categoryid", categoryEntity.getCategoryid());
		initalValues.put("suuid", categoryEntity.getSuuid());
		initalValues.put("name", categoryEntity.getName());
		initalValues.put("parid", categoryEntity.getParid());
		initalValues.put("haveson", categoryEntity.getHaveson());
		initalValues.put("ispublic", categoryEntity.getIspublic());
		initalValues.put("lv1", categoryEntity.getLv1());
		initalValues.put("lv2", categoryEntity.getLv2());
		initalValues.put("lv", categoryEntity.getLv());
		initalValues.put("orderid", categoryEntity.getOrderid());
		return initalValues;
	}
	/**
	 * 更新category标签内容
	 */
	public boolean updateCategory(CategoryEntity categoryEntity) {
		ContentValues initalValues = getContentValuesInsertCategory(categoryEntity);
		// Rewrites every column, categoryid and suuid included, on rows matching the entity's own
		// pair. Returns false when no row matches.
		long result = dbOpenHelper.update("category", initalValues, "categoryid = ? and suuid = ?", new String[]{categoryEntity.getCategoryid(),categoryEntity.getSuuid()});
		return result>0;
	}
	/**
	 * 获取category标签内容
	 */
	public ArrayList<CategoryEntity> searchCategoryInfo() {
		ArrayList<CategoryEntity> category_info = new ArrayList<CategoryEntity>();
		Cursor cursor = null;
		// The column positions in this select are the indexes the getters read below, so any
		// reordering must change both. Ties in orderid are broken by categoryid, which
		// searchAllCategoryInfo does not do.
		String sql = "select c.categoryid,c.suuid,c.name,c.parid,c.haveson,c.ispublic,c.lv1,c.lv2,c.lv,s.issub,s.isreceive,s.ckey,s.username from category c, category_unsub s where c.categoryid = s.categoryid and c.suuid = s.suuid order by orderid desc,c.categoryid ";
		try {
			cursor = dbOpenHelper.query(sql, null);
			while (cursor.moveToNext()) {
				CategoryEntity categoryEntity = new CategoryEntity();
				categoryEntity.setCategoryid(cursor.getString(0));
				categoryEntity.setSuuid(cursor.getString(1));
				categoryEntity.setName(cursor.getString(2));
				categoryEntity.setParid(cursor.getString(3));
				categoryEntity.setHaveson(cursor.getInt(4));
				categoryEntity.setIspublic(cursor.getInt(5));
				categoryEntity.setLv1(cursor.getString(6));
				categoryEntity.setLv2(cursor.getString(7));
				categoryEntity.setLv(cursor.getString(8));
				categoryEntity.setIsSub(cursor.getString(9));
				categoryEntity.setIsReceive(cursor.getString(10));
				categoryEntity.setCkey(cursor.getString(11));
				categoryEntity.setUserName(cursor.getString(12));
				// Keeps only rows whose issub is "0". This filter runs in Java after each joined
				// row is read.
				if("0".equals(categoryEntity.getIsSub())){
					category_info.add(categoryEntity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return category_info;
	}
	/**
	 * 获取category_unsub标签中栏目分类Key的所有数据
	 */
	public ArrayList<CategoryEntity> searchAllCategoryInfo() {
		ArrayList<CategoryEntity> category_info = new ArrayList<CategoryEntity>();
		Cursor cursor = null;
		try {
			String sql = "select c.categoryid,c.suuid,c.name,c.parid,c.haveson,c.ispublic,c.lv1,c.lv2,c.lv,s.issub,s.isreceive,s.ckey,s.username from category c, category_unsub s where c.categoryid = s.categoryid and c.suuid = s.suuid order by orderid desc";
			cursor = dbOpenHelper.query(sql, null);
			while (cursor.moveToNext()) {
				CategoryEntity categoryEntity = new CategoryEntity();
				categoryEntity.setCategoryid(cursor.getString(0));
				categoryEntity.setSuuid(cursor.getString(1));
				categoryEntity.setName(cursor.getString(2));
				categoryEntity.setParid(cursor.getString(3));
				categoryEntity.setHaveson(cursor.getInt(4));
				categoryEntity.setIspublic(cursor.getInt(5));
				categoryEntity.setLv1(cursor.getString(6));
				categoryEntity.setLv2(cursor.getString(7));
				categoryEntity.setLv(cursor.getString(8));
				categoryEntity.setIsSub(cursor.getString(9));
				categoryEntity.setIsReceive(cursor.getString(10));
				categoryEntity.setCkey(cursor.getString(11));
				categoryEntity.setUserName(cursor.getString(12));
				// Unlike searchCategoryInfo, no issub filter applies, so every joined row is
				// returned.
				category_info.add(categoryEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return category_info;
	}

	public void deleteCategory(String suuid){
		// Removes every category of the site. That site's category_unsub rows are removed
		// separately by CategoryUnsubData.deleteCategory.
		String sql="delete from category where suuid = ?";
		try {
			dbOpenHelper.execSQL(sql, new String[]{suuid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isExist(String cid,String suuid){
		boolean re = false;
		String sql = "SELECT * FROM category WHERE categoryid = ? and suuid = ?";
		// The query runs outside the try, so an exception from it reaches the caller instead of
		// being printed.
		Cursor query = dbOpenHelper.query(sql, new String[]{cid,suuid});
		try {
			if(query.moveToNext()){
				re=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(query!=null){
				query.close();
			}
		}
		return re;
	}
	
	public boolean haveCategoryInfo(){
		String sql = "SELECT * FROM category";
		// True as soon as the table holds any row, from any site.
		Cursor query = dbOpenHelper.query(sql, null);
		try {
			if(query.moveToNext()){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(query!=null){
				query.close();
			}
		}
		return false;
	}

	public String getIspublic(String cid,String suuid) {
		String ispublic = "";
		Cursor cursor = null;
		String sql = "select ispublic from category where categoryid = ? and suuid = ?";
		try {
			cursor = dbOpenHelper.query(sql, new String[] { cid, suuid });
			if (cursor.moveToNext()) {
				// ispublic is read as text here, though the search methods read it with getInt.
				// The result is "" when no row has this pair.
				ispublic = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return ispublic;
	}

	public ArrayList<String> getCategoryIds(String suuid) {
		Cursor cursor = null;
		ArrayList<String> res = new ArrayList<String>();
		String sql = "select categoryid from category where suuid = ?";
		try {
			cursor = dbOpenHelper.query(sql, new String[]{suuid});
			while (cursor.moveToNext()) {
				res.add(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return res;
	}

	public ArrayList<String> getPublicCategoryIds(String suuid) {
		Cursor cursor = null;
		ArrayList<String> res = new ArrayList<String>();
		// Only public categories with no children, that is, the leaf entries.
		String sql = "select categoryid from category where suuid = ? and ispublic = 1 and haveson = 0";
		try {
			cursor = dbOpenHelper.query(sql, new String[]{suuid});
			while (cursor.moveToNext()) {
				res.add(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return res;
	}
}
