/*
 * Builds the forum reply screen: it supplies the layout id, sets the title, and wires two
 * title-bar buttons found from the window's decor view. The left button closes the screen without
 * setting a result, while the right one sets RESULT_OK before closing, so a caller can tell a
 * confirmed reply from a cancel.
 */
package com.welvezo.cvp.activity;

import android.view.View;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.ViewHelper;

public class ForumReplyActivity extends BaseActivity {

	/** 窗口的根视图，标题栏控件在其中查找 */
	private View rootView;

	@Override
	public final int getLayoutId() {
		return R.layout.forum_reply;
	}

	@Override
	public final void initViews() {
		rootView = getWindow().getDecorView();
		ViewHelper.setTitle(rootView, R.id.tv_forum_reply_title);

		TextView leftButton = ViewHelper.getLeftButton(rootView);
		leftButton.setTextSize(ViewHelper.textSize);
		leftButton.setOnClickListener(new ForumReplyClickListener(ForumReplyActivity.this));

		TextView rightButton = ViewHelper.setRightButton(rootView, R.id.tv_forum_item_reply);
		rightButton.setTextSize(ViewHelper.textSize);
		rightButton.setOnClickListener(new ForumReplyClickListener2(this));

	}

	/**
	 * Nothing is loaded here; the screen shows only its layout and title-bar buttons.
	 */
	@Override
	public final void initData() {

	}

	/**
	 * 左边按钮：关闭本页
	 */
	static class ForumReplyClickListener implements View.OnClickListener {
		private final ForumReplyActivity activity;

		ForumReplyClickListener(ForumReplyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * 右边“回复”按钮：以 RESULT_OK 关闭本页
	 */
	static class ForumReplyClickListener2 implements View.OnClickListener {
		private final ForumReplyActivity activity;

		ForumReplyClickListener2(ForumReplyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The result must be set before finish so it is delivered to the caller.
			activity.setResult(RESULT_OK);
			activity.finish();
		}
	}

}
