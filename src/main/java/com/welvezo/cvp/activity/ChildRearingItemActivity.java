/*
 * Child health item screen whose only behaviour is a title bar with a fixed title and a back
 * button that closes the activity.
 */
package com.welvezo.cvp.activity;

import android.view.View;
import android.widget.ImageButton;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.TitleBarUtil;

/**
 * 儿童保健条目页：标题栏与返回键
 */
public class ChildRearingItemActivity extends BaseActivity {

	private ImageButton backButton;        //返回键

	@Override
	public int getLayoutId() {
		return R.layout.activity_child_rearing_item;
	}

	@Override
	public void initViews() {
		TitleBarUtil.setTitleResource(activity, R.string.main_func_5);
		// The button is kept in a field so initData can attach its listener, which relies on
		// initViews having run first.
		backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
	}

	@Override
	public void initData() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
