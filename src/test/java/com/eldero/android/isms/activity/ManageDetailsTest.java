/*
 * Checks the detail screen for one managed category. Taps on its rows send a switch to the portal
 * and, once it answers, change the stored category and the views shown. It builds on the helpers
 * and portal text of CategoryManageTest, opening management with the default site and tapping the
 * 通知公告 row. Each switch is asynchronous, so every check first waits for a view or the portal log
 * to change. A changed security code in the portal makes it refuse switches, and a proxy port of 1
 * makes requests fail.
 */
package com.eldero.android.isms.activity;

import static com.eldero.android.isms.activity.CategoryManageTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.eldero.PortalTestBase;
import com.eldero.android.sdfwn.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ManageDetailsTest extends PortalTestBase {

	/** The category 通知公告 as management opens it. */
	private ManageDetails openLeaf() throws Exception {
		addSite(DEFAULT, "");
		// The intent produced by tapping the row is used to build the detail screen directly.
		return Robolectric.buildActivity(ManageDetails.class,
				tap(open().get(), "通知公告")).setup().get();
	}

	@Test
	public void switchesReceivingAndSubscription() throws Exception {
		ManageDetails d = openLeaf();
		TextView sub = d.findViewById(R.id.txt_is_sub);
		assertEquals("已订阅", sub.getText().toString());
		assertTrue(shown(d, R.id.is_open_one));

		d.findViewById(R.id.close_news_rl).performClick();
		waitFor(() -> shown(d, R.id.is_open_two));
		// Each switch is the category id and the new value joined with an underscore: closing
		// receiving sends "10_0" and stores "1" as isReceive, and opening sends "10_1" and stores
		// "0".
		assertEquals("10_0", portal.switches().get(0).get("switchs"));
		assertEquals("1", category("10").getIsReceive());
		d.findViewById(R.id.open_news_rl).performClick();
		waitFor(() -> shown(d, R.id.is_open_one));
		assertEquals("10_1", portal.switches().get(1).get("switchs"));
		assertEquals("0", category("10").getIsReceive());

		d.findViewById(R.id.img_is_sub).performClick();
		// Unsubscribing sends "10_0", stores "1" as isSub and hides the open row; subscribing
		// again sends "10_1" and stores "0".
		waitFor(() -> "未订阅".equals(sub.getText().toString()));
		assertEquals("10_0", portal.switches().get(2).get("switchs"));
		assertEquals("1", category("10").getIsSub());
		assertEquals(View.GONE, d.findViewById(R.id.open_news_rl).getVisibility());
		d.findViewById(R.id.img_is_sub).performClick();
		waitFor(() -> "已订阅".equals(sub.getText().toString()));
		assertEquals("10_1", portal.switches().get(3).get("switchs"));
		assertEquals("0", category("10").getIsSub());
	}

	@Test
	public void aRefusedSwitchChangesNothingAndAFailedOneShowsItsText() throws Exception {
		ManageDetails d = openLeaf();
		writePortal(MANAGED.replace("\"securitycode\":\"\"", "\"securitycode\":\"other\""));
		d.findViewById(R.id.close_news_rl).performClick();
		// Waits on the dialog closing rather than on the log, because a refused switch leaves the
		// log empty.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(portal.switches().isEmpty());
		assertTrue(shown(d, R.id.is_open_one));
		assertEquals("0", category("10").getIsReceive());

		// With requests failing, the toast shows bad_net_warning and the receiving state stays as
		// it was.
		System.setProperty("http.proxyPort", "1");
		d.findViewById(R.id.close_news_rl).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(d.getString(R.string.bad_net_warning), ShadowToast.getTextOfLatestToast());
		assertTrue(shown(d, R.id.is_open_one));
	}

	@Test
	public void aRefusedUnsubscribeLeavesTheNextTapAnUnsubscribe() throws Exception {
		ManageDetails d = openLeaf();
		writePortal(MANAGED.replace("\"securitycode\":\"\"", "\"securitycode\":\"other\""));
		d.findViewById(R.id.img_is_sub).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// After a refusal the screen still counts as subscribed, so the next tap, with the portal
		// accepting again, sends an unsubscribe "10_0" as the first recorded switch.
		writePortal(MANAGED);
		d.findViewById(R.id.img_is_sub).performClick();
		waitFor(() -> !portal.switches().isEmpty());
		assertEquals("10_0", portal.switches().get(0).get("switchs"));
	}

	@Test
	public void aClosedDetailPageLeavesTheScreenList() throws Exception {
		addSite(DEFAULT, "");
		ActivityController<ManageDetails> c = Robolectric.buildActivity(ManageDetails.class, tap(open().get(), "通知公告")).setup();
		// Setup adds the screen to IsmsApplication.activities, and destroying it takes it out
		// again even after the back button has finished it.
		assertTrue(IsmsApplication.activities.contains(c.get()));
		c.get().findViewById(R.id.back).performClick();
		c.pause().stop().destroy();
		assertFalse(IsmsApplication.activities.contains(c.get()));
	}
}
