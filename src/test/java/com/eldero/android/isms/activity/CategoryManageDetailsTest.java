/*
 * Drives the per-site details screen reached from category management: pinning a site to the top
 * and back, switching all public leaf categories on and off, and deleting a site. Each test
 * registers sites with `CategoryManageTest.addSite`, opens the management list and taps a site row
 * to get the details intent. It builds that screen from the intent. Results are checked in the
 * app's stored sites and categories and in what the `PortalServer` recorded, with `waitFor`
 * pumping the main looper while requests run.
 */
package com.eldero.android.isms.activity;

import static com.eldero.android.isms.activity.CategoryManageTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.eldero.PortalTestBase;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.dao.CategoryUnsubData;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.CategoryService;
import com.eldero.model.service.InfoService;
import com.eldero.model.service.SiteService;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CategoryManageDetailsTest extends PortalTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	private static CategoryManageDetails openSite(CategoryManage manage, String name) {
		// `tap` returns the intent the site row started, and the details screen is built from it
		// as the app would launch it.
		return Robolectric.buildActivity(CategoryManageDetails.class, tap(manage, name)).setup().get();
	}

	private static void confirmDelete(CategoryManageDetails d) {
		// The positive button belongs to the confirmation dialog this click opens; callers must
		// `waitFor` the request the confirmation starts.
		d.findViewById(R.id.delete_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void pinsASiteToTheTopAndBack() throws Exception {
		addSite(DEFAULT, "");
		addSite(portal.url(), "two");
		ActivityController<CategoryManage> manage = open();
		// With two sites, row 4 is the second site, because the first site's row and its three
		// top-level categories come first.
		assertEquals("第二站点", rows(manage.get()).get(4));
		CategoryManageDetails d = openSite(manage.get(), "第二站点");
		d.findViewById(R.id.img_is_sub).performClick();
		// Pinning reorders the stored sites at once: the pinned `s2` is now first.
		assertEquals("s2", new SiteService(app).getSiteInfo().get(0).getSuuid());
		// Pause and resume make the list reload, so the new order shows and the pinned site's row
		// carries the pin label.
		manage.pause().resume();
		assertEquals(List.of("第二站点", "专题", "内部资料", "通知公告", "示例站点"), rows(manage.get()));
		TextView label = row(manage.get(), 0).findViewById(R.id.sub_category);
		assertEquals("置顶", label.getText().toString());

		// A second tap on the same screen unpins the site; after the reload the first site leads
		// again.
		d.findViewById(R.id.img_is_sub).performClick();
		manage.pause().resume();
		assertEquals("示例站点", rows(manage.get()).get(0));
	}

	@Test
	public void aPinKeptOverAPauseIsUndoneByTheNextTap() throws Exception {
		addSite(DEFAULT, "");
		ActivityController<CategoryManageDetails> d = Robolectric.buildActivity(CategoryManageDetails.class, tap(open().get(), "示例站点")).setup();
		d.get().findViewById(R.id.img_is_sub).performClick();
		assertEquals("true", new SiteService(app).getSite("s1").getIsTop());
		d.pause().resume();
		d.get().findViewById(R.id.img_is_sub).performClick();
		assertEquals("false", new SiteService(app).getSite("s1").getIsTop());
	}

	@Test
	public void receivesAllPublicLeavesOnAndOff() throws Exception {
		addSite(DEFAULT, "");
		CategoryManageDetails d = openSite(open().get(), "示例站点");
		assertTrue(shown(d, R.id.is_open_one));
		// Turning receiving on sends one switch request naming both public leaves, 10 and the
		// branch's leaf 31; a `Set` is compared because order is not fixed. Category 12, which is
		// not public, stays at "0", and the site's all-receive flag becomes "1".
		d.findViewById(R.id.close_news_rl).performClick();
		waitFor(() -> shown(d, R.id.is_open_two));
		assertEquals(Set.of("10_0", "31_0"), Set.of(portal.switches().get(0).get("switchs").split(",")));
		assertEquals("1", category("10").getIsReceive());
		assertEquals("0", category("12").getIsReceive());
		assertEquals("1", new SiteService(app).getSite("s1").getIsAllReceive());

		// Turning it off puts category 10 and the site flag back to "0".
		d.findViewById(R.id.open_news_rl).performClick();
		waitFor(() -> shown(d, R.id.is_open_one));
		assertEquals("0", category("10").getIsReceive());
		assertEquals("0", new SiteService(app).getSite("s1").getIsAllReceive());
	}

	@Test
	public void receiveAllWritesARecordForEachLeafWithoutOne() throws Exception {
		addSite(DEFAULT, "");
		CategoryManageDetails d = openSite(open().get(), "示例站点");
		// With the site's `CategoryUnsubData` rows removed first, receive-all still marks both
		// public leaves as receiving. `getAllCategoryInfo` then returns exactly those two.
		new CategoryUnsubData(app).deleteCategory("s1");
		d.findViewById(R.id.close_news_rl).performClick();
		waitFor(() -> shown(d, R.id.is_open_two));
		assertEquals("1", category("10").getIsReceive());
		assertEquals("1", category("31").getIsReceive());
		assertEquals(2, new CategoryService(app).getAllCategoryInfo().size());
	}

	@Test
	public void deletesTheSiteAfterCancellingItsActivation() throws Exception {
		SiteEntity site = addSite(DEFAULT, "");
		InfoService infos = new InfoService(app);
		// An article is loaded first so the test can show that deleting the site also removes its
		// saved articles.
		infos.requestInfo(site, category("10"), 1, 0, "");
		waitFor(() -> !infos.getInfoList("s1", "10", 1).isEmpty());
		CategoryManageDetails d = openSite(open().get(), "示例站点");
		// Push ids stored before the delete are sent with the activation record, together with
		// state "1".
		app.getSharedPreferences("Push", Context.MODE_PRIVATE).edit().putString("appid", "a1").putString("channelid", "c1").commit();
		confirmDelete(d);
		waitFor(d::isFinishing);
		assertEquals("1", portal.activations().get(0).get("state"));
		assertEquals("a1", portal.activations().get(0).get("appid"));
		assertEquals("c1", portal.activations().get(0).get("channelid"));
		assertTrue(new SiteService(app).getSiteInfo().isEmpty());
		assertFalse(new CategoryService(app).haveCategoryInfo());
		assertTrue(infos.getInfoList("s1", "10", 1).isEmpty());

		// After deleting, details returns to `CategoryManage`; with no site left, that screen
		// starts `QRHome` and finishes itself.
		Intent back = shadowOf(d).getNextStartedActivity();
		assertEquals(CategoryManage.class.getName(), back.getComponent().getClassName());
		CategoryManage manage = Robolectric.buildActivity(CategoryManage.class, back).setup().get();
		assertEquals(QRHome.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
		assertTrue(manage.isFinishing());
	}

	@Test
	public void aRefusedDeleteShowsTheServersErrorAndKeepsTheSite() throws Exception {
		addSite(DEFAULT, "");
		CategoryManageDetails d = openSite(open().get(), "示例站点");
		// A different security code in the portal data makes the delete fail. The test expects its
		// error toast, the site still stored and the details screen still open.
		writePortal(MANAGED.replace("\"securitycode\":\"\"", "\"securitycode\":\"other\""));
		confirmDelete(d);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("安全码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new SiteService(app).getSiteInfo().size());
		assertFalse(d.isFinishing());
	}
}
