/*
 * Starts the splash from the launcher intent and checks its registration against the test portal.
 * On success the site, categories, activation and token are stored and the entry image leads to
 * home. A refused security code and an unreachable portal each end in a toast. Registration runs
 * off the main thread, so each test waits for categories or a toast.
 */
package com.eldero.android.isms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.eldero.PortalTestBase;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.service.CategoryService;
import com.eldero.model.service.SiteService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MySelfSplashTest extends PortalTestBase {

	private MySelfSplash launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Also proves that the package's launcher entry is the splash itself.
		assertEquals(MySelfSplash.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(MySelfSplash.class, launcher).setup().get();
	}

	@Test
	public void registersTheDefaultSiteAndEntersHome() {
		MySelfSplash splash = launch();
		Context app = RuntimeEnvironment.getApplication();
		waitFor(() -> new CategoryService(app).haveCategoryInfo());
		assertEquals("s1", new SiteService(app).getSiteInfo().get(0).getSuuid());
		// The first activation the portal received carries state "0", and a non-empty token is
		// saved in the "setting" preferences.
		assertEquals("0", portal.activations().get(0).get("state"));
		assertTrue(!app.getSharedPreferences("setting", 0).getString("token", "").isEmpty());
		View entry = splash.findViewById(R.id.splash_filpin);
		assertEquals(View.VISIBLE, entry.getVisibility());
		entry.performClick();
		assertEquals(IsmsHome.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void showsTheServersErrorForAWrongSecurityCode() throws Exception {
		// Changing the security code the portal expects makes it refuse, and its error text is
		// what the toast shows.
		writePortal(PORTAL.replace("\"securitycode\":\"\"", "\"securitycode\":\"other\""));
		launch();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("安全码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsBadNetworkWhenThePortalCannotBeReached() {
		System.setProperty("http.proxyPort", "1");
		MySelfSplash splash = launch();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(splash.getString(R.string.bad_net_warning), ShadowToast.getTextOfLatestToast());
	}
}
