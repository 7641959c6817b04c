/*
 * Walks through the app's start as a user sees it. It resolves the launcher activity, builds the
 * splash screen, and waits until the entry image is visible and categories are stored. It then
 * prints the visible view tree and any toast. Finally it taps the entry image and builds the home
 * screen that tap started, printing it once its list has filled. Nothing is asserted; all output
 * goes to standard out.
 */
package com.eldero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.eldero.android.isms.activity.IsmsHome;
import com.eldero.android.isms.activity.MySelfSplash;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.service.CategoryService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): opens the app as a user does, against the portal stand-in, and
 * prints what the screens show.
 */
public class AppStart extends PortalTestBase {

	@Test
	public void start() throws Exception {
		// The latest messages come from public categories: category 10 made one.
		writePortal(PORTAL.replace("\"ispublic\":2", "\"ispublic\":1"));
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("Launcher: " + launcher.getComponent().getClassName());
		// `setup` drives the splash through create, start and resume, so its requests begin here
		// and `waitFor` pumps their replies.
		Activity splash = Robolectric.buildActivity(MySelfSplash.class, launcher).setup().get();
		View entry = splash.findViewById(R.id.splash_filpin);
		// Both conditions are needed because the image becomes visible and the category reply is
		// stored separately; `waitFor` runs the main looper until both hold.
		waitFor(() -> entry.getVisibility() == View.VISIBLE && new CategoryService(app).haveCategoryInfo());
		System.out.println("Entry screen: " + splash.getClass().getSimpleName());
		print(splash.getWindow().getDecorView(), "  ");
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		entry.performClick();
		// The tap only records an intent; the home screen is built from that intent below rather
		// than launched.
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("Tapped the entry image: " + next.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(IsmsHome.class, next).setup().get();
		ListView list = home.findViewById(R.id.listview);
		// Waits for more than two adapter rows, not just an adapter, so the tree is printed after
		// the loaded rows arrive.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		print(home.getWindow().getDecorView(), "  ");
	}

	/**
	 * Prints one line per visible view and skips invisible or gone subtrees entirely. Groups print
	 * only when they are TextViews. Every level passes the same indent, so the output is flat.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Any TextView yields a non-empty quoted text, even for empty text, which lets the next
		// line print text-bearing groups.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (!(view instanceof ViewGroup) || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
