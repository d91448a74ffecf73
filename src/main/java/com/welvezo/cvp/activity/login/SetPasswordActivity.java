/*
 * Lets the user choose a new password for a phone number during password reset. loadUserInfo reads
 * the mobile number and verification code from the launching Intent, falling back to the stored
 * user's name when no mobile is given, and must run before initTitleBar, which shows that number
 * and the title loadUserInfo set. The title bar's right button submits: after local checks the
 * mobile, code and password digest are posted to the reset endpoint, and success opens
 * LoginActivity with the mobile number.
 */
package com.welvezo.cvp.activity.login;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.AppLogger;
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

/**
 * 设置新密码界面
 */
public class SetPasswordActivity extends  BaseActivity implements OnClickListener {

	private EditText passwordEditText;
	private TextView usernameTextView;
	private EditText confirmPasswordEditText;

	private final String TAG = SetPasswordActivity.class.getName();
	private int pageType = 1;
	private String titleText = null;
	private String mobile = "";
	private String code = "";//验证码

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 软件盘自动隐藏
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_setpassword;
	}

	@Override
	public void initViews() {

		// Runs first because initTitleBar, called below, uses the mobile and titleText it sets;
		// usernameTextView must also be looked up before initTitleBar writes into it.
		loadUserInfo();
		usernameTextView = (TextView) findViewById(R.id.tv_username);
		passwordEditText = (EditText) findViewById(R.id.et_setpass_input);
		confirmPasswordEditText = (EditText) findViewById(R.id.et_setpass_input_again);
		initTitleBar();
	}

	@Override
	public void initData() {
	}

	/**
	 * 加载user资料
	 */
	public void loadUserInfo() {
		mobile = getIntent().getStringExtra("mobile");
		code = getIntent().getStringExtra("code");
		titleText = getResources().getString(R.string.forget_title);
		// A missing or empty mobile extra falls back to the userName of the user stored in
		// PrefsUtil; code has no fallback.
		if (mobile == null || mobile.isEmpty()) {
			mobile = PrefsUtil.getUser(context).getUserInfo().getUserName();
		}

	}

	public void initTitleBar() {
		TitleBarUtil.setTitle(activity, titleText);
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
		// The right-hand title button, labelled "完成", is the control that submits the new
		// password.
		TextView submitButton = TitleBarUtil.setRightButtonTextString(activity, "完成");
		submitButton.setTextSize(TitleBarUtil.centerGravity);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitNewPassword();

			}
		});
		usernameTextView.setText(mobile);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}

	}

	/**
	 * 提交新密码
	 */
	private void submitNewPassword() {

		String password = passwordEditText.getText().toString().trim();
		String confirmPassword = confirmPasswordEditText.getText().toString().trim();
		// Checks run as empty password, then confirmation shorter than 6, then mismatch. Only the
		// confirmation's length is checked, but a password must equal it to pass; for example
		// "abc12" twice gets the length toast, while "abc123" and "abc124" get the mismatch toast.
		if (password.isEmpty()) {
			DialogUtil.showToastRes(context, R.string.setpass_input);
		}  else if (confirmPassword.length() < 6) {
			DialogUtil.showToastWithDuration(context, "输入新密码不能小于6位");
		} else if (!password.equals(confirmPassword)) {
			DialogUtil.showToastWithDuration(context, "两次密码输入不一致");
		} else {
	
				Md5Digest md5 = new Md5Digest();
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", mobile);
				map.put("code", code);
				// Only the digest of the trimmed password is sent, computed the same way
				// RegistActivity hashes the password at registration.
				map.put("password", md5.digest(password));
				Gson gson = new Gson();
				String params = gson.toJson(map);
				// A fresh AsyncHttpClient is created for each submit, and no field keeps a
				// reference to it.
				InitAsyncHttp.post(new AsyncHttpClient(),
						context, "/register/mobile/register/resetCheck",
						params,new MyAsyncHttpResponseHandler(context,"/register/mobile/register/resetCheck",params) {
							@Override
							public void onStart() {
								AppLogger.info(TAG, "post is Starting");
								DialogManager.showMessage(context,
										"密码修改中...");
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								AppLogger.info(TAG,
										"Success"
												+ new String(responseBody));
								String responress = new String(responseBody);
								// An empty body only logs and closes the progress dialog; a
								// non-success result closes it with no further action here.
								if (TextTool.isNotEmpty(responress)) {
									ApiCallResult<Object> call = ApiManagerUtil
											.getCommonApiResult(context,
													responress);
									DialogManager.dismissCurrent();
									if (call.isSuccess()) {
										DialogUtil.showToastWithDuration(context,
												call.getMsg());
										Intent intent = new Intent(context,
												LoginActivity.class);
										// The number is handed to LoginActivity as the "mobile"
										// extra; this screen is not finished.
										intent.putExtra("mobile", mobile);
										startActivity(intent);
									}
								} else {
									AppLogger.error(TAG,
											"resqonce is null");
									DialogManager.dismissCurrent();
								}
							}
						});

		}
		
	}

}
