/*
 * Application start-up registers for push messages, creates the shared activity list and
 * initializes the base platform. When registration succeeds, the callback stores the returned
 * token under "token" in the "setting" preferences. DemoUserName later sends that token as userid,
 * and ImageLockActivity and IsmsHome add themselves to the list.
 */
package com.eldero.android.isms.activity;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.eldero.util.Constant;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;

public class IsmsApplication extends Application {
	
	/**
	 * Assigned in onCreate; screens append themselves to it when they are created.
	 */
	public static ArrayList<Activity> activities;//全局变量管理Activity
	
	@Override
	public void onCreate() {
		super.onCreate();	
		XGPushManager.registerPush(this.getApplicationContext(),
				// 回调接口
				new XGIOperateCallback() {					
					@Override
					public void onSuccess(Object arg0, int arg1) {
						Log.i("ckk", "----token---->" + arg0);
						SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						// The callback's object is cast to String and saved with a synchronous
						// commit.
						editor.putString("token", (String)arg0);
						editor.commit();
					}
					
					@Override
					public void onFail(Object arg0, int arg1, String arg2) {
		
					}
				});
		Constant.initBasePlatform(getPackageName(), getApplicationContext());
		activities = new ArrayList<Activity>();
	}

}
