/*
 * Checks the QR home screen: its scan text opens the scanner with "QRHome" as the from extra and
 * closes itself, and a back key finishes both the home and a scanner opened earlier.
 */
package com.eldero.android.isms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.eldero.PortalTestBase;
import com.eldero.android.sdfwn.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class QRHomeTest extends PortalTestBase {

	@Test
	public void theScanTextOpensTheScanner() {
		QRHome home = Robolectric.buildActivity(QRHome.class).setup().get();
		home.findViewById(R.id.scanqr_txt).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ScanQRcode.class.getName(), next.getComponent().getClassName());
		assertEquals("QRHome", next.getStringExtra("from"));
		assertTrue(home.isFinishing());
	}

	@Test
	public void backClosesEveryScreen() {
		ScanQRcode scan = ScanQRcodeTest.scanner("categoryManage");
		QRHome home = Robolectric.buildActivity(QRHome.class).setup().get();
		// The back key goes through dispatchKeyEvent, and the scanner built before home, with a
		// different from extra, is closed along with it.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(scan.isFinishing());
		assertTrue(home.isFinishing());
	}
}
