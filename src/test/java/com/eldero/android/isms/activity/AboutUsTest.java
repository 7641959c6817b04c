/*
 * Checks that `AboutUs` is declared, by resolving an explicit intent to its class name, and that
 * building it through `setup` shows the `scanqr_txt` view. Resolving first makes a missing
 * declaration fail before the activity is built.
 */
package com.eldero.android.isms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.eldero.PortalTestBase;
import com.eldero.android.sdfwn.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AboutUsTest extends PortalTestBase {

	@Test
	public void isDeclaredAndShowsItsLayout() {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, AboutUs.class);
		assertEquals(AboutUs.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		AboutUs about = Robolectric.buildActivity(AboutUs.class, intent).setup().get();
		assertTrue(about.findViewById(R.id.scanqr_txt).isShown());
	}
}
