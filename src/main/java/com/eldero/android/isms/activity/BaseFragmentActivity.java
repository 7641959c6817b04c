/*
 * A sliding-menu fragment activity base that shows the image lock on the first resume after the
 * app went inactive, and on stop clears an active flag once its package is no longer the
 * foreground process. onCreate stores the instance in the static context, so that field holds the
 * most recently created one.
 */
package com.eldero.android.isms.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.eldero.util.Constant;
import com.eldero.util.Constants;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.List;

public class BaseFragmentActivity extends SlidingFragmentActivity{
	public static Context context;
	/**
	 * Build.VERSION.SDK gives the API level as a string, read once when the class loads.
	 */
	public static String sdkVersion = Build.VERSION.SDK;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}
	@Override
	protected void onResume() {
		// The "shoushima" setting defaults to "false", so the lock appears only when it was stored
		// as "true".
		if (!Constants.isActive) {
			Constants.isActive = true;
			SharedPreferences setPreferences = getSharedPreferences("setting",
					Context.MODE_PRIVATE);
			String shoushima = setPreferences.getString("shoushima", "false");
			if("true".equals(shoushima)){
				Intent intent = new Intent();
				intent.setClass(this, ImageLockActivity.class);
				startActivity(intent);
			}
		}
		super.onResume();
	}
	/**
	 * 当程序不在前台运行时，将其标记为非活动状态。
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Checked after super.onStop, so when another activity of this package has come forward
		// the process still counts as foreground and the flag is kept.
		if (!isAppOnForeground()) {
			Constant.isActive = false;
		}
	}
	/**
	 * 程序是否在前台运行
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list counts as background. Only a process whose name equals the package
		// name exactly and whose importance is IMPORTANCE_FOREGROUND matches, so processes with
		// other names do not.
		if (appProcesses == null)
			return false;

		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}
}
