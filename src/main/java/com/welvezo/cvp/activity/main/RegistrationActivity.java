/*
 * Runs the daily sign-in screen. initViews disables the sign button, takes the device date, then
 * calls syncSystemTime, which fetches the server date and starts queryIntegral. That response
 * fills in the point total and, through showRegistration and canSignIn, enables the button when
 * the last sign-in comes before currentDate. initData wires the buttons: a click sends sign() only
 * while canSign is true, and sign's callbacks either add the awarded points to the shown total or
 * reset canSign after a failure. canSign and currentDate are shared between the click handler and
 * the asynchronous callbacks.
 */
package com.welvezo.cvp.activity.main;

import cz.msebera.android.httpclient.Header;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.RegistrationModel;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到
 */
public class RegistrationActivity extends BaseActivity {
	private LinearLayout titleBar;
	private Button signButton;// 签到按钮
	private Button exchangeGiftButton;// 兑换礼品
	private TextView integralText;// 快乐豆记录
	private RegistrationModel registrationModel;// 签到实体
	/**
	 * Stops a second sign() from being sent: cleared on click before the request, set back to true
	 * by each failure path in sign's callbacks, and left false after a success or error code 10.
	 */
	private Boolean canSign;// 标记是否可以签到
	private int lastSignValue;
	private int lastSignStatus;
	/**
	 * Compared as a string with the formatted createDate in canSignIn; starts as the device date
	 * and is replaced by the server date when /systemUtil/date succeeds.
	 */
	private String currentDate;// 当前日期

	@Override
	public int getLayoutId() {
		return R.layout.activity_registration;
	}

	@Override
	public void initViews() {
		User user = PrefsUtil.getUser(context);
		if (user != null) {
			String token = user.getToken();
			// Only whether a token exists is logged; a present token is written as asterisks.
			AppLogger.error(getClassName(), "token:" + (token == null ? null : "***"));
		}
		showTitle("签到");
		titleBar = (LinearLayout) findViewById(R.id.titlebar);
		titleBar.setBackgroundColor(getResources().getColor(R.color.registration_bg_color));
		signButton = (Button) findViewById(R.id.btn_registration);
		exchangeGiftButton = (Button) findViewById(R.id.btn_exchange_gift);
		integralText = (TextView) findViewById(R.id.tv_registration_integral);
		canSign = true;
		lastSignValue = -1;
		lastSignStatus = -1;
		// The button starts disabled until queryIntegral's response shows that signing is allowed,
		// so no sign-in can be sent before the last sign-in date is known.
		setSignButtonState(false);
		exchangeGiftButton.setEnabled(true);
		currentDate = DateUtil.getToday();
		// syncSystemTime calls queryIntegral from both its success and failure callbacks, so the
		// point total is loaded even if the server date cannot be fetched.
		syncSystemTime(); // 更新本地时间

	}

	/**
	 * 设置签到按钮的状态和显示的TEXT
	 */
	private void setSignButtonState(boolean status) {
		signButton.setEnabled(status);
		// There are only two states: enabled shows the sign prompt and disabled shows the
		// already-signed text, so every disable, including the one at startup, reads as already
		// signed.
		if (status) {
			signButton.setText("签到");
		} else {
			signButton.setText("今天已签到");
		}
	}

	/**
	 * 显示快乐豆，并根据上次签到日期设置签到按钮
	 */
	private void showRegistration(RegistrationModel registrationModel) {
		// getName carries the point total; it is first shown as received and later replaced by its
		// parsed integer form.
		if (TextTool.isNotEmpty(registrationModel.getName())) {
			integralText.setText("" + registrationModel.getName());
		}
		if (canSignIn(registrationModel)) {
			AppLogger.error(getClassName(), "loadView:可以签到");
			setSignButtonState(true);
		} else {
			setSignButtonState(false);
			AppLogger.error(getClassName(), "loadView:不可以签到");
		}

		if (TextTool.isNotEmpty(registrationModel.getName())) {
			try {
				// A value that is not an integer leaves the raw text from above in place; "007"
				// would display as 7.
				int integral = Integer.valueOf(registrationModel.getName());// 先转换为整形再显示
				integralText.setText("" + integral);
				exchangeGiftButton.setEnabled(true);
			} catch (Exception e) {
				AppLogger.error(getClassName(), "loadView:快乐豆总分解析错误");
			}
		}
	}

	/**
	 * Returns true when createDate is empty or when daysBetween(createTime, currentDate) is
	 * positive; the same date string, a non-positive count or a ParseException all give false.
	 * Example: if daysBetween returns 1, signing is allowed; 0 or -1 keeps it blocked.
	 */
	private boolean canSignIn(RegistrationModel registrationModel) {
		Boolean isRegist = false;

		if (TextTool.isNotEmpty(registrationModel.getCreateDate())) {// 说明已经签
			String createTime = null;

			createTime = DateUtil.reformatDate(DateUtil.datePattern,
					registrationModel.getCreateDate());
			AppLogger.error(getClassName(), "isRegist:createTime:format" + createTime);
			AppLogger.error(getClassName(), "isRegist:nativeTime" + currentDate);
			try {
				// Comparing the strings first settles the same-day case without parsing; only
				// differing dates reach daysBetween.
				if (!createTime.equals(currentDate)) {// 上次签到日期不是今天
					AppLogger.error(getClassName(), "days:"
							+ DateUtil.daysBetween(createTime, currentDate));
					if (DateUtil.daysBetween(createTime, currentDate) > 0) {
						return true;
					} else {
						isRegist = false;// 签到时间大于当前时间
						AppLogger.error(getClassName(), "isRegist:已签到时间大于当天时间");
					}
				}

				else {

					isRegist = false;// 今天已经签到过
					AppLogger.error(getClassName(), "isRegist:更新时间和今天相同");
				}
			} catch (ParseException e) {
				// A date that cannot be parsed keeps signing blocked, since isRegist is still
				// false.
				AppLogger.error(getClassName(), "isRegist:数据解析错误" + e.toString());
			}
		} else {
			// An empty createDate means there is no earlier sign-in record, so signing is allowed.
			isRegist = true;
			AppLogger.error(getClassName(), "isRegist:还没有签过到：更新日期为空");
		}
		return isRegist;
	}

	// 查询快乐豆
	private void queryIntegral() {
		// Only errorCode 0 with non-null data updates the screen; every other result only logs,
		// leaving the button disabled from initViews.
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/staffinfo/queryIntegral", "{}",
				new MyAsyncHttpResponseHandler(context, "/staffinfo/queryIntegral", "{}") {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] arrayBytes) {
						String jsonString = new String(arrayBytes);// 获得解析出来的String
						ApiCallResult apiCallResult = ApiManagerUtil.getCommonApiResult(
								context, jsonString);
						String datasString = apiCallResult.getDataString();

						if (apiCallResult.getErrorCode() == 0) {// 然后去解析下一级的json
							if (datasString != null) {
								AppLogger.error(getClassName(), "查询快乐豆:返回结果datasString"
										+ datasString);
								try {
									JSONObject jsb = new JSONObject(datasString);
									AppLogger.error(getClassName(), "data1" + jsb.toString());
									JSONArray array = jsb.getJSONArray("data");
									AppLogger.error(getClassName(), "data2" + array.toString());
									// A fresh model is built for each response; with an empty
									// array it stays empty, so showRegistration leaves the total
									// text unchanged and canSignIn allows signing.
									registrationModel = new RegistrationModel();
									if (array != null && array.length() > 0) {
										JSONObject obj = (JSONObject) array.get(0);
										AppLogger.error(getClassName(), "jsonObject"
												+ obj.toString());
										if (obj != null) {
											// getString throws JSONException when name, times or
											// createDate is missing, which skips showRegistration
											// and leaves the button disabled.
											registrationModel.setName(obj.getString("name"));

											registrationModel.setTimes(obj.getString("times"));
											registrationModel.setCreateDate(obj
													.getString("createDate"));
											showRegistration(registrationModel);
										}
									} else {
										showRegistration(registrationModel);

									}

								} catch (JSONException e) {
									AppLogger.error(getClassName(), "查询快乐豆:json解析错误:"
											+ e.toString());
								}

							} else {
								AppLogger.error(getClassName(), "查询快乐豆：服务器返回错误"
										+ "datasString 为空");
							}
						} else {
							AppLogger.error(getClassName(), "查询快乐豆：插入失败 "
									+ apiCallResult.getMsg());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						AppLogger.error(getClassName(), "查询快乐豆：服务器返回错误" + error.toString());
					}

				});

	}

	private void sign() {

		// Error code 0 means the sign-in was recorded and data.times holds the points awarded.
		// Code 10 means today's sign-in already exists, so canSign stays false and the button is
		// disabled.
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/staffinfo/sign", "{}",
				new MyAsyncHttpResponseHandler(context, "/staffinfo/sign", "{}") {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] byte1) {
						String jsonString = new String(byte1);// 获得解析好的最外层的json
						JSONObject jsonObject;
						ApiCallResult apiCallResult = ApiManagerUtil.getCommonApiResult(context,
								jsonString);
						String datasString = apiCallResult.getDataString();
						String timeString = null;
						if (apiCallResult.getErrorCode() == 0) {

							AppLogger.error(getClassName(), "datasString" + datasString);
							try {
								jsonObject = new JSONObject(datasString);
								timeString = jsonObject.getString("times");

								if (TextTool.isNotEmpty(timeString)) {
									showCustomToast(timeString);
									if (TextTool.isNotEmpty(timeString)) {
										// The new total is computed from the displayed text rather
										// than queried again: with "120" shown and times "5", the
										// label becomes 125. Display text that cannot be parsed
										// counts as 0.
										String s = integralText.getText().toString();
										int currentIntegral = 0;
										if (TextTool.isNotEmpty(s)) {
											try {
												currentIntegral = Integer.valueOf(s);
											} catch (NumberFormatException e) {
												AppLogger.error(getClassName(), "registration:onSuccess:快乐豆总分解析错误");
											}
										}
										int addedIntegral = Integer.valueOf(timeString);
										integralText.setText("" + (currentIntegral + addedIntegral));
										setSignButtonState(false);
									} else {
										AppLogger.error(getClassName(),
												"registration:onSuccess:快乐豆为空");
									}

								} else {
									// Setting canSign back to true lets the user retry after an
									// empty times value, a JSON error, another error code or a
									// network failure.
									canSign = true;
									Toast.makeText(context, "签到失败", Toast.LENGTH_SHORT).show();
									AppLogger.error(getClassName(), "timeString is null");
								}

							} catch (JSONException e) {
								canSign = true;
								Toast.makeText(context, "签到失败", Toast.LENGTH_LONG).show();
								AppLogger.error(getClassName(), "JSONException e" + e.toString());
							}

						} else if (apiCallResult.getErrorCode() == 10) {
							setSignButtonState(false);
							Toast.makeText(context, "今天已签到", Toast.LENGTH_SHORT).show();

						} else {
							canSign = true;
							Toast.makeText(context, "签到失败", Toast.LENGTH_SHORT).show();
							AppLogger.error(getClassName(), "插入签到记录：插入失败 "
									+ apiCallResult.getMsg());
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						canSign = true;
						Toast.makeText(context, "签到失败", Toast.LENGTH_SHORT).show();
						AppLogger.error(getClassName(), "插入签到记录：服务器返回错误" + error.toString());
					}
				});

	}

	@Override
	public void initData() {

		signButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// canSign is set back to true only when the sign request fails, so a failed
				// request can be sent again.
				if (canSign) {
					canSign = false;
					sign();
				} else {
					// A click while canSign is false, including one made while a request is still
					// pending, disables the button and shows the already-signed toast instead of
					// sending again.
					setSignButtonState(false);
					Toast.makeText(context, "今天已经签过到!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		exchangeGiftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Gift exchange does not depend on the sign-in state.
				startActivityOf(ExchageGiftActivity.class);
			}
		});

	}

	// 自定义Toast
	private void showCustomToast(String msg) {
		// Shows the awarded points through the custom layout, centered on screen for a short
		// duration.
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.toast_customer_layout,
				(ViewGroup) findViewById(R.id.llToast));

		TextView textView = (TextView) view.findViewById(R.id.tv_toast_customer);
		textView.setText("" + msg);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();

	}

	/**
	 * 获取并同步系统时间，之后查询快乐豆。
	 */
	private void syncSystemTime() {
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/systemUtil/date", "{}",
				new MyAsyncHttpResponseHandler(context, "/systemUtil/date", "{}") {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] arrayBytes) {
						// queryIntegral is started before currentDate is replaced, so canSignIn
						// compares against whatever currentDate holds when the integral response
						// is handled.
						queryIntegral();
						try {
							String jsonString = new String(arrayBytes);
							ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(
									context, jsonString);

							// On a result that is not a success, currentDate keeps the device date
							// set in initViews.
							if (result.isSuccess()) {
								String data = result.getDataString();
								JSONObject dataJSON = new JSONObject(data);
								AppLogger.error(getClassName(), "getSystemTime:time"
										+ dataJSON.toString());
								String time = dataJSON.getString("date");
								AppLogger.error(getClassName(), "getSystemTime:time" + time);
								// Reformatting with DateUtil.datePattern gives the server date the
								// same pattern canSignIn applies to createDate, so the string
								// equality check there can match.
								currentDate = DateUtil.reformatDate(DateUtil.datePattern, time);
								AppLogger.error(getClassName(), "getSystemTime:time"
										+ currentDate);

							}

						} catch (JSONException e) {
							AppLogger.error(getClassName(), "数据解析错误:" + "getSystemTime():e = "
									+ e.toString());
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						queryIntegral();
						AppLogger.error(getClassName(), "getSystemTime: arg3 = " + error.toString());
					}

				});

	}
}
