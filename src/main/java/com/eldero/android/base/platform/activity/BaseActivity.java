/*
 * Base Activity that remembers the newest instance in a shared static context and clears
 * Constant.isActive when the app leaves the foreground. onCreate and onStop run through the
 * framework lifecycle, and onStop calls isAppOnForeground, which scans the running processes for
 * this package.
 */
package com.eldero.android.base.platform.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Bundle;

import com.eldero.util.Constant;

import java.util.List;

/**
 * Base for plain screens, the Activity counterpart of BaseFragmentActivity. The static context
 * always holds the instance created last. Each screen opens the lock screen itself on resume.
 */
public class BaseActivity extends Activity {
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	/**
	 * 当程序不在前台运行时，将其标记为非活动状态。
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// If this screen stops only because another screen of the app came forward, the process
		// still reports foreground importance and the flag stays set.
		if (!isAppOnForeground()) {
			Constant.isActive = false;
		}
	}

	/**
	 * 程序是否在前台运行
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// Only the process whose name equals the package name counts, so an app process with
			// another name is ignored.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
