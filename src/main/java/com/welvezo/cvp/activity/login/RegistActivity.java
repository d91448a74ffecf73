/*
 * Runs the phone registration screen: the user enters a phone number, requests a verification
 * code, types the code and a password, and submits. checkStates holds one flag per required field
 * (phone, code, password), and each text change in those fields refreshes the register button
 * through ButtonEnabler. The code request disables its trigger view until the server refuses or
 * the request fails, or until a 60-second countdown ends. A successful registration stores the
 * returned user as JSON under the PrefsUtil key "user" and opens AssociateBabyActivity without
 * finishing this screen.
 */
package com.welvezo.cvp.activity.login;

import cz.msebera.android.httpclient.Header;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.PermissionRequester;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.profile.WebViewFeedBackActivity;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.ButtonEnabler;
import com.welvezo.cvp.util.CvpPreferences;
import com.welvezo.cvp.util.InputUtil;
import com.welvezo.cvp.util.Md5Digest;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements OnClickListener {

	private EditText phoneEditText, passwordEditText, nickNameEditText;

	private EditText verifyCodeEditText;

	private Button btnRegister;// 注册按钮

	/**
	 * Created lazily by initCountDownTimer on the first successful code request and reused after
	 * that; onDestroy cancels and clears it.
	 */
	CountDownTimer countDownTimer;
	private final String TAG = RegistActivity.class.getName();
	private AsyncHttpClient httpClient;

	private TextView getVerifyCodeView, lawTextView;

	/**
	 * Completion flags for the three required inputs, indexed 0 phone, 1 verification code, 2
	 * password; the nickname is optional and has no flag. Filled in initViews and updated by the
	 * watchers added through addInputWatcher.
	 */
	private List<Boolean> checkStates = new ArrayList<Boolean>();
	/**
	 * Must match the indices used with checkStates, because the list is sized from this value
	 * before any set call.
	 */
	private int fieldCount = 3;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initTitleBar();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	public void initViews() {
		httpClient = new AsyncHttpClient();
		btnRegister = (Button) findViewById(R.id.btn_register);
		phoneEditText = (EditText) findViewById(R.id.et_register_phone_number);
		verifyCodeEditText = (EditText) findViewById(R.id.et_register_verify_code);
		passwordEditText = (EditText) findViewById(R.id.et_register_password);
		getVerifyCodeView = (TextView) findViewById(R.id.tv_regist_get_verify);
		nickNameEditText = (EditText) findViewById(R.id.et_register_nick_name);
		lawTextView = (TextView) findViewById(R.id.tv_law);
		// Prefills the optional nickname from a stored preference; whatever the field holds at
		// submit time is sent as userName when it is non-empty.
		String nickName = CvpPreferences.getString(context,
				"Nick_Name");
		nickNameEditText.setText(nickName);
		lawTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, WebViewFeedBackActivity.class);
				intent.putExtra("from", 6);
				startActivity(intent);
				ActivityTransitionUtil.overridePageTransition(1, activity);

			}
		});
		initTitleBar();
		InputUtil.setButtonEnabled(context, btnRegister, true);
		// The three flags must exist before the set calls below and before any watcher fires,
		// otherwise set(index, ...) would throw IndexOutOfBoundsException.
		for (int i = 0; i < fieldCount; i++) {
			checkStates.add(false);
		}
		// Seeds the flags from whatever the fields already contain, so the first button update
		// matches their contents.
		if (!phoneEditText.getText().toString().equals("")) {
			checkStates.set(0, true);
		}
		if (!verifyCodeEditText.getText().toString().equals("")) {
			checkStates.set(1, true);
		}
		if (!passwordEditText.getText().toString().equals("")) {
			checkStates.set(2, true);
		}
		addInputWatcher(phoneEditText, btnRegister, 0);
		addInputWatcher(verifyCodeEditText, btnRegister, 1);
		addInputWatcher(passwordEditText, btnRegister, 2);
		// Applies the seeded flags once; after this only the watchers call updateButtonState.
		ButtonEnabler.updateButtonState(checkStates, btnRegister);

		PermissionRequester.requestPermissions(this,
				Manifest.permission.READ_PHONE_STATE);
	}

	@Override
	public void initData() {
		btnRegister.setOnClickListener(this);
		getVerifyCodeView.setOnClickListener(this);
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
		passwordEditText.addTextChangedListener(new TextWatcher() {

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

	/**
	 * Sets the title text and a back button that finishes the screen with transition 2.
	 */
	public void initTitleBar() {
		TitleBarUtil.setTitleResource(activity, R.string.register_title_name);
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						ActivityTransitionUtil
								.overridePageTransition(
										2,
										activity);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; only the register button and the code trigger have cases, so any
		// other view registered with this listener falls through to default.
		switch (v.getId()) {
		case R.id.btn_register:
			register();
			break;
		case R.id.tv_regist_get_verify:
			requestVerifyCode();
			break;
		default:
			break;
		}

	}
	/**
	 * 注册
	 */
	private void register() {

		// Inputs are trimmed first, so a password of only spaces counts as empty. Checks run in
		// order and stop at the first failure: phone format via AppUtil.isPhoneNumber, then a
		// non-empty code, then a password of at least 6 characters; for example " abc12 " trims to
		// 5 characters and gets the length toast.
		String phoneNumber = phoneEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();
		String verifyStr = verifyCodeEditText.getText().toString().trim();
		String nickName = nickNameEditText.getText().toString().trim();
		// 检查

		if (!AppUtil.isPhoneNumber(phoneNumber)) {
			DialogUtil.showToastRes(context, R.string.error_phone_number);
		} else if (verifyStr.length() < 1) {
			DialogUtil.showToastWithDuration(context, "请输入验证码");
		} else if (password.length() < 6) {
			DialogUtil.showToastWithDuration(context, "请输入6位以上的新密码");
		} else {
			// The request carries the Md5Digest digest of the trimmed password, not the typed
			// text.
			Md5Digest md5 = new Md5Digest();
			String pwd = md5.digest(passwordEditText.getText().toString().trim());
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobile", phoneNumber);
			map.put("type", "android");
			// The same trimmed code is sent under both identifyingCode and code.
			map.put("identifyingCode",
					verifyCodeEditText.getText().toString().trim());
			map.put("code",
					verifyCodeEditText.getText().toString().trim());
			map.put("password", pwd);
			// userName is added only for a non-empty nickname, so an empty field leaves the key
			// out of the JSON instead of sending an empty string.
			if (nickName != null && !nickName.isEmpty()) {
				map.put("userName", nickName);
			}
			Gson gson = new Gson();
			// The map becomes a flat JSON object used as the request body; HashMap gives no fixed
			// key order.
			String params = gson.toJson(map);
			InitAsyncHttp.post(httpClient, context, "/register/mobile/register/user",
					params, new MyAsyncHttpResponseHandler(context,
							"/register/mobile/register/user", params) {
						@Override
						public void onStart() {
							AppLogger.info(TAG, "post is Starting");
							// Shows a progress message that both branches of onSuccess below
							// dismiss.
							DialogManager.showMessage(context, "注册中...");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							AppLogger.info(TAG,
									"Success" + new String(responseBody));
							String responress = new String(responseBody);
							// An empty body only logs and closes the progress message; a
							// non-success result likewise only closes it here, with no toast from
							// this handler.
							if (TextTool.isNotEmpty(responress)) {
								ApiCallResult<Object> call = ApiManagerUtil
										.getCommonApiResult(context, responress);
								DialogManager.dismissCurrent();
								if (call.isSuccess()) {
									DialogUtil.showToastWithDuration(context,call.getMsg());
									Gson gson = new Gson();
									// The result's data string is parsed as a User and written
									// back as JSON under the PrefsUtil key "user".
									User user = gson.fromJson(
											call.getDataString(),
											new TypeToken<User>() {
											}.getType());
									AppLogger.info(TAG, "user:"
											+ AppUtil.toJson(user));
									PrefsUtil.putString(context, "user", AppUtil.toJson(user));
									Intent intent=new Intent(context,AssociateBabyActivity.class);
									// This activity is not finished, so going back from the next
									// screen returns to the filled form.
									intent.putExtra("from", 1);
									startActivity(intent);
									
								}
							}else {
								AppLogger.error(TAG, "resqonce is null");
								DialogManager.dismissCurrent();
							}
						}

					});
				}
	}

	
	private void requestVerifyCode() {
		// Only the phone field is checked here; an empty value gets the 11-digit prompt before the
		// format check runs.
		String phoneNumber = phoneEditText.getText().toString().trim();
		if (phoneNumber.isEmpty()) {
			DialogUtil.showToastWithDuration(context, "请输入11位手机号码");
		} else if (!AppUtil.isPhoneNumber(phoneNumber)) {
			DialogUtil.showToastRes(context, R.string.error_phone_number);
		}  else {
			// The trigger is disabled before the request so repeated taps cannot send a second
			// request; each non-success path below re-enables it, and the success path leaves it
			// off until the countdown finishes.
			setVerifyCodeEnabled(false);
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobile", phoneNumber);
			Gson gson = new Gson();
			String params = gson.toJson(map);
			InitAsyncHttp.post(httpClient, context,
					"/register/mobile/register/identifyingCode", params,
					new MyAsyncHttpResponseHandler(context, "/register/mobile/register/identifyingCode", params) {
						@Override
						public void onStart() {
							AppLogger.error(TAG, "post is Starting");
							DialogManager.showMessage(context, "正在获取验证码...");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							AppLogger.info(TAG,
									"Success" + new String(responseBody));
							String responress = new String(responseBody);
							if (TextTool.isNotEmpty(responress)) {
								ApiCallResult<Object> call = ApiManagerUtil
										.getCommonApiResult(context, responress);
								DialogManager.dismissCurrent();
								if (call.isSuccess()) {
									DialogUtil.showToastWithDuration(context, "获取验证码成功");
									try {
										new JSONObject(call.getDataString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// The timer is built once and reused on later successful
									// requests, each start() counting again from 60 seconds.
									initCountDownTimer();
									countDownTimer.start();
								} else {
									setVerifyCodeEnabled(true);
								}
							}else {
								AppLogger.error(TAG, "resqonce is null");
								DialogManager.dismissCurrent();
								setVerifyCodeEnabled(true);
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] binaryData, Throwable error) {
							// The base handler's failure handling runs first, then the trigger is
							// re-enabled so the user can retry.
							super.onFailure(statusCode, headers, binaryData, error);
							setVerifyCodeEnabled(true);
						}
					});
		}
	}

	private void initCountDownTimer() {
		if (countDownTimer == null) {
			// 60 000 ms in total with a tick every 1 000 ms.
			countDownTimer = new CountDownTimer(60*1000, 1*1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					long totalSeconds = millisUntilFinished / 1000;
					// second is totalSeconds mod 60 and is zero-padded to two digits: 59 999 ms
					// left gives 59 and the label "59秒后重发", while 5 400 ms left gives 5 and
					// "05秒后重发".
					long second = totalSeconds - (totalSeconds / 60) * 60;
					getVerifyCodeView.setText((second < 10 ? "0" + second : String.valueOf(second)) + "秒后重发");
				}

				@Override
				public void onFinish() {

					// The label switches to the resend text and the trigger is re-enabled for a
					// new request.
					getVerifyCodeView.setText("重新发送");
					setVerifyCodeEnabled(true);
				}
			};
		}
	}

	/**
	 * 验证码是否可点击
	 * @param enabled
	 */
	private void setVerifyCodeEnabled(boolean enabled) {
		getVerifyCodeView.setEnabled(enabled);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks that would otherwise update getVerifyCodeView after the
		// screen is gone; clearing the field makes a later initCountDownTimer build a fresh timer.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = null;
	}

	/**
	 * 监听编辑状态
	 * 
	 * @param editText
	 * @param button
	 * @param index
	 */
	private void addInputWatcher(final EditText editText, final Button button,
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
				// A field counts as filled once it has any character, spaces included, since this
				// check does not trim; register() trims and validates again on submit.
				if (!editText.getText().toString().equals("")) {
					checkStates.set(index, true);
				} else {
					checkStates.set(index, false);
				}
				// All three flags go to ButtonEnabler on each change, so the button reflects every
				// required field, not just this one.
				ButtonEnabler.updateButtonState(checkStates, button);
			}
		});
	}
}
