/*
 * Binds a mobile number to the logged-in account. The user asks for an SMS code for the typed
 * number; on success a 60-second resend countdown starts. The user then submits the number and
 * code along with the stored login name, and a successful bind updates the saved user and opens
 * HomeActivity. fieldFilled records which of the two inputs hold text and drives the register
 * button through watchInput. Leaving by the back key or the title-bar back button logs out and
 * returns to LoginActivity.
 */
package com.welvezo.cvp.activity.login;

import cz.msebera.android.httpclient.Header;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.welvezo.cvp.AppController;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.HomeActivity;
import com.welvezo.cvp.PermissionRequester;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.ButtonEnabler;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.ParamsUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.InputUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMobileActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The fully qualified class name, used as the log tag for the request logging below.
	 */
	private final String tag = BindMobileActivity.class.getName();

	private Button registerButton;
	private EditText phoneEditText; // 电话号码输入框
	private EditText verifyCodeEditText; // 验证码输入框
	private TextView verifyTextView; // 获取验证码

	private AsyncHttpClient asyncHttpClient;

	/**
	 * Created on the first successful code request and reused after that; onDestroy cancels it and
	 * clears the field.
	 */
	CountDownTimer countDownTimer;

	/**
	 * One flag per input, in field order: index 0 is the phone field and 1 is the code field.
	 * watchInput keeps each flag equal to whether its field has text.
	 */
	private List<Boolean> fieldFilled = new ArrayList<Boolean>();
	// 输入框的个数，每多一个输入框，就加1
	private int fieldCount = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initTitleBar();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_bindmobile;
	}

	@Override
	public void initViews() {
		asyncHttpClient = new AsyncHttpClient();
		registerButton = (Button) findViewById(R.id.btn_register);
		phoneEditText = (EditText) findViewById(R.id.et_register_phone_number);
		verifyCodeEditText = (EditText) findViewById(R.id.et_register_verify_code);
		verifyTextView = (TextView) findViewById(R.id.tv_regist_get_verify);

		initTitleBar();
		InputUtil.setButtonEnabled(context, registerButton, true);

		// The list must hold fieldCount entries before the set calls below and in watchInput,
		// because set on a shorter list throws IndexOutOfBoundsException.
		for (int i = 0; i < fieldCount; i++) {
			fieldFilled.add(false);
		}

		// Seeds the flags from text already in the fields, since the watchers react only to later
		// edits.
		if (!phoneEditText.getText().toString().equals("")) {
			fieldFilled.set(0, true);
		}
		if (!verifyCodeEditText.getText().toString().equals("")) {
			fieldFilled.set(1, true);
		}

		watchInput(phoneEditText, registerButton, 0);
		watchInput(verifyCodeEditText, registerButton, 1);
		// Applies the starting flags once; after that, each watcher recomputes the button state on
		// every edit.
		ButtonEnabler.updateButtonState(fieldFilled, registerButton);
		PermissionRequester.requestPermissions(this, Manifest.permission.READ_PHONE_STATE);
	}

	@Override
	public void initData() {
		registerButton.setOnClickListener(this);
		verifyTextView.setOnClickListener(this);

		// Clicks on the code field reach onClick but match no case there, so they do nothing.
		verifyCodeEditText.setOnClickListener(this);
		verifyCodeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		phoneEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the logout path first, and the event is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackToLogin();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化标题栏
	 */
	public void initTitleBar() {
		TitleBarUtil.setTitle(activity, "绑定手机号码");

		View linearLayoutBack = TitleBarUtil.setLeftButton(activity,
				R.drawable.title_back);
		linearLayoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackToLogin();
			}
		});
	}

	/**
	 * Abandons binding: clears the image caches, logs out through PrefsUtil, opens LoginActivity,
	 * then asks AppController to finish all activities.
	 */
	private void goBackToLogin() {
		ImageLoadUtil.clearCacheInBackground(context);
		ImageLoadUtil.clearCache(context);
		PrefsUtil.logout(context);
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		AppController.finishAllActivity();
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the view id: the get-code text starts a code request, and the register
		// button submits the bind.
		switch (view.getId()) {
		// 获取验证码
		case R.id.tv_regist_get_verify: {
			sendVerifyCode();
			break;
		}

		// 绑定手机号码
		case R.id.btn_register: {
			bindMobile();
			break;
		}

		default:
			break;
		}
	}

	// 绑定手机号码
	private void bindMobile() {
		// Declared final because the response handler below reads it to store the new number in
		// the saved user.
		final String phoneNumber = phoneEditText.getText().toString().trim();
		String verifyCode = verifyCodeEditText.getText().toString().trim();
		// The phone format is checked first; a code that is empty after trimming stops here with a
		// prompt, and no request is sent.
		if (!AppUtil.isPhoneNumber(phoneNumber)) {
			ToastUtil.showTextRes(context, R.string.error_phone_number);
			return;
		}
		if (verifyCode.length() < 1) {
			ToastUtil.showText(context, "请输入验证码");
			return;
		}

		new ParamsUtil();
		Map<String, String> params = new HashMap<String, String>();

		// identifyingCode and code both carry the same trimmed code text, and loginName comes from
		// the user saved in preferences.
		params.put("mobile", phoneNumber);
		params.put("type", "android");
		params.put("identifyingCode", verifyCodeEditText.getText().toString()
				.trim());
		params.put("code", verifyCodeEditText.getText().toString().trim());
		params.put("loginName", PrefsUtil.getUser(context).getUserInfo()
				.getLoginName());
		Gson gson = new Gson();
		// The map is posted as a JSON string body, and the same string goes to the handler along
		// with the path.
		String paramsString = gson.toJson(params);

		InitAsyncHttp.post(asyncHttpClient, context, "/login/mobile/bandMobile",
				paramsString, new MyAsyncHttpResponseHandler(context,
						"/login/mobile/bandMobile", paramsString) {

					@Override
					public void onStart() {
						AppLogger.info(tag, "post is Starting");
						DialogManager.showMessage(context, "绑定手机中...");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						AppLogger.info(tag, "Success" + new String(responseBody));
						String resqonce = new String(responseBody);
						// An empty body only logs and closes the progress dialog; a non-success
						// result closes the dialog and leaves the user on this screen.
						if (TextTool.isNotEmpty(resqonce)) {
							ApiCallResult<Object> result = ApiManagerUtil
									.getCommonApiResult(context, resqonce);
							DialogManager.dismissCurrent();
							if (result.isSuccess()) {
								ToastUtil.showText(context, result.getMsg());

								// Rewrites the saved user under the user key with the new mobile,
								// then opens HomeActivity and finishes this screen.
								User user = PrefsUtil.getUser(context);
								user.getUserInfo().setMobile(phoneNumber);
								PrefsUtil.putString(context, "user",
										AppUtil.toJson(user));
								// 跳转至主页
								Intent intent = new Intent(context,
										HomeActivity.class);
								startActivity(intent);
								finish();
							}
						} else {
							AppLogger.error(tag, "resqonce is null");
							DialogManager.dismissCurrent();
						}
					}
				});
	}

	// 获取验证码
	private void sendVerifyCode() {
		String phoneNumber = phoneEditText.getText().toString().trim();
		// An empty number gets its own prompt before the general format check.
		if (phoneNumber.isEmpty()) {
			ToastUtil.showText(context, "请输入11位手机号码");
			return;
		}
		if (!AppUtil.isPhoneNumber(phoneNumber)) {
			ToastUtil.showTextRes(context, R.string.error_phone_number);
			return;
		}

		// Disabled before posting so that repeated taps cannot send overlapping requests. Failure,
		// an empty body and a non-success result each re-enable it; success leaves it to the
		// countdown.
		setVerifyButtonEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phoneNumber);
		Gson gson = new Gson();
		String paramsString = gson.toJson(params);
		InitAsyncHttp.post(asyncHttpClient, context,
				"/register/mobile/banding/identifyingCode", paramsString,
				new MyAsyncHttpResponseHandler(context,
						"/register/mobile/banding/identifyingCode",
						paramsString) {

					@Override
					public void onStart() {
						AppLogger.error(tag, "post is Starting");
						DialogManager.showMessage(context, "正在获取验证码...");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						AppLogger.info(tag, "Success" + new String(responseBody));
						String resqonce = new String(responseBody);
						if (TextTool.isNotEmpty(resqonce)) {
							ApiCallResult<Object> result = ApiManagerUtil
									.getCommonApiResult(context, resqonce);
							DialogManager.dismissCurrent();
							if (result.isSuccess()) {
								ToastUtil.showText(context, "获取验证码成功");
								JSONObject jsonobject = null;
								try {
									jsonobject = new JSONObject(
											result.getDataString());
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// On success the timer is built if needed and started; its
								// onFinish re-enables the get-code text after 60 seconds.
								initCountDownTimer();
								countDownTimer.start();
							} else {
								setVerifyButtonEnabled(true);
							}
						} else {
							AppLogger.error(tag, "resqonce is null");
							DialogManager.dismissCurrent();
							setVerifyButtonEnabled(true);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Keeps the base handler's failure behaviour, then re-enables the get-code
						// text so the user can retry.
						super.onFailure(statusCode, headers, responseBody,
								error);
						setVerifyButtonEnabled(true);
					}
				});
	}

	/**
	 * 初始化计时器
	 */
	private void initCountDownTimer() {
		// Only the first call builds the timer; later successful requests restart the same
		// instance.
		if (countDownTimer == null) {
			// Runs for sixty seconds in total, calling onTick about every 1000 ms.
			countDownTimer = new CountDownTimer(60 * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {

					long seconds = millisUntilFinished / 1000;
					// Takes the seconds modulo 60 and pads single digits: 45300 ms gives 45, shown
					// as 45秒后重发, and 8700 ms gives 8, shown as 08秒后重发.
					long second = seconds - seconds / 60 * 60;
					if (second < 10) {
						verifyTextView.setText("0" + second + "秒后重发");
					} else {
						verifyTextView.setText(second + "秒后重发");
					}
				}

				@Override
				public void onFinish() {
					// Restores the resend label and makes the text clickable again.
					verifyTextView.setText("重新发送");
					setVerifyButtonEnabled(true);
				}
			};
		}
	}

	/**
	 * 设置验证码按钮显示
	 */
	private void setVerifyButtonEnabled(boolean enabled) {
		// The get-code control is a TextView, and disabling it stops its clicks from reaching
		// onClick.
		verifyTextView.setEnabled(enabled);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks from writing to a destroyed activity's views, and
		// clearing the field makes a later initCountDownTimer build a new timer.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = null;
	}

	/**
	 * Registers a watcher that runs after each edit of editText: it sets fieldFilled at index to
	 * whether the field is non-empty, then passes all flags to ButtonEnabler for the button. index
	 * must be below fieldCount.
	 */
	private void watchInput(final EditText editText, final Button button,
			final int index) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!editText.getText().toString().equals("")) {
					fieldFilled.set(index, true);
				} else {
					fieldFilled.set(index, false);
				}
				ButtonEnabler.updateButtonState(fieldFilled, button);

			}
		});
	}

}
