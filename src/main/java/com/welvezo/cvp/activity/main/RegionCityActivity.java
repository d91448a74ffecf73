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
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.dao.RegionDao;

import java.util.List;

/**
 * Shows the cities of the province passed in the "RegionModel" extra and, on a tap, returns the
 * chosen city under the "city" key with result code 1 and closes.
 */
public class RegionCityActivity extends BaseActivity {

	protected ListView listView;
	protected RegionAdapter adapter;
	protected ImageView backButton;
	private RegionModel province;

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
				Intent intent = new Intent();
				intent.putExtra("city", model);
				// Result code 1 is the value RegionProvinceActivity checks before reading the
				// city.
				setResult(1, intent);
				finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra is required: without it province is null and getCode throws.
		province = (RegionModel)getIntent().getSerializableExtra("RegionModel");
		List<RegionModel> regions = null;
		regions = RegionDao.getCitiesByParentCode(this, province.getCode());
		adapter.setRegions(regions);
	}
}
