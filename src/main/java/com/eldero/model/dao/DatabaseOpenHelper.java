/*
 * Defines the SQLite schema for the app's local message store and hands out one shared helper
 * instance. onCreate builds all eight tables at version 2, while onUpgrade adds the one table a
 * version-1 database lacks, so both paths end with the same schema. getInstance creates the helper
 * on its first call and returns that same object afterwards.
 */
package com.eldero.model.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.eldero.util.DBHelper;

public class DatabaseOpenHelper extends DBHelper {
private static final String DATA_NAME = "isms.db";
/**
 * Schema version passed to the superclass; raising it needs a matching case in onUpgrade and the
 * same change in onCreate.
 */
private static final int DATA_VERSION = 2;
private static DatabaseOpenHelper dbHelper;
public DatabaseOpenHelper(Context context) {
super(context,DATA_NAME,null,DATA_VERSION);
}
    /**
     * Builds the helper with the first context it is given; later calls ignore their argument and
     * return the same object, so every InfoData shares it.
     */
    public static DatabaseOpenHelper getInstance(Context context){  
    	if (dbHelper==null){
    		dbHelper=new DatabaseOpenHelper(context);
     }  
         return dbHelper;  
     }

@Override
public void onCreate(SQLiteDatabase db) {
// Flag columns such as isread and isreceipt in the tables below are text, and InfoData writes them
// with String.valueOf(boolean), so they hold "true" or "false".
db.execSQL("CREATE TABLE site(tid INTEGER PRIMARY KEY AUTOINCREMENT, url VARCHAR(100), name VARCHAR(50), securitycode VARCHAR(1000), suuid VARCHAR(50), sname VARCHAR(20), icon VARCHAR(50), isactivate INTEGER(2), sitekey VARCHAR(50),havemore VARCHAR(10),orderid VARCHAR(10) DEFAULT '0',istop VARCHAR(10) DEFAULT 'false',isallreceive VARCHAR(10) DEFAULT '0');");
db.execSQL("CREATE TABLE category(tid INTEGER PRIMARY KEY AUTOINCREMENT, categoryid VARCHAR(11), suuid VARCHAR(50),name VARCHAR(20), parid VARCHAR(11), haveson INTEGER(11), ispublic INTEGER(11), lv1 VARCHAR(11), lv2 VARCHAR(11), lv VARCHAR(11),orderid VARCHAR(11));");
db.execSQL("CREATE TABLE info(tid INTEGER PRIMARY KEY AUTOINCREMENT, infoid VARCHAR(11), categoryid VARCHAR(11),suuid VARCHAR(50), title VARCHAR(20), sendtime VARCHAR(100), createtime VARCHAR(100), source VARCHAR(20), yurl VARCHAR(255), lv1 VARCHAR(11), lv2 VARCHAR(11),isread VARCHAR(10), isreceipt VARCHAR(10), shareurl VARCHAR(255));");
db.execSQL("CREATE TABLE notice(tid INTEGER PRIMARY KEY AUTOINCREMENT, noticeid VARCHAR(11), categoryid VARCHAR(11),suuid VARCHAR(50), title VARCHAR(20), sendtime VARCHAR(100), createtime VARCHAR(100), source VARCHAR(20), yurl VARCHAR(255),isread VARCHAR(10), isreceipt VARCHAR(10), important VARCHAR(10), shareurl VARCHAR(255));");
db.execSQL("CREATE TABLE category_unsub(tid INTEGER PRIMARY KEY AUTOINCREMENT, categoryid VARCHAR(11), suuid VARCHAR(50), issub VARCHAR(2), isreceive VARCHAR(2), ckey VARCHAR(11), username VARCHAR(100));");
db.execSQL("CREATE TABLE info_delete(tid INTEGER PRIMARY KEY AUTOINCREMENT, infoid VARCHAR(11), categoryid VARCHAR(11), suuid VARCHAR(50),title VARCHAR(20), sendtime VARCHAR(100), createtime VARCHAR(100), source VARCHAR(20), yurl VARCHAR(255),isread VARCHAR(10), isreceipt VARCHAR(10));");
db.execSQL("CREATE TABLE receipt_fail(tid INTEGER PRIMARY KEY AUTOINCREMENT, infoid VARCHAR(11),suuid VARCHAR(50));");
db.execSQL("CREATE TABLE info_state(tid INTEGER PRIMARY KEY AUTOINCREMENT,infoid VARCHAR(30));");
}

@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
// Only a version-1 database needs work, since it lacks info_state; case 1 falls through into the
// empty default.
switch (oldVersion) {
case 1:
db.execSQL("CREATE TABLE info_state(tid INTEGER PRIMARY KEY AUTOINCREMENT,infoid VARCHAR(30));");
default:
}
}

}
