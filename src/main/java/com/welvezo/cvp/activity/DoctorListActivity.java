package com.welvezo.cvp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.DoctorListAdapter;
import com.welvezo.cvp.entity.Doctor;
import com.welvezo.cvp.entity.DoctorBitmap;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.message.MyQuestionMsg;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.cache.BitmapLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问医生列表
 */
public class DoctorListActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout allTab;

	private TextView allTabText;
	private LinearLayout specialTab;
	private TextView specialTabText;

	/**
	 * 问医生列表
	 */
	private ListView doctorListView;

	private DoctorListAdapter doctorAdapter;

	private TextView emptyView;

	/**
	 * 医生列表数据
	 */
	List<DoctorBitmap> doctorBitmaps = new ArrayList<DoctorBitmap>();
	/**
	 * 原始列表数据
	 */
	List<Doctor> doctors = new ArrayList<Doctor>();

	private BitmapLoader imageLoader = null;
	private int pageIndex = 0;

	private int selectedTab = 0;

	@Override
	public final int getLayoutId() {
		return R.layout.activity_doctorlist;
	}

	@Override
	public final void initViews() {

		// Clear any pending attention change so onResume only applies one written after this
		// screen was created.
		PrefsUtil.putString(context, "countAttention", "");

		emptyView = (TextView) findViewById(R.id.tvEmptyDoctor_detail);
		allTab = (LinearLayout) findViewById(R.id.doctorlist_tab1);
		allTabText = (TextView) findViewById(R.id.doctorlist_title_text1);
		specialTab = (LinearLayout) findViewById(R.id.doctorlist_tab2);
		specialTabText = (TextView) findViewById(R.id.doctorlist_title_text2);

		imageLoader = new BitmapLoader(context);
		allTab.setOnClickListener(this);

		TitleBarUtil.setTitle(activity, "问医生");
		doctorListView = (ListView) findViewById(R.id.bbslist);

		TitleBarUtil.setRightButton(activity, R.drawable.ic_qa).setOnClickListener(
				new DoctorListQaClickListener(this));
		doctorAdapter = new DoctorListAdapter(context, doctorBitmaps, doctorListView);
		doctorListView.setAdapter(doctorAdapter);
	}

	@Override
	public final void initListeners() {
		doctorListView.setOnItemClickListener(new DoctorListItemClickListener(this));

		Map<String, String> reqParams = new HashMap<String, String>();
		final String jsonStr = new Gson().toJson(reqParams);
		String url = "/staff/queryStaffForDoctor";
		// No filters are sent; the body is the empty JSON object "{}".
		InitAsyncHttp.post(new AsyncHttpClient(), context, url, jsonStr,
				new QueryDoctorsHttpHandler(this, context, url, jsonStr));
	}

	/**
	 * 获取Json串并转换Doctors
	 */
	static void tramsJsonToDoctors(DoctorListActivity activity, List<Doctor> doctors, String jsondata) {
		// Appends to the given list. On a JSONException, entries parsed before the failure stay.
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			String result = jsonObject.getString("data");
			AppLogger.debug("DoctorListActivity", "result:" + result);
			JSONArray jsonArr = new JSONArray(result);
			for (int i = 0; i < jsonArr.length(); i++) {
				String data = jsonArr.optString(i);
				AppLogger.debug("DoctorListActivity", "result1:" + data);
				doctors.add((Doctor) new Gson().fromJson(data,
						new DoctorTypeToken(activity).getType()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppLogger.debug("DoctorListActivity", "msgs.size():" + doctors.size());
	}

	/**
	 * 重新生成医生列表(doctorBitmaps)
	 */
	final void refreshDoctorList() {
		// 清除原有数据
		recycleBitmaps();
		doctorBitmaps.clear();
		if (!doctors.isEmpty()) {
			emptyView.setVisibility(View.GONE);

			ArrayList<MyQuestionMsg> msgs = new ArrayList<MyQuestionMsg>();
			// Unread counts are read once per rebuild and matched to each doctor below.
			MessageUtil.readMyQuestionMsgs(msgs, context);
			for (int i = 0; i < doctors.size(); i++) {
				Doctor doctor = doctors.get(i);
				boolean included = false;
				// Tab 0 lists profession 1 and tab 1 lists profession 2; every other profession is
				// hidden on both tabs.
				if (selectedTab == 0) {
					included = (doctor.getProfession() == 1);
				} else {
					included = (doctor.getProfession() == 2);
				}
				if (!included)
					continue;
				DoctorBitmap db = new DoctorBitmap();
				db.setDoctor(doctor);
				bindMessageCount(db, msgs, doctor.getId());
				doctorBitmaps.add(db);
			}
			doctorAdapter.reset();
			doctorAdapter.notifyDataSetChanged();
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 绑定消息数量
	 */
	private static void bindMessageCount(DoctorBitmap db, List<MyQuestionMsg> msgs,
			String doctorId) {
		// The first message matching the doctor wins. With no match the count becomes 0 and the
		// message id is left as it was.
		for (MyQuestionMsg aq : msgs) {
			if (doctorId.equals(aq.getDoctorId())) {
				db.setNumNewMsg(aq.getNotReadCount());
				db.setIdMsg(aq.getId());
				return;
			}
		}
		db.setNumNewMsg(0);
	}

	@Override
	protected void onResume() {
		// 更新回退数据
		ArrayList<MyQuestionMsg> msgs = new ArrayList<MyQuestionMsg>();
		MessageUtil.readMyQuestionMsgs(msgs, context);
		// Unread counts can change while another screen is open, so they are rebound on every
		// resume.
		for (int i = 0; i < doctorBitmaps.size(); i++) {
			DoctorBitmap db = doctorBitmaps.get(i);
			bindMessageCount(db, msgs, db.getDoctor().getId());
		}
		doctorAdapter.notifyDataSetChanged();

		String countAttention = PrefsUtil.getString(context, "countAttention");

		// A non-empty value marks a pending attention change. Attention_position must be a valid
		// index into doctorBitmaps. The value is cleared so the change is applied only once.
		if (countAttention != null && !countAttention.isEmpty()) {
			int position1 = PrefsUtil.getIntOrZero(context, "Attention_position");
			boolean isAttention = PrefsUtil.getBoolean(context, "isAttention");

			DoctorBitmap doctorHZ = doctorBitmaps.get(position1);
			doctorHZ.getDoctor().setIsAttention(isAttention);
			doctorHZ.getDoctor().setCountAttention(countAttention);
			PrefsUtil.putString(context, "countAttention", "");
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		recycleBitmaps();

		super.onDestroy();
	}

	private void recycleBitmaps() {
		for (DoctorBitmap tmp : doctorBitmaps) {
			Bitmap bitmap = tmp.getIconHead();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.doctorlist_tab1:
			// Tapping the tab that is already selected does nothing; there is no rebuild.
			if (selectedTab != 0) {
				selectedTab = 0;
				allTab.setBackgroundResource(R.drawable.bg_tab3_left);
				allTabText.setTextColor(0xff69bf3a);

				specialTab.setBackgroundColor(0xff69bf3a);
				specialTabText.setTextColor(0xffffffff);

				refreshDoctorList();
			}
			break;
		case R.id.doctorlist_tab2:
			if (selectedTab != 1) {
				selectedTab = 1;
				specialTab.setBackgroundResource(R.drawable.bg_tab3_left);
				specialTabText.setTextColor(0xff69bf3a);

				allTab.setBackgroundColor(0xff69bf3a);
				allTabText.setTextColor(0xffffffff);

				refreshDoctorList();
			}
			break;
		}
	}
}
