/*
 * Shows one category's info list with pull-to-refresh and a "more" footer, fed by InfoService.
 * Setup runs findViewById, initView, then showFirstView: the locally stored page is shown at once,
 * then requestInfo asks for newer items. InfoService replies through the Handler built in
 * initView, and the refresh and more flags decide whether the list is cleared and reloaded or
 * extended. Opening an item passes the whole list and page number to Content, which may send back
 * a new list; a long press deletes an item when the category's ispublic is 2.
 */
package com.eldero.android.isms.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.android.isms.activity.Content;
import com.eldero.android.isms.activity.IsmsHome;
import com.eldero.android.isms.adapter.InfoListAdapter;
import com.eldero.android.isms.view.PushRefreshListView;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.entity.CategoryEntity;
import com.eldero.model.entity.InfoEntity;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.InfoService;
import com.eldero.model.service.SiteService;
import com.eldero.util.Constants;

import java.util.ArrayList;

public class Infolist extends Fragment {
	private View root;
	private PushRefreshListView infoListView;
	private ArrayList<InfoEntity> infolist;
	private ArrayList<InfoEntity> infomoreList;
	private InfoService infoService;
	/**
	 * Send time of the first item for a refresh or of the last item for "more", or "0" when the
	 * list is empty; sent with each request.
	 */
	private String timestamp;
	private String categoryid;
	private String suuid;
	private SiteService siteService;
	private CategoryEntity categoryEntity;
	private SiteEntity siteEntity;
	/**
	 * Page passed to getInfoList: reset to 1 by a refresh, raised by each "more" click, and
	 * possibly replaced by Content's result.
	 */
	private int nowpage = 1;
	// 是否正在加载更多
	private boolean more;
	/**
	 * True while a top refresh is waiting for its reply; the first load also sets it, so that
	 * reply takes the refresh path.
	 */
	public boolean refresh;
	/**
	 * 1 when the category id is "0", which LeftFragment uses for a whole-site entry, otherwise 0;
	 * passed to requestInfo.
	 */
	private int together;

	private ImageView defaultImg; // 默认图片

	private InfoListAdapter infoListAdapter;

	/**
	 * Footer holding the "more" text and a spinner; it is removed and re-added so that it appears
	 * only when another page may exist.
	 */
	private View footView;
	private TextView titleTxt;
	private TextView moreTv;
	private ProgressBar morePro;
	private Button backBtn;
	private RelativeLayout topRL;
	private ProgressDialog progressDialog;
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.infolist, null);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters: initView uses the views found here, prepareParams sets titleTxt, and
		// showFirstView needs the service, footer and parameters that initView prepares.
		findViewById();
		initView();
		showFirstView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applied on every resume, so a style saved while the user was on another screen shows on
		// return.
		changeStyle();
	}

	/**
	 * 改变主题风格
	 */
	private void changeStyle() {
		SharedPreferences settingPrefs = getActivity().getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// 根据主题改变风格
		int style = settingPrefs.getInt("style", R.color.style_green_color);
		topRL.setBackgroundResource(style);
	}

	private void findViewById() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("加载中...");
		siteEntity = new SiteEntity();
		categoryEntity = new CategoryEntity();
		infolist = new ArrayList<InfoEntity>();
		infomoreList = new ArrayList<InfoEntity>();

		topRL = (RelativeLayout) root.findViewById(R.id.top_rl);
		backBtn = (Button) root.findViewById(R.id.back_btn);
		titleTxt = (TextView) root.findViewById(R.id.title);
		defaultImg = (ImageView) root.findViewById(R.id.default_img);
		infoListView = (PushRefreshListView) root.findViewById(R.id.listview);
	}

	private void initView() {
		// Messages from InfoService land here; each reply dismisses the dialog, then acts
		// according to whether a refresh or a "more" was pending.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (msg.what == Constants.SUCCESS) {
					// On SUCCESS a refresh clears the list and reads page nowpage (1 after a refresh)
					// again, and a "more" appends that page; both go through showView.
					if (refresh) {
						// A successful refresh clears the list before showView appends page
						// nowpage, which onRefresh has just set to 1, so older pages are dropped.
						infoListView.onRefreshComplete();
						infolist.clear(); // 清空原有列表
						showView();
						refresh = false;
					} else if (more) {
						// A successful "more" appends page nowpage; for example, after one click
						// page 2 is added below page 1.
						showView();
						more = false;
					}
				} else {
					// On failure the refresh only stops the pull animation and shows the message;
					// the list itself stays as it is.
					if (refresh) {
						infoListView.onRefreshComplete();
						if(msg.what == Constants.FAIL){
							String message = (String) msg.obj;
							if (message!=null) {
								Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
								.show();
							}
						}else if(msg.what == Constants.BADNET){
							// String.valueOf shows "null" when no text came with the message,
							// whereas FAIL with no text shows nothing.
							Toast.makeText(getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
						}
						refresh = false;
					} else if (more) {
						// A failed "more" still reads page nowpage from the local store and
						// appends it; the footer comes back only if that page had items, otherwise
						// any FAIL or BADNET text is shown.
						infomoreList = infoService.getInfoList(suuid, categoryid, nowpage);
						infolist.addAll(infomoreList);
						infoListAdapter.notifyDataSetChanged();
						infoListView.removeFooterView(footView);
						if (infomoreList.size() > 0) {
							moreTv.setVisibility(View.VISIBLE);
							morePro.setVisibility(View.GONE);
							infoListView.addFooterView(footView);
						}else if(msg.what == Constants.FAIL){
							String message = (String) msg.obj;
							if (message!=null) {
								Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
								.show();
							}
						}else if(msg.what == Constants.BADNET){
							Toast.makeText(getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
						}
						more = false;
					}
				}
				super.handleMessage(msg);
			}
		};
		// InfoService is given this handler, which it uses to post request results back to the
		// fragment.
		infoService = new InfoService(getActivity(), handler);
		siteService = new SiteService(getActivity());
		// The footer must exist before showFirstView adds it to the list.
		preFootView();
		prepareParams();

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof IsmsHome) {
					IsmsHome ismsHome = (IsmsHome) getActivity();
					ismsHome.showMenu();
				}
			}
		});

		infoListView.setonRefreshListener(onpullRefreshListener);
		infoListView.setOnItemClickListener(onItemClickListener);
		infoListView.setOnItemLongClickListener(onItemLongClickListener);
	}
	
	private void prepareParams(){
		// The caller must supply a CategoryEntity under "categoryEntity"; its category id and
		// suuid key every later read and request.
		categoryEntity = (CategoryEntity) this.getArguments().getSerializable("categoryEntity");
		categoryid = categoryEntity.getCategoryid();
		suuid = categoryEntity.getSuuid();
		titleTxt.setText(categoryEntity.getName());
		siteEntity = siteService.getSite(suuid);
		
		// Comparing from the literal side also handles a null category id, which gives together 0.
		if ("0".equals(categoryid)) {
			together = 1;
		} else {
			together = 0;
		}
	}

	/**
	 * 更多底部
	 */
	private void preFootView() {
		footView = LayoutInflater.from(getActivity()).inflate(R.layout.footview, null);
		morePro = (ProgressBar) footView.findViewById(R.id.foot_progressbarloading);
		moreTv = (TextView) footView.findViewById(R.id.footTV01);
		footView.setVisibility(View.VISIBLE);
		// Swaps the text for the spinner before the request goes out; the handler or showView puts
		// the text back when the footer is shown again.
		footView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moreTv.setVisibility(View.GONE);
				morePro.setVisibility(View.VISIBLE);
				clickMore();
			}
		});
	}

	private void showFirstView() {
		// The first reply therefore takes the refresh path, which clears what is shown here and
		// reloads page 1.
		refresh = true;
		infolist = infoService.getInfoList(suuid, categoryid, nowpage);
		infoListAdapter = new InfoListAdapter(infolist, getActivity());
		// Adding the footer before setAdapter makes the list wrap the adapter to hold footers,
		// which the later addFooterView and removeFooterView calls rely on.
		infoListView.addFooterView(footView);
		infoListView.setAdapter(infoListAdapter);
		infoListView.removeFooterView(footView);

		if (infolist != null && infolist.size() > 0) {
			defaultImg.setVisibility(View.GONE);
			moreTv.setVisibility(View.VISIBLE);
			morePro.setVisibility(View.GONE);
			infoListView.addFooterView(footView);
			// The newest item's send time tells the server which items are already held.
			timestamp = infolist.get(0).getSendtime();
		} else {
			timestamp = "0"; // 如果没有数据，则时间戳为0
		}
		// The dialog stays up until the handler's first message; refresh requests send 1 as the
		// third argument, "more" requests send 0.
		progressDialog.show();
		infoService.requestInfo(siteEntity, categoryEntity, 1, together, timestamp);
	}

	private void showView() {
		// Appends page nowpage to whatever infolist already holds, so a caller that wants to
		// replace the list clears it first, as the refresh path does.
		infomoreList = infoService.getInfoList(suuid, categoryid, nowpage);
		infolist.addAll(infomoreList);
		infoListAdapter.notifyDataSetChanged();
		infoListView.removeFooterView(footView);
		// The footer returns only when the shared Constants.havemore flag is set and the page just
		// read was not empty.
		if (Constants.havemore && infomoreList.size() > 0) {
			moreTv.setVisibility(View.VISIBLE);
			morePro.setVisibility(View.GONE);
			infoListView.addFooterView(footView);
		}
		if (infolist.size() > 0) {
			defaultImg.setVisibility(View.GONE);
		} else {
			defaultImg.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * 下拉更新
	 */
	private PushRefreshListView.OnRefreshListener onpullRefreshListener = new PushRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A pull-down always goes back to page 1, discarding the pages that "more" added once
			// the reply arrives.
			nowpage = 1;
			refresh = true;
			if (infolist.size() > 0) {
				timestamp = infolist.get(0).getSendtime();
			} else {
				timestamp = "0";
			}
			infoService.requestInfo(siteEntity, categoryEntity, 1, together, timestamp);
		}
	};

	/**
	 * 点击更多
	 */
	private void clickMore() {
		// The page is raised before the request, so on page 1 a click makes nowpage 2 and the
		// reply appends page 2.
		nowpage++;
		more = true;
		if (infolist.size() > 0) {
			// The oldest shown item's send time marks where the next older batch starts.
			timestamp = infolist.get(infolist.size() - 1).getSendtime();
		} else {
			timestamp = "0";
		}
		infoService.requestInfo(siteEntity, categoryEntity, 0, together, timestamp);
	}

	/**
	 * 跳转到正文区
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			intent.putExtra("infolist", infolist);
			// Positions from the list view are one past the index in infolist, the same shift the
			// long-press handler uses.
			intent.putExtra("position", position - 1);
			intent.putExtra("siteEntity", siteEntity);
			intent.putExtra("nowpage", nowpage);
			intent.putExtra("categoryEntity", categoryEntity);
			intent.putExtra("from", "info");
			intent.setClass(getActivity(), Content.class);
			// Request code 3 is matched in onActivityResult together with result code 33.
			startActivityForResult(intent,3);
		}
	};

	/**
	 * 接收正文页返回的列表和页码
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 33 for request 3 with data replaces the list and the page; any other return
		// keeps the current state.
		if (requestCode == 3 && resultCode == 33 && data != null) {
			@SuppressWarnings("unchecked")
			ArrayList<InfoEntity> backList = (ArrayList<InfoEntity>) data.getSerializableExtra("infolist");
			// If Content sends no page number, the current one is kept.
			nowpage = data.getIntExtra("nowpage", nowpage);
			infolist.clear();
			infolist.addAll(backList);
			infoListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 长按删除
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			// Only categories with ispublic 2 allow deletion; otherwise false is returned and the
			// long press is left unconsumed.
			if (categoryEntity.getIspublic() == 2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("是否确定删除？");
				builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 第一步记录删除的信息
						infoService.insertInfoDelete(infolist.get(position - 1));
						// 第二步从列表中移除
						infolist.remove(position - 1);
						infoListAdapter.notifyDataSetChanged();
						// The placeholder image comes back once the last item is deleted.
						if (infolist.size() > 0) {
							defaultImg.setVisibility(View.GONE);
						} else {
							defaultImg.setVisibility(View.VISIBLE);
						}
					}
				});
				builder.setNegativeButton(R.string.cancle, null);
				builder.create().show();
				return true;
			}
			return false;
		}
	};
}
