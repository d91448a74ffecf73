/*
 * Lists the current user's appointments and opens a detail screen for any one of them. initViews
 * reads the token and the current baby's user id and creates the empty lists. It then starts an
 * AppointmentRequest whose success callback hands apptList to the adapter and toggles the
 * empty-state text. Tapping a row launches MyApptDetailActivity for a result, passing that row's
 * model and position. When the detail screen returns the cancel code, onActivityResult removes the
 * row at that position and refreshes the list.
 */
package com.welvezo.cvp.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApptResultInfoModel;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.BaseListAdapter;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 我的预约 <br> */
public class MyApptActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the detail screen; onActivityResult checks only the result code, not this
	 * value.
	 */
	public static int requestCode = 1;

	private ListView listView;
	private TextView emptyView;
	private BaseListAdapter adapter;
	private String token, userId;
	/**
	 * resultList and apptMap are only handed to AppointmentRequest; this class never reads them.
	 */
	private List<ApptResultInfoModel> resultList;
	private Map<String, ApptResultInfoModel> apptMap;
	/** 预约列表 */
	private List<ApptResultInfoModel> apptList;

	@Override
	public int getLayoutId() {
		return R.layout.activity_myappt;
	}

	@Override
	public void initViews() {
		loadUserInfo();
		// loadAppts runs before adapter and emptyView are assigned below, so its onSuccess
		// callback must not run before initViews completes.
		loadAppts();

		showTitle("我的预约");

		emptyView = (TextView) findViewById(R.id.tv_nodata);
		listView = (ListView) findViewById(R.id.lv_myappt);

		adapter = new BaseListAdapter<ApptResultInfoModel>(context, apptList, R.layout.adapter_my_appt) {

			@Override
			public void convert(ViewHolder holder, ApptResultInfoModel model) {
				String endtime = DateUtil.reformatDate(DateUtil.minutePattern, model.getEndtime1());
				// Keeps the text from index 11 onward, so an end time that begins with a date and
				// a space (11 characters) shows only its time part after the full start and "~".
				if (endtime.length() > 11) {
					endtime = endtime.substring(11, endtime.length());
				}
				holder.setText(R.id.tv_myappt_name, model.getBabyName());
				holder.setText(R.id.tv_myappt_date,
						DateUtil.reformatDate(DateUtil.minutePattern, model.getStarttime1()) + "~" + endtime);
				holder.setText(R.id.tv_myappt_locattion, model.getName());
			}
		};

		listView.setAdapter(adapter);

		if (apptList.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, MyApptDetailActivity.class);
				Bundle bundle = new Bundle();
				// The adapter shows this same apptList, so the clicked position indexes the model
				// shown in that row.
				bundle.putSerializable(MyApptDetailActivity.extraModelInfo, (Serializable) apptList.get(position));
				intent.putExtras(bundle);
				intent.putExtra(MyApptDetailActivity.extraFlag, 1);
				intent.putExtra("position", position);
				startActivityForResult(intent, requestCode);
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The detail screen sends back the row position; -1 or an index past the end of the list
		// removes nothing and only logs an error.
		if (resultCode == MyApptDetailActivity.resultCancelCode) {
			int position = data.getIntExtra("position", -1);
			if (position != -1 && position < apptList.size()) {
				apptList.remove(position);
				adapter.notifyDataSetChanged();

				if (apptList.size() <= 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			} else {
				AppLogger.error(getClassName(), "onActivityResult:MYAPPT_DETAIL_ACTIVITY_RESULT_CODE:无效position");
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Leaves token or userId null when no user, token, current baby or user id is found, and the
	 * request receives them as they are; it also creates the three lists, so it must run before
	 * loadAppts.
	 */
	public void loadUserInfo() {
		User user = PrefsUtil.getUser(context);
		if (user != null) {
			AppLogger.info(getClassName(), "user = " + user.toString());

			if (TextTool.isNotEmpty(user.getToken())) {
				token = user.getToken();
				AppLogger.error(getClassName(), "token = [hidden]");
			} else {
				AppLogger.error(getClassName(), "token = null");
			}
		} else {
			AppLogger.error(getClassName(), "user = null");
		}
		MyBabyExt myBady = MainFragment.getCurrentBaby(context);
		if (myBady != null) {
			AppLogger.info(getClassName(), "myBady = " + myBady.toString());

			if (TextTool.isNotEmpty(myBady.getUserId())) {
				userId = myBady.getUserId();
				AppLogger.error(getClassName(), "userId = " + userId);
			} else {
				AppLogger.error(getClassName(), "UserId = null");
			}
		} else {
			AppLogger.error(getClassName(), "myBady = null");
		}

		resultList = new ArrayList<ApptResultInfoModel>();
		apptMap = new HashMap<String, ApptResultInfoModel>();
		apptList = new ArrayList<ApptResultInfoModel>();
	}

	private void loadAppts() {
		new AppointmentRequest(context, resultList, apptMap, apptList, new AppointmentRequest.ApptCallback() {
			@Override
			public void onSuccess() {
				adapter.setData(apptList);

				if (apptList.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError() {
			}
		}).requestAppointments(userId, token);
	}
}
