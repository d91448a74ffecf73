/*
 * Lets the user choose a hospital department and returns it to the caller under the "District"
 * extra with result code 2. initDepartments creates the shared department list and starts an
 * asynchronous server request, and the adapter is then built on that same list. When the reply
 * arrives, parseDepartments appends to the list and tells the adapter to refresh. The right title
 * button opens an input dialog, and whatever the user types is returned the same way.
 */
package com.welvezo.cvp.activity.iamdoctor;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.DepartmentDoctorAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.DepartmentDoctor;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorDepartmentActivity extends BaseActivity {
	private ListView listView;
	private DepartmentDoctorAdapter departmentAdapter;
	private List<DepartmentDoctor> departments;
	private String source = "";
	private int childId;

	@Override
	public int getLayoutId() {
		return R.layout.activity_vac_location;
	}

	@Override
	public void initViews() {
		source = getIntent().getStringExtra("from");
		// Falls back to 0 if the intent has no "childId" extra.
		childId = getIntent().getIntExtra("childId", 0);
		// Must run before the adapter is built, because it creates the departments list that the
		// adapter is given and that parseDepartments later appends to.
		initDepartments();

		showTitle(R.string.title_appointment_vacc);
		listView = (ListView) findViewById(R.id.lv_vac_location);
		// 设置adapter
		departmentAdapter = new DepartmentDoctorAdapter(context, departments);
		listView.setAdapter(departmentAdapter);

		TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TitleBarUtil.setRightImageButton(activity, R.drawable.bi)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogUtil.showMultiLineInputDialog("请输入你所属的科室", context, "请输入你所属的科室：", new DialogUtil.InputCallback() {
							@Override
							public void onInput(String input) {
								returnDistrict(input);
							}
						});

					}
				});
	}

	/**
	 * Uses the same "District" key and result code 2 as a list pick, so the caller handles typed
	 * and picked departments alike.
	 */
	private void returnDistrict(String input) {

		Intent intent = new Intent();
		intent.putExtra("District", input);
		setResult(2, intent);
		finish();
	}

	@Override
	public void initData() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only the department's Sname goes back to the caller.
				DepartmentDoctor department = departmentAdapter
						.getDoctor(position);
				Intent intent = new Intent();
				intent.putExtra("District", department.getSname());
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

	private void initDepartments() {
		departments = new ArrayList<DepartmentDoctor>();
		loadDepartments(this);
	}

	public void loadDepartments( final Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		Gson gson = new Gson();
		// An empty map serializes to "{}", so the request carries no filter.
		String param = gson.toJson(params);

		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context,
				"/doctorAudit/queryHospitalDepartment", param,
				new MyAsyncHttpResponseHandler(context,
						"/doctorAudit/queryHospitalDepartment", param, false) {

					// Left empty and without a call to super, so the base handler's start behavior
					// does not run for this request.
					@Override
					public void onStart() {
					}

					// Only successful, non-empty replies are parsed; anything else leaves the list
					// empty.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						if (TextTool.isNotEmpty(result)) {
							ApiCallResult<Object> commonApiResult = ApiManagerUtil
									.getCommonApiResult(context, result);
							if (commonApiResult.isSuccess()) {
								parseDepartments(commonApiResult.getDataString());
							}
						}
					}

				});
	}

	// 解析科室信息
	private void parseDepartments(String result) {
		// Expects {"data":[...]}, and Gson turns each array element into a DepartmentDoctor.
		try {
			JSONObject jsonObject = new JSONObject(result);
			String key = "data";

			String dataString = jsonObject.getString(key);
			JSONArray jsonArray = new JSONArray(dataString);
			for (int i = 0; i < jsonArray.length(); i++) {
				String item = jsonArray.optString(i);

				DepartmentDoctor department = new Gson()
						.fromJson(item, new TypeToken<DepartmentDoctor>() {
						}.getType());
				departments.add(department);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a JSONException, so items appended before the error are still shown.
		departmentAdapter.notifyDataSetChanged();
	}

}
