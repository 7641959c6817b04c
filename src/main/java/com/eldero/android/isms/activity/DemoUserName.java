/*
 * Lets the user enter a name and activate it against the server address and ids saved under
 * "qrcode", then opens IsmsHome. A submit posts the name with push ids, stores the returned uname
 * and securitycode in siteEntity and preferences, and hands siteEntity to SiteService. Both
 * services report to one shared handler, so its messages drive the rest: OTHER may start the
 * heartbeat service and asks for categories, and SUCCESS moves to the home screen. onResume may
 * put the gesture lock screen in front and themes the top bar and button.
 */
package com.eldero.android.isms.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.android.base.platform.activity.BaseActivity;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.CategoryService;
import com.eldero.model.service.HeartbeatService;
import com.eldero.model.service.SiteService;
import com.eldero.util.Constants;
import com.eldero.util.httpRequest.NetRequestListener;
import com.eldero.util.httpRequest.NetRequestOnThread;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 机构code 用户名
 * 
 */
public class DemoUserName extends BaseActivity{
	private TextView submit_btn;
	private Button  back_btn;
	private EditText editText;
	private RelativeLayout demo_top;
	/**
	 * Shared between the network callback, which fills it, and the handler, which reads its name
	 * and passes it on to the category request.
	 */
	SiteEntity	siteEntity = new SiteEntity();
	private ProgressDialog progressDialog;
	/**
	 * Built in findViewById before categoryService, because that service receives this handler in
	 * its constructor.
	 */
	private Handler handler;
	private CategoryService categoryService;
	
	private String appid;
	private String userid;
	private String channelid;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_username);
		// Must run here: onResume uses demo_top and submit_btn, which stay null until this lookup.
		findViewById();
	}
		
	@Override
	protected void onResume(){
		super.onResume();
		//手势密码
		if(!Constants.isActive){
		 	Constants.isActive = true;
		 	if("true".equals(getSharedPreferences("setting", MODE_PRIVATE).getString("shoushima", "false"))){
		 		Intent intent = new Intent();
		 		intent.setClass(DemoUserName.this, ImageLockActivity.class);
		 		startActivity(intent);
		 	}
		}
		SharedPreferences sharedPre = getSharedPreferences("setting", MODE_PRIVATE);
		// The stored value is a color resource id, with green as the default when none is saved,
		// and it is used directly as a background resource.
		int Globle_color = sharedPre.getInt("style", R.color.style_green_color);
		demo_top.setBackgroundResource(Globle_color);
		
		// A stored id that matches none of the three colors leaves the button's drawable as the
		// layout set it.
		if(R.color.style_red_color==Globle_color)
        {
        	submit_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_loginbtn_red_press));
        }
        else if(R.color.style_green_color==Globle_color)
        {
        	submit_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_loginbtn_green_press));
        }
        else if(R.color.style_yellow_color==Globle_color)
        {
        	submit_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_loginbtn_yellow_press));
        }
	}
	/**
	 * This private method takes no arguments, so the findViewById(int) calls inside it go to the
	 * Activity lookup, not back here.
	 */
	private void findViewById() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		
		demo_top = (RelativeLayout) findViewById(R.id.demo_top);
		editText = (EditText) findViewById(R.id.username_edt);
		back_btn = (Button) findViewById(R.id.back);
		submit_btn = (TextView) findViewById(R.id.submit_btn);
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DemoUserName.this.finish();
			}
		});
		// This handler is given to both CategoryService and SiteService. OTHER and SUCCESS go on; a
		// refused (FAIL) or failed (BADNET) request closes the dialog and shows its text.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == Constants.OTHER){
					Intent mBootIntent = new Intent(DemoUserName.this, HeartbeatService.class);
					//有用户名时启动心跳服务
					if(siteEntity.getName()!=null&&!"".equals(siteEntity.getName())){
						Constants.isHeartbeat = true;
						startService(mBootIntent);
					}
					// categoryService was built with the same handler, so its replies come back
					// into this method.
					categoryService.requestCategoryInfo(siteEntity, -1, false);
				}else if(msg.what == Constants.SUCCESS){
					//关闭ProgressDialog
					progressDialog.dismiss();
					// This screen finishes after starting IsmsHome, so Back from home does not
					// return here.
					Constants.refreshHome = true;
					Intent intent = new Intent(DemoUserName.this, IsmsHome.class);
					startActivity(intent);
					DemoUserName.this.finish();
				}else if(msg.what == Constants.FAIL || msg.what == Constants.BADNET){
					progressDialog.dismiss();
					// A null or empty message text closes the dialog and shows nothing.
					if(msg.obj != null && !"".equals(msg.obj)){
						Toast.makeText(DemoUserName.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		categoryService = new CategoryService(DemoUserName.this, handler);	
		
		submit_btn.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v){
	        	
	        	// Read on every click; missing entries default to "", which turns the post address
	        	// into the bare path.
	        	SharedPreferences sharedPreferences = getSharedPreferences("qrcode", MODE_PRIVATE);
	        	String dizhi = sharedPreferences.getString("url", "");
	        	String code = sharedPreferences.getString("jigou_id", "");
	        	String categoryId = sharedPreferences.getString("fenlei_id", "");
	        	
	        	SharedPreferences Push = getSharedPreferences("Push", MODE_PRIVATE);
				SharedPreferences pref = getSharedPreferences("setting", MODE_PRIVATE);
				// Kept in fields because onSuccess passes them again to requestUserActivate. The
				// token is the one IsmsApplication saves when push registration succeeds, and it
				// is "" before then.
				appid = Push.getString("appid", "");
				userid = pref.getString("token", "");
				channelid = Push.getString("channelid", "");
				
	        	// Trimming makes a name of only spaces count as empty, which shows the toast
	        	// instead of posting.
	        	String userName = String.valueOf(editText.getText()).trim();
	        	if(!"".equals(userName)){
	        		progressDialog.show();
	        		HashMap<String, String> params = new HashMap<String, String>();
	        		params.put("client_type", "1");
	        		params.put("uuid", Constants.UUID);
	        		params.put("appid", appid);
	        		params.put("channelid", channelid);
	        		params.put("userid", userid);
	        		params.put("username", userName);
	        		params.put("groupcode", code);
	        		params.put("classficationid", categoryId);
	        		NetRequestOnThread.postRequestOnThread(dizhi + "/interfaces/user/usergroup_activate.do", params, 0, new NetRequestListener() {

	        			@Override
	        			public void onSuccess(Bundle values, int requestCode) {
	        				String jsonBack = values.getString(Constants.JSON_BACK);
	        				// A null or empty response skips parsing, but the SiteService requests
	        				// below still run with whatever siteEntity already holds. A reply that is
	        				// not JSON stops here.
	        				if(jsonBack != null && !"".equals(jsonBack)){
	        					try {
	        						// This local shadows the one read in the click handler; the
	        						// URL is read again here and copied into siteEntity.
	        						SharedPreferences sharedPreferences = getSharedPreferences("qrcode", MODE_PRIVATE);
	        						siteEntity.setUrl(sharedPreferences.getString("url", ""));
	        						JSONObject jsonObject = new JSONObject(jsonBack);
	        						if(!jsonObject.isNull("uname")){
	        							sharedPreferences.edit().putString("name", jsonObject.getString("uname")).commit();
	        							// The name set here decides, in the handler's OTHER case,
	        							// whether the heartbeat service starts.
	        							siteEntity.setName(jsonObject.getString("uname"));
	        						}
	        						if(!jsonObject.isNull("securitycode")){
	        							sharedPreferences.edit().putString("securitycode", jsonObject.getString("securitycode")).commit();
	        							siteEntity.setSecuritycode(jsonObject.getString("securitycode"));
	        						}
	        						
	        					} catch (Exception e) {
	        						e.printStackTrace();
	        						progressDialog.dismiss();
	        						Toast.makeText(DemoUserName.this, R.string.no_data, Toast.LENGTH_SHORT).show();
	        						return;
	        					}
	        				}
	        				// A new SiteService is created for each response, sharing the handler,
	        				// and its two requests are issued in this order with the same
	        				// siteEntity.
	        				SiteService siteService = new SiteService(DemoUserName.this, handler);
	        				siteService.requestServerPar(siteEntity);
	        				siteService.requestUserActivate(siteEntity, 0, appid, userid, channelid);
	        			}

	        			@Override
	        			public void onFail(Bundle values, int requestCode) {
	        				progressDialog.dismiss();
	        				// The same texts as the services show for a failed request.
	        				int text = R.string.request_outtime;
	        				// Checked in order: the bad-network marker wins, then an empty
	        				// SERVER_ERROR string gives no_data. A key that is absent reads as
	        				// null and keeps the timeout text; for example, a bundle holding only
	        				// SERVER_ERROR = "" shows no_data.
	        				if(Constants.BAD_NetWork.equals(values.getString(Constants.BAD_NetWork))){
	        					text = R.string.bad_net_warning;
	        				}else if("".equals(values.getString(Constants.SERVER_ERROR))){
	        					text = R.string.no_data;
	        				}
	        				Toast.makeText(DemoUserName.this, text, Toast.LENGTH_SHORT).show();
	        			}
	        		});
	        	}else{
	        		Toast.makeText(DemoUserName.this, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
	        	}
	        }
	    });
	}
}
