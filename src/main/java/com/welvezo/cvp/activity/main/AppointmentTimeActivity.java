/*
 * Lets the user pick a time slot from the work model's open times and returns the chosen
 * ApptTimeModel with result code 4. initViews first builds timeModels from appController's work
 * model, then binds them to a grid whose cells show each time and a remaining count. initData
 * makes a tap return the tapped model.
 */
package com.welvezo.cvp.activity.main;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApptTimeModel;
import com.welvezo.cvp.entity.WorkModel;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.BaseListAdapter;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.ViewHolder;
import com.welvezo.cvp.util.schedule.WorkModeHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择预约的时间段
 */
public class AppointmentTimeActivity extends BaseActivity {

	private List<ApptTimeModel> timeModels;

	private GridView timeGridView;

	private WorkModel workModel;

	private List<String> openTimeStrings;

	private BaseListAdapter<ApptTimeModel> timeAdapter;

	@Override
	public int getLayoutId() {
		return R.layout.activity_appointmenttime;
	}

	@Override
	public void initViews() {

		// Must run before the adapter is built, since the adapter receives timeModels.
		initTimeModels();

		timeAdapter = new BaseListAdapter<ApptTimeModel>(context, timeModels,
				R.layout.adapter_appt_time) {

			@Override
			public void convert(ViewHolder viewHolder, ApptTimeModel item) {
				viewHolder.setText(R.id.tv_adapter_appt_time_time, item.getTime());
				viewHolder.setText(R.id.tv_adapter_appt_time_times, "剩余" + item.getRemainNumber() + "张");
			}

		};

		timeGridView = (GridView) findViewById(R.id.gv_appoint_time);
		timeGridView.setAdapter(timeAdapter);
		timeAdapter.setData(timeModels);
	}

	@Override
	public void initData() {
		timeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The cast requires ApptTimeModel to be Serializable, or the tap throws a
				// ClassCastException.
				intent.putExtra("ApptTimeModel", (Serializable)timeModels.get(position));
				setResult(4, intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// closeActivity finishes again and turns off the exit animation with
		// overridePendingTransition(0, 0).
		closeActivity();
	}

	private void closeActivity() {
		finish();
		overridePendingTransition(0, 0);
	}

	private void initTimeModels() {

		timeModels = new ArrayList<ApptTimeModel>();
		workModel = appController.getWorkModel();
		// Without a work model, or without parsable open times, the grid stays empty.
		if (workModel != null){
			parseOpenTimes();
			AppLogger.error(getClassName(), "init():mWorkModel" + workModel.toString());
			AppLogger.error(getClassName(), "init():openTimeStrings" + openTimeStrings);
			if (openTimeStrings != null) {
				for (int i = 0; i < openTimeStrings.size(); i ++) {
					ApptTimeModel model = new ApptTimeModel();
					model.setTime(openTimeStrings.get(i));
					// Every slot shows a fixed remaining count of 10; no per-slot count is read.
					model.setRemainNumber("10");
					timeModels.add(model);
				}
			}
		}

	}

	private void parseOpenTimes() {
		if (TextTool.isNotEmpty(workModel.getOpenTime())) {//有时间
			// Only an open-time string containing ';' is handed to WorkModeHelper.parseStrings;
			// anything else is logged and leaves openTimeStrings null.
			if (workModel.getOpenTime().contains(";")) {
				openTimeStrings = WorkModeHelper.parseStrings(workModel.getOpenTime());
			} else {
				AppLogger.error(getClass().getName(), "getOpenTime()无法解析");
			}
		} else {
			AppLogger.error(getClass().getName(), "mWorkModel.getOpenTime() is null");
		}
	}
	


}
