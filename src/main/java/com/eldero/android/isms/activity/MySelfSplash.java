/*
 * Launch screen that shows the entry image, obtains a push token, and loads or registers the
 * user's sites before letting the user into IsmsHome. onCreate builds the handler and services in
 * initView. Then initWithApiKey either registers with XGPushManager to get a token or goes
 * straight to getSiteInfo. getSiteInfo seeds the saved QR values once through initData, activates
 * sites and requests their categories. Replies arrive on the shared handler, which starts
 * HeartbeatService, requests categories or reveals the entry image. A tap on the image or a left
 * fling opens IsmsHome only when both haveSite and hastoken are true.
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
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 项目的第一个activity;启动页面。
 * 1.界面设计  2.查询数据库选择现实主页还是二维码引导页面
 * 3.点亮  显示实际项目主页  选择进入：1.有信息订阅直接进入；2：没有用户订阅信息点击给提示。
 */
public class MySelfSplash extends BaseActivity {
	private String appid;
	private String userid;
	/**
	 * Set to true once a token exists; together with haveSite it gates entry into IsmsHome.
	 */
	private boolean hastoken;
	private String channelid;	
	private boolean hasBind;
	private SharedPreferences pushPreferences;
	private SiteEntity siteEntity;
	private SiteService siteService;
	private CategoryService categoryService;
	private ArrayList<SiteEntity> siteInfo;
	private GestureDetector gestureDetector;
	private boolean isLoaded=false;//是否已加载过初始站点数据
	/**
	 * True when local category info exists or when a SUCCESS reply has arrived.
	 */
	private boolean haveSite;
	private ImageView flipin;
	private SharedPreferences settingPreferences;
	/**
	 * Per-site key read from the default preferences; it is -1 when none is stored.
	 */
	private int ckey;
	private String resultString;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so the no-title and fullscreen
		// setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//全屏设置  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		settingPreferences=getSharedPreferences("setting", MODE_PRIVATE);
		// Unlike the resume check on other screens, this lock check runs on every create, whatever
		// Constants.isActive holds.
		if("true".equals(settingPreferences.getString("shoushima", "false"))){
			Intent intent=new Intent();
			intent.setClass(MySelfSplash.this, ImageLockActivity.class);
			startActivity(intent);
		}
		setContentView(R.layout.splash);
		IsmsApplication.activities.add(this);
		findViewById();
    	// initView must run before initWithApiKey, because getSiteInfo uses siteService,
    	// categoryService and flipin.
    	initView();
		initWithApiKey();
	}
	
	private void findViewById() {
		siteInfo=new ArrayList<SiteEntity>();
		siteEntity=new SiteEntity();
		flipin=(ImageView) findViewById(R.id.splash_filpin);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs only when Constants.isActive has been cleared; the token and site loading then run
		// again.
		if(!Constants.isActive){
			Constants.isActive=true;
			initWithApiKey();
		}
	}
	
	private void initView() {
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// OTHER: the heartbeat service is started at most once per process, guarded by
				// Constants.isHeartbeat, and only for a site with a non-empty name.
				if(msg.what == Constants.OTHER){
					//启动订阅信息轮询线程
    				Intent mBootIntent = new Intent(MySelfSplash.this, HeartbeatService.class);
    				//如果没有启动过则启动
    				if(!Constants.isHeartbeat){
    					if(siteEntity.getName()!=null&&!"".equals(siteEntity.getName())){
    					Constants.isHeartbeat=true;
    					startService(mBootIntent);	
    				}
    				}
					
					//获得分类信息
					categoryService.requestCategoryInfo(siteEntity, -1, false);
				}else if(msg.what == Constants.SUCCESS){
					// SUCCESS marks that a site is available and reveals the entry image.
					haveSite=true;
					flipin.setVisibility(View.VISIBLE);
				}else if(msg.what == Constants.FAIL){
					//请求服务器返回错误内容  token失效
					String errorMessage=(String) msg.obj;
					// A null or empty error text shows nothing.
					if(errorMessage!=null&&!"".equals(errorMessage)){
						Toast.makeText(MySelfSplash.this, errorMessage, Toast.LENGTH_SHORT).show();
					}
				}else if(msg.what == Constants.BADNET){
					Toast.makeText(MySelfSplash.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				}
			}
		};
		// listener is a field initializer, so it already exists by the time onCreate reaches this
		// line.
		gestureDetector = new GestureDetector(listener);
		siteService=new SiteService(context, handler);
		categoryService=new CategoryService(context, handler);
		//查看是否已经订阅过内容
		if(categoryService.haveCategoryInfo()){
			// Local category info lets the user enter without waiting for a network reply.
			haveSite=true;
			flipin.setVisibility(View.VISIBLE);
		}else{
			haveSite=false;
		}
		flipin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Entry needs both a site and a token; otherwise the bad-network toast is shown.
				// Unlike a fling, a tap leaves the splash in the back stack.
				if(haveSite&&hastoken){
					Intent intent=new Intent();
					intent.setClass(MySelfSplash.this, IsmsHome.class);
					startActivity(intent);
				}else{
					Toast.makeText(MySelfSplash.this, R.string.bad_net_warning, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 
	 * 没有token时注册推送获取token，然后获取站点信息
	 */
	public void initWithApiKey() {	
		pushPreferences = getSharedPreferences("Push", MODE_PRIVATE);
		SharedPreferences sf =getSharedPreferences("setting", MODE_PRIVATE);
		hasBind=pushPreferences.getBoolean("hasBind", false);
		appid = pushPreferences.getString("appid", "");
		userid = sf.getString("token", "");
		// Logs only whether a token is stored, not its value.
		Log.i("ckk", "-----initWithApiKey----userid--------->"+("".equals(userid)?"empty":"set"));
		channelid = pushPreferences.getString("channelid", "");
			// An empty stored token means push registration must come first. getSiteInfo then runs
			// from the success callback, after the token is committed.
			if("".equals(sf.getString("token", ""))){
				hastoken=false;
				XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback(){
					@Override
					public void onFail(Object arg0, int arg1, String arg2) {
						Log.i("ckk", "------error-----"+arg0);
					}
					@Override
					public void onSuccess(Object arg0, int arg1) {
						SharedPreferences sf =getSharedPreferences("setting", MODE_PRIVATE);
						SharedPreferences.Editor editor=sf.edit();
						// The token object from the callback is saved as a string under
						// "setting"/"token", where getSiteInfo re-reads it.
						editor.putString("token", (String) arg0);
						editor.commit();
						Log.i("ckk", "-----token--------->registered");
						getSiteInfo();
					}
				});
			}else{
				getSiteInfo();
			}
	}	
		
	public void getSiteInfo(){
			// Reaching here means a token exists, either stored earlier or just registered.
			hastoken=true;
			// isLoaded limits initData to one run per activity instance.
			if(!isLoaded){
				initData();
			}
			//获取本地保存的相关参数
			SharedPreferences sp=getSharedPreferences("qrcode", MODE_PRIVATE);
			String url=sp.getString("url", "");
			String securitycode=sp.getString("securitycode", "");
			String name=sp.getString("name", "");
			
			// Re-read because the push callback may have just stored the token after
			// initWithApiKey read an empty one.
			userid=getSharedPreferences("setting", MODE_PRIVATE).getString("token", "");
			siteInfo=siteService.getSiteInfo();
			if(siteInfo!=null&&siteInfo.size()!=0){
				for(int i=0;i<siteInfo.size();i++){
					// Each site with a non-empty name starts HeartbeatService and sets
					// Constants.isHeartbeat, so the handler's OTHER branch will not start it
					// again.
					if(siteInfo.get(i).getName()!=null&&!"".equals(siteInfo.get(i).getName())){
		    			Constants.isHeartbeat=true;
		    			Intent mBootIntent = new Intent(MySelfSplash.this, HeartbeatService.class);
						startService(mBootIntent);
					}
					// Once the loop finishes, siteEntity points at the last site in the list.
					siteEntity=siteInfo.get(i);
					// A site whose activation value is 0 gets an activation request with the push
					// appid, token and channel id.
					if("".equals(siteInfo.get(i).getIsActivate())||siteInfo.get(i).getIsActivate()==0){
						siteService.requestUserActivate(siteEntity, 0, appid, userid, channelid);
					}
					SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(MySelfSplash.this);
					// The key is stored per site uuid; when it is absent the value is -1, the same
					// value the OTHER branch passes.
					ckey=preferences.getInt(siteEntity.getSuuid(), -1);
					categoryService.requestCategoryInfo(siteEntity,ckey, false);
				}
			}else{
				//没有订阅过任何网站时
				if("".equals(url)){
					// With no sites and no saved url there is nothing to request. The image is
					// shown, but entry stays blocked because haveSite is false.
					flipin.setVisibility(View.VISIBLE);
					haveSite=false;
				}else{
					// Builds a site from the QR values that initData saved, then asks the server
					// for its parameters and activation.
					siteEntity.setUrl(url);
					siteEntity.setSecuritycode(securitycode);
					siteEntity.setName(name);
					siteService.requestServerPar(siteEntity);
					siteService.requestUserActivate(siteEntity, 0, appid, userid, channelid);
				}
			}
	}

	/**
	 * 侦听手势事件，左滑进入主页
	 */
    OnGestureListener listener = new OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A leftward move of more than 120 pixels opens the home screen. For example, down at
			// x=400 and up at x=250 gives 150, which opens IsmsHome and finishes the splash.
			if (e1.getX() - e2.getX() > 120) {
				if(haveSite&&hastoken){
					Intent intent=new Intent();
					intent.setClass(MySelfSplash.this, IsmsHome.class);
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(MySelfSplash.this, R.string.bad_net_warning, Toast.LENGTH_SHORT).show();
				}
			}
			// Returning false leaves the event unconsumed.
			return false;
		}
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
    };
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
       // All touches go to the gesture detector, which calls onFling on the listener.
       return gestureDetector.onTouchEvent(event);
    }
    
    private void initData(){
    	isLoaded=true;
    	try {				
			resultString = "http://isms.example/isms2/|||APP_ID_PLACEHOLDER|ACCESS_ID_PLACEHOLDER|1";
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only a string containing "|" is parsed. String.split drops trailing empty fields, so for
		// example "u|||" gives one field and takes the url-only branch, which stores an empty
		// security code and name.
		if(resultString.indexOf("|")!=-1){
			String[] result = resultString.split("\\|");
			if(result.length==1){
				SharedPreferences qrcodePreferences = getSharedPreferences("qrcode", MODE_PRIVATE);
				// Each value is committed through its own editor call, and the same values go into
				// siteEntity for immediate use.
				qrcodePreferences.edit().putString("url", result[0]).commit();
				qrcodePreferences.edit().putString("securitycode", "").commit();
				qrcodePreferences.edit().putString("name", "").commit();
				
				siteEntity.setUrl(result[0]);
				siteEntity.setSecuritycode("");
				siteEntity.setName("");
			}else if(result.length==6){
				SharedPreferences qrcodePreferences = getSharedPreferences("qrcode", MODE_PRIVATE);
				qrcodePreferences.edit().putString("url", result[0]).commit();
				qrcodePreferences.edit().putString("securitycode", result[1]).commit();
				qrcodePreferences.edit().putString("name", result[2]).commit();
				
				Log.i("ckk", "--------url---"+result[0]);
				
				siteEntity.setUrl(result[0]);
				siteEntity.setSecuritycode(result[1]);
				siteEntity.setName(result[2]);
			}
		}
    }
    
    /**
     * 初始化site数据库——站群订阅
     */
    private void initSiteData(){
    	SharedPreferences pushPreferences = getSharedPreferences("Push", MODE_PRIVATE);
    	String appid = pushPreferences.getString("appid", "");
    	String userid=getSharedPreferences("setting", MODE_PRIVATE).getString("token", "");
		String channelid = pushPreferences.getString("channelid", "");
		siteService.requestServerPar(siteEntity);
		siteService.requestUserActivate(siteEntity, 0, appid, userid, channelid);
		Constants.refreshHome=true;
		
    }
}
