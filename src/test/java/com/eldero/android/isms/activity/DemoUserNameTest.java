/*
 * Tests the real-name screen that a scanned group code opens. Submitting a name sends a group
 * activation, then registers the group's site and its categories before home opens. A blank name
 * is refused without any request, and an unreachable portal ends in the network warning. The scan
 * helpers come from `ScanQRcodeTest`. Outcomes are read from the portal's recorded group
 * activations and the app's stored site.
 */
package com.eldero.android.isms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.eldero.PortalTestBase;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.CategoryService;
import com.eldero.model.service.SiteService;
import com.eldero.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class DemoUserNameTest extends PortalTestBase {

	@Test
	public void aRealNameRegistersTheGroupsSiteAndOpensHome() throws Exception {
		// The site's security code and a group G1 with that same code are written to the portal
		// data, so the scanned group resolves to this site.
		writePortal(PORTAL.replace("\"securitycode\":\"\"", "\"securitycode\":\"sc8\"")
				.replace("\"users\"", "\"groups\":[{\"groupcode\":\"G1\",\"securitycode\":\"sc8\"}],\"users\""));
		ScanQRcode scan = ScanQRcodeTest.scanner("QRHome");
		// The scanned code carries group G1 and category 10, and the scanner answers it by
		// starting `DemoUserName`.
		ScanQRcodeTest.showToCamera(scan, ScanQRcodeTest.code(portal.url(), "n8", "s8", "G1", "10", "", Constants.accessid, "2"));
		Intent opened = shadowOf(scan).getNextStartedActivity();
		assertEquals(DemoUserName.class.getName(), opened.getComponent().getClassName());

		DemoUserName demo = Robolectric.buildActivity(DemoUserName.class, opened).setup().get();
		((EditText) demo.findViewById(R.id.username_edt)).setText(" 张三 ");
		demo.findViewById(R.id.submit_btn).performClick();
		waitFor(() -> demo.isFinishing());
		assertEquals(IsmsHome.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
		Map<String, String> sent = portal.groupActivations().get(0);
		assertEquals("张三", sent.get("username"));
		assertEquals("G1", sent.get("groupcode"));
		assertEquals("10", sent.get("classficationid"));
		Context app = RuntimeEnvironment.getApplication();
		SiteEntity site = new SiteService(app).getSiteInfo().get(0);
		assertEquals("s1", site.getSuuid());
		assertEquals("sc8", site.getSecuritycode());
		assertEquals("张三", site.getName());
		// The site's two categories are stored as well, so home opens with them.
		assertEquals(2, new CategoryService(app).getAllCategoryInfo().size());
	}

	@Test
	public void anEmptyNameShowsItsToastAndSendsNothing() {
		DemoUserName demo = Robolectric.buildActivity(DemoUserName.class).setup().get();
		((EditText) demo.findViewById(R.id.username_edt)).setText("  ");
		demo.findViewById(R.id.submit_btn).performClick();
		assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(portal.requests().isEmpty());
	}

	@Test
	public void aFailedRegistrationClosesTheDialogAndSaysWhy() {
		// Port 1 stored as the qrcode url makes the registration request fail. The last dialog is
		// then closed and the `bad_net_warning` text shows.
		RuntimeEnvironment.getApplication().getSharedPreferences("qrcode", 0).edit().putString("url", "http://127.0.0.1:1/isms2").commit();
		DemoUserName demo = Robolectric.buildActivity(DemoUserName.class).setup().get();
		((EditText) demo.findViewById(R.id.username_edt)).setText("张三");
		demo.findViewById(R.id.submit_btn).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(demo.getString(R.string.bad_net_warning), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
