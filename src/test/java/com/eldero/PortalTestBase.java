/*
 * Base class for the Robolectric tests. Before each test it reuses one `PortalServer` per JVM,
 * resets its data to `PORTAL` and empties its recorded lists. It then routes HTTP through that
 * server with the proxy properties. It also resets the app's static state (the cached database
 * helper and the `Constants` flags) and deletes the saved article directory. Subclasses change the
 * server's data with `writePortal` and wait on asynchronous work with `waitFor`.
 */
package com.eldero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eldero.model.dao.DatabaseOpenHelper;
import com.eldero.util.Constants;
import com.eldero.util.FileUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import stubs.server.PortalServer;

/**
 * Runs the app against the portal stand-in on this machine. The code's fixed hosts reach it
 * through the JVM's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {
	/** One site (the default site's empty security code) with a public and a private category. */
	public static final String PORTAL = """
		{"sites":[{"securitycode":"","suuid":"s1","sname":"示例站点","icon":"","ckey":3,"key":"k1"}],
		 "categories":[
		  {"id":"10","name":"通知公告","parid":"0","haveson":0,"ispublic":2,"lv1":"10","lv2":"","lv":"1","orderid":"1"},
		  {"id":"12","name":"内部资料","parid":"0","haveson":0,"ispublic":3,"lv1":"12","lv2":"","lv":"1","orderid":"2"}],
		 "articles":[
		  {"id":"100","clasid":"10","title":"第一条通知","sendtime":"1700000000000","source":"办公室","isimportant":"3","content":"<p>正文一</p>"},
		  {"id":"101","clasid":"10","title":"第二条通知","sendtime":"1700000100000","source":"办公室","isimportant":"2","content":"<p>正文二</p>"},
		  {"id":"120","clasid":"12","title":"内部文件","sendtime":"1700000200000","source":"档案室","content":"<p>内部</p>"}],
		 "users":[{"uname":"zhang","pwd":"123456","cid":"12"}],
		 "version":{"version":"1.2","msg":"无","apk":"app.apk"}}
		""";

	/**
	 * Static, so the server and its data file outlive each test instance; both are created on the
	 * first `startPortal` only.
	 */
	protected static PortalServer portal;
	protected static Path data;

	@Before
	public void startPortal() throws Exception {
		if (portal == null) {
			data = Files.createTempFile("portal", ".json");
			portal = PortalServer.start(data);
		}
		// Rewritten every time because tests change the data with `writePortal`, and the next test
		// must see `PORTAL` again.
		writePortal(PORTAL);
		// The recorded lists are cleared so that assertions such as `get(0)` or `isEmpty` see only
		// this test's traffic.
		portal.requests().clear();
		portal.receipts().clear();
		portal.switches().clear();
		portal.activations().clear();
		portal.groupActivations().clear();
		portal.logins().clear();
		// Set on every run because tests change `http.proxyPort` to 1 to make the portal
		// unreachable, and the next test needs the real port back.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(portal.port()));
		// Each test has a fresh database file; the app keeps one open helper per process.
		Field helper = DatabaseOpenHelper.class.getDeclaredField("dbHelper");
		helper.setAccessible(true);
		// Nulls the static `dbHelper` through reflection, so the app builds a new helper for this
		// test's database instead of keeping the previous one.
		helper.set(null, null);
		// The app's flags start as a new process has them.
		Constants.isActive = true;
		Constants.isHeartbeat = false;
		Constants.content = false;
		Constants.pushcontent = false;
		Constants.refreshHome = false;
		Constants.havemore = false;
		new FileUtils().delFile(Constants.SYSTEM_ARTICLEPATH);
	}

	protected static void writePortal(String json) throws Exception {
		Files.writeString(data, json);
	}

	/** Runs the main looper until the condition holds; requests answer on background threads. */
	public static void waitFor(BooleanSupplier done) {
		// Ten-second limit; on timeout the failure lists the requests the portal saw, which shows
		// which call never came.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; requests " + portal.requests());
			}
			// Idling runs the messages that background replies posted to the main thread; the 10
			// ms sleep lets those threads progress between checks.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle after the condition holds runs any messages posted together with the state
		// the condition observed.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
