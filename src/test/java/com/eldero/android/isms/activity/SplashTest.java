/*
 * Drives the Splash activity under Robolectric against the fake portal of PortalTestBase. In a
 * fresh test no site is stored, and a leftward swipe must start QRHome. Once MySelfSplash has
 * stored categories and Constants.isActive is cleared, a new Splash must request the category list
 * again. A tap on its entry view must then start IsmsHome and finish the splash.
 */
package com.eldero.android.isms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.eldero.PortalTestBase;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.service.CategoryService;
import com.eldero.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashTest extends PortalTestBase {

	@Test
	public void swipeLeadsToQRHomeWithoutSites() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		long t = SystemClock.uptimeMillis();
		// The three events share one down time and run from x 400 to x 100 at a fixed y: a 300 px
		// leftward swipe over 40 ms.
		splash.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		splash.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
		splash.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals(QRHome.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void returnFromBackgroundLoadsSitesAgainAndEntersHome() {
		Context app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MySelfSplash.class).setup();
		waitFor(() -> new CategoryService(app).haveCategoryInfo());
		// Clearing the recorded requests means the next wait sees only what the new Splash asks
		// for, not the earlier request from MySelfSplash.
		portal.requests().clear();
		Constants.isActive = false;
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		waitFor(() -> portal.requests().stream().anyMatch(r -> r.contains("classfication_list.do")));
		View entry = splash.findViewById(R.id.splash_filpin);
		assertEquals(View.VISIBLE, entry.getVisibility());
		entry.performClick();
		assertEquals(IsmsHome.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
