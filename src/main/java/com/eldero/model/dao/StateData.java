/*
 * Records message ids in info_state so callers can later ask whether an id has been seen.
 * insertState stores only the entity's infoid, and isExist tests for that id.
 */
package com.eldero.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eldero.model.entity.InfoEntity;

public class StateData {
	private DatabaseOpenHelper dbOpenHelper;
	
	public StateData(Context context) {
		dbOpenHelper = DatabaseOpenHelper.getInstance(context);
	}

	/**
	 * 插入消息的状态
	 * 
	 * @param noticeInfoEntity
	 * @return
	 */
	public boolean insertState(InfoEntity noticeInfoEntity) {
			ContentValues values = getContentValuesInsertNotice(noticeInfoEntity);
			return dbOpenHelper.insert("info_state", null, values) != -1;
	}

	private ContentValues getContentValuesInsertNotice(InfoEntity noticeInfoEntity) {
		ContentValues values = new ContentValues();
		values.put("infoid", noticeInfoEntity.getInfoid());
		return values;
	}

	/**
	 * 判断消息是否存在
	 * 
	 * @return
	 */
	public boolean isExist(String id) {
		boolean result = false;
		String sql = "SELECT infoid FROM info_state WHERE infoid = ?";
		Cursor cursor = dbOpenHelper.query(sql, new String[] { id });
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
	
}
