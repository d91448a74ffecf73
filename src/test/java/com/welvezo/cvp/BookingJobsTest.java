/*
 * Drives the app's reminder, booking, vaccination-site and my-appointments screens end to end
 * under Robolectric against the stubserver backend. Each test reaches its screen either by tapping
 * through the app or by launching an activity from a built intent. setUp gives every test a fresh
 * backend and a foreground task, and tearDown settles the main looper so that late answers stay in
 * their own test. The private helpers find shown views by their text, tap them, follow started
 * intents to a chosen activity class, and pass a finished screen's result to its caller by hand.
 * Some tests change backend data directly, through the store of the instance that Backend.start()
 * returns.
 */
package com.welvezo.cvp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welvezo.cvp.activity.main.AppointmentActivity;
import com.welvezo.cvp.activity.main.AppointmentCalenderActivity;
import com.welvezo.cvp.activity.main.BabySelListActivity;
import com.welvezo.cvp.activity.main.VacInformedConsentActivity;
import com.welvezo.cvp.activity.main.ApptRegionProvinceActivity;
import com.welvezo.cvp.activity.profile.MyApptActivity;
import com.welvezo.cvp.activity.profile.MyApptDetailActivity;
import com.welvezo.cvp.activity.main.VacLocationActivity;
import com.welvezo.cvp.activity.remind.ChangeCityActivity;
import com.welvezo.cvp.activity.remind.RecentPlaceActivity;
import com.welvezo.cvp.activity.remind.RemindAfterDetailActivity;
import com.welvezo.cvp.activity.remind.RemindAppointmentDetailActivity;
import com.welvezo.cvp.activity.remind.RemindBabyActivity;
import com.welvezo.cvp.activity.remind.RemindTableActivity;
import com.welvezo.cvp.activity.remind.RemindTypeListActivity;
import com.welvezo.cvp.activity.remind.ServiceAfterRemind;
import com.welvezo.cvp.entity.VaccineInfoModel;
import com.welvezo.cvp.activity.remind.RemindTableDetailActivity;
import com.welvezo.cvp.map.VacLocationMap;
import com.welvezo.cvp.message.MessageBase;
import com.welvezo.cvp.message.MessageDatMust;
import com.welvezo.cvp.adapter.AppointDateAdapter;
import com.welvezo.cvp.adapter.AppointmentCalendarAdapter;
import com.welvezo.cvp.widget.LoadingDialog;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Reminders, booking a slot, vaccination sites and my appointments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BookingJobsTest {

	@Before
	public void setUp() {
		// The backend is reset first, so that the login and every fetch in the test see seeded
		// data only.
		AppDriver.startBackend();
		// Toasts are read through AppDriver.lastToast, and they only show while the app's task is
		// reported on top.
		AppDriver.foreground();
	}

	@After
	public void tearDown() {
		// Without this, an answer still in flight could land in the next test's start, before that
		// test's application exists.
		AppDriver.settle();
	}

	private static boolean waitForText(Activity screen, String text) {
		// The text must equal a whole trimmed view text, not a substring, because visibleTexts
		// trims each text and List.contains compares whole strings.
		return AppDriver.waitFor(() -> AppDriver.visibleTexts(screen).contains(text), 8000);
	}

	private static String text(Activity screen, int id) {
		// Throws ClassCastException when the id belongs to a view that is not a TextView, and
		// NullPointerException when the screen has no such id.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Waits for the app to start a screen of this class (passing over the others it starts, e.g. the permission proxy) and launches it. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T followTo(Class<T> screen) {
		// A one-element array lets the lambda hand the matching intent out; a plain local could
		// not be assigned inside it.
		Intent[] next = new Intent[1];
		assertTrue(screen.getSimpleName(), AppDriver.waitFor(() -> {
			// Each poll takes the next intent off Robolectric's queue, so started intents of other
			// classes are consumed and dropped until one matches.
			next[0] = AppDriver.nextStarted();
			return next[0] != null && next[0].getComponent().getClassName().equals(screen.getName());
		}, 8000));
		// The cast holds because the started intent's class name was just checked against screen.
		return (T) AppDriver.launch(next[0]);
	}

	/** The shown view with this text, or null. */
	private static View find(View view, String text) {
		// A hidden view hides its whole subtree, so the search skips it, as visibleTexts does.
		if (!view.isShown()) {
			return null;
		}
		// The search is depth-first in child order and returns the first exact match after
		// trimming, so a duplicated text resolves to the earlier view in the layout.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the shown text (or the nearest clickable view around it). */
	private static void tap(Activity screen, String text) {
		View view = find(screen.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		// The loop stops at the root, whose parent is not a View. If nothing on the way is
		// clickable, the root itself receives the click.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** The row of a list that shows this text. */
	private static View row(Activity screen, int listId, String text) {
		ListView list = screen.findViewById(listId);
		// Only the list's laid-out children are searched, so a row scrolled out of view is not
		// found and the call fails with the shown texts.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + AppDriver.visibleTexts(screen));
	}

	/** The user leaves a screen started for a result: its caller gets the result. */
	private static void back(Activity screen, Activity caller) {
		screen.finish();
		// The finished screen's own intent stands in as the request, and its result code and data
		// go to the caller's onActivityResult, which the app uses to pick up choices made on the
		// screen.
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Taps the row of an AdapterView that shows this text. */
	private static void tapRow(Activity screen, int listId, String text) {
		ListView list = screen.findViewById(listId);
		View row = row(screen, listId, text);
		// Child indices count from the first visible row: for example, with first visible position
		// 2 and the row as child 1, the adapter position is 3.
		int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/** A vaccination reminder of the first baby, opened as the reminder list opens it. */
	private static RemindTableDetailActivity openVaccinationReminder() {
		// Builds the extras the reminder list passes: type 2, with objectId 2001 naming the first
		// seeded baby, whose next dose is polio.
		MessageBase base = new MessageBase();
		base.setId("5001");
		base.setType(2);
		base.setObjectId("2001");
		base.setCreateDate("2026-12-01 09:00:00");
		MessageDatMust dose = new MessageDatMust();
		dose.setTitle("第2剂");
		dose.setVaccneId("0303");
		dose.setVaccneName("脊灰疫苗");
		dose.setTime("2028-03-15");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemindTableDetailActivity.class);
		intent.putExtra("msgBase", base);
		intent.putExtra("msgList", new ArrayList<MessageDatMust>(Arrays.asList(dose)));
		// Launching directly skips the list screen; the detail reads everything from these extras.
		return (RemindTableDetailActivity) AppDriver.launch(intent);
	}

	private static Intent screen(Class<? extends Activity> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** Home tile → the reminder of the first baby. */
	private static RemindBabyActivity openReminder() {
		Activity home = AppDriver.loginParent();
		home.findViewById(R.id.ll_func_remind).performClick();
		RemindBabyActivity remind = followTo(RemindBabyActivity.class);
		// The booking button's text appears once the reminder has loaded, and the visible texts
		// serve as the failure message.
		assertTrue(AppDriver.visibleTexts(remind).toString(), waitForText(remind, "立即预约"));
		return remind;
	}

	/** On the calendar: the first bookable day, then its first morning slot with places; returns the slot's places. */
	private static int pickDayAndSlot(AppointmentCalenderActivity calendar) {
		GridView days = calendar.findViewById(R.id.gridview);
		waitForBookableDay(calendar);
		int day = firstBookable(calendar);
		// The cell view comes fresh from the adapter, and the day index serves as both position
		// and id.
		days.performItemClick(days.getAdapter().getView(day, null, days), day, day);
		GridView slots = calendar.findViewById(R.id.elv_appoint_date);
		// Picking a day starts a fetch of its slots, so the slot grid may fill only after a few
		// looper steps.
		assertTrue(AppDriver.waitFor(() -> slots.getAdapter().getCount() > 0, 8000));
		AppointDateAdapter slotAdapter = (AppointDateAdapter) slots.getAdapter();
		slots.performItemClick(slotAdapter.getView(0, null, slots), 0, 0);
		// This checks that the click reached the adapter's selection, which the booking uses.
		assertEquals(0, slotAdapter.getSelectedPosition());
		// The slot's free places arrive as a string, so a non-numeric count throws
		// NumberFormatException here.
		return Integer.parseInt(slotAdapter.getServeInfo(0).getCount());
	}

	/** Waits for the calendar to show a day that can be booked, paging to the next month when this one has none left. */
	private static void waitForBookableDay(AppointmentCalenderActivity calendar) {
		// If the current month has no bookable day within 8 seconds, one month is paged ahead.
		if (!AppDriver.waitFor(() -> firstBookable(calendar) >= 0, 8000)) {
			calendar.findViewById(R.id.btn_next_month).performClick();
			// This check runs right after the click without running the looper, so the next
			// month's cells must be filled by the click itself.
			assertTrue(firstBookable(calendar) >= 0);
		}
	}

	/** The first day cell of the shown month that can be booked, or -1. */
	private static int firstBookable(AppointmentCalenderActivity calendar) {
		GridView days = calendar.findViewById(R.id.gridview);
		AppointmentCalendarAdapter adapter = (AppointmentCalendarAdapter) days.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Status 1 marks a bookable cell, and any other status is skipped.
			if (adapter.getStatus(i) == 1) {
				return i;
			}
		}
		return -1;
	}

	/** Other parents take the places left in the calendar's chosen slot. */
	private static void othersTakeTheSlot(AppointmentCalenderActivity calendar, int places) {
		GridView days = calendar.findViewById(R.id.gridview);
		GridView slots = calendar.findViewById(R.id.elv_appoint_date);
		// Uses the day and slot that pickDayAndSlot selected, because the first slot is index 0 in
		// both helpers.
		String date = ((AppointmentCalendarAdapter) days.getAdapter()).getSelectedDate();
		String start = ((AppointDateAdapter) slots.getAdapter()).getServeInfo(0).getStartTime();
		for (int i = 0; i < places; i++) {
			JsonObject booking = new JsonObject();
			booking.addProperty("companyId", "3001");
			booking.addProperty("staffId", "1002");
			// The slot's start time gets seconds appended: a start of 08:30 on the chosen day
			// becomes that day followed by 08:30:00.
			booking.addProperty("starttime1", date + " " + start + ":00");
			booking.addProperty("isstatus", true);
			// One active booking per place at site 3001 fills the slot on the backend while the
			// calendar still shows it as free.
			stubserver.Backend.start().store.table("bookings").add(booking);
		}
	}

	@Test
	public void reminderShowsEachBabysNextVaccination() {
		RemindBabyActivity remind = openReminder();
		assertTrue(waitForText(remind, "脊灰疫苗"));
		// The first baby's card shows the name, a countdown label and the dose's date.
		assertTrue(AppDriver.visibleTexts(remind).containsAll(Arrays.asList("小雨", "天后打针", "2028-03-15")));
		// The tv_vacnum text differs per baby here: 1 for the first and 6 for the second.
		assertEquals("1", text(remind, R.id.tv_vacnum));

		// iv_next pages the reminder to the next baby, whose own next vaccine replaces the card.
		remind.findViewById(R.id.iv_next).performClick();
		assertTrue(waitForText(remind, "百白破疫苗"));
		assertTrue(AppDriver.visibleTexts(remind).contains("小乐"));
		assertEquals("6", text(remind, R.id.tv_vacnum));
	}

	@Test
	public void reminderListsTheVaccinationDueToday() {
		Activity home = AppDriver.loginParent();
		// 小雨 turns four today: her second polio dose (48 months) falls due.
		JsonObject baby = stubserver.Backend.start().store.first("babies", "id", "2001");
		// The change goes straight into the store after login and before the reminder opens, so
		// the reminder's fetch already sees a birth date exactly 48 months ago.
		baby.addProperty("birthDate", LocalDate.now().minusMonths(48) + " 00:00:00");
		home.findViewById(R.id.ll_func_remind).performClick();
		RemindBabyActivity remind = followTo(RemindBabyActivity.class);
		assertTrue(waitForText(remind, "今天该打针了"));
		assertTrue(AppDriver.visibleTexts(remind).toString(), waitForText(remind, "脊灰疫苗"));
	}

	/** From the reminder of the first baby: the calendar's first free slot, booked; the detail that opens. */
	private static MyApptDetailActivity bookFirstFreeSlot() {
		RemindBabyActivity remind = openReminder();
		// btn_appoint opens the booking calendar for the baby that the reminder shows.
		remind.findViewById(R.id.btn_appoint).performClick();
		AppointmentCalenderActivity calendar = followTo(AppointmentCalenderActivity.class);
		assertTrue(waitForText(calendar, "东城社区卫生服务中心"));
		pickDayAndSlot(calendar);
		calendar.findViewById(R.id.next_step).performClick();
		// Takes the latest dialog, which is the booking confirmation shown by the next step.
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirmation proceeds through its pop_window_cancel button, and the detail screen
		// follows.
		confirm.findViewById(R.id.pop_window_cancel).performClick();
		return followTo(MyApptDetailActivity.class);
	}

	@Test
	public void bookingASlotOpensTheDetailWithItsCode() {
		MyApptDetailActivity detail = bookFirstFreeSlot();
		assertTrue(text(detail, R.id.tv_my_appt_detail_encode).startsWith("预约号"));
		// The detail shows a drawable for the booking code next to its text.
		assertNotNull(((ImageView) detail.findViewById(R.id.iv_my_appt_detail_encode)).getDrawable());
		assertEquals("接种医院：东城社区卫生服务中心", text(detail, R.id.tv_my_appt_detail_location));
	}

	@Test
	public void aSlotFilledMeanwhileIsRefusedWithTheServersWord() {
		RemindBabyActivity remind = openReminder();
		remind.findViewById(R.id.btn_appoint).performClick();
		AppointmentCalenderActivity calendar = followTo(AppointmentCalenderActivity.class);
		assertTrue(waitForText(calendar, "东城社区卫生服务中心"));
		// The slot is chosen first and filled afterwards, so the calendar's picture of it is stale
		// when the user books.
		othersTakeTheSlot(calendar, pickDayAndSlot(calendar));
		// The user takes a moment (the earlier tips' timed dismissals have run) before booking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		calendar.findViewById(R.id.next_step).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_window_cancel).performClick();

		// The refusal shows as the server's message on a LoadingDialog, not as a toast.
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog
				&& "该时段预约已满，请选择其他时段".equals(text(d, R.id.tv_loading))), 8000));
		// The condition is never true, so this only runs the looper for about 2.5 seconds, giving
		// the app time to start a screen it should not start.
		AppDriver.waitFor(() -> false, 2500);
		// Drains every started intent; none of them may be the booking detail.
		for (Intent started = AppDriver.nextStarted(); started != null; started = AppDriver.nextStarted()) {
			assertFalse(started.getComponent().getClassName().equals(MyApptDetailActivity.class.getName()));
		}
		// After the refusal the calendar stays open for another choice.
		assertFalse(calendar.isFinishing());
	}

	@Test
	public void anotherSiteChosenByCityAndDistrictBecomesTheBabysSite() {
		RemindBabyActivity remind = openReminder();
		remind.findViewById(R.id.btn_appoint).performClick();
		AppointmentCalenderActivity calendar = followTo(AppointmentCalenderActivity.class);
		assertTrue(waitForText(calendar, "东城社区卫生服务中心"));
		calendar.findViewById(R.id.ll_change).performClick();
		RecentPlaceActivity recent = followTo(RecentPlaceActivity.class);
		// The recent-sites list shows its city heading and the baby's current site marked as its
		// own.
		assertTrue(waitForText(recent, "北京市接种医院"));
		assertTrue(AppDriver.visibleTexts(recent).containsAll(Arrays.asList("东城社区卫生服务中心", "我的接种医院", "和平里社区卫生服务中心")));

		recent.findViewById(R.id.next_step).performClick();
		ChangeCityActivity city = followTo(ChangeCityActivity.class);
		assertTrue(waitForText(city, "东城区"));
		// A district tap opens the list of that district's sites.
		tap(city, "东城区");
		VacLocationActivity sites = followTo(VacLocationActivity.class);
		assertTrue(waitForText(sites, "和平里社区卫生服务中心"));
		View heping = row(sites, R.id.lv_vac_location, "和平里社区卫生服务中心");
		// iv_detail makes the row's site the baby's site; the row then shows the marker once the
		// backend has answered.
		heping.findViewById(R.id.iv_detail).performClick();
		assertTrue(AppDriver.waitFor(() -> find(row(sites, R.id.lv_vac_location, "和平里社区卫生服务中心"), "我的接种医院") != null, 8000));

		ListView list = sites.findViewById(R.id.lv_vac_location);
		int position = list.indexOfChild(row(sites, R.id.lv_vac_location, "和平里社区卫生服务中心"));
		// A plain row click opens the site's map screen with its address, which is checked and
		// then closed.
		list.performItemClick(list.getChildAt(position), position, position);
		VacLocationMap map = followTo(VacLocationMap.class);
		assertTrue(AppDriver.visibleTexts(map).contains("地址: 东城区和平里北街12号"));
		map.finish();

		// Results travel back one screen at a time, from sites to city to recent places to the
		// calendar, so the calendar learns the new site.
		back(sites, city);
		back(city, recent);
		assertTrue(AppDriver.waitFor(() -> find(row(recent, R.id.lv_place, "和平里社区卫生服务中心"), "我的接种医院") != null, 8000));
		back(recent, calendar);
		assertEquals("和平里社区卫生服务中心", text(calendar, R.id.tv_hospital_name));
		// The calendar reloads the schedule of the newly chosen site, which must offer a bookable
		// day.
		waitForBookableDay(calendar);
	}

	@Test
	public void theRegionDrillDownOfTheOlderFormReachesTheDistrictsSites() {
		AppDriver.loginParent();
		openVaccinationReminder().findViewById(R.id.btn_remind_appt).performClick();
		AppointmentActivity form = followTo(AppointmentActivity.class);
		// The form fills in the baby's site after a fetch, so the test waits for it.
		assertTrue(AppDriver.waitFor(() -> "东城社区卫生服务中心".equals(text(form, R.id.vaccination)), 8000));
		assertEquals("小雨", text(form, R.id.baby));
		assertEquals("东城区", text(form, R.id.province));

		form.findViewById(R.id.province).performClick();
		ApptRegionProvinceActivity province = followTo(ApptRegionProvinceActivity.class);
		assertTrue(waitForText(province, "北京市"));
		// The tap starts the city level, and its intent is taken directly rather than through
		// followTo.
		tapRow(province, R.id.list, "北京市");
		// The phone is turned on the city level, which stays that level.
		ActivityController<ApptRegionProvinceActivity> turned = Robolectric.buildActivity(ApptRegionProvinceActivity.class,
				AppDriver.nextStarted()).setup().visible();
		// recreate rotates the activity. ApptRegionProvinceActivity.level is static, so the
		// recreated screen must still read level 1 and list cities, not provinces.
		turned.recreate();
		assertEquals(1, ApptRegionProvinceActivity.level);
		ApptRegionProvinceActivity city = turned.get();
		assertTrue(waitForText(city, "北京市"));
		tapRow(city, R.id.list, "北京市");
		ApptRegionProvinceActivity district = followTo(ApptRegionProvinceActivity.class);
		assertTrue(waitForText(district, "西城区"));
		// District rows are listed at this level, and choosing one opens its sites.
		tapRow(district, R.id.list, "东城区");
		VacLocationActivity sites = followTo(VacLocationActivity.class);
		assertTrue(waitForText(sites, "和平里社区卫生服务中心"));
		// The title combines the chosen district with the app's vaccination-site string.
		assertTrue(AppDriver.visibleTexts(sites).contains("东城区" + sites.getString(R.string.title_appointment_vacc)));
		row(sites, R.id.lv_vac_location, "和平里社区卫生服务中心").findViewById(R.id.iv_detail).performClick();

		// Four results pass back down the drill-down, so the form shows the site marked on the
		// district's list.
		back(sites, district);
		back(district, city);
		back(city, province);
		back(province, form);
		assertEquals("和平里社区卫生服务中心", text(form, R.id.vaccination));
	}

	@Test
	public void myAppointmentsListTheBookingWhichIsCancelledWithAReason() {
		MyApptDetailActivity booked = bookFirstFreeSlot();
		String code = text(booked, R.id.tv_my_appt_detail_encode);
		// A fresh launch reaches the home screen without a login, because the logged-in state
		// outlives the earlier activities.
		HomeActivity home = (HomeActivity) AppDriver.startApp();
		home.tabHost.setCurrentTab(HomeActivity.tabIndexFollow);
		// The My Appointments row exists only once the tab's content is shown, so the test waits
		// for it.
		assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.ll_my_appt) != null, 5000));
		home.findViewById(R.id.ll_my_appt).performClick();
		MyApptActivity mine = followTo(MyApptActivity.class);
		assertTrue(waitForText(mine, "东城社区卫生服务中心"));
		assertTrue(AppDriver.visibleTexts(mine).contains("小雨"));

		tapRow(mine, R.id.lv_myappt, "小雨");
		MyApptDetailActivity detail = followTo(MyApptDetailActivity.class);
		// The detail opened from the list shows the same booking code as the one shown right after
		// booking.
		assertEquals(code, text(detail, R.id.tv_my_appt_detail_encode));
		assertTrue(AppDriver.waitFor(() -> "新增预约".equals(text(detail, R.id.btn_myappt_continue)), 5000));
		detail.findViewById(R.id.btn_myappt_continue).performClick();
		// The continue button starts the calendar within the click, because the queue is read with
		// no wait.
		assertEquals(AppointmentCalenderActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());

		detail.findViewById(R.id.btn_myappt_cancel).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView reasons = popup.findViewById(R.id.lv_ppw_myappt_cancel);
		// Picks the second reason. The backend stores it as reason 2, so position 1 becomes "2".
		reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
		popup.findViewById(R.id.tv_ppw_myappt_sure).performClick();
		// After a successful cancellation the detail finishes itself; its result is then handed to
		// the list, which empties.
		assertTrue(AppDriver.waitFor(detail::isFinishing, 8000));
		back(detail, mine);
		assertTrue(AppDriver.visibleTexts(mine).contains("暂无数据"));
		JsonObject cancelled = stubserver.Backend.start().store.table("bookings").get(0);
		// The cancelled booking stays in the table, marked inactive, with the chosen reason.
		assertFalse(cancelled.get("isstatus").getAsBoolean());
		assertEquals("2", cancelled.get("reason").getAsString());
	}

	@Test
	public void reminderListsShowTheirTypeAndTheirDetailsLeadOn() {
		AppDriver.loginParent();
		// Nothing in the app opens the reminder types; started as the system would.
		Activity types = AppDriver.launch(screen(RemindTypeListActivity.class));
		// Tapping a type opens its table with that type's name as the title.
		tap(types, "逾期提醒");
		RemindTableActivity table = followTo(RemindTableActivity.class);
		assertEquals("逾期提醒", text(table, R.id.title_tv));
		// The stored messages are fetched; the list is filled by nothing, so it stays empty.
		assertTrue(waitForText(table, "暂无数据"));

		MessageBase base = new MessageBase();
		base.setId("5003");
		base.setType(3);
		MessageDatMust dat = new MessageDatMust();
		// The raw title has no spaces after the colons or the comma.
		dat.setTitle("小雨已预约:2026-12-18 08:30,东城社区卫生服务中心");
		Intent intent = screen(RemindAppointmentDetailActivity.class);
		intent.putExtra("msgBase", base);
		intent.putExtra("msgList", new ArrayList<MessageDatMust>(Arrays.asList(dat)));
		Activity appointment = AppDriver.launch(intent);
		// The screen adds a space after each colon and comma, so 08:30 shows as 08: 30.
		assertEquals("小雨已预约: 2026-12-18 08: 30, 东城社区卫生服务中心", text(appointment, R.id.tv_remind));
		// On this reminder, btn_remind_appt leads to the My Appointments list.
		appointment.findViewById(R.id.btn_remind_appt).performClick();
		assertNotNull(followTo(MyApptActivity.class));
	}

	@Test
	public void theOlderFormSwitchesTheBabyAndAsksForADate() {
		AppDriver.loginParent();
		RemindTableDetailActivity reminder = openVaccinationReminder();
		// The recommended date shown comes from the dose extra set in openVaccinationReminder.
		assertTrue(AppDriver.visibleTexts(reminder).containsAll(Arrays.asList("脊灰疫苗", "推荐接种时间是: 2028-03-15")));
		reminder.findViewById(R.id.btn_remind_appt).performClick();
		AppointmentActivity form = followTo(AppointmentActivity.class);
		assertTrue(AppDriver.waitFor(() -> "东城社区卫生服务中心".equals(text(form, R.id.vaccination)), 8000));
		assertTrue(waitForText(form, "脊灰疫苗"));

		form.findViewById(R.id.baby).performClick();
		BabySelListActivity babies = followTo(BabySelListActivity.class);
		// The baby list reuses the lv_vac_location id for its rows.
		tapRow(babies, R.id.lv_vac_location, "小乐");
		back(babies, form);
		assertEquals("小乐", text(form, R.id.baby));
		// Switching the baby reloads the form's vaccines for that baby.
		assertTrue(waitForText(form, "百白破疫苗"));

		form.findViewById(R.id.next_step).performClick();
		// No date has been chosen yet, so the next step stops at a toast.
		assertEquals("请先选择接种日期", AppDriver.lastToast());
	}

	@Test
	public void informedConsentBooksTheSlotItWasGiven() {
		AppDriver.loginParent();
		LocalDate day = LocalDate.now().plusDays(1);
		// Tomorrow is the booking day, but a Sunday is moved to the Monday after it.
		if (day.getDayOfWeek() == DayOfWeek.SUNDAY) {
			day = day.plusDays(1);
		}
		Intent intent = screen(VacInformedConsentActivity.class);
		// Two vaccines are given: one with property "免费" and one with an empty property, so the
		// list's tags can be checked per row.
		intent.putExtra(VacInformedConsentActivity.VACS_INFO_EXTRA, new ArrayList<VaccineInfoModel>(Arrays.asList(new Gson().fromJson(
				"{\"id\":10,\"namecn\":\"脊灰疫苗\",\"no\":\"2\",\"minage\":\"4岁\",\"property\":\"免费\"}", VaccineInfoModel.class),
				new Gson().fromJson("{\"id\":11,\"namecn\":\"流感疫苗\",\"no\":\"1\",\"minage\":\"6月龄\",\"property\":\"\"}", VaccineInfoModel.class))));
		// The slot to book travels as a JSON string: baby 2001, the chosen day, a time range and
		// site 3001.
		intent.putExtra(AppointmentActivity.jsonInfoKey,
				"{\"userId\":\"2001\",\"date\":\"" + day + "\",\"bespeakTime\":\"09:30~10:30\",\"companyId\":\"3001\"}");
		Activity consent = AppDriver.launch(intent);
		assertTrue(AppDriver.visibleTexts(consent).containsAll(Arrays.asList("脊灰疫苗", "4岁")));
		// A vaccine neither free nor paid shows no tags.
		assertEquals(View.VISIBLE, row(consent, R.id.lv_vac_informed_consent, "脊灰疫苗").findViewById(R.id.tv_inform_con_free).getVisibility());
		assertEquals(View.INVISIBLE, row(consent, R.id.lv_vac_informed_consent, "流感疫苗").findViewById(R.id.tv_inform_con_must).getVisibility());
		consent.findViewById(R.id.btn_agree_appt).performClick();
		MyApptDetailActivity detail = followTo(MyApptDetailActivity.class);
		// The detail shows the booked day followed by the time range from the JSON.
		assertEquals("预约时间：" + day + " 09:30~10:30", text(detail, R.id.tv_my_appt_detail_time));
	}

	@Test
	public void aRefusedBookingShowsTheReasonOnItsLoadingDialogAndClosesIt() {
		AppDriver.loginParent();
		Intent intent = screen(VacInformedConsentActivity.class);
		intent.putExtra(VacInformedConsentActivity.VACS_INFO_EXTRA, new ArrayList<VaccineInfoModel>());
		// The empty date makes the backend refuse the booking.
		intent.putExtra(AppointmentActivity.jsonInfoKey, "{\"userId\":\"2001\",\"date\":\"\",\"bespeakTime\":\"09:30~10:30\",\"companyId\":\"3001\"}");
		Activity consent = AppDriver.launch(intent);
		consent.findViewById(R.id.btn_agree_appt).performClick();
		// The refusal reaches the user as a toast carrying the server's text.
		assertTrue(AppDriver.waitFor(() -> "请选择接种日期".equals(AppDriver.lastToast()), 5000));
		Dialog loading = ShadowDialog.getLatestDialog();
		TextView message = (TextView) loading.findViewById(R.id.tv_loading);
		// The same text replaces the loading dialog's message, and the dialog then closes within
		// three seconds.
		assertTrue(AppDriver.waitFor(() -> "请选择接种日期".equals(message.getText().toString()) && !loading.isShowing(), 3000));
	}

	@Test
	public void theWatchAfterAVaccinationCountsDownAndEnds() {
		// The device's media player: every sound the app plays lasts an hour.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// The title promises a 30-minute watch, and the remaining time counts down from it.
		MessageDatMust dat = new MessageDatMust();
		dat.setTitle("小雨接种了脊灰疫苗，请留观30分钟");
		dat.setTime("2026-12-15 09:00");
		Intent intent = screen(RemindAfterDetailActivity.class);
		intent.putExtra("msgList", new ArrayList<MessageDatMust>(Arrays.asList(dat)));
		Activity watch = AppDriver.launch(intent);
		assertEquals("小雨接种了脊灰疫苗，请留观30分钟\n接种时间：2026-12-15 09:00", text(watch, R.id.tv_remind));
		watch.findViewById(R.id.btn_remind_appt).performClick();
		// Under Robolectric, starting a service only records its intent, so the service is built
		// from that intent here.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ServiceAfterRemind.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(ServiceAfterRemind.class, start).create();

		// Ten minutes of looper clock leave 30 − 10 = 20 minutes of the watch, shown as 20:00.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertEquals("20:00", text(watch, R.id.tv_curminute));
		// Twenty-one more minutes (31 in all) pass the end, so the app starts the watch screen
		// again in its ended state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
		Activity ended = followTo(RemindAfterDetailActivity.class);
		assertEquals("00:00", text(ended, R.id.tv_curminute));
		assertTrue(AppDriver.visibleTexts(ended).contains("留观结束，可以离开了"));
		// The end of the watch also stops the countdown service.
		assertEquals(ServiceAfterRemind.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aSiteWithoutASchedulePromptsForAnother() {
		RemindBabyActivity remind = openReminder();
		remind.findViewById(R.id.btn_appoint).performClick();
		AppointmentCalenderActivity calendar = followTo(AppointmentCalenderActivity.class);
		assertTrue(waitForText(calendar, "东城社区卫生服务中心"));
		calendar.findViewById(R.id.ll_change).performClick();
		RecentPlaceActivity recent = followTo(RecentPlaceActivity.class);
		assertTrue(waitForText(recent, "东城区第二医院"));
		// A site without a schedule shows this text in place of its service hours.
		assertTrue(AppDriver.visibleTexts(recent).contains("服务时间: 暂未开通预约"));
		// Choosing the site marks it as the baby's, and the result carries it back to the
		// calendar.
		row(recent, R.id.lv_place, "东城区第二医院").findViewById(R.id.iv_detail).performClick();
		back(recent, calendar);

		assertEquals("东城区第二医院", text(calendar, R.id.tv_hospital_name));
		// The calendar switches to the chosen site, finds it has no schedule, and opens a dialog
		// asking for another site.
		assertEquals("该院暂未开通预约请更换其他医院", text(ShadowDialog.getLatestDialog(), R.id.tv_msg));
	}
}
