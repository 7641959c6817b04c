/*
 * Tests the `Content` article reader. It opens articles from the category list, the recycle bin
 * and the notice list, and covers paging on, going back, offline behaviour, web and media links,
 * sharing, font size and picture browsing. `loadList` launches the splash so the default site
 * registers, then loads category 10's first page through `InfoService`. `open` builds `Content`
 * with the extras the list screens pass. `page` takes the current WebView from the
 * `ContentAdapter`, and `body` reads the HTML last loaded into it. Tests poll that HTML with
 * `waitFor` while article requests and read receipts reach the `PortalServer`.
 */
package com.eldero.android.isms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.eldero.PortalTestBase;
import com.eldero.android.base.platform.activity.PicBrowseActivity;
import com.eldero.android.isms.activity.method.WebViewInterfaceMethods;
import com.eldero.android.isms.adapter.ContentAdapter;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.dataparser.ParserContent;
import com.eldero.model.entity.CategoryEntity;
import com.eldero.model.entity.InfoEntity;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.CategoryService;
import com.eldero.model.service.InfoService;
import com.eldero.model.service.NoticeInfoService;
import com.eldero.model.service.SiteService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

public class ContentTest extends PortalTestBase {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by `loadList`; tests call it before `open`, whose "info" path and later assertions use
	 * these fields.
	 */
	private InfoService infos;
	private CategoryEntity category;

	/** The app registers its default site, then loads category 10's first page as Infolist does. */
	private ArrayList<InfoEntity> loadList() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(MySelfSplash.class, launcher).setup();
		waitFor(() -> new CategoryService(app).haveCategoryInfo());
		for (CategoryEntity c : new CategoryService(app).getCategoryInfo()) {
			// Keeps the stored entity for category 10, which both the request and the "info"
			// extras need; it stays null if 10 is absent.
			if ("10".equals(c.getCategoryid())) category = c;
		}
		// A one-element array so the handler lambda can set it; any message on the handler counts
		// as the reply.
		boolean[] loaded = {false};
		infos = new InfoService(app, new Handler(Looper.getMainLooper(), m -> loaded[0] = true));
		// The stored `s1` site is passed, so the request goes out under the site the splash
		// registered.
		infos.requestInfo(new SiteService(app).getSite("s1"), category, 1, 0, "0");
		waitFor(() -> loaded[0]);
		return infos.getInfoList("s1", "10", 1);
	}

	/** Opens Content with the extras of Infolist's item click (from "info") or RecycleInfolist's. */
	private Content open(ArrayList<InfoEntity> list, int position, String from) {
		Intent intent = new Intent(app, Content.class).putExtra("infolist", list).putExtra("position", position)
				.putExtra("nowpage", 1).putExtra("from", from);
		// Only the list path carries the site and category extras; the recycle and notice paths
		// pass none here.
		if ("info".equals(from)) {
			intent.putExtra("siteEntity", new SiteService(app).getSite("s1")).putExtra("categoryEntity", category);
		}
		return Robolectric.buildActivity(Content.class, intent).setup().get();
	}

	private static ViewPager pager(Content content) {
		return content.findViewById(R.id.viewpager);
	}

	private static WebView page(Content content) {
		return ((ContentAdapter) pager(content).getAdapter()).getCurrentWebview();
	}

	private static String body(Content content) {
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(page(content)).getLastLoadDataWithBaseURL();
		// Returns an empty string before any load, so `contains` checks simply keep waiting.
		return data == null ? "" : data.data;
	}

	@Test
	public void readsAListArticlePagesOnAndReturnsTheList() throws Exception {
		String older = "";
		// Ten older articles are added, so the first page holds 10 of the 12 and paging past its
		// end has two more to fetch.
		for (int i = 0; i < 10; i++) {
			older += "{\"id\":\"2" + i + "\",\"clasid\":\"10\",\"title\":\"旧\",\"sendtime\":\"16000000000" + i + "\",\"content\":\"旧文\"},";
		}
		writePortal(PORTAL.replace("\"articles\":[", "\"articles\":[" + older));
		ArrayList<InfoEntity> list = loadList();
		assertEquals(10, list.size());
		// Position 0 is the newest article, 101. Its body shows, a receipt naming 101 first
		// reaches the portal, and the stored item is marked read.
		Content content = open(list, 0, "info");
		waitFor(() -> body(content).contains("<p>正文二</p>") && !portal.receipts().isEmpty());
		assertEquals("101", portal.receipts().get(0).get("infoid").split(",")[0]);
		assertTrue(infos.getInfoList("s1", "10", 1).get(0).isIsread());

		pager(content).setCurrentItem(9);
		// Moving to the last page, index 9, fetches the next list page and grows the pager to 12.
		waitFor(() -> pager(content).getAdapter().getCount() == 12);
		content.findViewById(R.id.back_btn).performClick();
		// Back sets result code 33 and returns the grown list of 12 to the caller.
		assertEquals(33, shadowOf(content).getResultCode());
		assertEquals(12, ((ArrayList<?>) shadowOf(content).getResultIntent().getSerializableExtra("infolist")).size());

		// Opened again without the portal, the article is read from the saved file.
		System.setProperty("http.proxyPort", "1");
		Content again = open(list, 0, "info");
		waitFor(() -> body(again).contains("<p>正文二</p>"));
	}

	/** A WebView that, as on a device, refuses calls from another thread than the main one. */
	@Implements(WebView.class)
	public static class MainThreadWebView extends ShadowWebView {
		@Implementation
		@Override
		protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
			// Throws when called off the main thread, so the test fails if the article is loaded
			// into the WebView from a request thread.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				throw new IllegalStateException("WebView called from " + Thread.currentThread().getName());
			}
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		}
	}

	@Test
	@Config(shadows = MainThreadWebView.class)
	public void theArticleIsShownFromTheMainThread() {
		Content content = open(loadList(), 0, "info");
		waitFor(() -> body(content).contains("<p>正文二</p>"));
	}

	@Test
	public void aBrokenArticleReplyParsesToNoArticle() {
		// A truncated JSON reply yields null rather than a partly filled article.
		assertNull(new ParserContent().parserContent("{\"title\":\"标题\""));
	}

	@Test
	public void readsADeletedArticleFromTheRecycleBin() {
		// Index 1 is the older article, 100. Once it is moved to the recycle bin and opened from
		// there, its body still loads, a receipt for 100 is sent and the recycle entry is marked
		// read.
		InfoEntity deleted = loadList().get(1);
		infos.insertInfoDelete(deleted);
		Content content = open(infos.getRecycleInfoList(1), 0, "recycleinfo");
		waitFor(() -> body(content).contains("<p>正文一</p>") && !portal.receipts().isEmpty());
		assertEquals("100", portal.receipts().get(0).get("infoid").split(",")[0]);
		assertTrue(infos.getRecycleInfoList(1).get(0).isIsread());
	}

	@Test
	public void withoutThePortalShowsOutimeAndQueuesTheReceiptForTheNextOne() {
		ArrayList<InfoEntity> list = loadList();
		// With port 1 the portal cannot be reached. The page then shows the bundled `outime.html`,
		// and 101 is kept as the site's pending receipt ids.
		System.setProperty("http.proxyPort", "1");
		Content content = open(list, 0, "info");
		waitFor(() -> "101".equals(infos.getInfoids("s1"))
				&& "file:///android_asset/outime.html".equals(shadowOf(page(content)).getLastLoadedUrl()));

		// With the real port restored, paging on sends the queued id together with the new one in
		// a single receipt, "100,101", and the stored queue is cleared.
		System.setProperty("http.proxyPort", String.valueOf(portal.port()));
		pager(content).setCurrentItem(1);
		waitFor(() -> !portal.receipts().isEmpty() && "".equals(infos.getInfoids("s1")));
		assertEquals("100,101", portal.receipts().get(0).get("infoid"));
	}

	@Test
	public void webPagesGoBackAndMediaLinksPlay() throws Exception {
		// Article 101 gains a `yurl` ending in mp3, and a new oldest article 102 has only a `yurl`
		// web page. Sorted newest first, position 2 is 102, whose address loads directly with the
		// share button gone.
		writePortal(PORTAL.replace("\"id\":\"101\",", "\"id\":\"101\",\"yurl\":\"http://m.example/a.mp3\",").replace("\"articles\":[",
				"\"articles\":[{\"id\":\"102\",\"clasid\":\"10\",\"sendtime\":\"1600000000000\",\"yurl\":\"http://w.example/p.html\"},"));
		Content content = open(loadList(), 2, "info");
		waitFor(() -> "http://w.example/p.html".equals(shadowOf(page(content)).getLastLoadedUrl()));
		assertEquals(View.GONE, content.findViewById(R.id.content_share).getVisibility());
		WebView web = page(content);
		// A link followed inside the web page loads in the same WebView. With history present,
		// goback calls `goBack` exactly once.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://w.example/q.html");
		assertEquals("http://w.example/q.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).setCanGoBack(true);
		content.findViewById(R.id.goback_btn).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		pager(content).setCurrentItem(0);
		// Article 101 is shown as generated HTML whose script redirects to its mp3 link.
		waitFor(() -> body(content).contains("window.location.href='http://m.example/a.mp3'"));
		WebView media = page(content);
		// `ShadowMediaPlayer` needs media info for the URL before it can prepare; the create
		// listener captures the player the app makes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://m.example/a.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		// An mp3 link plays in an in-app player until `STARTED`, an mp4 link starts `ACTION_VIEW`
		// with type `video/mp4`, and any other link loads in the WebView. Back then releases the
		// player, leaving it in `END`.
		shadowOf(media).getWebViewClient().shouldOverrideUrlLoading(media, "http://m.example/a.mp3");
		waitFor(() -> player[0].getState() == ShadowMediaPlayer.State.STARTED);
		shadowOf(media).getWebViewClient().shouldOverrideUrlLoading(media, "http://m.example/b.mp4");
		Intent video = shadowOf(content).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/mp4", video.getType());
		shadowOf(media).getWebViewClient().shouldOverrideUrlLoading(media, "http://w.example/r.html");
		assertEquals("http://w.example/r.html", shadowOf(media).getLastLoadedUrl());
		content.findViewById(R.id.back_btn).performClick();
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
	}

	@Test
	public void sharesChangesTheFontSizeAndOpensPictures() throws Exception {
		writePortal(PORTAL.replace("\"id\":\"101\",", "\"id\":\"101\",\"shurl\":\"http://s.example/101\","));
		Content content = open(loadList(), 0, "info");
		// The body is first rendered at the default 17px.
		waitFor(() -> body(content).contains("font-size: 17px; color"));

		content.findViewById(R.id.content_share).performClick();
		// Share starts a chooser whose `EXTRA_INTENT` is an `ACTION_SEND` carrying the title
		// directly followed by `shurl`, and the `share_completed` toast shows.
		Intent send = shadowOf(content).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("第二条通知http://s.example/101", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(content.getString(R.string.share_completed), ShadowToast.getTextOfLatestToast());

		content.findViewById(R.id.font_set).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing the first font item and confirming reloads the body at 19px.
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> body(content).contains("font-size: 19px; color"));

		// The page's JavaScript interface is registered as "methods". After `isImg` accepts the
		// IMG at `2.png`, `getUrl` with a semicolon-separated list opens `PicBrowseActivity` on
		// that picture: index 1, shown as "2/2".
		WebViewInterfaceMethods methods = (WebViewInterfaceMethods) shadowOf(page(content)).getJavascriptInterface("methods");
		assertTrue(methods.isImg("IMG", "http://p.example/2.png"));
		methods.getUrl("http://p.example/1.png;http://p.example/2.png;");
		Intent pics = shadowOf(content).getNextStartedActivity();
		PicBrowseActivity browser = Robolectric.buildActivity(PicBrowseActivity.class, pics).setup().get();
		assertEquals(1, ((ViewPager) browser.findViewById(R.id.pic_viewPager)).getCurrentItem());
		assertEquals("2/2", ((TextView) browser.findViewById(R.id.pic_toptext)).getText().toString());
		browser.findViewById(R.id.back_iv).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void theNextNoticePageOfTwoSitesIsAddedOnceAndVolumeKeysPass() throws Exception {
		CategoryManageTest.addSite(CategoryManageTest.DEFAULT, "");
		// Two sites are registered, and both read the same portal data, so each holds the same
		// articles.
		CategoryManageTest.addSite(portal.url(), "two");
		String older = "";
		for (int i = 0; i < 10; i++) {
			older += "{\"id\":\"2" + i + "\",\"clasid\":\"10\",\"title\":\"旧\",\"sendtime\":\"16000000000" + i + "\"},";
		}
		writePortal(CategoryManageTest.MANAGED.replace("\"articles\":[", "\"articles\":[" + older));
		ArrayList<SiteEntity> sites = new SiteService(app).getSiteInfo();
		int[] replies = {0};
		// Each handled message counts as one reply and is consumed; the test waits for two, one
		// per site.
		NoticeInfoService notices = new NoticeInfoService(app, new Handler(Looper.getMainLooper(), m -> ++replies[0] > 0));
		for (SiteEntity site : sites) {
			// Requests the first notice page for each site; the list passed to `Content` below
			// merges both.
			notices.requestNoticeInfo(site, 1, 1, "0", 0);
		}
		waitFor(() -> replies[0] == 2);
		Intent intent = new Intent(app, Content.class).putExtra("infolist", notices.getNoticeInfo(1, 0)).putExtra("position", 9)
				.putExtra("nowpage", 1).putExtra("from", "noticeinfo").putExtra("sitelist", sites);
		Content content = Robolectric.buildActivity(Content.class, intent).setup().get();
		// Waits until both sites' next-page requests, marked `flag=0`, reach the portal and
		// `IsmsHomeTest` reports none still running, so the count below is final.
		waitFor(() -> portal.requests().stream().filter(r -> r.contains("flag=0")).count() == 2 && !IsmsHomeTest.requestsRunning());
		// Each of the two sites holds the 12 articles: 10 pages of two rows each, no row twice.
		assertEquals(20, pager(content).getAdapter().getCount());

		// `onKeyDown` returns false for volume up, so the key passes on to the system and the
		// screen stays open.
		assertFalse(content.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(content.isFinishing());
	}
}
