/*
 * Tests the app's HTTP helper against the local backend, using a bare Robolectric activity as the
 * context. post sends an empty JSON body through InitAsyncHttp, and the anonymous handler parses
 * the reply with ApiManagerUtil.getCommonApiResult. The parsed result is left in a one-slot array
 * for the test to check.
 */
package com.welvezo.cvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.welvezo.cvp.activity.login.LoginActivity;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The HTTP layer the jobs rest on: the JSON post over TLS, the parsed result, and the lost-login branch. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

	private Activity activity;
	/**
	 * A one-slot array lets the anonymous handler hand out its result. JUnit builds a new instance
	 * for each test, so the slot starts null every time.
	 */
	private final ApiCallResult<?>[] result = new ApiCallResult<?>[1];

	@Before
	public void setUp() {
		AppDriver.startBackend();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		AppDriver.settle();
	}

	private void post(String path) {
		InitAsyncHttp.post(new AsyncHttpClient(), activity, path, "{}",
				new MyAsyncHttpResponseHandler(activity, path, "{}") {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] body) {
						result[0] = ApiManagerUtil.getCommonApiResult(activity, new String(body));
					}
				});
		// Only onSuccess fills the slot, so a reply that never gets there fails this wait after 10
		// s instead of hanging the test.
		assertTrue(AppDriver.waitFor(() -> result[0] != null, 10000));
	}

	@Test
	public void theParsedResultReachesTheCaller() {
		post("/sysParam/queryAppValue");
		assertTrue(result[0].isSuccess());
		assertTrue(result[0].getDataString(), result[0].getDataString().contains("paramValue"));
	}

	@Test
	public void anUnknownTokenLogsOutAndOpensLogin() {
		// Stores a user whose token the backend does not know, so the request below is answered as
		// a lost login.
		PrefsUtil.putString(activity, "user", "{\"token\":\"expired\",\"userInfo\":{\"id\":\"1001\"}}");
		post("/staffinfo/queryUserIntegral");
		// The parser gives -2 for that answer. The dialog it raises is identified by its hint
		// text, and its cancel button must clear the stored user and start the login screen.
		assertEquals(-2, result[0].getErrorCode());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals("登录已过期，请重新登录", ((TextView) dialog.findViewById(R.id.pop_window_hint)).getText().toString());
		dialog.findViewById(R.id.pop_window_cancel).performClick();
		assertNull(PrefsUtil.getUser(activity));
		Intent next = AppDriver.nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aBodyThatIsNotJsonIsNoSuccess() {
		assertFalse(ApiManagerUtil.getCommonApiResult(null, "<html>error</html>").isSuccess());
		assertFalse(ApiManagerUtil.getCommonApiResult(null, "").isSuccess());
	}
}
