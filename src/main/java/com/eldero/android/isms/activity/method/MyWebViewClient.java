/*
 * WebView client that routes links by suffix. A .mp3 link goes to the shared VoicePlayer, a .mp4
 * link goes to any app that handles video/mp4 through an ACTION_VIEW intent, and every other link
 * is loaded into the same view.
 */
package com.eldero.android.isms.activity.method;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 文章页面的链接处理：mp3 用 VoicePlayer 播放，mp4 交给视频播放器，其他链接在本页打开
 */
public class MyWebViewClient extends WebViewClient {

	private Activity activity;

	public MyWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.endsWith(".mp3")) {
			VoicePlayer.getInstance().play(url);
		} else if (url.endsWith(".mp4")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "video/mp4");
			activity.startActivity(intent);
		} else {
			view.loadUrl(url);
		}
		// Returning true tells the WebView that the URL was handled here, in every branch.
		return true;
	}
}
