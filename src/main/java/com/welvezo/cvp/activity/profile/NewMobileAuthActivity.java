/*
 * Lets a signed-in user verify a new mobile number and confirm it with the account password, then
 * returns the number to the caller. A code request posts the typed phone as JSON. On a successful
 * reply it stores the server's checkCode and that phone, then runs a 60-second countdown that
 * keeps the send link disabled. Submitting checks the phone format, a non-empty code and a
 * password of at least six characters. It then requires the code and phone to equal the stored
 * pair, and the password's MD5 to equal the stored user's password, before finishing with
 * RESULT_OK and a "newMobile" extra.
 */
package com.welvezo.cvp.activity.profile;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.AppUtil;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMobileAuthActivity extends BaseActivity implements View.OnClickListener {

	private final String tag = NewMobileAuthActivity.class.getName();
	private AsyncHttpClient httpClient;
	private TextView getVerifyTextView;
	private EditText phoneEditText;
	private EditText passwordEditText;
	private EditText verifyCodeEditText;
	private EditText nickNameEditText;
	private Button registerButton;
	/**
	 * Created lazily by initCountDownTimer and reused for later requests; onDestroy cancels it and
	 * drops the reference.
	 */
	CountDownTimer countDownTimer;

	/**
	 * Overwritten with the checkCode from the latest successful code response; submitRegistration
	 * compares the typed code against it.
	 */
	private String expectedCheckCode = "abcdef";
	/**
	 * Set to the phone sent with that successful request, so editing the number afterwards fails
	 * the match until a new code is fetched.
	 */
	private String pendingPhone = "abcdef";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setupTitleBar();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_register;
	}

	/**
	 * Loaded from preferences in initViews; the MD5 of the typed password must equal the password
	 * stored on it before a submission is accepted.
	 */
	private User currentUser;

	@Override
	public void initViews() {
		// 赋值user
		currentUser = PrefsUtil.getUser(context);
		
		httpClient = new AsyncHttpClient();
		registerButton = (Button) findViewById(R.id.btn_register);
		phoneEditText = (EditText) findViewById(R.id.et_register_phone_number);
		verifyCodeEditText = (EditText) findViewById(R.id.et_register_verify_code);
		passwordEditText = (EditText) findViewById(R.id.et_register_password);
		getVerifyTextView = (TextView) findViewById(R.id.tv_regist_get_verify);
		((LinearLayout) findViewById(R.id.ll_law)).setVisibility(View.GONE);
		
		nickNameEditText = (EditText) findViewById(R.id.et_register_nick_name);
		// The nickname field is display-only here and shows the saved "Nick_Name" preference.
		nickNameEditText.setEnabled(false);
		String nickName = CvpPreferences.getString(context, "Nick_Name");
		nickNameEditText.setText(nickName);
		setupTitleBar();
		// The submit button is enabled up front; all validation happens on click in
		// submitRegistration.
		InputUtil.setButtonEnabled(context, registerButton, true);

	}

	@Override
	public void initData() {
		registerButton.setOnClickListener(this);

		getVerifyTextView.setOnClickListener(this);

		verifyCodeEditText.setOnClickListener(this);

		verifyCodeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		phoneEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		passwordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	public void setupTitleBar() {

		TitleBarUtil.setTitleResource(activity, R.string.new_mobile_auth);

		View btnBack = TitleBarUtil.setLeftImageButton(activity,
				R.drawable.title_back);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NewMobileAuthActivity.this.finish();
				ActivityTransitionUtil.overridePageTransition(
						2, activity);
			}
		});

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_regist_get_verify:
			requestVerifyCode();
			break;
		case R.id.btn_register:
			submitRegistration();
			break;
		default:
			break;
		}
	}

	
	private void submitRegistration() {
		// All three fields are read trimmed; password holds the verification code text and
		// password_text the account password.
		final String phone = phoneEditText.getText().toString().trim();
		final String password_text = passwordEditText.getText().toString()
				.trim();
		final String password = verifyCodeEditText.getText().toString().trim();

        // The checks run in order and only the first failing one shows a toast: phone format, then
        // a code of at least one character, then a password of at least six characters (e.g.
        // "12345" stops at the third check).
        if(!AppUtil.isPhoneNumber(phone)){
            DialogUtil.showToastRes(context, R.string.error_phone_number);
        }else if(password.length()<1){
            DialogUtil.showToastWithDuration(context, "请输入验证码");
        }else if(password_text.length()<6){
            DialogUtil.showToastWithDuration(context, "请输入6位以上的密码");
        }else{
            // The MD5 of the trimmed password is compared as a string with the password stored on
            // currentUser.
            String new_password_text = new Md5Digest().digest(passwordEditText
                    .getText().toString().trim());
            String verifyCode = verifyCodeEditText.getText().toString().trim();
            // Both the code and the phone must equal what the last successful code request
            // recorded; a mismatch in either gives the same toast.
            if (!verifyCode.equals(expectedCheckCode) || !phone.equals(pendingPhone)) {
                DialogUtil.showToastWithDuration(context, "新手机号码验证有误");
            } else if (!new_password_text.equals(currentUser.getUserInfo().getPassword())) {
                DialogUtil.showToastWithDuration(context, "用户密码输入有误");
            } else {
                // On success the new number is handed back under "newMobile" and the screen
                // closes; this method sends nothing to the server.
                Intent intent = new Intent();
                intent.putExtra("newMobile", phone);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
	}

	private void requestVerifyCode() {
		final String phone = phoneEditText.getText().toString().trim();
		// An empty field gets its own prompt before the format check runs.
		if (phone.isEmpty()) {
			DialogUtil.showToastWithDuration(context, "请输入11位手机号码");
		} else {
            if(!AppUtil.isPhoneNumber(phone)){
                DialogUtil.showToastRes(context, R.string.error_phone_number);
            }else{
                // The send link is disabled before posting so repeated taps cannot fire parallel
                // requests; every path that does not start the countdown re-enables it.
                setVerifyButtonEnabled(false);
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", phone);

                // The request body is a JSON object with a single "mobile" key, e.g.
                // {"mobile":"<phone>"}.
                String json = new Gson().toJson(params);

                InitAsyncHttp.post(httpClient,context, "/register/mobile/register/identifyingCode", json, new MyAsyncHttpResponseHandler(context, "/register/mobile/register/identifyingCode",json) {
                            @Override
                            public void onStart() {
                                AppLogger.error(tag, "post is Starting");
                                DialogManager.showMessage(context, "正在获取验证码...");
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, byte[] responseBody) {
                                AppLogger.info(tag, "Success" + new String(responseBody));
                                String responseResult = new String(responseBody);
                                // A blank body counts as failure: the progress message closes and
                                // the link is re-enabled without a toast.
                                if (!TextTool.isNotEmpty(responseResult)) {// 空
                                    AppLogger.error(tag, "resqonce is null");
                                    DialogManager.dismissCurrent();
                                    setVerifyButtonEnabled(true);
                                } else {// 不空的时候。判断是否成功
                                    ApiCallResult<Object> commonApiResult = ApiManagerUtil
                                            .getCommonApiResult(context, responseResult);
                                    // The progress message is dismissed as soon as the body is
                                    // parsed, whatever the result.
                                    DialogManager.dismissCurrent();
                                    if (commonApiResult.isSuccess()) {// 请求成功
                                        DialogUtil.showToastWithDuration(context, "获取验证码成功");
                                        //--------------------------获取验证码返回
                                        try {
                                            // The checkCode comes from the result's data string
                                            // parsed as JSON; if parsing fails, the old expected
                                            // code stays and the countdown still starts.
                                            JSONObject object = new JSONObject(commonApiResult.getDataString());
                                            expectedCheckCode = object.getString("checkCode");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // initCountDownTimer must run first so that countDownTimer
                                        // is non-null before start().
                                        initCountDownTimer();
                                        countDownTimer.start();
                                        // The phone recorded is the one captured when the request
                                        // was made, not what the field holds now.
                                        pendingPhone = phone;
                                    } else {
                                        setVerifyButtonEnabled(true);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                                  Throwable arg3) {
                                super.onFailure(arg0, arg1, arg2, arg3);
                                // After the base handler runs, the link is re-enabled so the user
                                // can retry.
                                setVerifyButtonEnabled(true);
                            }

                        });
            }
		}
	}

	/**
	 * Builds a 60-second timer that ticks once a second, only when none exists, so later requests
	 * restart the same instance.
	 */
	private void initCountDownTimer() {
		if (countDownTimer == null) {
			countDownTimer = new CountDownTimer(60 * 1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Converts to whole seconds, keeps the remainder past full minutes and pads it
					// to two digits; e.g. 45300 ms gives "45秒后重发" and 5000 ms gives "05秒后重发".
					long time = millisUntilFinished / 1000;
					long m = time / 60;
					long s = time - 60 * m;
					getVerifyTextView.setText((s < 10 ? "0" + s : "" + s) + "秒后重发");

				}

				@Override
				public void onFinish() {
					// When the minute is up, the link text resets and the link is enabled for
					// another request.
					getVerifyTextView.setText("重新发送");
					setVerifyButtonEnabled(true);
				}
			};

		}
	}

	private void setVerifyButtonEnabled(final boolean enable) {
		getVerifyTextView.setEnabled(enable);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any running countdown so that its callbacks no longer update this activity's views
		// after it is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = null;
	}
}
