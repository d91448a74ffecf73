package com.welvezo.cvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvezo.cvp.activity.login.AssociateBabyActivity;
import com.welvezo.cvp.activity.login.LoginActivity;
import com.welvezo.cvp.activity.login.RegistActivity;
import com.welvezo.cvp.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kankan.wheel.widget.WheelView;

/** Issue 4's jobs (account): from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() {
		AppDriver.startBackend();
		AppDriver.foreground();
	}

	@Test
	public void registerWithTheSmsCodeOpensLinkABaby() {
		Activity regist = open(AppDriver.startApp(), R.id.tv_login_register);
		assertTrue(regist instanceof RegistActivity);
		type(regist, R.id.et_register_phone_number, "13900000001");
		String code = requestCode(regist, R.id.tv_regist_get_verify, "13900000001");
		type(regist, R.id.et_register_verify_code, code);
		type(regist, R.id.et_register_password, "abc123");
		regist.findViewById(R.id.btn_register).performClick();

		Activity associate = next(10000);
		assertTrue(associate instanceof AssociateBabyActivity);
		assertEquals(1, associate.getIntent().getIntExtra("from", 0));
		assertEquals("13900000001", PrefsUtil.getUser(associate).getUserInfo().getMobile());
	}

	@Test
	public void aWrongSmsCodeIsRefused() {
		Activity regist = open(AppDriver.startApp(), R.id.tv_login_register);
		type(regist, R.id.et_register_phone_number, "13900000002");
		String code = requestCode(regist, R.id.tv_regist_get_verify, "13900000002");
		type(regist, R.id.et_register_verify_code, code.equals("000000") ? "111111" : "000000");
		type(regist, R.id.et_register_password, "abc123");
		regist.findViewById(R.id.btn_register).performClick();

		assertNull(next(5000));
		assertEquals("验证码错误", AppDriver.lastToast());
		assertNull(PrefsUtil.getUser(regist));
	}

	/** Clicks the view and returns the screen it opens. */
	private static Activity open(Activity screen, int viewId) {
		screen.findViewById(viewId).performClick();
		return next(3000);
	}

	/** The next screen the app opens, as AppDriver.follow, past the permission prompts (the device's part). */
	private static Activity next(long timeoutMillis) {
		Intent intent = nextIntent(timeoutMillis);
		return intent == null ? null : AppDriver.launch(intent);
	}

	private static Intent nextIntent(long timeoutMillis) {
		final Intent[] next = new Intent[1];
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

	private static void type(Activity screen, int viewId, String text) {
		((TextView) screen.findViewById(viewId)).setText(text);
	}

	/** Asks for an SMS code and reads the one the SMS gateway's stand-in issued to the mobile. */
	private static String requestCode(Activity screen, int viewId, final String mobile) {
		screen.findViewById(viewId).performClick();
		final String[] code = new String[1];
		AppDriver.waitFor(() -> (code[0] = smsCode(mobile)) != null, 5000);
		assertNotNull("no code for " + mobile, code[0]);
		return code[0];
	}

	private static String smsCode(String mobile) {
		com.google.gson.JsonObject row = stubserver.Backend.start().store.first("smsCodes", "mobile", mobile);
		return row == null ? null : row.get("code").getAsString();
	}
}
