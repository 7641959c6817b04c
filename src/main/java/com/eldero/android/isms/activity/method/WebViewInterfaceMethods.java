/*
 * Links taps inside a web page to a native image viewer through state shared between calls. isImg
 * must run first: for a plain image it stores the tapped URL in cur_url and, in "content" mode,
 * has the ViewPager's current web view run geturls(). getUrl then uses that stored URL to pick the
 * start position among the page's images and opens PicBrowseActivity. Callfunction passes shifted
 * tap coordinates to the page's fun script, also only in "content" mode.
 */
package com.eldero.android.isms.activity.method;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.eldero.android.base.platform.activity.PicBrowseActivity;
import com.eldero.android.isms.adapter.ContentAdapter;

import java.util.ArrayList;

/**
 * @Description: 文章列表与栏目管理 webView自定义图片接口
 **/

public class WebViewInterfaceMethods {

	private Activity Cactivity;
	private String url;
	private int curPos;
	private String cur_url;
	private String title;
	private String subContent;
	private String Cfrom;// 判断文章列表与栏目管理
	private ViewPager CviewPager;

	public WebViewInterfaceMethods(Activity activity, ViewPager viewpager, String from) {
		CviewPager = viewpager;
		Cactivity = activity;
		Cfrom = from;
	}

	public void getUrl(String curUrl) {

		Intent intent = new Intent(Cactivity, PicBrowseActivity.class);
		String[] urls = curUrl.split(";");
		ArrayList<String> pics = new ArrayList<String>();
		for (int i = 0; i < urls.length; i++) {
			if (!urls[i].contains("images/video_pic")
					&& !urls[i].contains("images/media")) {
				pics.add(urls[i]);
				// Example: curUrl "a.jpg;images/media/b.png;c.jpg" with cur_url "c.jpg" gives pics
				// [a.jpg, c.jpg] and curPos 1; when nothing matches, curPos keeps its previous
				// value.
				if (cur_url.equals(urls[i])) {
					// 位置以过滤后的图片列表为准
					curPos = pics.size() - 1;
				}
			}
		}
		intent.putStringArrayListExtra("pics", pics);
		intent.putExtra("curPos", curPos);
		Cactivity.startActivity(intent);
		return;
	}

	public boolean isImg(String tagName, String img_url) {

		if ("IMG".equalsIgnoreCase(tagName)) {
			if (!img_url.contains("images/video_pic")
					&& !img_url.contains("images/media")) {
				if (Cfrom.equals("content")) {
					((ContentAdapter) CviewPager.getAdapter())
							.getCurrentWebview().loadUrl(
									"javascript: geturls()");
				}
				cur_url = img_url;
			}
			// Any IMG tag returns true, even a video or media thumbnail, which is neither recorded
			// nor forwarded.
			return true;

		}
		return false;
	}

	public void Callfunction(float x, float y) {
		int x_ = (int) x - 120;
		int y_ = (int) y - 320;
		if (Cfrom.equals("content")) {
			((ContentAdapter) CviewPager.getAdapter()).getCurrentWebview()
					.loadUrl("javascript: fun(" + x_ + "," + y_ + ")");
		}
		return;
	}
}
