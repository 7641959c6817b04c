/*
 * Settings screen that adjusts screen brightness from a seek bar, picks one of three colour styles
 * and one of three font sizes, toggles a gesture lock, clears the cache, opens the recycle bin and
 * checks for updates. onCreate binds views, then initView paints the saved choices and wires every
 * clickable view to onClick. The "style" and "font_pos" entries of the "setting" preferences are
 * the shared state: settingStyle and settingFontSize re-read them on each call, so onClick commits
 * a new value before repainting. Cache size is measured and cleared by SettingService in the
 * background, and results return through the handler.
 */
package com.eldero.android.isms.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.android.base.platform.activity.BaseActivity;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.service.SettingService;
import com.eldero.util.ChangeLightUtil;
import com.eldero.util.Constants;
import com.eldero.util.McheckVersion;

import java.text.DecimalFormat;

public class Setting extends BaseActivity implements View.OnClickListener{
	private Button back_btn;
	private RelativeLayout top_rl,check_version,clear_cache,shoushima,recycle_bin;
	private ImageView green_styleBtn,yellow_styleBtn,red_styleBtn,img_is_gesture;
	private TextView smallTxt,middleTxt,largeTxt,cacheSizeTxt;
	private SharedPreferences settingPreferences;
	private int selectPos;
	private int selectStyle;
	private SeekBar seekBar;
	private ProgressDialog progressDialog;
	private SettingService settingService;
	private Handler handler;
	private double cacheSize;
	private ChangeLightUtil changeLightUtil;
	private DecimalFormat df;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		 // Adds this activity to the list held by IsmsApplication.activities.
		 IsmsApplication.activities.add(this); 
		findViewById();
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The cache size is measured again on every resume, so the label stays current after
		// returning from other screens. The result comes back through the handler with what ==
		// FAIL.
		settingService.new GetCacheSize().execute();
		// The lock screen opens only while the shared Constants.isActive flag is false. The flag
		// is set first, so later resumes skip the lock until other code clears it again.
		if(!Constants.isActive){
			Constants.isActive = true;
			settingPreferences = getSharedPreferences("setting", MODE_PRIVATE);
			if ("true".equals(settingPreferences.getString("shoushima","false"))) {
				Intent intent = new Intent();
				intent.setClass(this, ImageLockActivity.class);
				startActivity(intent);
			}
		}
	}

	public void findViewById(){
		// Two decimals with grouping, e.g. 1234.5 is formatted as "1,234.50".
		df = new DecimalFormat("#,##0.00");
		back_btn = (Button)findViewById(R.id.back_btn);
		top_rl = (RelativeLayout)findViewById(R.id.top_rl);
		recycle_bin = (RelativeLayout) findViewById(R.id.recycle_bin);
		green_styleBtn = (ImageView)findViewById(R.id.style_green_btn);
		yellow_styleBtn = (ImageView)findViewById(R.id.style_yellow_btn);
		red_styleBtn = (ImageView)findViewById(R.id.style_red_btn);
		smallTxt = (TextView)findViewById(R.id.small_txt);
		middleTxt = (TextView)findViewById(R.id.middle_txt);
		largeTxt = (TextView)findViewById(R.id.large_txt);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		check_version = (RelativeLayout) findViewById(R.id.check_version);
		clear_cache = (RelativeLayout)findViewById(R.id.clear_cache);
		cacheSizeTxt = (TextView) findViewById(R.id.cachesize_txt);
		shoushima = (RelativeLayout) findViewById(R.id.gesture);
		img_is_gesture = (ImageView)findViewById(R.id.img_gesture);
		// Progress runs from 0 to 265, and each value is passed unchanged to
		// ChangeLightUtil.setScreenBritness.
		seekBar.setMax(265);
	}
	
	public void initView()
	{
		// Must be read before settingStyle and settingFontSize, which both read from this field.
		settingPreferences = getSharedPreferences("setting", MODE_PRIVATE);
		settingLight();
		settingStyle();
		settingFontSize();
		// Message OTHER means clearing has finished. It closes the dialog opened by the clear_cache
		// click, then measures again. Message FAIL carries the measured size.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == Constants.OTHER){
					progressDialog.dismiss();	
					settingService.new GetCacheSize().execute();
				}else if(msg.what == Constants.FAIL){
					cacheSize = (Double) msg.obj;
					// A size of 1 or more is labelled MB. A nonzero size below 1 is shown in KB,
					// e.g. 0.25 shows "256.00KB". Zero gives empty text,
					// which the clear_cache click reads as "nothing to clear".
					if(cacheSize>=1){
						cacheSizeTxt.setText("当前缓存"+df.format(cacheSize)+"MB");	
					}else if(cacheSize!=0){
						cacheSizeTxt.setText("当前缓存"+df.format(cacheSize*1024)+"KB");	
					}else {
						cacheSizeTxt.setText("");
					}
				}
			}
		};
		// The service takes the handler, so the handler must exist first. onResume calls this
		// field, which works because onCreate always runs initView before onResume.
		settingService = new SettingService(handler);
		
		back_btn.setOnClickListener(this);
		recycle_bin.setOnClickListener(this);
		green_styleBtn.setOnClickListener(this);
		yellow_styleBtn.setOnClickListener(this);
		red_styleBtn.setOnClickListener(this);
		smallTxt.setOnClickListener(this);
		middleTxt.setOnClickListener(this);
		largeTxt.setOnClickListener(this);
		check_version.setOnClickListener(this);
		clear_cache.setOnClickListener(this);
		shoushima.setOnClickListener(this);
		img_is_gesture.setOnClickListener(this);
		
		// The "shoushima" row can only be clicked while the lock is on. Turning the lock on and
		// off is done through img_is_gesture.
		if("false".equals(settingPreferences.getString("shoushima", "false"))){
			shoushima.setClickable(false);
			img_is_gesture.setImageResource(R.drawable.close);
		}else{
			shoushima.setClickable(true);
			img_is_gesture.setImageResource(R.drawable.open);
		}
		
	}
	
	/**
	 * 设置亮度
	 */
	private void settingLight() {
		// ChangeLightUtil gets the seek bar and is checked before the listener is attached.
		// Anything that check does to the bar does not reach onProgressChanged.
		changeLightUtil = new ChangeLightUtil(this,seekBar);
		changeLightUtil.screenBrightness_check();
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every progress change is applied at once, whether it came from the user or from
				// code, since fromUser is ignored.
				changeLightUtil.setScreenBritness(progress);
			}
		});
	}
	
	/**
	 * 设置样式
	 */
	private void settingStyle() {
		// Defaults are font_pos 1 (middle) and the green style. The style preference holds a
		// colour resource ID, so it can be passed straight to setBackgroundResource.
		selectPos = settingPreferences.getInt("font_pos", 1);
		selectStyle = settingPreferences.getInt("style", R.color.style_green_color);
		top_rl.setBackgroundResource(selectStyle);
		// The selected style shows its own drawable (red btn5, green btn1, yellow btn3), and the
		// others show their plain drawables (btn2, btn4, btn6). A stored value that matches none
		// of the three still colours the top bar but leaves the buttons unchanged.
		if(R.color.style_red_color == selectStyle){
			green_styleBtn.setBackgroundResource(R.drawable.btn2);
			yellow_styleBtn.setBackgroundResource(R.drawable.btn4);
			red_styleBtn.setBackgroundResource(R.drawable.btn5);
		}else if(R.color.style_green_color == selectStyle){
			green_styleBtn.setBackgroundResource(R.drawable.btn1);
			yellow_styleBtn.setBackgroundResource(R.drawable.btn4);
			red_styleBtn.setBackgroundResource(R.drawable.btn6);
		}else if(R.color.style_yellow_color == selectStyle){
			green_styleBtn.setBackgroundResource(R.drawable.btn2);
			yellow_styleBtn.setBackgroundResource(R.drawable.btn3);
			red_styleBtn.setBackgroundResource(R.drawable.btn6);
		}
	}
	/**
	 * 设置字号
	 */
	private void settingFontSize(){
		// font_pos 0 is large, 1 is middle and 2 is small, matching the values onClick writes. The
		// chosen label gets the "_select" background and white text. The other two get the plain
		// background and text in the style colour. Green uses the pinkbg drawables and yellow uses
		// the bluebg drawables. For example, font_pos 2 with yellow gives small
		// center_btn_bluebg_select with white text, and middle and large get center_btn_bluebg
		// with text in style_yellow_color. A font_pos outside 0 to 2 changes nothing.
		selectPos = settingPreferences.getInt("font_pos", 1);
		selectStyle = settingPreferences.getInt("style", R.color.style_green_color);
		if(selectPos == 0){
			if(R.color.style_red_color == selectStyle){
				smallTxt.setBackgroundResource(R.drawable.center_btn_redbg);
				middleTxt.setBackgroundResource(R.drawable.center_btn_redbg);
				largeTxt.setBackgroundResource(R.drawable.center_btn_redbg_select);
				// getString on a colour resource returns its text form, which Color.parseColor
				// turns into an int colour.
				smallTxt.setTextColor(Color.parseColor(getString(R.color.style_red_color)));
				middleTxt.setTextColor(Color.parseColor(getString(R.color.style_red_color)));
			}else if(R.color.style_green_color == selectStyle){
				smallTxt.setBackgroundResource(R.drawable.center_btn_pinkbg);
				middleTxt.setBackgroundResource(R.drawable.center_btn_pinkbg);
				largeTxt.setBackgroundResource(R.drawable.center_btn_pinkbg_select);		
				smallTxt.setTextColor(Color.parseColor(getString(R.color.style_green_color)));
				middleTxt.setTextColor(Color.parseColor(getString(R.color.style_green_color)));
			}else if(R.color.style_yellow_color == selectStyle){
				smallTxt.setBackgroundResource(R.drawable.center_btn_bluebg);
				middleTxt.setBackgroundResource(R.drawable.center_btn_bluebg);
				largeTxt.setBackgroundResource(R.drawable.center_btn_bluebg_select);	
				smallTxt.setTextColor(Color.parseColor(getString(R.color.style_yellow_color)));
				middleTxt.setTextColor(Color.parseColor(getString(R.color.style_yellow_color)));				
			}
			largeTxt.setTextColor(Color.parseColor(getString(R.color.white)));
		}else if(selectPos == 1){
			if(R.color.style_red_color == selectStyle){
				smallTxt.setBackgroundResource(R.drawable.center_btn_redbg);
				middleTxt.setBackgroundResource(R.drawable.center_btn_redbg_select);
				largeTxt.setBackgroundResource(R.drawable.center_btn_redbg);
				smallTxt.setTextColor(Color.parseColor(getString(R.color.style_red_color)));
				largeTxt.setTextColor(Color.parseColor(getString(R.color.style_red_color)));
			}else if(R.color.style_green_color == selectStyle){
				smallTxt.setBackgroundResource(R.drawable.center_btn_pinkbg);
				middleTxt.setBackgroundResource(R.drawable.center_btn_pinkbg_select);
				largeTxt.setBackgroundResource(R.drawable.center_btn_pinkbg);	
				smallTxt.setTextColor(Color.parseColor(getString(R.color.style_green_color)));
				largeTxt.setTextColor(Color.parseColor(getString(R.color.style_green_color)));
			}else if(R.color.style_yellow_color == selectStyle){
				smallTxt.setBackgroundResource(R.drawable.center_btn_bluebg);
				middleTxt.setBackgroundResource(R.drawable.center_btn_bluebg_select);
				largeTxt.setBackgroundResource(R.drawable.center_btn_bluebg);		
				smallTxt.setTextColor(Color.parseColor(getString(R.color.style_yellow_color)));
				largeTxt.setTextColor(Color.parseColor(getString(R.color.style_yellow_color)));				
			}
			middleTxt.setTextColor(Color.parseColor(getString(R.color.white)));
		}else if(selectPos == 2){
			if(R.color.style_red_color == selectStyle){
				smallTxt.setBackgroundResource(R.drawable.center_btn_redbg_select);
				middleTxt.setBackgroundResource(R.drawable.center_btn_redbg);
				largeTxt.setBackgroundResource(R.drawable.center_btn_redbg);
				middleTxt.setTextColor(Color.parseColor(getString(R.color.style_red_color)));
				largeTxt.setTextColor(Color.parseColor(getString(R.color.style_red_color)));
			}else if(R.color.style_green_color == selectStyle){
				smallTxt.setBackgroundResource(R.drawable.center_btn_pinkbg_select);
				middleTxt.setBackgroundResource(R.drawable.center_btn_pinkbg);
				largeTxt.setBackgroundResource(R.drawable.center_btn_pinkbg);	
				middleTxt.setTextColor(Color.parseColor(getString(R.color.style_green_color)));
				largeTxt.setTextColor(Color.parseColor(getString(R.color.style_green_color)));
			}else if(R.color.style_yellow_color == selectStyle){
				smallTxt.setBackgroundResource(R.drawable.center_btn_bluebg_select);
				middleTxt.setBackgroundResource(R.drawable.center_btn_bluebg);
				largeTxt.setBackgroundResource(R.drawable.center_btn_bluebg);
				middleTxt.setTextColor(Color.parseColor(getString(R.color.style_yellow_color)));
				largeTxt.setTextColor(Color.parseColor(getString(R.color.style_yellow_color)));				
			}
			smallTxt.setTextColor(Color.parseColor(getString(R.color.white)));
		}
	}

	@Override
	public void onClick(View v) {
		// One editor is created per click, and only the font and style cases use it.
		SharedPreferences.Editor editor = settingPreferences
				.edit();
		switch (v.getId()) {
		case R.id.back_btn:{
			this.finish();
			break;
		}
		case R.id.small_txt:{
			// commit writes synchronously, so settingFontSize reads the new value right away.
			editor.putInt("font_pos", 2);
			editor.commit();	
			settingFontSize();
			break;
		}
		case R.id.middle_txt:{
			editor.putInt("font_pos", 1);
			editor.commit();	
			settingFontSize();
			break;
		}
		case R.id.large_txt:{
			editor.putInt("font_pos", 0);
			editor.commit();	
			settingFontSize();
			break;
		}
		case R.id.style_green_btn:{
			// Both repaint methods run because the font labels also use the style colour.
			editor.putInt("style", R.color.style_green_color);
			editor.commit();	
			settingStyle();
			settingFontSize();
			break;
		}
		case R.id.style_yellow_btn:{
			editor.putInt("style", R.color.style_yellow_color);
			editor.commit();	
			settingStyle();
			settingFontSize();
			break;
		}
		case R.id.style_red_btn:{
			editor.putInt("style", R.color.style_red_color);
			editor.commit();	
			settingStyle();
			settingFontSize();
			break;
		}
		// Opens RecycleInfolist and keeps this screen on the back stack.
		case R.id.recycle_bin:{
			Intent intent = new Intent();
			intent.setClass(this, RecycleInfolist.class);
			startActivity(intent);
			break;
		}
		case R.id.clear_cache:{
			// Empty text means the last measurement was 0 or none has arrived yet.
			if(TextUtils.isEmpty(String.valueOf(cacheSizeTxt.getText()))){
				Toast.makeText(this, "缓存已清空", Toast.LENGTH_LONG).show();
			}else{
				// Kept in a field so the handler can dismiss it on message OTHER.
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("清空缓存中...");
				progressDialog.show();
				// Only the message OTHER dismisses the dialog. If that message never arrives, the
				// dialog stays open.
				settingService.new ClearCache().execute();
			}
			break;
		}
		// Opens the lock screen with flag "MODIFY" and from "setting". The row only reacts while
		// the lock is on.
		case R.id.gesture:{
			Intent lockintent = new Intent();
			lockintent.putExtra("flag", "MODIFY");
			lockintent.putExtra("from", "setting");
			lockintent.setClass(this, ImageLockActivity.class);
			startActivity(lockintent);
			break;
		}
		// Toggles the lock. Turning it on the first time (when "notfirst" is not "true") also
		// records "notfirst" and opens the lock screen in MODIFY mode. Later turn-ons only flip
		// "shoushima". Turning it off disables the row.
		case R.id.img_gesture:{
			// Re-fetches the "setting" preferences and reads the current "shoushima" value at
			// click time.
			settingPreferences = getSharedPreferences("setting", MODE_PRIVATE);
			if("false".equals(settingPreferences.getString("shoushima", "false"))){
				SharedPreferences.Editor editor2 = settingPreferences.edit();
				editor2.putString("shoushima","true");
				editor2.commit();
				if(!"true".equals(settingPreferences.getString("notfirst", ""))){
					SharedPreferences.Editor editor3 = settingPreferences.edit();
					editor3.putString("notfirst","true");
					editor3.commit();
					Intent lockintent = new Intent();
					lockintent.putExtra("flag", "MODIFY");
					lockintent.putExtra("from", "setting");
					lockintent.setClass(this, ImageLockActivity.class);
					startActivity(lockintent);
				}
				shoushima.setClickable(true);
				img_is_gesture.setImageResource(R.drawable.open);
			}else{
				SharedPreferences.Editor editor3 = settingPreferences.edit();
				editor3.putString("shoushima","false");	
				editor3.commit();
				shoushima.setClickable(false);
				img_is_gesture.setImageResource(R.drawable.close);
			}
			break;
		}
		case R.id.check_version:{
			// Shares the progressDialog field with clear_cache. The dialog is passed to
			// McheckVersion.checkVersion together with "about" and is not dismissed here.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在检查更新...");
			progressDialog.show();
			new McheckVersion(this).checkVersion("about", progressDialog);
			break;
		}
		default:
			break;
		}
	}
}
