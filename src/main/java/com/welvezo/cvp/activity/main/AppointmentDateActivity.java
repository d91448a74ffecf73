/*
 * Shows the bookable slots for one vaccination date in an expandable list and returns the chosen
 * interval to the caller. initViews reads the date from the "data" extra, works out its weekday
 * and posts the company id and date to /worker/queryCanBooking. The response handler parses
 * "start;end;remaining" strings, drops the morning or afternoon half when the work model's rest
 * rules cover that weekday, and installs an ApptDateAdapter. initData wires the next-step button,
 * which reads the chosen interval and remaining count from the shared appController and finishes
 * with result code 4.
 */
package com.welvezo.cvp.activity.main;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.ApptDateAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.ApptDateModel;
import com.welvezo.cvp.entity.WorkModel;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.DayOfWeekUtils;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AppointmentDateActivity extends BaseActivity {

	private ExpandableListView apptDateListView;
	
	private WorkModel workModel;
	
	private ApptDateAdapter apptDateAdapter;
	
	//出车的星期
	private String dayOfWeek;
	
	private TextView titleRightView;
	
	private Button nextStepButton;
	
	private String pendingDate = null;
	private String pendingTime = null;

	@Override
	public int getLayoutId() {
		return R.layout.activity_appoint_date;
	}

	@Override
	public void initViews() {
		showTitle("接种时间");
		titleRightView = TitleBarUtil.setRightButtonTextString(activity, "");

		workModel = appController.getWorkModel();
		// Clears any interval left from an earlier visit, so a stale choice cannot pass the
		// next-step check in initData.
		appController.setApptTimeInterval("");
		String vactime = getIntent().getStringExtra("data");
		// Computed before the request because the response handler compares it with the work
		// model's rest rules; null means no rule can match.
		dayOfWeek = getDayOfWeek(vactime);
		//判断是否有足够的详细信息加载数据
		if (workModel != null){
			// The company id is sent as a string; without a work model no request is made and the
			// list never gets an adapter.
			getServerInfo("" + workModel.getCompanyId(), vactime);
		}else{
			AppLogger.error(getClassName(), "initView:信息不够 ");
		}
		// The response handler sets the adapter on this view; the request above is asynchronous,
		// so its callback runs after this lookup.
		apptDateListView = (ExpandableListView) findViewById(R.id.elv_appoint_date);
		apptDateListView.setGroupIndicator(null);// 不显示小箭头
		nextStepButton = (Button) findViewById(R.id.next_step);
	}
	
	/**
	 * 获取出车的星期
	 * @param vactime 出车时间
	 * */
	private String getDayOfWeek(String vactime){		
		String dayofWeek = null;
		if(vactime != null){
			try{
				dayofWeek = DayOfWeekUtils.getWeekDay(DateUtil.parseDate(vactime));
				AppLogger.error(getClassName(), "getDayOfWeek" + dayofWeek);
			}catch(Exception e){
				AppLogger.error(getClassName(), "getDayOfWeek异常" + e.toString());
			}
		}
		return dayofWeek;
	}

	private void getServerInfo(String id, String date) {
		String json = buildRequestJson(id, date);
		final AsyncHttpClient params = new AsyncHttpClient();
		InitAsyncHttp.post(params, context, "/worker/queryCanBooking", json,
				new MyAsyncHttpResponseHandler(context, "/worker/queryCanBooking", json) {

			@Override
			public void onSuccess(int fucntionId, Header[] headers, byte[] bytes) {
				String successString = new String(bytes);
				AppLogger.error(getClassName(), "getServerInfo:onSuccess:successString = " + successString);  
				ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, successString);
				// Only error code 0 is parsed; any other code is logged with the raw body and
				// leaves the list without an adapter.
				if (result.getErrorCode() == 0) {
					try {
						//解析成model
						JSONObject mJsonObject = new JSONObject(result.getDataString());
						AppLogger.info(getClassName(), "mJsonObject" + mJsonObject.toString());
						// Expects the data string shaped as {"data":{"vaccreServeInfo":[...]}}; a
						// missing key throws into the catch below, so nothing is shown.
						mJsonObject = mJsonObject.getJSONObject("data");
						AppLogger.info(getClassName(),  "mJsonObject2" + mJsonObject.toString());
						JSONArray mJsonArray = mJsonObject.getJSONArray("vaccreServeInfo"); 
						AppLogger.info(getClassName(), "mJsonArray.size" + mJsonArray.length());
						AppLogger.info(getClassName(), "mJsonArray" + mJsonArray.toString());
						if (mJsonArray != null && mJsonArray.length() > 0) {
							List<ApptDateModel> models = parseApptDateModels(mJsonArray);
							if (models != null && models.size() > 0) {
								AppLogger.error(getClassName(), "onSuccess:models.size = " + models.size());
								AppLogger.error(getClassName(), "onSuccess:models = " + models.toString());

								boolean canMorning = true;
								boolean canAfternoon = true;
								AppLogger.error(getClassName(), "mWorkModel.getExcep() = " + workModel.getExcep());
								
								// Rules are "day.code" pairs joined by ';', and a rule string with
								// no '.' skips the check entirely.
								if (workModel.getExcep() != null && workModel.getExcep().contains(".")) {

									String[] strs1 = new String[]{"","一","二","三","四","五","六","日"};
									AppLogger.error(getClassName(), "mWorkModel.getExcep(): = " + workModel.getExcep());
									// Worked example: "3.1;5.2" becomes "3b1a5b2", splits on 'a'
									// into "3b1" and "5b2", and each of those splits on 'b' into a
									// day number and a rest code.
									String ee = workModel.getExcep().replaceAll(";", "a").replaceAll("\\.","b");
									AppLogger.error(getClassName(), "mWorkModel.getExcep(): = " + ee);
									String strs2[] = ee.split("a");
									for (int i = 0; i < strs2.length; i ++) {
										AppLogger.error(getClassName(), "mWorkModel.getExcep()2222 = " + strs2[i]);
										String[] strs3 = strs2[i].split("b");
										AppLogger.error(getClassName(), "strs2[0] = " + strs3[0]);
										// strs1 maps 1 to 7 onto weekday names with index 0
										// unused; a non-numeric day, a day outside 0 to 7, or a
										// matching rule with no code throws, and the catch below
										// leaves the list without an adapter.
										if (strs1[Integer.valueOf(strs3[0])].equals(dayOfWeek)) {
											// Code 1 rests the morning and 2 the afternoon; the
											// first matching rule with either code ends the loop,
											// while other codes keep it scanning.
											if (strs3[1].equals("1")) { //休上午
												canMorning = false;
												canAfternoon = true;
												break;
											} else if (strs3[1].equals("2")) { //休下午
												canMorning = true;
												canAfternoon = false; 
												break;
											}
										}
									}
								}
								

								AppLogger.info(getClassName(), "models.size");
								AppLogger.info(getClassName(), "models.size" + models.size());
								// i ends as the number of leading slots whose start time is not
								// after "13", which are the morning slots when the list is in time
								// order.
								int i = 0;
								for (ApptDateModel model : models) {
									String startTimeStr = model.getStartTime();
									model.setStartTime(startTimeStr);
									AppLogger.info(getClassName(), "model.getStartTime()" + model.getStartTime());
									// This is a string comparison: "12:30" sorts before "13",
									// while "13:00" sorts after it because it is longer with the
									// same prefix, so 13:00 already counts as afternoon.
									if (model.getStartTime().compareTo("13") > 0) {
										break;
									}
									++i;
								}
								AppLogger.error(getClassName(), "cnt:" + i + " fgMorning:" + canMorning + " fgAfternoon:" + canAfternoon);
								// A rested morning keeps the slots from index i on, and a rested
								// afternoon keeps the first i; subList returns a view of the
								// parsed list.
								if (!canMorning) {
									models = models.subList(i, models.size());
								} else if (!canAfternoon) {
									models = models.subList(0, i);
								}
								AppLogger.info(getClassName(), "models2.size" + models.size());
								// The adapter gets 60 divided by the interval, so "10" gives 6,
								// with 6 as the default; "0" or a non-number throws into the catch
								// below. It also gets i, counted on the unfiltered list.
								if (TextTool.isNotEmpty(workModel.getResinterval())) {//有时间
									apptDateAdapter = new ApptDateAdapter(context, models,
											60 / Integer.valueOf(workModel.getResinterval()), i);
								} else {
									apptDateAdapter = new ApptDateAdapter(context, models, 6, i);
								}
								apptDateListView.setAdapter(apptDateAdapter);
							} else {
								AppLogger.error(getClassName(), "onSuccess:models = null");
							}
						}
					} catch (Exception e) {
						AppLogger.error(getClassName(), "getServerInfo:onSuccess:json解析错误  =" + e.toString());
					}
				} else {
					AppLogger
					.error(getClassName(), "getServerInfo:onSuccess:errorCode != 0" + successString);
				}
			}

			// This override adds no handling, so a failed request leaves the list without an
			// adapter and shows no message.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}

	private List<ApptDateModel> parseApptDateModels(JSONArray jarray) {

		// Each array entry is a string "start;end;remaining". Spaces are removed first, so "08:00;
		// 08:30; 5" yields 08:00, 08:30 and 5, with every row unselected.
		List<ApptDateModel> models = new ArrayList<ApptDateModel>();
		try {
			// 遍历数组
			for (int i = 0; i < jarray.length(); ++i) {
				AppLogger.verbose(getClassName(), jarray.getString(i).toString());
				String[] strs = jarray.getString(i).toString().replaceAll(" ", "").split(";");
				if (strs != null && strs.length == 3) {
					ApptDateModel model = new ApptDateModel();

					model.setStartTime(strs[0]);
					model.setEndTime(strs[1]);
					model.setRemainNumber(strs[2]);
					model.setIsClick(false);
					models.add(model);
				} else {
					AppLogger.info(getClassName(),
							"getApptDateModel" + jarray.getString(i).toString());
				}


			}
		} catch (JSONException e) {
			// A JSONException stops the loop, but the models read before it are still returned.
			AppLogger.error(getClassName(), "getApptDateModel:e = " + e.toString());
		}
		return models;
	}

	private String buildRequestJson(String id, String date) {
		String jsonString = "{}";
		try {
			JSONStringer js = new JSONStringer().object().key("companyId").value(id).key("date")
					.value(date).endObject();
			jsonString = js.toString();
		} catch (JSONException e) {
			AppLogger.error(getClassName(), "initJson:jsonString:" + jsonString);
		}
		AppLogger.error(getClassName(), "initJson:jsonString = " + jsonString);
		return jsonString;
	}

	@Override
	public void initData() {
		nextStepButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The interval and remaining count are read from appController, not from this
				// activity; an empty interval means nothing was chosen.
				if(TextTool.isNotEmpty(appController.getApptTimeInterval())){
					if (TextTool.isNotEmpty(appController.getApptTimeNumber())){

						// The trimmed count is compared as a string: "0" or an empty string sorts
						// before "1" and is refused, while "1" or "10" passes.
						if(appController.getApptTimeNumber().trim().compareTo("1") < 0){
							Toast toast = Toast.makeText(context,"当前时间段的票数不足,不可预约",2000);
							toast.show();
						}else{
							Intent intent = new Intent();
							intent.putExtra("ApptTimeModel", appController.getApptTimeInterval());
							// Result code 4 with the "ApptTimeModel" extra carries the interval
							// string back to the caller.
							setResult(4, intent);
							finish();
						}

					}else {
						// With no remaining count recorded, the interval is accepted without a
						// ticket check.
						Intent intent = new Intent();
						intent.putExtra("ApptTimeModel", appController.getApptTimeInterval());
						setResult(4, intent);
						finish();
					}
				}else{
					AppLogger.error(getClassName(), "initListener:titleRightTextView is null");
					Toast toast = Toast.makeText(context, "还没有选择接种时间", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
	}

}
