/*
 * Follows a push notification click end to end. MySelfSplash first stores the categories. A
 * FEEDBACK broadcast carrying article 100 of category 10 on site s1 must then start Content. The
 * built Content must show exactly one page, send a receipt with infoid 100 and state 1, and load
 * the article body into its web view. Its back button must then start IsmsHome.
 */
package com.eldero.android.isms.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.eldero.PortalTestBase;
import com.eldero.android.isms.activity.Content;
import com.eldero.android.isms.activity.IsmsHome;
import com.eldero.android.isms.activity.MySelfSplash;
import com.eldero.android.isms.adapter.ContentAdapter;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.service.CategoryService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushMessageReceiverTest extends PortalTestBase {

	@Test
	public void aClickedNotificationOpensItsArticleAloneAndSendsTheReceipt() {
		Context app = RuntimeEnvironment.getApplication();
		// Starting from the launch intent runs the splash as the launcher would, and the wait
		// holds the click back until categories are stored.
		Robolectric.buildActivity(MySelfSplash.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		waitFor(() -> new CategoryService(app).haveCategoryInfo());

		Intent click = new Intent("com.tencent.android.tpush.action.FEEDBACK").setPackage(app.getPackageName())
				.putExtra("custom_content", "{\"id\":\"100\",\"clasid\":\"10\",\"suuid\":\"s1\",\"rstate\":1}")
				.putExtra("action_type", 0);
		app.sendBroadcast(click);
		waitFor(() -> true);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Content.class.getName(), opened.getComponent().getClassName());

		Content content = Robolectric.buildActivity(Content.class, opened).setup().get();
		ViewPager pager = content.findViewById(R.id.viewpager);
		// The receipt and the web view load both finish asynchronously, so the test waits for both
		// before checking either of them.
		waitFor(() -> !portal.receipts().isEmpty() && shadowOf(((ContentAdapter) pager.getAdapter()).getCurrentWebview())
				.getLastLoadDataWithBaseURL() != null);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("100", portal.receipts().get(0).get("infoid"));
		assertEquals("1", portal.receipts().get(0).get("state"));
		assertEquals(true, shadowOf(((ContentAdapter) pager.getAdapter()).getCurrentWebview())
				.getLastLoadDataWithBaseURL().data.contains("<p>正文一</p>"));

		content.findViewById(R.id.back_btn).performClick();
		assertEquals(IsmsHome.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
	}
}
