/*
 * Supplies the update screen's layout to BaseActivity; initViews and initData are empty, so it
 * adds no listeners or data.
 */
package com.welvezo.cvp.activity.profile.setting;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;

/**
 * 软件升级界面
 */
public class UpdateActivity extends BaseActivity{

	@Override
	public int getLayoutId() {
		return R.layout.activity_update;
	}

	@Override
	public void initViews() {
		
	}

	@Override
	public void initData() {
		
	}
}
