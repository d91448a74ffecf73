/*
 * Two-step region picker on one ListView and one adapter. The province field tracks the step: when
 * it is null the list shows provinces, and when it is set the list shows that province's cities.
 * Tapping a row either moves to the city step or returns the result. Back, from the title button
 * or the system key, steps back to provinces before leaving the screen.
 */
package com.welvezo.cvp.city;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.RegionAdapter;
import com.welvezo.cvp.entity.RegionModel;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.dao.RegionDao;

/**
 * 城市选择：先列出省份，点省份列出其城市，点城市返回。
 * 结果码 RESULT_FIRST_USER，extra "city" 为 "省份 城市"。
 */
public class ActivityCitySel extends BaseActivity {

	private ListView listView;
	private RegionAdapter adapter;
	// 已选省份，为空时列表显示省份
	private RegionModel province;

	@Override
	public int getLayoutId() {
		return R.layout.activity_region;
	}

	@Override
	public void initViews() {
		TitleBarUtil.setTitleResource(activity, R.string.title_region_city);
		TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Routing through onBackPressed makes the title back button also step back
						// from cities to provinces.
						onBackPressed();
					}
				});
		listView = (ListView) findViewById(R.id.list);
		// Built with the application context, so the adapter does not keep a reference to this
		// activity.
		adapter = new RegionAdapter(getApplicationContext());
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		adapter.setRegions(RegionDao.getAllProvinces(this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RegionModel model = adapter.getRegion(position);
				// The first tap picks a province and reloads the list with the cities whose parent
				// code is that province's code.
				if (province == null) {
					province = model;
					adapter.setRegions(RegionDao.getCitiesByParentCode(
							ActivityCitySel.this, model.getCode()));
					// Scrolls to the top so the city list does not open at the province list's
					// scroll position.
					listView.setSelection(0);
				} else {
					Intent intent = new Intent();
					// Example: province "P" and city "C" give the extra "P C", with a single space
					// between the names.
					intent.putExtra("city", province.getName() + " " + model.getName());
					// RESULT_FIRST_USER is used as the success code, so callers must check for it
					// and not RESULT_OK.
					setResult(RESULT_FIRST_USER, intent);
					finish();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// 城市列表时返回省份列表
		if (province != null) {
			// Clearing province makes the next tap a province choice again.
			province = null;
			adapter.setRegions(RegionDao.getAllProvinces(this));
		} else {
			super.onBackPressed();
		}
	}
}
