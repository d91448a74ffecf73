/*
 * Runs the login screen, which posts either a typed username and password or a third-party account
 * authorized through ShareSDK as JSON to the login endpoint. Text watchers keep a two-slot list of
 * filled flags in step with the two inputs, and ButtonEnabler uses that list to set the login
 * button. Third-party authorization finishes in a listener that fills the shared thirdLoginInfo
 * and posts message 3 to the handler, which then calls doLogin with the "thirdLogins" source. A
 * successful login stores the user JSON and nickname, refreshes system messages and binds the push
 * channel id. The bind request's reply, success or failure, opens the home screen and finishes
 * this activity.
 */
package com.welvezo.cvp.activity.login;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.HomeActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.SplashActivity;
import com.welvezo.cvp.activity.profile.WebViewFeedBackActivity;
import com.welvezo.cvp.db.DatabaseFactory;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.ThirdLoginInfo;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.message.MessageSys2;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.push.PushBindHelper;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.ButtonEnabler;
import com.welvezo.cvp.util.CvpPreferences;
import com.welvezo.cvp.util.DateUtil;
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

public class LoginActivity extends BaseActivity implements OnClickListener {
	private final String tag = LoginActivity.class.getName();
	private final int loginStatus = 0;

	private EditText userNameInput, passwordInput, nickNameInput;
	private TextView forgetPassText;
	private TextView registerText;
	private Button loginButton;
	private Button helpButton;
	/**
	 * One flag per required input: index 0 is the username and index 1 is the password. initViews
	 * must fill it with fieldCount entries before any watcher calls set(), because set() on a
	 * missing index throws.
	 */
	private List<Boolean> fieldFilled = new ArrayList<Boolean>();
	private int fieldCount = 2;
	private Handler handler;
	/**
	 * Built once per process from the build properties. For example, release "9" and model "X1"
	 * give "Android 9(X1)".
	 */
	private static final String deviceInfo = "Android "
			+ android.os.Build.VERSION.RELEASE + "("
			+ android.os.Build.MODEL + ")";
	/**
	 * Shared between the authorization listener, which writes it in onComplete, and doLogin, which
	 * reads it when the handler delivers message 3.
	 */
	private ThirdLoginInfo thirdLoginInfo = new ThirdLoginInfo();
	private LinearLayout wechatLoginLayout, qqLoginLayout, sinaLoginLayout;

	/**
	 * A Handler made with no arguments binds to the looper of the thread that calls initHandler.
	 * Whatever thread onComplete runs on, doLogin then runs on that looper's thread.
	 */
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 三方授权完成后登录
				case 3:
					doLogin("thirdLogins");
					break;

				default:
					break;
				}
			}

		};
	}

	@Override
	protected void onNewIntent(Intent intent) {
		AppLogger.info(this.tag, "onNewIntent");
		PrefsUtil.logout(this);

		String mobile = intent.getStringExtra("mobile");
		String nickName = intent.getStringExtra("nick_name");

		// A non-empty mobile extra wins over the saved "UserName". An empty extra is treated like
		// a missing one.
		if (null != mobile && !mobile.isEmpty()) {
			userNameInput.setText(mobile);
		} else {
			String userName = CvpPreferences.getString(this, "UserName");
			userNameInput.setText(userName);
		}

		if (null != nickName && !nickName.isEmpty()) {
			nickNameInput.setText(nickName);
		} else {
			String nick_name = CvpPreferences.getString(this, "Nick_Name");
			nickNameInput.setText(nick_name);
		}

		// Any previous password is always wiped, so the user must type it again.
		passwordInput.setText("");
		userNameInput.setFocusable(true);
		userNameInput.setFocusableInTouchMode(true);
		// Focus goes to the username, and the caret is moved to the end of the prefilled text.
		userNameInput.requestFocus();
		userNameInput.setSelection(userNameInput.getText().length());
		super.onNewIntent(intent);

		PushBindHelper.startPush(this.context);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_login;
	}

	/**
	 * 初始化Views
	 */
	@Override
	public void initViews() {
		SplashActivity.fetchAppValue(context, new Handler());
		PrefsUtil.logout(this);
		PushBindHelper.startPush(this.context);
		// Keeps the soft keyboard hidden when the screen opens, even though the username field
		// requests focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initTitleBar();
		userNameInput = (EditText) findViewById(R.id.et_login_user);
		passwordInput = (EditText) findViewById(R.id.et_login_pass);
		nickNameInput = (EditText) findViewById(R.id.et_login_nick_name);
		loginButton = (Button) findViewById(R.id.btn_login_login);
		forgetPassText = (TextView) findViewById(R.id.tv_login_forget);
		registerText = (TextView) findViewById(R.id.tv_login_register);
		wechatLoginLayout = (LinearLayout) findViewById(R.id.ll_wechat_login);
		qqLoginLayout = (LinearLayout) findViewById(R.id.ll_qq_login);
		sinaLoginLayout = (LinearLayout) findViewById(R.id.ll_sina_login);
		// The nickname prefill follows the same rule as the mobile number: the extra first, then
		// the saved "Nick_Name".
		String nickName = getIntent().getStringExtra("nick_name");

		if (null != nickName && !nickName.isEmpty()) {
			nickNameInput.setText(nickName);
		} else {
			String nick_name = CvpPreferences.getString(this, "Nick_Name");
			nickNameInput.setText(nick_name);
		}

		String mobile = getIntent().getStringExtra("mobile");
		if (null != mobile && !mobile.isEmpty()) {
			userNameInput.setText(mobile);
		} else {
			String userName = CvpPreferences.getString(this, "UserName");
			userNameInput.setText(userName);
		}

		passwordInput.setText("");
		helpButton = (Button) findViewById(R.id.title_btn_right);
		helpButton.setText("帮助");
		helpButton.setVisibility(View.VISIBLE);
		helpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(LoginActivity.this,
						WebViewFeedBackActivity.class);
				startActivity(i);
			}
		});
		userNameInput.setHintTextColor(getResources().getColor(
				R.color.textGray93));
		passwordInput.setHintTextColor(getResources().getColor(
				R.color.textGray93));
		nickNameInput.setHintTextColor(getResources().getColor(
				R.color.textGray93));
		// Enables the button first. The ButtonEnabler call below then sets its final state from
		// the flags.
		InputUtil.setButtonEnabled(context, loginButton, true);

		userNameInput.setFocusable(true);
		userNameInput.setFocusableInTouchMode(true);
		userNameInput.requestFocus();
		userNameInput.setSelection(userNameInput.getText().length());
		// Seeds fieldCount false entries, here 2, so the set(0) and set(1) calls here and in the
		// watchers have slots to write to.
		for (int i = 0; i < fieldCount; i++) {
			fieldFilled.add(false);
		}

		if (!userNameInput.getText().toString().equals("")) {
			fieldFilled.set(0, true);
		}

		// The password was just cleared, so flag 1 stays false here. Only the username prefill can
		// change the starting state.
		if (!passwordInput.getText().toString().equals("")) {
			fieldFilled.set(1, true);
		}

		ButtonEnabler.updateButtonState(fieldFilled, loginButton);
		initHandler();
	}

	/**
	 * 初始化监听 *
	 */
	@Override
	public void initData() {
		registerText.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		forgetPassText.setOnClickListener(this);
		userNameInput.addTextChangedListener(new TextWatcher() {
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
				// Reads the whole field rather than the Editable passed in, then recomputes flag 0
				// and the button state on every edit.
				if (!userNameInput.getText().toString().equals("")) {
					fieldFilled.set(0, true);
				} else {
					fieldFilled.set(0, false);
				}

				ButtonEnabler.updateButtonState(fieldFilled, loginButton);
			}
		});

		passwordInput.addTextChangedListener(new TextWatcher() {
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
				if (!passwordInput.getText().toString().equals("")) {
					fieldFilled.set(1, true);
				} else {
					fieldFilled.set(1, false);
				}

				ButtonEnabler.updateButtonState(fieldFilled, loginButton);
			}
		});

		// Records the bind state as false before starting push. A later login then binds the
		// channel id through bindChannel.
		PushBindHelper.saveBindState(this.context, false);
		PushBindHelper.startPush(this.context);
		wechatLoginLayout.setOnClickListener(this);
		qqLoginLayout.setOnClickListener(this);
		sinaLoginLayout.setOnClickListener(this);
	}

	/**
	 * 初始化标题栏
	 */
	public void initTitleBar() {
		TitleBarUtil.setTitle(activity, "登录");
	}

	/**
	 * The shared Intent is filled only by the forgot-password and register branches. The login and
	 * third-party branches ignore it.
	 */
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.btn_login_login:
			// 登录
			doLogin("");
			break;
		case R.id.tv_login_forget:
			// 忘记密码
			i.putExtra("title", "忘记密码");
			i.setClass(context, ForgetPassActivity.class);
			// Both child screens use request code 0. onActivityResult does not check the code, so
			// their results are handled the same way.
			startActivityForResult(i, 0);
			ActivityTransitionUtil.overridePageTransition(1, activity);
			break;
		case R.id.tv_login_register:
			// 注册
			i.setClass(context, RegistActivity.class);
			startActivityForResult(i, 0);
			break;
		case R.id.ll_wechat_login:
		case R.id.ll_qq_login:
		case R.id.ll_sina_login:
			// 三方登陆
			startThirdPartyLogin(v);
			break;
		default:
			break;
		}
	}

	/**
	 * A source of "thirdLogins" builds the body from thirdLoginInfo, and any other string reads
	 * the two inputs. Either way the JSON goes to "/login/mobile/login" and is also handed to the
	 * response handler.
	 */
	public void doLogin(String source) {
		String jsonStr;
		if (source.equals("thirdLogins")) {// 三方登陆
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", thirdLoginInfo.getUid());
			params.put("nickname", thirdLoginInfo.getNickname());
			params.put("image", thirdLoginInfo.getImage());

			// Maps "f" to "2" and "m" to "1". Any other value, including null, becomes "0",
			// because equals is called on the literal.
			if ("f".equals(thirdLoginInfo.getGender())) {
				params.put("gender", "2");
			} else if ("m".equals(thirdLoginInfo.getGender())) {
				params.put("gender", "1");
			} else {
				params.put("gender", "0");
			}

			params.put("type", "android");
			params.put("platform_token", thirdLoginInfo.getPlatform_tooken());
			params.put("platform_type", thirdLoginInfo.getPlatform_type());
			// With release "9" and model "X1" this sends "Android 9(X1)9", since the release is
			// appended after deviceInfo.
			params.put("deviceType", deviceInfo + android.os.Build.VERSION.RELEASE);
			params.put("token", "");
			params.put("interfaceVersion", "v4.0.5");

			Gson gson = new Gson();
			jsonStr = gson.toJson(params);
		} else {
			String username = userNameInput.getText().toString().trim();
			String pass = passwordInput.getText().toString().trim();
			// Both values are trimmed, so input made only of spaces is rejected with a toast and
			// no request is sent.
			if (username.length() < 1) {
				DialogUtil.showToastWithDuration(this.context, "用户名不能为空");
				return;
			}

			if (pass.length() < 1) {
				DialogUtil.showToastWithDuration(this.context, "密码不能为空");
				return;
			}

			// The username is saved before the request, so it is prefilled next time even if the
			// login fails.
			CvpPreferences.putString(this, "UserName", username);

			String password = passwordInput.getText().toString().trim();
			Md5Digest md5 = new Md5Digest();
			// The trimmed password is hashed with Md5Digest, and only the digest is sent in place
			// of the text.
			String md5pwd = md5.digest(password);
			Map<String, String> params = new HashMap<String, String>();
			params.put("loginName", username);
			params.put("type", "android");
			params.put("password", md5pwd);

			Gson gson = new Gson();
			jsonStr = gson.toJson(params);
		}

		InitAsyncHttp.post(new AsyncHttpClient(), this.context,
				"/login/mobile/login", jsonStr, new MyAsyncHttpResponseHandler(
						this.context, "/login/mobile/login", jsonStr) {
					// Shows the progress dialog. It is replaced with the result message on success
					// and dismissed on any other outcome that onSuccess handles.
					public void onStart() {
						AppLogger.info(tag, "post is Starting");
						DialogManager.showMessage(
								context,"登录中...");
					}

					public void onSuccess(int statusCode, Header[] arg1,
										  byte[] arg2) {
						AppLogger.info(tag, "Success" + new String(arg2));

						String responce = new String(arg2);
						if (TextTool.isNotEmpty(responce)) {
							ApiCallResult<Object> callResult = ApiManagerUtil
									.getCommonApiResult(context, responce);
							// Only a success result goes on to parse the user. A failure result or
							// an empty body just dismisses the dialog. No onFailure is overridden
							// here, so transport errors get MyAsyncHttpResponseHandler's own
							// handling.
							if (callResult.isSuccess()) {
								DialogManager.showTipAndDismiss(callResult.getMsg());

								Gson gson = new Gson();
								User user = gson.fromJson(
										callResult.getDataString(),
										new TypeToken<User>() {
										}.getType());

								// Expects the parsed user to carry a baby list. Each baby with a
								// null or empty name gets "宝宝" followed by DateUtil.toMonthDayCode
								// of its birth date.
								for (int i = 0; i < user.getBaby().size(); i++) {
									if (null == user.getBaby().get(i)
											.getName()
											|| user.getBaby().get(i).getName()
											.isEmpty()) {
										user.getBaby()
												.get(i)
												.setName(
														"宝宝"
																+ DateUtil
																.toMonthDayCode(user
																		.getBaby()
																		.get(i)
																		.getBirthDate()));
									}
								}
								AppLogger.info(tag,
										"user:" + AppUtil.toJson(user));
								// The whole user, with the filled-in baby names, is stored as JSON
								// under the "user" key.
								PrefsUtil.putString(context, "user",
										AppUtil.toJson(user));

								CvpPreferences.putString(activity,
										"Nick_Name", user.getUserInfo()
												.getUserName());

								// bindChannel's reply opens the home screen. refreshMessages is
								// started right after it without waiting for that reply.
								bindChannel(context);
								refreshMessages();
							} else {
								DialogManager.dismissCurrent();
							}
						} else {
							AppLogger.error(tag, "resqonce is null");
							DialogManager.dismissCurrent();
						}
					}
				});
	}

	/**
	 * 读取消息
	 */
	private void refreshMessages() {
		// Empties the MessageSys2 table in the user database before both fetches, so only freshly
		// fetched messages remain.
		DatabaseFactory.createUserDb(context).deleteAll(MessageSys2.class);
		// The two fetches differ in their type list and in their last boolean argument, and both
		// have empty after-success callbacks.
		String sysTypes = "31,42";
		MessageUtil.getMsgSys2("", context, sysTypes,
				new MessageUtil.AfterSuceessListener() {
					@Override
					public void afterSuceessDo() {
					}
				}, false, true);
		sysTypes = "0,1,2,3,4,5,6,7,32";
		MessageUtil.getMsgSys2("", context, sysTypes,
				new MessageUtil.AfterSuceessListener() {
					@Override
					public void afterSuceessDo() {
					}
				}, false, false);
	}

	/**
	 * 绑定推送通道
	 */
	private void bindChannel(final Context ctx) {
		PrefsUtil.getPrefs(ctx);
		// Reads the channel id that the push code stores under the channelId string resource key.
		String cid = PrefsUtil.getStringRes(ctx, R.string.channelId);
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", cid);
		AppLogger.error("BINDCHANEL", "channelId:" + cid);
		final Gson gson = new Gson();
		String jsonStr = gson.toJson(params);
		InitAsyncHttp.post(new AsyncHttpClient(), ctx,
				"/systemUtil/bindChannelId", jsonStr,
				new MyAsyncHttpResponseHandler(ctx,
						"/systemUtil/bindChannelId", jsonStr) {
					public void onStart() {
					}

					public void onSuccess(int statusCode, Header[] arg1,
										  byte[] arg2) {
						AppLogger.error("BINDCHANEL", "Success"
								+ new String(arg2));
						String responce = new String(arg2);
						if (TextTool.isNotEmpty(responce)) {
							ApiCallResult<Object> callResult = ApiManagerUtil
									.getCommonApiResult(ctx, responce);
							if (!callResult.isSuccess()) {
								AppLogger.error("BINDCHANEL", "bind not successful");
							}
						} else {
							AppLogger.error("BINDCHANEL", "resqonce is null");
						}
						// Opens home whether or not the bind succeeded, so a failed bind is only
						// logged.
						openHome(ctx);
					}

					public void onFailure(int statusCode, Header[] arg1,
										  byte[] arg2, Throwable error) {
						// Also opens home on a transport failure, so the user is never left on the
						// login screen after a successful login.
						super.onFailure(statusCode, arg1, arg2, error);
						openHome(ctx);
					}
				});
	}

	/**
	 * 进入首页
	 */
	private void openHome(Context ctx) {
		// Finishing this activity removes it from the back stack, so Back from home does not
		// return to login.
		Intent intent = new Intent(ctx, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.finish();
		CvpPreferences.putString(this, "UserName", userNameInput.getText()
				.toString().trim());
		CvpPreferences.putString(this, "Nick_Name", nickNameInput.getText()
				.toString().trim());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result with data resets the form. A non-empty mobile extra replaces the username,
		// otherwise the field is cleared. The password is always cleared, and the watchers update
		// the flags.
		if (resultCode == Activity.RESULT_OK && null != data) {
			String mobile = data.getStringExtra("mobile");
			if (null != mobile && !mobile.isEmpty()) {
				userNameInput.setText(mobile);
			} else {
				userNameInput.setText("");
			}
			passwordInput.setText("");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 启动第三方登录
	 */
	private void startThirdPartyLogin(View view) {
		// Picks the ShareSDK platform that matches the clicked login layout.
		Platform platform = null;
		if (view.getId() == R.id.ll_wechat_login) {
			// 微信
			platform = ShareSDK.getPlatform(Wechat.NAME);
		} else if (view.getId() == R.id.ll_qq_login) {
			// QQ
			platform = ShareSDK.getPlatform(QQ.NAME);
		} else if (view.getId() == R.id.ll_sina_login) {
			// 新浪微博
			platform = ShareSDK.getPlatform(SinaWeibo.NAME);
		}
		authorizePlatform(platform);
	}

	/**
	 * 平台授权
	 */
	private void authorizePlatform(final Platform platform) {
		// The listener is set before showUser, which starts the authorization. Errors and cancels
		// only show a toast, while onComplete continues the login.
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable t) {
				t.printStackTrace();
				DialogUtil.showToastWithDuration(context,"授权失败");
			}

			@Override
			public void onComplete(Platform platform, int arg1,
								   HashMap<String, Object> res) {
				// Copies the account fields from the platform's stored data into the shared
				// thirdLoginInfo.
				PlatformDb db = platform.getDb();
				thirdLoginInfo.setUid(db.getUserId());
				thirdLoginInfo.setNickname(db.getUserName());
				thirdLoginInfo.setImage(db.getUserIcon());

				thirdLoginInfo.setGender(db.getUserGender());
				thirdLoginInfo.setPlatform_tooken(db.getToken());
				thirdLoginInfo.setPlatform_type(platform.getId() + "");

				// For platform ids 998, 1 and 997, an image URL under that platform's key in res
				// replaces the database icon, but only when the key is present.
				if (platform.getId() == 998) {
					if (res.containsKey("figureurl_qq_2")) {
						thirdLoginInfo.setImage((String) res
								.get("figureurl_qq_2"));
					}
				} else if (platform.getId() == 1) {
					if (res.containsKey("avatar_hd")) {
						thirdLoginInfo
								.setImage((String) res.get("avatar_hd"));
					}
				} else if (platform.getId() == 997) {
					if (res.containsKey("headimgurl")) {
						thirdLoginInfo
								.setImage((String) res.get("headimgurl"));
					}
				}

				AppLogger
						.info(tag,
								"thirdLogin success"
										+ " = bean : "
										+ thirdLoginInfo.toString()
										+ ",,,platformId : "
										+ platform.getId() + ",,Name : "
										+ platform.getName() + ",,SortId : "
										+ platform.getSortId() + ",,Version : "
										+ platform.getVersion() + ","
										+ ", : ");

				// Hands off to the handler, whose case 3 runs doLogin("thirdLogins") with the
				// fields just filled.
				handler.sendEmptyMessage(3);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				DialogUtil.showToastWithDuration(context,"授权取消");
			}
		});
		// true不会走sso授权false会走sso授权
		platform.SSOSetting(false);
		// 获取用户信息
		platform.showUser(null);
	}
}
