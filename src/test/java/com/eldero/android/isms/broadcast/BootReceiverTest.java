/*
 * Checks the boot broadcast. With a stored site that has a name, it must start HeartbeatService,
 * and the created service sends the portal a receipt with state 2 and that name. With an empty
 * site name nothing starts. Destroying the service must also end its worker thread.
 */
package com.eldero.android.isms.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.eldero.PortalTestBase;
import com.eldero.model.dao.SiteData;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.HeartbeatService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

import java.util.Map;

public class BootReceiverTest extends PortalTestBase {

	/**
	 * Stores one site that points at the fake portal, with suuid s1 and an empty security code;
	 * the tests vary only the name.
	 */
	private void addSite(String name) {
		SiteEntity site = new SiteEntity();
		site.setUrl(portal.url());
		site.setSecuritycode("");
		site.setName(name);
		site.setSuuid("s1");
		new SiteData(RuntimeEnvironment.getApplication()).insertSite(site);
	}

	@Test
	public void bootStartsTheHeartbeatWhichSendsAState2Receipt() {
		Application app = RuntimeEnvironment.getApplication();
		addSite("张三");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(() -> true);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(HeartbeatService.class.getName(), started.getComponent().getClassName());
		// The shadow only records the start intent, so the service is built from that intent and
		// created here before the test waits for its receipt.
		Robolectric.buildService(HeartbeatService.class, started).create();
		waitFor(() -> !portal.receipts().isEmpty());
		Map<String, String> receipt = portal.receipts().get(0);
		assertEquals("2", receipt.get("state"));
		assertEquals("张三", receipt.get("uname"));
	}

	@Test
	public void aDestroyedHeartbeatEndsItsThread() throws Exception {
		ServiceController<HeartbeatService> beat = Robolectric.buildService(HeartbeatService.class).create();
		// Reads the private mThread by reflection because the service exposes no thread; renaming
		// that field breaks this test.
		Field field = HeartbeatService.class.getDeclaredField("mThread");
		field.setAccessible(true);
		Thread thread = (Thread) field.get(beat.get());
		beat.destroy();
		// The join waits at most 5 s, so a thread that keeps running fails the assertion instead
		// of hanging the test.
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void bootStartsNothingWithoutANamedSite() {
		Application app = RuntimeEnvironment.getApplication();
		addSite("");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(() -> true);
		assertNull(shadowOf(app).getNextStartedService());
	}
}
