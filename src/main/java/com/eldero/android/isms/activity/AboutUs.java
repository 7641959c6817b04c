/*
 * A screen that shows the qrhome layout, registers itself in IsmsApplication.activities, and on
 * resume may put the image lock in front of it.
 */
package com.eldero.android.isms.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.eldero.android.base.platform.activity.BaseActivity;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.util.Constants;

public class AboutUs extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrhome);
		IsmsApplication.activities.add(this);
	}
	@Override
	protected void onResume() {
		// The flag is set before the lock is launched, so this check runs once per inactive spell;
		// the lock opens only when "shoushima" is stored as "true".
		if (!Constants.isActive) {
			Constants.isActive = true;
			SharedPreferences setPreferences = getSharedPreferences("setting",
					Context.MODE_PRIVATE);
			String shoushima = setPreferences.getString("shoushima", "false");
			if("true".equals(shoushima)){
				Intent intent = new Intent();
				intent.setClass(this, ImageLockActivity.class);
				startActivity(intent);
			}
		} 
		super.onResume();
	}
}
