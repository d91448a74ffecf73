package com.welvezo.cvp.activity.profile;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.CityModel;
import com.welvezo.cvp.entity.DistrictModel;
import com.welvezo.cvp.entity.ProvinceModel;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.CityXmlHandler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Province, city and district picker built on three linked wheels and fed from the
 * province_data.xml asset. loadAreaData parses the asset with CityXmlHandler into three maps:
 * province name to city names, city name to district names, and district name to zip code. It also
 * starts the selection on the first entries. Wheel changes cascade downward: a province change
 * rebuilds the city wheel and then the district wheel, a city change rebuilds the district wheel,
 * and a district change updates the selected district and zip code. The confirm row, the blank
 * area and the back key all call submitRegion, which returns "province city" with result code 20.
 */
public class BabyLocationActivity extends BaseActivity implements
		OnClickListener, OnWheelChangedListener {
	protected String selectedCity;
	protected String selectedProvince;
	/**
	 * Keyed by province name; each value lists that province's city names in file order.
	 */
	protected Map<String, String[]> cityMap = new HashMap<>();
	/**
	 * Keyed by city name alone. If the same city name appears in two provinces, this map keeps the
	 * districts of the one parsed last.
	 */
	protected Map<String, String[]> districtMap = new HashMap<>();
	/**
	 * Keyed by district name alone, so a repeated district name keeps the zip code parsed last.
	 */
	protected Map<String, String> zipCodeMap = new HashMap<>();
	protected String selectedDistrict = "";
	protected String selectedZipCode = "";

	/**
	 * Kept in file order, so the province wheel index is also an index into this array.
	 */
	protected String[] provinces; // 所有省份名称

	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView districtWheel;

	private LinearLayout sureLayout;
	private LinearLayout blankLayout;

	private String TAG = "BabyLocationActivity.class";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	public void initViews() {
		sureLayout = (LinearLayout) findViewById(R.id.ll_bbl_sure);
		blankLayout = (LinearLayout) findViewById(R.id.ll_bbl_blank);
		sureLayout.setOnClickListener(this);
		blankLayout.setOnClickListener(this);
		this.provinceWheel = (WheelView) findViewById(R.id.id_province);
		this.cityWheel = (WheelView) findViewById(R.id.id_city);
		this.districtWheel = (WheelView) findViewById(R.id.id_district);

		// All three wheels report to the same onChanged method, which tells them apart by
		// comparing references.
		this.provinceWheel.addChangingListener(this);
		this.cityWheel.addChangingListener(this);
		this.districtWheel.addChangingListener(this);

		// Runs only after the three wheel fields are assigned, because setupWheels installs
		// adapters on them.
		setupWheels();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppLogger.error(this.TAG, "::OnPause");
	}

	@Override
	public void onBackPressed() {
		submitRegion();
		super.onBackPressed();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == this.provinceWheel)
			updateCities();
		else if (wheel == this.cityWheel)
			updateDistricts();
		else if (wheel == this.districtWheel) {
			// newValue indexes the district array of selectedCity, which updateDistricts keeps in
			// step with the city wheel.
			this.selectedDistrict = this.districtMap
					.get(this.selectedCity)[newValue];
			this.selectedZipCode = this.zipCodeMap
					.get(this.selectedDistrict);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_bbl_sure:
			submitRegion();

			break;
		case R.id.ll_bbl_blank:
			submitRegion();

			break;

		}

	}

	/**
	 * loadAreaData has to run first, because the province adapter and the cascade below read
	 * provinces and the maps it fills.
	 */
	private void setupWheels() {
		loadAreaData();

		this.provinceWheel
				.setViewAdapter(new ArrayWheelAdapter<>(this, this.provinces));
		// Each wheel shows seven rows at once.
		this.provinceWheel.setVisibleItems(7);
		this.cityWheel.setVisibleItems(7);
		this.districtWheel.setVisibleItems(7);

		// updateCities fills the city wheel and then calls updateDistricts itself, so both lower
		// wheels are filled here.
		updateCities();
		updateDistricts();
	}

	/**
	 * Looks up the city under the city wheel's index in the selected province's array, then loads
	 * that city's districts and moves the wheel to the first one.
	 */
	private void updateDistricts() {
		int pCurrent = this.cityWheel.getCurrentItem();
		this.selectedCity = this.cityMap.get(this.selectedProvince)[pCurrent];
		String[] districts = this.districtMap
				.get(this.selectedCity);
		// A city with no district entry gets one blank item, so the wheel still has a row to show.
		if (districts == null)
			districts = new String[] { "" };
		this.districtWheel.setViewAdapter(new ArrayWheelAdapter<>(this, districts));
		this.districtWheel.setCurrentItem(0);
	}

	private void updateCities() {
		int pCurrent = this.provinceWheel.getCurrentItem();
		// The province wheel index points into provinces, which matches the order of the province
		// adapter.
		this.selectedProvince = this.provinces[pCurrent];
		String[] cities = this.cityMap.get(this.selectedProvince);
		if (cities == null)
			cities = new String[] { "" };
		this.cityWheel.setViewAdapter(new ArrayWheelAdapter<>(this, cities));
		// The city wheel is reset to 0 before updateDistricts reads it, so the lookup uses the new
		// province's first city and not an index left over from the old province.
		this.cityWheel.setCurrentItem(0);
		updateDistricts();
	}

	// 提交用户所选的地区数据
	private void submitRegion() {
		// Only the province and city are returned, separated by a space; the selected district and
		// zip code stay in fields.
		String Region = this.selectedProvince + " " + this.selectedCity;
		AppLogger.error(this.TAG, Region);
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putString("Region", Region);
		intent.putExtra("Key", bundle);
		// Same result code and "Key" bundle as BabyRelativeActivity, but here "Region" holds a
		// String.
		setResult(20, intent);
		finish();
		overridePendingTransition(0, 0);
	}

	protected void loadAreaData() {
		AssetManager assetManager = getAssets();
		try {
			InputStream inputStream = assetManager.open("province_data.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			CityXmlHandler handler = new CityXmlHandler();
			parser.parse(inputStream, handler);
			inputStream.close();
			List<ProvinceModel> provinceList = handler.getProvinceList();
			// Starts the selection on the first province, its first city and that city's first
			// district, so a submit made before any scrolling still has values.
			if ((provinceList != null) && (!provinceList.isEmpty())) {
				this.selectedProvince = provinceList.get(0)
						.getName();
				List<CityModel> cityList = provinceList.get(0)
						.getCityList();
				if ((cityList != null) && (!cityList.isEmpty())) {
					this.selectedCity = cityList.get(0).getName();
					List<DistrictModel> districtList = cityList
							.get(0).getDistrictList();
					this.selectedDistrict = districtList
							.get(0).getName();
					this.selectedZipCode = districtList
							.get(0).getZipcode();
				}
			}
			this.provinces = new String[provinceList.size()];

			for (int i = 0; i < provinceList.size(); i++) {
				this.provinces[i] = provinceList.get(i)
						.getName();

				List<CityModel> cityList = provinceList.get(i)
						.getCityList();
				String[] cityNames = new String[cityList.size()];

				for (int j = 0; j < cityList.size(); j++) {
					cityNames[j] = cityList.get(j).getName();

					List<DistrictModel> districtList = cityList
							.get(j).getDistrictList();
					String[] distrinctNameArray = new String[districtList.size()];
					DistrictModel[] main = new DistrictModel[districtList.size()];

					for (int k = 0; k < districtList.size(); k++) {
						DistrictModel districtModel = new DistrictModel(
								districtList.get(k)
										.getName(),
								districtList.get(k)
										.getZipcode());
						// Each district adds one zip code entry, keyed by district name.
						this.zipCodeMap.put(
								districtList.get(k)
										.getName(),
								districtList.get(k)
										.getZipcode());
						main[k] = districtModel;
						distrinctNameArray[k] = districtModel.getName();
					}
					// The district names are stored under the city name only; the province is not
					// part of the key.
					this.districtMap.put(cityNames[j], distrinctNameArray);
				}

				this.cityMap.put(provinceList.get(i)
						.getName(), cityNames);
			}

		} catch (Throwable e) {
			// Any failure, such as a missing asset or malformed XML, is printed and then dropped,
			// leaving the arrays and maps with whatever was filled before the error.
			e.printStackTrace();
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_babylocation;
	}

	@Override
	public void initData() {
	}

}
