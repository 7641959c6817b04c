/*
 * Shows the recycle-bin entries from InfoService page by page in a ListView, with a tappable
 * footer that loads the next page. onCreate binds the views, creates the service, footer and
 * listeners, then loads page 1 through showView. Each footer tap raises nowpage and appends that
 * page through showMoreView. The footer is offered only while the last page returned 10 entries,
 * and defaultImg marks an empty list. Tapping an entry opens Content with the whole loaded list,
 * its position and the current page.
 */
package com.eldero.android.isms.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.base.platform.activity.BaseActivity;
import com.eldero.android.isms.adapter.InfoListAdapter;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.entity.InfoEntity;
import com.eldero.model.service.InfoService;
import com.eldero.util.Constants;

import java.util.ArrayList;

/**
 * 回收站列表
 */
public class RecycleInfolist extends BaseActivity {
	/**
	 * Last page requested from InfoService; it starts at 1 and is raised before each load-more, so
	 * it also tells Content how many pages are loaded.
	 */
	private int nowpage = 1;
	private RelativeLayout topRL;
	private Button backBtn;
	private ListView infoListView;
	private InfoListAdapter infoListAdapter;
	private ImageView defaultImg;
	private ArrayList<InfoEntity> infolist;
	private ArrayList<InfoEntity> infomoreList;  //加载更多得到的新数据集合 
	private View footView;
	private ProgressBar morePro;
	private TextView moreTv;
	private InfoService infoService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recycle_infolist);
		IsmsApplication.activities.add(this);
		findViewById();
		initView();
		showView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Constants.isActive is a shared flag: the first resume that finds it false claims it and
		// shows ImageLockActivity when the setting "shoushima" holds "true"; while the flag stays
		// true the check is skipped.
		if(!Constants.isActive){
			Constants.isActive = true;
			SharedPreferences pfsetting = getSharedPreferences("setting", MODE_PRIVATE);
			String showLock = pfsetting.getString("shoushima", "false");
			if("true".equals(showLock)){
				Intent intent = new Intent();  
				intent.setClass(this,ImageLockActivity.class);  
				startActivity(intent);  
			}
		}
		changeStyle();
	}
	
	private void changeStyle(){
		SharedPreferences pf = getSharedPreferences("setting", MODE_PRIVATE);
		// The saved value is used directly as a background resource id; with no saved "style" the
		// header falls back to R.color.style_green_color.
		int selectStyle = pf.getInt("style",R.color.style_green_color);
		this.topRL.setBackgroundResource(selectStyle);
	}

	private void findViewById() {
		// Both lists start empty so the fields are not null before showView replaces infolist.
		infolist = new ArrayList<InfoEntity>();
		infomoreList = new ArrayList<InfoEntity>();
		topRL = (RelativeLayout) findViewById(R.id.top_rl);
		backBtn = (Button) findViewById(R.id.back_btn);
		infoListView = (ListView) findViewById(R.id.listview);
		defaultImg = (ImageView) findViewById(R.id.default_img);
	}
	
	private void initView() {
		infoService = new InfoService(RecycleInfolist.this);
		preFootView();
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
		infoListView.setOnItemClickListener(onItemClickListener);
	}
	
	/**
	 *底部的view
	 */
	private void preFootView() {
		footView = LayoutInflater.from(this).inflate(R.layout.footview, null);
		morePro = (ProgressBar) footView.findViewById(R.id.foot_progressbarloading);
		moreTv = (TextView) footView.findViewById(R.id.footTV01);
		footView.setVisibility(View.VISIBLE);
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the label for the spinner while clickMore loads; showMoreView restores
				// them when it re-adds the footer.
				moreTv.setVisibility(View.GONE);
				morePro.setVisibility(View.VISIBLE);
				clickMore();
			}
		});
	}

	/**
	 * 加载默认的列表数据
	 */
	private void showView(){
		infolist = infoService.getRecycleInfoList(nowpage);
		infoListAdapter = new InfoListAdapter(infolist,this);
		// Adding the footer before setAdapter and removing it right after lets later addFooterView
		// calls work, since older ListView versions accept footers only before an adapter is set.
		infoListView.addFooterView(footView);
		infoListView.setAdapter(infoListAdapter);
		infoListView.removeFooterView(footView);
		if(infolist != null){
			// A page of exactly 10 entries counts as full, so more may follow and the footer is
			// shown; 7 entries leave it hidden. An empty but non-null list leaves defaultImg as it
			// is.
			if(infolist.size() == 10){
				moreTv.setVisibility(View.VISIBLE);
				morePro.setVisibility(View.GONE);
				infoListView.addFooterView(footView);
				defaultImg.setVisibility(View.GONE);
			}
			if(infolist.size() > 0){
				defaultImg.setVisibility(View.GONE);
			}
		}else{
			defaultImg.setVisibility(View.VISIBLE);
		}
	}
	
	private void showMoreView(){
		infomoreList = infoService.getRecycleInfoList(nowpage);
		infolist.addAll(infomoreList);
		infoListAdapter.notifyDataSetChanged();
		infoListView.removeFooterView(footView);
		// The footer comes back only when this page is full (10 entries). defaultImg shows only
		// for an empty list.
		if(infomoreList.size() == 10){
			defaultImg.setVisibility(View.GONE);
			moreTv.setVisibility(View.VISIBLE);
			morePro.setVisibility(View.GONE);
			infoListView.addFooterView(footView);
		}else if(infolist.size() == 0){
			defaultImg.setVisibility(View.VISIBLE);
		}
	}
	
	//试用于加载更多
	private void clickMore(){
		// Raised before loading, so the first tap fetches page 2.
		nowpage++;
		showMoreView();
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
			Intent intent = new Intent();
			// The whole loaded list is passed, not one entry, and the result comes back under
			// request code 3.
			intent.putExtra("infolist", infolist);
			intent.putExtra("position", position);
			intent.putExtra("nowpage", nowpage);
			intent.putExtra("from", "recycleinfo");
			intent.setClass(RecycleInfolist.this, Content.class);
			startActivityForResult(intent, 3);
		}
	};
}
