/*
 * Activity with layout ID 0 and empty view and data setup methods.
 */
package com.welvezo.cvp.activity.info;

import com.welvezo.cvp.BaseActivity;

public class InfoDetailActivity extends BaseActivity {

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void initViews() {
	}

	@Override
	public void initData() {

	}

}
