/*
 * Lists the questions of the vaccination doctor column using AskDoctorSampleAdapter, while the
 * title bar's send button opens SendQuestionsActivity. initData attaches the row click listener to
 * the listView set in initViews, so initViews must have run first. A tapped row's position is
 * passed on to AskDoctorDetailActivity, which uses it to pick its sample question.
 */
package com.welvezo.cvp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.AskDoctorSampleAdapter;
import com.welvezo.cvp.util.TitleBarUtil;

/**
 * 疫苗接种医生专栏问题列表
 */
public class AskVacActivity extends BaseActivity {

	private AskDoctorSampleAdapter adapter;
	private ListView listView;
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_ask_vac;
	}

	@Override
	public void initViews() {
		showTitle("疫苗接种医生专栏");
		TitleBarUtil.setRightImageButton(activity, R.drawable.icon_nav_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,SendQuestionsActivity.class));
			}
		});
		listView = (ListView) findViewById(R.id.lv_ask_vac);
		adapter = new AskDoctorSampleAdapter(context);
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long arg3) {
				Intent intent = new Intent();
				// The key "position" must match what AskDoctorDetailActivity reads, and the row
				// index maps straight onto its sample arrays.
				intent.putExtra("position", position);
				intent.setClass(context, AskDoctorDetailActivity.class);
				startActivity(intent);
			}
			
		});
	}
}
