/*
 * Exercises the vaccine table, vaccine leaflets and encyclopedia, the hepatitis B pages, and the
 * school-entry check from picking a district and school to the saved, shared PDF. Most tests enter
 * through openTable or openCheck, which log in as the seeded parent and walk to that screen.
 * Screens started for a result are launched from the captured intent, and returnResult hands the
 * finished screen's result back to the one that started it. The find and clickRow helpers locate
 * views by their shown text. The 2000dp-tall screen lets more list rows exist as child views,
 * which are the only rows clickRow and find can see.
 */
package com.welvezo.cvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvezo.cvp.activity.AllVaccineTableActivity;
import com.welvezo.cvp.activity.ChildRearingActivity;
import com.welvezo.cvp.activity.CommonDetailActivity;
import com.welvezo.cvp.activity.EncyclopediasActivity;
import com.welvezo.cvp.activity.EncyclopediasItemActivity;
import com.welvezo.cvp.activity.StandardVaccinationActivity;
import com.welvezo.cvp.activity.VaccineLibActivity;
import com.welvezo.cvp.activity.remind.ChangeCityActivity;
import com.welvezo.cvp.activity.remind.RemindBabyActivity;
import com.welvezo.cvp.activity.vaccine.DiscussVaccActivity;
import com.welvezo.cvp.activity.vaccine.RelatedVaccineListActivity;
import com.welvezo.cvp.activity.vaccine.ShareInfoActivity;
import com.welvezo.cvp.activity.vaccine.VacDetailActivity;
import com.welvezo.cvp.activity.vaccine.VacInfoActivity;
import com.welvezo.cvp.activity.vaccine.VacInfoDetailActivity;
import com.welvezo.cvp.activity.vaccine.intro.VaccineIntroductionActivity;
import com.welvezo.cvp.entity.VacRegionModel;
import com.welvezo.cvp.schoolcheck.CheckModifyActivity;
import com.welvezo.cvp.schoolcheck.SchoolAreaActivity;
import com.welvezo.cvp.schoolcheck.SchoolCheckActivity;
import com.welvezo.cvp.schoolcheck.SchoolCheckDetailActivity;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.dao.VaccineAmountDao;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** The vaccine table, vaccine information and the school-entry certificate check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class VaccineJobsTest {

	@Before
	public void setUp() {
		// Started before each test so every screen it opens has the seeded data to load.
		AppDriver.startBackend();
		AppDriver.foreground();
	}

	@After
	public void tearDown() {
		// Runs after every test, including failed ones.
		AppDriver.settle();
	}

	@Test
	public void vaccineTableShowsTheBabysDosesDoneAndDue() {
		Activity table = openTable();
		assertTrue(table instanceof AllVaccineTableActivity);
		List<String> texts = AppDriver.visibleTexts(table);
		// Done doses show the day they were given, doses to come the day they are due (birth + age).
		assertEquals("2024-03-15", texts.get(texts.indexOf("卡介苗") + 2));
		// Rows read name, one more text, then the date, hence the +2; lastIndexOf takes the last
		// row bearing the measles-mumps-rubella name.
		assertEquals("2025-09-20", texts.get(texts.lastIndexOf("麻腮风疫苗") + 2));
		// Due date is birth plus age: with birth on 2024-03-15, the 4-year doses fall on
		// 2028-03-15, somewhere after the 4岁 header.
		assertTrue(texts.subList(texts.indexOf("4岁"), texts.size()).contains("2028-03-15"));
		// The self-paid label sits just before the varicella name.
		assertEquals("自费", texts.get(texts.indexOf("水痘疫苗") - 1));
		assertTrue(texts.contains("小雨"));
	}

	@Test
	public void tableRowOpensTheVaccineLeafletFromTheLocalData() {
		Activity table = openTable();
		((View) find(table, "卡介苗").getParent()).performClick();
		// The tap goes to the row, the parent of the name's text view, and follow waits up to two
		// seconds for the leaflet.
		Activity intro = AppDriver.follow(2000);
		assertTrue(intro instanceof VaccineIntroductionActivity);
		List<String> texts = AppDriver.visibleTexts(intro);
		assertTrue(texts.toString(), texts.contains("卡介苗 ( 1 )") && texts.contains("已在 2024-03-15 接种"));
		// The contraindication text stays hidden until its section is tapped, which the next two
		// lines check.
		assertFalse(texts.contains("早产儿、低体重儿暂缓接种"));

		intro.findViewById(R.id.ll_note_frag_taboo).performClick();
		assertTrue(AppDriver.visibleTexts(intro).contains("早产儿、低体重儿暂缓接种"));
	}

	@Test
	public void profileOpensTheStandardSchedule() {
		HomeActivity home = (HomeActivity) AppDriver.loginParent();
		home.tabHost.setCurrentTab(HomeActivity.tabIndexFollow);
		AppDriver.waitFor(() -> home.findViewById(R.id.ll_baby_stand) != null, 3000);
		home.findViewById(R.id.ll_baby_stand).performClick();
		Activity schedule = AppDriver.follow(2000);
		assertTrue(schedule instanceof StandardVaccinationActivity);
		List<String> texts = AppDriver.visibleTexts(schedule);
		assertEquals("标准接种程序", texts.get(0));
		// These are the six texts right after the title: the birth-within-24-hours group with its
		// two first doses, then the one-month header.
		assertEquals("[出生24小时, 乙肝疫苗, 第1剂, 卡介苗, 第1剂, 1月龄]", texts.subList(1, 7).toString());
	}

	@Test
	public void encyclopediaListsTheLocalVaccinesArticlesAndChildCarePages() {
		Activity home = AppDriver.loginParent();
		// Waits for six server vaccine records to be stored locally, since the library lists them
		// from that local data.
		AppDriver.waitFor(() -> VaccineAmountDao.getServerVaccineInfo(home).size() == 6, 5000);
		Activity ency = launch(EncyclopediasActivity.class);
		ency.findViewById(R.id.ll_ency_common_vac_lib).performClick();
		Activity lib = AppDriver.follow(2000);
		assertTrue(lib instanceof VaccineLibActivity);
		assertTrue(AppDriver.visibleTexts(lib).containsAll(Arrays.asList("水痘疫苗", "麻腮风疫苗", "乙肝疫苗")));
		clickRow(lib.findViewById(R.id.vaccine_lib), "水痘疫苗");
		Activity intro = AppDriver.follow(2000);
		assertTrue(AppDriver.visibleTexts(intro).contains("水痘疫苗"));
		// The usage text shows only after its section header is tapped.
		intro.findViewById(R.id.ll_vacc_use).performClick();
		assertTrue(AppDriver.visibleTexts(intro).contains("预防水痘"));

		Activity articles = launch(EncyclopediasItemActivity.class);
		clickRow(articles.findViewById(R.id.list_encyclopedias_item), "如何安全吃糖丸？");
		Activity article = AppDriver.follow(2000);
		assertTrue(article instanceof CommonDetailActivity);
		assertEquals("如何安全吃糖丸？", ((TextView) article.findViewById(R.id.title)).getText().toString());

		Activity hub = launch(ChildRearingActivity.class);
		((View) find(hub, "生长发育").getParent()).performClick();
		// The child-care row starts a page intent, not a followed screen: it carries the title and
		// an int url, 8 for this entry.
		Intent page = AppDriver.nextStarted();
		assertEquals("生长发育", page.getStringExtra("title"));
		assertEquals(8, page.getIntExtra("url", 0));
	}

	@Test
	public void hepatitisBPagesLeadToTheirListsDetailsAndShare() {
		AppDriver.loginParent();
		Activity vac = launch(VacDetailActivity.class);
		// Launched with no extras, the page must still show the hepatitis B title.
		assertEquals("乙肝疫苗", ((TextView) vac.findViewById(R.id.title_tv)).getText().toString());
		vac.findViewById(R.id.related_vaccine_layout).performClick();
		assertTrue(AppDriver.follow(2000) instanceof RelatedVaccineListActivity);
		vac.findViewById(R.id.ll_vac_detail_info).performClick();
		Activity info = AppDriver.follow(2000);
		assertTrue(info instanceof VacInfoActivity);
		ListView rows = info.findViewById(R.id.lv_vac_info);
		// Taps the first row, so the list must already have a laid-out child at index 0.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity detail = AppDriver.follow(2000);
		assertTrue(detail instanceof VacInfoDetailActivity);
		detail.findViewById(R.id.title_ib_right).performClick();
		assertTrue(AppDriver.follow(2000) instanceof ShareInfoActivity);

		Activity discuss = launch(DiscussVaccActivity.class);
		// Selecting tag2 must leave tag1 unselected: the tags behave as one choice.
		discuss.findViewById(R.id.tag2).performClick();
		assertTrue(discuss.findViewById(R.id.tag2).isSelected());
		assertFalse(discuss.findViewById(R.id.tag1).isSelected());
	}

	@Test
	public void schoolCheckBuildsDownloadsSharesAndSavesTheResult() throws Exception {
		Activity check = openCheck();
		assertEquals("入园", text(check, R.id.tv_function));

		// The area row starts the region picker for a result; the test launches it itself and
		// later passes its result back.
		check.findViewById(R.id.ll_area).performClick();
		Intent toRegion = AppDriver.nextStarted();
		Activity region = AppDriver.launch(toRegion);
		// Waiting for 西城区 shows the list has loaded before 东城区 is tapped.
		assertTrue(AppDriver.waitFor(() -> find(region, "西城区") != null, 5000));
		((View) find(region, "东城区").getParent()).performClick();
		returnResult(check, toRegion, region);
		assertEquals("东城区", text(check, R.id.tv_area));

		check.findViewById(R.id.ll_name).performClick();
		Intent toSchools = AppDriver.nextStarted();
		Activity schools = AppDriver.launch(toSchools);
		// The schools are filtered by the picked district: a 东城区 school is listed and a 西城区 one is
		// not.
		assertTrue(AppDriver.waitFor(() -> find(schools, "和平里幼儿园") != null, 5000));
		assertTrue(AppDriver.visibleTexts(schools).contains("东城区第一幼儿园"));
		assertFalse(AppDriver.visibleTexts(schools).contains("西城区实验幼儿园"));
		clickRow(schools.findViewById(R.id.lv_vac_location), "和平里幼儿园");
		returnResult(check, toSchools, schools);
		assertEquals("和平里幼儿园", text(check, R.id.tv_name_school));

		// With district and school set, next opens the form filled with the seeded parent's name
		// and address.
		check.findViewById(R.id.next_step).performClick();
		Activity modify = AppDriver.follow(2000);
		assertTrue(modify instanceof CheckModifyActivity);
		assertEquals("李娜", text(modify, R.id.et_parents_name));
		assertEquals("东城区和平里街道1号", text(modify, R.id.et_address));
		((TextView) modify.findViewById(R.id.et_mobile)).setText("13900000009");
		modify.findViewById(R.id.btn_save).performClick();

		Activity detail = AppDriver.follow(2000);
		assertTrue(detail instanceof SchoolCheckDetailActivity);
		// The file is named after the baby, 小雨, at the top of external storage.
		File pdf = new File(Environment.getExternalStorageDirectory(), "小雨的查验结果.pdf");
		assertTrue(AppDriver.waitFor(pdf::exists, 8000));
		// ISO-8859-1 maps each byte to one char, so raw PDF bytes can be searched as a string
		// without decoding errors.
		String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(content.startsWith("%PDF-"));
		// Text inside the PDF is matched as UCS-2 hex, so each expected string goes through ucs2
		// first.
		assertTrue(content.contains(ucs2("儿童姓名：小雨")) && content.contains(ucs2("学校：和平里幼儿园")));
		assertTrue(content.contains(ucs2("电话：13900000009")) && content.contains(ucs2("查验结论：接种完整")));

		View favorite = detail.findViewById(R.id.title_ib_right2);
		favorite.performClick();
		// The test takes the favourite view's tag turning Boolean.TRUE as the sign that saving
		// finished.
		assertTrue(AppDriver.waitFor(() -> Boolean.TRUE.equals(favorite.getTag()), 5000));

		detail.findViewById(R.id.title_ib_right).performClick();
		// Sharing starts a chooser; the send intent itself sits inside it as EXTRA_INTENT.
		Intent sent = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("application/pdf", sent.getType());
		assertEquals(Uri.fromFile(pdf), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void schoolCheckOfABabyMissingDosesListsThemAndOffersBooking() {
		Activity table = openTable();
		// iv_next switches the table to the second baby, 小乐, whose doses are incomplete.
		table.findViewById(R.id.iv_next).performClick();
		AppDriver.waitFor(() -> AppDriver.visibleTexts(table).contains("小乐"), 3000);
		table.findViewById(R.id.ll_verification_post).performClick();
		Activity check = AppDriver.launch(AppDriver.nextStarted());
		Button next = check.findViewById(R.id.next_step);
		// For a baby missing doses, next turns into a booking button, and the missing doses appear
		// in the web view's HTML.
		assertTrue(AppDriver.waitFor(() -> "立即预约".equals(next.getText().toString()), 5000));
		// Reads the HTML most recently passed to loadDataWithBaseURL.
		String page = shadowOf((WebView) check.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<p>脊灰疫苗 第1剂</p>") && page.contains("<p>麻腮风疫苗 第2剂</p>"));

		next.performClick();
		// Booking finishes the check screen and opens the reminder screen.
		assertTrue(check.isFinishing());
		assertEquals(RemindBabyActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
	}

	@Test
	public void schoolCheckAsksForTheAreaAndTheSchoolFirst() {
		Activity check = openCheck();
		check.findViewById(R.id.next_step).performClick();
		// Without a district, next asks for the area and the school row refuses to open until one
		// is chosen.
		assertEquals("请选择所在区域", AppDriver.lastToast());
		check.findViewById(R.id.ll_name).performClick();
		assertEquals("请先选择区域", AppDriver.lastToast());
	}

	@Test
	public void changingTheSchoolKindAsksForTheSchoolAgain() {
		Activity check = openCheck();
		// The function row opens the option popup; picking option 1 makes the kind row appear.
		check.findViewById(R.id.ll_function).performClick();
		pickOption(1);
		assertTrue(AppDriver.waitFor(() -> check.findViewById(R.id.ll_kind).isShown(), 5000));
		check.findViewById(R.id.ll_area).performClick();
		Intent toRegion = AppDriver.nextStarted();
		Activity region = AppDriver.launch(toRegion);
		assertTrue(AppDriver.waitFor(() -> find(region, "东城区") != null, 5000));
		((View) find(region, "东城区").getParent()).performClick();
		returnResult(check, toRegion, region);
		check.findViewById(R.id.ll_kind).performClick();
		// Kind 0 is picked first; the school list then offers primary schools.
		pickOption(0);
		check.findViewById(R.id.ll_name).performClick();
		Intent toSchools = AppDriver.nextStarted();
		Activity schools = AppDriver.launch(toSchools);
		assertTrue(AppDriver.waitFor(() -> find(schools, "和平里第一小学") != null, 5000));
		clickRow(schools.findViewById(R.id.lv_vac_location), "和平里第一小学");
		returnResult(check, toSchools, schools);
		assertEquals("和平里第一小学", text(check, R.id.tv_name_school));

		// Switching to kind 1 (中学) clears the chosen school, so next asks for a school again.
		check.findViewById(R.id.ll_kind).performClick();
		pickOption(1);
		assertEquals("中学", text(check, R.id.tv_kind));
		check.findViewById(R.id.next_step).performClick();
		assertEquals("请选择学校名称", AppDriver.lastToast());
	}

	/** Taps this row of the option popup that is showing. */
	private static void pickOption(int position) {
		// The option popup is taken as the latest popup the application has shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView options = popup.getContentView().findViewById(R.id.lv_ppw_myappt_cancel);
		// The row view comes from the adapter rather than the list's children, so it need not be
		// laid out; position and id both take the index.
		options.performItemClick(options.getAdapter().getView(position, null, options), position, position);
	}

	@Test
	public void anotherCityIsPickedThroughTheCityList() {
		Activity check = openCheck();
		check.findViewById(R.id.ll_area).performClick();
		Intent toRegion = AppDriver.nextStarted();
		Activity region = AppDriver.launch(toRegion);
		// The change-city button starts the city list for a result.
		region.findViewById(R.id.btn_change_city).performClick();
		Intent toCities = AppDriver.nextStarted();
		Activity cities = AppDriver.launch(toCities);
		assertTrue(cities instanceof ChangeCityActivity);
		assertTrue(AppDriver.waitFor(() -> find(cities, "黄浦区") != null, 5000));
		((View) find(cities, "黄浦区").getParent()).performClick();
		// Results flow back in reverse: city list to region screen, then region screen to the
		// form, which then shows the district picked in the other city.
		returnResult(region, toCities, cities);
		returnResult(check, toRegion, region);
		assertEquals("黄浦区", text(check, R.id.tv_area));
	}

	@Test
	public void schoolAreaDrillsDownToADistrict() {
		AppDriver.loginParent();
		// Each controller is kept so all three screens can be torn down at the end.
		List<ActivityController<SchoolAreaActivity>> opened = new ArrayList<>();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolAreaActivity.class);
		// Each tapped row starts the next level, whose intent builds the next screen; 北京市 is
		// tapped on two levels in a row, then 东城区.
		for (String name : new String[] { "北京市", "北京市", "东城区" }) {
			ActivityController<SchoolAreaActivity> c = Robolectric.buildActivity(SchoolAreaActivity.class, intent).setup().visible();
			opened.add(c);
			ListView list = c.get().findViewById(R.id.list);
			assertTrue(AppDriver.waitFor(() -> list.getChildCount() > 0, 5000));
			clickRow(list, name);
			intent = AppDriver.nextStarted();
		}
		// Only the third screen, where the district was tapped, sets the result: code 2 and the
		// District extra.
		ShadowActivity last = shadowOf(opened.get(2).get());
		assertEquals(2, last.getResultCode());
		assertEquals("东城区", ((VacRegionModel) last.getResultIntent().getSerializableExtra("District")).getName());
		// Tears screens down from the deepest back to the first.
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).pause().stop().destroy();
		}
	}

	@Test
	public void checkBackgroundPhotoIsPickedCroppedUploadedAndSaved() throws Exception {
		// External storage must be mounted so the picked photo and the crop output can be written
		// there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity check = openCheck();
		// The background image opens a popup whose file option starts an ACTION_PICK request.
		check.findViewById(R.id.iv_backgroud).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.tv_file).performClick();
		Intent pick = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
		writePicture(photo);
		// Hands the photo's file URI back as the gallery's answer to the pick request.
		shadowOf(check).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		// The crop app writes its square to the file the crop request names.
		Intent crop = AppDriver.nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// Writes the cropped picture to the path in the crop request's output extra, where the
		// screen then reads it.
		writePicture(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
		shadowOf(check).receiveResult(crop, Activity.RESULT_OK, new Intent());

		// Upload success shows as this toast; the saved user's background name then ends in .jpg.
		assertTrue(AppDriver.waitFor(() -> "图片修改成功".equals(AppDriver.lastToast()), 8000));
		assertTrue(PrefsUtil.getUser(check).getUserInfo().getBabyBackgroud().endsWith(".jpg"));
	}

	private static void writePicture(File file) throws Exception {
		// Any small decodable picture works: 40 by 40 pixels, written as JPEG at quality 90.
		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static Activity openTable() {
		Activity home = AppDriver.loginParent();
		home.findViewById(R.id.ll_func_vaccine).performClick();
		// follow waits up to four seconds; the table counts as loaded once the 4岁 header appears.
		Activity table = AppDriver.follow(4000);
		assertTrue(AppDriver.waitFor(() -> AppDriver.visibleTexts(table).contains("4岁"), 5000));
		return table;
	}

	/** The vaccine table's school-entry button, then the form once the pre-check has answered. */
	private static Activity openCheck() {
		// The check screen is started for a result, so the test launches it from the captured
		// intent.
		openTable().findViewById(R.id.ll_verification_post).performClick();
		Activity check = AppDriver.launch(AppDriver.nextStarted());
		assertTrue(check instanceof SchoolCheckActivity);
		// The area row being shown is the sign the form is ready, within five seconds.
		assertTrue(AppDriver.waitFor(() -> check.findViewById(R.id.ll_area).isShown(), 5000));
		return check;
	}

	private static Activity launch(Class<? extends Activity> screen) {
		return AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Hands the finished screen's result to the screen that started it for a result. */
	private static void returnResult(Activity parent, Intent started, Activity child) {
		// The child must have finished; its result code and intent are delivered to the parent for
		// the intent that started it.
		assertTrue(child.isFinishing());
		ShadowActivity shown = shadowOf(child);
		shadowOf(parent).receiveResult(started, shown.getResultCode(), shown.getResultIntent());
		// The condition is always true and the result unchecked; the call is made only for what
		// waitFor does before callers read the updated fields.
		AppDriver.waitFor(() -> true, 100);
	}

	/** Taps the list row that shows this text. */
	private static void clickRow(ListView list, String text) {
		// Only laid-out child rows are searched; the position passed is the adapter position,
		// first visible plus child index, and the id is the child index.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
				return;
			}
		}
		// No laid-out row shows the text, so the test fails naming it.
		throw new AssertionError("no row " + text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text as the result PDF writes it: UCS-2 hex. */
	private static String ucs2(String text) {
		StringBuilder hex = new StringBuilder();
		for (char ch : text.toCharArray()) {
			// Each char becomes four upper-case hex digits, so '1' (0x31) gives 0031; a char
			// outside the basic plane comes out as two surrogate units.
			hex.append(String.format("%04X", (int) ch));
		}
		return hex.toString();
	}

	private static TextView find(Activity screen, String text) {
		// Searches the whole window, starting from its decor view.
		return find(screen.getWindow().getDecorView(), text);
	}

	/** The shown TextView with this text, or null. */
	private static TextView find(View view, String text) {
		// Only shown views whose text equals this string exactly match; the search is depth-first
		// and the first match in child order wins.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
