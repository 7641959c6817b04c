/*
 * The home screen, with a left sliding menu that holds LeftFragment and a main area whose fragment
 * showCenter picks from a category. The category decides whether the main area shows a notice
 * list, a login form or the category's info list. The chosen category is passed in the fragment
 * arguments. Back opens the exit dialog while the menu fragment is not hidden. Each resume repeats
 * the shared gesture-lock check used by the other screens.
 */
package com.eldero.android.isms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.eldero.android.isms.fragment.Infolist;
import com.eldero.android.isms.fragment.LeftFragment;
import com.eldero.android.isms.fragment.LoginFragment;
import com.eldero.android.isms.fragment.NoticeInfolist;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.entity.CategoryEntity;
import com.eldero.util.Constants;
import com.eldero.util.ShowDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 首页
 */
public class IsmsHome extends BaseFragmentActivity{

	private SlidingMenu sm;
	private LeftFragment leftFragment;
	private Fragment mainFragment;
	private Fragment rightFragment;
	private Bundle args;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_main);
		setBehindContentView(R.layout.frame_left);
		IsmsApplication.activities.add(this);   
		// 设置slidingmenu的属性
		sm = getSlidingMenu();
		sm.setSlidingEnabled(true);
		sm.setMode(SlidingMenu.LEFT);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow_left);
		sm.setBehindScrollScale(0.25f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        leftFragment = new LeftFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fram_left, leftFragment).commit();
	}
	
	/**
	 * An empty or null category id shows NoticeInfolist with no arguments. Otherwise the entity is
	 * passed as "categoryEntity" to LoginFragment when ispublic is 3 and no user name is set, and
	 * to Infolist in every other case. showContent then slides the menu closed so the new fragment
	 * is visible.
	 */
	public void showCenter(CategoryEntity categoryEntity){
		args =new Bundle();
		if(categoryEntity.getCategoryid()!=null&&!"".equals(categoryEntity.getCategoryid())){
			args.putSerializable("categoryEntity", categoryEntity);
			//不是公众并且未登录则跳到登录页面
			if(categoryEntity.getIspublic()==3&&(categoryEntity.getUserName()==null||"".equals(categoryEntity.getUserName()))){
				mainFragment = new LoginFragment();
			}else{
				mainFragment = new Infolist();
			}
			
			mainFragment.setArguments(args);
		}else{
			mainFragment = new NoticeInfolist();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.fram_main, mainFragment).commit();
		showContent();
	}
	
	public void onBackPressed(){
		// Default Back handling runs only when the menu fragment has been hidden; otherwise the
		// exit dialog appears.
		if(leftFragment.isHidden()){
			super.onBackPressed();
		}else{
			ShowDialog dialog= new ShowDialog(IsmsHome.this);
			dialog.getExitDialog();
		}
	}
	@Override
	protected void onResume(){
		 // Sets the shared flag before checking, so only this resume launches the lock screen
		 // while the flag stays true.
		 if(!Constants.isActive){
		 	Constants.isActive = true;
		 	if("true".equals(getSharedPreferences("setting", MODE_PRIVATE).getString("shoushima", "false"))){
		 		Intent intent = new Intent();
		 		intent.setClass(IsmsHome.this, ImageLockActivity.class);
		 		startActivity(intent);
		 	}
		 }
		 super.onResume();
	}
}
