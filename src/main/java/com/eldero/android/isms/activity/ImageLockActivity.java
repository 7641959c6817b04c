/*
 * Shows the gesture password screen, building it in code from a container, a top bar, a nine-point
 * drawing view and a hidden bottom bar. The mode given to the drawing view comes from the intent's
 * "flag" extra and the stored "is_firstnp" value. Leaving through the top back button or the Back
 * key puts back the password saved under the old key in "ToolsGroup". It does so only when the
 * screen was opened from settings; otherwise Back opens the exit dialog. The activity adds itself
 * to the application-wide activity list.
 */
package com.eldero.android.isms.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.eldero.android.base.platform.activity.BaseActivity;
import com.eldero.android.isms.view.NinePointLineView;
import com.eldero.android.isms.view.ViewMethod;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.util.Constant;
import com.eldero.util.Constants;
import com.eldero.util.ShowDialog;

import java.lang.reflect.Field;

/**
 * 手势密码
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImageLockActivity extends BaseActivity {
	private SharedPreferences sharedPreferences;
    private NinePointLineView mGameView;
    private ViewGroup viewGroup;
    private View view,view_top;

    private Button tuichu,back;
    private int with,height;
    private SharedPreferences preferencesPWD;
	/**
	 * Keys in the "ToolsGroup" preferences: the current gesture password, and the previous one
	 * that back navigation restores.
	 */
	private String GESTURE_PWD="gesture_psw";
	private String OLD_GESTURE_PWD="old_gesture_psw";
    private String LOGIN_OR_MODIFY;
    private boolean is_firstnp;
    private RelativeLayout top;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		preferencesPWD=getSharedPreferences("ToolsGroup", MODE_PRIVATE);
		sharedPreferences = getSharedPreferences("Weimenhui", MODE_PRIVATE);
		// True when nothing is stored yet under "Weimenhui", so a fresh install takes the
		// first-time branch.
		is_firstnp=sharedPreferences.getBoolean("is_firstnp", true);
		
		LOGIN_OR_MODIFY=this.getIntent().getStringExtra("flag");
		
		viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.test, null);
		view_top = getLayoutInflater().inflate(R.layout.shoushimatop, null);
		view = getLayoutInflater().inflate(R.layout.shoushimafood, null);
		//添加到
		IsmsApplication.activities.add(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
		with = dm.widthPixels;
		// Returns 0 when the reflective lookup fails, which then shifts the layout offsets below.
		int sbar = getsbar();
		Constant.computeDeviceResolution(ImageLockActivity.this);

		// For example, 50 dp at density 2.0 gives 100 + 0.5, truncated to 100 px.
		int top_hight = DipToPixels(ImageLockActivity.this, 50);
		// 手势视图使用的状态栏高度，小屏幕放大
		int statusBar = sbar;
		// Only the value passed to the drawing view is scaled; with sbar 5 on a 480 px wide screen
		// the view gets 25. The layout offsets below keep the unscaled sbar.
		if(with < 720){
			statusBar = statusBar*5;
		}
		boolean first_gesture=false;
		// The four branches differ only in the two mode arguments: first time with MODIFY gives
		// FIRST/MODIFY, first time otherwise FIRST, later with a non-empty flag the flag itself,
		// and later without one LOGIN. DemoUserName and IsmsHome start this screen with no extras,
		// so they get LOGIN once is_firstnp is false.
		if(is_firstnp){//如果是清空数据后第一次登陆
			if("MODIFY".equals(LOGIN_OR_MODIFY)){//登陆之后修改手势密码
				mGameView = new NinePointLineView(this, "FIRST","MODIFY",statusBar,first_gesture);
				height = dm.heightPixels;
				viewGroup.addView(view_top,new LayoutParams(LayoutParams.MATCH_PARENT, top_hight));
				// The drawing view is 200 px plus sbar shorter than the screen; for example, a
				// height of 1280 with sbar 0 gives 1080 px.
				viewGroup.addView(mGameView,new LayoutParams(LayoutParams.MATCH_PARENT,height-200-sbar));
				viewGroup.addView(view,new LayoutParams(LayoutParams.MATCH_PARENT ,80 ));
				mGameView.setY(sbar+120);
				view.setY(height-150-sbar-mGameView.getHeight());
				setContentView(viewGroup);
			}else{//第一次登陆
				mGameView = new NinePointLineView(this, "FIRST","",statusBar,first_gesture);
				height = dm.heightPixels;
				viewGroup.addView(view_top,new LayoutParams(LayoutParams.MATCH_PARENT, top_hight));
				viewGroup.addView(mGameView,new LayoutParams(LayoutParams.MATCH_PARENT ,height-200-sbar ));
				viewGroup.addView(view,new LayoutParams(LayoutParams.MATCH_PARENT,80));
				mGameView.setY(sbar+120);
				view.setY(height-150-sbar-mGameView.getHeight());
				setContentView(viewGroup);
			}			
		}else {
			// A null flag fails the second test, so both null and "" fall to the LOGIN branch.
			if (!"".equals(LOGIN_OR_MODIFY)&&LOGIN_OR_MODIFY!=null) {
					mGameView = new NinePointLineView(this,LOGIN_OR_MODIFY,"",statusBar,first_gesture);//密码输入界面
					height = dm.heightPixels;
					viewGroup.addView(view_top,new LayoutParams(LayoutParams.MATCH_PARENT, top_hight));
					viewGroup.addView(mGameView,new LayoutParams(LayoutParams.MATCH_PARENT,height-200-sbar ));
					viewGroup.addView(view,new LayoutParams(LayoutParams.MATCH_PARENT,80));
					mGameView.setY(sbar+120);
					view.setY(height-150-sbar-mGameView.getHeight());
					setContentView(viewGroup);
			}else{
				mGameView = new NinePointLineView(this,"LOGIN","",statusBar,first_gesture);//登陆验证界面
				height = dm.heightPixels;
				viewGroup.addView(view_top,new LayoutParams(LayoutParams.MATCH_PARENT, top_hight));
				viewGroup.addView(mGameView,new LayoutParams(LayoutParams.MATCH_PARENT,height-200-sbar ));
				viewGroup.addView(view,new LayoutParams(LayoutParams.MATCH_PARENT,80));
				mGameView.setY(sbar+120);
				view.setY(height-150-sbar-mGameView.getHeight());
				setContentView(viewGroup);
			}
		}
		tuichu=(Button) view.findViewById(R.id.tuichu);
		// Looked up after setContentView, because onResume colors this bar.
		top = (RelativeLayout) findViewById(R.id.top);
		back = (Button) view_top.findViewById(R.id.back);
		back.setLayoutParams(new RelativeLayout.LayoutParams(DipToPixels(ImageLockActivity.this, 60) ,DipToPixels(ImageLockActivity.this, 50)));
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ViewMethod viewMethod=new ViewMethod(ImageLockActivity.this);
				// On first setup a half-entered password is cleared. In MODIFY mode a non-empty
				// saved old password replaces the current one and the old key is emptied, so
				// leaving keeps the password that was in use.
				if (is_firstnp) {
					viewMethod.clearPwd();
				}
				if ("MODIFY".equals(LOGIN_OR_MODIFY)) {
					SharedPreferences sharedPSW=getSharedPreferences("ToolsGroup", MODE_PRIVATE);
					String oldpwd=sharedPSW.getString(OLD_GESTURE_PWD, "");
					if (!"".equals(oldpwd)) {
						sharedPSW.edit().putString(GESTURE_PWD, oldpwd).commit();
						sharedPSW.edit().putString(OLD_GESTURE_PWD, "").commit();
					}
				    viewMethod.clearfirstPwd();
				}
				ImageLockActivity.this.finish();
			}
		});
		// The bottom bar starts hidden even though its exit button has a listener.
		view.setVisibility(View.GONE);
		// The top back button shows only when the intent carries from=setting; any other caller
		// sees no way back except the Back key.
		if (!"setting".equals(this.getIntent().getStringExtra("from"))) {
			back.setVisibility(View.GONE);
		}
		
		tuichu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {	
				ShowDialog dialog= new ShowDialog(ImageLockActivity.this);
				dialog.getExitDialog();
			}
		});
	}
	
	/**
	 * Reads the status bar height id from the platform's internal dimen class by reflection,
	 * converts it to pixels and subtracts 70. Any exception along the way leaves the result at 0.
	 */
	private int getsbar() {
		int sbar = 0;
		try {
		       Class<?> c = Class.forName("com.android.internal.R$dimen");  
		       Object obj = c.newInstance();  
		       Field field = c.getField("status_bar_height");  
		       int x = Integer.parseInt(field.get(obj).toString());  
		       sbar = getResources().getDimensionPixelSize(x)-70;  
		       } catch (Exception e1) {  
		              e1.printStackTrace();  
		}
		return sbar;
	}

	@Override
	protected void onResume(){
		int Globle_color=this.getSharedPreferences("setting", MODE_PRIVATE).getInt("style", R.color.style_green_color);
        top.setBackgroundResource(Globle_color);
        // When the lock check fires while this screen is resumed, the screen replaces itself with
        // a fresh instance started without extras, which therefore opens in LOGIN mode and hides
        // the back button.
        if(!Constants.isActive){
		 	Constants.isActive = true;
		 	if("true".equals(getSharedPreferences("setting", MODE_PRIVATE).getString("shoushima", "false"))){	
		 		finish();
		 		Intent intent = new Intent();
		 		intent.setClass(ImageLockActivity.this, ImageLockActivity.class);
		 		startActivity(intent);
		 	}
		}
        super.onResume();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	 Intent intent=this.getIntent();
    	// From settings, Back first undoes a pending change: on first setup it empties the
    	// password. Otherwise it restores a non-empty old password and clears the old key and
    	// "first_psw". Either way the screen then finishes. From anywhere else Back only opens the
    	// exit dialog.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		if ("setting".equals(intent.getStringExtra("from"))) {
    			if (is_firstnp) {
        			preferencesPWD.edit().putString(GESTURE_PWD, "").commit();
				}else {
					if (! "".equals(preferencesPWD.getString(OLD_GESTURE_PWD, ""))) {
						preferencesPWD.edit().putString(GESTURE_PWD, preferencesPWD.getString(OLD_GESTURE_PWD, "")).commit();
						preferencesPWD.edit().putString(OLD_GESTURE_PWD, "").commit();
						preferencesPWD.edit().putString("first_psw", "").commit();
					}
				}
    	        if ("MODIFY".equals(LOGIN_OR_MODIFY)) {   	   	    
    	    	    finish();
				}else {
					finish();
				}
			}else {
				ShowDialog dialog= new ShowDialog(ImageLockActivity.this);
				dialog.getExitDialog();
			}
    	}
		// Other keys, such as volume, get their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    
    /**
     * Converts dp to pixels rounding to nearest; for example, 50 dp at density 1.5 is 75.5,
     * truncated to 75.
     */
    public int DipToPixels(Context context, int dip){
		final float SCALE = context.getResources().getDisplayMetrics().density;
	    return (int) (dip*SCALE+0.5f);
	}
}
