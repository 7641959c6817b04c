/*
 * Tests the category management list and supplies helpers that the other activity tests reuse.
 * `addSite` registers a site and loads its categories, and `open` builds the screen. `row`,
 * `rows`, `tap`, `shown` and `category` read list rows, started intents, view visibility and
 * stored categories. The list shows each site followed by its categories. The test covers
 * expanding a branch, collapsing through the icons, and which screen each row, the add button and
 * back lead to.
 */
package com.eldero.android.isms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.PortalTestBase;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.entity.CategoryEntity;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.CategoryService;
import com.eldero.model.service.SiteService;
import com.eldero.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class CategoryManageTest extends PortalTestBase {
	/** The default site's url, as MySelfSplash registers it. */
	static final String DEFAULT = "http://isms.example/isms2/";
	/** PORTAL with 10 public (ispublic 1), a branch 30 with the public leaf 31, and a second site. */
	static final String MANAGED = PORTAL.replace("\"ispublic\":2", "\"ispublic\":1")
			.replace("\"sites\":[", "\"sites\":[{\"securitycode\":\"two\",\"suuid\":\"s2\",\"sname\":\"第二站点\"},")
			.replace("\"categories\":[", "\"categories\":["
					+ "{\"id\":\"30\",\"name\":\"专题\",\"parid\":\"0\",\"haveson\":1,\"ispublic\":1,\"lv\":\"1\",\"orderid\":\"3\"},"
					+ "{\"id\":\"31\",\"name\":\"专题一\",\"parid\":\"30\",\"haveson\":0,\"ispublic\":1,\"lv\":\"2\",\"orderid\":\"4\"},");

	/** Registers a site and loads its categories through the app's own services. */
	static SiteEntity addSite(String url, String code) throws Exception {
		// Always writes `MANAGED` first, so the portal answers with both sites and the extra
		// categories whatever url is passed.
		writePortal(MANAGED);
		Context app = RuntimeEnvironment.getApplication();
		SiteEntity site = new SiteEntity();
		site.setUrl(url);
		site.setSecuritycode(code);
		site.setName("");
		new SiteService(app).requestServerPar(site);
		// `requestServerPar` fills `suuid` asynchronously; waiting on it makes sure the site is
		// known before its categories are requested.
		waitFor(() -> site.getSuuid() != null);
		new CategoryService(app).requestCategoryInfo(site, -1, false);
		// Category 10 reads "1" only after this site's category reply has been saved, which marks
		// the end of the load.
		waitFor(() -> "1".equals(new CategoryService(app).getIspublic("10", site.getSuuid())));
		return site;
	}

	/** Category management as the menu's manage button opens it. */
	static ActivityController<CategoryManage> open() {
		return Robolectric.buildActivity(CategoryManage.class,
				new Intent(RuntimeEnvironment.getApplication(), CategoryManage.class)).setup();
	}

	static View row(Activity manage, int position) {
		ListView list = manage.findViewById(R.id.list);
		// Builds the row fresh from the adapter instead of reading the ListView's laid-out
		// children, so every position can be read and clicked whatever the layout.
		return list.getAdapter().getView(position, null, list);
	}

	static List<String> rows(Activity manage) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < ((ListView) manage.findViewById(R.id.list)).getAdapter().getCount(); i++) {
			names.add(((TextView) row(manage, i).findViewById(R.id.category_txt)).getText().toString());
		}
		return names;
	}

	/** Taps the row of that name and returns the screen it starts. */
	static Intent tap(Activity manage, String name) {
		row(manage, rows(manage).indexOf(name)).performClick();
		// The intent the row click started, or null if it started nothing.
		return shadowOf(manage).getNextStartedActivity();
	}

	static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static CategoryEntity category(String id) {
		// Linear search over all stored categories; returns null if no id matches.
		for (CategoryEntity c : new CategoryService(RuntimeEnvironment.getApplication()).getAllCategoryInfo()) {
			if (id.equals(c.getCategoryid())) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void listsSitesAndCategoriesAndOpensTheirScreens() throws Exception {
		addSite(DEFAULT, "");
		// Set beforehand so the end of the test shows that leaving by back leaves it true.
		Constants.refreshHome = true;
		CategoryManage manage = open().get();
		assertEquals(List.of("示例站点", "专题", "内部资料", "通知公告"), rows(manage));
		// Tapping the branch at row 1 expands it, inserting its leaf below it. Tapping the
		// branch's icon and then the site's icon collapses everything to the site row, and another
		// tap on the site icon shows the top level again without the leaf.
		row(manage, 1).performClick();
		assertEquals(List.of("示例站点", "专题", "专题一", "内部资料", "通知公告"), rows(manage));
		row(manage, 1).findViewById(R.id.icon).performClick();
		row(manage, 0).findViewById(R.id.icon).performClick();
		assertEquals(List.of("示例站点"), rows(manage));
		row(manage, 0).findViewById(R.id.icon).performClick();
		assertEquals(List.of("示例站点", "专题", "内部资料", "通知公告"), rows(manage));

		// A leaf row opens `ManageDetails` with the category id, a site row opens
		// `CategoryManageDetails` with the `SiteEntity`, and add opens `ScanQRcode` marked as
		// coming from `categoryManage`.
		Intent leaf = tap(manage, "通知公告");
		assertEquals(ManageDetails.class.getName(), leaf.getComponent().getClassName());
		assertEquals("10", leaf.getStringExtra("id"));
		Intent site = tap(manage, "示例站点");
		assertEquals(CategoryManageDetails.class.getName(), site.getComponent().getClassName());
		assertEquals("s1", ((SiteEntity) site.getSerializableExtra("siteEntity")).getSuuid());
		manage.findViewById(R.id.add_btn).performClick();
		Intent add = shadowOf(manage).getNextStartedActivity();
		assertEquals(ScanQRcode.class.getName(), add.getComponent().getClassName());
		assertEquals("categoryManage", add.getStringExtra("from"));

		manage.findViewById(R.id.back_btn).performClick();
		assertTrue(manage.isFinishing());
		assertTrue(Constants.refreshHome);
	}
}
