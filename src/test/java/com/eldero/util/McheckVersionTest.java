/*
 * Tests the version check that the check_version row of the settings screen starts against the
 * fake portal. The same version gives an up-to-date dialog. A newer one offers an update and, once
 * accepted, downloads the apk with a progress notification and then offers to install it. A
 * missing download or a package that is not this app's leads to no install offer. A request that
 * cannot reach the portal shows the bad-network toast.
 */
package com.eldero.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.eldero.PortalTestBase;
import com.eldero.android.isms.activity.Setting;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.dao.SiteData;
import com.eldero.model.entity.SiteEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

public class McheckVersionTest extends PortalTestBase {

	/** The settings screen with the default site stored, its version row tapped. */
	private Setting checkFromSetting() {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		SiteEntity site = new SiteEntity();
		site.setUrl("http://isms.example/isms2/");
		site.setSecuritycode("");
		site.setSuuid("s1");
		new SiteData(setting).insertSite(site);
		setting.findViewById(R.id.check_version).performClick();
		return setting;
	}

	/**
	 * Returns title:message of the newest alert dialog, or an empty string before any dialog, so
	 * waitFor can poll it from the start.
	 */
	private static String latestDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : shadowOf(dialog).getTitle() + ":" + shadowOf(dialog).getMessage();
	}

	@Test
	public void theSameVersionIsUpToDate() {
		checkFromSetting();
		waitFor(() -> latestDialog().equals("版本更新提示:已是最新版本，无需更新"));
	}

	@Test
	public void aNewerVersionIsDownloadedWithProgressThenOfferedForInstall() throws Exception {
		// Copies the build's resources.ap_ into the data folder's parent under a name unique to
		// this run; that name is what the portal offers as the new apk.
		Path apk = Files.copy(Path.of("target/resources.ap_"), data.getParent().resolve("new" + System.nanoTime() + ".apk"));
		// Only the version entry changes: 1.3 instead of 1.2, with the message 修复问题 and this
		// file's name as apk.
		writePortal(PORTAL.replace("\"version\":\"1.2\",\"msg\":\"无\",\"apk\":\"app.apk\"",
				"\"version\":\"1.3\",\"msg\":\"修复问题\",\"apk\":\"" + apk.getFileName() + "\""));
		Setting setting = checkFromSetting();
		waitFor(() -> latestDialog().equals("版本更新提示:修复问题"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The 安装信息 dialog is the install offer that follows a finished download.
		waitFor(() -> latestDialog().startsWith("安装信息:"));

		NotificationManager manager = (NotificationManager) setting.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 carries RemoteViews; applying them inflates a view, so the text of
		// notify_tv can be read.
		TextView progress = (TextView) shadowOf(manager).getNotification(1).contentView.apply(setting, null)
				.findViewById(R.id.notify_tv);
		assertEquals("已下载：100%", progress.getText().toString());
		// The saved update file must match the served file byte for byte.
		assertArrayEquals(Files.readAllBytes(apk), Files.readAllBytes(Path.of(Constants.VERSION_UPDATEPATH, Constants.VERSION_UPDATENAME)));
	}

	@Test
	public void aFailedDownloadOffersNoInstallAndLeavesNoDialogOrNotification() throws Exception {
		writePortal(PORTAL.replace("\"version\":\"1.2\",\"msg\":\"无\",\"apk\":\"app.apk\"",
				"\"version\":\"1.3\",\"msg\":\"修复问题\",\"apk\":\"missing.apk\""));
		Setting setting = checkFromSetting();
		waitFor(() -> latestDialog().equals("版本更新提示:修复问题"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The newest dialog is still the closed download-progress one, so no install offer
		// followed.
		assertEquals("正在下载更新包 :请稍候...", latestDialog());
		NotificationManager manager = (NotificationManager) setting.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(manager).getNotification(1));
	}

	@Test
	public void aPackageThatIsNotThisAppsIsNotOfferedForInstall() throws Exception {
		Path apk = Files.createTempFile(data.getParent(), "other", ".apk");
		// 30000 zero bytes are not a package of this app, so after the download no update file may
		// remain.
		Files.write(apk, new byte[30000]);
		writePortal(PORTAL.replace("\"version\":\"1.2\",\"msg\":\"无\",\"apk\":\"app.apk\"",
				"\"version\":\"1.3\",\"msg\":\"修复问题\",\"apk\":\"" + apk.getFileName() + "\""));
		checkFromSetting();
		waitFor(() -> latestDialog().equals("版本更新提示:修复问题"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("正在下载更新包 :请稍候...", latestDialog());
		assertFalse(Files.exists(Path.of(Constants.VERSION_UPDATEPATH, Constants.VERSION_UPDATENAME)));
	}

	@Test
	public void aFailedRequestIsToldByAToast() {
		System.setProperty("http.proxyPort", "1");
		Setting setting = checkFromSetting();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(setting.getString(R.string.bad_net_warning), ShadowToast.getTextOfLatestToast());
	}
}
