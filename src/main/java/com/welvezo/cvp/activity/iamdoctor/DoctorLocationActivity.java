/*
 * Lists the companies in the region chosen earlier and returns the one the user taps to the caller
 * as a whole VacLocationModel under "District", with result code 2. loadLocations builds a JSON
 * body from the app controller's stored region and the baby id from the intent, then posts it. A
 * successful reply is parsed into a new list, which goes to the adapter through setItems. If no
 * region is stored, the user gets a toast and the request is still sent with an empty body.
 */
package com.welvezo.cvp.activity.iamdoctor;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.ItemAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.VacLocationModel;
import com.welvezo.cvp.entity.VacRegionModel;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DoctorLocationActivity extends BaseActivity {
	private ListView listView;
	private ItemAdapter locationAdapter;
	private List<VacLocationModel> locations;
	private String source = "";
	private String babyId;

	@Override
	public int getLayoutId() {
		return R.layout.activity_vac_location;
	}

	@Override
	public void initViews() {
		source = getIntent().getStringExtra("from");
		// The baby id is read as a String extra; if it is missing it stays null and is written
		// into the request as null.
		babyId = getIntent().getStringExtra("childId");

		// Must run before the adapter is built, because it assigns the locations list that
		// ItemAdapter is constructed with.
		loadLocations();

		showTitle(R.string.title_appointment_vacc);
		listView = (ListView) findViewById(R.id.lv_vac_location);
		// 设置adapter
		locationAdapter = new ItemAdapter(context, locations);
		listView.setAdapter(locationAdapter);

		TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public void initData() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				VacLocationModel location = locationAdapter
						.getModel(position);
				Intent intent = new Intent();
				intent.putExtra("District", location);
				setResult(2, intent);
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void loadLocations() {
		// Empty when no region is stored; the request is still posted with that empty body.
		final String param = buildRegionRequest();
		locations = new ArrayList<VacLocationModel>();
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context,
				"/company/queryCompanyForRegion", param,
				new MyAsyncHttpResponseHandler(context,
						"/company/queryCompanyForRegion", param) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String responce = new String(responseBody);
						if (TextTool.isNotEmpty(responce)) {
							AppLogger.error(getClassName(), "successParam:"
									+ responce);
							ApiCallResult<Object> apiResult = ApiManagerUtil
									.getCommonApiResult(context, responce);
							try {
								// The data string must hold a "data" field that is a JSON array,
								// or getJSONArray throws and the list stays as it was.
								JSONObject jsonObject = new JSONObject(apiResult
										.getDataString());
								AppLogger
										.error(getClassName(),
												"object = "
														+ jsonObject.toString());
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");
								// Gson builds a new list rather than filling the old one, so the
								// adapter only sees it through setItems below.
								locations = new Gson()
										.fromJson(jsonArray.toString(),
												new TypeToken<List<VacLocationModel>>() {
												}.getType());
							} catch (JSONException e) {
								e.printStackTrace();
							}

							AppLogger
									.error(getClassName(), "mVacLocationModels.size = "
											+ locations.size());
							AppLogger.error(getClassName(),
									"mVacLocationModels:"
											+ locations.toString());
							// An empty result keeps whatever the adapter already shows, which is
							// empty at first.
							if (locations.size() > 0) {
								locationAdapter.setItems(locations);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Logs the error body and shows the error text in a toast; the list is
						// left unchanged.
						if (null != responseBody) {
							String param = new String(responseBody);
							AppLogger.error(getClassName(), "param" + param);
						}

						if (null != error) {
							String param = error.toString();
							AppLogger.error(getClassName(), "param2" + param);
							DialogUtil.showToast(context, param, 0);
						}
					}

				});
	}

	/**
	 * Builds {"regionId":<int>,"babyId":<string>}; for example, region id 12 and baby "7" give
	 * {"regionId":12,"babyId":"7"}.
	 */
	private String buildRegionRequest() {
		String param = "";
		VacRegionModel region = appController.getVacRegionLocation();
		if (null != region) {
			// The cast turns the region id from getId into an int before it goes into the JSON.
			int regionId = (int) region.getId();
			try {
				param = new JSONStringer().object().key("regionId")
						.value(regionId).key("babyId").value(babyId)
						.endObject().toString();
				AppLogger.error(getClassName(), "json:" + param);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			// Without a stored region, the user is prompted to pick a province and city, and an
			// empty string is returned.
			DialogUtil.showToast(context, "还没有选择所在省市", 0);
		}
		return param;
	}

}
