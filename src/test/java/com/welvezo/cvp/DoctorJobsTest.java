/*
 * Drives the doctor features end to end under Robolectric against stubserver.Backend: the doctor
 * list and pages, questions and replies, quick replies, chats, searches, customer service and the
 * ask columns, with parent and doctor logins. Rows are found by their text through positionOf and
 * row. These wait for the list to lay a row out and convert between adapter positions and child
 * indexes, while shows waits until a screen's visible text holds a string. A screen started for a
 * result is launched by hand from the intent the app started, and returnResult hands its result
 * back once it is finishing; quickReplies keeps its intent in the started field for that. Pictures
 * are small real JPEGs written to the cache folder, and pickPicture also writes the file a crop
 * would leave.
 */
package com.welvezo.cvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.activity.AskChildActivity;
import com.welvezo.cvp.activity.AskDoctorActivity;
import com.welvezo.cvp.activity.AskDoctorChildDetailActivity;
import com.welvezo.cvp.activity.AskVacActivity;
import com.welvezo.cvp.activity.DoctorChatDetailActivity;
import com.welvezo.cvp.activity.DoctorQuestionListActivity;
import com.welvezo.cvp.activity.DoctorQuicklyAnswerActivity;
import com.welvezo.cvp.activity.DoctorSearchChatDetailActivity;
import com.welvezo.cvp.activity.ForumAnswerActivity;
import com.welvezo.cvp.activity.SendQuestionsActivity;
import com.welvezo.cvp.activity.customerservice.CustomerServiceActivity;
import com.welvezo.cvp.activity.doctor.DoctorDetailActivity;
import com.welvezo.cvp.activity.doctor.DoctorListActivity;
import com.welvezo.cvp.activity.doctor.DoctorSearchActivity;
import com.welvezo.cvp.activity.doctor.DoctorSearchListActivity;
import com.welvezo.cvp.activity.doctor.ForumCreateActivity;
import com.welvezo.cvp.activity.doctor.ForumDetailActivity;
import com.welvezo.cvp.activity.doctor.MyMessageDoctorActivity;
import com.welvezo.cvp.entity.DoctorBitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Asking a doctor, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DoctorJobsTest {

	/** The intent of the screen last opened by quickReplies. */
	private Intent started;

	@Before
	public void setUp() {
		// Only the backend is started here; each test logs in on its own as a parent or as the
		// seeded doctor.
		AppDriver.startBackend();
		AppDriver.foreground();
	}

	@After
	public void tearDown() {
		// Runs after every test, whether it passed or failed.
		AppDriver.settle();
	}

	private static boolean shows(Activity screen, String text) {
		// Matches against the whole list of visible texts as one string, so part of a longer text
		// also counts.
		return AppDriver.waitFor(() -> AppDriver.visibleTexts(screen).toString().contains(text), 8000);
	}

	/** Lets the screen draw a few frames, as between two taps. */
	private static void settle() {
		// The condition never holds, so this always waits the full 300 ms.
		AppDriver.waitFor(() -> false, 300);
	}

	/** The list's row at a position, laid out as the user sees it. */
	private static View row(ListView list, int position) {
		// Child index is position minus the first visible position; for example, position 5 with
		// row 3 first on screen is child 2. The wait is for that child to be laid out.
		AppDriver.waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition(), 3000);
		// ViewGroup.getChildAt gives null for an index out of range, for instance a position above
		// the first visible row.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Home tile 问医生: the doctor list with the stand-in's doctors. */
	private static DoctorListActivity doctorList(Activity home) {
		home.findViewById(R.id.ll_func_doctor).performClick();
		DoctorListActivity list = (DoctorListActivity) AppDriver.follow(3000);
		// Waits for a seeded doctor's name; the visible texts are the message if it never comes.
		assertTrue(AppDriver.visibleTexts(list).toString(), shows(list, "王医生"));
		return list;
	}

	/** The follow state the list shows for the doctor at a position. */
	private static String followState(ListView rows, int position) {
		// Reads the adapter's DoctorBitmap model rather than the row view, so it sees the state as
		// soon as the data changes.
		return ((DoctorBitmap) rows.getAdapter().getItem(position)).getDoctor().getIsattention();
	}

	/** Taps the doctor row: the doctor's page. */
	private static DoctorDetailActivity doctorPage(DoctorListActivity list, int position) {
		ListView rows = (ListView) list.findViewById(R.id.lv_ask_doctor);
		// The laid-out row is passed as the clicked view, with the position used as the id too.
		rows.performItemClick(row(rows, position), position, position);
		return (DoctorDetailActivity) AppDriver.follow(3000);
	}

	/** A finished screen's result handed to the screen that started it for one. */
	private static void returnResult(Activity from, Intent started, Activity to) {
		// The result code and intent are read only once the screen is finishing, so they are its
		// final ones.
		assertTrue(AppDriver.waitFor(from::isFinishing, 8000));
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void doctorListOpensADoctorsPageWithItsQuestionsAndFollows() {
		DoctorListActivity list = doctorList(AppDriver.loginParent());
		ListView rows = (ListView) list.findViewById(R.id.lv_ask_doctor);
		assertTrue(AppDriver.visibleTexts(list).contains("李医生"));
		String before = followState(rows, 0);
		// The follow state flips between "1" and "2": "2" becomes "1", and anything else becomes
		// "2".
		String after = "2".equals(before) ? "1" : "2";
		row(rows, 0).findViewById(R.id.ll_doctor_follow).performClick();
		assertTrue(AppDriver.waitFor(() -> after.equals(followState(rows, 0)), 5000));
		// A second tap must restore the first state, so the test leaves the seed's follow state as
		// it found it.
		row(rows, 0).findViewById(R.id.ll_doctor_follow).performClick();
		assertTrue(AppDriver.waitFor(() -> before.equals(followState(rows, 0)), 5000));

		DoctorDetailActivity page = doctorPage(list, 0);
		assertTrue(AppDriver.visibleTexts(page).toString(), shows(page, "宝宝打完乙肝疫苗有点低烧"));
		assertTrue(AppDriver.visibleTexts(page).contains("王医生"));

		// This filter tab narrows the same list in place: another doctor shows up and the first
		// seeded doctor is gone.
		list.findViewById(R.id.ll_doctor_yimiao).performClick();
		assertTrue(shows(list, "赵医生"));
		assertTrue(!AppDriver.visibleTexts(list).contains("王医生"));
	}

	@Test
	public void aQuestionWithAPictureIsPublishedToTheDoctor() throws Exception {
		// Position 1 opens the second doctor in the list.
		DoctorDetailActivity page = doctorPage(doctorList(AppDriver.loginParent()), 1);
		page.findViewById(R.id.iv_addpic).performClick();
		// Taken at once, so the tap must start the question form during performClick.
		Intent started = AppDriver.nextStarted();
		ForumCreateActivity ask = (ForumCreateActivity) AppDriver.launch(started);
		((EditText) ask.findViewById(R.id.et_send_qs)).setText("疫苗可以和辅食同一天吗？");

		GridView pictures = (GridView) ask.findViewById(R.id.gview);
		AppDriver.waitFor(() -> pictures.getChildCount() > 0, 3000);
		pictures.getChildAt(0).findViewById(R.id.iv_item_image_add).performClick();
		Intent picker = AppDriver.nextStarted();
		assertTrue(picker.getComponent().getClassName().endsWith("MainSelPicActivity"));
		// A decodable JPEG, made by photo, stands for the picked gallery picture.
		File photo = photo(ask, "question.jpg");
		shadowOf(ask).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(photo.getPath()))));

		// Publishing finishes the form; the doctor page only shows the question after
		// returnResult.
		ask.findViewById(R.id.title_btn_right).performClick();
		returnResult(ask, started, page);
		assertTrue(AppDriver.visibleTexts(page).toString(), shows(page, "疫苗可以和辅食同一天吗？"));
		// The newest question comes first, under the doctor's header row, with its picture.
		ListView questions = (ListView) page.findViewById(R.id.lv_ask_doctor);
		assertTrue(row(questions, 1).findViewById(R.id.iv_ask_content).isShown());
	}

	/** The seeded doctor (王医生), logged in through the app's login screen: the home screen. */
	private static Activity loginDoctor() {
		return AppDriver.login(AppDriver.startApp(), "13800000002", "123456");
	}

	/** The list position of the first row whose texts contain the text. */
	private static int positionOf(ListView list, String text) {
		// First waits up to 8 s, and asserts, that some laid-out row holds the text.
		assertTrue(AppDriver.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i)).contains(text)) {
					return true;
				}
			}
			return false;
		}, 8000));
		// The wait above has confirmed a match, so this scan stops at it; adding the first visible
		// position turns the child index into an adapter position.
		for (int i = 0;; i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getFirstVisiblePosition() + i;
			}
		}
	}

	private static String texts(View view) {
		// Walks the tree depth first, joining every TextView's text, EditTexts and buttons
		// included, with '|' after each, so a row matches when any one of its texts holds the
		// string.
		StringBuilder all = new StringBuilder();
		if (view instanceof TextView) {
			all.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	/** Doctor page → a question: ForumDetailActivity with the question and its replies. */
	private static ForumDetailActivity question(DoctorDetailActivity page, String contents) {
		// Scrolling state matters: positionOf only finds rows that are laid out.
		ListView questions = (ListView) page.findViewById(R.id.lv_ask_doctor);
		int position = positionOf(questions, contents);
		questions.performItemClick(row(questions, position), position, position);
		return (ForumDetailActivity) AppDriver.follow(3000);
	}

	@Test
	public void theDoctorRepliesToAQuestionFavouritesItAndSavesAReplyAsQuickReply() {
		DoctorDetailActivity page = doctorPage(doctorList(loginDoctor()), 0);
		ForumDetailActivity detail = question(page, "宝宝打完乙肝疫苗有点低烧");
		ListView replies = (ListView) detail.findViewById(R.id.lv_ask_doctor_detail);
		// positionOf asserts inside, so this line both waits for the seeded reply and fails if it
		// never shows.
		positionOf(replies, "宝宝接种后低热属正常反应");

		((EditText) detail.findViewById(R.id.et_forum_detail)).setText("体温超过38.5度请及时就医。");
		detail.findViewById(R.id.tv_forum_detail_reply).performClick();
		// The reply appears in the list without leaving the screen.
		positionOf(replies, "体温超过38.5度请及时就医。");

		ImageButton favourite = (ImageButton) detail.findViewById(R.id.title_ib_right);
		favourite.performClick();
		// The screen marks a favourite by setting the button's tag to Boolean.TRUE.
		assertTrue(AppDriver.waitFor(() -> Boolean.TRUE.equals(favourite.getTag()), 5000));

		row(replies, positionOf(replies, "体温超过38.5度请及时就医。")).findViewById(R.id.tv_collect).performClick();
		// After the bt_cancle button of the dialog opened by tv_collect is tapped, the quick reply
		// screen below still lists the reply.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancle).performClick();
		detail.findViewById(R.id.ll_evaluate).performClick();
		// ll_evaluate opens the quick replies only for the doctor; a parent sees it hidden, as the
		// last test checks.
		Intent started = AppDriver.nextStarted();
		DoctorQuicklyAnswerActivity quick = (DoctorQuicklyAnswerActivity) AppDriver.launch(started);
		assertTrue(AppDriver.visibleTexts(quick).toString(), shows(quick, "体温超过38.5度请及时就医。"));
	}

	/** The question page's quick-reply entry (doctors only): the stored quick replies. */
	private DoctorQuicklyAnswerActivity quickReplies(ForumDetailActivity detail, String shown) {
		detail.findViewById(R.id.ll_evaluate).performClick();
		// Kept in the field so a test can hand the quick reply screen's result back; each call
		// replaces the last one.
		started = AppDriver.nextStarted();
		DoctorQuicklyAnswerActivity quick = (DoctorQuicklyAnswerActivity) AppDriver.launch(started);
		assertTrue(AppDriver.visibleTexts(quick).toString(), shows(quick, shown));
		return quick;
	}

	@Test
	public void theDoctorPicksAQuickReplyIntoTheReplyBoxAndDeletesOne() {
		ForumDetailActivity detail = question(doctorPage(doctorList(loginDoctor()), 0), "宝宝打完乙肝疫苗有点低烧");
		DoctorQuicklyAnswerActivity quick = quickReplies(detail, "多喝水，注意观察体温。");
		ListView stored = (ListView) quick.findViewById(R.id.list_message);
		int position = positionOf(stored, "多喝水，注意观察体温。");
		stored.performItemClick(row(stored, position), position, position);
		// The chosen quick reply comes back as the result and fills the reply box.
		returnResult(quick, started, detail);
		assertEquals("多喝水，注意观察体温。", ((EditText) detail.findViewById(R.id.et_forum_detail)).getText().toString());

		quick = quickReplies(detail, "多喝水，注意观察体温。");
		ListView rows = (ListView) quick.findViewById(R.id.list_message);
		// Tap the right title button, tap a row, tap the button again: after this sequence the
		// row's text is gone from the screen.
		quick.findViewById(R.id.title_ib_right).performClick();
		int seeded = positionOf(rows, "多喝水，注意观察体温。");
		rows.performItemClick(row(rows, seeded), seeded, seeded);
		settle();
		quick.findViewById(R.id.title_ib_right).performClick();
		// A final copy for the lambda, since quick was reassigned above.
		DoctorQuicklyAnswerActivity after = quick;
		assertTrue(AppDriver.waitFor(() -> !AppDriver.visibleTexts(after).toString().contains("多喝水，注意观察体温。"), 5000));
	}

	/** A small real JPEG in the app's cache folder, as a gallery picture. */
	private static File photo(Activity screen, String name) throws Exception {
		File photo = new File(screen.getCacheDir(), name);
		// ImageIO writes a real 8 by 8 RGB image, so the app can decode it; an existing file of
		// that name is overwritten.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		return photo;
	}

	/** Picks a picture through the app's picture popup, gallery and crop; the crop's output file is written as the crop would. */
	private static void pickPicture(Activity screen) throws Exception {
		// External storage must report mounted for the app to take this path; the crop output is
		// written there below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Assumes the caller's tap has already shown the picture popup; tv_file is its gallery
		// choice.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_file).performClick();
		// The gallery is started for a result, so it is read from the shadow's list of such
		// intents.
		Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
		File photo = photo(screen, "photo.jpg");
		// The gallery answers with the file's URI as the intent data.
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		// small.jpg in external storage is written before the crop result arrives, since the crop
		// result intent carries no data.
		Files.copy(photo.toPath(), new File(Environment.getExternalStorageDirectory(), "small.jpg").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void myPostsOpenTheChatWithTheDoctorForTextPictureAndRating() throws Exception {
		HomeActivity home = (HomeActivity) AppDriver.loginParent();
		// Switches the home tab directly; ll_my_talk only exists once that tab's content is built.
		home.tabHost.setCurrentTab(HomeActivity.tabIndexFollow);
		AppDriver.waitFor(() -> home.findViewById(R.id.ll_my_talk) != null, 3000);
		home.findViewById(R.id.ll_my_talk).performClick();
		Activity myPosts = AppDriver.follow(3000);
		ListView posts = (ListView) myPosts.findViewById(R.id.lv_my_talk);
		int post = positionOf(posts, "宝宝几个月可以开始吃辅食？");
		posts.performItemClick(row(posts, post), post, post);
		DoctorChatDetailActivity chat = (DoctorChatDetailActivity) AppDriver.follow(3000);
		ListView messages = (ListView) chat.findViewById(R.id.lv_ask_doctor_detail);
		// The chat fills its list asynchronously, so replying before the adapter is set would not
		// be checked.
		assertTrue(AppDriver.waitFor(() -> messages.getAdapter() != null, 5000));

		((EditText) chat.findViewById(R.id.et_forum_detail)).setText("医生您好，宝宝能吃蛋黄吗？");
		chat.findViewById(R.id.tv_forum_detail_reply).performClick();
		positionOf(messages, "医生您好，宝宝能吃蛋黄吗？");

		chat.findViewById(R.id.iv_addpic).performClick();
		pickPicture(chat);
		// The picture shows as a new last message, so the last row must have its iv_ask image
		// shown.
		assertTrue(AppDriver.waitFor(() -> messages.getCount() >= 2 && row(messages, messages.getCount() - 1)
				.findViewById(R.id.iv_ask).isShown(), 8000));

		chat.findViewById(R.id.ll_evaluate).performClick();
		Dialog rating = ShadowDialog.getLatestDialog();
		((EditText) rating.findViewById(R.id.et_input)).setText("回答很耐心");
		rating.findViewById(R.id.bt_ok).performClick();
		// The rating is posted into the chat as a message with the "评价：" prefix before the text.
		positionOf(messages, "评价：回答很耐心");
	}

	/** The first shown TextView with exactly this text. */
	private static TextView textView(View root, String text) {
		// Unlike texts and row, this matches the whole text exactly, and only a view that is shown
		// with all its ancestors.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = textView(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void doctorMessagesOpenTheAnsweredQuestionAndCommonQuestionsShowAnswers() {
		DoctorListActivity list = doctorList(AppDriver.loginParent());
		// The doctor list's right title button opens the messages screen.
		list.findViewById(R.id.title_ib_right).performClick();
		Activity messages = AppDriver.follow(3000);
		assertTrue(messages instanceof MyMessageDoctorActivity);
		ListView rows = (ListView) messages.findViewById(R.id.list_message);
		int answer = positionOf(rows, "宝宝接种后低热属正常反应，多喝水注意观察。");
		rows.performItemClick(row(rows, answer), answer, answer);
		ForumDetailActivity detail = (ForumDetailActivity) AppDriver.follow(5000);
		// Opening an answer shows the whole question it answers.
		assertTrue(shows(detail, "宝宝打完乙肝疫苗有点低烧，需要去医院吗？"));

		// The doctor list is still open under the message screens, so its tab is tapped directly.
		list.findViewById(R.id.ll_doctor_common_problem).performClick();
		Activity labels = AppDriver.follow(3000);
		assertTrue(AppDriver.visibleTexts(labels).toString(), shows(labels, "接种后发烧"));
		((View) textView(labels.getWindow().getDecorView(), "接种后发烧").getParent()).findViewById(R.id.ll_question_name)
				.performClick();
		Activity answers = AppDriver.follow(3000);
		assertTrue(AppDriver.visibleTexts(answers).toString(), shows(answers, "接种后发烧怎么办？"));
		assertTrue(AppDriver.visibleTexts(answers).toString().contains("王医生"));
	}

	/** A screen nothing in the app opens, started as the system would start it. */
	private static Activity open(Class<? extends Activity> screen) {
		// The application context is used, so the intent carries no extras and no caller screen.
		return AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	@Test
	public void doctorSearchFindsAQuestionAndAReplyWithAPictureIsAdded() throws Exception {
		AppDriver.loginParent();
		Activity search = open(DoctorSearchActivity.class);
		// The search screen shows suggested words before anything is typed.
		assertTrue(AppDriver.visibleTexts(search).toString(), shows(search, "低烧"));
		((EditText) search.findViewById(R.id.et_search_input)).setText("烧");
		ListView words = (ListView) search.findViewById(R.id.lv_ask_doctor);
		// Typing filters the suggestions; tapping one runs the search and opens the results list.
		int word = positionOf(words, "低烧");
		words.performItemClick(row(words, word), word, word);
		Activity found = AppDriver.follow(3000);
		assertTrue(found instanceof DoctorSearchListActivity);
		ListView results = (ListView) found.findViewById(R.id.lv_ask_doctor);
		int result = positionOf(results, "宝宝打完乙肝疫苗有点低烧");
		// The row's identity label shows the answering doctor's tags (none here), not their name again.
		View found0 = row(results, result);
		assertEquals("王医生", ((TextView) found0.findViewById(R.id.tv_doctor_name)).getText().toString());
		// The identity label is empty here because this doctor has no tags.
		assertEquals("", ((TextView) found0.findViewById(R.id.tv_doctor_identity)).getText().toString());
		results.performItemClick(row(results, result), result, result);
		ForumDetailActivity detail = (ForumDetailActivity) AppDriver.follow(5000);

		detail.findViewById(R.id.iv_addpic).performClick();
		Intent started = AppDriver.nextStarted();
		// The reply form is launched by hand so its result can be handed back below.
		ForumAnswerActivity answer = (ForumAnswerActivity) AppDriver.launch(started);
		((EditText) answer.findViewById(R.id.et_send_qs)).setText("附上宝宝的体温记录");
		// iv_photo opens the picture popup that pickPicture starts from.
		answer.findViewById(R.id.iv_photo).performClick();
		pickPicture(answer);
		answer.findViewById(R.id.tv_create_send).performClick();
		returnResult(answer, started, detail);
		positionOf((ListView) detail.findViewById(R.id.lv_ask_doctor_detail), "附上宝宝的体温记录");
	}

	@Test
	public void pullingUpTheDoctorsConversationsLoadsMoreAndTheFooterSettles() {
		loginDoctor();
		Activity askers = open(DoctorQuestionListActivity.class);
		positionOf((ListView) askers.findViewById(R.id.lv_ask_doctor), "小雨妈妈");
		ViewGroup pull = (ViewGroup) askers.findViewById(R.id.pull_refresh_list);
		// The footer is taken to be the pull layout's last child.
		TextView footer = (TextView) pull.getChildAt(pull.getChildCount() - 1);
		long now = android.os.SystemClock.uptimeMillis();
		// One drag: down at y 900, then moves to 800 and 300, then up at 300, a 600-pixel pull
		// upward; all events share one time and x.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 900 }, { MotionEvent.ACTION_MOVE, 800 },
				{ MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 100, step[1], 0));
		}
		// The loading text is read right after the gesture, with no wait, so it must be set while
		// the gesture is handled.
		assertEquals("正在加载...", footer.getText().toString());
		// Within 3 s the footer goes back to its idle text once loading ends.
		assertTrue(AppDriver.waitFor(() -> footer.getText().toString().equals("上拉加载更多"), 3000));
		// The loaded rows still include the original conversation.
		positionOf((ListView) askers.findViewById(R.id.lv_ask_doctor), "小雨妈妈");
	}

	@Test
	public void theDoctorsConversationsOpenTheChatWhereTheDoctorAnswers() {
		loginDoctor();
		Activity askers = open(DoctorQuestionListActivity.class);
		ListView rows = (ListView) askers.findViewById(R.id.lv_ask_doctor);
		int asker = positionOf(rows, "小雨妈妈");
		rows.performItemClick(row(rows, asker), asker, asker);
		DoctorChatDetailActivity chat = (DoctorChatDetailActivity) AppDriver.follow(3000);
		ListView messages = (ListView) chat.findViewById(R.id.lv_ask_doctor_detail);
		positionOf(messages, "王医生您好，两种疫苗可以同一天打吗？");
		((EditText) chat.findViewById(R.id.et_forum_detail)).setText("可以，分开部位接种即可。");
		chat.findViewById(R.id.tv_forum_detail_reply).performClick();
		int sent = positionOf(messages, "可以，分开部位接种即可。");
		// iv_collect opens a dialog; its "收藏" text is tapped, after which the quick reply screen
		// lists the sent reply.
		row(messages, sent).findViewById(R.id.iv_collect).performClick();
		textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "收藏").performClick();
		chat.findViewById(R.id.ll_evaluate).performClick();
		Activity quick = AppDriver.follow(3000);
		assertTrue(AppDriver.visibleTexts(quick).toString(), shows(quick, "可以，分开部位接种即可。"));

		// Launched directly with fromChat and toChat extras; it must list the reply just sent.
		Intent found = new Intent(chat, DoctorSearchChatDetailActivity.class).putExtra("fromChat", "1002").putExtra("toChat", "1001");
		Activity searched = AppDriver.launch(found);
		positionOf((ListView) searched.findViewById(R.id.lv_ask_doctor_detail), "可以，分开部位接种即可。");

		// A chat that reports a change has its row reloaded; a reload that finds no conversation keeps the row.
		stubserver.Backend.start().store.table("chatGroups").clear();
		// chat.getIntent() is the intent the conversation list started the chat with, so the
		// result matches that request; RESULT_OK with null data is the change report.
		shadowOf(askers).receiveResult(chat.getIntent(), Activity.RESULT_OK, null);
		AppDriver.settle();
		positionOf(rows, "小雨妈妈");
	}

	@Test
	public void customerServiceShowsHotQuestionsAndTheStaffAndSendsAMessage() {
		AppDriver.loginParent();
		Activity service = open(CustomerServiceActivity.class);
		// Hot questions and the staff name are loaded on opening, with no tap needed.
		assertTrue(AppDriver.visibleTexts(service).toString(), shows(service, "怎么预约接种？"));
		assertTrue(shows(service, "客服小美"));
		((EditText) service.findViewById(R.id.et_customer_service_ask)).setText("积分怎么兑换？");
		service.findViewById(R.id.tv_customer_service_ask).performClick();
		// The sent message shows in the same screen.
		assertTrue(AppDriver.visibleTexts(service).toString(), shows(service, "积分怎么兑换？"));
	}

	@Test
	public void theAskColumnsOpenTheirDetailsAndTheQuestionForm() {
		AppDriver.loginParent();
		Activity column = open(AskVacActivity.class);
		ListView rows = (ListView) column.findViewById(R.id.lv_ask_vac);
		// Row 0 of the column opens that question's detail.
		rows.performItemClick(row(rows, 0), 0, 0);
		Activity detail = AppDriver.follow(3000);
		assertTrue(AppDriver.visibleTexts(detail).toString(), shows(detail, "我宝宝十一个半月"));

		column.findViewById(R.id.title_ib_right).performClick();
		Activity form = AppDriver.follow(3000);
		assertTrue(form instanceof SendQuestionsActivity);
		((EditText) form.findViewById(R.id.et_send_qs)).setText("宝宝湿疹能打疫苗吗");
		// Nine characters typed give 9 against the 800 limit.
		assertEquals("9/800", ((TextView) form.findViewById(R.id.tv_send_qs_number)).getText().toString());

		Activity children = open(AskChildActivity.class);
		ListView doctors = (ListView) children.findViewById(R.id.lv_ask_child);
		doctors.performItemClick(row(doctors, 0), 0, 0);
		// Row 0 of the children's column opens a doctor's detail screen.
		assertTrue(AppDriver.follow(3000) instanceof AskDoctorChildDetailActivity);
		open(AskDoctorActivity.class).findViewById(R.id.ll_ask_vac).performClick();
		// getIntExtra defaults to 0 when the extra is missing, so 1 shows ll_ask_vac set the flag.
		assertEquals(1, AppDriver.nextStarted().getIntExtra("flag", 0));
	}

	@Test
	public void anEmptyQuestionIsRefusedByTheScreen() {
		DoctorDetailActivity page = doctorPage(doctorList(AppDriver.loginParent()), 0);
		page.findViewById(R.id.iv_addpic).performClick();
		Activity ask = AppDriver.follow(3000);
		// Publishing an empty question shows a toast and keeps the screen open.
		ask.findViewById(R.id.title_btn_right).performClick();
		assertEquals("请输入内容", AppDriver.lastToast());
		assertTrue(!ask.isFinishing());
	}

	@Test
	public void aParentGetsNoQuickRepliesInAQuestion() {
		ForumDetailActivity detail = question(doctorPage(doctorList(AppDriver.loginParent()), 0), "宝宝打完乙肝疫苗有点低烧");
		// For a parent the quick reply entry is GONE, not just hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_evaluate).getVisibility());
		ListView replies = (ListView) detail.findViewById(R.id.lv_ask_doctor_detail);
		// The collect control on a reply row is also GONE for a parent.
		assertEquals(View.GONE, row(replies, positionOf(replies, "宝宝接种后低热属正常反应")).findViewById(R.id.tv_collect)
				.getVisibility());
	}
}
