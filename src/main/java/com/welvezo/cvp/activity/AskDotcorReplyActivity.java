/*
 * Reply screen for answering a question: the title bar gets a Cancel text button on the left and a
 * Reply text button on the right, and both simply finish the activity.
 */
package com.welvezo.cvp.activity;

import android.view.View;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.TitleBarUtil;

/**
 * 回答问题界面
 */
public class AskDotcorReplyActivity extends BaseActivity {

	@Override
	public int getLayoutId() {
		return R.layout.activity_ask_doc_reply;
	}

	@Override
	public void initViews() {
		TitleBarUtil.setTitleResource(activity, R.string.ask_doctor_detail_title);
		TextView buttonLeft = TitleBarUtil.setLeftButtonText(activity, R.string.cancel2);
		// Both buttons take their text size from the same TitleBarUtil.centerGravity value, so
		// changing it affects both.
		buttonLeft.setTextSize(TitleBarUtil.centerGravity);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView buttonRight = TitleBarUtil.setRightButtonText(activity,R.string.reply);
		buttonRight.setTextSize(TitleBarUtil.centerGravity);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initData() {

	}
}
