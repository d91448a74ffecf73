package com.welvezo.cvp.activity;

import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.ViewHelper;

public class ForumReplyActivity extends BaseActivity {

	@Override
	public final int getLayoutId() {
		return R.layout.forum_reply;
	}

	@Override
	public final void initViews() {
		ViewHelper.setTitle(rootView, R.id.tv_forum_reply_title);

		// Both title-bar buttons take ViewHelper.textSize, so left and right render at the same
		// size.
		TextView leftButton = ViewHelper.getLeftButton(rootView);
		leftButton.setTextSize(ViewHelper.textSize);
		leftButton.setOnClickListener(new ForumReplyClickListener(ForumReplyActivity.this));

		TextView rightButton = ViewHelper.setRightButton(rootView, R.id.tv_forum_item_reply);
		rightButton.setTextSize(ViewHelper.textSize);
		rightButton.setOnClickListener(new ForumReplyClickListener2(this));

	}

	/**
	 * Left empty, so this screen loads no data when it opens.
	 */
	@Override
	public final void initData() {

	}

}
