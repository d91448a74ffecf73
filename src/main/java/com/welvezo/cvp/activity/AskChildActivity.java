/*
 * Lists child-health doctors taken from AskDoctorData in a ListView. The title bar's send button
 * opens SendQuestionsActivity. Tapping a row opens AskDoctorChildDetailActivity with that doctor
 * model as an extra. initViews sets the adapter, and initData then attaches the row listener that
 * reads the same doctorList.
 */
package com.welvezo.cvp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.AskDoctorAdapter;
import com.welvezo.cvp.entity.AskDoctorModel;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.AskDoctorData;
import com.welvezo.cvp.util.TitleBarUtil;

import java.io.Serializable;
import java.util.List;

public class AskChildActivity extends BaseActivity {
	private ListView listView;
	private List<AskDoctorModel> doctorList;
	private AskDoctorAdapter adapter;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_ask_child;
	}

	@Override
	public void initViews() {
		showTitle("儿童保健医生专栏");
		TitleBarUtil.setRightImageButton(activity, R.drawable.icon_nav_send)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, SendQuestionsActivity.class);
						startActivity(intent);
					}
				});
		listView = (ListView) findViewById(R.id.lv_ask_child);
		doctorList = AskDoctorData.getAskDoctorList();
		adapter = new AskDoctorAdapter(context, doctorList);
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// A null entry is only logged. The detail screen still opens, without the model
				// extra.
				if (doctorList.get(position) != null) {
					Bundle bundle = new Bundle();
					// The cast needs AskDoctorModel to implement Serializable, or a
					// ClassCastException is thrown at run time. The key must match the one the
					// detail screen reads.
					bundle.putSerializable(
							"AskChildFragment.askDoctor.model",
							(Serializable) doctorList.get(position));
					intent.putExtras(bundle);
				} else {
					AppLogger.error("AskChildFragment",
							"position " + position + " = null");
				}
				intent.setClass(context, AskDoctorChildDetailActivity.class);
				startActivity(intent);
			}
		});
	}

}
