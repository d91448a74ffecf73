/*
 * Shows the VacCompany batch entries passed in the "datas" extra in a VacBatchAdapter list. When
 * one is tapped, it returns that whole entry to the caller under "batchNo" with RESULT_OK and
 * closes. initViews fills listView and adapter, and initData's click listener reads both, so
 * initViews must run first.
 */
package com.welvezo.cvp.activity.iamdoctor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.VacCompany;

import java.util.ArrayList;
import java.util.List;

public class VacPiHaoSelListActivity extends BaseActivity {

	private ListView listView;
	private VacBatchAdapter adapter;
	private List<VacCompany> companies = new ArrayList<VacCompany>();
	
	private String vaccineId;
	private String companyId;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_vac_baby_sel;
	}

	@Override
	public void initViews() {
		showTitle("批号选择");
		// Replaces the empty list from the field declaration; it is null if the caller sent no
		// "datas" extra.
		companies = getIntent().getParcelableArrayListExtra("datas");
		vaccineId = getIntent().getStringExtra("vaccineId");
		companyId = getIntent().getStringExtra("companyId");
		
		listView = (ListView) findViewById(R.id.lv_vac_location);
		adapter = new VacBatchAdapter(context, companies);
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				VacCompany vc = adapter.getCompany(position);
				Intent i = new Intent();
				i.putExtra("batchNo", vc);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		});
	}

}
