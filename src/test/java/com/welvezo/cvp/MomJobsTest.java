/*
 * Takes a signed-in parent through the mom school and mom class screens: the article feed, likes,
 * categories and their article lists, search with suggestions and history, and favouriting article
 * pages. It also covers the exam with grading, certificate, retry, wrong answers and history, the
 * best score, the book list and the info form. setUp signs in before each test. The helpers
 * school, momClass, exam, answer and examResult chain the taps that reach each screen, and exam
 * keeps the mom class screen in the mom field for later taps. Results are read from visible texts
 * and from the local backend's tables through store().
 */
package com.welvezo.cvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvezo.cvp.activity.MomActivity;
import com.welvezo.cvp.activity.MomTestActivity;
import com.welvezo.cvp.activity.mom.MyErrorQuestionActivity;
import com.welvezo.cvp.activity.mom.MomExamActivity;
import com.welvezo.cvp.activity.mom.MyTestRecordResultActivity;
import com.welvezo.cvp.activity.momschool.MomSchoolMainActivity;
import com.welvezo.cvp.activity.momschool.MomSchoolSearchActivity;
import com.welvezo.cvp.entity.ExamineQuestion;
import com.welvezo.cvp.entity.RegionModel;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/** Mom school articles, the mom class and the vaccine exam. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MomJobsTest {

	/**
	 * The home screen of the signed-in parent. Every helper starts its taps from it.
	 */
	private Activity home;
	/**
	 * Set by exam() to the mom class screen it opened. wrongAnswersAndExamHistoryAreKept and
	 * momClassShowsItsCoursesAndTheBestScore tap this screen after the exam has been handed in.
	 */
	private MomActivity mom;

	@Before
	public void setUp() {
		home = AppDriver.loginParent();
		AppDriver.foreground();
	}

	@After
	public void tearDown() {
		AppDriver.settle();
	}

	/**
	 * Matches substrings of the visible texts, so a title inside a longer row text still counts.
	 */
	private static boolean shows(Activity a, String text) {
		for (String t : AppDriver.visibleTexts(a)) {
			if (t.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Home tile 妈妈学堂: the school's home with the recommended articles of the stand-in. */
	private MomSchoolMainActivity school() {
		home.findViewById(R.id.ll_func_mom_school).performClick();
		MomSchoolMainActivity school = (MomSchoolMainActivity) AppDriver.follow(3000);
		// The wait result is not asserted here. If the feed never loads, the calling test's own
		// assertions fail instead.
		AppDriver.waitFor(() -> shows(school, "接种后发热怎么办"), 5000);
		return school;
	}

	@Test
	public void schoolHomeShowsTheRecommendedArticleFeed() {
		MomSchoolMainActivity school = school();
		List<String> texts = AppDriver.visibleTexts(school);
		assertTrue(texts.toString(), shows(school, "接种疫苗前要做哪些准备"));
		// The user scrolls down the feed.
		ListView feed = (ListView) school.findViewById(R.id.lv_ask_doctor);
		// Selecting the last row scrolls the feed to its end, which is what makes the later
		// article appear.
		feed.setSelection(feed.getCount() - 1);
		assertTrue(AppDriver.waitFor(() -> shows(school, "宝宝第一口辅食吃什么"), 2000));
		// Not in the recommended category (350).
		assertTrue(!shows(school, "新生儿脐带护理"));
	}

	@Test
	public void aDoubleTapOnLikeSendsOneLike() {
		MomSchoolMainActivity school = school();
		ListView feed = (ListView) school.findViewById(R.id.lv_ask_doctor);
		android.view.View row = null;
		// Looks through the rows the list has laid out for the one with that title. The tall
		// screen configured on the class helps keep it among them.
		for (int i = 0; i < feed.getChildCount(); i++) {
			TextView title = (TextView) feed.getChildAt(i).findViewById(R.id.tv_dat);
			if (title != null && "接种后发热怎么办".equals(title.getText().toString())) {
				row = feed.getChildAt(i);
			}
		}
		// Likes are stored as favourite rows of type 94, so the count before the taps is the
		// baseline.
		int before = store().where("favorites", "type", "94").size();
		// The second tap comes before the first like is answered.
		row.findViewById(R.id.layout_agree).performClick();
		row.findViewById(R.id.layout_agree).performClick();
		// The condition never holds, so this is a fixed 2 s delay that lets both taps' requests
		// finish before counting.
		AppDriver.waitFor(() -> false, 2000);
		assertEquals(before + 1, store().where("favorites", "type", "94").size());
	}

	/** Profile tab 妈妈课堂: the mom class. */
	private MomActivity momClass() {
		((HomeActivity) home).tabHost.setCurrentTab(HomeActivity.tabIndexFollow);
		// Switching tabs inflates the follow tab's layout, so the test waits for the mom class
		// entry to appear before tapping it.
		AppDriver.waitFor(() -> home.findViewById(R.id.ll_school_check) != null, 3000);
		home.findViewById(R.id.ll_school_check).performClick();
		return (MomActivity) AppDriver.follow(3000);
	}

	/** The mom class's exam entry: its popup's 开始考试 opens the exam. */
	private MomExamActivity exam() {
		mom = momClass();
		mom.findViewById(R.id.ll_mom_exam).performClick();
		// The exam entry opens a popup window rather than a screen. Its start button is found in
		// the latest popup's content view.
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tv_mom_test_ppw).performClick();
		return (MomExamActivity) AppDriver.follow(3000);
	}

	/** Answers every question of the exam: the right one for the first rights questions, a wrong one after. */
	private static void answer(MomExamActivity exam, int rights) {
		ListView list = (ListView) exam.findViewById(R.id.lv_mom_exam);
		// Maps answers 1 to 4 onto the radio buttons a to d, so pick - 1 indexes this array.
		int[] ids = { R.id.rb_question_a, R.id.rb_question_b, R.id.rb_question_c, R.id.rb_question_d };
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ExamineQuestion q = (ExamineQuestion) list.getAdapter().getItem(i);
			// Each row is built fresh by the adapter, with no recycled view, and its radio button
			// is checked there.
			android.view.View row = list.getAdapter().getView(i, null, list);
			// A wrong pick is right % 2 + 1. Right answer 1 gives 2, 2 gives 1, 3 gives 2 and 4
			// gives 1, so the pick always differs from the right answer and stays between 1 and 4.
			int pick = i < rights ? q.getRightAnswer() : q.getRightAnswer() % 2 + 1;
			((RadioButton) row.findViewById(ids[pick - 1])).setChecked(true);
		}
	}

	/** Takes the exam from the mom class with that many right answers and hands it in: the result screen. */
	private MyTestRecordResultActivity examResult(int rights) {
		MomExamActivity exam = exam();
		answer(exam, rights);
		exam.findViewById(R.id.tv_mom_test_handin).performClick();
		// The result screen can take longer than other screens to start after hand-in, so the wait
		// is 5 s.
		return (MyTestRecordResultActivity) AppDriver.follow(5000);
	}

	private static stubserver.Store store() {
		return stubserver.Backend.start().store;
	}

	@Test
	public void examFromTheMomClassIsGradedAndItsScorePosted() {
		MomExamActivity exam = exam();
		ListView list = (ListView) exam.findViewById(R.id.lv_mom_exam);
		// 6 single-choice and 4 true/false questions from the local bank.
		assertEquals(10, list.getAdapter().getCount());
		answer(exam, 10);
		exam.findViewById(R.id.tv_mom_test_handin).performClick();
		Activity result = AppDriver.follow(5000);
		assertTrue(result instanceof MyTestRecordResultActivity);
		// With all 10 answers right, the result screen is started with a score of 100 in its
		// resultExamine extra.
		assertEquals(100, result.getIntent().getIntExtra("resultExamine", -1));
		// The stand-in keeps the best score as the user's record (type 6).
		assertEquals("100", store().where("favorites", "type", "6").get(0).get("conText").getAsString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void passedExamSendsTheCertificateToTheHospital() {
		// With 9 of 10 right the score shows as 90, and the success layout must be visible.
		MyTestRecordResultActivity result = examResult(9);
		assertTrue(result.findViewById(R.id.ll_test_result_success).isShown());
		assertEquals("90", ((TextView) result.findViewById(R.id.tv_test_result_score)).getText().toString());
		// Next sends the certificate. The screen must report it in a toast and then finish.
		result.findViewById(R.id.next_step).performClick();
		assertTrue(AppDriver.waitFor(() -> "合格证已发送到医院".equals(AppDriver.lastToast()), 8000));
		assertTrue(result.isFinishing());
	}

	@Test
	public void failedExamOffersARetry() {
		// With 7 of 10 right the failure layout shows, and its button must open the exam again.
		MyTestRecordResultActivity result = examResult(7);
		assertTrue(result.findViewById(R.id.ll_test_result_fail).isShown());
		result.findViewById(R.id.btn_my_test_result).performClick();
		assertTrue(AppDriver.follow(3000) instanceof MomExamActivity);
	}

	@Test
	public void wrongAnswersAndExamHistoryAreKept() {
		// With 8 of 10 right, the two wrong answers must show in the mom class's wrong-answer
		// list.
		examResult(8);
		mom.findViewById(R.id.ll_mom_error_title).performClick();
		Activity errors = AppDriver.follow(3000);
		assertEquals(2, ((ListView) errors.findViewById(R.id.lv_mom_error)).getAdapter().getCount());

		// The test menu's pager of wrong answers and its exam history.
		Activity menu = AppDriver.launch(new Intent(home, MomTestActivity.class));
		menu.findViewById(R.id.ll_mom_test_my_error).performClick();
		// The pager screen is built from the intent the menu started, through a controller, so it
		// can be recreated below.
		ActivityController<MyErrorQuestionActivity> pager = Robolectric.buildActivity(MyErrorQuestionActivity.class, AppDriver.nextStarted()).setup().visible();
		String question = ((TextView) pager.get().findViewById(R.id.tv_exam_question)).getText().toString();
		assertTrue(question, question.startsWith("1. "));
		// Turning the phone rebuilds the pages, each with its own question.
		pager.recreate();
		// After recreation the pager must still hold both wrong answers, and the current page must
		// show the same question.
		assertEquals(2, ((android.support.v4.view.ViewPager) pager.get().findViewById(R.id.pager_mom_exam)).getAdapter().getCount());
		assertEquals(question, ((TextView) pager.get().findViewById(R.id.tv_exam_question)).getText().toString());
		menu.findViewById(R.id.ll_mom_test_my_record).performClick();
		Activity history = AppDriver.follow(3000);
		assertTrue(shows(history, "预防接种知识试题"));
		ListView records = (ListView) history.findViewById(R.id.lv_my_test_record);
		// The first history row must open a result with this test's score of 80.
		records.performItemClick(records.getChildAt(0), 0, 0);
		Activity result = AppDriver.follow(3000);
		assertEquals("80", ((TextView) result.findViewById(R.id.tv_test_result_score)).getText().toString());
	}

	/** Tab 疫苗: its sub-categories; the first opens its paged article list. */
	private Activity articleList() {
		MomSchoolMainActivity school = school();
		school.findViewById(R.id.tv_mom_school_vaccine).performClick();
		Activity types = AppDriver.follow(3000);
		AppDriver.waitFor(() -> shows(types, "常见反应"), 5000);
		assertTrue(shows(types, "接种须知"));
		ListView rows = (ListView) types.findViewById(R.id.lv_mom_school_types);
		// The first sub-category row opens its article list. The helper waits until its first
		// article shows.
		rows.performItemClick(null, 0, 0);
		Activity list = AppDriver.follow(3000);
		AppDriver.waitFor(() -> shows(list, "接种疫苗前要做哪些准备"), 5000);
		return list;
	}

	@Test
	public void browsingACategoryListsItsArticles() {
		Activity list = articleList();
		assertTrue(shows(list, "接种疫苗前要做哪些准备"));
		// The fever article belongs to the recommended feed, not this category, so it must be
		// absent here.
		assertTrue(!shows(list, "接种后发热怎么办"));
	}

	@Test
	public void aCategoryOpenedAgainListsEachSubCategoryOnce() {
		MomSchoolMainActivity school = school();
		school.findViewById(R.id.tv_mom_school_vaccine).performClick();
		Activity types = AppDriver.follow(3000);
		AppDriver.waitFor(() -> shows(types, "常见反应"), 5000);
		// The sub-category count on first opening is the baseline for the second opening.
		int count = ((ListView) types.findViewById(R.id.lv_mom_school_types)).getAdapter().getCount();
		types.finish();
		// Opened again: the cached list shows at once, then the server's answer comes.
		school.findViewById(R.id.tv_mom_school_vaccine).performClick();
		Activity again = AppDriver.follow(3000);
		// A fixed 2 s delay lets the cached list and the server's answer both arrive. The count
		// must not grow, so the second fill did not add duplicate rows.
		AppDriver.waitFor(() -> false, 2000);
		assertEquals(count, ((ListView) again.findViewById(R.id.lv_mom_school_types)).getAdapter().getCount());
	}

	@Test
	public void articleIsReadAndMarkedAsFavouriteThenUnmarked() {
		ListView rows = (ListView) articleList().findViewById(R.id.lv_mom_school_ariticles);
		// Opens the article at position 1, which must be article 501's page.
		rows.performItemClick(null, 1, 0);
		Activity page = AppDriver.follow(3000);
		android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.webView);
		assertTrue(web.getUrl(), web.getUrl().startsWith("http://cloud.example:8081/article/501.html"));
		// The page loads (the device's part): the app looks up whether it is a favourite.
		org.robolectric.Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		android.widget.ImageButton collect = (android.widget.ImageButton) page.findViewById(R.id.title_ib_right2);
		AppDriver.waitFor(() -> false, 1000);
		// A FALSE tag after the lookup means the article is not yet a favourite.
		assertEquals(Boolean.FALSE, collect.getTag());
		// Article favourites are rows of type 2.
		int before = store().where("favorites", "type", "2").size();
		collect.performClick();
		// The page answers the app's script asking for its first picture (the device's part).
		org.robolectric.Shadows.shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"\"");
		assertTrue(AppDriver.waitFor(() -> Boolean.TRUE.equals(collect.getTag()), 5000));
		assertEquals(before + 1, store().where("favorites", "type", "2").size());
		collect.performClick();
		assertTrue(AppDriver.waitFor(() -> Boolean.FALSE.equals(collect.getTag()), 5000));
		// Unfavouriting removes exactly the row that was added, bringing the count back to the
		// baseline.
		assertEquals(before, store().where("favorites", "type", "2").size());
	}

	@Test
	public void aPageWithoutAPictureIsKeptAsFavouriteWithTheDefaultPicture() {
		ListView rows = (ListView) articleList().findViewById(R.id.lv_mom_school_ariticles);
		rows.performItemClick(null, 1, 0);
		Activity page = AppDriver.follow(3000);
		android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.webView);
		org.robolectric.Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		android.widget.ImageButton collect = (android.widget.ImageButton) page.findViewById(R.id.title_ib_right2);
		AppDriver.waitFor(() -> false, 1000);
		collect.performClick();
		// The page has no picture: the script's answer is the JSON null (the device's part).
		org.robolectric.Shadows.shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
		assertTrue(AppDriver.waitFor(() -> Boolean.TRUE.equals(collect.getTag()), 5000));
		List<com.google.gson.JsonObject> kept = store().where("favorites", "type", "2");
		// The newest type-2 row is the last one, and it must hold the app's default picture
		// instead of a page picture.
		assertEquals("http://www.momapp.example/app/download_pic_b.jpg", kept.get(kept.size() - 1).get("imageurl").getAsString());
	}

	@Test
	public void searchSuggestsWordsAndAFoundArticleOpensItsPage() {
		Activity search = AppDriver.launch(new Intent(home, MomSchoolSearchActivity.class));
		// The search screen first shows suggested words from the backend before anything is typed.
		AppDriver.waitFor(() -> shows(search, "辅食"), 5000);
		assertTrue(AppDriver.visibleTexts(search).toString(), shows(search, "接种须知"));
		((TextView) search.findViewById(R.id.et_search_input)).setText("发热");
		// Suggestions come 1.5 s after the last key.
		AppDriver.waitFor(() -> shows(search, "接种后发热怎么办"), 8000);
		assertTrue(AppDriver.visibleTexts(search).toString(), shows(search, "接种后发热怎么办"));
		// The search button opens the results screen for the typed word.
		search.findViewById(R.id.iv_search).performClick();
		Activity results = AppDriver.follow(3000);
		AppDriver.waitFor(() -> shows(results, "接种后发热怎么办"), 5000);
		assertTrue(AppDriver.visibleTexts(results).toString(), shows(results, "接种后发热怎么办"));
		assertTrue(!shows(results, "新生儿脐带护理"));
		// The found article opens its own page.
		((ListView) results.findViewById(R.id.lv_ask_doctor)).performItemClick(null, 0, 0);
		Intent page = AppDriver.nextStarted();
		// The found article's page must be started with its id 502 and its share address.
		assertEquals("502", page.getStringExtra("articleId"));
		assertEquals("http://cloud.example:8081/article/502.html", page.getStringExtra("shareUrl"));
	}

	@Test
	public void theSearchHistoryShowsEachWordOnce() {
		Activity search = AppDriver.launch(new Intent(home, MomSchoolSearchActivity.class));
		android.view.ViewGroup history = (android.view.ViewGroup) search.findViewById(R.id.gv_card_mode_history);
		List<String> words = new java.util.ArrayList<>();
		// Each word is searched and its results screen closed. The enhanced for variable is
		// effectively final, so the wait can use it.
		for (String word : new String[] {"发热", "辅食"}) {
			((TextView) search.findViewById(R.id.et_search_input)).setText(word);
			search.findViewById(R.id.iv_search).performClick();
			AppDriver.follow(3000).finish();
			// The wait ends once the searched word shows on the search screen, which is taken to
			// be the history.
			AppDriver.waitFor(() -> AppDriver.visibleTexts(search).contains(word), 3000);
		}
		for (int i = 0; i < history.getChildCount(); i++) {
			words.add(((TextView) history.getChildAt(i)).getText().toString());
		}
		assertTrue(words.toString(), words.contains("发热") && words.contains("辅食"));
		// Equal sizes of the set and the list mean no word appears twice in the history.
		assertEquals(words.toString(), new java.util.HashSet<>(words).size(), words.size());
	}

	@Test
	public void momClassShowsItsCoursesAndTheBestScore() {
		// The stand-in lives as long as the JVM: start with no score of earlier tests.
		store().table("favorites").removeIf(row -> "6".equals(row.get("type").getAsString()));
		MomActivity mom = momClass();
		android.webkit.WebView web = (android.webkit.WebView) mom.findViewById(R.id.webView);
		// The mom class web view must load the course page for cat 10 with the user's token.
		assertTrue(web.getUrl(), web.getUrl().startsWith("http://courses.example:81/info/?cat=10&zt_app_token="));
		// No exam yet: the result page has no score.
		mom.findViewById(R.id.ll_mom_score).performClick();
		Activity none = AppDriver.follow(5000);
		// With no score stored, the score screen shows its failure layout.
		assertTrue(none.findViewById(R.id.ll_test_result_fail).isShown());
		none.finish();

		// Scores of 90 and then 80 are handed in, so only the better one should count as the best.
		examResult(9).finish();
		examResult(8).finish();
		// The local mom here is the first screen opened. this.mom is the mom class screen opened
		// by the last exam, whose score entry is tapped here.
		this.mom.findViewById(R.id.ll_mom_score).performClick();
		Activity best = AppDriver.follow(5000);
		assertEquals("90", ((TextView) best.findViewById(R.id.tv_test_result_score)).getText().toString());
	}

	@Test
	public void momBookListOpensTheBook() {
		Activity books = AppDriver.launch(new Intent(home, com.welvezo.cvp.activity.mom.MomBookListActivity.class));
		ListView rows = (ListView) books.findViewById(R.id.lv_mom_book_list);
		// The first book row must open the book's content screen.
		rows.performItemClick(null, 0, 0);
		assertTrue(AppDriver.follow(3000) instanceof com.welvezo.cvp.activity.mom.MomBookContentActivity);
		// The video screen only has to start.
		assertTrue(AppDriver.launch(new Intent(home, com.welvezo.cvp.activity.MomVideoActivity.class)) != null);
		// The info form: a region picked for its second place row shows in place of that row's icon.
		Activity info = AppDriver.launch(new Intent(home, com.welvezo.cvp.activity.mom.MomTestInfoActivity.class));
		info.findViewById(R.id.ll_mom_info_location2).performClick();
		RegionModel province = new RegionModel();
		province.setName("北京市");
		// The region picker is not run. Its result is delivered with request code 1 and the same
		// region as both province and city.
		org.robolectric.Shadows.shadowOf(info).receiveResult(AppDriver.nextStarted(), 1,
				new Intent().putExtra("province", province).putExtra("city", province));
		assertEquals(View.VISIBLE, info.findViewById(R.id.iv_mom_test_info_location).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.iv_mom_test_info_location2).getVisibility());
		// The row text is the province and city names joined by a space. The second row's icon is
		// hidden while the first row's icon stays visible.
		assertEquals("北京市 北京市", ((TextView) info.findViewById(R.id.tv_mom_test_info_location2)).getText().toString());
	}
}
