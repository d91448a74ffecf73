/*
 * Robolectric tests for the profile tab, settings, messages and notices, logged in as a parent
 * whose seed data is kept apart from other test classes. Screens are reached by tapping a view and
 * then calling open(), which polls AppDriver for the next started intent, keeps it in opened and
 * launches it. returnResult hands a finished child's result back by hand, so the parent's
 * onActivityResult runs as it would on a device. The tall h1600dp screen keeps every list row laid
 * out, which rowOf and row rely on because they search only inflated children. ask posts straight
 * to the backend with the user's token to check or change server state alongside the UI, and
 * pickPicture plays the gallery and crop apps for the picture pickers.
 */
package com.welvezo.cvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.welvezo.cvp.activity.MessageActivity;
import com.welvezo.cvp.activity.profile.ApptSearchActivity;
import com.welvezo.cvp.activity.profile.BabyAlbumActivity;
import com.welvezo.cvp.activity.profile.BabyDateActivity;
import com.welvezo.cvp.activity.profile.BabyInfoActivity;
import com.welvezo.cvp.activity.profile.BabyLocationActivity;
import com.welvezo.cvp.activity.profile.EditAccountActivity;
import com.welvezo.cvp.activity.profile.EditInfoActivity;
import com.welvezo.cvp.activity.profile.GooutActivity;
import com.welvezo.cvp.activity.profile.MyAttentionActivity;
import com.welvezo.cvp.activity.profile.MyCollectionActivity;
import com.welvezo.cvp.activity.profile.MyCollectionInfoActivity;
import com.welvezo.cvp.activity.profile.SettingActivity;
import com.welvezo.cvp.activity.profile.ShareAppActivity;
import com.welvezo.cvp.activity.profile.WebFavoriteList;
import com.welvezo.cvp.activity.profile.setting.AboutActivity;
import com.welvezo.cvp.activity.profile.setting.FeedbackActivity;
import com.welvezo.cvp.activity.profile.setting.LegalNoticeActivity;
import com.welvezo.cvp.activity.profile.setting.RemindSettingActivity;
import com.welvezo.cvp.activity.profile.setting.UpdateActivity;
import com.welvezo.cvp.db.DatabaseFactory;
import com.welvezo.cvp.entity.MyBaby;
import com.welvezo.cvp.message.MessageNotice;
import com.welvezo.cvp.message.MessageSys2;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.widget.webview.WVJBWebView;

import cn.sharesdk.wechat.friends.Wechat;
import cz.msebera.android.httpclient.Header;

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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;

/** Profile, settings and messages, from the home screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ProfileJobsTest {

	/**
	 * Set in setUp; it is the context for PrefsUtil and ask, and the screen on which the tab and
	 * title views are found.
	 */
	private HomeActivity home;
	/** The intent of the screen opened last by open(). */
	private Intent opened;

	@Before
	public void setUp() {
		// Started before login, so the login request has a server to reach.
		AppDriver.startBackend();
		AppDriver.foreground();
		// A parent of this area's seed, so that what these tests change leaves other areas' data alone.
		home = (HomeActivity) AppDriver.login(AppDriver.startApp(), "13800000005", "123456");
	}

	@After
	public void tearDown() {
		AppDriver.settle();
	}

	/** Waits for the app to start a screen and launches it, keeping its intent in opened. */
	private Activity open() {
		// A one-element array lets the lambda store the intent it polled, since a lambda can
		// capture only effectively final locals.
		final Intent[] next = new Intent[1];
		// Each poll takes the next started intent, and the first non-null one is kept; if none
		// comes within 5 s, the test fails with the message.
		assertTrue("no screen opened", AppDriver.waitFor(() -> (next[0] = AppDriver.nextStarted()) != null, 5000));
		opened = next[0];
		// Launches the intent as an activity of its own that is not linked to the screen that
		// asked for it, so results have to go through returnResult.
		return AppDriver.launch(opened);
	}

	/** Opens the profile tab and taps the row with the given id; returns the screen it opens. */
	private Activity profileRow(int id) {
		home.tabHost.setCurrentTab(HomeActivity.tabIndexFollow);
		// The wait's result is ignored; a missing row fails on the click with a
		// NullPointerException.
		AppDriver.waitFor(() -> home.findViewById(id) != null, 3000);
		home.findViewById(id).performClick();
		return open();
	}

	/** Hands the finished screen's result to the screen that opened it for a result. */
	private void returnResult(Activity child, Intent started, Activity parent) {
		// The child must already have called finish(), as only a finished screen hands back its
		// result on a device.
		assertTrue(child.isFinishing());
		// started must be the exact intent the parent used, so that Robolectric finds the request
		// code recorded with it and calls the parent's onActivityResult.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/**
	 * Plays the gallery and the crop screen for the picture picker the screen has just shown: picks a small
	 * picture and hands back its crop, as the device's apps would.
	 */
	private static void pickPicture(Activity screen) throws Exception {
		// Marks external storage as mounted before the picker's gallery entry is tapped and before
		// the picture file is written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The picker is a popup window, and tv_file is its gallery entry, which the next assertion
		// shows starts an ACTION_PICK intent.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_file).performClick();
		File picture = new File(Environment.getExternalStorageDirectory(), "picked.png");
		// A 20 by 20 pixel bitmap keeps the file small; PNG is lossless, so the quality of 100 is
		// ignored.
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent gallery = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Answers the gallery request with the file's URI in the result data, as a gallery app
		// returns the picked item.
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// After the pick, the screen asks for a crop of the picture.
		Intent crop = AppDriver.nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop intent names its output file in the output extra; copying the picture there
		// gives the screen a cropped file to read, and REPLACE_EXISTING overwrites any file left
		// by an earlier pick.
		Files.copy(picture.toPath(), new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// The crop answer carries no data; the cropped picture is the file written above.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/** Taps the view with the given id on the screen and returns the screen it opens. */
	private Activity tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return open();
	}

	/** Posts to the stand-in as the app does, with the user's token, and returns the answer's text. */
	private String ask(String path, String json) {
		// Uses the same one-element array so the callbacks can hand back the answer.
		final String[] answer = new String[1];
		// home is the context the helper uses; on success the handler stores the body as text, and
		// on failure it stores "failed" plus the status code.
		InitAsyncHttp.post(new AsyncHttpClient(), home, path, json, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] body) {
				answer[0] = new String(body);
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
				answer[0] = "failed " + status;
			}
		});
		// If no answer arrives within 5 s, the method returns null, and callers that then call
		// contains on it fail with a NullPointerException.
		AppDriver.waitFor(() -> answer[0] != null, 5000);
		return answer[0];
	}

	/** What the page would call through its JS bridge. */
	private static void pageCalls(Activity page, String handler, String data) {
		// Takes the object the WebView registered under WVJBInterface; the cast requires it to be
		// a WVJBWebView.Bridge.
		Object bridge = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("WVJBInterface");
		((WVJBWebView.Bridge) bridge).send(handler, data, "");
		AppDriver.waitFor(() -> true, 200);
	}

	/** The view's TextView showing the text, or null. */
	private static TextView textView(View view, String text) {
		// Depth-first search: a view matches when it is a TextView whose text equals the given
		// text exactly, and each view is checked before its children.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			// Children are searched in order, so the first match in layout order wins, and a group
			// with no match gives null.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = textView(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean shows(Activity screen, String text) {
		return AppDriver.visibleTexts(screen).contains(text);
	}

	/** The position of the list's shown row with the text, or -1 (the screen is tall enough for every row). */
	private static int rowOf(ListView list, String text) {
		// indexOfChild returns -1 for a null row, so text that is not shown gives -1.
		int child = list.indexOfChild(row(list, text));
		// Turns the child index into an adapter position: with first visible position 3 and the
		// row at child 2, the result is 5.
		return child < 0 ? -1 : list.getFirstVisiblePosition() + child;
	}

	/** The list's shown row with the text, or null. */
	private static View row(ListView list, String text) {
		// Only inflated children are searched, so a row scrolled out of view is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (textView(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Scrolls the row into view and taps it. */
	private static void tapRow(ListView list, int position) {
		// The waits' results are ignored; if the list stays shorter than the position, the click
		// below gets a null child view.
		AppDriver.waitFor(() -> list.getCount() > position, 3000);
		// setSelection scrolls the position into view, so a child view exists to pass with the
		// click.
		list.setSelection(position);
		AppDriver.waitFor(() -> list.getLastVisiblePosition() >= position, 1000);
		// Subtracting the first visible position turns the adapter position into a child index;
		// the position is also passed as the id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		AppDriver.waitFor(() -> false, 100);
	}

	/** Launches a screen of the app as the system would. */
	private static Activity screen(Class<? extends Activity> cls, Intent extras) {
		// Copies the given intent with its extras and sets the component, so callers pass a plain
		// Intent that carries only extras.
		return AppDriver.launch(new Intent(extras).setClass(RuntimeEnvironment.getApplication(), cls));
	}

	/** The "Region" value a picker screen hands back in its "Key" bundle. */
	private static String region(Activity picker) {
		// Fails with a NullPointerException if the picker set no result intent or no Key bundle.
		return shadowOf(picker).getResultIntent().getBundleExtra("Key").getString("Region");
	}

	/** The device's contacts: three people with a phone number each. */
	public static class DeviceContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER });
			phones.addRow(new Object[] { "王芳", "13900000001" });
			phones.addRow(new Object[] { "Alice", "13900000002" });
			phones.addRow(new Object[] { "李雷", "13900000003" });
			return phones;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void myBabiesListsTheLinkedBabiesAndOpensOne() {
		Activity babies = profileRow(R.id.ll_my_babysetting);
		// The visible texts serve as the failure message, so a failure shows what the screen did
		// list.
		assertTrue(AppDriver.visibleTexts(babies).toString(), shows(babies, "小满"));
		// Row 0 is the first linked baby.
		tapRow((ListView) babies.findViewById(R.id.lv_babysetting), 0);
		Activity info = open();
		assertTrue(info instanceof BabyInfoActivity);
		assertEquals("小满", ((TextView) info.findViewById(R.id.et_babyinfo_name)).getText().toString());
		assertEquals("2023-05-20", ((TextView) info.findViewById(R.id.tv_baby_date)).getText().toString());
		// The title's right button starts linking another baby; only the started intent's class is
		// checked, and the screen is not launched.
		babies.findViewById(R.id.title_btn_right).performClick();
		assertTrue(AppDriver.nextStarted().getComponent().getClassName().endsWith(".AssociateBabyActivity"));
	}

	@Test
	public void babyInfoChangesTheRelationAndUnlinks() {
		Activity babies = profileRow(R.id.ll_my_babysetting);
		ListView list = (ListView) babies.findViewById(R.id.lv_babysetting);
		// Row 1 is the second linked baby, the one this test later unlinks.
		tapRow(list, 1);
		Activity info = open();
		// Kept now because the next open() overwrites opened.
		Intent infoIntent = opened;
		info.findViewById(R.id.ll_baby_location).performClick();
		// The location row starts a city selection screen; it is only checked and not launched, so
		// the info screen stays in front.
		assertTrue(AppDriver.nextStarted().getComponent().getClassName().endsWith(".city.ActivityCitySel"));
		info.findViewById(R.id.ll_edit_relative).performClick();
		PopupWindow relations = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Picks the second entry of the relation popup, which the stored user later holds as code
		// 2.
		tapRow((ListView) relations.getContentView().findViewById(R.id.lv_list), 1);
		assertEquals("爸爸", ((TextView) info.findViewById(R.id.tv_edit_relative)).getText().toString());
		info.findViewById(R.id.btn_save).performClick();
		assertTrue(AppDriver.waitFor(info::isFinishing, 5000));
		assertEquals("修改资料成功", AppDriver.lastToast());
		// The user saved in prefs now holds the new relation code for the second baby.
		assertEquals("2", PrefsUtil.getUser(home).getBaby().get(1).getRelation());
		// Hands the info screen's result to the baby list so the list can reload.
		returnResult(info, infoIntent, babies);

		tapRow(list, 1);
		info = open();
		infoIntent = opened;
		// The title's right image button asks to unlink the baby, and the confirm dialog's OK
		// button sends the request.
		info.findViewById(R.id.title_ib_right).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.bt_ok).performClick();
		assertTrue(AppDriver.waitFor(info::isFinishing, 5000));
		returnResult(info, infoIntent, babies);
		// After the result, the list drops the unlinked baby, keeps the other and leaves one baby
		// in the saved user.
		assertTrue(AppDriver.waitFor(() -> !shows(babies, "小安"), 3000));
		assertTrue(shows(babies, "小满"));
		assertEquals(1, PrefsUtil.getUser(home).getBaby().size());
	}

	@Test
	public void savingABabyKeptOnlyOnThisPhoneKeepsTheirGender() {
		// Two babies are kept only in the local database, one for each gender value, so a mix-up
		// between them would show.
		for (String gender : new String[] { "2", "1" }) {
			MyBaby baby = new MyBaby();
			baby.setUserId(PrefsUtil.getUser(home).getUserInfo().getId());
			baby.setBaby("{\"name\":\"小花" + gender + "\",\"gender\":\"" + gender + "\",\"birthDate\":\"2024-02-01 \",\"relation\":\"1\"}");
			// Writes each record straight to the local store; the fgReal=0 query below finds these
			// two.
			BabyInfoActivity.saveBabyRecord(baby, home);
		}
		Activity babies = profileRow(R.id.ll_my_babysetting);
		ListView list = (ListView) babies.findViewById(R.id.lv_babysetting);
		assertTrue(AppDriver.waitFor(() -> shows(babies, "小花1"), 3000));
		// The two local babies are the last two rows, so the loop opens each one and saves it
		// unchanged.
		for (int row = list.getCount() - 2; row < list.getCount(); row++) {
			tapRow(list, row);
			Activity info = open();
			info.findViewById(R.id.btn_save).performClick();
			assertTrue(AppDriver.waitFor(info::isFinishing, 3000));
		}
		// fgReal=0 selects the babies kept only on this phone.
		List<MyBaby> saved = DatabaseFactory.createUserDb(home).findAllByWhere(MyBaby.class, " fgReal=0");
		assertEquals(2, saved.size());
		for (MyBaby baby : saved) {
			// Each record's expected gender follows from its name: the baby whose name carries 2
			// was saved with gender 2.
			String gender = baby.getBaby().contains("小花2") ? "2" : "1";
			assertTrue(baby.getBaby(), baby.getBaby().contains("\"gender\":\"" + gender + "\""));
		}
	}

	@Test
	public void aBabysBirthDatePickerStaysOpenWhenThePhoneIsTurned() {
		MyBaby baby = new MyBaby();
		baby.setUserId(PrefsUtil.getUser(home).getUserInfo().getId());
		baby.setBaby("{\"name\":\"小禾\",\"gender\":\"1\",\"birthDate\":\"2024-02-01 \",\"relation\":\"1\"}");
		BabyInfoActivity.saveBabyRecord(baby, home);
		Activity babies = profileRow(R.id.ll_my_babysetting);
		ListView list = (ListView) babies.findViewById(R.id.lv_babysetting);
		assertTrue(AppDriver.waitFor(() -> shows(babies, "小禾"), 3000));
		// The local baby is the last row of the list.
		tapRow(list, list.getCount() - 1);
		// Built through a controller from the started intent instead of open(), because recreate
		// needs the controller.
		ActivityController<BabyInfoActivity> info = Robolectric.buildActivity(BabyInfoActivity.class, AppDriver.nextStarted()).setup().visible();
		info.get().findViewById(R.id.ll_baby_date).performClick();
		// recreate runs through the same destroy and re-create that a rotation causes, and the
		// date dialog must still be showing afterwards.
		info.recreate();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aNewAvatarOfALinkedBabyIsUploadedAndKeptOnTheServer() throws Exception {
		Activity babies = profileRow(R.id.ll_my_babysetting);
		tapRow((ListView) babies.findViewById(R.id.lv_babysetting), 0);
		Activity info = open();
		info.findViewById(R.id.rv_avatar).performClick();
		// pickPicture answers the picker that the avatar view showed.
		pickPicture(info);
		// Waits up to 8 s for the uploaded picture's id to appear on the first baby of the saved
		// user.
		assertTrue(AppDriver.waitFor(() -> !PrefsUtil.getUser(home).getBaby().get(0).getImageUrl().isEmpty(), 8000));
		String stored = PrefsUtil.getUser(home).getBaby().get(0).getImageUrl();
		// Version 2 shows that the baby record was saved again with the new picture.
		assertEquals("2", PrefsUtil.getUser(home).getBaby().get(0).getVersion());
		// Fetches the stored file by its id from the local server; a 200 answer shows the server
		// kept it.
		HttpURLConnection down = (HttpURLConnection) new URL("http://127.0.0.1:8081/file/down/" + stored).openConnection();
		assertEquals(200, down.getResponseCode());
	}

	@Test
	public void myFavouritesOpenAnArticleAndAPostAndDeleteACheckResult() {
		Activity favourites = profileRow(R.id.ll_my_collection);
		ListView list = (ListView) favourites.findViewById(R.id.lv_data);
		// The list loads from the server; the seed holds three favourites: a check result, an
		// article and a post.
		assertTrue(AppDriver.waitFor(() -> rowOf(list, "小满入托入学查验结果") >= 0, 5000));
		assertTrue(rowOf(list, "宝宝接种前后的注意事项") >= 0 && rowOf(list, "打完疫苗有点低烧怎么办") >= 0);
		// An article favourite starts the web view with its page address and the user's token in
		// urlPath.
		tapRow(list, rowOf(list, "宝宝接种前后的注意事项"));
		Intent article = AppDriver.nextStarted();
		assertTrue(article.getComponent().getClassName().endsWith(".WebViewActivity"));
		assertTrue(article.getStringExtra("urlPath").startsWith("http://yun.app-host.example:8081/fit-integration/app-web/article.html?id=301&zt_app_token="));
		// A post favourite starts the post detail with the post as a serializable extra whose id
		// is 7051.
		tapRow(list, rowOf(list, "打完疫苗有点低烧怎么办"));
		Intent post = AppDriver.nextStarted();
		assertTrue(post.getComponent().getClassName().endsWith(".FirendsPersonalPostDetailActivity"));
		assertEquals("7051", ((com.welvezo.cvp.entity.BbsQuestion) post.getSerializableExtra("data")).getId());

		// The title's right button switches to edit mode, the tapped row is checked, and the
		// second click deletes the checked rows.
		favourites.findViewById(R.id.title_ib_right).performClick();
		tapRow(list, rowOf(list, "小满入托入学查验结果"));
		favourites.findViewById(R.id.title_ib_right).performClick();
		assertTrue(AppDriver.waitFor(() -> rowOf(list, "小满入托入学查验结果") < 0, 5000));
		// Pulling the list down reloads it from the server, which no longer has it and has a new one.
		ask("/staffinfo/insert", "{\"type\":\"2\",\"name\":\"http://yun.app-host.example:8081/fit-integration/app-web/article.html?id=302\",\"conText\":\"秋冬季接种须知\"}");
		((WebFavoriteList) favourites).onHeaderRefresh(null);
		// The condition never holds, so this call only waits 1.5 s for the reload to arrive.
		AppDriver.waitFor(() -> false, 1500);
		// The reloaded list holds the favourite that ask just added and no longer holds the
		// deleted one.
		assertTrue(rowOf(list, "宝宝接种前后的注意事项") >= 0 && rowOf(list, "秋冬季接种须知") >= 0);
		assertEquals(-1, rowOf(list, "小满入托入学查验结果"));
	}

	@Test
	public void unfavouringACheckResultInItsDetailTakesThatRowOffTheList() {
		Activity favourites = profileRow(R.id.ll_my_collection);
		ListView list = (ListView) favourites.findViewById(R.id.lv_data);
		assertTrue(AppDriver.waitFor(() -> rowOf(list, "小满入托入学查验结果") >= 0, 5000));
		// A post is opened first and left with back, then the check result.
		tapRow(list, rowOf(list, "打完疫苗有点低烧怎么办"));
		// The post screen is only started, not launched, so the list stays the current screen, as
		// after going back.
		assertNotNull(AppDriver.nextStarted());
		tapRow(list, rowOf(list, "小满入托入学查验结果"));
		Activity detail = open();
		// The second right title button removes the favourite, and the detail screen then
		// finishes.
		detail.findViewById(R.id.title_ib_right2).performClick();
		assertTrue(AppDriver.waitFor(detail::isFinishing, 5000));
		// opened still holds the detail's intent from the open() above.
		returnResult(detail, opened, favourites);
		AppDriver.waitFor(() -> false, 300);
		// Only the check result leaves the list; the other two favourites stay.
		assertEquals(-1, rowOf(list, "小满入托入学查验结果"));
		assertTrue(rowOf(list, "宝宝接种前后的注意事项") >= 0 && rowOf(list, "打完疫苗有点低烧怎么办") >= 0);
	}

	@Test
	public void myPostsListMyTopicsPerTabAndOpenTheChat() {
		Activity posts = profileRow(R.id.ll_my_talk);
		// The published tab shows the user's post but not the topic that belongs to the second
		// tab.
		assertTrue(AppDriver.waitFor(() -> shows(posts, "打完疫苗有点低烧怎么办"), 5000));
		assertFalse(shows(posts, "接种点周末开门吗"));
		ListView published = (ListView) posts.findViewById(R.id.lv_my_talk);
		// Row 1 of the published list is the post with id 7051, and tapping it starts the chat
		// screen.
		tapRow(published, 1);
		Intent chat = AppDriver.nextStarted();
		assertTrue(chat.getComponent().getClassName().endsWith(".DoctorChatDetailActivity"));
		assertEquals("7051", ((com.welvezo.cvp.entity.BbsQuestion) chat.getSerializableExtra("data")).getId());

		((android.support.v4.view.ViewPager) posts.findViewById(R.id.pager_my_talk)).setCurrentItem(1);
		// Moving the pager to page 1 loads the second tab's topics.
		assertTrue(AppDriver.waitFor(() -> shows(posts, "接种点周末开门吗"), 5000));
	}

	@Test
	public void settingsAndAboutOpenTheirSwitchesPagesAndNotices() {
		Activity settings = profileRow(R.id.ll_my_setting);
		assertTrue(settings instanceof SettingActivity);
		// The version label starts with "V" and a space.
		assertTrue(((TextView) settings.findViewById(R.id.tv_setting_version)).getText().toString().startsWith("V "));
		Activity push = tap(settings, R.id.ll_setting_push);
		CompoundButton pushInfo = (CompoundButton) push.findViewById(R.id.swich_push_info);
		// One click turns the push switch on from its starting off state.
		pushInfo.performClick();
		assertTrue(pushInfo.isChecked());
		Activity remind = tap(settings, R.id.ll_setting_remind);
		// The remind-out-of-time switch starts on.
		assertTrue(((CompoundButton) remind.findViewById(R.id.swich_remind_out_time)).isChecked());
		remind.findViewById(R.id.ll_remind_before_cycle).performClick();
		// The cycle picker is a fragment tagged "pop", added through the support fragment manager.
		assertTrue(AppDriver.waitFor(() -> ((RemindSettingActivity) remind).getSupportFragmentManager().findFragmentByTag("pop") != null, 2000));
		Activity agreement = tap(settings, R.id.ll_setting_user_agreement);
		// The regex cuts off the token parameter whether it follows ? or &, leaving the page
		// address to compare.
		assertEquals("http://fit.app-host.example:81/siteinfo/?p=11314", shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl().split("[?&]zt_app_token")[0]);

		Activity about = tap(settings, R.id.ll_app_about);
		Activity notices = tap(about, R.id.ll_system_notice);
		ListView list = (ListView) notices.findViewById(R.id.lv_list);
		// The list holds three system notices, all inflated on the tall screen.
		assertEquals(3, list.getCount());
		tapRow(list, 0);
		Activity page = open();
		// The notice's url extra carries the token, and the web view loads the same address.
		assertTrue(opened.getStringExtra("url").startsWith("http://yun.vaccine-app.example:81/info/?p=44184&zt_app_token="));
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().startsWith("http://yun.vaccine-app.example:81/info/?p=44184"));
		assertTrue(tap(about, R.id.ll_setting_legal_notices) instanceof LegalNoticeActivity);
		assertTrue(tap(about, R.id.ll_setting_feedback) instanceof FeedbackActivity);

		// The home screen's about row also opens the settings screen.
		home.findViewById(R.id.ll_my_about).performClick();
		assertTrue(open() instanceof SettingActivity);
	}

	@Test
	public void feedbackWithTypeDateTextAndPhotoIsSent() throws Exception {
		Activity settings = profileRow(R.id.ll_my_setting);
		Activity feedback = tap(settings, R.id.ll_setting_feedback);
		Activity types = tap(feedback, R.id.ll_question_type);
		Intent typesIntent = opened;
		// Picks the third question type, whose label starts with the number 3.
		tapRow((ListView) types.findViewById(R.id.lv_vac_location), 2);
		// Returns the chosen type to the feedback screen, which then shows it.
		returnResult(types, typesIntent, feedback);
		assertEquals("3、接种记录与接种证不符", ((TextView) feedback.findViewById(R.id.tv_question_type)).getText().toString());
		feedback.findViewById(R.id.ll_time_happen).performClick();
		AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog, 2000);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 5 is June and the screen shows 2025-06-20.
		date.updateDate(2025, 5, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitFor(() -> ((TextView) feedback.findViewById(R.id.tv_time_happen)).getText().toString().equals("2025-06-20"), 2000));
		((TextView) feedback.findViewById(R.id.et_fb_content)).setText("接种记录里少了一针百白破");
		// The counter shows the 12 characters typed against the 200 allowed.
		assertEquals("12/200", ((TextView) feedback.findViewById(R.id.tv_send_qs_number)).getText().toString());
		((TextView) feedback.findViewById(R.id.et_fb_email)).setText("mama@example.com");
		// The add button shows the picture picker that pickPicture then answers.
		feedback.findViewById(R.id.send_btn_add1).performClick();
		pickPicture(feedback);
		feedback.findViewById(R.id.btn_fb_submit).performClick();
		// The screen finishes once the server accepts the feedback, within 8 s.
		assertTrue(AppDriver.waitFor(feedback::isFinishing, 8000));
		assertEquals("感谢您的反馈，我们将尽快处理。\n谢谢！", AppDriver.lastToast());
	}

	@Test
	public void sharingTheAppToWeChatReportsTheShare() {
		Activity share = profileRow(R.id.ll_share);
		assertTrue(share instanceof ShareAppActivity);
		// Before the share, the server holds no record of type 97.
		assertFalse(ask("/staffinfo/query", "{\"type\":\"97\"}").contains("\"type\":\"97\""));
		share.findViewById(R.id.title_ib_right).performClick();
		// The share dialog is searched by its text; the app's own share offers no favourite entry.
		assertNull("the app's share has no favourite button", textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "收藏"));
		// Finds the WeChat entry by the platform's name and taps it.
		textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Wechat.NAME).performClick();
		// ask is repeated inside the wait until a record of type 97 appears.
		assertTrue(AppDriver.waitFor(() -> ask("/staffinfo/query", "{\"type\":\"97\"}").contains("\"type\":\"97\""), 5000));
	}

	@Test
	public void theWebPageSharesToMyFavouritesAndAsksToLinkABaby() {
		Activity page = profileRow(R.id.ll_my_feedback);
		// The feedback row opens the help page in a web view.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl()
				.startsWith("http://yun.app-host.example:8081/fit-integration/app-web/help_v2.html"));
		// The page's request to link a baby shows a prompt dialog.
		pageCalls(page, "pushAssociateBaby", null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("关联宝宝后才能参加本次活动噢！", ((TextView) prompt.findViewById(R.id.pop_window_hint)).getText().toString());
		// The prompt's cancel button is the one that starts the link screen, as the next line
		// checks.
		prompt.findViewById(R.id.pop_window_cancel).performClick();
		assertTrue(AppDriver.nextStarted().getComponent().getClassName().endsWith(".AssociateBabyActivity"));

		// The page asks for the share button with a title and URL, and the favourite saved later
		// is listed under that title.
		pageCalls(page, "showShareActionButtonWithParams", "{\"show\":true,\"title\":\"秋季接种小知识\","
				+ "\"url\":\"http://yun.app-host.example:8081/fit-integration/app-web/tips.html\",\"content\":\"入秋注意\",\"image\":\"\"}");
		View shareButton = page.findViewById(R.id.title_ib_right);
		// The title's right button appears once the page asks for it.
		assertEquals(View.VISIBLE, shareButton.getVisibility());
		shareButton.performClick();
		TextView collect = textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "收藏");
		// Unlike the app's own share, this share dialog has the favourite entry.
		collect.performClick();
		// Finishes the page before the favourites list is opened from home.
		page.finish();
		Activity favourites = profileRow(R.id.ll_my_collection);
		ListView list = (ListView) favourites.findViewById(R.id.lv_data);
		assertTrue(AppDriver.waitFor(() -> rowOf(list, "秋季接种小知识") >= 0, 5000));
	}

	@Test
	public void messageCentreOpensANoticeAsReadAndDeletesSeveral() {
		// The message button sits in the home title and may appear only after a delay.
		AppDriver.waitFor(() -> home.findViewById(R.id.title_ib_right2) != null, 3000);
		Activity messages = tap(home, R.id.title_ib_right2);
		assertTrue(messages instanceof MessageActivity);
		ListView list = (ListView) messages.findViewById(R.id.list_message);
		// Both seeded messages must be listed before one is opened.
		assertTrue(AppDriver.waitFor(() -> rowOf(list, "接种提醒") >= 0 && rowOf(list, "迁入迁出确认通知") >= 0, 5000));
		tapRow(list, rowOf(list, "接种提醒"));
		Activity detail = open();
		assertEquals("接种提醒", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("小满的百白破疫苗第2剂将于6月15日到期，请及时预约接种。",
				((TextView) detail.findViewById(R.id.tv_detail)).getText().toString());
		assertEquals("2025-06-05 09:00", ((TextView) detail.findViewById(R.id.tv_date)).getText().toString());
		// Going back alone does not resume the list, so onResume is called by hand, as it would
		// run on a device when the detail closes.
		detail.findViewById(R.id.title_ib_left).performClick();
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(messages);
		AppDriver.waitFor(() -> false, 300);
		// The opened message's unread dot is now hidden.
		assertEquals(View.INVISIBLE, row(list, "接种提醒").findViewById(R.id.v_unread2).getVisibility());

		TextView edit = (TextView) messages.findViewById(R.id.title_btn_right);
		// The edit button switches to delete mode and changes its label.
		edit.performClick();
		assertEquals("删除", edit.getText().toString());
		tapRow(list, rowOf(list, "接种提醒"));
		tapRow(list, rowOf(list, "迁入迁出确认通知"));
		// The second click deletes both checked rows.
		edit.performClick();
		AppDriver.waitFor(() -> false, 300);
		assertEquals(-1, rowOf(list, "接种提醒"));
		assertEquals(-1, rowOf(list, "迁入迁出确认通知"));
	}

	@Test
	public void noticesOpenAsReadAndDeleteOnTheServer() {
		AppDriver.waitFor(() -> home.findViewById(R.id.ll_func_appointment) != null, 3000);
		// The appointment row on the home screen opens the notice list.
		Activity notices = tap(home, R.id.ll_func_appointment);
		ListView list = (ListView) notices.findViewById(R.id.list_message);
		assertTrue(AppDriver.waitFor(() -> rowOf(list, "预约成功") >= 0, 5000));
		// Tapping a notice expands it in place and marks it read.
		tapRow(list, rowOf(list, "预约成功"));
		AppDriver.waitFor(() -> false, 500);
		assertEquals(View.VISIBLE, row(list, "预约成功").findViewById(R.id.ll_expan_notice).getVisibility());
		assertEquals(View.INVISIBLE, row(list, "预约成功").findViewById(R.id.v_unread2).getVisibility());
		// The server's unread query no longer returns notice 5161, so the read state reached the
		// server.
		assertFalse(ask("/systemUtil/getMessage2_1", "{\"isRead\":false}").contains("\"id\":\"5161\""));

		// The same title button enters delete mode, and the second click below deletes the checked
		// notice.
		notices.findViewById(R.id.title_ib_right).performClick();
		tapRow(list, rowOf(list, "预约成功"));
		notices.findViewById(R.id.title_ib_right).performClick();
		assertTrue(AppDriver.waitFor(() -> rowOf(list, "预约成功") < 0, 3000));
		// Pulling the list fetches the notices again: the server no longer sends it.
		((NoticeActivity) notices).onFooterRefresh(null);
		AppDriver.waitFor(() -> false, 2000);
		// After the refetch, the other notice is listed and the deleted one is not.
		assertTrue(rowOf(list, "迁入迁出确认通知") >= 0);
		assertEquals(-1, rowOf(list, "预约成功"));
	}

	@Test
	public void aNoticeCheckedForDeletingStaysCheckedWhenTheListIsPulled() {
		AppDriver.waitFor(() -> home.findViewById(R.id.ll_func_appointment) != null, 3000);
		Activity notices = tap(home, R.id.ll_func_appointment);
		ListView list = (ListView) notices.findViewById(R.id.list_message);
		assertTrue(AppDriver.waitFor(() -> rowOf(list, "预约成功") >= 0, 5000));
		// Enters delete mode and checks the notice before the list is pulled.
		notices.findViewById(R.id.title_ib_right).performClick();
		tapRow(list, rowOf(list, "预约成功"));
		((NoticeActivity) notices).onFooterRefresh(null);
		AppDriver.waitFor(() -> false, 2000);
		// Deleting after the refresh still removes the notice, so its checked state survived the
		// reload.
		notices.findViewById(R.id.title_ib_right).performClick();
		assertTrue(AppDriver.waitFor(() -> rowOf(list, "预约成功") < 0, 3000));
	}

	@Test
	public void inviteContactsListsThemAToZAndTextsTheInvitation() {
		// Registers DeviceContacts under the contacts authority, so the invite screen's queries
		// reach its three rows.
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
		Activity invite = profileRow(R.id.ll_invite_contacts);
		ListView list = (ListView) invite.findViewById(R.id.list_contacts);
		// Waits until all three rows are drawn.
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 3, 5000));
		// The screen orders the contacts itself, putting the three rows at positions 0, 1 and 2 in
		// the asserted order, and the middle row is headed by the letter L.
		assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(rowOf(list, "Alice"), rowOf(list, "李雷"), rowOf(list, "王芳")));
		assertEquals("L", ((TextView) row(list, "李雷").findViewById(R.id.catalog)).getText().toString());
		tapRow(list, rowOf(list, "李雷"));
		// Tapping a contact starts an SMS to that contact's number, with the download link in the
		// body.
		Intent sms = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000003", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("http://www.download.example/app/HappyVacc.apk"));
	}

	@Test
	public void screensNothingOpensAreRegisteredAndWork() {
		// Each class must resolve through the package manager, which holds only for activities
		// declared in the manifest.
		for (Class<?> cls : Arrays.asList(ApptSearchActivity.class, BabyAlbumActivity.class, BabyDateActivity.class,
				BabyLocationActivity.class, EditInfoActivity.class, MyAttentionActivity.class, GooutActivity.class,
				MyCollectionActivity.class, MyCollectionInfoActivity.class, AboutActivity.class, UpdateActivity.class)) {
			assertNotNull(cls.getName(), home.getPackageManager().resolveActivity(new Intent(home, cls), 0));
		}
		// Each of these screens opens and shows its title.
		assertTrue(shows(screen(ApptSearchActivity.class, new Intent()), home.getString(R.string.appt_search_title)));
		assertTrue(shows(screen(MyAttentionActivity.class, new Intent()), home.getString(R.string.my_attention)));
		screen(AboutActivity.class, new Intent());
		screen(UpdateActivity.class, new Intent());

		Activity date = screen(BabyDateActivity.class, new Intent());
		// Tapping the blank area hands back today's date with result code 21.
		date.findViewById(R.id.ll_baby_date_blank).performClick();
		Calendar today = Calendar.getInstance();
		assertEquals(21, shadowOf(date).getResultCode());
		// The expected text has no zero padding and adds one to the month, since Calendar counts
		// months from 0.
		assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH), region(date));

		Activity location = screen(BabyLocationActivity.class, new Intent());
		((WheelView) location.findViewById(R.id.id_province)).setCurrentItem(2);
		((WheelView) location.findViewById(R.id.id_city)).setCurrentItem(1);
		// With province wheel index 2 and city wheel index 1, the sure button hands back the
		// asserted region with result code 20.
		location.findViewById(R.id.ll_bbl_sure).performClick();
		assertEquals(20, shadowOf(location).getResultCode());
		assertEquals("广东省 深圳市", region(location));

		// flag 3 selects the field kind; the screen shows the passed value, and saving hands back
		// the edited text with result code 3.
		Activity edit = screen(EditInfoActivity.class, new Intent().putExtra("flag", 3).putExtra(EditAccountActivity.EXTRA_PARAM, "满满"));
		assertEquals("满满", ((TextView) edit.findViewById(R.id.et_editinfo_param)).getText().toString());
		((TextView) edit.findViewById(R.id.et_editinfo_param)).setText("小满满");
		edit.findViewById(R.id.title_btn_right).performClick();
		assertEquals(3, shadowOf(edit).getResultCode());
		assertEquals("小满满", region(edit));

		Activity collection = screen(MyCollectionActivity.class, new Intent());
		// The info row opens the web favourites list.
		assertTrue(tap(collection, R.id.ll_my_collect_info) instanceof WebFavoriteList);
		collection.findViewById(R.id.ll_my_collect_conn).performClick();
		Intent posts = AppDriver.nextStarted();
		assertTrue(posts.getComponent().getClassName().endsWith(".ForumFavoriteActivity"));
		// The posts row starts the forum favourites with from set to 1.
		assertEquals(1, posts.getIntExtra("from", 0));
		// Created only: drawing its rows loads their pictures through Glide, whose placeholder path needs appcompat
		// classes on a desktop JVM.
		Activity info = Robolectric.buildActivity(MyCollectionInfoActivity.class).create().get();
		// The adapter holds four rows, counted without drawing them.
		assertEquals(4, ((ListView) info.findViewById(R.id.lv_my_collection)).getAdapter().getCount());
	}

	@Test
	public void moveOutNoticeIsAnsweredOnce() {
		// Reads the seeded move-out message 5102 from the local database and turns it into the
		// notice the screen takes.
		MessageSys2 stored = DatabaseFactory.createUserDb(home).findById("5102", MessageSys2.class);
		MessageNotice notice = MessageUtil.messageSys2Notice(stored);
		// The screen takes the message's base and data as extras, and the same extras are reused
		// for the second launch.
		Intent extras = new Intent().putExtra("msgBase", notice.getBase()).putExtra("goout", notice.getDat());
		Activity goout = screen(GooutActivity.class, extras);
		assertEquals("2025-06-04", ((TextView) goout.findViewById(R.id.tv_time)).getText().toString());
		goout.findViewById(R.id.next_step).performClick();
		// Submitting before a residence state is chosen is refused with a toast.
		assertEquals("请选择该宝宝当前居住地状态", AppDriver.lastToast());
		// The province row chooses a residence state.
		goout.findViewById(R.id.ll_goout_province).performClick();
		goout.findViewById(R.id.next_step).performClick();
		assertTrue(AppDriver.waitFor(goout::isFinishing, 5000));
		assertEquals("您提交的资料已收到。\n感谢您的配合！", AppDriver.lastToast());
		// The local message now records the answer with fggoout set to 1.
		assertEquals("1", DatabaseFactory.createUserDb(home).findById("5102", MessageSys2.class).getFggoout());

		// Opened again, the screen shows the answer given instead of sending another.
		goout = screen(GooutActivity.class, extras);
		// Submitting again shows the earlier answer in a toast.
		goout.findViewById(R.id.next_step).performClick();
		assertTrue(AppDriver.lastToast(), AppDriver.lastToast().contains("已迁往省外"));
	}
}
