/*
 * Drives the app through its first screens under Robolectric: launching with and without a saved
 * token, logging in, the home tabs and tiles, a launch ad whose picture fails, and tapped push
 * notifications. Each test starts the backend and brings the app to the foreground in setUp, and
 * settles it in tearDown. The tests keep no fields. They reach the app through AppDriver, read the
 * saved user through PrefsUtil, and assert on visible texts, started intents and stored
 * preferences against the seeded parent's data.
 */
package com.welvezo.cvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.welvezo.cvp.activity.doctor.DoctorListActivity;
import com.welvezo.cvp.activity.login.LoginActivity;
import com.welvezo.cvp.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start, from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Before
	public void setUp() {
		// Started before the app is brought forward, so the first screen of every test finds the
		// backend already running.
		AppDriver.startBackend();
		AppDriver.foreground();
	}

	@After
	public void tearDown() {
		// Runs after each test, including tests whose assertion failed, as JUnit's @After does.
		AppDriver.settle();
	}

	@Test
	public void startOpensLoginWithoutTokenAndHomeWithOne() {
		// With no token saved, the launcher lands on the login screen, and the start has already
		// stored lastVersionLocal.
		Activity first = AppDriver.startApp();
		assertTrue(first instanceof LoginActivity);
		assertNotNull(PrefsUtil.getString(first, "lastVersionLocal"));

		// The cast assumes the seeded phone and password succeed, and the saved user then carries
		// a token.
		HomeActivity home = (HomeActivity) AppDriver.login(first, "13800000001", "123456");
		assertNotNull(PrefsUtil.getUser(home).getToken());
		// Finishing home first means only the saved token decides where the second start goes.
		home.finish();
		// A second start with the token saved goes straight home.
		assertTrue(AppDriver.startApp() instanceof HomeActivity);
	}

	@Test
	public void loginOpensHomeOnItsFirstTab() {
		Activity home = AppDriver.loginParent();
		assertTrue(home instanceof HomeActivity);
		// The tab shown right after login must be the one at tabIndexBase.
		assertEquals(HomeActivity.tabIndexBase, ((HomeActivity) home).tabHost.getCurrentTab());
		assertEquals("小雨妈妈", PrefsUtil.getUser(home).getUserInfo().getUserName());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() {
		Activity login = AppDriver.startApp();
		// A null result means login stayed on its screen; the toast carries the server's message
		// and no user is saved.
		assertNull(AppDriver.login(login, "13800000001", "654321"));
		assertEquals("用户名或密码错误", AppDriver.lastToast());
		assertNull(PrefsUtil.getUser(login));
	}

	@Test
	public void emptyFieldsAreRefusedByTheScreen() {
		Activity login = AppDriver.startApp();
		// Each empty field gets its own toast, the user name checked with a valid password and
		// then the password with a valid name.
		assertNull(AppDriver.login(login, "", "123456"));
		assertEquals("用户名不能为空", AppDriver.lastToast());
		assertNull(AppDriver.login(login, "13800000001", ""));
		assertEquals("密码不能为空", AppDriver.lastToast());
	}

	@Test
	public void homeTabShowsTheBabyAndItsTilesOpenTheirScreens() {
		HomeActivity home = (HomeActivity) AppDriver.loginParent();
		// The wait's result is not asserted here; the next line asserts and prints every visible
		// text if the baby's name never shows.
		AppDriver.waitFor(() -> AppDriver.visibleTexts(home).contains("小雨"), 5000);
		assertTrue(AppDriver.visibleTexts(home).toString(), AppDriver.visibleTexts(home).contains("小雨"));
		// The seeded parent has one unread notice: its tile carries the badge.
		final TextView badge = (TextView) home.findViewById(R.id.tv_func_appointment_number);
		// The badge passes only once it is both shown and reads 1, within ten seconds.
		assertTrue(AppDriver.waitFor(() -> badge.isShown() && "1".equals(badge.getText().toString()), 10000));
		// tiles and screens are parallel arrays: the tile at index i must start the screen named
		// at index i.
		int[] tiles = { R.id.ll_func_vaccine, R.id.ll_func_remind, R.id.ll_func_appointment, R.id.ll_func_grow_up,
				R.id.ll_func_doctor, R.id.ll_func_mom_school, R.id.ll_func_family };
		String[] screens = { "AllVaccineTableActivity", "RemindBabyActivity", "NoticeActivity", "BabyTimeActivity",
				"DoctorListActivity", "MomSchoolMainActivity", "ForumActivity" };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			// Each click's intent is matched by the class-name suffix, so
			// com.welvezo.cvp.activity.doctor.DoctorListActivity matches .DoctorListActivity
			// whatever its package.
			Intent started = AppDriver.nextStarted();
			assertNotNull(screens[i], started);
			assertTrue(started.getComponent().getClassName(), started.getComponent().getClassName().endsWith("." + screens[i]));
		}
	}

	@Test
	public void tabsShowInfoDoctorAndProfileWithNameAndPoints() {
		HomeActivity home = (HomeActivity) AppDriver.loginParent();
		// Tab 1 must report the id info and tab 2 doctor; tabIndexFollow shows the profile with
		// the name and the points 120.
		home.tabHost.setCurrentTab(1);
		AppDriver.waitFor(() -> "info".equals(home.currentTabId), 2000);
		assertEquals("info", home.currentTabId);
		home.tabHost.setCurrentTab(2);
		// Waits for a view of the doctor tab to exist before checking the tab id.
		AppDriver.waitFor(() -> home.findViewById(R.id.ll_root) != null, 3000);
		assertEquals("doctor", home.currentTabId);
		home.tabHost.setCurrentTab(HomeActivity.tabIndexFollow);
		assertTrue(AppDriver.waitFor(() -> AppDriver.visibleTexts(home).toString().contains("120"), 5000));
		assertTrue(AppDriver.visibleTexts(home).contains("小雨妈妈"));
	}

	@Test
	public void theInfoTabLoadsItsPage() {
		HomeActivity home = (HomeActivity) AppDriver.loginParent();
		home.tabHost.setCurrentTab(1);
		// Waits up to two seconds for the web view to exist before reading its URL.
		AppDriver.waitFor(() -> home.findViewById(R.id.info_webView) != null, 2000);
		android.webkit.WebView web = (android.webkit.WebView) home.findViewById(R.id.info_webView);
		// The page of the seeded cat info value.
		assertTrue(String.valueOf(web.getUrl()),
				String.valueOf(web.getUrl()).startsWith("http://yun.app-host.example:8081/fit-integration/app-web/info.html?"));
	}

	@Test
	public void aLaunchAdWhosePictureDoesNotLoadStillOpensHome() {
		// The seeded launch ad's picture is not on the file server.
		for (com.google.gson.JsonObject ad : stubserver.Backend.start().store.where("appValues", "paramKey", "ADLAUNCHIMAGE")) {
			// Only the file name inside paramMdesc changes, so a value ending in 9513.png now ends
			// in none.png and the rest stays as seeded.
			ad.addProperty("paramMdesc", ad.get("paramMdesc").getAsString().replace("9513.png", "none.png"));
		}
		// The first start goes through login; finishing home makes the next start a fresh launch
		// with the app values saved.
		AppDriver.login(AppDriver.startApp(), "13800000001", "123456").finish();
		// The second start, with the user's app values saved, shows the ad.
		Activity next = AppDriver.startApp();
		// On failure the message names the class actually reached instead of home.
		assertTrue(next.getClass().getName(), next instanceof HomeActivity);
	}

	@Test
	public void aTappedNativePushOpensTheScreenItNames() {
		AppDriver.loginParent();
		// The app goes to the background: pushes arrive as notifications.
		android.app.ActivityManager am = (android.app.ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Emptying the task list the activity manager reports is how the test sends the app to the
		// background.
		shadowOf(am).setTasks(java.util.Collections.emptyList());
		// Each push names its screen by url: notification opens the notice list and askDoctor the
		// doctor list, each then checked for seeded content.
		Activity notices = tapNativePush("notification");
		assertTrue(notices instanceof NoticeActivity);
		assertTrue(AppDriver.waitFor(() -> AppDriver.visibleTexts(notices).contains("接种提醒"), 5000));
		Activity doctors = tapNativePush("askDoctor");
		assertTrue(doctors instanceof DoctorListActivity);
		assertTrue(AppDriver.waitFor(() -> AppDriver.visibleTexts(doctors).contains("李医生"), 5000));
	}

	/** A Baidu push naming a native screen arrives, and its notification is tapped: the screen that opens. */
	private static Activity tapNativePush(String url) {
		// Sends the receiver's message action; custom_content is a JSON string inside the JSON, so
		// its quotes are escaped twice and unwrap to {"type":"native","url":"askDoctor"} for
		// askDoctor.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).putExtra(
				PushMessageReceiver.EXTRA_MESSAGE, "{\"title\":\"提醒\",\"content\":\"提醒\",\"custom_content\":"
						+ "\"{\\\"type\\\":\\\"native\\\",\\\"url\\\":\\\"" + url + "\\\"}\"}"));
		// A one-element array lets the lambda store the match, since a lambda may only capture
		// effectively final locals.
		final Intent[] tapped = new Intent[1];
		assertTrue(AppDriver.waitFor(() -> {
			NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Scans every posted notification and keeps the one whose saved content intent has
			// this url as enterUrl; if several match, the last wins.
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				Intent intent = shadowOf(n.contentIntent).getSavedIntent();
				if (url.equals(intent.getStringExtra("enterUrl"))) {
					tapped[0] = intent;
				}
			}
			return tapped[0] != null;
		}, 5000));
		// Drains intents already started so an earlier one is not taken for what the tap opens.
		while (AppDriver.nextStarted() != null) {
		}
		// Launching the saved content intent plays the part of tapping the notification.
		AppDriver.launch(tapped[0]);
		return AppDriver.follow(3000);
	}
}
