package com.welvezo.cvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welvezo.cvp.activity.DoctorCertificationActivity;
import com.welvezo.cvp.widget.DialogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RuntimeEnvironment;

/** Issue 11's jobs: clinic staff, from the doctor tab against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StaffJobsTest {

	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<Activity, Intent> startedBy = new HashMap<Activity, Intent>();
	private final List<IntentForResult> forResult = new ArrayList<IntentForResult>();

	@Before
	public void setUp() {
		AppDriver.startBackend();
		AppDriver.foreground();
		// A device with its storage mounted: pictures and downloaded forms go there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// The system destroys what is left open; the region pickers count their depth in statics.
		for (ActivityController<? extends Activity> c : screens) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
	}

	@Test
	public void aFreshAccountSubmitsTheCertificationFormAndSeesItPending() throws Exception {
		HomeActivity home = doctorTab("13800000011");
		assertTrue(home.findViewById(R.id.ll_cert_init).isShown());
		((TextView) home.findViewById(R.id.et_name)).setText("刘护士");
		((TextView) home.findViewById(R.id.et_phone)).setText("13800000011");
		pickHospital(home, "东城区妇幼保健院");
		Activity departments = tap(home.findViewById(R.id.ll_group));
		clickRow(departments, "预防接种科");
		back(departments, home);
		uploadWorkCard(home);

		home.findViewById(R.id.btn_commit).performClick();
		assertTrue(AppDriver.lastToast(), AppDriver.waitFor(() -> home.findViewById(R.id.ll_cert_fail).isShown(), 5000));
		assertEquals("认证审核中", text(home, R.id.tv_cert_title));
		assertEquals("东城区妇幼保健院", text(home, R.id.tv_hospital));
		assertEquals("预防接种科", text(home, R.id.tv_group));
		// The state comes back from the server on the next start.
		home.finish();
		HomeActivity again = doctorTab((HomeActivity) AppDriver.startApp());
		assertTrue(AppDriver.waitFor(() -> again.findViewById(R.id.ll_cert_fail).isShown(), 5000));
		assertEquals("认证审核中", text(again, R.id.tv_cert_title));
	}

	@Test
	public void caseLookupFindsChildrenOfTheRegisterByParentOrPhoneAndBirthDate() {
		HomeActivity home = doctorTab("13800000002");
		assertTrue(home.findViewById(R.id.ll_cert_success).isShown());
		Activity query = tap(home.findViewById(R.id.ll_xiaxiang));
		assertEquals("个案查询", text(query, R.id.title_tv));
		((TextView) query.findViewById(R.id.et_code)).setText("周芳");
		pickDate(query, R.id.ll_date, 2024, 1, 10);
		assertEquals("2024-01-10", text(query, R.id.tv_date));
		Activity results = tap(query.findViewById(R.id.btn_register));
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
		card.findViewById(R.id.ll_baby_gender).performClick();
		((TextView) card.findViewById(R.id.et_mother_name)).setText("李梅");
		((TextView) card.findViewById(R.id.et_phone)).setText("13900000021");
		((TextView) card.findViewById(R.id.et_addr_live)).setText("东城区北新桥街道3号");
		check(card, "卡介苗");
		check(card, "乙肝");
		card.findViewById(R.id.title_btn_right).performClick();
		assertTrue(AppDriver.waitFor(() -> "登记".equals(text(card, R.id.title_tv)), 5000));
		assertTrue(text(card, R.id.et_code).startsWith("1101012025"));
		assertTrue(AppDriver.waitFor(() -> listTexts(card).contains("卡介苗"), 5000));
		assertTrue(listTexts(card).toString(), listTexts(card).contains("乙肝疫苗"));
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
		assertTrue(AppDriver.waitFor(() -> listTexts(card).contains("皮内注射用卡介苗"), 5000));

		Activity entry = tap(card.findViewById(R.id.tv_add_vac));
		Activity vaccines = tap(entry.findViewById(R.id.ll_vac_name));
		clickRow(vaccines, "脊灰疫苗(1)");
		assertTrue(AppDriver.waitFor(vaccines::isFinishing, 5000));
		back(vaccines, entry);
		assertEquals("脊灰减毒活疫苗(糖丸)", text(entry, R.id.tv_vac_name));
		assertEquals("1", text(entry, R.id.tv_vac_jici));
		Activity makers = tap(entry.findViewById(R.id.ll_vac_company));
		clickRow(makers, "北京生物制品研究所有限责任公司");
		back(makers, entry);
		Activity batches = tap(entry.findViewById(R.id.ll_vac_pihao));
		clickRow(batches, "B202403015");
		back(batches, entry);
		assertEquals("1粒", text(entry, R.id.tv_vac_jiliang));
		assertEquals("东城社区卫生服务中心", text(entry, R.id.tv_vac_addr));
		String today = text(entry, R.id.tv_vac_date);
		entry.findViewById(R.id.title_btn_right).performClick();
		assertTrue(AppDriver.waitFor(entry::isFinishing, 5000));
		back(entry, card);

		assertTrue(AppDriver.waitFor(() -> listTexts(card).contains("脊灰减毒活疫苗(糖丸)"), 5000));
		assertTrue(listTexts(card).contains("接种时间：" + today));
		Activity record = tap(rowView(card, "脊灰减毒活疫苗(糖丸)").findViewById(R.id.ll_vacc));
		assertEquals("B202403015", text(record, R.id.tv_vac_pihao));
		assertEquals("北京生物制品研究所有限责任公司", text(record, R.id.tv_vac_company));
		assertEquals(today, text(record, R.id.tv_vac_date));
		assertEquals("王医生", text(record, R.id.tv_vac_doctor));
	}

	// ---- helpers: the host's part (launching what the app starts, handing results back) ----

	/** Logs in through the app's login screen and opens the doctor tab. */
	private HomeActivity doctorTab(String mobile) {
		return doctorTab((HomeActivity) AppDriver.login(AppDriver.startApp(), mobile, "123456"));
	}

	private HomeActivity doctorTab(HomeActivity home) {
		home.tabHost.setCurrentTab(2);
		assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.ll_cert_init) != null, 5000));
		AppDriver.waitFor(() -> false, 500);
		return home;
	}

	/** Hospital row → province → city → district → hospital of the district. */
	private void pickHospital(Activity home, String hospital) {
		Activity province = tap(home.findViewById(R.id.ll_hospital));
		clickRow(province, "北京市");
		Activity city = next();
		clickRow(city, "北京市");
		Activity district = next();
		clickRow(district, "东城区");
		Activity location = next();
		clickRow(location, hospital);
		back(location, district);
		back(district, city);
		back(city, province);
		back(province, home);
	}

	/** The work card from the gallery, cropped, then uploaded by the form. */
	private void uploadWorkCard(Activity home) throws Exception {
		home.findViewById(R.id.iv_work_card).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_file).performClick();
		Intent gallery = started();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File picked = picture(new File(home.getCacheDir(), "card.png"));
		reply(home, gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = started();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		picture(new File(Environment.getExternalStorageDirectory(), "small.jpg"));
		reply(home, crop, Activity.RESULT_OK, new Intent());
		assertTrue(AppDriver.waitFor(() -> DialogManager.currentDialog == null, 8000));
	}

	private static File picture(File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Clicks the view and launches the screen the app starts from it. */
	private Activity tap(View view) {
		view.performClick();
		return next();
	}

	/** The next intent the app starts. */
	private static Intent started() {
		final Intent[] started = new Intent[1];
		assertTrue("no screen started", AppDriver.waitFor(() -> (started[0] = AppDriver.nextStarted()) != null, 5000));
		return started[0];
	}

	/** Launches the next screen the app starts, as the system would. */
	@SuppressWarnings("unchecked")
	private Activity next() {
		Intent started = started();
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, started).setup().visible();
			screens.add(c);
			startedBy.put(c.get(), started);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The finished screen's result goes to the screen that started it, and the system destroys it. */
	private void back(Activity child, Activity parent) {
		assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
		reply(parent, startedBy.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		for (ActivityController<? extends Activity> c : screens) {
			if (c.get() == child) {
				c.pause().stop().destroy();
			}
		}
	}

	/** Hands a result to the screen that started the request, with the request code it used. */
	private void reply(Activity parent, Intent request, int resultCode, Intent data) {
		for (IntentForResult r; (r = shadowOf(parent).getNextStartedActivityForResult()) != null;) {
			forResult.add(r);
		}
		for (IntentForResult r : forResult) {
			if (r.intent == request) {
				shadowOf(parent).callOnActivityResult(r.requestCode, resultCode, data);
				return;
			}
		}
		throw new AssertionError("not started for a result: " + request);
	}

	/** Waits for a list row of the screen showing the text and clicks it. */
	private static void clickRow(Activity screen, String text) {
		final AdapterView<?>[] list = new AdapterView<?>[1];
		final int[] row = { -1 };
		assertTrue("no row " + text + " on " + screen.getClass().getSimpleName(), AppDriver.waitFor(() -> {
			list[0] = findList(screen.getWindow().getDecorView());
			row[0] = list[0] == null ? -1 : rowOf(list[0], text);
			return row[0] >= 0;
		}, 5000));
		ListAdapter adapter = (ListAdapter) list[0].getAdapter();
		list[0].performItemClick(adapter.getView(row[0], null, (ViewGroup) list[0]), row[0], adapter.getItemId(row[0]));
	}

	private static int rowOf(AdapterView<?> list, String text) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (texts(adapter.getView(i, null, (ViewGroup) list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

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
		screen.findViewById(row).performClick();
		List<WheelView> wheels = new ArrayList<WheelView>();
		collect(screen.getWindow().getDecorView(), WheelView.class, wheels);
		wheels.get(0).setCurrentItem(year - 1900);
		wheels.get(1).setCurrentItem(month - 1);
		wheels.get(2).setCurrentItem(day - 1);
		screen.getWindow().getDecorView().findViewById(R.id.tv_finish).performClick();
	}

	/** Ticks the check box with this text in a row of the shown list. */
	private static void check(Activity screen, String text) {
		AdapterView<?> list = findList(screen.getWindow().getDecorView());
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			List<CheckBox> boxes = new ArrayList<CheckBox>();
			collect(adapter.getView(i, null, (ViewGroup) list), CheckBox.class, boxes);
			for (CheckBox box : boxes) {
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

	/** The view of the shown list's row that shows the text. */
	private static View rowView(Activity screen, String text) {
		AdapterView<?> list = findList(screen.getWindow().getDecorView());
		int row = rowOf(list, text);
		assertTrue("no row " + text, row >= 0);
		return ((ListAdapter) list.getAdapter()).getView(row, null, (ViewGroup) list);
	}

	/** The texts of the shown list's rows (headers and footers too). */
	private static List<String> listTexts(Activity screen) {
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
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
