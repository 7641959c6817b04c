/*
 * Guide screen whose only action opens ScanQRcode with the extra "from" set to "QRHome" and then
 * closes itself. Back finishes every activity registered in IsmsApplication.activities, and the
 * usual lock-screen check runs on resume.
 */
package com.eldero.android.isms.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.eldero.android.base.platform.activity.BaseActivity;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.util.Constants;

/**
 * 引导二维码页面
 *
 */
public class QRHome extends BaseActivity {
	private TextView scanqrTxt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrhome);
		
		IsmsApplication.activities.add(this);
		scanqrTxt=(TextView) findViewById(R.id.scanqr_txt);
		scanqrTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.putExtra("from", "QRHome");
				intent.setClass(QRHome.this, ScanQRcode.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes each listed activity. This screen is in the list too, so it closes as well
		// before the default key handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			for(int i=0;i<IsmsApplication.activities.size();i++){
				IsmsApplication.activities.get(i).finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Same check as the other screens: it runs only when Constants.isActive was cleared, and
		// here it comes before super.onResume.
		if(!Constants.isActive){
			Constants.isActive=true;
			SharedPreferences settingPreferences=getSharedPreferences("setting", MODE_PRIVATE);
			if("true".equals(settingPreferences.getString("shoushima", "false"))){
				Intent intent=new Intent();
				intent.setClass(QRHome.this, ImageLockActivity.class);
				startActivity(intent);
			}
		}
		super.onResume();
	}
}
