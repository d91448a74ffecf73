/*
 * Drives the app's doctor-side screens end to end under Robolectric, against a backend that
 * AppDriver starts before each test. Robolectric does not launch the activities an app starts, so
 * the test does that job itself: it takes each started intent from AppDriver.nextStarted and
 * builds the activity with an ActivityController. When a screen finishes, the test hands its
 * result code and data to the parent under the request code the parent used, then destroys the
 * child. The helpers find lists, rows, check boxes, wheels and texts by walking view trees,
 * polling through AppDriver.waitFor with a millisecond limit. Tests assert on shown texts, toasts,
 * chart data and the PDF files written to external storage.
 */
package com.welvezo.cvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.welvezo.cvp.activity.DoctorCertificationActivity;
import com.welvezo.cvp.activity.iamdoctor.IamDoctorMainActivity;
import com.welvezo.cvp.activity.iamdoctor.IceBoxAdapter;
import com.welvezo.cvp.activity.iamdoctor.IceBoxPointAdapter;
import com.welvezo.cvp.activity.iamdoctor.LenLianDetailActivity;
import com.welvezo.cvp.activity.iamdoctor.LenLianListActivity;
import com.welvezo.cvp.activity.iamdoctor.TemptureSetActivity;
import com.welvezo.cvp.activity.iamdoctor.WarnSetActivity;
import com.welvezo.cvp.entity.IceBoxPoint;
import com.welvezo.cvp.widget.DialogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The clinic staff's jobs, from the doctor tab against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StaffJobsTest {

	/**
	 * Every controller built by open, in launch order. back searches it to destroy a finished
	 * child, and tearDown destroys whatever is still alive.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Maps each launched activity to the exact Intent object it was built from, so back can tell
	 * which request in the parent it answers.
	 */
	private final Map<Activity, Intent> startedBy = new HashMap<Activity, Intent>();
	/**
	 * Robolectric's getNextStartedActivityForResult removes each entry it returns, so reply keeps
	 * every drained entry here; a later reply to an earlier request can then still find its
	 * request code.
	 */
	private final List<IntentForResult> forResult = new ArrayList<IntentForResult>();

	/**
	 * Runs before every test, starting the backend first and then putting the app in the
	 * foreground.
	 */
	@Before
	public void setUp() {
		AppDriver.startBackend();
		AppDriver.foreground();
		// A device with its storage mounted: pictures and downloaded forms go there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// AppDriver.settle runs before any screen is torn down.
		AppDriver.settle();
		// The system destroys what is left open; the region pickers count their depth in statics.
		for (ActivityController<? extends Activity> c : screens) {
			// back has already destroyed the children it closed, so only screens that are still
			// alive go through pause, stop and destroy here.
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
	}

	@Test
	public void aFreshAccountSubmitsTheCertificationFormAndSeesItPending() throws Exception {
		// Logs in with an account that has no certification yet.
		HomeActivity home = doctorTab("13800000011");
		// An uncertified account shows the initial certification form.
		assertTrue(home.findViewById(R.id.ll_cert_init).isShown());
		((TextView) home.findViewById(R.id.et_name)).setText("刘护士");
		((TextView) home.findViewById(R.id.et_phone)).setText("13800000011");
		pickHospital(home, "东城区妇幼保健院");
		Activity departments = tap(home.findViewById(R.id.ll_group));
		clickRow(departments, "预防接种科");
		back(departments, home);
		uploadWorkCard(home);

		home.findViewById(R.id.btn_commit).performClick();
		// The last toast is the failure message, so a timed-out wait reports what the app last
		// said. The same panel used for failures also carries the pending title.
		assertTrue(AppDriver.lastToast(), AppDriver.waitFor(() -> home.findViewById(R.id.ll_cert_fail).isShown(), 5000));
		assertEquals("认证审核中", text(home, R.id.tv_cert_title));
		assertEquals("东城区妇幼保健院", text(home, R.id.tv_hospital));
		assertEquals("预防接种科", text(home, R.id.tv_group));
		// The state comes back from the server on the next start.
		home.finish();
		// The overload taking a HomeActivity skips the login, so the audit state seen below comes
		// only from the app's restart and the server.
		HomeActivity again = doctorTab((HomeActivity) AppDriver.startApp());
		assertTrue(AppDriver.waitFor(() -> again.findViewById(R.id.ll_cert_fail).isShown(), 5000));
		assertEquals("认证审核中", text(again, R.id.tv_cert_title));
	}

	@Test
	public void caseLookupFindsChildrenOfTheRegisterByParentOrPhoneAndBirthDate() {
		HomeActivity home = doctorTab("13800000002");
		// A certified account shows the success panel, which holds the lookup entries.
		assertTrue(home.findViewById(R.id.ll_cert_success).isShown());
		Activity query = tap(home.findViewById(R.id.ll_xiaxiang));
		assertEquals("个案查询", text(query, R.id.title_tv));
		((TextView) query.findViewById(R.id.et_code)).setText("周芳");
		// pickDate turns the wheels to items 124, 0 and 9 for 2024, month 1, day 10.
		pickDate(query, R.id.ll_date, 2024, 1, 10);
		assertEquals("2024-01-10", text(query, R.id.tv_date));
		Activity results = tap(query.findViewById(R.id.btn_register));
		// The row texts are the failure message, so a miss shows what the results list did hold.
		assertTrue(listTexts(results).toString(), listTexts(results).contains("王小明"));

		// 入户 (mode 1): the card opens read-only.
		Activity visit = tap(home.findViewById(R.id.ll_ruhu));
		assertEquals("入户调查", text(visit, R.id.title_tv));
		((TextView) visit.findViewById(R.id.et_code)).setText("13900000011");
		pickDate(visit, R.id.ll_date, 2024, 1, 10);
		Activity found = tap(visit.findViewById(R.id.btn_register));
		clickRow(found, "王小明");
		Activity card = next();
		assertEquals("王小明", text(card, R.id.title_tv));
		assertEquals("2024-01-10", text(card, R.id.tv_baby_date));
		// Both the name and the phone fields must be disabled in this mode.
		assertFalse(card.findViewById(R.id.et_baby_name).isEnabled());
		assertFalse(card.findViewById(R.id.et_phone).isEnabled());
	}

	@Test
	public void aNewCardIsSavedInTheRegisterWithItsBirthDoses() {
		HomeActivity home = doctorTab("13800000002");
		Activity query = tap(home.findViewById(R.id.ll_xiaxiang));
		Activity card = tap(query.findViewById(R.id.title_btn_right));
		assertEquals("建卡", text(card, R.id.title_tv));
		((TextView) card.findViewById(R.id.et_baby_name)).setText("李小华");
		pickDate(card, R.id.ll_baby_date, 2025, 3, 1);
		// One click on the gender row is enough; the test does not check which value it sets.
		card.findViewById(R.id.ll_baby_gender).performClick();
		((TextView) card.findViewById(R.id.et_mother_name)).setText("李梅");
		((TextView) card.findViewById(R.id.et_phone)).setText("13900000021");
		((TextView) card.findViewById(R.id.et_addr_live)).setText("东城区北新桥街道3号");
		// check ticks birth-dose boxes by their exact labels in the card's list.
		check(card, "卡介苗");
		check(card, "乙肝");
		card.findViewById(R.id.title_btn_right).performClick();
		// The title switches only after the save succeeds, so the wait is what proves the card was
		// stored.
		assertTrue(AppDriver.waitFor(() -> "登记".equals(text(card, R.id.title_tv)), 5000));
		assertTrue(text(card, R.id.et_code).startsWith("1101012025"));
		// The dose list appears after the save, with longer names than the check-box labels; the
		// next check shows one of those longer names.
		assertTrue(AppDriver.waitFor(() -> listTexts(card).contains("卡介苗"), 5000));
		assertTrue(listTexts(card).toString(), listTexts(card).contains("乙肝疫苗"));
		// The birth doses are dated on the birth date picked above.
		assertTrue(listTexts(card).contains("接种时间：2025-03-01"));

		// Edited and saved again: the register keeps the new address.
		((TextView) card.findViewById(R.id.et_addr_live)).setText("东城区北新桥街道5号");
		card.findViewById(R.id.title_btn_right).performClick();
		assertTrue(AppDriver.waitFor(() -> "保存成功".equals(AppDriver.lastToast()), 5000));
		((TextView) query.findViewById(R.id.et_code)).setText("13900000021");
		pickDate(query, R.id.ll_date, 2025, 3, 1);
		Activity results = tap(query.findViewById(R.id.btn_register));
		clickRow(results, "李小华");
		Activity again = next();
		assertEquals("东城区北新桥街道5号", text(again, R.id.et_addr_live));
	}

	@Test
	public void aVaccinationIsRecordedAndShownInTheChildsRecords() {
		HomeActivity home = doctorTab("13800000002");
		Activity query = tap(home.findViewById(R.id.ll_xiaxiang));
		((TextView) query.findViewById(R.id.et_code)).setText("王小明");
		pickDate(query, R.id.ll_date, 2024, 1, 10);
		Activity results = tap(query.findViewById(R.id.btn_register));
		clickRow(results, "王小明");
		Activity card = next();
		// Waits for the child's existing records before adding a dose.
		assertTrue(AppDriver.waitFor(() -> listTexts(card).contains("皮内注射用卡介苗"), 5000));

		Activity entry = tap(card.findViewById(R.id.tv_add_vac));
		Activity vaccines = tap(entry.findViewById(R.id.ll_vac_name));
		// The vaccine rows carry the dose number in parentheses after the short name.
		clickRow(vaccines, "脊灰疫苗(1)");
		// Choosing a vaccine finishes the list screen on its own; back then hands the choice to
		// the entry form.
		assertTrue(AppDriver.waitFor(vaccines::isFinishing, 5000));
		back(vaccines, entry);
		// The form shows the full vaccine name and the dose number taken from the chosen row.
		assertEquals("脊灰减毒活疫苗(糖丸)", text(entry, R.id.tv_vac_name));
		assertEquals("1", text(entry, R.id.tv_vac_jici));
		Activity makers = tap(entry.findViewById(R.id.ll_vac_company));
		clickRow(makers, "北京生物制品研究所有限责任公司");
		back(makers, entry);
		Activity batches = tap(entry.findViewById(R.id.ll_vac_pihao));
		clickRow(batches, "B202403015");
		back(batches, entry);
		// Dosage and place are filled in by the app after the batch is chosen; the test never
		// types them.
		assertEquals("1粒", text(entry, R.id.tv_vac_jiliang));
		assertEquals("东城社区卫生服务中心", text(entry, R.id.tv_vac_addr));
		// The date is read from the form, not computed, so the assertions below do not depend on
		// the test's clock.
		String today = text(entry, R.id.tv_vac_date);
		entry.findViewById(R.id.title_btn_right).performClick();
		assertTrue(AppDriver.waitFor(entry::isFinishing, 5000));
		back(entry, card);

		assertTrue(AppDriver.waitFor(() -> listTexts(card).contains("脊灰减毒活疫苗(糖丸)"), 5000));
		assertTrue(listTexts(card).contains("接种时间：" + today));
		// rowView makes a new row view through the adapter; clicking its record area opens the
		// record screen.
		Activity record = tap(rowView(card, "脊灰减毒活疫苗(糖丸)").findViewById(R.id.ll_vacc));
		assertEquals("B202403015", text(record, R.id.tv_vac_pihao));
		assertEquals("北京生物制品研究所有限责任公司", text(record, R.id.tv_vac_company));
		assertEquals(today, text(record, R.id.tv_vac_date));
		// The recorded doctor is the logged-in account's name.
		assertEquals("王医生", text(record, R.id.tv_vac_doctor));
	}

	@Test
	public void aHouseholdSurveyIsFilledSubmittedAndItsFormShown() throws Exception {
		HomeActivity home = doctorTab("13800000002");
		Activity query = tap(home.findViewById(R.id.ll_vaccinerate));
		assertEquals("入户调查", text(query, R.id.title_tv));
		Activity notes = tap(query.findViewById(R.id.tv_msg_attion));
		// The notes screen loads a page bundled in the app's assets.
		assertEquals("file:///android_asset/info.html", shadowOf((WebView) notes.findViewById(R.id.webView)).getLastLoadedUrl());
		((TextView) query.findViewById(R.id.et_code)).setText("王小明");
		pickDate(query, R.id.ll_date, 2024, 1, 10);
		Activity results = tap(query.findViewById(R.id.btn_register));
		clickRow(results, "王小明");
		Activity survey = next();
		assertEquals("王小明", text(survey, R.id.title_tv));
		assertTrue(AppDriver.waitFor(() -> listTexts(survey).contains("无细胞百白破疫苗"), 5000));

		// Region picking goes three levels deep, and each level starts the next one for a result.
		Activity region = tap(survey.findViewById(R.id.ll_address));
		clickRow(region, "北京市");
		Activity city = next();
		clickRow(city, "北京市");
		Activity district = next();
		clickRow(district, "东城区");
		// Screens are closed child first, so each parent receives its child's pick before
		// returning its own.
		back(district, city);
		back(city, region);
		back(region, survey);
		// The address is the province, city and district names joined with no separator.
		assertEquals("北京市北京市东城区", text(survey, R.id.tv_address));
		survey.findViewById(R.id.ll_city_type).performClick();
		// The city type comes from an option popup, not from a new screen.
		choose("城镇");
		assertEquals("城镇", text(survey, R.id.tv_city_type));

		// A dose not given, with its reason.
		clickRow(survey, "无细胞百白破疫苗");
		Activity dose = next();
		assertEquals("无细胞百白破疫苗(第1针)", text(dose, R.id.title_tv));
		Activity reasons = tap(dose.findViewById(R.id.ll_reason));
		clickRow(reasons, "孩子生病");
		back(reasons, dose);
		// The left title button finishes the dose screen, and back hands the chosen reason back to
		// the survey.
		dose.findViewById(R.id.title_ib_left).performClick();
		back(dose, survey);
		assertTrue(listTexts(survey).contains("孩子生病"));

		survey.findViewById(R.id.title_btn_right).performClick();
		Activity form = next();
		assertEquals("王小明的调查表", text(form, R.id.title_tv));
		// The form is saved at the root of external storage under the child's name, which is why
		// setUp mounts storage.
		File pdf = new File(Environment.getExternalStorageDirectory(), "王小明入户调查表.pdf");
		assertTrue(AppDriver.waitFor(() -> pdf.length() > 0, 5000));
		// ISO-8859-1 maps every byte to one char, so the raw PDF bytes can be searched as text
		// with nothing lost.
		String content = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
		assertTrue(content.startsWith("%PDF"));
		// The PDF holds its text as hex UCS-2 codes, so the expected sentence is encoded the same
		// way before searching.
		assertTrue(content.contains(ucs2("无细胞百白破疫苗 第1针：未接种 孩子生病")));
	}

	@Test
	public void surveyRecordsArePagedAndEachFormIsDownloaded() throws Exception {
		HomeActivity home = doctorTab("13800000002");
		Activity query = tap(home.findViewById(R.id.ll_vaccinerate));
		Activity records = tap(query.findViewById(R.id.title_btn_right));
		assertEquals("调查记录", text(records, R.id.title_tv));
		// Opening a record downloads its form to the same file path the survey test uses.
		clickRow(records, "王小明");
		Activity form = next();
		File pdf = new File(Environment.getExternalStorageDirectory(), "王小明入户调查表.pdf");
		assertTrue(AppDriver.waitFor(() -> pdf.length() > 0, 5000));
		String content = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
		// The downloaded form names the surveyor and the survey date.
		assertTrue(content.contains(ucs2("调查人：王医生  调查日期：2025-05-20")));
	}

	@Test
	public void coldChainShowsEachFridgesPointsAndThePointsTemperatureHistory() {
		HomeActivity home = doctorTab("13800000002");
		Activity fridges = tap(home.findViewById(R.id.ll_lenlian));
		assertEquals("东城社区卫生服务中心", text(fridges, R.id.title_tv));
		// The list fills once the fridge data arrives; this reading marks that it has.
		assertTrue(AppDriver.waitFor(() -> listTexts(fridges).contains("4.6℃"), 5000));
		// Expects both fridge kinds, their compartments, one frozen reading, and a point whose
		// cell shows the no-data text.
		assertTrue(listTexts(fridges).toString(), listTexts(fridges).containsAll(Arrays.asList("普通冰箱/冷柜", "冷藏室",
				"冷冻室", "-18.5℃", "低温冰箱/冷柜", "低温室", "暂无数据")));

		// The point cells' clicks are empty in the app: the host opens a point's detail with the cell's point.
		IceBoxAdapter boxes = (IceBoxAdapter) ((AdapterView<?>) fridges.findViewById(R.id.lv_list)).getAdapter();
		// The first point of the first fridge is the one whose reading appears above.
		IceBoxPoint point = boxes.getBox(0).getPoints().get(0);
		Activity detail = open(new Intent(fridges, LenLianDetailActivity.class).putExtra("item", point));
		assertEquals("普通冰箱/冷柜(冷藏室)", text(detail, R.id.tv_title));
		// The detail screen puts a space before the unit, unlike the list cells.
		assertEquals("4.6 ℃", text(detail, R.id.tv_tempture));
		LineChart chart = (LineChart) detail.findViewById(R.id.chart1);
		assertTrue(AppDriver.waitFor(() -> chart.getData() != null, 5000));
		// Eight readings make up the first data set, and the highest and lowest labels come from
		// them.
		assertEquals(8, chart.getData().getDataSetByIndex(0).getEntryCount());
		assertEquals("最高温 : 6.2 ℃", text(detail, R.id.tv_tempture_high));
		assertEquals("最低温 : 3.9 ℃", text(detail, R.id.tv_tempture_lower));
		// Exercises the chart's touch handling and the drawing of a highlighted value.
		tapAndDraw(chart);

		Activity history = tap(detail.findViewById(R.id.ib_icebox_history));
		assertEquals("普通冰箱/冷柜(冷藏室)", text(history, R.id.title_tv));
		history.findViewById(R.id.rb_bymonth).performClick();
		LineChart monthly = (LineChart) history.findViewById(R.id.chart1);
		// The monthly view is complete once the chart holds two data sets.
		assertTrue(AppDriver.waitFor(() -> monthly.getData() != null && monthly.getData().getDataSetCount() == 2, 5000));
		tapAndDraw(monthly);
	}

	@Test
	public void aColdChainReadingOutsideItsAlertRangeShowsRedAndOneOutsideItsWarnRangeOrange() {
		// Built with Gson directly, so no backend is involved. The alert range is 2.0 to 8.0 and
		// the warn range is 3.0 to 7.0.
		IceBoxPoint point = new Gson().fromJson("{\"checkname\":\"冷藏室\",\"temperature\":\"9.5\",\"alerttemmin\":\"2.0\","
				+ "\"alerttemmax\":\"8.0\",\"warntemmin\":\"3.0\",\"warntemmax\":\"7.0\"}", IceBoxPoint.class);
		IceBoxPointAdapter cells = new IceBoxPointAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(point), "普通冰箱/冷柜");
		// A reading of 9.5 is above the alert maximum of 8.0, so the cell text is red.
		assertEquals(Color.RED, ((TextView) cells.getView(0, null, null).findViewById(R.id.tv_tempture1)).getCurrentTextColor());
		point.setTemperature("7.5");
		// A reading of 7.5 is inside the alert range but above the warn maximum of 7.0, so the
		// cell takes the other colour.
		assertEquals(0xFFEB6000, ((TextView) cells.getView(0, null, null).findViewById(R.id.tv_tempture1)).getCurrentTextColor());
	}

	@Test
	public void aPointsHistoryOpensOnADeviceThatWritesDecimalCommas() {
		Locale locale = Locale.getDefault();
		// Locale.GERMANY formats decimals with a comma. The default locale is global to the JVM,
		// so it is changed only inside the try.
		Locale.setDefault(Locale.GERMANY);
		try {
			HomeActivity home = doctorTab("13800000002");
			Activity fridges = tap(home.findViewById(R.id.ll_lenlian));
			AdapterView<?> list = (AdapterView<?>) fridges.findViewById(R.id.lv_list);
			assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() > 0, 5000));
			IceBoxAdapter boxes = (IceBoxAdapter) list.getAdapter();
			Activity detail = open(new Intent(fridges, LenLianDetailActivity.class).putExtra("item", boxes.getBox(0).getPoints().get(0)));
			Activity history = tap(detail.findViewById(R.id.ib_icebox_history));
			history.findViewById(R.id.rb_bymonth).performClick();
			LineChart monthly = (LineChart) history.findViewById(R.id.chart1);
			// Passing means the monthly history still builds both data sets when numbers are
			// formatted with commas.
			assertTrue(AppDriver.waitFor(() -> monthly.getData() != null && monthly.getData().getDataSetCount() == 2, 5000));
		} finally {
			// Restores the locale even on failure so later tests format numbers normally.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void theDoctorMenuAndTheAlarmSettingScreensWorkAsTheirCodeDoes() {
		AppDriver.login(AppDriver.startApp(), "13800000002", "123456");
		// The menu activity is opened directly by the test, not reached through a tap.
		Activity menu = open(new Intent(RuntimeEnvironment.getApplication(), IamDoctorMainActivity.class));
		assertEquals("我的医生", text(menu, R.id.title_tv));
		assertTrue(menu.findViewById(R.id.ll_xiaxiang).isShown());
		// A logged-in certified account sees the lookup entries and not the certification form.
		assertFalse(menu.findViewById(R.id.ll_cert_init).isShown());
		// Compares class names, since tap returns whatever activity the app started.
		assertEquals(LenLianListActivity.class.getName(), tap(menu.findViewById(R.id.ll_lenlian)).getClass().getName());

		Activity warn = open(new Intent(menu, WarnSetActivity.class));
		warn.findViewById(R.id.ll_warn_tempture).performClick();
		// The warn row opens an hour picker as the latest dialog.
		Dialog hours = ShadowDialog.getLatestDialog();
		((NumberPicker) hours.findViewById(R.id.hourPicker)).setValue(3);
		hours.findViewById(R.id.date_picker_ok).performClick();
		// Picker value 3 is shown as three hours on the row.
		assertEquals("3小时", text(warn, R.id.tv_warn_tempture));

		Activity limits = open(new Intent(menu, TemptureSetActivity.class));
		((SeekBar) limits.findViewById(R.id.seekbar_high)).setProgress(80);
		((SeekBar) limits.findViewById(R.id.seekbar_lower)).setProgress(20);
		assertEquals("8.0℃", text(limits, R.id.tv_high));
		assertEquals("2.0℃", text(limits, R.id.tv_lower));
	}

	@Test
	public void aRejectedAuditIsResubmittedPastTheFormsChecksAndTheServersRefusal() throws Exception {
		// This account's last audit was rejected, and the server returns a reason with it.
		HomeActivity home = doctorTab("13800000012");
		assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.ll_cert_fail).isShown(), 5000));
		assertEquals("认证失败", text(home, R.id.tv_cert_title));
		assertEquals("工作证照片不清晰，请重新上传", text(home, R.id.tv_cert_msg));
		home.findViewById(R.id.btn_recommit).performClick();
		// Resubmitting goes back to the initial form.
		assertTrue(home.findViewById(R.id.ll_cert_init).isShown());

		((TextView) home.findViewById(R.id.et_name)).setText("陈医生");
		// Each commit stops at the first missing field, in this order: phone, department, work
		// card.
		home.findViewById(R.id.btn_commit).performClick();
		assertEquals("请输入手机号", AppDriver.lastToast());
		((TextView) home.findViewById(R.id.et_phone)).setText("1380000");
		pickHospital(home, "东城社区卫生服务中心");
		home.findViewById(R.id.btn_commit).performClick();
		assertEquals("请选择科室", AppDriver.lastToast());
		Activity departments = tap(home.findViewById(R.id.ll_group));
		clickRow(departments, "儿科");
		back(departments, home);
		home.findViewById(R.id.btn_commit).performClick();
		assertEquals("请上传工作证", AppDriver.lastToast());
		uploadWorkCard(home);

		// The stand-in refuses the short phone number: the app shows why and opens its failure page.
		home.findViewById(R.id.btn_commit).performClick();
		// The server's refusal opens a separate certification activity showing the failure.
		Activity failed = next();
		assertTrue(failed instanceof DoctorCertificationActivity);
		assertEquals("手机号码格式不正确", AppDriver.lastToast());
		assertEquals("提交失败", text(failed, R.id.tv_cert_title));
		// onBackPressed finishes that screen, which back requires before handing its result to the
		// home screen.
		failed.onBackPressed();
		back(failed, home);
		((TextView) home.findViewById(R.id.et_phone)).setText("13800000012");
		// With a full phone number, the same form is accepted and goes to review.
		home.findViewById(R.id.btn_commit).performClick();
		assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.ll_cert_fail).isShown(), 5000));
		assertEquals("认证审核中", text(home, R.id.tv_cert_title));
	}

	@Test
	public void aLookupWithoutAMatchSaysSoAndStays() {
		HomeActivity home = doctorTab("13800000002");
		Activity query = tap(home.findViewById(R.id.ll_xiaxiang));
		// With the code field empty, the lookup only toasts what may be entered.
		query.findViewById(R.id.btn_register).performClick();
		assertEquals("请输入\n儿童姓名/父母姓名/接种证编号/条码编码/手机号", AppDriver.lastToast());
		((TextView) query.findViewById(R.id.et_code)).setText("周芳");
		// No child matches this date, so the lookup shows a dialog instead of a results screen.
		pickDate(query, R.id.ll_date, 2024, 1, 11);
		query.findViewById(R.id.btn_register).performClick();
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("查询无效，\n请检查输入的儿童信息是否正确"), 5000));
		// Nothing may be started after the failed lookup.
		assertNull(AppDriver.nextStarted());
	}

	@Test
	public void aLaterDoseCannotBeChosenBeforeTheEarlierOne() {
		HomeActivity home = doctorTab("13800000002");
		Activity query = tap(home.findViewById(R.id.ll_xiaxiang));
		((TextView) query.findViewById(R.id.et_code)).setText("1101012024000011");
		pickDate(query, R.id.ll_date, 2024, 1, 10);
		clickRow(tap(query.findViewById(R.id.btn_register)), "王小明");
		Activity card = next();
		assertTrue(AppDriver.waitFor(() -> listTexts(card).contains("皮内注射用卡介苗"), 5000));
		Activity vaccines = tap(tap(card.findViewById(R.id.tv_add_vac)).findViewById(R.id.ll_vac_name));
		// Dose 3 is chosen while an earlier dose of the same vaccine is not done.
		clickRow(vaccines, "乙肝疫苗(3)");
		assertEquals("上一针疫苗未接种完成", AppDriver.lastToast());
		// The refusal keeps the vaccine list open instead of finishing it.
		assertFalse(vaccines.isFinishing());
	}

	// ---- helpers: the host's part (launching what the app starts, handing results back) ----

	/** Logs in through the app's login screen and opens the doctor tab. */
	private HomeActivity doctorTab(String mobile) {
		// Every test account uses the same password.
		return doctorTab((HomeActivity) AppDriver.login(AppDriver.startApp(), mobile, "123456"));
	}

	private HomeActivity doctorTab(HomeActivity home) {
		// Tab index 2 is taken as the doctor tab.
		home.tabHost.setCurrentTab(2);
		// The form view appears once the tab content exists, whichever panel is shown.
		assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.ll_cert_init) != null, 5000));
		// The condition is never true, so this always waits the full 500 ms, leaving time for the
		// state to arrive.
		AppDriver.waitFor(() -> false, 500); // the audit state comes back
		return home;
	}

	/** Hospital row → province → city → district → hospital of the district. */
	private void pickHospital(Activity home, String hospital) {
		// Four levels of pickers, each started for a result by the one before it.
		Activity province = tap(home.findViewById(R.id.ll_hospital));
		clickRow(province, "北京市");
		Activity city = next();
		clickRow(city, "北京市");
		Activity district = next();
		clickRow(district, "东城区");
		Activity location = next();
		clickRow(location, hospital);
		// Closed innermost first, so each level's pick reaches its parent before that parent
		// finishes.
		back(location, district);
		back(district, city);
		back(city, province);
		back(province, home);
	}

	/** The work card from the gallery, cropped, then uploaded by the form. */
	private void uploadWorkCard(Activity home) throws Exception {
		// The work-card image opens a popup whose file option starts the gallery pick.
		home.findViewById(R.id.iv_work_card).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_file).performClick();
		// Implicit intents such as the gallery pick have no component, so they are answered with
		// reply rather than launched with next.
		Intent gallery = started();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File picked = picture(new File(home.getCacheDir(), "card.png"));
		// The gallery reply carries the file Uri of a picture the test has just written.
		reply(home, gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// After the pick, the app asks the system to crop the image.
		Intent crop = started();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// Writes the file the app reads as the cropped picture, before the crop reply arrives.
		picture(new File(Environment.getExternalStorageDirectory(), "small.jpg"));
		reply(home, crop, Activity.RESULT_OK, new Intent());
		// Waits up to 8 s until DialogManager holds no dialog, which ends the upload step.
		assertTrue(AppDriver.waitFor(() -> DialogManager.currentDialog == null, 8000));
	}

	private static File picture(File file) throws Exception {
		// A 40 by 30 bitmap filled with one colour, enough to give a valid image file.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		// try-with-resources closes the stream; PNG is lossless, so the quality value of 100 has
		// no effect.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Clicks the view and launches the screen the app starts from it. */
	private Activity tap(View view) {
		// The click must start an activity within the wait in started, or the test fails there.
		view.performClick();
		return next();
	}

	/** The next intent the app starts. */
	private static Intent started() {
		// A one-element array lets the lambda store the intent, since lambdas can only capture
		// effectively final locals.
		final Intent[] started = new Intent[1];
		// Each poll takes one intent from AppDriver, so a started intent is consumed here and not
		// seen again.
		assertTrue("no screen started", AppDriver.waitFor(() -> (started[0] = AppDriver.nextStarted()) != null, 5000));
		return started[0];
	}

	/** A tap on the middle of the chart highlights a value; drawing then shows its marker. */
	private static void tapAndDraw(LineChart chart) {
		// The middle of the chart, in view pixels.
		float x = chart.getWidth() / 2f;
		float y = chart.getHeight() / 2f;
		// A single ACTION_UP event at the middle is the tap.
		chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Bitmap.createBitmap rejects a zero width or height, so each side is at least 1 for a
		// chart that was never laid out.
		chart.draw(new Canvas(Bitmap.createBitmap(Math.max(1, chart.getWidth()), Math.max(1, chart.getHeight()),
				Bitmap.Config.ARGB_8888)));
	}

	/** Launches a screen the host starts itself. */
	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) {
		// The intent must name a component, or getComponent returns null and classOf fails. setup
		// runs create through resume, and visible attaches the window so isShown works.
		ActivityController<? extends Activity> c = Robolectric
				.buildActivity((Class<? extends Activity>) classOf(intent), intent).setup().visible();
		screens.add(c);
		// Keyed by the activity so back can find which intent to answer.
		startedBy.put(c.get(), intent);
		return c.get();
	}

	private static Class<?> classOf(Intent intent) {
		try {
			// Loads the class named by the intent's explicit component.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches the next screen the app starts, as the system would. */
	private Activity next() {
		// Launches whatever the app started next; this fails for implicit intents, which have no
		// component.
		return open(started());
	}

	/** The finished screen's result goes to the screen that started it, and the system destroys it. */
	private void back(Activity child, Activity parent) {
		// The child must have finished itself; back never closes a screen that is still open.
		assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
		// The result code and data the child set are passed to its parent exactly as the child
		// recorded them.
		reply(parent, startedBy.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// Only the matching controller is destroyed; the loop does not stop at it.
		for (ActivityController<? extends Activity> c : screens) {
			if (c.get() == child) {
				c.pause().stop().destroy();
			}
		}
	}

	/** Hands a result to the screen that started the request, with the request code it used. */
	private void reply(Activity parent, Intent request, int resultCode, Intent data) {
		// Drains every for-result start the parent has made since the last reply into forResult.
		for (IntentForResult r; (r = shadowOf(parent).getNextStartedActivityForResult()) != null;) {
			forResult.add(r);
		}
		for (IntentForResult r : forResult) {
			// Matching is by identity, so only the same Intent object the app started will match;
			// an equal copy does not.
			if (r.intent == request) {
				shadowOf(parent).callOnActivityResult(r.requestCode, resultCode, data);
				return;
			}
		}
		// Reached when the parent never started this intent for a result.
		throw new AssertionError("not started for a result: " + request);
	}

	/** Waits for a list row of the screen showing the text and clicks it. */
	private static void clickRow(Activity screen, String text) {
		// One-element holders let the polling lambda hand the found list and row back out.
		final AdapterView<?>[] list = new AdapterView<?>[1];
		final int[] row = { -1 };
		// Polls for up to 5 s until a shown list has a row containing the text; the list itself
		// may appear late.
		assertTrue("no row " + text + " on " + screen.getClass().getSimpleName(), AppDriver.waitFor(() -> {
			list[0] = findList(screen.getWindow().getDecorView());
			row[0] = list[0] == null ? -1 : rowOf(list[0], text);
			return row[0] >= 0;
		}, 5000));
		ListAdapter adapter = (ListAdapter) list[0].getAdapter();
		// The click passes a newly made row view, the row's position and the adapter's id for that
		// row.
		list[0].performItemClick(adapter.getView(row[0], null, (ViewGroup) list[0]), row[0], adapter.getItemId(row[0]));
	}

	/**
	 * Returns the first row with any text equal to the whole query, so a row saying "AB" does not
	 * match "A"; -1 when there is no adapter or no match.
	 */
	private static int rowOf(AdapterView<?> list, String text) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (texts(adapter.getView(i, null, (ViewGroup) list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Depth-first search for the first shown AdapterView; inside a hidden one, its children are
	 * still searched.
	 */
	private static AdapterView<?> findList(View view) {
		if (view instanceof AdapterView && view.isShown()) {
			return (AdapterView<?>) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the date picker of the row, turns its wheels to the date and confirms. */
	private static void pickDate(Activity screen, int row, int year, int month, int day) {
		// The click opens a date picker inside the screen's own view tree, and its wheels are
		// found there.
		screen.findViewById(row).performClick();
		List<WheelView> wheels = new ArrayList<WheelView>();
		collect(screen.getWindow().getDecorView(), WheelView.class, wheels);
		// Wheels are taken as year, month, day in tree order, and year item 0 is taken as 1900.
		// For 2024, month 1, day 10, the items are 124, 0 and 9.
		wheels.get(0).setCurrentItem(year - 1900);
		wheels.get(1).setCurrentItem(month - 1);
		wheels.get(2).setCurrentItem(day - 1);
		// The finish button is looked up in the same window that holds the wheels.
		screen.getWindow().getDecorView().findViewById(R.id.tv_finish).performClick();
	}

	/** Ticks the check box with this text in a row of the shown list. */
	private static void check(Activity screen, String text) {
		// Unlike clickRow, this does not wait for the list to appear.
		AdapterView<?> list = findList(screen.getWindow().getDecorView());
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		// Each row is made afresh by the adapter, and its check boxes are searched in tree order.
		for (int i = 0; i < adapter.getCount(); i++) {
			List<CheckBox> boxes = new ArrayList<CheckBox>();
			collect(adapter.getView(i, null, (ViewGroup) list), CheckBox.class, boxes);
			for (CheckBox box : boxes) {
				// Labels must match exactly, with the first matching box clicked.
				if (box.getText().toString().equals(text)) {
					box.performClick();
					return;
				}
			}
		}
		throw new AssertionError("no check box " + text);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add((T) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	/** Picks the option in the open option popup and confirms it. */
	private static void choose(String option) {
		// Works on the most recent popup shown in the application.
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		AdapterView<?> list = findList(content);
		int row = rowOf(list, option);
		// Clicks the row with no view, using the row position as its id, then confirms with the
		// popup's sure button.
		list.performItemClick(null, row, row);
		content.findViewById(R.id.tv_ppw_myappt_sure).performClick();
	}

	/** The text as the stand-in's PDF writes it: UCS-2 codes in hex. */
	private static String ucs2(String text) {
		// Each char becomes four upper-case hex digits; the letter A (0x41) becomes 0041.
		StringBuilder hex = new StringBuilder();
		for (char ch : text.toCharArray()) {
			hex.append(String.format("%04X", (int) ch));
		}
		return hex.toString();
	}

	/** The view of the shown list's row that shows the text. */
	private static View rowView(Activity screen, String text) {
		// The row view is newly made by the adapter, not the one on screen, so it carries the
		// adapter's listeners for that row.
		AdapterView<?> list = findList(screen.getWindow().getDecorView());
		int row = rowOf(list, text);
		assertTrue("no row " + text, row >= 0);
		return ((ListAdapter) list.getAdapter()).getView(row, null, (ViewGroup) list);
	}

	/** The texts of the shown list's rows (headers and footers too). */
	private static List<String> listTexts(Activity screen) {
		// Yields an empty list when no list is shown or it has no adapter, so callers can poll
		// before the data arrives.
		AdapterView<?> list = findList(screen.getWindow().getDecorView());
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list == null ? null : (ListAdapter) list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			texts.addAll(texts(adapter.getView(i, null, (ViewGroup) list)));
		}
		return texts;
	}

	/** Every text of a view tree, shown or not. */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		// An AdapterView's laid-out children are not walked; its adapter's rows stand in for them.
		if (view instanceof AdapterView) {
			ListAdapter adapter = (ListAdapter) ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				texts.addAll(texts(adapter.getView(i, null, (ViewGroup) view)));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/**
	 * The id must belong to a TextView or one of its subclasses.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
