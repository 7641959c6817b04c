/*
 * Full-screen pager over the image URLs passed in the intent, with a back button and an "n/total"
 * counter. onCreate reads the extras, installs PicAdapter and jumps to the start page. The
 * page-change listener and showPosition keep the counter in step. PicAdapter builds one page per
 * URL on demand and loads its image from the network, hiding that page's spinner whether loading
 * succeeds or fails.
 */
package com.eldero.android.base.platform.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldero.util.ImageLoadUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 文章中图片的浏览页，extras：pics（图片地址列表），curPos（打开时的位置）
 */
public class PicBrowseActivity extends BaseActivity {

	private ViewPager viewPager;
	private TextView topText;
	private ArrayList<String> pics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_browser);
		pics = getIntent().getStringArrayListExtra("pics");
		int curPos = getIntent().getIntExtra("curPos", 0);
		viewPager = (ViewPager) findViewById(R.id.pic_viewPager);
		topText = (TextView) findViewById(R.id.pic_toptext);
		findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewPager.setAdapter(new PicAdapter());
		// The listener is attached only after this jump, so the first counter text has to be set
		// by hand on the next line.
		viewPager.setCurrentItem(curPos);
		showPosition(curPos);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});
	}

	private void showPosition(int position) {
		// Positions are zero-based, so position 2 of five images shows "3/5".
		topText.setText((position + 1) + "/" + pics.size());
	}

	private class PicAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(PicBrowseActivity.this).inflate(R.layout.pic_item, container, false);
			ImageView imageView = (ImageView) view.findViewById(R.id.imag);
			final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pic_progressbarloading);
			// The spinner is hidden in both outcomes, so a failed image leaves an empty page
			// instead of an endless spinner.
			ImageLoadUtil.loadNetImage(pics.get(position), imageView, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					progressBar.setVisibility(View.GONE);
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}
	}
}
