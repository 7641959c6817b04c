/*
 * Checks the settings screen end to end. The brightness bar starts from the system brightness and
 * keeps what is chosen. Style and font choices are written to the "setting" preferences and
 * recolour the screen. The cache size shown covers the download folder and is emptied by the clear
 * button. The cache folders are emptied first, so the size counts only the file written here.
 */
package com.eldero.android.isms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eldero.PortalTestBase;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.util.Constants;
import com.eldero.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class SettingTest extends PortalTestBase {

	@Test
	public void setsBrightnessStyleFontAndClearsTheCache() throws Exception {
		// The system brightness is 102 before the screen opens.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
		new FileUtils().delFile(Constants.SYSTEM_INFOPICPATH);
		new FileUtils().delFile(Constants.SYSTEM_DOWNLOADPATH);
		File cached = new File(Constants.SYSTEM_DOWNLOADPATH, "a.jpg");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[2048]);

		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		SeekBar seekBar = (SeekBar) setting.findViewById(R.id.seekbar);
		// The bar scales the system brightness with integer arithmetic: 102 * 265 / 255 is 106.
		assertEquals(102 * 265 / 255, seekBar.getProgress());
		seekBar.setProgress(53);
		// Progress 53 gives a window brightness of 0.2, which is 53 / 265.
		assertEquals(0.2f, setting.getWindow().getAttributes().screenBrightness, 0.001f);
		// The chosen brightness stays: Setting opened again shows it.
		SeekBar again = (SeekBar) Robolectric.buildActivity(Setting.class).setup().get().findViewById(R.id.seekbar);
		assertEquals(53, again.getProgress());

		setting.findViewById(R.id.style_red_btn).performClick();
		setting.findViewById(R.id.large_txt).performClick();
		SharedPreferences prefs = setting.getSharedPreferences("setting", 0);
		// The style is stored as the colour resource id itself, and the large text choice as
		// font_pos 0.
		assertEquals(R.color.style_red_color, prefs.getInt("style", 0));
		assertEquals(0, prefs.getInt("font_pos", 1));
		int red = setting.getResources().getColor(R.color.style_red_color);
		assertEquals(red, ((ColorDrawable) setting.findViewById(R.id.top_rl).getBackground()).getColor());
		assertEquals(red, ((TextView) setting.findViewById(R.id.small_txt)).getCurrentTextColor());

		TextView size = (TextView) setting.findViewById(R.id.cachesize_txt);
		// The size is filled in asynchronously, so the check waits for text; the 2048 bytes
		// written show as 2.00KB, since 2048 / 1024 is 2.
		waitFor(() -> size.getText().length() > 0);
		assertEquals("当前缓存2.00KB", size.getText().toString());
		setting.findViewById(R.id.clear_cache).performClick();
		// Clearing empties the text and deletes the cached file.
		waitFor(() -> size.getText().length() == 0);
		assertFalse(cached.exists());
	}
}
