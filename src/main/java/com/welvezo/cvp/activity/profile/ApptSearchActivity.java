/*
 * Shows the appointment search screen with two tappable rows from the layout, one for the vaccine
 * name and one for the dose count. initViews sets the title and a back button that finishes with
 * page transition 2. initData then registers the activity itself as the click listener for both
 * rows, so taps on either row arrive in the shared onClick.
 */
package com.welvezo.cvp.activity.profile;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.TitleBarUtil;

/**
 * 预约搜索页面
 */
public class ApptSearchActivity extends BaseActivity implements OnClickListener{

	private LinearLayout vacNameLayout;//疫苗名称布局
	private LinearLayout vacTimesLayout;//接种次数布局

	@Override
	public int getLayoutId() {
		return R.layout.activity_appt_search;
	}

	@Override
	public void initViews() {
		TitleBarUtil.setTitleResource(activity, R.string.appt_search_title);
		//监听左上角返回按钮
		ImageButton leftImageButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back);
		leftImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				ActivityTransitionUtil.overridePageTransition(2, activity);
			}
		});

		vacNameLayout = (LinearLayout)findViewById(R.id.ll_appt_search_vac_name);
		vacTimesLayout = (LinearLayout)findViewById(R.id.ll_appt_search_vac_times);

	}

	@Override
	public void initData() {
		// Relies on initViews having already looked up both rows, because it calls methods on the
		// fields set there.
		vacNameLayout.setOnClickListener(this);
		vacTimesLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

}
