/*
 * Robolectric tests that drive the points and region screens from a logged-in parent's home
 * screen: daily sign-in and its bean count, gift redemption, the vaccination site list and detail,
 * the province and city pickers behind the account screen, and two screens with fixed lists. Each
 * test reaches its screen in one of two ways: openFromProfile taps a profile-tab row, waits for it
 * and follows the started activity, or AppDriver launches an intent directly. The assertions rest
 * on the seeded balance of 120 beans: one sign-in adds 5 and the first gift takes 50, so the tests
 * expect 125 and 70.
 */
package com.welvezo.cvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.welvezo.cvp.activity.MoreActivity;
import com.welvezo.cvp.activity.RecExchangeActivity;
import com.welvezo.cvp.activity.main.ExchageGiftActivity;
import com.welvezo.cvp.activity.main.RegionActivity;
import com.welvezo.cvp.activity.main.RegionCityActivity;
import com.welvezo.cvp.activity.main.RegionProvinceActivity;
import com.welvezo.cvp.activity.main.RegistrationActivity;
import com.welvezo.cvp.activity.main.VaccinationDetailActivity;
import com.welvezo.cvp.activity.main.VaccinationListActivity;
import com.welvezo.cvp.activity.profile.EditAccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Daily sign-in, gifts, the vaccination sites overview, the region pickers. */
@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {

	/**
	 * Set in setUp for every test; its tab host and views are the entry point to the profile rows.
	 */
	private HomeActivity home;

	@Before
	public void setUp() {
		// Each test starts from the seed: sign-ins and orders change the stand-in's store.
		stubserver.Backend running = stubserver.Backend.start();
		if (running != null) {
			running.stop();
		}
		// Logs in the seeded parent; the cast fails the test if the login flow lands on any screen
		// other than the home screen.
		home = (HomeActivity) AppDriver.loginParent();
		AppDriver.foreground();
	}

	@After
	public void tearDown() {
		// Runs after each test, pass or fail, as JUnit does for @After methods.
		AppDriver.settle();
	}

	/** Opens a row of the profile tab and returns the screen it starts. */
	private Activity openFromProfile(int row) {
		// The row ids belong to the follow tab, so that tab is selected first; until its rows are
		// inflated, findViewById returns null.
		home.tabHost.setCurrentTab(HomeActivity.tabIndexFollow);
		// The wait's result is ignored; if the row never appears within 10 s, the next line fails
		// with a NullPointerException rather than an assertion.
		AppDriver.waitFor(() -> home.findViewById(row) != null, 10000);
		home.findViewById(row).performClick();
		// Returns whatever activity the click started, following it for up to 10 s.
		return AppDriver.follow(10000);
	}

	/**
	 * Assumes the id names a TextView on that screen; any other view fails the cast, and a missing
	 * id gives a NullPointerException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void signInOnceADayAddsBeans() {
		Activity sign = openFromProfile(R.id.ll_my_integration);
		assertTrue(sign instanceof RegistrationActivity);
		Button button = (Button) sign.findViewById(R.id.btn_registration);
		// The button stays disabled until the screen has loaded today's state, so the balance is
		// read only after the button turns enabled.
		assertTrue(AppDriver.waitFor(button::isEnabled, 15000));
		assertEquals("120", text(sign, R.id.tv_registration_integral));

		button.performClick();
		assertTrue(AppDriver.waitFor(() -> !button.isEnabled(), 15000));
		// Worked example: the seeded 120 plus one day's sign-in of 5 gives 125.
		assertEquals("125", text(sign, R.id.tv_registration_integral));
		assertEquals("今天已签到", button.getText().toString());
	}

	@Test
	public void aSecondSignInTheSameDayIsRefused() {
		Activity first = openFromProfile(R.id.ll_my_integration);
		// A second, independent copy of the sign-in screen loads its state before the first copy
		// signs in, so its button is still enabled after the server has already recorded the day's
		// sign-in.
		Activity second = AppDriver.launch(new Intent(home, RegistrationActivity.class));
		Button secondButton = (Button) second.findViewById(R.id.btn_registration);
		assertTrue(AppDriver.waitFor(secondButton::isEnabled, 15000));
		first.findViewById(R.id.btn_registration).performClick();
		assertTrue(AppDriver.waitFor(() -> "125".equals(text(first, R.id.tv_registration_integral)), 15000));

		// This click reaches the server after the day's sign-in is recorded; the screen answers
		// with the toast and leaves the button disabled.
		secondButton.performClick();
		assertTrue(AppDriver.waitFor(() -> "今天已签到".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertFalse(secondButton.isEnabled());
		// Opened again, the screen shows the day's sign-in as done.
		Activity again = openFromProfile(R.id.ll_my_integration);
		assertTrue(AppDriver.waitFor(() -> "125".equals(text(again, R.id.tv_registration_integral)), 15000));
		assertFalse(again.findViewById(R.id.btn_registration).isEnabled());
	}

	@Test
	public void redeemAGiftTakesItsBeans() {
		Activity sign = openFromProfile(R.id.ll_my_integration);
		sign.findViewById(R.id.btn_exchange_gift).performClick();
		Activity gift = AppDriver.follow(10000);
		assertTrue(gift instanceof ExchageGiftActivity);
		AdapterView<?> grid = (AdapterView<?>) gift.findViewById(R.id.gv_exchage_gift);
		// The gift grid fills asynchronously, and the seed offers three gifts.
		assertTrue(AppDriver.waitFor(() -> grid.getAdapter().getCount() == 3, 15000));
		// Selects the first gift by passing a freshly built view for position 0 to the item click.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		((TextView) gift.findViewById(R.id.et_exchage_gift_name)).setText("李娜");
		((TextView) gift.findViewById(R.id.et_exchage_gift_telephone)).setText("13800000001");
		((TextView) gift.findViewById(R.id.et_exchage_gift_address)).setText("东城区和平里街道1号");
		// The submit button reuses the login button's id.
		gift.findViewById(R.id.btn_login_login).performClick();
		// Confirms the order in the dialog that the screen shows before it sends the order.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

		// The gift screen finishes itself once the order has gone through.
		assertTrue(AppDriver.waitFor(gift::isFinishing, 15000));
		Activity after = openFromProfile(R.id.ll_my_integration);
		// A fresh sign-in screen reads the balance again: 120 minus the first gift's 50 gives 70,
		// since this test does no sign-in.
		assertTrue(AppDriver.waitFor(() -> "70".equals(text(after, R.id.tv_registration_integral)), 15000));
	}

	@Test
	public void aGiftWithAnEmptyFieldIsRefusedByTheScreen() {
		// Launched directly, without the sign-in screen, because the check under test happens on
		// this screen alone.
		Activity gift = AppDriver.launch(new Intent(home, ExchageGiftActivity.class));
		AdapterView<?> grid = (AdapterView<?>) gift.findViewById(R.id.gv_exchage_gift);
		assertTrue(AppDriver.waitFor(() -> grid.getAdapter().getCount() == 3, 15000));
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		((TextView) gift.findViewById(R.id.et_exchage_gift_name)).setText("李娜");
		gift.findViewById(R.id.btn_login_login).performClick();
		// Only the name was filled, so the phone and address are still empty and the screen
		// refuses with this toast.
		assertEquals("请将兑换奖品信息填写完整", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void vaccinationSitesShowTheirWorkingHours() {
		Activity list = openFromProfile(R.id.ll_vac_location);
		assertTrue(list instanceof VaccinationListActivity);
		AdapterView<?> sites = (AdapterView<?>) list.findViewById(R.id.district_list);
		// The parent's two sites; the district row is left out by the screen.
		assertTrue(AppDriver.waitFor(() -> sites.getAdapter().getCount() == 2, 15000));
		// Opens the first site's detail.
		sites.performItemClick(sites.getAdapter().getView(0, null, sites), 0, 0);
		Activity detail = AppDriver.follow(10000);
		assertTrue(detail instanceof VaccinationDetailActivity);
		assertEquals("拱北社区卫生服务中心", text(detail, R.id.tv_vl_name));
		assertEquals("电话：0756-8888001", text(detail, R.id.tv_vl_phone));
		// The working hours arrive later than the name and phone, so they are waited for, while
		// the other two fields are asserted at once.
		assertTrue(AppDriver.waitFor(
				() -> "工作时间:每日: 08:00-11:30(国家法定假日除外)".equals(text(detail, R.id.tv_vl_time)), 15000));
	}

	@Test
	public void provinceAndCityPickersFillTheAccountsRegion() {
		Activity account = openFromProfile(R.id.ll_my_info);
		assertTrue(account instanceof EditAccountActivity);
		account.findViewById(R.id.ll_edit_location).performClick();
		Activity province = AppDriver.follow(10000);
		assertTrue(province instanceof RegionProvinceActivity);
		AdapterView<?> provinces = (AdapterView<?>) province.findViewById(R.id.list);
		// The province list is full as soon as the screen starts, so it is counted without
		// waiting.
		assertEquals(4, provinces.getAdapter().getCount());
		// Picks the fourth of the four provinces, passing no view, only the position and an id.
		provinces.performItemClick(null, 3, 0);
		Activity city = AppDriver.follow(10000);
		assertTrue(city instanceof RegionCityActivity);
		AdapterView<?> cities = (AdapterView<?>) city.findViewById(R.id.list);
		assertEquals(3, cities.getAdapter().getCount());
		// Picks the third of the three cities.
		cities.performItemClick(null, 2, 0);

		// The host hands each result back to the screen that asked for it.
		shadowOf(province).receiveResult(city.getIntent(), shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		shadowOf(account).receiveResult(province.getIntent(), shadowOf(province).getResultCode(),
				shadowOf(province).getResultIntent());
		// The account screen shows the province and the city joined by a single space.
		assertEquals("广东省 珠海市", text(account, R.id.tv_edit_location));
	}

	@Test
	public void moreAndExchangeRecordsShowWhatTheirCodeShows() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().visible().get();
		// Robolectric sends no window focus change by itself, so focus is delivered by hand before
		// the grid is counted.
		more.onWindowFocusChanged(true);
		assertEquals(9, ((AdapterView<?>) more.findViewById(R.id.gview)).getAdapter().getCount());
		// The account row of the More screen opens the exchange records.
		more.findViewById(R.id.ll_accout).performClick();
		Activity records = AppDriver.follow(10000);
		assertTrue(records instanceof RecExchangeActivity);
		assertEquals(9, ((AdapterView<?>) records.findViewById(R.id.listview)).getAdapter().getCount());
		// RegionActivity, which nothing opens either, lists the provinces.
		Activity regions = AppDriver.launch(new Intent(home, RegionActivity.class));
		assertEquals(4, ((AdapterView<?>) regions.findViewById(R.id.list)).getAdapter().getCount());
	}
}
