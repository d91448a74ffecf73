/*
 * Lists regions from RegionDao: all provinces when started without a "RegionModel" extra,
 * otherwise the cities under that region's code. Tapping a province opens another RegionActivity
 * with that province as the extra; at city level taps do nothing. The list is filled in onCreate
 * after super.onCreate, which relies on the adapter already existing from initViews.
 */
package com.welvezo.cvp.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.RegionAdapter;
import com.welvezo.cvp.entity.RegionModel;
import com.welvezo.cvp.util.ActivityStack;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.dao.RegionDao;

import java.util.List;

public class RegionActivity extends BaseActivity {

	protected ListView listView;
	protected RegionAdapter adapter;
	protected ImageView backButton;
	private RegionModel parentRegion;

	@Override
	public int getLayoutId() {
		return R.layout.activity_region;
	}

	@Override
	public void initViews() {
		TitleBarUtil.setTitleResource(activity, R.string.title_region_city);
		backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
		
		listView = (ListView)findViewById(R.id.list);
		adapter = new RegionAdapter(getApplicationContext());
		listView.setAdapter(adapter);
	}
	

	@Override
	public void initData() {
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RegionModel model = adapter.getRegion(position);
				// Only the top-level province list navigates; in the nested city instance
				// parentRegion is set, so taps are ignored.
				if (parentRegion == null) {
					Intent intent = new Intent(RegionActivity.this, RegionActivity.class);
					intent.putExtra("RegionModel", model);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each instance, at either level, is registered with ActivityStack.
		ActivityStack.pushActivity(this);
		Intent intent = getIntent();
		if (intent.hasExtra("RegionModel")) {
			parentRegion = (RegionModel)intent.getSerializableExtra("RegionModel");
		}
		List<RegionModel> regions = null;
		// The extra decides the level: a parent region means show its cities by code, none means
		// show provinces.
		if (parentRegion != null) {
			regions = RegionDao.getCitiesByParentCode(this, parentRegion.getCode());
		} else {
			regions = RegionDao.getAllProvinces(this);
		}
		adapter.setRegions(regions);
	}
}
