/*
 * Shows a legal notice screen whose title bar uses the "title" extra passed in the starting Intent
 * when it is present and non-empty, and otherwise the setting_legal_notices string. The back
 * button closes the screen with transition code 2.
 */
package com.welvezo.cvp.activity.profile.setting;

import android.view.View;
import android.view.View.OnClickListener;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.TitleBarUtil;

public class LegalNoticeActivity extends BaseActivity {

	//需要传入的参数
	private String title = "";

	@Override
	public int getLayoutId() {
		return R.layout.activity_legal_notices;
	}

	private void loadTitle() {
		// Returns null when the starting Intent carries no "title" extra, which the null check
		// below handles.
		title = getIntent().getStringExtra("title");
	}

	@Override
	public void initViews() {
		loadTitle();
		// Both null and "" fall back to the resource title.
		if (title != null && !title.isEmpty()) {
			TitleBarUtil.setTitle(activity, title);
		} else {
			TitleBarUtil.setTitleResource(activity, R.string.setting_legal_notices);
		}
		View btnBack = TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LegalNoticeActivity.this.finish();
				ActivityTransitionUtil.overridePageTransition(2, activity);
			}
		});
	}

	@Override
	public void initData() {

	}
}
