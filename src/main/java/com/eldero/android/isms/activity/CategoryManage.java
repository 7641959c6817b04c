/*
 * Lists the registered sites with their categories for management and tracks whether the home
 * screen must refresh on exit. onCreate finds the views and then builds the list. Every onResume
 * restyles the header, may show the image lock, and rebuilds the list from CategoryService and
 * SiteService. The static handler takes delete results: on OTHER it marks a refresh and rebuilds
 * the list, and onBackPressed passes that mark on through Constants.refreshHome. The
 * ProgressDialog is shared with the adapter and is dismissed by the handler.
 */
package com.eldero.android.isms.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eldero.android.base.platform.activity.BaseActivity;
import com.eldero.android.isms.adapter.CategoryManageAdapter;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.entity.CategoryEntity;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.CategoryService;
import com.eldero.model.service.SiteService;
import com.eldero.util.Constants;

import java.util.ArrayList;

public class CategoryManage extends BaseActivity implements OnClickListener {
	private ListView listView;
	private CategoryManageAdapter categoryManageAdapter;
	private ArrayList<SiteEntity> siteInfo;
	private ArrayList<CategoryEntity> categoryInfoList;
	private ArrayList<CategoryEntity> categoryParent;
	private ArrayList<CategoryEntity> categorySon;
	/**
	 * Public and static, and replaced each time findViewById runs, so it points at the newest
	 * instance's handler.
	 */
	public static Handler handler;
	private RelativeLayout topRL;
	private Button backBtn;
	private Button addBtn;
	private ProgressDialog pDialog;
	private CategoryService categoryService;
	private SiteService siteService;
	/**
	 * Starts false for each instance and only becomes true, from a pending Constants.refreshHome
	 * or an OTHER message.
	 */
	private boolean needRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_manage);
		IsmsApplication.activities.add(this);
		findViewById();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// changeStyle needs topRL, which findViewById set in onCreate before the first resume.
		changeStyle();
		if (!Constants.isActive) {
			Constants.isActive = true;
			SharedPreferences setPreferences = getSharedPreferences("setting",
					Context.MODE_PRIVATE);
			String shoushima = setPreferences.getString("shoushima", "false");
			if ("true".equals(shoushima)) {
				Intent intent = new Intent();
				intent.setClass(this, ImageLockActivity.class);
				startActivity(intent);
			}
		}
		if (Constants.refreshHome) {
			// The global flag is consumed here and kept in needRefresh, so it is handed back when
			// this screen is left.
			Constants.refreshHome = false;
			needRefresh = true;
		}
		initView();
	}

	private void changeStyle() {
		SharedPreferences setPreferences = getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// The stored value is a color resource id used directly as the background; with nothing
		// stored the header is green.
		int selectStyle = setPreferences.getInt("style",
				R.color.style_green_color);
		topRL.setBackgroundResource(selectStyle);
	}

	private void findViewById() {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("请稍候...");
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				System.out.println("========删除站点回调=======>");
				// OTHER dismisses the dialog, marks a refresh and rebuilds the list. FAIL shows
				// msg.obj only when it is a non-empty string. BADNET shows msg.obj as text.
				if (msg.what == Constants.OTHER) {
					pDialog.dismiss();
					needRefresh = true;
					initView();
				} else {
					pDialog.dismiss();
					if (msg.what == Constants.FAIL) {
						String errMsg = (String) msg.obj;
						if (errMsg != null && !"".equals(errMsg)) {
							Toast.makeText(CategoryManage.this, errMsg,
									Toast.LENGTH_SHORT).show();
						}
					} else if (msg.what == Constants.BADNET) {
						Toast.makeText(CategoryManage.this,
								String.valueOf(msg.obj), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		};
		categoryService = new CategoryService(this);
		siteService = new SiteService(this);
		topRL = (RelativeLayout) findViewById(R.id.top_rl);
		listView = (ListView) findViewById(R.id.list);
		backBtn = (Button) findViewById(R.id.back_btn);
		addBtn = (Button) findViewById(R.id.add_btn);
	}

	/**
	 * Builds new lists and a new adapter on each call, so the list is rebuilt on create and again
	 * on every resume.
	 */
	private void initView() {
		categoryParent = new ArrayList<CategoryEntity>();
		categorySon = new ArrayList<CategoryEntity>();
		categoryInfoList = categoryService.getAllCategoryInfo();
		siteInfo = siteService.getSiteInfo();
		// With no sites, the screen hands over to QRHome and finishes.
		if (siteInfo.size() == 0) {
			Intent intent = new Intent(this, QRHome.class);
			startActivity(intent);
			finish();
		}
		// Each site becomes a top-level row with category id "0", level "-1" and haveson 1; only
		// the first site starts expanded.
		for (int i = 0; i < siteInfo.size(); i++) {
			CategoryEntity categoryEntity = new CategoryEntity();
			if (i == 0) {
				categoryEntity.setSuuid(siteInfo.get(i).getSuuid());
				categoryEntity.setCategoryid("0");
				categoryEntity.setName(siteInfo.get(i).getSname());
				categoryEntity.setHaveson(1);
				categoryEntity.setExpanded(true);
				categoryEntity.setIspublic(0);
				categoryEntity.setLv("-1");
				categoryEntity.setIsTop(siteInfo.get(i).getIsTop());
				categoryParent.add(categoryEntity);
			} else {
				categoryEntity.setSuuid(siteInfo.get(i).getSuuid());
				categoryEntity.setCategoryid("0");
				categoryEntity.setName(siteInfo.get(i).getSname());
				categoryEntity.setHaveson(1);
				categoryEntity.setExpanded(false);
				categoryEntity.setIspublic(0);
				categoryEntity.setLv("-1");
				categoryEntity.setIsTop(siteInfo.get(i).getIsTop());
				categoryParent.add(categoryEntity);
			}
		}
		for (CategoryEntity category : categoryInfoList) {
			category.setExpanded(false);
			categorySon.add(category);
		}
		int i = 1;
		// The first site's children are those with parid "0" and a matching suuid. They are
		// inserted from index 1 in list order, directly under that row. Example: sites A and B
		// with categories c1 (parid "0", A), c2 (parid "0", B) and c3 (parid "5", A) give the rows
		// A, c1, B.
		for (CategoryEntity category : categorySon) {
			if (category.getParid().equals(categoryParent.get(0).getCategoryid())
					&& category.getSuuid().equals(
							categoryParent.get(0).getSuuid())) {
				category.setExpanded(false);
				categoryParent.add(i, category);
				i++;
			}
		}
		categoryManageAdapter = new CategoryManageAdapter(this,
				R.layout.right_categorylist_item, categoryParent, categorySon,pDialog);
		listView.setAdapter(categoryManageAdapter);
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;

		case R.id.add_btn:
			// When the user comes back from scanning, onResume rebuilds the list.
			Intent intent = new Intent(this, ScanQRcode.class);
			intent.putExtra("from", "categoryManage");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// needRefresh is true if a refresh was pending on resume or an OTHER message arrived.
		Constants.refreshHome = needRefresh;
		finish();
	}

}
