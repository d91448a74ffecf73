/*
 * Shows baby records from a query result and opens one for viewing or editing. The "data" extra is
 * parsed into the babies list before the adapter is bound to it. A tap opens either
 * VaccineRateTableInputActivity, when the "from" mode is MODE_VISIT_ATTENTION, or
 * BabyDetailActivity. It passes the tapped baby and the mode, and remembers the tapped position.
 * When that screen returns RESULT_OK, its "baby" extra replaces the entry at that position and the
 * list redraws.
 */
package com.welvezo.cvp.activity.iamdoctor;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.iamdoctor.vaccinerate.VaccineRateTableInputActivity;
import com.welvezo.cvp.entity.DoctorBaby;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.cache.BitmapLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryResultListActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Index of the most recently opened entry; onActivityResult writes the returned baby back to
	 * this index.
	 */
	protected int selectedPosition = 0;

	private List<DoctorBaby> babies = new ArrayList<DoctorBaby>();
	private BabyListAdapter adapter;
	/**
	 * One intent is reused for every tap; its class and extras are overwritten each time.
	 */
	private Intent resultIntent;

	private int fromType;

	@Override
	public int getLayoutId() {
		return R.layout.activity_baby_setting;
	}

	@Override
	public void initViews() {

		// Without a "from" extra the mode defaults to MODE_CASE, which opens BabyDetailActivity.
		fromType = getIntent().getIntExtra("from", XiaXiangQueryActivity.MODE_CASE);
		String json = getIntent().getStringExtra("data");
		// Fills the list in place before the adapter is created, so no notifyDataSetChanged call
		// is needed at startup.
		parseBabyList(babies, json);

		resultIntent = new Intent();

		TitleBarUtil.setTitle(activity, "查询结果");
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				ActivityTransitionUtil.overridePageTransition(2, activity);
			}
		});

		listView = (ListView) findViewById(R.id.lv_babysetting);

		loadingDialog = new BitmapLoader(context);

		adapter = new BabyListAdapter(context, babies);
		listView.setAdapter(adapter);

	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (fromType == XiaXiangQueryActivity.MODE_VISIT_ATTENTION) {
					resultIntent.setClass(context, VaccineRateTableInputActivity.class);
					resultIntent.putExtra("from", fromType);
					resultIntent.putExtra("baby", (Serializable) babies.get(position));
					selectedPosition = position;
					startActivityForResult(resultIntent, 0);
				} else {
					resultIntent.setClass(context, BabyDetailActivity.class);
					resultIntent.putExtra("from", fromType);
					resultIntent.putExtra("baby", (Serializable) babies.get(position));
					selectedPosition = position;
					startActivityForResult(resultIntent, 0);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLogger.info("user_i", "onActivityResult=" + resultCode);
		// Any other result code leaves the list unchanged.
		if (resultCode == RESULT_OK) {
			DoctorBaby doctorBabyModel = (DoctorBaby) data.getSerializableExtra("baby");
			babies.set(selectedPosition, doctorBabyModel);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * "data" is read as a string and parsed again as an array, and each element is mapped with
	 * Gson; on a JSONException, the babies already added stay in the list.
	 */
	private void parseBabyList(List<DoctorBaby> list, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String jsonStr = jsonObject.getString("data");
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				String object = jsonArray.optString(i);
				DoctorBaby doctorBabyModel = new Gson().fromJson(object, new TypeToken<DoctorBaby>() {
				}.getType());
				list.add(doctorBabyModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
