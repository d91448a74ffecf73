/*
 * Lets a user look up children by a free-text key plus a birth date, in one of three modes read
 * from the intent's "from" extra. initViews sets the title and, depending on the mode, adds a
 * right-hand title button and an attention link. onClick either validates the two inputs, opens
 * the date picker or opens the attention page. queryUser posts the key and date as JSON. When the
 * server returns a non-empty array, it starts QueryResultListActivity with the mode and the raw
 * data. The mode is read once in initViews, and both the card button and the result intent pass it
 * on.
 */
package com.welvezo.cvp.activity.iamdoctor;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.google.gson.Gson;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.iamdoctor.vaccinerate.InvestorRecodeListActivity;
import com.welvezo.cvp.activity.iamdoctor.vaccinerate.WebAtentionActivity;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个案查询、入户调查共用页面,通过 intent 的 "from" 参数进行区分
 */
public class XiaXiangQueryActivity extends BaseActivity implements
		OnClickListener {
	private EditText codeEdit;
	private TextView dateText;
	private LinearLayout dateLayout;
	private LinearLayout registerButton;
	private TimePickerView pvTime;
	private final String tag = XiaXiangQueryActivity.class.getSimpleName();
	/**
	 * These are the values of the "from" extra. Any other value keeps the case title and adds no
	 * right-hand button.
	 */
	public static int MODE_CASE = 0;//个案查询
	public static int MODE_VISIT = 1;//入户调查
	public static int MODE_VISIT_ATTENTION = 2;
	private int mode = MODE_CASE;
	private TextView attentionText;

	@Override
	public int getLayoutId() {
		return R.layout.activity_xiaxiang_query;
	}

	@Override
	public void initViews() {
		mode = getIntent().getIntExtra("from", MODE_CASE);
		String titleContent = "个案查询";
		// MODE_VISIT and MODE_VISIT_ATTENTION share a title. They differ only in the right-hand
		// button and the attention text set up below.
		if ( mode == MODE_VISIT) {
			titleContent = "入户调查";
		} else if ( mode == MODE_VISIT_ATTENTION) {
			titleContent = "入户调查";
		} 
		TitleBarUtil.setTitle(activity, titleContent);
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						ActivityTransitionUtil.overridePageTransition(
								2, activity);
					}
				});
		if ( mode == MODE_CASE) {//个案查询
			TextView rightTextView = TitleBarUtil.setRightButtonTextString(
					activity, "建卡");
			rightTextView.setTextSize(TitleBarUtil.centerGravity);
			rightTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							BabyDetailActivity.class);
					intent.putExtra("from", mode);
					startActivity(intent);
				}
			});
		} else if ( mode == MODE_VISIT_ATTENTION) {
			// attentionText stays null in the other modes, which only works because no other mode
			// registers it as a click target.
			attentionText = (TextView) findViewById(R.id.tv_msg_attion);
			attentionText.setVisibility(View.VISIBLE);
			TextView rightTextView = TitleBarUtil.setRightButtonTextString(
					activity, "调查记录");
			rightTextView.setTextSize(TitleBarUtil.centerGravity);
			rightTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							InvestorRecodeListActivity.class);
					startActivity(intent);
				}
			});
			attentionText.setOnClickListener(this);
		}
		codeEdit = (EditText) findViewById(R.id.et_code);
		dateLayout = (LinearLayout) findViewById(R.id.ll_date);
		dateText = (TextView) findViewById(R.id.tv_date);
		registerButton = (LinearLayout) findViewById(R.id.btn_register);
		dateLayout.setOnClickListener(this);// 出生日期
		registerButton.setOnClickListener(this);// 注册监听
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View view) {
		// This shared Intent is used only by the attention branch.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.btn_register:
			// 查询用户
			String inputString = codeEdit.getText().toString().trim();
			String date = dateText.getText().toString().trim();
			// Both fields are checked after trimming, so input made only of whitespace counts as
			// empty and never reaches queryUser.
			if (inputString.isEmpty()) {
				DialogUtil.showToastWithDuration(this,
						"请输入\n儿童姓名/父母姓名/接种证编号/条码编码/手机号");
			} else if (date.isEmpty()) {
				DialogUtil.showToastWithDuration(this, "请输入出生日期");
			} else {
				queryUser();
			}
			break;
		case R.id.ll_date:
			// Calendar months are zero-based, so (0, 1) is the first of January and (11, 31) is
			// the last of December. The picker opens on the current date within that range.
			Calendar startDate = Calendar.getInstance();
			Calendar startDate1900 = Calendar.getInstance();
			startDate1900.set(1900, 0, 1);

			Calendar endDate = Calendar.getInstance();
			endDate.set(2100, 11, 31);

			// showDatePicker must run first, because it creates a new pvTime on every tap and
			// show() then displays that instance.
			showDatePicker(dateText, context, startDate1900, endDate, startDate);
			// 显示日期选择控件
			pvTime.show();
			break;
		case R.id.tv_msg_attion:
			intent.setClass(this, WebAtentionActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 查询用户
	 */
	private void queryUser() {
		AsyncHttpClient params = new AsyncHttpClient();
		String inputString = codeEdit.getText().toString();
		String date = dateText.getText().toString();
		// The body is a JSON object with the keys userKey and birthdate. When the date was set by
		// the picker, it is already in yyyy-MM-dd form.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userKey", inputString);
		map.put("birthdate", date);
		Gson gson = new Gson();
		String jsonString = gson.toJson(map);
		InitAsyncHttp.post(params, context, "/user/queryUserEx", jsonString,
				new MyAsyncHttpResponseHandler(context, "/user/queryUserEx",
						jsonString) {
					@Override
					public void onStart() {
						AppLogger.info(tag, "post is Starting");
						DialogManager.showMessage(XiaXiangQueryActivity.this.context, "数据查询中...");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] resonse, Throwable error) {
						super.onFailure(statusCode, headers, resonse, error);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseByte) {
						super.onSuccess(statusCode, headers, responseByte);
						AppLogger.info(tag, "Success"
								+ new String(responseByte));
						String response = new String(responseByte);
						// An empty body only logs an error and closes the progress dialog.
						if (TextTool.isNotEmpty(response)) {
							// Only a result that reports success goes further. Its data string is
							// expected to be a JSON object whose "data" field holds the records as
							// an array.
							ApiCallResult<Object> apiResult = ApiManagerUtil
									.getCommonApiResult(XiaXiangQueryActivity.this.context, response);
							if (apiResult.isSuccess()) {
								// 操作成功
								DialogManager.dismissCurrent();
								try {
									// getString returns the field's JSON text, which is then
									// parsed a second time as an array. Malformed data lands in
									// the JSONException catch, which only prints the stack trace.
									String string = new JSONObject(apiResult
											.getDataString()).getString("data");
									JSONArray jsonArray = new JSONArray(string);
									// An empty array shows the invalid-query dialog and stays on
									// this page.
									if (jsonArray.length() == 0) {
										// 没有数据
										DialogUtil.showMessageDialog(XiaXiangQueryActivity.this.context,
												"查询无效，\n请检查输入的儿童信息是否正确", "OK",
												null);
									} else {
										Intent intent = new Intent(XiaXiangQueryActivity.this.context,
												QueryResultListActivity.class);
										intent.putExtra("from", mode);
										// The whole data string, not the parsed array, is passed
										// on to the result page.
										intent.putExtra("data",
												apiResult.getDataString());
										startActivity(intent);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							AppLogger.error(tag, "resqonce is null");
							DialogManager.dismissCurrent();
						}
					}
				});
	}

	/**
	 * pickerView日期
	 */
	private void showDatePicker(final TextView dateView, final Context context,
			final Calendar startDate, final Calendar endDate,
			final Calendar selectedDate) {
		// 时间选择器
		pvTime = new TimePickerView.Builder(context,
				new TimePickerView.OnTimeSelectListener() {
					// The year-month-day picker built around this callback is recreated on every
					// date tap. Its Finish button pushes the selection through this callback,
					// which writes the date into dateView as yyyy-MM-dd. The button listeners read
					// pvTime when they run, so they act on the picker that is current at that
					// moment.
					@Override
					public void onTimeSelect(Date date, View v) {// 选中事件回调
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd");
						dateView.setText(formatter.format(date));
					}
				}).setDate(selectedDate)// 默认选中系统当前时间
				.setRangDate(startDate, endDate)// 最小时间和最大时间
				.setLayoutRes(R.layout.pickerview_custom_time,
						new CustomListener() {
							@Override
							public void customLayout(View v) {
								final TextView tvFinish = (TextView) v
										.findViewById(R.id.tv_finish);
								final ImageView ivClose = (ImageView) v
										.findViewById(R.id.iv_cancel);
								// The close icon is hidden, so its dismiss listener has no effect
								// while the icon stays GONE.
								ivClose.setVisibility(View.GONE);
								tvFinish.setOnClickListener(new OnClickListener() {// 完成
											@Override
											public void onClick(View v) {
												// returnData hands the current wheel selection to
												// onTimeSelect, and dismiss then closes the picker.
												pvTime.returnData();
												pvTime.dismiss();
											}
										});
								ivClose
										.setOnClickListener(new OnClickListener() {// 关闭
													@Override
													public void onClick(View v) {
														pvTime.dismiss();
													}
												});
							}
						}).setType(new boolean[] { true, true, true, false, false, false })// 年月日时分秒，仅显示年月日
				.isCenterLabel(false)
				.build();
	}

}
