/*
 * Lists exam papers, here one hard-coded entry built in initViews, and opens MomExamActivity with
 * a fixed title when any row is tapped. Two header layouts, wired in initData, open the user's
 * error-question list and test-record list through onClick.
 */
package com.welvezo.cvp.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.mom.MomExamActivity;
import com.welvezo.cvp.activity.mom.MyErrorQuestionActivity;
import com.welvezo.cvp.activity.mom.MyTestRecordActivity;
import com.welvezo.cvp.adapter.MomTestAdapter;
import com.welvezo.cvp.entity.MomTestModel;
import com.welvezo.cvp.util.TitleBarUtil;

import java.util.ArrayList;
import java.util.List;

public class MomTestActivity extends BaseActivity implements OnClickListener {

	private ListView listView;
	private MomTestAdapter adapter;

	private LinearLayout errorLayout;
	private LinearLayout recordLayout;

	@Override
	public int getLayoutId() {
		return R.layout.activity_mom_test;
	}

	@Override
	public void initViews() {

		errorLayout = (LinearLayout) findViewById(R.id.ll_mom_test_my_error);
		recordLayout = (LinearLayout) findViewById(R.id.ll_mom_test_my_record);
		TitleBarUtil.setTitleResource(activity,
				R.string.mom_test_title);
		TitleBarUtil.setLeftImageButton(activity,
				R.drawable.back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.list_mom_test);
		// The adapter gets its models only at the end of initViews, so the list stays empty until
		// setModels runs.
		adapter = new MomTestAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The row position is ignored: every row opens the same exam with the same title.
				Intent intent = new Intent(context, MomExamActivity.class);
				intent.putExtra("title", "预防接种知识试题");
				startActivity(intent);
			}
		});

		List<MomTestModel> models = new ArrayList<MomTestModel>();
		MomTestModel model = new MomTestModel();
		model.setTitle("预防接种知识试题");
		models.add(model);

		adapter.setModels(models);
	}

	@Override
	public void initData() {

		// Both layouts share onClick, which picks the target screen by view id.
		errorLayout.setOnClickListener(this);
		recordLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_mom_test_my_error:
			startActivityOf(MyErrorQuestionActivity.class);

			break;
		case R.id.ll_mom_test_my_record:
			startActivityOf(MyTestRecordActivity.class);
			break;
		default:
			break;
		}

	}

}
