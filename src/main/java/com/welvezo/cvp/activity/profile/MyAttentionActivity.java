/*
 * Shows a page holding only a title from R.string.my_attention and a back button that finishes the
 * activity; initData sets nothing up.
 */
package com.welvezo.cvp.activity.profile;

import android.view.View;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.TitleBarUtil;

/**
 * 我的关注页面
 **/
public class MyAttentionActivity extends BaseActivity {

	@Override
	public int getLayoutId() {
		return R.layout.activity_my_attention;
	}

	@Override
	public void initViews() {
		TitleBarUtil.setTitleResource(activity, R.string.my_attention);
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void initData() {

	}

}
