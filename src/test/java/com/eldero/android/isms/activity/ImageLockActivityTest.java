/*
 * Drives the gesture lock through the settings screen with Robolectric. A click on a settings
 * control starts the lock, touch events on its nine-point view enter a pattern, and the shared
 * preferences show what was stored. A pattern is set by drawing it twice. The lock comes back when
 * the app's process is reported as cached and the settings activity is stopped and resumed.
 * Helpers find the gesture view by its place in the layout, read the message it paints, and check
 * that a started intent targets the lock before building it.
 */
package com.eldero.android.isms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.eldero.PortalTestBase;
import com.eldero.android.isms.view.NinePointLineView;
import com.eldero.android.sdfwn.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class ImageLockActivityTest extends PortalTestBase {

	/**
	 * Reaches the gesture view by position: it is the second child of the first child under the
	 * content frame, so a change to the order of views in the lock's layout breaks every test
	 * here.
	 */
	private static NinePointLineView gestureView(ImageLockActivity lock) {
		ViewGroup content = (ViewGroup) lock.findViewById(android.R.id.content);
		return (NinePointLineView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
	}

	/** Draws a pattern through points 1..9 with touch events on the gesture view. */
	private static void draw(ImageLockActivity lock, int... points) {
		View view = gestureView(lock);
		// The grid is a square of three cells on the shorter side, centred in the view. For a 300
		// by 600 view the cell is 100 and the grid starts at y 150, so point 6 (index 5, column 2,
		// row 1) lands at x 250, y 300.
		float w = view.getWidth(), h = view.getHeight(), cell = Math.min(w, h) / 3f;
		for (int n = 0; n < points.length; n++) {
			int i = points[n] - 1;
			float x = (w - 3 * cell) / 2 + cell * (i % 3 + 0.5f), y = (h - 3 * cell) / 2 + cell * (i / 3 + 0.5f);
			// The first point sends ACTION_DOWN and later points ACTION_MOVE; a pattern of one
			// point gets a down and an up at the same spot.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, n == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (n == points.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	/** The message the gesture view draws. */
	private static String message(ImageLockActivity lock) {
		Canvas canvas = new Canvas();
		// A fresh Canvas records what the view paints, and the first text event is taken as the
		// message, so the view must paint its message before any other text.
		gestureView(lock).draw(canvas);
		return shadowOf(canvas).getDrawnTextEvent(0).text;
	}

	/** The app goes to the background (its process no longer in the foreground) and comes back. */
	private static void leaveAndReturn(ActivityController<Setting> controller) {
		Context app = controller.get().getApplicationContext();
		RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 0, null);
		// Marking the app's only listed process as cached makes it look as if it is out of the
		// foreground when the settings activity restarts, which is when the lock is started again.
		process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
		controller.pause().stop().restart().resume();
	}

	private static ImageLockActivity lockFrom(Intent intent) {
		// Fails at once if the intent starts anything but the lock, then builds the lock from that
		// intent so it sees the same extras.
		assertEquals(ImageLockActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ImageLockActivity.class, intent).setup().get();
	}

	@Test
	public void setsAPatternAsksForItOnReturnAndChangesIt() {
		ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
		Setting setting = controller.get();
		setting.findViewById(R.id.img_gesture).performClick();
		ImageLockActivity lock = lockFrom(shadowOf(setting).getNextStartedActivity());
		draw(lock, 1, 2, 3, 6);
		// One drawing does not set the pattern: the view's message asks for a second drawing.
		assertEquals("请再次绘制手势密码", message(lock));
		draw(lock, 1, 2, 3, 6);
		assertTrue(lock.isFinishing());
		// The pattern is stored as its point numbers joined in order, so 1, 2, 3, 6 gives "1236"
		// in the "ToolsGroup" preferences, and is_firstnp in "Weimenhui" becomes false.
		SharedPreferences pwd = setting.getSharedPreferences("ToolsGroup", 0);
		assertEquals("1236", pwd.getString("gesture_psw", ""));
		assertFalse(setting.getSharedPreferences("Weimenhui", 0).getBoolean("is_firstnp", true));

		leaveAndReturn(controller);
		lock = lockFrom(shadowOf(setting).getNextStartedActivity());
		draw(lock, 1, 2, 3, 6);
		assertTrue(lock.isFinishing());

		setting.findViewById(R.id.gesture).performClick();
		// Changing the pattern takes the current one first, then the new one twice; afterwards the
		// new one is stored and old_gesture_psw is left empty.
		lock = lockFrom(shadowOf(setting).getNextStartedActivity());
		draw(lock, 1, 2, 3, 6);
		draw(lock, 7, 8, 9);
		draw(lock, 7, 8, 9);
		assertTrue(lock.isFinishing());
		assertEquals("789", pwd.getString("gesture_psw", ""));
		assertEquals("", pwd.getString("old_gesture_psw", ""));
	}

	@Test
	public void aWrongPatternKeepsTheLockAndBackAsksToExit() {
		ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
		Setting setting = controller.get();
		setting.findViewById(R.id.img_gesture).performClick();
		ImageLockActivity lock = lockFrom(shadowOf(setting).getNextStartedActivity());
		draw(lock, 1, 5, 9);
		draw(lock, 1, 5, 9);
		leaveAndReturn(controller);
		lock = lockFrom(shadowOf(setting).getNextStartedActivity());

		// A wrong pattern leaves the lock open and shows the error message; back only brings up
		// the exit dialog, and the right pattern still closes the lock.
		draw(lock, 1, 2, 3);
		assertFalse(lock.isFinishing());
		assertEquals("手势密码错误，请重试", message(lock));
		lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(lock.getString(R.string.sysexit_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(lock.isFinishing());
		draw(lock, 1, 5, 9);
		assertTrue(lock.isFinishing());
	}
}
