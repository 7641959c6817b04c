// Stand-in for the push service client's XGPushManager (com.tencent.android.tpush), written from
// this app's calls. Registration makes a device token once per install, keeps it in the client's
// own preferences, and answers with it on the main thread.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("tpush", Context.MODE_PRIVATE);
		String stored = prefs.getString("token", "");
		if ("".equals(stored)) {
			stored = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("token", stored).commit();
		}
		final String token = stored;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(token, 0);
			}
		});
	}
}
