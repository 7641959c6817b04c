/*
 * Extends Constant so callers reach both sets of static values through one class, and adds Handler
 * message codes, request-type codes and app flags. The request codes go to the network layer and
 * come back in onSuccess and onFail to tell replies apart. SUCCESS, FAIL, BADNET and OTHER fill
 * Message.what.
 */
package com.eldero.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

@SuppressLint("SdCardPath")
public class Constants extends Constant {
	
	public static boolean havemore=false;
	
	public static String token ="";
	
	public static String accessid = "YOUR_ACCESS_ID";
	
	// 记录类型
	public static final int SUCCESS = 123;
	public static final int FAIL = 456;
	/**
	 * BADNET shares the value 0 with TYPE_SERVERPAR without clashing, because one is a message
	 * code and the other a request code.
	 */
	public static final int BADNET = 0;
	public static final int OTHER = 789; 
	public static final int REQUEST_CODE = 100;  
	public final static String MY_BASE_URL = "http://portal.example/isms2/|||2200040042|2100040035|1";
	//获取系统UUID
	public final static String  UUID = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	//请求类型
	public final static int TYPE_SERVERPAR = 0; 		   //应用全局参数
	public final static int TYPE_USERACTIVATE = 1;			//用户激活
	public final static int TYPE_CATEGORY = 2;              //栏目分类
	public final static int TYPE_NOTICE =3;                 //通知推送
	public final static int TYPE_INFO =4;              		 //列表
	public final static int TYPE_CLASSIFYSWITCH=5;			//列表日志
	public final static int TYPE_CONTENT=6;					//正文
	public final static int TYPE_RECEIPT =7;                 //正文点击量
	public final static int TYPE_LOGIN =8;                //登录
	public final static int TYPE_CHECKVERSION = 9;                 //版本更新
   public static boolean pushcontent = false;
   public static boolean content = false;//内容页标记
   public static boolean isHeartbeat = false;
   public static boolean refreshHome = false;
  //版本更新地址
   public static String updataUrl= "http://portal.example/isms2/interfaces/all/version.do?";
   //当前客户端版本 更新用到
   public final static String VSRSION = "1.2";
   public final static String VERSION_UPDATEPATH ="/mnt/sdcard/sdfwn_apk";
   public final static String VERSION_UPDATENAME ="sdfwn.apk";
   public static String font_size= "";
   public static String first = "1";
}
