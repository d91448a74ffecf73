/*
 * Lists vaccines from VaccineAmountDao's server data, leaving out two names, and opens an
 * introduction screen for the tapped vaccine. initViews loads and filters the list and hands it to
 * the adapter. initData needs listView from initViews, and adds the back button and a row click
 * that reads the same filtered list.
 */
package com.welvezo.cvp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.vaccine.intro.VaccineIntroductionActivity;
import com.welvezo.cvp.adapter.VaccineLibAdapter;
import com.welvezo.cvp.entity.VaccineAmountModel;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.dao.VaccineAmountDao;

import java.io.Serializable;
import java.util.List;

/**
 * 疫苗库
 */
public class VaccineLibActivity extends BaseActivity {

	public static String ITEM_KEY = "VaccineLibItem";
	/**
	 * Extra key under which the value 1 is passed to VaccineIntroductionActivity.
	 */
	public static String FLAG_KEY = "VaccineLibFlag";

	private ListView listView;
	private VaccineLibAdapter adapter;
	private List<VaccineAmountModel> vaccines;

	public VaccineLibActivity() {
	};

	@Override
	public int getLayoutId() {
		return R.layout.fragment_vaccine_lib;
	}

	@Override
	public void initViews() {
		TitleBarUtil.setTitleResource(activity, R.string.main_func_4_vaccine_lib);
		listView = (ListView) findViewById(R.id.vaccine_lib);
		adapter = new VaccineLibAdapter(this);
		listView.setAdapter(adapter);
		TitleBarUtil.setTitleResource(activity, R.string.title_vaccine_lib);
		
		vaccines = VaccineAmountDao.getServerVaccineInfo(this);
		int tempLen = vaccines.size();
		// For example, with [A, 其他, B] the entry at tempI 1 is removed and tempLen drops from 3 to
		// 2. tempI then goes back to 0 and on to 1, which checks B.
		for (int tempI = 0; tempI < tempLen; tempI++) {
			VaccineAmountModel vaccine = vaccines.get(tempI);
			if ((vaccine.getVaccineName().equals("其他")
				  )||vaccine.getVaccineName().equals("登革热")) {
				vaccines.remove(tempI);
				tempLen--;
				// the next element has moved to this index
				tempI--;
			}
		}
		adapter.setVaccines(vaccines);

	}

	@Override
	public void initData() {
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, VaccineIntroductionActivity.class);

				Bundle bundle = new Bundle();
				// The position matches the list index because the adapter was given this same
				// filtered list. The cast throws at runtime unless VaccineAmountModel is
				// Serializable.
				bundle.putSerializable("AllVaccineTableActivity.VaccineInfoModel", (Serializable) vaccines.get(position));
				intent.putExtras(bundle);
				intent.putExtra(FLAG_KEY, 1);

				startActivity(intent);
			}
		});

	}
}
