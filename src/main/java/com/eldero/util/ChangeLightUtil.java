/*
 * Keeps a SeekBar in step with screen brightness. screenBrightness_check reads the current level
 * into the bar, and setScreenBritness applies a bar value to the window and to the system setting.
 */
package com.eldero.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.SeekBar;

/**
 * 调节屏幕亮度，进度条的最大值对应最亮
 */
public class ChangeLightUtil {

	private Activity activity;
	private SeekBar seekBar;

	public ChangeLightUtil(Activity activity, SeekBar seekBar) {
		this.activity = activity;
		this.seekBar = seekBar;
	}

	/**
	 * 把当前亮度显示到进度条上：窗口设置过亮度用窗口的，否则用系统亮度（0-255）
	 */
	public void screenBrightness_check() {
		float brightness = activity.getWindow().getAttributes().screenBrightness;
		int progress;
		// A negative value means the window has no override of its own and follows the system
		// level. With max 100 and a system level of 128, the bar shows 128*100/255 = 50 by integer
		// division.
		if (brightness >= 0) {
			progress = Math.round(brightness * seekBar.getMax());
		} else {
			int system = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
			progress = system * seekBar.getMax() / 255;
		}
		seekBar.setProgress(progress);
	}

	/**
	 * 按进度条的值设置窗口亮度，最低 0.05，屏幕不会全黑；同时存为系统亮度（0-255），其它界面和再次打开时沿用
	 */
	public void setScreenBritness(int value) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Value 0 on a 100-step bar is clamped to 0.05 and then stored system-wide as round(12.75)
		// = 13.
		lp.screenBrightness = Math.min(1f, Math.max(0.05f, (float) value / seekBar.getMax()));
		activity.getWindow().setAttributes(lp);
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, Math.round(lp.screenBrightness * 255));
	}
}
