package com.welvezo.cvp.activity.profile;

import com.welvezo.cvp.BaseActivity;

/**
 * Activity that reports layout id 0 and leaves both setup hooks empty.
 */
public class BabyAlbumActivity extends BaseActivity {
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
