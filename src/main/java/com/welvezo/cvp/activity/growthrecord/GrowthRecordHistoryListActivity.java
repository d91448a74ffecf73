/*
 * Shows the current baby's growth records for a date range held as text in two date fields, whose
 * first values come from DateUtil. Each load posts that range to the server, refills the shared
 * records list from the reply, and then refreshes the adapter and the no-data text. Tapping either
 * date field builds a fresh picker, and confirming a date writes it into that field and reloads.
 * Tapping a record opens its detail screen with a resolved background URL. Ids that screen reports
 * as deleted are dropped here and passed on as this screen's own result.
 */
package com.welvezo.cvp.activity.growthrecord;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.GrowthHistoryAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.GrowthRecord;
import com.welvezo.cvp.entity.GrowthRecordBgImage;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.BackgroundSoundPlayer;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.widget.DialogManager;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrowthRecordHistoryListActivity extends BaseActivity implements OnClickListener {

	private ListView listView;
	private TextView tvDate, tvDate2,tvNoData;
	private GrowthHistoryAdapter adapter;
	/**
	 * Backs the adapter. parseRecords clears and refills it, and removeRecordById edits it in
	 * place, so each change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<GrowthRecord> records;
	/**
	 * Rebuilt by every showDatePicker call, and onClick shows the instance just built.
	 */
	private TimePickerView datePicker;
	private String status = "0";
	private String startDate, endDate;
	/**
	 * Replaced in initViews by the "bgImage" extra. Its URL list decides the background sent for
	 * each tapped record.
	 */
	private GrowthRecordBgImage bgImage = new GrowthRecordBgImage();
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.activity_growthrecord_historylist;
	}

	@Override
	public void initViews() {
		bgImage = (GrowthRecordBgImage) getIntent().getSerializableExtra("bgImage");
		TitleBarUtil.setTitle(activity, "历史日记");
		TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GrowthRecordHistoryListActivity.this.finish();
			}
		});
		TitleBarUtil.setRightImageButton(activity, R.drawable.search_white)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,GrowthRecordHistorySearchActivity.class);
						// The search screen reads the same "bgImage" extra, so both screens
						// resolve backgrounds from one set.
						intent.putExtra("bgImage", bgImage);
						startActivity(intent);
					}
				});
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvDate2 = (TextView) findViewById(R.id.tv_date2);
		tvNoData = (TextView) findViewById(R.id.tv_nodata);
		listView = (ListView) findViewById(R.id.lv_history);
		try {
			startDate = DateUtil.getLastMonthDate();
			endDate = DateUtil.getToday();
			// loadRecords reads the range back from these two views, so the text must be set
			// before the call.
			tvDate.setText(startDate);
			tvDate2.setText(endDate);
			loadRecords();
		} catch (Exception e) {
			e.printStackTrace();
		}
		records = new ArrayList<GrowthRecord>();
		adapter = new GrowthHistoryAdapter(context, records);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, GrowthRecordHistoryActivity.class);
				intent.putExtra("growthRecord", (Serializable) records.get(position));
				// With backgrounds u1 and u2, a record naming u2 is sent u2. A record naming u3,
				// or naming nothing, is sent u1. An empty background list sends "".
				if (bgImage.getBgImgUrl().size() > 0) {
					if (records.get(position).getBackgroudimag() == null || records.get(position).getBackgroudimag().isEmpty()) {
						intent.putExtra("bgImgUrl", bgImage.getBgImgUrl().get(0).getUrl());
					} else {
						String url = "";
						// The loop keeps scanning after a hit instead of breaking. url stays ""
						// unless some entry equals the record's background.
						for (int i = 0; i < bgImage.getBgImgUrl().size(); i++) {
							url = records.get(position).getBackgroudimag().equals(bgImage.getBgImgUrl().get(i).getUrl()) ? bgImage.getBgImgUrl().get(i).getUrl() : url;
						}
						if(url.isEmpty()){
							intent.putExtra("bgImgUrl", bgImage.getBgImgUrl().get(0).getUrl());
						}else
							intent.putExtra("bgImgUrl", url);
					}
				} else {
					intent.putExtra("bgImgUrl", "");
				}
				// Request code 1 is the case onActivityResult handles.
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	public void initData() {
		tvDate.setOnClickListener(this);
		tvDate2.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The detail screen returns the ids it deleted under "deldats". Each is removed
				// here, and the same list becomes this activity's result, so whichever screen
				// opened this list can drop them too.
				ArrayList<String> deldats = data.getStringArrayListExtra("deldats");
				for (String deldat : deldats) {
					removeRecordById(deldat);
				}
				Intent backIntent = new Intent();
				backIntent.putStringArrayListExtra("deldats", deldats);
				 setResult(RESULT_OK, backIntent);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	private void removeRecordById(String id) {
		// Scans from the end and stops at the first hit, so only the last record with that id is
		// removed.
		for (int i = records.size() - 1; i >= 0; i--) {
			if (records.get(i).getId().equals(id)) {
				records.remove(i);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_date:
			// The picker's range runs from a fixed start to the current moment and opens on today,
			// because selectedDate is passed both as the range end and as the selection.
			Calendar selectedDate = Calendar.getInstance();
			Calendar startDate = Calendar.getInstance();
			startDate.set(2015, 9, 10);
			Calendar endDate = Calendar.getInstance();
			endDate.set(2017, 6, 31);
			// showDatePicker reassigns datePicker, so show() acts on the picker just built for
			// this field.
			showDatePicker(tvDate, context, v, startDate, selectedDate, selectedDate);
			datePicker.show();
			break;
		case R.id.tv_date2:
			selectedDate = Calendar.getInstance();
			startDate = Calendar.getInstance();
			startDate.set(2015, 9, 10);
			endDate = Calendar.getInstance();
			endDate.set(2017, 6, 31);
			showDatePicker(tvDate2, context, v, startDate, selectedDate, selectedDate);
			datePicker.show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops background music before the activity is torn down.
		BackgroundSoundPlayer.stopBgm();
		super.onDestroy();

	}

	private void loadRecords() {
		com.loopj.android.http.AsyncHttpClient parmas = new com.loopj.android.http.AsyncHttpClient();
		String url = "/bbrecord/queryOfCurrStaff";
		// The range is read from the text views, so a date chosen in the picker is used by the
		// load it triggers.
		String strJson = buildQueryParams(tvDate.getText().toString(), tvDate2.getText().toString()).toString();
		AppLogger.info("GrowthRecordHistoryListActivity","params->"+strJson);
		InitAsyncHttp.post(parmas, context, url, strJson, new MyAsyncHttpResponseHandler(context,url, strJson) {
			@Override
			public void onStart() {
				super.onStart();
				AppLogger.info("onSuccessesss", "请求成功xxxxxxxx：");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// If the base handler parsed an API result from the failed response, its data is
				// still shown. Otherwise parseRecords(null) fails inside its catch, leaving an
				// empty list and the no-data text visible.
				if (getApiCallResult() != null) {
					handleResult(getApiCallResult());
				} else {
					parseRecords(null);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				String responce = new String(responseBody);
				AppLogger.info("GrowthRecordHistoryListActivity", "Success" + responce);
				if (TextTool.isNotEmpty(responce)) {
					ApiCallResult<Object> apiCallResult = ApiManagerUtil.getCommonApiResult(context, responce);
					// Only a successful result reaches parseRecords. Any other result leaves the
					// list as it was.
					if (apiCallResult.isSuccess()) {
						DialogManager.showTipAndDismiss(apiCallResult.getMsg());
						handleResult(apiCallResult);
					}
				} else {
					AppLogger.error("GrowthRecordHistoryListActivity", "resqonce is null");
					DialogManager.dismissCurrent();
				}
			}

			private void handleResult(ApiCallResult<Object> apiCallResult) {
				parseRecords(apiCallResult.getDataString());
			}
		});
	}
	;

	private JSONObject buildQueryParams(String recorestarttime, String recoreendtime) {
		MyBabyExt babyext = MainFragment.getCurrentBaby(context);
		User user = PrefsUtil.getUser(context);
		JSONObject params = new JSONObject();
		JSONArray arr = new JSONArray();
		// after the swap recoreendtime holds the earlier date, which opens the range
		if (recorestarttime.compareTo(recoreendtime) < 0) {
			String tmp = recorestarttime;
			recorestarttime = recoreendtime;
			recoreendtime = tmp;
		}
		// A JSON failure here is swallowed, and the object built up to that point is returned.
		try {
			params.put("babyid", babyext.getBaby().getId());
			params.put("staffid", user.getUserInfo().getId());
			// The array sent is [earlier day 00:00:00, later day 23:59:59], so both whole days are
			// included. Fields A to B and fields B to A send the same pair. The string compare
			// orders days correctly for the yyyy-MM-dd text the picker writes.
			arr.put(recoreendtime + " 00:00:00");
			arr.put(recorestarttime + " 23:59:59");
			params.put("recoredate", arr);
		} catch (Exception e) {
		}
		return params;
	}

	/**
	 * api返回的data只是一个数组，只需要过滤掉common的外衣就可以了！
	 * 
	 * @param data
	 */
	private void parseRecords(String data) {
		// Clearing comes before parsing, so a reply that fails part-way leaves only the records
		// parsed before the failure.
		records.clear();
		try {
			JSONObject jObj = new JSONObject(data);
			// The data string is itself an object whose "data" field holds the record array. That
			// array is read as text and parsed a second time.
			String datai = jObj.getString("data");
			JSONArray arr = new JSONArray(datai);
			GrowthRecord record;
			for (int i = 0; i < arr.length(); i++) {
				// Gson maps each array element onto a GrowthRecord.
				record = (GrowthRecord) new Gson().fromJson(arr.optString(i), new TypeToken<GrowthRecord>() {
				}.getType());
				records.add(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The no-data text is shown exactly when the list ended up empty, including after a failed
		// parse.
		if(records.size()==0){
			tvNoData.setVisibility(View.VISIBLE);
		}else
			tvNoData.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	private void showDatePicker(final TextView target, Context context, View v, Calendar startDate,
			Calendar endDate, Calendar selectedDate) {
		// onTimeSelect writes the date as yyyy-MM-dd into the target field, then reloads using the
		// current text of both fields.
		datePicker = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				target.setText(sdf.format(date));
				/* 选好之后就应该去请求！ */
				loadRecords();
			}
		})
				.setDate(selectedDate)
				.setRangDate(startDate, endDate)
				.setLayoutRes(R.layout.pickerview_custom_time, new com.bigkoo.pickerview.listener.CustomListener() {
					@Override
					public void customLayout(View v) {
						TextView mTvFinish = (TextView) v.findViewById(R.id.tv_finish);
						ImageView mCancel = (ImageView) v.findViewById(R.id.iv_cancel);
						// With the cancel icon hidden, the finish button is the only visible
						// control in the custom layout.
						mCancel.setVisibility(View.GONE);
						mTvFinish.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// returnData makes the picker deliver its current value to
								// onTimeSelect, which performs the reload. dismiss then closes the
								// picker.
								datePicker.returnData();
								datePicker.dismiss();
							}
						});
						mCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								datePicker.dismiss();
							}
						});
					}
				}).setType(new boolean[] { true, true, true, false, false, false })
				.isCenterLabel(false).build();
	}
}
