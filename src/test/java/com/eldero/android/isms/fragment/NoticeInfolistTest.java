/*
 * Tests the latest-messages list that IsmsHome shows at start, and provides helpers that the
 * Infolist and login tests reuse. The helpers build portal JSON with extra articles, read the
 * shown titles, tap the "more" footer and pull to refresh. The tests cover paging, refresh, a
 * second site added by QR code and a refresh where one site never answers. They also cover an
 * error that arrives after the list was left, the filters and stored messages shown offline.
 */
package com.eldero.android.isms.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.eldero.PortalTestBase;
import com.eldero.android.isms.activity.Content;
import com.eldero.android.isms.activity.IsmsHome;
import com.eldero.android.isms.activity.IsmsHomeTest;
import com.eldero.android.isms.activity.ScanQRcode;
import com.eldero.android.isms.activity.ScanQRcodeTest;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.entity.InfoEntity;
import com.eldero.util.httpRequest.NetRequestOnThread;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NoticeInfolistTest extends PortalTestBase {

	/** The latest messages come from public (ispublic 1) categories: category 10 made one. */
	static final String PUBLIC = PORTAL.replace("\"ispublic\":2", "\"ispublic\":1");

	/** The portal with ten older articles in category 10, and with a newer one if asked. */
	static String more(String portal, boolean newer) {
		// An optional newer article goes first, with sendtime 1700000300000. The ten that follow
		// run down from 1600000000000 to 1599999999991. Every entry ends with a comma because the
		// portal's own articles follow it.
		StringBuilder b = new StringBuilder(newer ? "{\"id\":\"102\",\"clasid\":\"10\",\"title\":\"新通知\",\"sendtime\":\"1700000300000\"}," : "");
		for (int i = 0; i < 10; i++) {
			b.append("{\"id\":\"").append(200 + i).append("\",\"clasid\":\"10\",\"title\":\"旧通知").append(i)
					.append("\",\"sendtime\":\"").append(1600000000000L - i).append("\"},");
		}
		// Every occurrence of "articles":[ gets the added entries, so the portal JSON is expected
		// to hold exactly one.
		return portal.replace("\"articles\":[", "\"articles\":[" + b);
	}

	/** The titles the list shows, between its pull header and its footer. */
	static List<String> titles(ListView list) {
		// Idling first lets results posted by finished requests reach the list, which is why
		// waitFor conditions can poll through this method.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> titles = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((InfoEntity) list.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	/** Taps the "more" footer, the list's last row. */
	static void more(ListView list) {
		// Clicks the footer view the adapter returns for the last position, so the footer's own
		// click listener fires.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
	}

	/** A 300 px pull down from the top of the list, then release. */
	static void pull(ListView list) {
		// From the top of the list, where a user's pull starts.
		list.scrollListBy(-list.getHeight());
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			// DOWN at y 10, then MOVE and UP at y 310, all at time 0: a 300 px drag.
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, action == MotionEvent.ACTION_DOWN ? 10 : 310, 0));
		}
	}

	static ListView list(IsmsHome home) {
		return IsmsHomeTest.centre(home).getView().findViewById(R.id.listview);
	}

	@Test
	public void latestMessagesMoreRefreshAndOpen() throws Exception {
		writePortal(more(PUBLIC, false));
		IsmsHome home = IsmsHomeTest.openHome();
		ListView list = list(home);
		waitFor(() -> titles(list).size() == 10);
		// 第二条通知 leads because the ten added articles are all older than the portal's own two.
		assertEquals("第二条通知", titles(list).get(0));

		more(list);
		waitFor(() -> titles(list).size() == 12);

		writePortal(more(PUBLIC, true));
		pull(list);
		waitFor(() -> titles(list).get(0).equals("新通知"));
		// The refresh reloads only a first page of ten with the newer article on top, dropping the
		// rows paged in before.
		assertEquals(10, titles(list).size());
		// The pull header is hidden again.
		assertTrue(list.getAdapter().getView(0, null, list).getPaddingTop() < 0);

		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(Content.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("position", -1));
	}

	/** Adds a second site with eleven notices by its QR code, then opens home again: its latest messages. */
	static ListView twoSites() throws Exception {
		StringBuilder second = new StringBuilder();
		// Adds eleven s2 notices in category 20 with falling sendtimes; substring(1) drops the
		// first leading comma, and one comma follows before the portal's own articles.
		for (int i = 0; i < 11; i++) {
			second.append(",{\"site\":\"s2\",\"id\":\"").append(300 + i).append("\",\"clasid\":\"20\",\"title\":\"二站通知").append(i)
					.append("\",\"sendtime\":\"").append(1600000000000L - i).append("\"}");
		}
		// The portal gains site s2 with security code sc2, categories 10 and 12 are tagged with
		// site s1, and category 20 is added for s2.
		writePortal(PUBLIC.replace("\"key\":\"k1\"}", "\"key\":\"k1\"},{\"securitycode\":\"sc2\",\"suuid\":\"s2\",\"sname\":\"二站\",\"key\":\"k2\"}")
				.replace("\"id\":\"10\"", "\"site\":\"s1\",\"id\":\"10\"").replace("\"id\":\"12\"", "\"site\":\"s1\",\"id\":\"12\"")
				.replace("\"categories\":[", "\"categories\":[{\"site\":\"s2\",\"id\":\"20\",\"name\":\"二站新闻\",\"ispublic\":1,\"lv1\":\"20\"},")
				.replace("\"articles\":[", "\"articles\":[" + second.substring(1) + ","));
		ListView first = list(IsmsHomeTest.openHome());
		waitFor(() -> titles(first).size() == 2);
		ScanQRcode scan = ScanQRcodeTest.scanner("categoryManage");
		ScanQRcodeTest.showToCamera(scan, ScanQRcodeTest.code(portal.url(), "sc2", "wang"));
		waitFor(scan::isFinishing);
		// A new IsmsHome is built so that its list starts with both sites stored.
		return list(Robolectric.buildActivity(IsmsHome.class).setup().get());
	}

	@Test
	public void aSecondSiteShowsItsNoticesAndKeepsMoreAfterARefresh() throws Exception {
		ListView list = twoSites();
		waitFor(() -> titles(list).size() == 10);
		// Both s1 articles are newer than every s2 notice, so they come first, followed by the
		// newest s2 notice.
		assertEquals(List.of("第二条通知", "第一条通知", "二站通知0"), titles(list).subList(0, 3));
		pull(list);
		waitFor(() -> !IsmsHomeTest.requestsRunning() && list.getAdapter().getView(0, null, list).getPaddingTop() < 0);
		// The footer must survive the refresh: 10 rows show, and "more" brings all 13 (2 plus 11).
		assertEquals(1, list.getFooterViewsCount());
		more(list);
		waitFor(() -> titles(list).size() == 13);
	}

	@Test
	public void aSiteThatFailsLeavesTheNextRefreshWaitingForEverySite() throws Exception {
		ListView list = twoSites();
		waitFor(() -> titles(list).size() == 10 && !IsmsHomeTest.requestsRunning());
		// A second round must again wait for both sites, which shows the first failure left no
		// site counted as answered.
		for (int round = 0; round < 2; round++) {
			// The default site goes through the proxy: here a socket that answers nothing and fails when closed.
			try (ServerSocket silent = new ServerSocket(0)) {
				System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
				pull(list);
				// Counts threads with a NetRequestOnThread frame on their stack; exactly one means
				// only the proxied request is still waiting.
				waitFor(() -> Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
						.anyMatch(e -> e.getClassName().startsWith(NetRequestOnThread.class.getName()))).count() == 1);
				// The second site has answered; the list still waits for the first.
				assertEquals(0, list.getAdapter().getView(0, null, list).getPaddingTop());
			}
			// Leaving the try closes the socket and fails the hung request; the wait lets the next
			// round start with no request running.
			waitFor(() -> !IsmsHomeTest.requestsRunning());
		}
	}

	@Test
	public void aRefreshErrorAfterLeavingTheListShowsNothing() throws Exception {
		IsmsHome home = IsmsHomeTest.openHome();
		// A changed security code is meant to make the refresh end in an error while the user is
		// elsewhere.
		writePortal(PORTAL.replace("\"securitycode\":\"\"", "\"securitycode\":\"new\""));
		pull(list(home));
		ListView menu = home.findViewById(R.id.list);
		// 内部资料: the login screen takes the centre before the error arrives.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		// Runs the fragment switch now, so the login screen is in place before the request ends.
		home.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> !IsmsHomeTest.requestsRunning());
		assertTrue(IsmsHomeTest.centre(home) instanceof LoginFragment);
	}

	@Test
	public void filtersShowUrgentOrImportantOnly() throws Exception {
		writePortal(more(PUBLIC, false));
		IsmsHome home = IsmsHomeTest.openHome();
		ListView list = list(home);
		waitFor(() -> titles(list).size() == 10);
		// A filter starts again from the first page, also after "more".
		more(list);
		waitFor(() -> titles(list).size() == 12);
		View root = IsmsHomeTest.centre(home).getView();
		root.findViewById(R.id.right_btn).performClick();
		// The right button opens the filter bar; each filter row reloads from the first page, the
		// first two leaving one article each and all_rl bringing back ten.
		assertEquals(View.VISIBLE, root.findViewById(R.id.my_line).getVisibility());
		root.findViewById(R.id.jinji_rl).performClick();
		waitFor(() -> titles(list).equals(List.of("第一条通知")));
		root.findViewById(R.id.important_rl).performClick();
		waitFor(() -> titles(list).equals(List.of("第二条通知")));
		root.findViewById(R.id.all_rl).performClick();
		waitFor(() -> titles(list).size() == 10);
	}

	@Test
	public void storedMessagesShowWhenThePortalCannotBeReached() throws Exception {
		writePortal(PUBLIC);
		ListView first = list(IsmsHomeTest.openHome());
		waitFor(() -> titles(first).size() == 2);
		// Port 1 as the proxy makes portal requests fail, so the new home can show only what the
		// first one stored.
		System.setProperty("http.proxyPort", "1");
		IsmsHome home = Robolectric.buildActivity(IsmsHome.class).setup().get();
		ListView list = list(home);
		// The two stored titles are already shown before the warning toast, and the last assertion
		// checks they are still there after it.
		assertEquals(List.of("第二条通知", "第一条通知"), titles(list));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(home.getString(R.string.bad_net_warning), ShadowToast.getTextOfLatestToast());
		assertEquals(2, titles(list).size());
	}
}
