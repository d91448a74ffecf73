/*
 * Supplies the about-screen layout to BaseActivity and, in initViews, sets the title bar text and
 * a left back button; initData is empty.
 */
package com.welvezo.cvp.activity.profile.setting;

import android.view.View;
import android.view.View.OnClickListener;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.TitleBarUtil;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity{

	@Override
	public int getLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	public void initViews() {
		TitleBarUtil.setTitleResource(activity, R.string.about_title);
		View btnBack = TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The back button finishes first and then applies transition code 2, the same
				// order the other settings screens here use.
				AboutActivity.this.finish();
				ActivityTransitionUtil.overridePageTransition(2, activity);
			}
		});
	}

	@Override
	public void initData() {
	}
}
