/*
 * Holds a share's title, title URL, text, URL and result listener, and `show` hands them to a new
 * `Platform` built on the given context. The values must be set before `show`, which reads the
 * fields at that moment.
 */
package com.eldero.util.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 一键分享：收集分享内容，交给分享SDK的平台发出。
 * The title, text and URL go to the share; the other settings belong to the SDK's own editor,
 * image upload and result notification, which sharing through Android's chooser does not use.
 */
public class OnekeyShare {
	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private PlatformActionListener callback;

	public void setNotification(int icon, String title) {
	}

	public void setAddress(String address) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/** 分享；结果交给setCallback设置的回调。 */
	public void show(Context context) {
		Platform platform = new Platform(context);
		// The listener is attached before `share`, so the result of this share reaches it.
		platform.setPlatformActionListener(callback);
		// A null or empty `url` falls back to `titleUrl`: with `url` empty and `titleUrl` set,
		// `titleUrl` is shared, and with both null, null is passed.
		platform.share(title, text, url != null && !"".equals(url) ? url : titleUrl);
	}
}
