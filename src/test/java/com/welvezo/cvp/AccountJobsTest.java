/*
 * Robolectric tests that drive the app's account screens end to end against the backend in
 * stubserver. AppDriver starts the backend and the launcher, and the helpers below click views,
 * type into fields and launch the next intent the app starts. SMS codes are read directly from the
 * backend's store. Screens that were opened for a result are finished, and their result is then
 * passed back to the parent with receiveResult. Each test covers one job: registering, password
 * reset, third-party login, linking a baby, editing the profile, changing the mobile or logging
 * out.
 */
package com.welvezo.cvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.welvezo.cvp.activity.login.AssociateBabyActivity;
import com.welvezo.cvp.activity.login.BindMobileActivity;
import com.welvezo.cvp.activity.login.LoginActivity;
import com.welvezo.cvp.activity.login.RegistActivity;
import com.welvezo.cvp.activity.login.ScanCodeActivity;
import com.welvezo.cvp.activity.login.SetPasswordActivity;
import com.welvezo.cvp.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kankan.wheel.widget.WheelView;

/** The account jobs, from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Runs before every test: the backend is started first, and then the app is put in the
	 * foreground.
	 */
	@Before
	public void setUp() {
		AppDriver.startBackend();
		AppDriver.foreground();
	}

	@After
	public void tearDown() {
		AppDriver.settle();
	}

	@Test
	public void registerWithTheSmsCodeOpensLinkABaby() {
		Activity associate = register("13900000001");
		assertTrue(associate instanceof AssociateBabyActivity);
		// A freshly registered account lands on the link-a-baby screen with a from extra of 1, and
		// its mobile is already saved in prefs.
		assertEquals(1, associate.getIntent().getIntExtra("from", 0));
		assertEquals("13900000001", PrefsUtil.getUser(associate).getUserInfo().getMobile());
	}

	@Test
	public void registerAsksForThePhoneStateAndExplainsADenial() {
		open(AppDriver.startApp(), R.id.tv_login_register);
		// The click first starts the permission proxy; it is launched by hand so the permission
		// request it makes can be read.
		Activity proxy = AppDriver.launch(AppDriver.nextStarted());
		org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(proxy).getLastRequestedPermission();
		assertEquals(android.Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
		// Denying the only requested permission must bring up the explanation dialog.
		proxy.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { android.content.pm.PackageManager.PERMISSION_DENIED });
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(proxy.getString(R.string.public_permission_disallow_msg_for_phone),
				((TextView) dialog.findViewById(R.id.text_permission_msg)).getText().toString());
	}

	@Test
	public void aWrongSmsCodeIsRefused() {
		Activity regist = open(AppDriver.startApp(), R.id.tv_login_register);
		type(regist, R.id.et_register_phone_number, "13900000002");
		String code = requestCode(regist, R.id.tv_regist_get_verify, "13900000002");
		// Picks whichever of two fixed codes differs from the one issued, so the typed code is
		// always wrong.
		type(regist, R.id.et_register_verify_code, code.equals("000000") ? "111111" : "000000");
		type(regist, R.id.et_register_password, "abc123");
		regist.findViewById(R.id.btn_register).performClick();

		// null means no screen opened within two seconds.
		assertNull(next(2000));
		assertEquals("验证码错误", AppDriver.lastToast());
		assertNull(PrefsUtil.getUser(regist));
	}

	@Test
	public void resetThePasswordThenLogInWithIt() {
		Activity login = AppDriver.startApp();
		Activity forget = open(login, R.id.tv_login_forget);
		type(forget, R.id.et_register_phone_number, "13800000011");
		type(forget, R.id.et_register_verify_code, requestCode(forget, R.id.tv_regist_get_verify, "13800000011"));
		type(forget, R.id.et_register_password, "newpass1");
		forget.findViewById(R.id.btn_register).performClick();
		// The forget screen finishes itself on success; its result is then handed to login, which
		// fills in the mobile.
		assertTrue(AppDriver.waitFor(forget::isFinishing, 5000));
		assertEquals("密码修改成功", AppDriver.lastToast());

		returnResult(login, forget);
		assertEquals("13800000011", text(login, R.id.et_login_user));
		// The seeded password 123456 must fail now; null means no screen opened within three
		// seconds.
		assertNull(logIn(login, "13800000011", "123456", 3000));
		assertTrue(logIn(login, "13800000011", "newpass1", 10000) instanceof HomeActivity);
	}

	@Test
	public void linkABabyFromTheHomeTitleMakesItTheCurrentBaby() {
		HomeActivity home = (HomeActivity) logIn(AppDriver.startApp(), "13800000012", "123456", 10000);
		assertEquals("小雪", text(home, R.id.title_ll_tv));

		// The register's child of this parent's phone fills the form; the parent only confirms.
		Activity associate = addBabyFromTheTitle(home);
		// The form is filled in from the backend after the screen opens, so the test waits for the
		// name instead of checking at once.
		assertTrue(AppDriver.waitFor(() -> "小米".equals(text(associate, R.id.et_associ_baby_name)), 5000));
		assertEquals("2023-05-20", text(associate, R.id.tv_assoc_baby_date));
		// The scan button opens the scanner, whose camera is the device's; backing out changes nothing.
		Activity scanner = open(associate, R.id.iv_barcode);
		assertTrue(scanner instanceof com.welvezo.qr_codescan.MipcaActivityCapture);
		// The scanner is finished without a result, and that canceled result is handed back before
		// confirming the form.
		scanner.finish();
		returnResult(associate, scanner);
		associate.findViewById(R.id.btn_ok).performClick();
		assertTrue(AppDriver.waitFor(associate::isFinishing, 5000));

		returnResult(home, associate);
		assertEquals("小米", text(home, R.id.title_ll_tv));
		// Linking stores a second baby and makes it the title's current baby.
		assertEquals(2, PrefsUtil.getUser(home).getBaby().size());
	}

	@Test
	public void aNewParentLinksAChildByTheMothersNameAndGoesHome() {
		Activity associate = register("13900000003");
		// Opens the mode popup; item 1 of its list switches the form to linking by the mother's
		// name.
		associate.findViewById(R.id.ll_assoc_mode).performClick();
		android.widget.ListView modes = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.pop_content);
		modes.performItemClick(null, 1, 1);
		assertEquals("妈妈姓名关联", text(associate, R.id.tv_assoc_mode));
		type(associate, R.id.et_associ_mother_name, "孙丽");
		associate.findViewById(R.id.ll_associ_mother_date).performClick();
		// pickDate takes a 1-based month; see its index arithmetic.
		pickDate(associate, 2022, 11, 8);
		assertEquals("2022-11-08", text(associate, R.id.tv_assoc_mother_date));
		associate.findViewById(R.id.btn_ok).performClick();

		Activity home = next(10000);
		assertTrue(home instanceof HomeActivity);
		assertEquals("朵朵", text(home, R.id.title_ll_tv));
	}

	@Test
	public void aParentWithoutAMobileLinksWithTheFamilyPhonesCode() {
		Activity login = AppDriver.startApp();
		// A third-party login whose account has no mobile.
		login.findViewById(R.id.ll_qq_login).performClick();
		HomeActivity home = (HomeActivity) next(10000);

		Activity associate = addBabyFromTheTitle(home);
		// Without a mobile on the account, the link screen shows the family phone verification
		// block.
		assertTrue(associate.findViewById(R.id.ll_associ_verify).isShown());
		type(associate, R.id.et_associ_family_phone, "13700000013");
		type(associate, R.id.et_associ_verify_code, requestCode(associate, R.id.tv_associ_get_verify, "13700000013"));
		type(associate, R.id.et_associ_baby_name, "乐乐");
		associate.findViewById(R.id.ll_associ_baby_date).performClick();
		pickDate(associate, 2023, 1, 10);
		associate.findViewById(R.id.btn_ok).performClick();
		assertTrue(AppDriver.waitFor(associate::isFinishing, 5000));

		returnResult(home, associate);
		assertEquals("乐乐", text(home, R.id.title_ll_tv));
		// The verified family phone becomes the account's mobile.
		assertEquals("13700000013", PrefsUtil.getUser(home).getUserInfo().getMobile());
	}

	@Test
	public void aChildTheRegisterLacksIsRefused() {
		HomeActivity home = (HomeActivity) AppDriver.loginParent();
		Activity associate = addBabyFromTheTitle(home);
		type(associate, R.id.et_associ_baby_name, "小雨");
		associate.findViewById(R.id.ll_associ_baby_date).performClick();
		pickDate(associate, 2024, 3, 16);
		associate.findViewById(R.id.btn_ok).performClick();

		// The refusal arrives only as a toast; the screen stays open and the stored babies stay at
		// two.
		assertTrue(AppDriver.waitFor(() -> "没有找到该宝宝的接种档案，请核对后再试".equals(AppDriver.lastToast()), 5000));
		assertFalse(associate.isFinishing());
		assertEquals(2, PrefsUtil.getUser(associate).getBaby().size());
	}

	@Test
	public void editMyAccountAndSeeItOnTheProfileTab() throws Exception {
		HomeActivity home = (HomeActivity) logIn(AppDriver.startApp(), "13800000013", "123456", 10000);
		// The profile tab's rows may not exist right after switching tabs, so the test waits for
		// the row before clicking it.
		home.tabHost.setCurrentTab(HomeActivity.tabIndexFollow);
		AppDriver.waitFor(() -> home.findViewById(R.id.ll_my_info) != null, 3000);
		Activity edit = open(home, R.id.ll_my_info);
		assertEquals("安安妈妈", text(edit, R.id.et_nickname));

		// Avatar: the first tap on 拍照 only asks for the camera permission. Once it is granted, the camera and then
		// the crop (the device's part) hand back a picture, which is uploaded.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		edit.findViewById(R.id.rv_edit_account).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_camera)
				.performClick();
		// Without the camera permission, only the permission proxy starts and nothing follows it.
		assertTrue(AppDriver.nextStarted().getComponent().getClassName().endsWith(".PermissionProxyActivity"));
		assertNull(AppDriver.nextStarted());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		edit.findViewById(R.id.rv_edit_account).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_camera)
				.performClick();
		// The camera intent gets an empty OK result, after which the app starts the crop intent.
		shadowOf(edit).receiveResult(nextIntent(2000), Activity.RESULT_OK, new Intent());
		Intent crop = nextIntent(2000);
		// A real 160x160 JPEG named small.jpg is written to external storage before the crop
		// result, so the upload has picture bytes to send.
		java.io.File picture = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "small.jpg");
		picture.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
			android.graphics.Bitmap.createBitmap(160, 160, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertTrue(AppDriver.waitFor(() -> "图片修改成功".equals(AppDriver.lastToast()), 10000));

		Activity relative = open(edit, R.id.ll_edit_relative);
		android.widget.ListView relations = (android.widget.ListView) relative.findViewById(R.id.lv_babyrelative);
		// Row 0 of the relation list is chosen, and after its result the edit screen shows it as
		// the relation label.
		relations.performItemClick(null, 0, 0);
		returnResult(edit, relative);
		assertEquals("妈妈", text(edit, R.id.tv_edit_relative));

		type(edit, R.id.et_nickname, "安安的妈妈");
		// One tap on the gender row; the saved gender is then "1".
		edit.findViewById(R.id.ll_baby_gender).performClick();
		edit.findViewById(R.id.btn_edit_save).performClick();
		assertTrue(AppDriver.waitFor(edit::isFinishing, 5000));
		assertEquals("修改资料成功", AppDriver.lastToast());

		returnResult(home, edit);
		// The new nickname appears on the profile tab once the edit screen's result is handed
		// back.
		assertTrue(AppDriver.visibleTexts(home).contains("安安的妈妈"));
		com.welvezo.cvp.entity.UserInfo saved = PrefsUtil.getUser(home).getUserInfo();
		assertEquals("1", saved.getGender());
		assertTrue(saved.getImageUrl().endsWith(".jpg"));
	}

	@Test
	public void aNewMobileWithItsCodeIsSavedAndLogsIn() {
		HomeActivity home = (HomeActivity) logIn(AppDriver.startApp(), "13800000014", "123456", 10000);
		home.tabHost.setCurrentTab(HomeActivity.tabIndexFollow);
		AppDriver.waitFor(() -> home.findViewById(R.id.ll_my_info) != null, 3000);
		Activity edit = open(home, R.id.ll_my_info);
		Activity auth = open(edit, R.id.ll_edit_phone);
		type(auth, R.id.et_register_phone_number, "13900000014");
		type(auth, R.id.et_register_verify_code, requestCode(auth, R.id.tv_regist_get_verify, "13900000014"));
		type(auth, R.id.et_register_password, "123456");
		// Waits for the code-request toast so the request has finished before submitting.
		assertTrue(AppDriver.waitFor(() -> "获取验证码成功".equals(AppDriver.lastToast()), 5000));
		auth.findViewById(R.id.btn_register).performClick();
		// Checked without waiting, so the screen finishes on the click itself without waiting for
		// the backend.
		assertTrue(auth.isFinishing());
		returnResult(edit, auth);
		assertEquals("13900000014", text(edit, R.id.tv_edit_phone));

		// A changed mobile is the login name: the app asks to log in again with it.
		edit.findViewById(R.id.btn_edit_save).performClick();
		// Saving a changed mobile sends the user back to the login screen.
		Activity login = next(5000);
		assertTrue(login instanceof LoginActivity);
		assertTrue(logIn(login, "13900000014", "123456", 10000) instanceof HomeActivity);
	}

	@Test
	public void aMobileChangedAfterItsCodeWasSentIsRefused() {
		HomeActivity home = (HomeActivity) logIn(AppDriver.startApp(), "13800000014", "123456", 10000);
		home.tabHost.setCurrentTab(HomeActivity.tabIndexFollow);
		AppDriver.waitFor(() -> home.findViewById(R.id.ll_my_info) != null, 3000);
		Activity edit = open(home, R.id.ll_my_info);
		Activity auth = open(edit, R.id.ll_edit_phone);
		type(auth, R.id.et_register_phone_number, "13900000014");
		type(auth, R.id.et_register_verify_code, requestCode(auth, R.id.tv_regist_get_verify, "13900000014"));
		assertTrue(AppDriver.waitFor(() -> "获取验证码成功".equals(AppDriver.lastToast()), 5000));
		// The mobile is changed after the code was sent to the first number, so the number and
		// code no longer belong together.
		type(auth, R.id.et_register_phone_number, "13900000015");
		type(auth, R.id.et_register_password, "123456");
		auth.findViewById(R.id.btn_register).performClick();
		// The refusal happens synchronously: the toast and the open screen are checked without any
		// wait.
		assertEquals("新手机号码验证有误", AppDriver.lastToast());
		assertFalse(auth.isFinishing());
	}

	@Test
	public void logOutFromTheSettings() {
		HomeActivity home = (HomeActivity) AppDriver.loginParent();
		// The token is kept so the test can check afterwards that the backend dropped the session.
		String token = PrefsUtil.getUser(home).getToken();
		home.tabHost.setCurrentTab(HomeActivity.tabIndexFollow);
		AppDriver.waitFor(() -> home.findViewById(R.id.ll_my_setting) != null, 3000);
		Activity settings = open(home, R.id.ll_my_setting);
		settings.findViewById(R.id.btn_logout).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_window_confirm).performClick();

		assertTrue(next(5000) instanceof LoginActivity);
		assertNull(PrefsUtil.getUser(settings));
		assertTrue(home.isFinishing() && settings.isFinishing());
		// Once logged out, the token no longer maps to an account in the backend store.
		assertNull(stubserver.Backend.start().store.account(token));
	}

	@Test
	public void logInThroughWechat() {
		Activity login = AppDriver.startApp();
		login.findViewById(R.id.ll_wechat_login).performClick();
		Activity home = next(10000);
		assertTrue(home instanceof HomeActivity);
		assertEquals("Wechat用户", PrefsUtil.getUser(home).getUserInfo().getUserName());
	}

	@Test
	public void setANewPasswordWithTheCodeTheScreenIsGiven() {
		Activity login = AppDriver.startApp();
		Activity forget = open(login, R.id.tv_login_forget);
		type(forget, R.id.et_register_phone_number, "13800000011");
		String code = requestCode(forget, R.id.tv_regist_get_verify, "13800000011");
		// Launched directly with mobile and code extras instead of going through the forget
		// screen's own submit.
		Activity set = AppDriver.launch(new Intent(login, SetPasswordActivity.class)
				.putExtra("mobile", "13800000011").putExtra("code", code));
		type(set, R.id.et_setpass_input, "newpass2");
		type(set, R.id.et_setpass_input_again, "newpass2");
		set.findViewById(R.id.title_btn_right).performClick();
		Activity back = next(5000);
		assertEquals("密码修改成功", AppDriver.lastToast());
		assertTrue(logIn(back, "13800000011", "newpass2", 10000) instanceof HomeActivity);
	}

	@Test
	public void bindAMobileToAWeiboAccount() {
		Activity login = AppDriver.startApp();
		login.findViewById(R.id.ll_sina_login).performClick();
		assertTrue(next(10000) instanceof HomeActivity);

		// Built directly, since no flow in these tests opens the bind screen.
		Activity bind = Robolectric.buildActivity(BindMobileActivity.class).setup().visible().get();
		type(bind, R.id.et_register_phone_number, "13900000007");
		type(bind, R.id.et_register_verify_code, requestCode(bind, R.id.tv_regist_get_verify, "13900000007"));
		bind.findViewById(R.id.btn_register).performClick();
		assertTrue(next(5000) instanceof HomeActivity);
		assertEquals("13900000007", PrefsUtil.getUser(bind).getUserInfo().getMobile());

		// The two other screens nothing opens come up too (the scanner's resume is the camera's and the beep's).
		assertEquals("找回密码", text(Robolectric.buildActivity(SetPasswordActivity.class).setup().get(), R.id.title_tv));
		assertNotNull(Robolectric.buildActivity(ScanCodeActivity.class).create().start().get().findViewById(R.id.viewfinder_view));
	}

	/** Registers the mobile from the login screen with password abc123; the screen that opens then. */
	private static Activity register(String mobile) {
		Activity regist = open(AppDriver.startApp(), R.id.tv_login_register);
		assertTrue(regist instanceof RegistActivity);
		type(regist, R.id.et_register_phone_number, mobile);
		type(regist, R.id.et_register_verify_code, requestCode(regist, R.id.tv_regist_get_verify, mobile));
		type(regist, R.id.et_register_password, "abc123");
		regist.findViewById(R.id.btn_register).performClick();
		return next(10000);
	}

	/** The home title's baby list, its add row: the link-a-baby screen. */
	private static Activity addBabyFromTheTitle(HomeActivity home) {
		home.findViewById(R.id.title_ll).performClick();
		// The baby list is a fragment tagged pop; the test waits for it, then clicks its bottom
		// row, which is the add entry.
		AppDriver.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("pop") != null, 2000);
		home.getSupportFragmentManager().findFragmentByTag("pop").getView().findViewById(R.id.bottom_layout).performClick();
		return next(3000);
	}

	/** Turns the wheels of the date picker that is open on the screen and confirms. */
	private static void pickDate(Activity screen, int year, int month, int day) {
		// Wheels are gathered in view-tree order and taken as year, month and day.
		List<WheelView> wheels = new ArrayList<WheelView>();
		collect(screen.getWindow().getDecorView(), wheels);
		// Wheel indices are offsets: the year counts from 1900 and month and day from 1, so
		// 2022-11-08 sets 122, 10 and 7.
		wheels.get(0).setCurrentItem(year - 1900);
		wheels.get(1).setCurrentItem(month - 1);
		wheels.get(2).setCurrentItem(day - 1);
		screen.getWindow().getDecorView().findViewById(R.id.tv_finish).performClick();
	}

	private static void collect(View view, List<WheelView> wheels) {
		// Depth-first walk; a WheelView's own children are not searched.
		if (view instanceof WheelView) {
			wheels.add((WheelView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), wheels);
			}
		}
	}

	/** Clicks the view and returns the screen it opens. */
	private static Activity open(Activity screen, int viewId) {
		screen.findViewById(viewId).performClick();
		return next(3000);
	}

	/** The next screen the app opens, as AppDriver.follow, past the permission prompts (the device's part). */
	private static Activity next(long timeoutMillis) {
		// null when nothing started in time; otherwise the intent is launched and its activity is
		// returned.
		Intent intent = nextIntent(timeoutMillis);
		return intent == null ? null : AppDriver.launch(intent);
	}

	private static Intent nextIntent(long timeoutMillis) {
		final Intent[] next = new Intent[1];
		// Each poll drains every started intent and skips the permission proxy. Intents without a
		// component, such as implicit camera or crop requests, are returned as the next screen.
		AppDriver.waitFor(() -> {
			for (Intent i = AppDriver.nextStarted(); i != null; i = AppDriver.nextStarted()) {
				if (i.getComponent() == null || !i.getComponent().getClassName().endsWith(".PermissionProxyActivity")) {
					next[0] = i;
					return true;
				}
			}
			return false;
		}, timeoutMillis);
		return next[0];
	}

	private static String text(Activity screen, int viewId) {
		return ((TextView) screen.findViewById(viewId)).getText().toString();
	}

	/** Logs in on the login screen; the screen that opens, or null. */
	private static Activity logIn(Activity login, String mobile, String password, long timeoutMillis) {
		type(login, R.id.et_login_user, mobile);
		type(login, R.id.et_login_pass, password);
		login.findViewById(R.id.btn_login_login).performClick();
		return next(timeoutMillis);
	}

	/** Hands the result the child screen finished with to the screen that started it. */
	private static void returnResult(Activity parent, Activity child) {
		// The child's own intent identifies the request, while the result code and data are
		// whatever the child set before finishing.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void type(Activity screen, int viewId, String text) {
		((TextView) screen.findViewById(viewId)).setText(text);
	}

	/** Asks for an SMS code and reads the one the SMS gateway's stand-in issued to the mobile. */
	private static String requestCode(Activity screen, int viewId, final String mobile) {
		screen.findViewById(viewId).performClick();
		final String[] code = new String[1];
		// Polls the backend store until a code row for the mobile exists, for up to five seconds.
		AppDriver.waitFor(() -> (code[0] = smsCode(mobile)) != null, 5000);
		assertNotNull("no code for " + mobile, code[0]);
		return code[0];
	}

	private static String smsCode(String mobile) {
		// Reads the code column of the first smsCodes row whose mobile matches, or returns null
		// when there is none.
		com.google.gson.JsonObject row = stubserver.Backend.start().store.first("smsCodes", "mobile", mobile);
		return row == null ? null : row.get("code").getAsString();
	}
}
