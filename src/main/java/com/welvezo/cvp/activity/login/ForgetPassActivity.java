/*
 * Lets a user reset a forgotten password by phone: they enter a mobile number, request a
 * verification code, then submit that code with a new password. initViews finds the fields,
 * prefills the nickname and keeps a three-flag list that drives the submit button's state as
 * fields gain or lose text; initData wires the clicks. Tapping the code link posts the number and,
 * on a successful result, starts a 60-second countdown that keeps the link disabled. Tapping the
 * submit button validates the input, posts the number, code and MD5-hashed password, and on
 * success returns RESULT_OK with the number and closes.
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
import com.loopj.android.http.AsyncHttpClient;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.PermissionRequester;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.ButtonEnabler;
import com.welvezo.cvp.util.CvpPreferences;
import com.welvezo.cvp.util.InputUtil;
import com.welvezo.cvp.util.Md5Digest;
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

/**
 * One onClick serves the code link, the submit button and the code field; the code field's id
 * falls to the default branch, so clicking it does nothing here.
 */
public class ForgetPassActivity extends BaseActivity implements OnClickListener{

	private Button registerButton;
	private EditText phoneEdit, verifyCodeEdit, passwordEdit, nickNameEdit;
	private TextView getVerifyView;
	/**
	 * Used only for the code request; submitNewPassword builds its own client per call.
	 */
	private AsyncHttpClient httpClient;
	/**
	 * Starts empty, but loadTitleFromIntent can set it to null when the intent has no "title"
	 * extra, which is why setupTitleBar checks for null as well as empty.
	 */
	private String title = "";
	/**
	 * One flag per watched field: index 0 phone, 1 code, 2 password. initViews adds fieldCount
	 * false entries, so every index passed to watchFieldInput must stay below fieldCount.
	 */
	private List<Boolean> fieldFilled = new ArrayList<>();	private int fieldCount = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setupTitleBar();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_forgetpassword;
	}

    private void loadTitleFromIntent() {
        title = getIntent().getStringExtra("title");
    }

	@Override
	public void initViews() {
        loadTitleFromIntent();
		httpClient = new AsyncHttpClient();
		this.registerButton = (Button) findViewById(R.id.btn_register);
		this.phoneEdit = (EditText) findViewById(R.id.et_register_phone_number);
		this.verifyCodeEdit = (EditText) findViewById(R.id.et_register_verify_code);
		this.passwordEdit = (EditText) findViewById(R.id.et_register_password);
		this.getVerifyView = (TextView)findViewById(R.id.tv_regist_get_verify);
		// Prefills the nickname from the stored "Nick_Name" preference.
		nickNameEdit = (EditText) findViewById(R.id.et_forget_nick_name);		String nickName = CvpPreferences.getString(context, "Nick_Name");
		nickNameEdit.setText(nickName);
		// Runs after loadTitleFromIntent, so an intent title replaces the default title resource.
		setupTitleBar();		InputUtil.setButtonEnabled(context, registerButton, true);
		for (int i = 0; i < fieldCount; i++) {
			fieldFilled.add(false);
		}
		// Seeds the flags from any text already in the fields, so the first button update matches
		// what is shown.
		if(!phoneEdit.getText().toString().equals("")){			fieldFilled.set(0, true);
		}if(!verifyCodeEdit.getText().toString().equals("")){			fieldFilled.set(1, true);		}if(!passwordEdit.getText().toString().equals("")){			fieldFilled.set(2, true);
		}		watchFieldInput(phoneEdit, registerButton, 0);		watchFieldInput(verifyCodeEdit, registerButton, 1);		watchFieldInput(passwordEdit, registerButton, 2);
		// Applies the button state once from the seeded flags; later changes come through the
		// watchers added just above.
		ButtonEnabler.updateButtonState(fieldFilled, registerButton);		PermissionRequester.requestPermissions(this, Manifest.permission.READ_PHONE_STATE);
	}

	@Override
	public void initData() {
		this.registerButton.setOnClickListener(this);
		this.getVerifyView.setOnClickListener(this);
		this.verifyCodeEdit.setOnClickListener(this);
		// These three watchers have empty bodies; the submit button's state comes only from the
		// watchers added in watchFieldInput.
		this.verifyCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		this.phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		this.passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}
	
	/**
	 * Uses the intent title when it is non-null and non-empty, otherwise the forget_title string
	 * resource. The back button closes the screen and then sets the exit transition.
	 */
	public void setupTitleBar() {
        if (title != null && !title.isEmpty()) {
    		TitleBarUtil.setTitle(activity, title);        } else {
    		TitleBarUtil.setTitleResource(activity, R.string.forget_title);        }
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new OnClickListener() {
            @Override
			public void onClick(View v) {
                finish();
                ActivityTransitionUtil.overridePageTransition(2, activity);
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
            submitNewPassword();
			break;
		default:
			break;
		}
	}

    /**
     * Checks the number, then posts it; the link stays disabled until a failure path or the
     * countdown's end enables it again.
     */
    private void requestVerifyCode() {
        String mobile = phoneEdit.getText() .toString().trim();
        if (mobile.isEmpty()) {
			DialogUtil.showToastWithDuration(context, "\u8bf7\u8f93\u516511\u4f4d\u624b\u673a\u53f7\u7801");
            return;
        }
        // An empty number is caught above with its own message, so this check only sees non-empty
        // input.
        if (!AppUtil.isPhoneNumber(mobile)) {
			DialogUtil.showToastRes(context, R.string.error_phone_number);
            return;
        }
        // Disabled before the post so repeat taps cannot send a second request. Every failing path
        // below re-enables it: an HTTP failure, an empty body or an unsuccessful result.
        setVerifyEnabled(false);
        Map params = new HashMap();
		params.put("mobile", mobile);
		String json = new Gson().toJson(params);		InitAsyncHttp.post(httpClient, context, "/register/mobile/register/reset", json, new MyAsyncHttpResponseHandler(context, "/register/mobile/register/reset", json) {
			@Override
			public void onStart() {
				AppLogger.error("RegistActivity.class", "post is Starting");				DialogManager.showMessage(ForgetPassActivity.this.context, "\u6b63\u5728\u83b7\u53d6\u9a8c\u8bc1\u7801...");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String reString = null;
				// new String(byte[]) decodes the body with the platform default charset.
				AppLogger.info("RegistActivity.class", "Success"+new String(responseBody));				reString = new String(responseBody);				if(TextTool.isNotEmpty(reString)){
					// The progress dialog is dismissed right after parsing, before the result is
					// checked, so both outcomes close it.
					ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(ForgetPassActivity.this.context, reString);					DialogManager.dismissCurrent();
					if (result.isSuccess()) {
						DialogUtil.showToastWithDuration(ForgetPassActivity.this.context, "\u83b7\u53d6\u9a8c\u8bc1\u7801\u6210\u529f");
                        JSONObject jo = null;
						try {
							// A JSONException here is only printed; the countdown still starts.
							jo = new JSONObject(result.getDataString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
						// createCountDownTimer builds the timer only once, so a later success
						// restarts the same 60-second timer.
						createCountDownTimer();
						countDownTimer.start();					} else {
						setVerifyEnabled(true);					}				}else{
					AppLogger.error("RegistActivity.class", "resqonce is null");					DialogManager.dismissCurrent();					setVerifyEnabled(true);				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				setVerifyEnabled(true);			}
		});
    }

	CountDownTimer countDownTimer;
	private void createCountDownTimer() {
		if (countDownTimer == null) {
			// Runs for 60,000 ms and ticks every 1,000 ms.
			countDownTimer = new CountDownTimer(1000*60, 1000) {

				@Override
				public void onTick(long millisUntiFinished) {
					// Subtracting whole minutes leaves the seconds within the current minute,
					// padded to two digits. For example, 45,300 ms gives sen 45, m 0, tt 45 and
					// the label "45"; 9,800 ms gives tt 9 and the label "09".
					long sen = millisUntiFinished/1000;
					long m = sen/60*60;
					int tt = (int) (sen-m);
					getVerifyView.setText((tt<10?("0"+tt):(""+tt))+"秒后重发");				}

				@Override
				public void onFinish() {
					// Restores the link text and enables it, ending the lockout.
					getVerifyView.setText("重新发送");					setVerifyEnabled(true);				}				
			};
		}
	}

    private void setVerifyEnabled(boolean enable) {
        getVerifyView.setEnabled(enable);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks from updating views after the activity is gone; nulling makes
		// createCountDownTimer build a new timer if it is called again.
		if (countDownTimer != null) {
			countDownTimer.cancel();		}
		countDownTimer = null;
	}
	
    /**
     * Checks run in this order: a valid phone number, a non-empty code, a non-empty number, a
     * non-empty password, then at least six characters. Only the first failure is shown.
     */
    private void submitNewPassword() {
        final String mobile = phoneEdit.getText().toString().trim();
        String verifyCode = verifyCodeEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (!AppUtil.isPhoneNumber(mobile)) {
			DialogUtil.showToastRes(context, R.string.error_phone_number);
            return;
        }
        if (verifyCode.isEmpty()) {
			DialogUtil.showToastWithDuration(context, "\u624b\u673a\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }
        if (mobile.isEmpty()) {
			DialogUtil.showToastWithDuration(context, "\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }
        if (password.isEmpty()) {
			DialogUtil.showToastWithDuration(context, "\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801");
            return;
        }
        // Length is counted after trimming, so a five-character password such as "abc12" is
        // rejected, while "abc123" passes.
        if (password.length() < 6) {
			DialogUtil.showToastWithDuration(context, "\u8f93\u5165\u65b0\u5bc6\u7801\u4e0d\u80fd\u5c0f\u4e8e6\u4f4d");
            return;
        }
        Md5Digest md5Digest = new Md5Digest();
        Map params = new HashMap();
		params.put("mobile", mobile);
		params.put("code", verifyCode);
		// Only the MD5 digest of the password is sent, never the plain text.
		params.put("password", md5Digest.digest(password));
		String json = new Gson().toJson(params);		InitAsyncHttp.post(new AsyncHttpClient(), context, "/register/mobile/register/resetCheck", json, new MyAsyncHttpResponseHandler(context, "/register/mobile/register/resetCheck", json) {
			@Override
			public void onStart() {
				AppLogger.info("RegistActivity.class", "post is Starting");				DialogManager.showMessage(ForgetPassActivity.this.context, "\u5bc6\u7801\u4fee\u6539\u4e2d...");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String reString = null;
				AppLogger.info("RegistActivity.class", "Success"+new String(responseBody));				reString = new String(responseBody);				if(TextTool.isNotEmpty(reString)){
					// An unsuccessful result only closes the dialog and keeps the screen open so
					// the user can retry.
					ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(ForgetPassActivity.this.context,reString);					DialogManager.dismissCurrent();					if (result.isSuccess()) {
						DialogUtil.showToastWithDuration(ForgetPassActivity.this.context, result.getMsg());
						Intent data = new Intent();
						data.putExtra("mobile", mobile);
						// Hands the number back to the caller before finish closes the screen.
						setResult(RESULT_OK, data);
						finish();					}				}else{
					AppLogger.error("RegistActivity.class", "resqonce is null");					DialogManager.dismissCurrent();				}
			}
		});
    }

	/**
	 * Connects one field to its flag at index: after each edit the flag is true when the field has
	 * text, and the button state is recomputed from all the flags.
	 */
	private void watchFieldInput(final EditText editText, final Button button, final int index) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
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
