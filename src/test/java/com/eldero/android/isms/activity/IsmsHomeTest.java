/*
 * Brings the app up the way a user does and checks the home screen. The launcher's splash
 * registers the default site, its entry image opens IsmsHome, and the tests wait for the home's
 * background requests before looking at the menu. The menu is a ListView read through its child
 * rows after the main looper runs; tapping a row swaps the fragment in the centre frame and hides
 * the side frame. Waiting relies on the portal's request log and on scanning live thread stacks
 * for request threads. The helpers are public and static so other tests can reach home the same
 * way.
 */
package com.eldero.android.isms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.PortalTestBase;
import com.eldero.android.isms.fragment.Infolist;
import com.eldero.android.isms.fragment.NoticeInfolist;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.service.CategoryService;
import com.eldero.model.service.SiteService;
import com.eldero.util.httpRequest.NetRequestOnThread;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IsmsHomeTest extends PortalTestBase {

	/** Registers the default site as the launcher does, then opens home from its entry image. */
	public static IsmsHome openHome() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MySelfSplash splash = Robolectric.buildActivity(MySelfSplash.class, launcher).setup().get();
		// The splash registers asynchronously, so the entry image is clicked only once categories
		// are stored.
		waitFor(() -> new CategoryService(app).haveCategoryInfo());
		splash.findViewById(R.id.splash_filpin).performClick();
		IsmsHome home = Robolectric.buildActivity(IsmsHome.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		// The latest messages ask twice (on creation and on resume); both answers are handled
		// before the test goes on.
		waitFor(() -> portal.requests().stream().filter(r -> r.contains("infolist")).count() >= 2 && !requestsRunning());
		return home;
	}

	/** Whether a request thread of the app is still waiting for its answer. */
	public static boolean requestsRunning() {
		// Any frame from NetRequestOnThread, or from a nested class whose name shares its prefix,
		// in any live thread counts as a request still running, whatever that thread is doing
		// there.
		return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
				.anyMatch(e -> e.getClassName().startsWith(NetRequestOnThread.class.getName())));
	}

	static List<String> rows(ListView menu) {
		// Runs pending main-thread work first so the list has laid out rows for the latest data;
		// only rows that have child views are read, so rows scrolled off screen are missed.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < menu.getChildCount(); i++) {
			texts.add(((TextView) menu.getChildAt(i).findViewById(R.id.text)).getText().toString());
		}
		return texts;
	}

	public static void tapRow(IsmsHome home, String text) {
		ListView menu = home.findViewById(R.id.list);
		// A text missing from the rows gives -1, and getChildAt(-1) then passes null as the
		// clicked view.
		int at = rows(menu).indexOf(text);
		// Passes the index as both position and id, which matches the adapter only where the two
		// agree.
		menu.performItemClick(menu.getChildAt(at), at, at);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Fragment centre(IsmsHome home) {
		// The fragment currently placed in fram_main, or null when there is none.
		return home.getSupportFragmentManager().findFragmentById(R.id.fram_main);
	}

	@Test
	public void menuOpensListsAndScreens() {
		IsmsHome home = openHome();
		ListView menu = home.findViewById(R.id.list);
		View behind = home.findViewById(R.id.fram_left);
		// Four rows at first, with the notice list in the centre and the left frame hidden.
		assertEquals(List.of("最新消息", "示例站点", "内部资料", "通知公告"), rows(menu));
		assertTrue(centre(home) instanceof NoticeInfolist);
		assertEquals(View.INVISIBLE, behind.getVisibility());

		// The icon on the second row folds the rows below it away, and a second click brings them
		// back.
		menu.getChildAt(1).findViewById(R.id.icon).performClick();
		assertEquals(List.of("最新消息", "示例站点"), rows(menu));
		menu.getChildAt(1).findViewById(R.id.icon).performClick();
		assertEquals(List.of("最新消息", "示例站点", "内部资料", "通知公告"), rows(menu));

		// The list's menu button shows the menu; a choice closes it again.
		centre(home).getView().findViewById(R.id.back_btn).performClick();
		assertEquals(View.VISIBLE, behind.getVisibility());
		tapRow(home, "通知公告");
		assertEquals(View.INVISIBLE, behind.getVisibility());
		assertTrue(centre(home) instanceof Infolist);
		assertEquals("通知公告", ((TextView) centre(home).getView().findViewById(R.id.title)).getText());

		home.findViewById(R.id.manage_btn).performClick();
		assertEquals(CategoryManage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.setting_btn).performClick();
		assertEquals(Setting.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void categoriesStoredWithoutASiteLeaveTheLatestMessagesOnly() {
		openHome();
		// Removing site s1 after its categories are stored leaves a freshly built home with only
		// its first row and the notice list.
		new SiteService(RuntimeEnvironment.getApplication()).deleteSite("s1");
		IsmsHome home = Robolectric.buildActivity(IsmsHome.class).setup().get();
		assertEquals(List.of("最新消息"), rows(home.findViewById(R.id.list)));
		assertTrue(centre(home) instanceof NoticeInfolist);
	}

	@Test
	public void backAsksBeforeClosingEveryScreen() {
		IsmsHome home = openHome();
		home.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.sysexit_message), shadowOf(dialog).getMessage());
		// Confirming finishes the screens once the looper runs; the splash is still in
		// IsmsApplication.activities, so both entries must be finishing.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The entry screen stays open under home until then.
		assertEquals(2, IsmsApplication.activities.size());
		assertTrue(IsmsApplication.activities.stream().allMatch(Activity::isFinishing));
	}
}
