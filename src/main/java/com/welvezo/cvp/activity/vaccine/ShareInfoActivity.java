/*
 * Presents share options: the four share rows, the blank area and the cancel text all go to
 * onClick, and each one just closes the screen through dismiss with no exit animation.
 */
package com.welvezo.cvp.activity.vaccine;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;

public class ShareInfoActivity extends BaseActivity implements OnClickListener{

	private LinearLayout weixinLayout, momentsLayout, weiboLayout, qqZoneLayout, blankLayout;
	private TextView cancelView;

	@Override
	public void initData() {
		weixinLayout.setOnClickListener(this);
		momentsLayout.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		qqZoneLayout.setOnClickListener(this);
		blankLayout.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	@Override
	public void initViews() {
		weixinLayout = (LinearLayout) findViewById(R.id.ll_share_weixin);
		momentsLayout = (LinearLayout) findViewById(R.id.ll_share_moments);
		weiboLayout = (LinearLayout) findViewById(R.id.ll_share_weibo);
		qqZoneLayout = (LinearLayout) findViewById(R.id.ll_share_qq_zone);
		blankLayout = (LinearLayout) findViewById(R.id.ll_share_info_blank);
		cancelView = (TextView) findViewById(R.id.tv_share_info_cancel);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_share_info;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		dismiss();
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
	
	private void dismiss(){
		// overridePendingTransition(0, 0) comes right after finish so the closing animation is
		// suppressed.
		finish();
		overridePendingTransition(0, 0);
	}
}
