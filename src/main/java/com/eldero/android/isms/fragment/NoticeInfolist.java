/*
 * Shows a paged, pull-to-refresh list of notices gathered from every site that SiteService
 * returns, filtered by infoFlag. Each load sends one network request per site through
 * NoticeInfoService and then rebuilds the visible page from the local store with getNoticeInfo, so
 * the handler counts one SUCCESS per site before redrawing. The refresh and more flags mark which
 * kind of load is in flight, nowpage tracks how many pages are shown, and a footer view asks for
 * the next page. Tapping a row opens Content with the whole list, and a result from it replaces
 * the rows.
 */
package com.eldero.android.isms.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.android.isms.activity.Content;
import com.eldero.android.isms.activity.IsmsHome;
import com.eldero.android.isms.adapter.InfoListAdapter;
import com.eldero.android.isms.view.PushRefreshListView;
import com.eldero.android.isms.view.PushRefreshListView.OnRefreshListener;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.dao.SiteData;
import com.eldero.model.entity.InfoEntity;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.NoticeInfoService;
import com.eldero.model.service.SiteService;
import com.eldero.util.Constants;

import java.util.ArrayList;

/**
 * 最新消息列表
 */
public class NoticeInfolist extends Fragment {

	private View root;
	private RelativeLayout topRL;
	private Button backBtn;
	private TextView titleTxt;
	private ImageView defaultImg;
	private PushRefreshListView infoListView;
	private ProgressDialog progressDialog;
	private Button rightBtn;
	private LinearLayout linearLayout;
	private TextView all;
	private TextView jinji;
	private TextView important;
	
	private InfoListAdapter infoListAdapter;
	private ArrayList<InfoEntity> noticeInfolist;
	private ArrayList<InfoEntity> infomoreList;
	private ArrayList<SiteEntity> siteInfo;
	private View footView;
	private ProgressBar morePro;
	private TextView moreTv;
	/**
	 * True while a page-1 reload is in flight; the handler clears it once every site has answered
	 * or one has failed.
	 */
	public boolean refresh;
	/**
	 * True while a next-page load is in flight; reset by the handler the same way as refresh.
	 */
	private boolean more;
	/**
	 * Starts at 1; reloads reset it, clickMore increments it and a Content result may overwrite
	 * it.
	 */
	private int nowpage = 1;
	/**
	 * The "all" button sets 0; the other two filter buttons set 3 and 2.
	 */
	private int infoFlag =  0;
	private Handler handler;
	private NoticeInfoService noticeInfoService;
	private SiteService siteService;
	private String havemore = "";//判断是否还有更多的标志符（有一个为1则可以加载更多）
	private int step = 0;//回调的个数，有多个会回调多次
	/**
	 * Send time passed as a bound with each request, "0" when the list is empty.
	 */
	private String timestamp;
	
	//获取到对应的数据，展现到首页，加载更多有个footview，点击才算
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.infolist, null);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViewById();
		initView();
		showFirstView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Constants.pushcontent and Constants.content are static flags shared with other screens;
		// each is cleared here after being read so it affects only one resume.
		if(Constants.pushcontent){
			refresh = true;
			nowpage = 1;
			//当推送到通知栏，点击内容回来后自动更新
			if(noticeInfolist.size() > 0){
				// The first row's send time bounds the reload; an empty list sends "0".
				timestamp = noticeInfolist.get(0).getSendtime();
			}else{
				timestamp = "0";
			}
			
			if(siteInfo != null && siteInfo.size() >0){
				for (int i = 0; i < siteInfo.size(); i++) {
					noticeInfoService.requestNoticeInfo(siteInfo.get(i), 1, 1, timestamp,infoFlag);
				}
			}
			Constants.pushcontent = false;
		}else{
			if(Constants.content){
				//如果是从标签进去详细内容出来后，则不更新，显示原先状态
				Constants.content = false;
			}else{
				// Without either flag every resume reloads page 1 and scrolls to the top;
				// returning with content set keeps the rows, page and scroll position as they
				// were.
				refresh = true;
				nowpage = 1;
				if(noticeInfolist.size() > 0){
					timestamp = noticeInfolist.get(0).getSendtime();
				}else{
					timestamp = "0";
				}
				
				if(siteInfo != null && siteInfo.size() > 0){
					for (int i = 0; i < siteInfo.size(); i++) {
						noticeInfoService.requestNoticeInfo(siteInfo.get(i), 1, 1, timestamp,infoFlag);
					}
					
				}
				
				//默认显示首页，从其它界面回到这里，自动滚动到首位
				infoListView.setSelection(0);
				Constants.content = false;
			}
		}
		//样式
		changeStyle();
	}
	
	/**
	 * 改变样式
	 */
	private void changeStyle(){
		SharedPreferences sharedPreferences=getActivity().getSharedPreferences("setting",Activity.MODE_PRIVATE);
		int colorBg=sharedPreferences.getInt("style", R.color.style_green_color);
		
		topRL.setBackgroundResource(colorBg);
	}
	
	private void findViewById(){
		
		// Besides views, this creates the lists and dialog, so it must run before initView and
		// showFirstView, which fill and use them.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("加载中...");
		noticeInfolist = new ArrayList<InfoEntity>();
		infomoreList = new ArrayList<InfoEntity>();
		siteInfo = new ArrayList<SiteEntity>();
		
		topRL = (RelativeLayout) root.findViewById(R.id.top_rl);
		backBtn = (Button) root.findViewById(R.id.back_btn);
		titleTxt = (TextView) root.findViewById(R.id.title);
		defaultImg = (ImageView) root.findViewById(R.id.default_img);
		infoListView = (PushRefreshListView) root.findViewById(R.id.listview);
		rightBtn = (Button) root.findViewById(R.id.right_btn);
		// The right button is shown here and toggles the filter bar linearLayout.
		rightBtn.setVisibility(View.VISIBLE);
		linearLayout = (LinearLayout) root.findViewById(R.id.my_line);
		all = (TextView) root.findViewById(R.id.all_rl);
		jinji = (TextView) root.findViewById(R.id.jinji_rl);
		important = (TextView) root.findViewById(R.id.important_rl);
		
		titleTxt.setText("最新消息");
	}
	
	private void initView(){
		
		//请求到数据，进行更新原有数据
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Every message, success or failure, dismisses the dialog and closes the filter
				// bar.
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				linearLayout.setVisibility(View.GONE);
				if(msg.what == Constants.SUCCESS){
					if(refresh){
						System.out.println("======请求结束展示=====>");
						step ++;
						// Example: with three sites, the first two SUCCESS messages only raise
						// step to 1 and 2; the third makes step equal siteInfo.size(), and only
						// then is the list cleared and page 1 read back from the store. Clearing
						// before showView, which appends, makes the reload replace the rows rather
						// than duplicate them.
						if(step == siteInfo.size()){
							infoListView.onRefreshComplete();
							noticeInfolist.clear();
							showView();
							refresh = false;
							step = 0;
						}
						
					}else if(more){
						step ++;
						// Nothing is cleared here, so showView appends page nowpage below the rows
						// already shown.
						if(step == siteInfo.size()){
							showView();
							more = false;
							step = 0;
						}
					}
					
				}else{//解析数据错误
					
					// A failure during a reload ends the pull animation at once; toasts appear
					// only while the fragment is visible.
					if(refresh){
						infoListView.onRefreshComplete();
						if(msg.what == Constants.FAIL){
							String error = (String) msg.obj;
							if(error != null && !"".equals(error)&&isVisible()){
								Toast.makeText(getActivity(),error, Toast.LENGTH_SHORT).show();
							}
						}else if(msg.what == Constants.BADNET&&isVisible()){
							Toast.makeText(getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
						}
						
						refresh = false;
						// A failed site ends the round; the next one counts its sites from 0.
						step = 0;
					}else if(more){//显示刷新的一页数据，移除网络请求的foot
						
						//请求本地库获取数据,根据页数
						infomoreList = noticeInfoService.getNoticeInfo(nowpage,infoFlag);
						// Even when the network call fails, page nowpage is read from the local
						// store and appended, so cached rows still appear.
						noticeInfolist.addAll(infomoreList);
						infoListAdapter.notifyDataSetChanged();
						
						//记得移除网络数据后，再申请新网络数据
						infoListView.removeFooterView(footView);
						
						// The footer returns only when that page had rows; otherwise the error is
						// shown and no footer remains until a later load adds it back.
						if(infomoreList.size() > 0){
							moreTv.setVisibility(View.VISIBLE);
							morePro.setVisibility(View.GONE);
							infoListView.addFooterView(footView);
						}else{
							if(msg.what == Constants.FAIL){
								String error = (String) msg.obj;
								if(error != null && !"".equals(error)){
									if(isVisible()){
										Toast.makeText(getActivity(),error, Toast.LENGTH_SHORT).show();
									}
								}
							}else if(msg.what == Constants.BADNET&&isVisible()){
								Toast.makeText(getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
							}
						}
						
						more = false;
						step = 0;
					}
				}
				super.handleMessage(msg);
			}
		};
		
		noticeInfoService = new NoticeInfoService(getActivity(),handler);
		siteService = new SiteService(getActivity());
		// Replaces the empty list made in findViewById; every request loop iterates this list.
		siteInfo = siteService.getSiteInfo();
		
		preFootView();
		
		//设置返回按钮
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//显示侧边栏
				if(getActivity() instanceof IsmsHome){
					IsmsHome homeActivity = (IsmsHome)getActivity();
					homeActivity.showMenu();
				}
			}
		});
		
		rightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(linearLayout.isShown()){
					linearLayout.setVisibility(View.GONE);
				}else{
					linearLayout.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		//全部
		all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Filter buttons reuse the current timestamp rather than recomputing it, and call
				// progressDialog.show() once per site.
				infoFlag = 0;
				refresh = true;
				nowpage = 1;
				
				if(siteInfo != null && siteInfo.size() >0){
					for (int i = 0; i < siteInfo.size(); i++) {
						progressDialog.show();
						noticeInfoService.requestNoticeInfo(siteInfo.get(i), 1, 1, timestamp,infoFlag);
					}
				}
			}
		});
		
		//紧急
		jinji.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				infoFlag = 3;
				refresh = true;
				nowpage = 1;
				
				if(siteInfo != null && siteInfo.size() >0){
					for (int i = 0; i < siteInfo.size(); i++) {
						progressDialog.show();
						noticeInfoService.requestNoticeInfo(siteInfo.get(i), 1, 1, timestamp,infoFlag);
					}
				}
			}
		});
		
		//重要
		important.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				infoFlag = 2;
				refresh = true;
				nowpage = 1;
				
				if(siteInfo != null && siteInfo.size() >0){
					for (int i = 0; i < siteInfo.size(); i++) {
						progressDialog.show();
						noticeInfoService.requestNoticeInfo(siteInfo.get(i), 1, 1, timestamp,infoFlag);
					}
				}
			}
		});
		
		infoListView.setonRefreshListener(onpullRefreshListener);
		
		infoListView.setOnItemClickListener(onItemClickListener);
		
	}
	
	//加载更多的footview
	private void preFootView(){
		footView = LayoutInflater.from(getActivity()).inflate(R.layout.footview,null);
		morePro = (ProgressBar) footView.findViewById(R.id.foot_progressbarloading);
		moreTv = (TextView)footView.findViewById(R.id.footTV01);
		// Tapping the footer swaps its text for a spinner and starts clickMore; the handler swaps
		// them back when the footer is re-added.
		footView.setVisibility(View.VISIBLE);
		footView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				moreTv.setVisibility(View.GONE);
				morePro.setVisibility(View.VISIBLE);
				
				clickMore();
			}
		});
	}
	
	//展示第一次的数据，取本地缓存
	private void showFirstView(){
		// Set before the requests so their SUCCESS messages take the reload path, which clears the
		// cached rows first.
		refresh = true;
		
		//请求本地库获取数据,默认展现第一页
		noticeInfolist = noticeInfoService.getNoticeInfo(nowpage,infoFlag);
		
		infoListAdapter = new InfoListAdapter(noticeInfolist, getActivity());
		
		// The footer is added before setAdapter and removed straight after, so the list is set up
		// with footer support and the footer can be added and removed later as pages load.
		infoListView.addFooterView(footView);
		infoListView.setAdapter(infoListAdapter);
		infoListView.removeFooterView(footView);
		if(noticeInfolist != null && noticeInfolist.size() > 0){
			defaultImg.setVisibility(View.GONE);
			moreTv.setVisibility(View.VISIBLE);
			morePro.setVisibility(View.GONE);
			infoListView.addFooterView(footView);
			// The first cached row's send time becomes the bound for the network requests below.
			timestamp = noticeInfolist.get(0).getSendtime();
		}else{
			timestamp = "0";
		}
		
		progressDialog.show();
		if(siteInfo != null && siteInfo.size() >0){
			for (int i = 0; i < siteInfo.size(); i++) {
				noticeInfoService.requestNoticeInfo(siteInfo.get(i), 1, 1, timestamp,infoFlag);
			}
		}
	}
	
	//取数据库，展示当前数据
	private void showView(){
		//请求本地库获取数据,根据页数
		infomoreList = noticeInfoService.getNoticeInfo(nowpage,infoFlag);
		System.out.println("==========取库==========>"+infomoreList.size());
		noticeInfolist.addAll(infomoreList);
		infoListAdapter.notifyDataSetChanged();
		//先移除foot，展现出数据
		infoListView.removeFooterView(footView);
		
		//如果有服务号要刷新就记1，如果有一个刷新则展现刷新
		if(siteInfo != null && siteInfo.size() >0){
			for (int i = 0; i < siteInfo.size(); i++) {
				// Each site's havemore value is read through SiteData and the loop stops at the
				// first "1"; with no sites, havemore keeps its value from an earlier call.
				havemore = new SiteData(getActivity()).getHavemore(siteInfo.get(i).getSuuid());
				if("1".equals(havemore)){
					break;
				}
			}
		}
		if("1".equals(havemore)){
			
			// The footer needs both a site reporting "1" and a non-empty page just read.
			if(infomoreList.size() > 0){
				moreTv.setVisibility(View.VISIBLE);
				morePro.setVisibility(View.GONE);
				infoListView.addFooterView(footView);
			}
				
		}
		// defaultImg is shown only when the list has no rows.
		if(noticeInfolist.size() > 0){
			defaultImg.setVisibility(View.GONE);
		}else{
			defaultImg.setVisibility(View.VISIBLE);
		}
	}
	
	/**列表刷新的监听**/
	private OnRefreshListener onpullRefreshListener = new OnRefreshListener() {
		
		public void onRefresh() {
			// A pull-down reload runs the same request round as onResume, bounded by the first
			// row's send time.
			refresh = true;
			
			nowpage = 1;
			
			if(noticeInfolist.size() > 0){
				timestamp = noticeInfolist.get(0).getSendtime();
			}else{
				timestamp = "0";
			}
			
			if(siteInfo != null && siteInfo.size() >0){
				for (int i = 0; i < siteInfo.size(); i++) {
					noticeInfoService.requestNoticeInfo(siteInfo.get(i), 1, 1, timestamp,infoFlag);
				}
			}
		}
	};
	
	 /***
	 * 点击更多事件的切换布局，更新数据
	 */
	private void clickMore() {
		nowpage = nowpage + 1;
		more = true;
		
		if(noticeInfolist.size() > 0){
			// Paging is bounded by the last row's send time and passes 0 instead of 1 as the
			// second argument, unlike the reload requests.
			timestamp = noticeInfolist.get(noticeInfolist.size()-1).getSendtime();
		}else{
			timestamp = "0";
		}
		
		if(siteInfo != null && siteInfo.size() >0){
			for (int i = 0; i < siteInfo.size(); i++) {

				noticeInfoService.requestNoticeInfo(siteInfo.get(i), 0, 1,timestamp, infoFlag);
			}
		}
	}
	
	/** 点击信息列表 **/
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0,View arg1, int position, long arg3) {
			Intent intent = new Intent();
			// The whole row list and site list go into the intent, so Content receives every
			// loaded row, not only the tapped one.
			intent.putExtra("infolist", noticeInfolist);
			intent.putExtra("sitelist", siteInfo);
			// 减一的原因：下拉刷新的条目
			intent.putExtra("position", position - 1);
			// nowpage and infoFlag travel with the list; request code 3 is what onActivityResult
			// checks.
			intent.putExtra("nowpage", nowpage);
			intent.putExtra("from", "noticeinfo");
			intent.putExtra("infoFlag", infoFlag);
			intent.setClass(getActivity(), Content.class);
			startActivityForResult(intent, 3);
		}
	};

	//内容返回的列表数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 33 for request 3 is handled; nowpage takes the returned page, keeping
		// its old value if that extra is absent.
		if(requestCode == 3 && resultCode == 33){
			if(data != null){
				@SuppressWarnings("unchecked")
				ArrayList<InfoEntity> backList = (ArrayList<InfoEntity>) data.getSerializableExtra("infolist");
				
				nowpage = data.getIntExtra("nowpage", nowpage);
				
				// The list is cleared and refilled in place rather than reassigned, so the object
				// given to InfoListAdapter in showFirstView stays the one in use.
				noticeInfolist.clear();
				noticeInfolist.addAll(backList);
				infoListAdapter.notifyDataSetChanged();
			}
		}
	}
		
}
