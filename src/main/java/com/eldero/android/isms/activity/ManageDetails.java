/*
 * Shows one category's subscription and news-receive switches for a site, using the category
 * entity, site entity and id that the launching intent carries. onResume re-reads those extras and
 * paints the screen from them. Each tap in onClick shows a progress dialog, records in the click
 * flags which control was tapped, and sends a switch request through CategoryService. The reply
 * comes back to the shared handler, which on success updates the entity, the views and the local
 * CategoryUnsubData row keyed by category id and site uuid. isSub and isReceive hold "0" or some
 * other value; an isSub of "0" is the state that shows the receive rows.
 */
package com.eldero.android.isms.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.android.base.platform.activity.BaseActivity;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.dao.CategoryUnsubData;
import com.eldero.model.entity.CategoryUnsubEntity;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.CategoryService;
import com.eldero.util.Constants;

/**
 * 页面是分类管理之类的子目录单一页面
 */
public class ManageDetails extends BaseActivity implements OnClickListener{
	private Button btn_back;
	private RelativeLayout detail_top;
	private RelativeLayout open_news_rl;
	private RelativeLayout close_news_rl;
	private TextView detail_top_text;
	private TextView txt_isSub;//显示订阅或退订
	private TextView txt_detail;//提示文字
	private ImageView img_is_sub;//是否订阅的按钮
	private ImageView is_receive_one;//接收或者不接收
	private ImageView is_receive_two;//接收或者不接收
	private CategoryUnsubData caUnsubData;//数据库操作类
	private CategoryUnsubEntity caUnsubEntity;//实体类
	private SiteEntity siteEntity;
	private ProgressDialog progressDialog;
	private boolean clickSub;//当前点击是否订阅
	private boolean clickOpenReceive;//当前点击是否接收
	private boolean clickCloseReceive;
	private CategoryService categoryService;
	private Handler handler;//联网handler
	/**
	 * Working copy of the entity's subscription value. onClick flips it before sending the
	 * request, and the handler reads it to pick the new state.
	 */
	private String isSub;
	/**
	 * Receive value shown on screen: "0" selects is_receive_one and any other value selects
	 * is_receive_two.
	 */
	private String isReceive;
	private String categoryName;
	private String categoryId;
	private SharedPreferences sharedPreferences;
	private String state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.manage_detail);
		// Registered in the shared activity list so that QRHome's back key can finish it;
		// onDestroy removes it again.
		IsmsApplication.activities.add(this);
		// Views must be bound before initView attaches listeners to them.
		findViewById();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume after Constants.isActive was cleared, this sets it back to true. If
		// the "shoushima" setting is "true", it also opens ImageLockActivity on top of this
		// screen.
		if(!Constants.isActive){
			Constants.isActive=true;
			SharedPreferences settingPreferences=getSharedPreferences("setting", MODE_PRIVATE);
			if("true".equals(settingPreferences.getString("shoushima", "false"))){
				Intent intent=new Intent();
				intent.setClass(ManageDetails.this, ImageLockActivity.class);
				startActivity(intent);
			}
		}
		// Runs on every resume, so the views are repainted from the intent extras each time the
		// screen comes back. The handler must already exist here, and initView in onCreate ensures
		// that.
		changLayout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		IsmsApplication.activities.remove(this);
	}
	
	private void findViewById() {
		detail_top_text=(TextView) findViewById(R.id.detail_top_text);
		btn_back=(Button) findViewById(R.id.back);
		txt_isSub=(TextView) findViewById(R.id.txt_is_sub);
		txt_detail=(TextView) findViewById(R.id.txt_detail);
		img_is_sub=(ImageView) findViewById(R.id.img_is_sub);
		is_receive_one=(ImageView) findViewById(R.id.is_open_one);
		is_receive_two=(ImageView) findViewById(R.id.is_open_two);
		open_news_rl=(RelativeLayout) findViewById(R.id.open_news_rl);
		close_news_rl=(RelativeLayout) findViewById(R.id.close_news_rl);
		detail_top=(RelativeLayout) findViewById(R.id.detail_top);
		
	}
	@SuppressLint("HandlerLeak")
	private void initView() {
		caUnsubData=new CategoryUnsubData(this);
		img_is_sub.setOnClickListener(this);
		open_news_rl.setOnClickListener(this);
		close_news_rl.setOnClickListener( this);
		// Back only closes this screen; no request is sent.
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// SUCCESS is the reply. The click flags say which tap it answers; onClick sets
				// exactly one of them. Any other reply leaves the subscription as it was.
				if (msg.what != Constants.SUCCESS) {
					// Restores isSub from the entity, undoing the flip that onClick made before
					// the request.
					isSub = caUnsubEntity.getIsSub();
				}
				if (msg.what == Constants.SUCCESS) {
					// 点击订阅按钮的操作
					if (clickSub) {
						// 点击之前目录是订阅目录的操作
						if ("1".equals(isSub)) {
							// 改变订阅状态
							caUnsubEntity.setIsSub("1");
							// Reached when isSub was "0" at the tap and onClick flipped it to "1".
							// The entity takes "1" and both receive rows are hidden.
							img_is_sub.setImageResource(R.drawable.close);
							open_news_rl.setVisibility(View.GONE);
							close_news_rl.setVisibility(View.GONE);
							txt_isSub.setText(getString(R.string.category_unsub));
							txt_detail.setText(getString(R.string.unsub_txt));
						}
						// 点击之前目录是退订目录的操作
						if ("0".equals(isSub)) {
							// 改变订阅状态
							caUnsubEntity.setIsSub("0");
							// The reverse case: isSub was something other than "0" at the tap, so
							// it is now "0". The rows reappear and the indicator follows the
							// current isReceive.
							img_is_sub.setImageResource(R.drawable.open);
							open_news_rl.setVisibility(View.VISIBLE);
							close_news_rl.setVisibility(View.VISIBLE);
							txt_isSub.setText(getString(R.string.category_sub));
							txt_detail.setText(getString(R.string.isopen_wr));
							// 是否接收的图标改变
							if ("0".equals(isReceive)) {
								is_receive_one.setVisibility(View.VISIBLE);
								is_receive_two.setVisibility(View.GONE);
							} else {
								is_receive_one.setVisibility(View.GONE);
								is_receive_two.setVisibility(View.VISIBLE);
							}
						}

						// 查看数据库中是否存在该条数据，没有的话则插入数据库，有的话，则更改数据库中isSub的值
						if (caUnsubData.isExist(caUnsubEntity.getCategoryid(),
								caUnsubEntity.getSuuid())) { // 通过categoryId和siteUuid来判断是否存在
							// The row is matched on category id and site uuid. A missing row is
							// inserted whole, so the first change for a category creates its
							// record.
							caUnsubData.updateCategoryUnsub(caUnsubEntity,
									caUnsubEntity.getSuuid());
						} else {
							caUnsubData.insertCategoryUnsub(caUnsubEntity);
						}
					}
					// 点击开启新闻推送
					if (clickOpenReceive) {
						// Disabling the row just chosen and enabling the other leaves only the
						// opposite switch tappable, as changLayout does for a receive value of
						// "0".
						open_news_rl.setEnabled(false);
						close_news_rl.setEnabled(true);
						isReceive = "0";
						is_receive_one.setVisibility(View.VISIBLE);
						is_receive_two.setVisibility(View.GONE);
						caUnsubEntity.setIsReceive("0");
						if (caUnsubData.isExist(caUnsubEntity.getCategoryid(),caUnsubEntity.getSuuid())) { // 通过categoryId和siteUuid来判断是否存在
							caUnsubData.updateCategoryReceive(caUnsubEntity,caUnsubEntity.getSuuid());
						} else {
							caUnsubData.insertCategoryUnsub(caUnsubEntity);
						}
					}
					// 点击关闭新闻推送
					if (clickCloseReceive) {
						// Mirror of the open case: receive becomes "1" and only the open row stays
						// tappable.
						open_news_rl.setEnabled(true);
						close_news_rl.setEnabled(false);
						isReceive = "1";
						is_receive_one.setVisibility(View.GONE);
						is_receive_two.setVisibility(View.VISIBLE);
						caUnsubEntity.setIsReceive("1");
						if (caUnsubData.isExist(caUnsubEntity.getCategoryid(),caUnsubEntity.getSuuid())) { // 通过categoryId和siteUuid来判断是否存在
							caUnsubData.updateCategoryReceive(caUnsubEntity,caUnsubEntity.getSuuid());
						} else {
							caUnsubData.insertCategoryUnsub(caUnsubEntity);
						}
					}
				} else if (msg.what == Constants.BADNET) { // 失败
					// Guarded because the dialog field is assigned only in onClick.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// msg.obj carries the failure text; String.valueOf turns a null into "null"
					// instead of throwing.
					Toast.makeText(ManageDetails.this,String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	private void changLayout(){
		Intent intent=getIntent();
		// The launching intent must carry "caUnsubEntity", because the calls below dereference it.
		caUnsubEntity=(CategoryUnsubEntity) intent.getSerializableExtra("caUnsubEntity");
		siteEntity=(SiteEntity) intent.getSerializableExtra("siteEntity");
		categoryId=intent.getStringExtra("id");
		isSub=caUnsubEntity.getIsSub();
		isReceive=caUnsubEntity.getIsReceive();
		categoryName=caUnsubEntity.getCategoryName();
		// A new service is built on each resume and bound to the handler, so its replies reach
		// handleMessage.
		categoryService=new CategoryService(this, handler);
		detail_top_text.setText(categoryName);
		
		//换成皮肤
    	sharedPreferences=getSharedPreferences("setting", MODE_PRIVATE);
    	// The saved "style" value is used directly as a background resource id; it defaults to the
    	// green colour.
    	int selectStyle=sharedPreferences.getInt("style", R.color.style_green_color);
    	detail_top.setBackgroundResource(selectStyle);
		// For "0" the receive rows are shown, and the row matching the current receive value is
		// disabled, as the handler also does.
		if("0".equals(isSub)){
			txt_isSub.setText(getString(R.string.category_sub));
			img_is_sub.setImageResource(R.drawable.open);
			open_news_rl.setVisibility(View.VISIBLE);
			close_news_rl.setVisibility(View.VISIBLE);
			txt_detail.setText(getString(R.string.isopen_wr));
			if("0".equals(isReceive)){
				is_receive_one.setVisibility(View.VISIBLE);
				is_receive_two.setVisibility(View.GONE);
				open_news_rl.setEnabled(false);
				close_news_rl.setEnabled(true);
			}else{
				open_news_rl.setEnabled(true);
				close_news_rl.setEnabled(false);
				is_receive_one.setVisibility(View.GONE);
				is_receive_two.setVisibility(View.VISIBLE);
			}
		}else{
			// Any value other than "0", including null, hides the receive rows.
			txt_isSub.setText(getString(R.string.category_unsub));
			img_is_sub.setImageResource(R.drawable.close);
			open_news_rl.setVisibility(View.GONE);
			close_news_rl.setVisibility(View.GONE);
			txt_detail.setText(getString(R.string.unsub_txt));
		}
	}

	@Override
	public void onClick(View v) {
		// A new dialog is made for each tap and handed to the service with the request; the
		// handler dismisses it on BADNET.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候...");
		progressDialog.show();
		switch (v.getId()) {
		case R.id.img_is_sub:
			clickSub = true;
			clickOpenReceive = false;
			clickCloseReceive = false;
			// isSub is flipped before the request is sent, and the old value is what gets passed:
			// "0" sends "0", anything else sends "1".
			if ("0".equals(isSub)) {
				isSub = "1";
				categoryService.requestClassifySwitch(siteEntity, caUnsubEntity,
						categoryId, "0", progressDialog);
			} else {
				isSub = "0";
				categoryService.requestClassifySwitch(siteEntity, caUnsubEntity,
						categoryId, "1", progressDialog);
			}
			break;
		// Open sends "1" and close sends "0". On success the handler stores the opposite receive
		// value, "0" and "1" respectively.
		case R.id.open_news_rl: // 开启新闻推送
			clickSub = false;
			clickOpenReceive = true;
			clickCloseReceive = false;
			categoryService.requestClassifySwitch(siteEntity, caUnsubEntity,
					categoryId, "1", progressDialog);
			break;
		case R.id.close_news_rl: // 关闭新闻推送
			clickSub = false;
			clickOpenReceive = false;
			clickCloseReceive = true;
			categoryService.requestClassifySwitch(siteEntity, caUnsubEntity,
					categoryId, "0", progressDialog);
			break;
		}
	}
}
