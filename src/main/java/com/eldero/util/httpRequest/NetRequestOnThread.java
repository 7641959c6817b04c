/*
 * Runs a request on a fresh thread per call. start checks connectivity, calls HttpUtil.request,
 * records the outcome in a Bundle under Constant keys, and then posts onSuccess or onFail to the
 * main looper. Get and post differ only in whether params is null.
 */
package com.eldero.util.httpRequest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.eldero.util.Constant;

import java.net.SocketTimeoutException;
import java.util.Map;

/**
 * 在后台线程发送请求，结果在主线程回调
 */
public class NetRequestOnThread {

	public static void getRequestOnThread(String url, int requestCode, NetRequestListener listener) {
		start(url, null, requestCode, listener);
	}

	public static void postRequestOnThread(String url, Map<String, ?> params, int requestCode,
			NetRequestListener listener) {
		start(url, params, requestCode, listener);
	}

	private static void start(final String url, final Map<String, ?> params, final int requestCode,
			final NetRequestListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Bundle values = new Bundle();
				boolean success = false;
				// Without a Constant.context the check cannot run, and the request is attempted
				// anyway.
				if (!isConnected()) {
					values.putString(Constant.BAD_NetWork, Constant.BAD_NetWork);// 没有网络
				} else {
					// SocketTimeoutException must be caught before the general Exception because
					// it is a subclass of it.
					try {
						String body = HttpUtil.request(url, params);
						if (body == null || "".equals(body)) {
							values.putString(Constant.SERVER_ERROR, "");// 无数据或服务端出错
						} else {
							values.putString(Constant.JSON_BACK, body);
							success = true;
						}
					} catch (SocketTimeoutException e) {
						// 超时：不放任何值
					} catch (Exception e) {
						e.printStackTrace();
						values.putString(Constant.BAD_NetWork, Constant.BAD_NetWork);// 连不上服务器
					}
				}
				// A final copy is needed because the posted Runnable captures it.
				final boolean ok = success;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (ok) {
							listener.onSuccess(values, requestCode);
						} else {
							listener.onFail(values, requestCode);
						}
					}
				});
			}
		}).start();
	}

	private static boolean isConnected() {
		if (Constant.context == null) {
			return true;
		}
		ConnectivityManager manager = (ConnectivityManager) Constant.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
