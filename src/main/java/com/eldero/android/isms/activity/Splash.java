/*
 * Full-screen launch screen that prepares push registration and site data, then lets the user
 * continue. onCreate may first open the gesture lock, then builds a handler shared by SiteService
 * and CategoryService. On a resume while Constants.isActive is false, initWithApiKey makes sure a
 * push token is stored and then calls getSiteInfo. getSiteInfo either works on the stored sites or
 * registers a site from a saved QR code. Handler messages report results and reveal the flipin
 * image. Tapping that image, or flinging left, opens IsmsHome when a site is known and QRHome
 * otherwise, then finishes the splash.
 */
package com.eldero.android.isms.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.eldero.android.base.platform.activity.BaseActivity;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.CategoryService;
import com.eldero.model.service.HeartbeatService;
import com.eldero.model.service.SiteService;
import com.eldero.util.Constants;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;

public class Splash extends BaseActivity {
	private ImageView flipin;
	private boolean hasBind,haveSite;
	private String appid,userid,channelid;
	private ArrayList<SiteEntity> siteInfo;
	private SiteService siteService;
	private SiteEntity siteEntity;
	private SharedPreferences pushPreferences;
	private SharedPreferences settingPreferences;
	private CategoryService categoryService;
	private GestureDetector gestureDetector;
	private int ckey;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏系统电量、信号、wifi、等
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		settingPreferences = getSharedPreferences("setting", MODE_PRIVATE);
		// The lock screen is started before the layout is set. The splash still builds its own
		// layout underneath it.
		if ("true".equals(settingPreferences.getString("shoushima","false"))) {
			Intent intent = new Intent();
			intent.setClass(this, ImageLockActivity.class);
			startActivity(intent);
		}
		
		setContentView(R.layout.splash);
		 IsmsApplication.activities.add(this); 
		findViewById();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Same shared flag as in Setting. It is set before registration starts, and registration's
		// onFail sets it back to false.
		if(!Constants.isActive){
			Constants.isActive = true;
			initWithApiKey();
		}
	}
	
	/**
	 * 实例化控件类
	 */
	private void findViewById() {
		siteInfo = new ArrayList<SiteEntity>();
		// Starts empty. The handler's OTHER branch checks its name before starting the heartbeat.
		siteEntity = new SiteEntity();
		flipin = (ImageView) findViewById(R.id.splash_filpin);
	}

	private void initView() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// OTHER starts HeartbeatService once per process, guarded by Constants.isHeartbeat
				// and only when the site has a non-empty name. It then requests categories with
				// key -1. SUCCESS marks a site as known and shows the entry image. FAIL shows a
				// toast only when its message text is non-empty.
				if (msg.what == Constants.OTHER) {
					Intent mBootIntent = new Intent(Splash.this,HeartbeatService.class);
					if (!Constants.isHeartbeat) {
						if (siteEntity.getName() != null&& !"".equals(siteEntity.getName())) {
							Constants.isHeartbeat = true;
							startService(mBootIntent);
						}
					}
					categoryService.requestCategoryInfo(siteEntity, -1,false);
				}else if (msg.what == Constants.SUCCESS) {
					haveSite = true;
					flipin.setVisibility(View.VISIBLE);
				} else if (msg.what == Constants.FAIL){
					String message = (String) msg.obj;
					if (message != null && !"".equals(message))
						Toast.makeText(Splash.this, message,Toast.LENGTH_SHORT).show();
				}else if (msg.what == Constants.BADNET) {
					Toast.makeText(Splash.this,String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The listener field is set when the object is built, so it is already non-null here in
		// onCreate.
		gestureDetector = new GestureDetector(listener);
		siteService = new SiteService(context, handler);
		categoryService = new CategoryService(context, handler);
		// If category data is already stored, the entry image appears at once without waiting for
		// a network reply.
		if (categoryService.haveCategoryInfo()){
			haveSite = true;
			flipin.setVisibility(View.VISIBLE);
		}
		flipin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingPreferences = getSharedPreferences("setting", MODE_PRIVATE);
				Intent intent = new Intent();
				if(haveSite){
					intent.setClass(Splash.this, IsmsHome.class);
				}else{
					intent.setClass(Splash.this, QRHome.class);
				}
				startActivity(intent);
				finish();
			}
		});
	}
	
	// 初始化推送客户端信息
		public void initWithApiKey() {
			pushPreferences = getSharedPreferences("Push", MODE_PRIVATE);
			hasBind = pushPreferences.getBoolean("hasBind", false);
			// The stored appid and channelid are later sent with each activation request.
			appid = pushPreferences.getString("appid", "");
			userid = pushPreferences.getString("userid", "");
			channelid = pushPreferences.getString("channelid", "");

			SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE);
			String tpush_token = preferences.getString("token", "");
			// With no stored token, the app registers with the push service first. getSiteInfo
			// runs only in onSuccess; a failed registration is tried again on the next resume.
			if ("".equals(tpush_token)) {
				XGPushManager.registerPush(getApplicationContext(),
						new XGIOperateCallback() {
							@Override
							public void onFail(Object data, int errCode, String msg) {
								Log.i("ckk", "------error-----" + data);
								Constants.isActive = false;
							}

							@Override
							public void onSuccess(Object data, int flag) {
								Log.i("ckk", "------arg1-------->" + flag);
								SharedPreferences preferences = getSharedPreferences(
										"setting", MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences.edit();
								// The token is committed before getSiteInfo, which reads it back
								// from the same preferences.
								editor.putString("token", (String) data);
								editor.commit();
								getSiteInfo();
							}
						});
			} else {
				getSiteInfo();
			}
		}

		// 构造SiteInfo信息
		public void getSiteInfo() {
			SharedPreferences preferences = getSharedPreferences("qrcode", MODE_PRIVATE);
			String qrcode_url = preferences.getString("url", "");
			String qrcode_code = preferences.getString("securitycode", "");
			String qrcode_title = preferences.getString("name", "");

			siteInfo = siteService.getSiteInfo();// 站点的信息
			// With no stored site and no saved QR url, the entry image is shown with haveSite
			// false, so continuing goes to QRHome.
			if (siteInfo == null || siteInfo.size() == 0) {// 没有siteInfo时判断有没有二维码
				if ("".equals(qrcode_url)) {
					flipin.setVisibility(View.VISIBLE);
					haveSite = false;
				} else {// 有二维码,则注册登陆。
					// siteEntity is built from the saved QR values, then a server-parameter
					// request and an activation request are sent with the token just stored.
					siteEntity.setUrl(qrcode_url);
					siteEntity.setSecuritycode(qrcode_code);
					siteEntity.setName(qrcode_title);
					SharedPreferences preferences1 = getSharedPreferences(
							"setting", MODE_PRIVATE);
					siteService.requestServerPar(siteEntity);
					siteService.requestUserActivate(siteEntity, 0, appid,
							preferences1.getString("token", ""), channelid);
				}
			} else {// 如果siteInfo存在。
				// Processes each stored site in turn. A named site sets Constants.isHeartbeat and
				// calls startService again each time.
				for (int i = 0; i < siteInfo.size(); i++) {
					if (siteInfo.get(i).getName() != null && !"".equals(siteInfo.get(i).getName())) {
						Constants.isHeartbeat = true;
						Intent mBootIntent = new Intent(this, HeartbeatService.class);
						startService(mBootIntent);	
					}
					// After the loop, siteEntity is the last site in the list. That is the entity
					// the handler's OTHER branch later uses.
					siteEntity = siteInfo.get(i);
					// Activation is requested again when the site's isActivate value is 0.
					if("".equals(siteInfo.get(i).getIsActivate()) || siteInfo.get(i).getIsActivate()==0){
						SharedPreferences preferences1 = getSharedPreferences(
								"setting", MODE_PRIVATE);
						siteService.requestUserActivate(siteEntity, 0, appid,
								preferences1.getString("token", ""), channelid);
					}
					SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
					// The category key is stored in the default preferences under the site's
					// suuid, and is -1 when absent.
					ckey = shared.getInt(siteEntity.getSuuid(), -1);
					categoryService.requestCategoryInfo(siteEntity, ckey,false);
				}
			
			}
		}
		
		
		GestureDetector.OnGestureListener listener = new GestureDetector.OnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				// Counts only a leftward drag longer than 120 pixels. For example, from x 400 to x
				// 250 gives 150 and navigates, while a rightward swipe gives a negative value and
				// is ignored.
				if(e1.getX()-e2.getX() > 120){//向左滑动
					Intent intent = new Intent();
					if(haveSite){
						intent.setClass(Splash.this, IsmsHome.class);
					}else{
						intent.setClass(Splash.this, QRHome.class);
					}
					startActivity(intent);
					finish();
				}	
				// Returns false in every case, including after it navigates.
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
			@Override
			public void onLongPress(MotionEvent e) {
			}
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}
			@Override
			public void onShowPress(MotionEvent e) {
			}
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		};
		
		@Override
		 public boolean onTouchEvent(MotionEvent event) {
			// Only touches that no child view consumed reach this method, and they are passed to
			// the detector so onFling can see them.
			return gestureDetector.onTouchEvent(event);
		 }
}
