/*
 * Runs the app's remaining jobs end to end against the shared local backend: push binding and
 * messages, notification taps, crash reports, favourites, sharing, the news and school screens,
 * the pages' script bridge, the Yuer pages, the message centre and the home tiles, banner and
 * splash. Each test signs in or starts the app through AppDriver, drives views and broadcasts, and
 * checks both the screens and the backend tables reached through store(). Those tables outlive a
 * test, so each instance copies the favourites and messages tables when it is built, and
 * restoreStore puts them back afterwards.
 */
package com.welvezo.cvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.github.mikephil.charting.ZXXSchoolActivity2;
import com.google.gson.JsonObject;
import com.testin.agent.crash.CrashHandler;
import com.welvezo.cvp.activity.CommonDetailActivity;
import com.welvezo.cvp.activity.forum.FirendsPersonalPostDetailActivity;
import com.welvezo.cvp.activity.info.NewsActivity;
import com.welvezo.cvp.activity.profile.WebViewFeedBackActivity;
import com.welvezo.cvp.adapter.MessageAdapter;
import com.welvezo.cvp.manager.AppValueUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.widget.DialogManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Push, share, web pages, crash reports and the remaining screens. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {

	/**
	 * Field initialisers run when JUnit builds the instance, just before each test, so these
	 * copies hold the tables as the test found them.
	 */
	private final List<JsonObject> favorites = new ArrayList<JsonObject>(store().table("favorites"));
	private final List<JsonObject> messages = new ArrayList<JsonObject>(store().table("messages"));

	/**
	 * The stand-in's store outlives a test: once the app's answers are in, favourites and messages go back to what
	 * they were.
	 */
	@After
	public void restoreStore() {
		AppDriver.settle();
		// The copies hold the same JsonObject rows, not clones. Only rows added or removed are
		// undone, not properties set on a row in place, such as a channel id on an account or a
		// sent flag on a message.
		store().table("favorites").clear();
		store().table("favorites").addAll(favorites);
		store().table("messages").clear();
		store().table("messages").addAll(messages);
	}

	/**
	 * Each call goes through Backend.start() and reads its store field. Every caller in this class
	 * reads the tables that way.
	 */
	private static stubserver.Store store() {
		return stubserver.Backend.start().store;
	}

	private static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The shadow keeps every notification posted through the system service, so an empty list
		// means the app posted none.
		return shadowOf(nm).getAllNotifications();
	}

	@Test
	public void baiduPushBindsTheChannelNotifiesAndRefreshesTheUnreadCount() {
		// The badge reaching "1" shows that the home screen's own unread-count fetch has come
		// back. Only then can a later change to "2" be put down to the push.
		final HomeActivity home = (HomeActivity) AppDriver.loginParent();
		final TextView badge = (TextView) home.findViewById(R.id.tv_func_appointment_number);
		assertTrue(AppDriver.waitFor(() -> "1".equals(badge.getText().toString()), 10000));
		Application app = RuntimeEnvironment.getApplication();
		// The account row is looked up by the signed-in user's token, so the channel id can be
		// checked on that user's row.
		final JsonObject account = store().account(PrefsUtil.getUser(home).getToken());

		// A bind result with error code 0 carries the channel id. The app must send that id to the
		// backend, and the wait below polls the account row until the id shows up.
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_BIND).putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0)
				.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, "ch-77"));
		assertTrue(AppDriver.waitFor(() -> account.has("channelId") && "ch-77".equals(account.get("channelId").getAsString()), 5000));

		// A new notice waits on the server; the push tells the app.
		JsonObject notice = store().first("messages", "id", "5001").deepCopy();
		// A copy of message 5001 with a new id is a second message on the server, which is what
		// should lift the unread count from 1 to 2.
		notice.addProperty("id", "5009");
		notice.addProperty("createDate", "2025-06-03 08:00:00");
		store().table("messages").add(notice);
		// custom_content is itself a JSON string holding JSON. In Java each inner quote becomes a
		// backslash-escaped quote inside a JSON string, so the receiver has to parse twice to read
		// type native and url notification.
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).putExtra(PushMessageReceiver.EXTRA_MESSAGE,
				"{\"title\":\"新的通知\",\"content\":\"请按时接种\",\"custom_content\":\"{\\\"type\\\":\\\"native\\\",\\\"url\\\":\\\"notification\\\"}\"}"));
		assertTrue(AppDriver.waitFor(() -> "2".equals(badge.getText().toString()), 10000));

		// The first posted notification must carry the pushed title. Tapping it must open the home
		// screen, with the custom content's url passed on as the enterUrl extra.
		Notification n = notifications().get(0);
		assertEquals("新的通知", n.extras.getString(Notification.EXTRA_TITLE));
		Intent opened = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("notification", opened.getStringExtra("enterUrl"));
	}

	@Test
	public void jpushOpenedWebNotificationOpensItsPageWithTheAppsParameters() {
		AppDriver.loginParent();
		// Sends the notification-opened broadcast a second push receiver listens for. Its extra
		// asks for a web page, not a native screen.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
				.putExtra("cn.jpush.android.EXTRA", "{\"type\":\"web\",\"url\":\"http://app-host.example/news.html\"}"));
		Intent next = null;
		// The screen starts some time after the broadcast, so this polls up to 20 times at 100 ms,
		// about 2 s, until AppDriver reports a started intent.
		for (int i = 0; i < 20 && next == null; i++) {
			AppDriver.waitFor(() -> true, 100);
			next = AppDriver.nextStarted();
		}
		assertNotNull(next);
		assertEquals(WebViewFeedBackActivity.class.getName(), next.getComponent().getClassName());
		// The trailing "?" in the expected prefix shows that the app appended its own query
		// parameters to the pushed page address.
		assertTrue(next.getStringExtra("url"), next.getStringExtra("url").startsWith("http://app-host.example/news.html?"));
	}

	@Test
	public void anUncaughtExceptionIsReportedToTheCollector() throws Exception {
		AppDriver.startBackend();
		// Counting the reports first lets the test find its own report at index before, whatever
		// earlier tests left in the table.
		int before = store().table("crashReports").size();
		// The previous default handler is saved and a capturing one installed, so the test can see
		// whether the crash handler passes the exception on. The finally block restores the
		// default handler so later tests run with it.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] forwarded = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> forwarded[0] = e);
		try {
			CrashHandler handler = CrashHandler.getInstance(RuntimeEnvironment.getApplication());
			Thread crashed = new Thread("crashed");
			IllegalStateException boom = new IllegalStateException("boom");
			// Called directly on a thread that was never started, so nothing actually crashes. The
			// assertion below expects the exception to reach the handler installed above.
			handler.uncaughtException(crashed, boom);
			assertEquals(boom, forwarded[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		// Exactly one new row must appear, and it is the one at index before. Its type and its
		// content's message tie it to this exception.
		assertEquals(before + 1, store().table("crashReports").size());
		JsonObject report = store().table("crashReports").get(before);
		assertEquals("submit", report.get("type").getAsString());
		assertTrue(report.getAsJsonObject("content").get("message").getAsString().contains("boom"));
	}

	@Test
	public void aFavouritePageOpensWithTheAppsParametersAndUnfavouriteRemovesIt() {
		HomeActivity home = (HomeActivity) AppDriver.loginParent();
		// Switches the home screen to its follow tab. The wait lets that tab's layout inflate
		// before its collection entry is tapped.
		home.tabHost.setCurrentTab(HomeActivity.tabIndexFollow);
		AppDriver.waitFor(() -> home.findViewById(R.id.ll_my_collection) != null, 3000);
		home.findViewById(R.id.ll_my_collection).performClick();
		final Activity list = AppDriver.follow(3000);
		final ListView listView = (ListView) list.findViewById(R.id.lv_data);
		assertTrue(AppDriver.waitFor(() -> listView.getAdapter().getCount() > 0, 5000));
		listView.performItemClick(null, 0, 0);
		WebViewActivity page = (WebViewActivity) AppDriver.follow(3000);
		WebView web = (WebView) page.findViewById(R.id.webView);
		String url = shadowOf(web).getLastLoadedUrl();
		// The loaded address must start with favourite 101's page and carry the token parameter.
		assertTrue(url, url.startsWith("http://fit.vaccine-app.example:81/info/?p=101") && url.contains("zt_app_token="));

		// Robolectric loads no page, so onPageFinished is called by hand. That step makes the app
		// check the page's favourite state.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		ImageButton collect = (ImageButton) page.findViewById(R.id.title_ib_right2);
		// A TRUE tag marks the page as favourited. Tapping the button then removes the favourite
		// and closes the page, and favourite 9101 must be gone from the backend.
		assertEquals(Boolean.TRUE, collect.getTag());
		collect.performClick();
		assertTrue(AppDriver.waitFor(page::isFinishing, 5000));
		assertNull(store().first("favorites", "id", "9101"));
	}


	@Test
	public void sharingTheAppThroughAPlatformPostsTheShare() {
		HomeActivity home = (HomeActivity) AppDriver.loginParent();
		String me = PrefsUtil.getUser(home).getUserInfo().getId();
		// Counts this user's favourite rows first, because sharing is recorded as rows in the same
		// table.
		int before = store().where("favorites", "staffId", me).size();
		home.tabHost.setCurrentTab(HomeActivity.tabIndexFollow);
		AppDriver.waitFor(() -> home.findViewById(R.id.ll_share) != null, 3000);
		home.findViewById(R.id.ll_share).performClick();
		Activity share = AppDriver.follow(3000);
		share.findViewById(R.id.title_ib_right).performClick();
		// A 200 ms wait, since the condition is always true, lets the share dialog open before it
		// is read as the latest dialog.
		AppDriver.waitFor(() -> true, 200);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ArrayList<View> wechat = new ArrayList<View>();
		// The platform button is found by its visible label anywhere in the dialog's window; the
		// first match is tapped.
		dialog.getWindow().getDecorView().findViewsWithText(wechat, "Wechat", View.FIND_VIEWS_WITH_TEXT);
		wechat.get(0).performClick();
		// The listener posts the app's share (97), MyOnekeyShare the shared page (98).
		assertTrue(AppDriver.waitFor(() -> store().where("favorites", "staffId", me).size() == before + 2, 5000));
		// Collects the type of every row the user has, so the failure message lists what was
		// actually stored.
		List<String> types = new ArrayList<String>();
		for (JsonObject row : store().where("favorites", "staffId", me)) {
			types.add(row.get("type").getAsString());
		}
		assertTrue(types.toString(), types.contains("97") && types.contains("98"));
	}


	@Test
	public void newsListOpensAnItemsDetailAndTheSchoolScreenOpensItsNext() {
		AppDriver.startBackend();
		Activity news = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class));
		ListView list = (ListView) news.findViewById(R.id.list_news);
		// The news list must hold the backend's two items. Tapping the second one must start the
		// detail screen with that item's title as its name extra.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		Intent detail = AppDriver.nextStarted();
		assertEquals(CommonDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("早产宝宝要怎么打疫苗", detail.getStringExtra("name"));

		Activity school = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MyZXXSchoolActivity.class));
		school.findViewById(R.id.button1_test).performClick();
		// The school screen's test button must open the next school screen within a second.
		assertTrue(AppDriver.follow(1000) instanceof ZXXSchoolActivity2);
	}


	@Test
	public void thePagesBridgeAnswersGetAppParamsWithTheUsersToken() throws Exception {
		Activity home = AppDriver.loginParent();
		Intent open = new Intent(home, WebViewActivity.class).putExtra("urlPath", "http://fit.vaccine-app.example:81/info/?p=7");
		WebViewActivity page = (WebViewActivity) AppDriver.launch(open);
		WebView web = (WebView) page.findViewById(R.id.webView);
		// Finishing the page by hand lets the app register its script bridge on the web view.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		Object bridge = shadowOf(web).getJavascriptInterface("WVJBInterface");
		// The bridge object's type is not visible here, so its send method is called by reflection
		// with a handler name, no data and callback id cb1.
		bridge.getClass().getMethod("send", String.class, String.class, String.class).invoke(bridge, "getAppParams", null, "cb1");
		AppDriver.waitFor(() -> shadowOf(web).getLastEvaluatedJavascript().contains("_reply"), 2000);
		String reply = shadowOf(web).getLastEvaluatedJavascript();
		// The reply is script run in the page: the bridge's _reply call with cb1, carrying the
		// signed-in user's token.
		assertTrue(reply, reply.startsWith("WebViewJavascriptBridge._reply(\"cb1\",")
				&& reply.contains("\"token\":\"" + PrefsUtil.getUser(home).getToken() + "\""));

		// An outside page, opened in the feedback web view, gets no user parameters.
		Activity outside = AppDriver.launch(new Intent(home, WebViewFeedBackActivity.class).putExtra("url", "http://www.vendor.example/"));
		WebView other = (WebView) outside.findViewById(R.id.webView);
		shadowOf(other).getWebViewClient().onPageFinished(other, shadowOf(other).getLastLoadedUrl());
		bridge = shadowOf(other).getJavascriptInterface("WVJBInterface");
		bridge.getClass().getMethod("send", String.class, String.class, String.class).invoke(bridge, "getAppParams", null, "cb2");
		// String.valueOf turns a null last script into the text "null", so polling before any
		// script has run does not throw.
		AppDriver.waitFor(() -> String.valueOf(shadowOf(other).getLastEvaluatedJavascript()).contains("cb2"), 2000);
		// The feedback view's outside page gets an empty object for the same call.
		assertEquals("WebViewJavascriptBridge._reply(\"cb2\",{})", shadowOf(other).getLastEvaluatedJavascript());
	}


	@Test
	public void yuerPagesOpenOnTheBabysAgeAndTheAgeMenuSwitchesThePage() {
		Activity home = AppDriver.loginParent();
		YuerWebViewActivity page = (YuerWebViewActivity) AppDriver.launch(new Intent(home, YuerWebViewActivity.class));
		WebView web = (WebView) page.findViewById(R.id.webView);
		TextView title = (TextView) page.findViewById(R.id.title_ll_tv);
		String first = shadowOf(web).getLastLoadedUrl();
		// The first page opens on the baby's age, taken from the signed-in user, with the token
		// parameter.
		assertTrue(first, first.startsWith("http://fit.vaccine-app.example:81/yuer/?age=") && first.contains("zt_app_token="));

		// Tapping the title opens a popup with two lists. Picking row 2 in the first and row 1 in
		// the second must set both the title and the age and cat parameters of the page loaded
		// next.
		page.findViewById(R.id.title_ll).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) menu.findViewById(R.id.lv_dat1)).performItemClick(null, 2, 2);
		((ListView) menu.findViewById(R.id.lv_dat2)).performItemClick(null, 1, 1);
		assertEquals("1-3个月", title.getText().toString());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://fit.vaccine-app.example:81/yuer/?age=2&cat=2"));
	}


	@Test
	public void aTabPageIsFavouritedWithItsFirstImageAndUnfavourited() {
		Activity home = AppDriver.loginParent();
		String me = PrefsUtil.getUser(home).getUserInfo().getId();
		Intent open = new Intent(home, WebViewTabActivity.class).putExtra("urlPath", "http://fit.vaccine-app.example:81/info/?p=8");
		WebViewTabActivity page = (WebViewTabActivity) AppDriver.launch(open);
		final WebView web = (WebView) page.findViewById(R.id.webView);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		final ImageButton collect = (ImageButton) page.findViewById(R.id.title_ib_right2);
		// The button must be shown and tagged FALSE, meaning not yet a favourite, before it is
		// tapped.
		assertTrue(AppDriver.waitFor(() -> collect.isShown() && Boolean.FALSE.equals(collect.getTag()), 3000));

		collect.performClick();
		// Favouriting asks the page by script for its first picture. The test answers the script
		// callback with a JSON string, which the app stores as the row's image address.
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"http://img.example/a.jpg\"");
		assertTrue(AppDriver.waitFor(() -> Boolean.TRUE.equals(collect.getTag()), 5000));
		// The row is found by that image address and must belong to the signed-in user.
		JsonObject row = store().first("favorites", "imageurl", "http://img.example/a.jpg");
		assertEquals(me, row.get("staffId").getAsString());

		collect.performClick();
		// A second tap unfavourites the page: the tag goes back to FALSE and the row is gone.
		assertTrue(AppDriver.waitFor(() -> Boolean.FALSE.equals(collect.getTag()), 5000));
		assertNull(store().first("favorites", "imageurl", "http://img.example/a.jpg"));
	}


	@Test
	public void aPushWithNobodyLoggedInShowsNothing() {
		AppDriver.startBackend();
		// Starts the app without signing anyone in, so a push message has no user to be shown to.
		AppDriver.startApp();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE)
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, "{\"title\":\"新的通知\",\"content\":\"请按时接种\"}"));
		// The condition never holds, so this is a plain 500 ms delay that gives the receiver time
		// to post anything it would post.
		AppDriver.waitFor(() -> false, 500);
		assertTrue(notifications().isEmpty());
	}


	@Test
	public void aMessageDeletedInTheMessageCentreStaysDeletedAfterReopeningIt() {
		final HomeActivity home = (HomeActivity) AppDriver.loginParent();
		// the home's own message fetches have come back
		AppDriver.waitFor(() -> "1".equals(((TextView) home.findViewById(R.id.tv_func_appointment_number)).getText().toString()), 10000);
		// The title's right button on the home screen opens the message centre.
		home.findViewById(R.id.title_ib_right2).performClick();
		Activity centre = AppDriver.follow(3000);
		final ListView list = (ListView) centre.findViewById(R.id.list_message);
		// The centre has fetched the new messages once the stand-in sent 5001 and the loading dialog is gone.
		final JsonObject sent = store().first("messages", "id", "5001");
		assertTrue(AppDriver.waitFor(() -> sent.has("isSend") && DialogManager.currentDialog == null, 5000));
		// Once 5001 has been sent and the loading has ended, the centre lists that single message.
		assertEquals(1, list.getAdapter().getCount());
		// The first tap of the title button and the row tap mark the row. The second tap must
		// delete the marked rows, leaving the list empty.
		centre.findViewById(R.id.title_btn_right).performClick();
		list.performItemClick(null, 0, 0);
		// the row is checked when the list draws it again
		assertTrue(AppDriver.waitFor(() -> !((MessageAdapter) list.getAdapter()).getCheckedPositions().isEmpty(), 2000));
		centre.findViewById(R.id.title_btn_right).performClick();
		assertEquals(0, list.getAdapter().getCount());
		centre.finish();

		home.findViewById(R.id.title_ib_right2).performClick();
		final Activity reopened = AppDriver.follow(3000);
		AppDriver.waitFor(() -> false, 2000); // the centre fetches new messages
		// The reopened centre has fetched again from the backend, yet must still show no rows and
		// its no-data view, so the deletion outlived the screen.
		assertEquals(0, ((ListView) reopened.findViewById(R.id.list_message)).getAdapter().getCount());
		assertTrue(reopened.findViewById(R.id.tv_nodata).isShown());
	}

	@Test
	public void aFavouritePostOpensInFull() {
		HomeActivity home = (HomeActivity) AppDriver.loginParent();
		home.tabHost.setCurrentTab(HomeActivity.tabIndexFollow);
		AppDriver.waitFor(() -> home.findViewById(R.id.ll_my_collection) != null, 3000);
		home.findViewById(R.id.ll_my_collection).performClick();
		final ListView listView = (ListView) AppDriver.follow(3000).findViewById(R.id.lv_data);
		// Waits for at least two favourites, because the second row, position 1, is the favourited
		// forum post.
		assertTrue(AppDriver.waitFor(() -> listView.getAdapter().getCount() > 1, 5000));
		listView.performItemClick(null, 1, 1);
		Activity post = AppDriver.follow(3000);
		assertTrue(post instanceof FirendsPersonalPostDetailActivity);
		// The detail screen must show the post's full text and its author among its visible texts.
		assertTrue(AppDriver.visibleTexts(post).toString(), AppDriver.visibleTexts(post).contains("宝宝打完疫苗有点低烧，大家都是怎么护理的？"));
		assertTrue(AppDriver.visibleTexts(post).contains("王医生"));
	}

	@Test
	public void theActivityAndHighlightTilesOpenTheirPagesTheBannerShowsItsPictureAndTheSplashItsAd() throws Exception {
		HomeActivity home = (HomeActivity) AppDriver.loginParent();
		// Each tile's page is fetched from the backend without query parameters and recognised by
		// its HTML title.
		assertTrue(get(pageOf(home, R.id.ll_func_verification)).contains("<title>活动</title>"));
		assertTrue(get(pageOf(home, R.id.ll_func_present)).contains("<title>精彩</title>"));

		// The banner web view shows the banner page, whose picture the stand-in serves.
		String banner = get(AppValueUtil.getHomeBanner(home).getParamMdesc());
		// With dot-all on, the whole page is replaced by the first group, the src of an img tag.
		// The greedy leading .* makes that the last img on the page. With no img the page is
		// returned unchanged, so the prefix check fails and prints the page.
		String picture = banner.replaceFirst("(?s).*<img src=\"([^\"]+)\".*", "$1");
		assertTrue(banner, picture.startsWith("http://files.example:8081/file/down/"));
		// The picture address must really serve a PNG.
		assertEquals("image/png", ((HttpURLConnection) new URL(picture).openConnection()).getContentType());

		// Started again with the login kept: the splash shows its launch ad, which can be skipped.
		AppDriver.launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		// The launcher intent starts the entry screen, and following it gives the splash, because
		// the login is still stored.
		Activity splash = AppDriver.follow(3000);
		final ImageView ad = (ImageView) splash.findViewById(R.id.iv_splash);
		// The ad counts as shown once the image view holds a bitmap drawable. Skipping it must
		// lead to the home screen.
		assertTrue(AppDriver.waitFor(() -> ad.getDrawable() instanceof BitmapDrawable, 5000));
		assertTrue(splash.findViewById(R.id.ll_skip).isShown());
		splash.findViewById(R.id.ll_skip).performClick();
		assertTrue(AppDriver.follow(3000) instanceof HomeActivity);
	}

	/** Taps a home tile and returns the page its web screen loads, without the app's parameters. */
	private static String pageOf(HomeActivity home, int tile) {
		// The tile starts the feedback web screen, which the caller's assertion expects.
		home.findViewById(tile).performClick();
		Activity page = AppDriver.follow(3000);
		assertTrue(page instanceof WebViewFeedBackActivity);
		// split takes a regular expression, so the question mark is escaped. An address without a
		// query stays whole as element 0.
		return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().split("\\?")[0];
	}

	/** The stand-in's answer to a GET, as text; fails unless it is 200. */
	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The URL is passed as the failure message, so a wrong status names the page that gave it.
		assertEquals(url, 200, conn.getResponseCode());
		return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
