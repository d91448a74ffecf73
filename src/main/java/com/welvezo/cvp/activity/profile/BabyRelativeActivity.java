package com.welvezo.cvp.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.BabyRelativeAdapter;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.TitleBarUtil;

/**
 * Shows a list of relationship options and returns the user's choice. The current choice arrives
 * as the relPos extra and is handed to BabyRelativeAdapter. Tapping a row returns its 1-based
 * number as the int "Region" inside the "Key" bundle with result code 20. The back button finishes
 * without setting a result.
 */
public class BabyRelativeActivity extends BaseActivity {
	private ListView relativeList;

	private BabyRelativeAdapter adapter;

	private int selectedPosition = -1;

	@Override
	public int getLayoutId() {
		return R.layout.activity_babyrelative;
	}

	@Override
	public void initViews() {
		Intent intent = getIntent();
		// Falls back to -1 when the caller sends no relPos extra.
		this.selectedPosition = intent.getIntExtra("relPos", -1);
		// 标题
		TitleBarUtil.setTitleResource(activity, R.string.editAcc_relative);
		// 监听左上角返回按钮
		ImageButton leftImageButton = TitleBarUtil.setLeftImageButton(activity,
				R.drawable.title_back);
		leftImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				ActivityTransitionUtil.overridePageTransition(
						2, activity);
			}
		});
		// 列表
		relativeList = (ListView) findViewById(R.id.lv_babyrelative);
		// 适配
		adapter = new BabyRelativeAdapter(context, selectedPosition);
		relativeList.setAdapter(adapter);
	}

	@Override
	public void initData() {

		relativeList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				// List positions start at 0, so tapping the first row returns 1.
				bundle.putInt("Region", pos + 1);
				intent.putExtra("Key", bundle);
				// Reuses the launching Intent, so the caller gets back its own extras plus the
				// "Key" bundle.
				setResult(20, intent);
				finish();
				ActivityTransitionUtil.overridePageTransition(
						2, activity);
			}
		});

	}

}
