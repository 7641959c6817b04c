/*
 * Exercises the Infolist that a category or site row of IsmsHome opens, using helpers from
 * NoticeInfolistTest and IsmsHomeTest. The first test loads ten articles, pages to twelve and
 * refreshes to get a newer one on top. It then opens one in Content and long-presses another into
 * the recycle bin. The second test checks that a site row, tapped after one of that site's
 * categories, lists the site's articles afresh when the portal's key for the site changes.
 */
package com.eldero.android.isms.fragment;

import static com.eldero.android.isms.fragment.NoticeInfolistTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.eldero.PortalTestBase;
import com.eldero.android.isms.activity.Content;
import com.eldero.android.isms.activity.IsmsHome;
import com.eldero.android.isms.activity.IsmsHomeTest;
import com.eldero.model.entity.CategoryEntity;
import com.eldero.model.service.InfoService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class InfolistTest extends PortalTestBase {

	@Test
	public void categoryListMoreRefreshOpenAndDelete() throws Exception {
		// Ten older articles are added to the portal's own two in category 10, so the first page
		// shows 10 of 12 and "more" brings the other 2.
		writePortal(NoticeInfolistTest.more(PORTAL, false));
		IsmsHome home = IsmsHomeTest.openHome();
		IsmsHomeTest.tapRow(home, "通知公告");
		ListView list = NoticeInfolistTest.list(home);
		waitFor(() -> titles(list).size() == 10);

		NoticeInfolistTest.more(list);
		waitFor(() -> titles(list).size() == 12);

		writePortal(NoticeInfolistTest.more(PORTAL, true));
		NoticeInfolistTest.pull(list);
		waitFor(() -> titles(list).get(0).equals("新通知"));

		// Row 2 of the list view is the second article because row 0 is the pull header, so
		// Content receives position 1.
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(Content.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("position", -1));
		assertEquals("10", ((CategoryEntity) open.getSerializableExtra("categoryEntity")).getCategoryid());

		// A long press on an item of this ispublic-2 category moves it to the recycle bin, and
		// lifting the finger opens nothing.
		View row = list.getChildAt(2);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, row.getTop() + 5, 0));
		// Idling the main looper for a second lets the long-press timeout pass while the finger is
		// down; the up event at 1000 ms then ends the press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, row.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(home).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否确定删除？", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the delete, 第一条通知 moves up to second place, and the deleted 第二条通知 is the first
		// entry InfoService returns from its recycle list.
		assertEquals("第一条通知", titles(list).get(1));
		assertEquals("第二条通知", new InfoService(home).getRecycleInfoList(1).get(0).getTitle());
	}

	@Test
	public void aSiteRowAfterOneOfItsCategoriesListsTheSitesArticles() throws Exception {
		writePortal(NoticeInfolistTest.more(NoticeInfolistTest.PUBLIC, false));
		IsmsHome home = IsmsHomeTest.openHome();
		IsmsHomeTest.tapRow(home, "通知公告");
		waitFor(() -> titles(NoticeInfolistTest.list(home)).size() == 10);
		// The portal starts its site's list again: the client wipes what it stored for the site.
		writePortal(NoticeInfolistTest.more(NoticeInfolistTest.PUBLIC, false).replace("\"key\":\"k1\"", "\"key\":\"k2\""));
		IsmsHomeTest.tapRow(home, "示例站点");
		ListView list = NoticeInfolistTest.list(home);
		waitFor(() -> !IsmsHomeTest.requestsRunning());
		assertEquals(10, titles(list).size());
		assertEquals("第二条通知", titles(list).get(0));
	}
}
