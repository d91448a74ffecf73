/*
 * Province picker that hands off to RegionCityActivity and relays the result. A tapped province is
 * remembered in selectedProvince and sent to the city screen; when that screen returns result code
 * 1, both province and chosen city are set as this activity's result with code 1 and it closes.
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
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.dao.RegionDao;

import java.util.List;

public class RegionProvinceActivity extends BaseActivity {

	protected ListView listView;
	protected RegionAdapter adapter;
	protected ImageView backButton;
	/**
	 * Kept from the last tap so onActivityResult can return it with the city.
	 */
	private RegionModel selectedProvince;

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
				selectedProvince = adapter.getRegion(position);
				Intent intent = new Intent(RegionProvinceActivity.this, RegionCityActivity.class);
				intent.putExtra("RegionModel", selectedProvince);
				// Request code 1 is passed, but onActivityResult only checks the result code.
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<RegionModel> regions = null;
		regions = RegionDao.getAllProvinces(this);
		adapter.setRegions(regions);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Leaving the city screen with its back button sets no result, so the code differs from 1
		// and this screen stays open for another choice.
		if (resultCode == 1) {
			RegionModel city = (RegionModel)data.getSerializableExtra("city");
			Intent intent = new Intent();
			// The caller gets both levels together under "province" and "city".
			intent.putExtra("province", selectedProvince);
			intent.putExtra("city", city);
			setResult(1, intent);
			finish();
		}
	}
	
	
}
