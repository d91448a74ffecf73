/*
 * Drives the baby diary screens end to end under Robolectric. Each test logs in a parent, opens
 * screens by tapping or launching them, acts through their real views, and checks both what the
 * screens show and what stubserver.Backend stored. A screen started for a result is launched by
 * hand from the intent the app started. Its result goes back through returnResult, so any step
 * that needs that result must come after the screen is finishing. The seeded timeline holds three
 * entries for the current baby, which timeline(3) waits for, and writing or deleting changes that
 * count. The tall screen qualifier lets more list rows be laid out at once.
 */
package com.welvezo.cvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvezo.cvp.activity.growthrecord.GrowthRecordHistoryActivity;
import com.welvezo.cvp.activity.growthrecord.GrowthRecordHistoryListActivity;
import com.welvezo.cvp.activity.growthrecord.GrowthRecordMainActivity;
import com.welvezo.cvp.activity.growthrecord.GrowthRecordWriteBgListActivity;
import com.welvezo.cvp.activity.growthrecord.GrowthRecordWriteActivity;
import com.welvezo.cvp.activity.growthrecord.babytime.BabyTimeActivity;
import com.welvezo.cvp.entity.GrowthRecordBgImage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The baby diary, from the home screen's 宝宝时光 tile against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DiaryJobsTest {

	/**
	 * The home screen reached by the parent login in setUp; every test except two opens its first
	 * screen from here.
	 */
	private HomeActivity home;

	@Before
	public void setUp() {
		// Each test starts from the seed: writing and deleting change the stand-in's store.
		stubserver.Backend running = stubserver.Backend.start();
		if (running != null) {
			running.stop();
		}
		// The cast assumes the login lands on HomeActivity; any other first screen fails here with
		// a ClassCastException.
		home = (HomeActivity) AppDriver.loginParent();
		AppDriver.foreground();
	}

	@After
	public void tearDown() {
		// Being an @After method, this runs after every test, whether it passed or failed.
		AppDriver.settle();
	}

	/** The timeline, opened from the home tile, once its entries have come. */
	private BabyTimeActivity timeline(int entries) {
		home.findViewById(R.id.ll_func_grow_up).performClick();
		// Waits up to the given time for the screen the tile started.
		BabyTimeActivity time = (BabyTimeActivity) AppDriver.follow(10000);
		ListView list = (ListView) time.findViewById(R.id.lv_baby_time2);
		// The count must match exactly, so timeline(3) fails once a test has added a fourth entry;
		// that is why the write test reopens with timeline(4).
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == entries, 15000));
		return time;
	}

	/** The titles of the timeline's rows, top first. */
	private static List<String> titles(BabyTimeActivity time) {
		ListView list = (ListView) time.findViewById(R.id.lv_baby_time2);
		List<String> titles = new ArrayList<String>();
		// Rows come from adapter.getView(i, null, list) rather than from laid-out children, so
		// rows scrolled off screen are read too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_content)).getText()
					.toString());
		}
		return titles;
	}

	/** Waits for the app to start a screen, and returns the intent it started it with. */
	private static Intent started() {
		// A one-element array lets the lambda store the intent, since a lambda can only capture
		// effectively final locals.
		final Intent[] next = new Intent[1];
		// The assignment inside the condition keeps the first non-null intent, which is returned
		// once the wait ends.
		assertTrue(AppDriver.waitFor(() -> (next[0] = AppDriver.nextStarted()) != null, 10000));
		return next[0];
	}

	/** Hands the result of a finished screen back to the one that started it, as the system does. */
	private static void returnResult(Activity from, Intent started, Activity to) {
		// The result code and intent are read only once the screen is finishing, so they are the
		// ones it set on the way out.
		assertTrue(AppDriver.waitFor(from::isFinishing, 15000));
		// Passing the same intent the app started lets Robolectric match this result to the
		// request that started the screen.
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The popup the app showed last. */
	private static android.widget.PopupWindow popup() {
		// Returns whichever popup was shown last, so call this right after the tap that opens the
		// popup you want.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps a view of a popup's content. */
	private static void tapInPopup(int id) {
		View content = popup().getContentView();
		// Throws if no popup has been shown yet, because popup() then gives null.
		content.findViewById(id).performClick();
	}

	@Test
	public void timelineShowsTheCurrentBabysEntriesNewestFirst() {
		BabyTimeActivity time = timeline(3);
		// Newest first: row 0 is the most recent entry and row 2 the oldest.
		assertEquals("[第一个儿童节, 打疫苗没有哭, 小雨第一次翻身]", titles(time).toString());
		// With no background chosen yet, the bundled one.
		ImageView background = (ImageView) time.findViewById(R.id.iv_bg_bgby_time);
		// getCreatedFromResId compares the drawable's source resource, not its pixels.
		assertEquals(R.drawable.bg_daily_record_2, shadowOf(background.getDrawable()).getCreatedFromResId());
		// The growth indicators page gets the baby's age.
		time.findViewById(R.id.tv_growth_indicators).performClick();
		// Taken at once without waiting, so the tap must start the page during performClick
		// itself.
		Intent page = AppDriver.nextStarted();
		// The URL is the assertion message, so a failure prints it.
		assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("indicators_v2.html?age="));
		// Rules out an age of 0-0-0 being sent in the URL.
		assertFalse(page.getStringExtra("url").endsWith("age=0-0-0"));
	}

	@Test
	public void anEntryWithPictureMoodWeatherAndBackgroundComesFirstOnTheTimeline() throws Exception {
		BabyTimeActivity time = timeline(3);
		time.findViewById(R.id.ll_diary).performClick();
		Intent started = started();
		// Launched by hand from the started intent so the test holds this screen's instance and
		// can later return its result.
		GrowthRecordWriteActivity write = (GrowthRecordWriteActivity) AppDriver.launch(started);
		EditText text = (EditText) write.findViewById(R.id.et_send_qs);
		text.setText("学会叫妈妈了\n今天清楚地叫了一声妈妈");
		// The cursor goes to the end so the emoji lands after the text.
		text.setSelection(text.length());
		// Worked count: 6 characters, the newline as 1, then 11 more gives 18; the newline counts
		// toward the 800 limit.
		assertEquals("18/800", ((TextView) write.findViewById(R.id.tv_send_qs_number)).getText().toString());
		// The emoji panel adds a face at the cursor.
		write.findViewById(R.id.iv_smile).performClick();
		View panel = write.findViewById(R.id.add_tool);
		assertTrue(panel.isShown());
		ViewGroup pager = (ViewGroup) write.findViewById(R.id.face_viewpager);
		// The pager keeps pages that are off screen, so the wait is for the page that is actually
		// visible.
		assertTrue(AppDriver.waitFor(() -> shownGrid(pager) != null, 3000));
		shownGrid(pager).performItemClick(null, 0, 0);
		// The face is appended right after the last word because the cursor was set at the end.
		assertTrue(text.getText().toString().endsWith("妈妈\uD83D\uDE00"));
		// A picture from the picker.
		GridView pictures = (GridView) write.findViewById(R.id.gview);
		AppDriver.waitFor(() -> pictures.getChildCount() > 0, 3000);
		// Cell 0 of the picture grid holds the add button that opens the picker.
		pictures.getChildAt(0).findViewById(R.id.iv_item_image_add).performClick();
		Intent picker = AppDriver.nextStarted();
		assertTrue(picker.getComponent().getClassName().endsWith("MainSelPicActivity"));
		File photo = new File(write.getCacheDir(), "mama.jpg");
		// The first two bytes are the JPEG start marker and the rest is filler; this is not a full
		// image.
		Files.write(photo.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
		// The picker's answer is a list of paths under select_result, here holding the one file.
		shadowOf(write).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		// Mood, weather and the second background.
		write.findViewById(R.id.ll_mood).performClick();
		tapInPopup(R.id.ll_kaixin);
		write.findViewById(R.id.ll_weather).performClick();
		tapInPopup(R.id.ll_rain);
		// The label updates from the popup choice without any wait.
		assertEquals("下雨", ((TextView) write.findViewById(R.id.tv_weather)).getText().toString());
		write.findViewById(R.id.ll_bg_img).performClick();
		GridView backgrounds = (GridView) popup().getContentView().findViewById(R.id.gview);
		// Two backgrounds are expected; cell 1 below is the second, which is stored as
		// diary_bg_2.png.
		AppDriver.waitFor(() -> backgrounds.getChildCount() == 2, 3000);
		backgrounds.performItemClick(backgrounds.getChildAt(1), 1, 1);
		// The condition never holds, so this only lets 200 ms of main-looper work run before the
		// confirm tap.
		AppDriver.waitFor(() -> false, 200);
		tapInPopup(R.id.btn_right);

		// Saving finishes the write screen; the timeline only reloads once returnResult hands it
		// the result.
		write.findViewById(R.id.title_btn_right).performClick();
		returnResult(write, started, time);
		assertTrue(AppDriver.waitFor(() -> titles(time).size() == 4, 15000));
		assertEquals("学会叫妈妈了", titles(time).get(0));
		JsonObject saved = lastEntry();
		// The moods and weathers chosen through the popups are stored as numbers: ll_kaixin
		// becomes mood 3 and ll_rain becomes weather 2.
		assertEquals(3, saved.get("mood").getAsInt());
		assertEquals(2, saved.get("weather").getAsInt());
		assertEquals("diary_bg_2.png", saved.get("backgroudimag").getAsString());
		// The stored picture field holds the upload's url_large rather than the local path.
		assertTrue(saved.get("urlimages").getAsString().contains("url_large"));
		// Opened again, the timeline shows the chosen background from the file server.
		ImageView background = (ImageView) timeline(4).findViewById(R.id.iv_bg_bgby_time);
		// A BitmapDrawable means the image was loaded from the server, unlike the bundled resource
		// checked in the first test.
		assertTrue(AppDriver.waitFor(() -> background.getDrawable() instanceof BitmapDrawable, 15000));
	}

	@Test
	public void anEmptyEntryIsRefusedAndLeavingKeepsTheDraft() {
		BabyTimeActivity time = timeline(3);
		time.findViewById(R.id.ll_diary).performClick();
		Activity write = AppDriver.launch(started());
		// An empty text is refused with a toast, and the screen stays open.
		write.findViewById(R.id.title_btn_right).performClick();
		assertEquals("请输入内容", AppDriver.lastToast());
		assertFalse(write.isFinishing());
		// The text stops at the screen's limit.
		EditText text = (EditText) write.findViewById(R.id.et_send_qs);
		// Builds a 900-character string by replacing the 900 NUL characters of a new char array;
		// the counter stopping at 800/800 shows the field cuts it to 800.
		text.setText(new String(new char[900]).replace('\0', '好'));
		assertEquals("800/800", ((TextView) write.findViewById(R.id.tv_send_qs_number)).getText().toString());

		text.setText("还没写完的日记");
		// Leaving through the left title button finishes the screen at once, with no result handed
		// back.
		write.findViewById(R.id.title_ib_left).performClick();
		assertTrue(write.isFinishing());
		time.findViewById(R.id.ll_diary).performClick();
		Activity again = AppDriver.launch(started());
		// The reopened write screen shows the text left behind when the first one closed.
		assertEquals("还没写完的日记", ((EditText) again.findViewById(R.id.et_send_qs)).getText().toString());
		// Backend.start() is used here, as in lastEntry, to reach the backend's store.
		assertEquals(4, stubserver.Backend.start().store.table("babyRecords").size());
	}

	@Test
	public void anEntryStepsToOlderAndNewerOnesAndIsDeleted() {
		BabyTimeActivity time = timeline(3);
		ListView list = (ListView) time.findViewById(R.id.lv_baby_time2);
		// Position 1 is the second-newest entry; the adapter view is passed as the clicked row.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent started = started();
		GrowthRecordHistoryActivity entry = (GrowthRecordHistoryActivity) AppDriver.launch(started);
		assertEquals("打疫苗没有哭", text(entry, R.id.tv_title));
		// The date text includes a trailing space, and the comparison is exact.
		assertEquals("2025-05-20 ", text(entry, R.id.tv_date));

		// btn_last steps to the older entry: from row 1 to the oldest, and a second tap on the
		// oldest only shows a toast.
		entry.findViewById(R.id.btn_last).performClick();
		assertTrue(AppDriver.waitFor(() -> "小雨第一次翻身".equals(text(entry, R.id.tv_title)), 15000));
		entry.findViewById(R.id.btn_last).performClick();
		assertTrue(AppDriver.waitFor(() -> "没有上一篇".equals(AppDriver.lastToast()), 15000));
		// btn_next walks back toward the newest entry; past the newest it shows a toast instead.
		entry.findViewById(R.id.btn_next).performClick();
		assertTrue(AppDriver.waitFor(() -> "打疫苗没有哭".equals(text(entry, R.id.tv_title)), 15000));
		entry.findViewById(R.id.btn_next).performClick();
		assertTrue(AppDriver.waitFor(() -> "第一个儿童节".equals(text(entry, R.id.tv_title)), 15000));
		// The detail's content repeats the title as its first line, followed by the body.
		assertEquals("第一个儿童节\n去公园看了花，晒了太阳。", text(entry, R.id.tv_content));
		entry.findViewById(R.id.btn_next).performClick();
		assertTrue(AppDriver.waitFor(() -> "没有下一篇".equals(AppDriver.lastToast()), 15000));

		// Delete goes through a confirm dialog; bt_ok confirms it for the entry on screen, which
		// is the newest one.
		entry.findViewById(R.id.title_ib_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
		returnResult(entry, started, time);
		assertEquals("[打疫苗没有哭, 小雨第一次翻身]", titles(time).toString());
		// 9303 is the id of the entry that was showing when it was deleted, so that row must be
		// gone from the store.
		assertTrue(stubserver.Backend.start().store.where("babyRecords", "id", "9303").isEmpty());
	}

	@Test
	public void historyListsTheDatesByYearAndMonthAndADayOpensItsEntry() {
		BabyTimeActivity time = timeline(3);
		time.findViewById(R.id.tv_history).performClick();
		Activity history = AppDriver.follow(10000);
		ExpandableListView dates = (ExpandableListView) history.findViewById(R.id.eplv_baby_time_diary_history);
		// The dates group by year first: one group means every seeded entry falls in one year.
		assertTrue(AppDriver.waitFor(() -> dates.getExpandableListAdapter().getGroupCount() == 1, 15000));
		assertTrue(AppDriver.visibleTexts(history).contains("2025年"));
		dates.expandGroup(0);
		// Month rows exist only after the group is expanded and laid out, so the wait is on one of
		// them.
		assertTrue(AppDriver.waitFor(() -> row(dates, "4月") != null, 5000));
		assertTrue(AppDriver.visibleTexts(history).toString(), AppDriver.visibleTexts(history).containsAll(Arrays.asList("6月", "5月")));

		// Tapping a month header loads that month's days into the nested list inside the same row.
		row(dates, "5月").findViewById(R.id.rl_diary_history_month).performClick();
		assertTrue(AppDriver.waitFor(() -> row(dates, "打疫苗没有哭\n今天在社区打了乙肝疫苗第二针，小雨很勇敢。") != null, 15000));
		ListView days = (ListView) row(dates, "5月").findViewById(R.id.slv_baby_time_diary_history_day);
		// One entry in May; the day row shows the day of month and the time.
		assertEquals(1, days.getAdapter().getCount());
		assertTrue(AppDriver.visibleTexts(history).containsAll(Arrays.asList("20日", "18:30")));
		days.getChildAt(0).findViewById(R.id.rl_diary_history_content).performClick();
		Activity entry = AppDriver.follow(10000);
		assertTrue(entry instanceof GrowthRecordHistoryActivity);
		assertEquals("打疫苗没有哭", text(entry, R.id.tv_title));
	}

	@Test
	public void growthRecordHomeWritesTodaysEntryAndItsListDeletesIt() {
		// Launched directly from the home screen's context rather than through a tile.
		GrowthRecordMainActivity main = (GrowthRecordMainActivity) AppDriver.launch(new Intent(home, GrowthRecordMainActivity.class));
		ListView today = (ListView) main.findViewById(R.id.lv_one_viewpager);
		// A fixed one-second pause, so an empty today list means loading finished without a seeded
		// entry for today.
		AppDriver.waitFor(() -> false, 1000);
		assertEquals(0, today.getAdapter().getCount());
		main.findViewById(R.id.ll_daily).performClick();
		Intent started = started();
		Activity write = AppDriver.launch(started);
		((EditText) write.findViewById(R.id.et_send_qs)).setText("今天会坐了");
		write.findViewById(R.id.title_btn_right).performClick();
		// Without this hand-back the main screen would not reload and the count would stay 0.
		returnResult(write, started, main);
		assertTrue(AppDriver.waitFor(() -> today.getAdapter().getCount() == 1, 15000));

		main.findViewById(R.id.ll_history).performClick();
		Intent listStarted = started();
		Activity list = AppDriver.launch(listStarted);
		ListView rows = (ListView) list.findViewById(R.id.lv_history);
		assertTrue(AppDriver.waitFor(() -> rows.getAdapter().getCount() == 1, 15000));
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent entryStarted = started();
		Activity entry = AppDriver.launch(entryStarted);
		assertEquals("今天会坐了", text(entry, R.id.tv_title));
		entry.findViewById(R.id.title_ib_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
		returnResult(entry, entryStarted, list);
		// Once the delete result reaches the history list, its adapter is empty at once, with no
		// wait.
		assertEquals(0, rows.getAdapter().getCount());
		list.finish();
		// The history list is finished by the test and its result handed to the main screen, which
		// then drops the entry from today's list.
		returnResult(list, listStarted, main);
		assertEquals(0, today.getAdapter().getCount());
	}

	@Test
	public void searchFindsTheEntriesHoldingTheWords() {
		// The history list reads a bgImage extra, so an empty GrowthRecordBgImage is passed.
		Activity list = AppDriver.launch(new Intent(home, GrowthRecordHistoryListActivity.class)
				.putExtra("bgImage", new GrowthRecordBgImage()));
		list.findViewById(R.id.title_ib_right).performClick();
		Activity search = AppDriver.follow(10000);
		search.findViewById(R.id.iv_growth_record_history_search).performClick();
		// Searching with an empty box is refused with a toast and searches nothing.
		assertEquals("请输入查询的内容", AppDriver.lastToast());
		((EditText) search.findViewById(R.id.et_growth_record_history_input)).setText("疫苗");
		search.findViewById(R.id.iv_growth_record_history_search).performClick();
		ListView found = (ListView) search.findViewById(R.id.mlv_growth_record_history_search);
		// Exactly one seeded entry holds the search word.
		assertTrue(AppDriver.waitFor(() -> found.getAdapter().getCount() == 1, 15000));
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		Activity entry = AppDriver.follow(10000);
		assertEquals("打疫苗没有哭", text(entry, R.id.tv_title));
	}

	@Test
	public void backgroundListReturnsTheTappedBackground() {
		// The write screen is not launched; its start intent is only used to copy its bgImage
		// extra.
		timeline(3).findViewById(R.id.ll_diary).performClick();
		Intent write = started();
		Activity backgrounds = AppDriver.launch(new Intent(home, GrowthRecordWriteBgListActivity.class)
				.putExtra("bgImage", write.getSerializableExtra("bgImage")));
		ListView list = (ListView) backgrounds.findViewById(R.id.lv_growth_record_bg_list);
		assertEquals(2, list.getAdapter().getCount());
		// A null view is enough here because the list acts on the position alone.
		list.performItemClick(null, 1, 1);
		// Runs the work the click posted to the main looper before the right button is tapped.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		backgrounds.findViewById(R.id.title_btn_right).performClick();
		assertTrue(backgrounds.isFinishing());
		// The chosen file name goes back to the caller under bgImgUrl.
		assertEquals("diary_bg_2.png", shadowOf(backgrounds).getResultIntent().getStringExtra("bgImgUrl"));
	}

	/** The list row showing the text, or null. */
	private static View row(ViewGroup list, String text) {
		// Only laid-out children are searched, so a row scrolled off screen is not found and null
		// comes back.
		for (int i = 0; i < list.getChildCount(); i++) {
			ArrayList<View> found = new ArrayList<View>();
			// FIND_VIEWS_WITH_TEXT matches text that contains the string, ignoring case, so a
			// longer text also matches.
			list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		// The cast fails if the id is not a TextView or not on this screen.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The entry the stand-in stored last. */
	private static JsonObject lastEntry() {
		List<JsonObject> rows = stubserver.Backend.start().store.table("babyRecords");
		// The last row in the table is taken as the newest stored; an empty table throws here.
		return rows.get(rows.size() - 1);
	}

	/** The page of the emoji pager on screen. */
	private static GridView shownGrid(ViewGroup pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// getGlobalVisibleRect is true only for a page that is at least partly on screen,
			// which tells the shown page apart from the pager's other children.
			if (page instanceof GridView && page.getGlobalVisibleRect(new android.graphics.Rect())) {
				return (GridView) page;
			}
		}
		return null;
	}
}
