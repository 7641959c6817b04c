/*
 * Reads a site QR code, either from the camera through MipcaActivityCapture or from a picked
 * image, and registers the site it encodes. onResultHandler Base64-decodes the text, splits it on
 * "|", stores the fields in the "qrcode" preferences and, for most layouts, fills siteEntity and
 * calls initSite. initSite shows a progress dialog and sends the site check and activation
 * requests. CategoryService and SiteService report back through the shared handler, which starts
 * the heartbeat, requests categories and finally closes this screen. The "from" extra decides
 * where failure, back and success lead.
 */
package com.eldero.android.isms.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.CategoryService;
import com.eldero.model.service.HeartbeatService;
import com.eldero.model.service.SiteService;
import com.eldero.util.Constants;
import com.eldero.util.googleQRCode.MipcaActivityCapture;

import java.util.ArrayList;

public class ScanQRcode extends MipcaActivityCapture{
	private TextView photoTxt;
	/**
	 * Created in initView before the two services, which receive it and post their results to it.
	 */
	private Handler handler = null;
	private Button backBtn;
	/**
	 * Caller tag from the intent; "QRHome" and "categoryManage" change where this screen returns
	 * to.
	 */
	private String from;
	private SiteEntity siteEntity;
	private RelativeLayout topRL;
	//接口
	private CategoryService categoryService;
	private SiteService siteService;
	
	/**
	 * Set by initSite before any request is sent, then passed on to requestCategoryInfo.
	 */
	private boolean needCover;
	/**
	 * Created only in initSite; the handler's SUCCESS and failure branches dismiss it, so they
	 * rely on initSite having run.
	 */
	private ProgressDialog pDialog;	//加载提示
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_qrcode);
		IsmsApplication.activities.add(this);
		findViewById();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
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
	
	/**
	 * Besides the views, reads the "from" extra and creates the empty siteEntity that
	 * onResultHandler fills.
	 */
	private void findViewById() {
		from = getIntent().getStringExtra("from");
		siteEntity = new SiteEntity();
		topRL = (RelativeLayout) findViewById(R.id.top_rl);
		backBtn = (Button) findViewById(R.id.back_btn);
		photoTxt = (TextView) findViewById(R.id.photo);
	}

	@SuppressLint("HandlerLeak")
	private void initView() {
		//初始化handler
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Handler codes: OTHER starts the heartbeat if the site has a non-empty name, then
				// requests categories with needCover. SUCCESS comes once the categories are stored.
				// FAIL and BADNET show msg.obj; every other code then closes this screen and returns
				// to QRHome or IsmsHome, or only closes when opened from categoryManage.
				if (msg.what == Constants.OTHER) {
					Intent mBootIntent = new Intent(ScanQRcode.this, HeartbeatService.class);
		    		//确认站点有效 
		    		if(siteEntity.getName() != null && !"".equals(siteEntity.getName())){
						Constants.isHeartbeat = true;
			    		//启动心跳服务
			    		startService(mBootIntent);
					}
		    		//请求分类
					categoryService.requestCategoryInfo(siteEntity,-1,needCover);
				}else if (msg.what == Constants.SUCCESS) { // 成功
					pDialog.dismiss();
					Constants.refreshHome = true;
					finish();
					if ("categoryManage".equals(from)) {
						finish();
					} else {
						Intent intent = new Intent(ScanQRcode.this,IsmsHome.class);
						startActivity(intent);
					}
				} else {
					pDialog.dismiss();
					if (msg.what == Constants.FAIL) {
						String desMessage =(String) msg.obj;
						if (desMessage != null && !"".equals(desMessage)) {
							Toast.makeText(ScanQRcode.this, desMessage,Toast.LENGTH_SHORT).show();
						}
					}else if(msg.what == Constants.BADNET){
						Toast.makeText(ScanQRcode.this, String.valueOf(msg.obj),Toast.LENGTH_SHORT).show();
					}
					
					finish();
					// 失败中跳转
					if ("QRHome".equals(from)) {
						Intent intent = new Intent(ScanQRcode.this,QRHome.class);
						startActivity(intent);
					} else if ("categoryManage".equals(from)) {
						finish();
					} else {
						Intent intent = new Intent(ScanQRcode.this,IsmsHome.class);
						startActivity(intent);
					}
				}
			}
		};
		categoryService = new CategoryService(this, handler);
		siteService = new SiteService(this,handler);
		// This activity is the click listener; onClick passes each click to the superclass first,
		// then handles back_btn and photo.
		backBtn.setOnClickListener(this);
		photoTxt.setOnClickListener(this);
	}
	
	private void changeStyle(){
		SharedPreferences pf = getSharedPreferences("setting", MODE_PRIVATE);
		int selectStyle = pf.getInt("style",R.color.style_green_color);
		this.topRL.setBackgroundResource(selectStyle);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			// Back closes the screen, and only callers tagged "QRHome" get QRHome started again.
			if("QRHome".equals(from)){
	    		Intent intent = new Intent(ScanQRcode.this,QRHome.class);
				startActivity(intent);
				finish();
	    	}
			break;
		case R.id.photo:
			Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
		    innerIntent.setType("image/*");
		    Intent wrapperIntent = Intent.createChooser(innerIntent, "选择二维码图片");
		    // The chooser goes out with Constants.REQUEST_CODE so its result can be told apart
		    // from other requests.
		    this.startActivityForResult(wrapperIntent, Constants.REQUEST_CODE);
			break;
		}
	}

	@Override
	public void onResultHandler(String resultString, Bitmap bitmap) {
		super.onResultHandler(resultString, bitmap);
		// An empty scan result shows QR_error and closes; QRHome callers are sent back to QRHome.
		if (TextUtils.isEmpty(resultString)) {
			Toast.makeText(ScanQRcode.this, getString(R.string.QR_error),
					Toast.LENGTH_SHORT).show();
			finish();
			// 失败中跳转
			if ("QRHome".equals(from)) {
				Intent intent = new Intent(ScanQRcode.this,QRHome.class);
				startActivity(intent);
			} else if ("categoryManage".equals(from)) {
				finish();
			}
		} else {
			try {
				// If decoding throws, the catch keeps the raw scanned text, which is then parsed
				// as is.
				resultString = new String(Base64.decode(resultString,Base64.DEFAULT), "utf-8");
				System.out.println("===========>" + resultString.length());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// split drops trailing empty fields, so "url|" yields one field. Layouts of 2, 5, 7 or
			// more than 8 fields match no branch, and nothing further happens.
			if (resultString.indexOf("|") != -1) {
				String[] result = resultString.split("\\|");
				// One field: only the URL is kept, and securitycode and name are stored as "". For
				// example "url|" ends here.
				if (result.length == 1) {
					SharedPreferences qrcodePreferences = getSharedPreferences("qrcode", MODE_PRIVATE);
					qrcodePreferences.edit().putString("url",result[0]).commit();
					qrcodePreferences.edit().putString("securitycode", "")
							.commit();
					qrcodePreferences.edit().putString("name", "").commit();
					siteEntity.setUrl(result[0]);
					siteEntity.setSecuritycode("");
					siteEntity.setName("");
					initSite();
				} else if (result.length == 3) {
					SharedPreferences qrcodePreferences = getSharedPreferences("qrcode", MODE_PRIVATE);
					qrcodePreferences.edit().putString("url",result[0]).commit();
					qrcodePreferences.edit().putString("securitycode",result[1]).commit();
					qrcodePreferences.edit().putString("name", result[2])
							.commit();
					siteEntity.setUrl(result[0]);
					siteEntity.setSecuritycode(result[1]);
					siteEntity.setName(result[2]);
					initSite();
				}else if(result.length == 4){
					System.out.println("我终于进来了---------》");
					SharedPreferences qrcodePreferences = getSharedPreferences("qrcode", MODE_PRIVATE);
					qrcodePreferences.edit().putString("url",result[0]).commit();
					qrcodePreferences.edit().putString("securitycode", "").commit();
					qrcodePreferences.edit().putString("name", "").commit();
					siteEntity.setUrl(result[0]);
					siteEntity.setSecuritycode("");
					siteEntity.setName("");
					initSite();
				}else if(result.length == 6){
					// Six fields need result[4] to match Constants.accessid and result[5] to be
					// "1"; the first three are then read like the three-field layout.
					if(Constants.accessid.equals(result[4]) && "1".equals(result[5])){
						Log.i("ckk", "-------6位的二维码---------->");
						SharedPreferences qrcodePreferences = getSharedPreferences("qrcode", MODE_PRIVATE);
						qrcodePreferences.edit().putString("url", result[0]).commit();
						qrcodePreferences.edit().putString("securitycode",result[1]).commit();
						qrcodePreferences.edit().putString("name", result[2]).commit();
						siteEntity.setUrl(result[0]);
						siteEntity.setSecuritycode(result[1]);
						siteEntity.setName(result[2]);
						initSite();
					}else{
						Toast.makeText(ScanQRcode.this, "未正确扫描", Toast.LENGTH_SHORT).show();
					}
				}else if(result.length == 8){
					System.out.println("我终于进来了---------》"+result[6]);
					// Eight fields need result[6] to match Constants.accessid and result[7] to be
					// "2". Here name comes before securitycode, jigou_id and fenlei_id are stored
					// too, and DemoUserName is opened instead of calling initSite.
					if(Constants.accessid.equals(result[6]) && "2".equals(result[7])){
						SharedPreferences qrcodePreferences = getSharedPreferences("qrcode", MODE_PRIVATE);
						qrcodePreferences.edit().putString("url",result[0]).commit();
						qrcodePreferences.edit().putString("securitycode", result[2]).commit();
						qrcodePreferences.edit().putString("name", result[1]).commit(); 
						qrcodePreferences.edit().putString("jigou_id", result[3]).commit();
						qrcodePreferences.edit().putString("fenlei_id", result[4]).commit();
						Intent intent = new Intent(ScanQRcode.this,DemoUserName.class);
						startActivity(intent);
					}else{
						Toast.makeText(ScanQRcode.this, "未正确扫描", Toast.LENGTH_SHORT).show();
					}
				}

			} else {
				// Text with no "|" is taken as an unreadable code and handled like an empty scan.
				Toast.makeText(ScanQRcode.this, getString(R.string.QR_error),Toast.LENGTH_SHORT).show();
				
				finish();
				
				// 失败中跳转
				if ("QRHome".equals(this.from)) {
					Intent intent = new Intent(ScanQRcode.this,QRHome.class);
					startActivity(intent);
				} else if ("categoryManage".equals(this.from)) {
					finish();
				}
			}
		}
	}
	
	/**
	 * 初始化默认站点，站点正确性校验，采集默认部分基础栏目数据
	 */
	public void initSite() {
		SharedPreferences pushPreferences = getSharedPreferences("Push",MODE_PRIVATE);
		SharedPreferences pfsetting = getSharedPreferences("setting", MODE_PRIVATE);
		// The push values and the token are read only to be passed to requestUserActivate with
		// type 0.
		String appid = pushPreferences.getString("appid", "");
		String userid = pfsetting.getString("token", "");
		String channelid = pushPreferences.getString("channelid", "");
		
		ArrayList<SiteEntity> list = siteService.getSiteInfo();
		//判断当前站点是否是默认站点
		if(siteService.isExist(siteEntity.getUrl())){
			Constants.first = "1";			//是默认站点
		}else if(list.size() > 0){
			Constants.first = "0";			//不是默认站点
		}
		//站点已存在时 needCover 为 true
		if(siteService.isExist(siteEntity.getUrl())){
			needCover = true;
		}else{
			needCover = false;
		}
		//dialog
		pDialog = ProgressDialog.show(this,null, "加载中...", true, false); 
		//站点校验 
		siteService.requestServerPar(siteEntity);
		//激活统计
		siteService.requestUserActivate(siteEntity, 0, appid, userid, channelid);
	}
	//按下返回键时关闭Activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same route as back_btn.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if("QRHome".equals(this.from)){
	    		Intent intent = new Intent(ScanQRcode.this,QRHome.class);
				startActivity(intent);
				finish();
	    	}
		}
		// Back is consumed here; every other key goes to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
