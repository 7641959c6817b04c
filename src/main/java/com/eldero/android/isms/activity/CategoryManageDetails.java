/*
 * Shows one site's settings: its pin state, whether news for it is received, and a delete button.
 * The site and its unsubscribe record come from the "siteEntity" and "caUnsubEntity" intent
 * extras, which changLayout reads on each resume to set the title, theme colors and open/close
 * markers. Clicks on the open/close rows go through CategoryService, whose reply reaches the news
 * handler. Pinning writes straight through SiteData, and deleting asks for confirmation before
 * calling SiteService. The static deleteSiteHandler acts on delete results.
 */
package com.eldero.android.isms.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import com.eldero.model.dao.SiteData;
import com.eldero.model.entity.CategoryUnsubEntity;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.CategoryService;
import com.eldero.model.service.SiteService;
import com.eldero.util.Constants;

public class CategoryManageDetails extends BaseActivity implements OnClickListener {
	private TextView detail_top_text;
	private ProgressDialog progressDialog;
	private RelativeLayout detail_top;
	private Button btn_back;
	private ImageView img_is_sub;
	private ImageView is_receive_one, is_receive_two;
	private TextView txt_isSub;
	private TextView txt_detail;
	/**
	 * Holds the strings "true" or "false"; any value other than "true" shows the unpinned image.
	 */
	private String isTop;
	private String isAllReceive;
	private String suuid; // 站点uuid值
	private String categoryName;
	private SharedPreferences sharedPreferences;
	/**
	 * Set by the open/close click before the request is sent, and read by the news handler on
	 * SUCCESS to decide which state to store.
	 */
	private boolean isOpenFlag = false;
	private RelativeLayout open_news_rl;
	private RelativeLayout close_news_rl;
	private CategoryUnsubData categoryUnsubData;
	private CategoryService categoryService;
	private SiteEntity siteEntity;
	private CategoryUnsubEntity caUnsubEntity;
	/**
	 * Public and static, and replaced each time initView runs, so it points at the newest
	 * instance.
	 */
	public static Handler deleteSiteHandler;
	private SiteData siteData;
	private TextView deleteBtn;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_manage_detail);
		IsmsApplication.activities.add(this);
		findViewById();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		changLayout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry that onCreate added to IsmsApplication.activities.
		IsmsApplication.activities.remove(this);
	}

	private void findViewById() {
		detail_top_text = (TextView) findViewById(R.id.detail_top_text);
		btn_back = (Button) findViewById(R.id.back);
		txt_isSub = (TextView) findViewById(R.id.txt_is_sub);
		txt_detail = (TextView) findViewById(R.id.txt_detail);
		img_is_sub = (ImageView) findViewById(R.id.img_is_sub);
		is_receive_one = (ImageView) findViewById(R.id.is_open_one);
		is_receive_two = (ImageView) findViewById(R.id.is_open_two);
		open_news_rl = (RelativeLayout) findViewById(R.id.open_news_rl);
		close_news_rl = (RelativeLayout) findViewById(R.id.close_news_rl);
		detail_top = (RelativeLayout) findViewById(R.id.detail_top);
		deleteBtn = (TextView) findViewById(R.id.delete_btn);
	}

	@SuppressLint("HandlerLeak")
	private void initView() {
		siteData = new SiteData(this);
		img_is_sub.setOnClickListener(this);
		open_news_rl.setOnClickListener(this);
		close_news_rl.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		// The back button only finishes this screen and sets no refresh flag.
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		deleteSiteHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				System.out.println("========删除站点回调=======>");
				// OTHER opens CategoryManage and closes this screen. FAIL and BADNET only show msg.obj.
				if (msg.what == Constants.OTHER) {
					Intent intent = new Intent(CategoryManageDetails.this,
							CategoryManage.class);
					startActivity(intent);
					finish();
				} else {
					if (msg.what == Constants.FAIL) {
						String errMsg = (String) msg.obj;
						if (errMsg != null && !"".equals(errMsg)) {
							Toast.makeText(CategoryManageDetails.this, errMsg,
									Toast.LENGTH_SHORT).show();
						}
					} else if (msg.what == Constants.BADNET) {
						Toast.makeText(CategoryManageDetails.this,
								String.valueOf(msg.obj), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		};
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == Constants.OTHER) {
					progressDialog.dismiss();
					changLayout();
				} else {
					progressDialog.dismiss();
					if (msg.what == Constants.FAIL) {
						String errMsg = (String) msg.obj;
						if (errMsg != null && !"".equals(errMsg)) {
							Toast.makeText(CategoryManageDetails.this, errMsg,
									Toast.LENGTH_SHORT).show();
						}
					} else if (msg.what == Constants.BADNET) {
						Toast.makeText(CategoryManageDetails.this,
								String.valueOf(msg.obj), Toast.LENGTH_SHORT)
								.show();
					}
				}
			};
		};
		// 新闻推送handler
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// On SUCCESS the buttons follow isOpenFlag. Open stores "true" and shows
				// is_receive_one; close stores "false" and shows is_receive_two, as changLayout does.
				if (msg.what == Constants.SUCCESS) {
					if (isOpenFlag) {
						Editor editor = sharedPreferences.edit();
						editor.putString("open_close", "true");
						editor.commit();
						open_news_rl.setClickable(false); // 推送新闻按钮设置不可点击
						close_news_rl.setClickable(true); // 关闭新闻按钮设置可点击
						is_receive_one.setVisibility(View.VISIBLE);
						is_receive_two.setVisibility(View.GONE);
					} else {
						Editor editor = sharedPreferences.edit();
						editor.putString("open_close", "false");
						editor.commit();
						open_news_rl.setClickable(true); // 推送新闻按钮设置可点击
						close_news_rl.setClickable(false); // 关闭新闻按钮设置不可点击
						is_receive_one.setVisibility(View.GONE);
						is_receive_two.setVisibility(View.VISIBLE);
					}
				} else if (msg.what == Constants.BADNET) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(CategoryManageDetails.this,
							String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				}
			};
		};
	}

	/**
	 * Runs on every resume and is rebuilt from the intent extras each time; a pin toggle is written
	 * back into the "siteEntity" extra. That extra must be present, or the getters below throw.
	 */
	private void changLayout() {
		// 判断新闻是否已关闭，是否有推送权限
		// 接收地址传递过来的参数，判断站点是否订阅及接收地址是否启用
		Intent intent = getIntent();
		siteEntity = (SiteEntity) intent.getSerializableExtra("siteEntity");
		caUnsubEntity = (CategoryUnsubEntity) intent
				.getSerializableExtra("caUnsubEntity");
		// These fields are copied from the extra on every resume, so onClick works with the values
		// from the last resume.
		isTop = siteEntity.getIsTop();
		isAllReceive = siteEntity.getIsAllReceive();
		categoryName = siteEntity.getSname();
		suuid = siteEntity.getSuuid();
		categoryUnsubData = new CategoryUnsubData(this);
		// The two lookups pick the marker state. A "1" record alone means closed: "false" is
		// stored, the close marker is shown and the open row is clickable. A "0" record alone
		// means open. With both records or neither, both rows stay clickable and both markers are
		// hidden.
		boolean isExiststate = categoryUnsubData.isExistState("1", suuid);
		boolean isExiststate1 = categoryUnsubData.isExistState("0", suuid);
		// The "news" preferences keep the last known state under "open_close" as "true" or
		// "false".
		sharedPreferences = getSharedPreferences("news", Context.MODE_PRIVATE);
		if (isExiststate && !isExiststate1) {
			Editor editor = sharedPreferences.edit();
			editor.putString("open_close", "false");
			editor.commit();
			open_news_rl.setClickable(true); // 推送新闻按钮设置可点击
			close_news_rl.setClickable(false); // 关闭新闻按钮设置不可点击
			is_receive_one.setVisibility(View.GONE);
			is_receive_two.setVisibility(View.VISIBLE);
		} else if (isExiststate1 && !isExiststate) {
			Editor editor = sharedPreferences.edit();
			editor.putString("open_close", "true");
			editor.commit();
			close_news_rl.setClickable(true); // 关闭新闻按钮设置可点击
			open_news_rl.setClickable(false); // 推送新闻按钮设置不可点击
			is_receive_one.setVisibility(View.VISIBLE);
			is_receive_two.setVisibility(View.GONE);
		} else {
			close_news_rl.setClickable(true); // 左按钮设置可点击
			open_news_rl.setClickable(true); // 右按钮设置可点击
			is_receive_one.setVisibility(View.GONE);
			is_receive_two.setVisibility(View.GONE);
		}
		// Built with the handler assigned last in initView, so its replies reach the SUCCESS/BADNET
		// handler.
		categoryService = new CategoryService(this, handler);
		detail_top_text.setText(categoryName);
		SharedPreferences setPreferences = getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// The stored style is a color resource id with green as the default; the same value picks
		// the delete-button drawable below.
		int selectStyle = setPreferences.getInt("style",
				R.color.style_green_color);
		detail_top.setBackgroundResource(selectStyle);
		txt_isSub.setText(getString(R.string.category_top));
		img_is_sub.setImageResource(R.drawable.open);
		txt_detail.setText(getString(R.string.isopen_wr));
		if ("true".equals(isTop))
			img_is_sub.setImageResource(R.drawable.open);
		else
			img_is_sub.setImageResource(R.drawable.close);
		// 删除按钮样式变换
		if (R.color.style_red_color == selectStyle) {
			deleteBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.style_loginbtn_red_press));
		} else if (R.color.style_green_color == selectStyle) {
			deleteBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.style_loginbtn_green_press));
		} else if (R.color.style_yellow_color == selectStyle) {
			deleteBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.style_loginbtn_yellow_press));
		}
	}

	@Override
	public void onClick(View v) {
		// A new ProgressDialog is made and shown on every click, before the switch. The pin case
		// dismisses it at once, the news cases hand it to CategoryService, and the delete case
		// dismisses it only on cancel.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候...");
		progressDialog.show();
		switch (v.getId()) {
		case R.id.img_is_sub: // 置顶
			// Flips the pin: "true" becomes "false", and anything else becomes "true". Example:
			// isTop "true" shows the close image, stores "false" through updateSiteTop for this
			// suuid, and sets the entity to match.
			if ("true".equals(isTop)) {
				isTop = "false";
				img_is_sub.setImageResource(R.drawable.close);
			} else {
				isTop = "true";
				img_is_sub.setImageResource(R.drawable.open);
			}
			siteData.updateSiteTop(isTop, suuid);
			siteEntity.setIsTop(isTop);
			progressDialog.dismiss();
			break;
		case R.id.open_news_rl:
			// isOpenFlag tells the SUCCESS handler which way to update. Opening sends "1" with
			// isReceive "0"; closing sends "0" with isReceive "1".
			isOpenFlag = true;
			caUnsubEntity.setIsReceive("0");
			categoryService.requestClassifySwitchAll(siteEntity, caUnsubEntity,
					"1",progressDialog);
			break;
		case R.id.close_news_rl:
			isOpenFlag = false;
			caUnsubEntity.setIsReceive("1");
			categoryService.requestClassifySwitchAll(siteEntity, caUnsubEntity,
					"0",progressDialog);
			break;
		case R.id.delete_btn:
			// Deletion needs confirmation; the progress dialog shown above stays up while the user
			// is asked.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否确定删除？");
			builder.setPositiveButton(R.string.sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences pushPreferences = CategoryManageDetails.this
									.getSharedPreferences("Push",
											Context.MODE_PRIVATE);
							// appid and channelid come from "Push" and the user id from the
							// "token" entry in "setting", each "" when unset; the request for this
							// site is sent with the literal 1.
							String appid = pushPreferences.getString("appid",
									"");
							SharedPreferences sharedPreferences = getSharedPreferences(
									"setting", Context.MODE_PRIVATE);
							String userid = sharedPreferences.getString(
									"token", "");
							String channelid = pushPreferences.getString(
									"channelid", "");
							SiteService siteService = new SiteService(
									CategoryManageDetails.this);
							siteService.requestUserActivate(siteEntity,
									1, appid, userid,
									channelid);
						}
					});
			builder.setNegativeButton(R.string.cancle,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							progressDialog.dismiss();
						}
					});
			builder.create().show();
			break;
		default:
			break;
		}
	}
	
}
