/*
 * Activity that only supplies the activity_textwebview layout; both of its setup hooks are empty.
 */
package com.welvezo.cvp.activity;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;

public class TextWebview extends BaseActivity {

	@Override
	public int getLayoutId() {
		return R.layout.activity_textwebview;
	}

	@Override
	public void initViews() {

	}

	@Override
	public void initData() {

	}

}
