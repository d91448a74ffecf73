/*
 * Screen that inflates the vaccine table layout and looks up its list view; nothing shown here
 * gives that list an adapter or any data.
 */
package com.welvezo.cvp.activity.main;

import android.widget.ListView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;

public class VaccineTableActivity extends BaseActivity {

	private ListView vaccineList;

	@Override
	public int getLayoutId() {
		return R.layout.activity_vaccine_table;
	}

	@Override
	public void initViews() {
		vaccineList=(ListView) findViewById(R.id.vaccine_list);
	}

	@Override
	public void initData() {
		
	}

}
