/*
 * Shows the bookable slots for a vaccination date in a grid and returns the selected "start-end"
 * interval to the caller. initViews binds an AppointDateAdapter to serveInfoList before posting
 * the company id and date to /worker/queryCanBooking, and the response handler refills that same
 * list in place and notifies the adapter. Taps only move the adapter's selected position. The
 * next-step button in initData reads that position back to pick the item and check its count.
 */
package com.welvezo.cvp.activity.main;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.AppointDateAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.VaccreServeInfo1;
import com.welvezo.cvp.entity.WorkModel;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AppointmentDateActivity2 extends BaseActivity {
	
	private GridView timeGridView;

	private AppointDateAdapter gridAdapter;
	
	private WorkModel workModel;
	
	/**
	 * Shared with gridAdapter from its construction on, so it must be changed in place, never
	 * reassigned, or the grid would keep showing the old list.
	 */
	private List<VaccreServeInfo1> serveInfoList = new ArrayList<VaccreServeInfo1>();
	
	private Button nextStepButton;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_appoint_date2;
	}

	@Override
	public void initViews() {
		showTitle("接种时间");
		TitleBarUtil.setRightButtonTextString(activity, "");

		// Clears any interval stored on appController by an earlier visit.
		appController.setApptTimeInterval("");
		String dateParam = getIntent().getStringExtra("data");
		
		workModel = appController.getWorkModel();
		if (workModel != null){
			// No work model means no request, and the grid stays empty.
			getServerInfo("" + workModel.getCompanyId(), dateParam);
		}else{
			AppLogger.error(getClassName(), "initView:信息不够 ");
		}
		timeGridView = (GridView) findViewById(R.id.elv_appoint_date);
		nextStepButton = (Button) findViewById(R.id.next_step);
		// The adapter starts on the empty list, which the response handler fills later.
		gridAdapter = new AppointDateAdapter(context, serveInfoList);
		timeGridView.setAdapter(gridAdapter);
		timeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (gridAdapter != null) {
					// notifyDataSetChanged redraws the cells so the new selection can show.
					gridAdapter.setSelectedPosition(position);
					gridAdapter.notifyDataSetChanged();
				}
			}
		});
		
	}

	/**
	 * Same endpoint as the list screen, but reads "vaccreServeInfo1", an array of objects with
	 * startTime, endTime and count. Parse errors are logged and told to the user, and a failure before parsing leaves the
	 * grid unchanged.
	 */
	private void getServerInfo(String id, String date) {
		String json = buildRequestJson(id, date);
		final AsyncHttpClient params = new AsyncHttpClient();
		InitAsyncHttp.post(params, context, "/worker/queryCanBooking", json, new MyAsyncHttpResponseHandler(context, "/worker/queryCanBooking", json) {

			@Override
			public void onSuccess(int fucntionId, Header[] headers, byte[] bytes) {
				String successString = new String(bytes);
				AppLogger.error(getClassName(), "getServerInfo:onSuccess:successString = " + successString);
				ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, successString);
				if (result.getErrorCode() == 0) {
					try {
						JSONObject mJsonObject = new JSONObject(result.getDataString());
						mJsonObject = mJsonObject.getJSONObject("data");
						JSONArray mJsonArray = mJsonObject.getJSONArray("vaccreServeInfo1");
						if (mJsonArray != null && mJsonArray.length() > 0) {
							// Refills serveInfoList in place; the adapter is only notified when at
							// least one item was read.
							parseServeInfoList(mJsonArray);
							
							if (serveInfoList.size() > 0){
								gridAdapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						AppLogger.error(getClassName(), "getServerInfo:parse error = " + e);
						Toast.makeText(context, "网络加载失败", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}

	private void parseServeInfoList(JSONArray itemsArray) {
		// Clearing first drops the slots from an earlier response.
		serveInfoList.clear();
		// Any exception while reading an item is swallowed here, so a bad item ends the loop with
		// the earlier items kept and no message shown.
		try{
			for (int i = 0; i < itemsArray.length(); ++i){
				// Each element must be an object; getString throws if startTime, endTime or count
				// is absent.
				JSONObject itemObject = (JSONObject) itemsArray.get(i);
				VaccreServeInfo1 vaccreServeInfo = new VaccreServeInfo1();
				vaccreServeInfo.setStartTime(itemObject.getString("startTime"));
				vaccreServeInfo.setEndTime(itemObject.getString("endTime"));
				vaccreServeInfo.setCount(itemObject.getString("count"));
				serveInfoList.add(vaccreServeInfo);
			}
		}catch(Exception e){
		}
	}
	
	private String buildRequestJson(String id, String date) {
		String jsonString = "{}";
		try {
			// The body is {"companyId":id,"date":date}, and "{}" is sent if building it fails.
			JSONStringer js = new JSONStringer().object().key("companyId").value(id).key("date").value(date).endObject();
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
				// -1 means no cell has been tapped yet; any other value indexes serveInfoList,
				// since the adapter shows that same list.
				int mSelectedPosition = gridAdapter.getSelectedPosition();
				if (mSelectedPosition != -1){
					VaccreServeInfo1 itemInfo = serveInfoList.get(mSelectedPosition);
					// A count of zero or less is refused. The result string joins
					// start and end, e.g. "08:00-08:30", and is returned with result code 4.
					if(Integer.valueOf(itemInfo.getCount()) <= 0){
						Toast toast = Toast.makeText(context,"当前时间段的票数不足,不可预约",2000);
						toast.show();
					}else{
						Intent intent = new Intent();
						intent.putExtra("ApptTimeModel", itemInfo.getStartTime() + "-" + itemInfo.getEndTime());
						setResult(4, intent);
						finish();
					}
				}else {
					Toast toast = Toast.makeText(context, "请选择接种时间", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
	}
}
