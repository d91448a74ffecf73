/*
 * Stacks a content TextView above a toggle label. After new text is set, the next measure pass
 * counts the full lines; beyond three, it clamps the content and shows the toggle, and clicks on
 * the toggle flip between the clamped and full heights.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可折叠文本：超过 3 行时只显示前 3 行，下方出现“展开”，点击在“展开/收起”间切换。
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

	private static final int COLLAPSED_LINES = 3;

	private final TextView contentText;
	private final TextView toggleText;
	private boolean collapsed;
	/** 设置新文本后，下一次测量时重新判断是否需要折叠 */
	private boolean relayout;

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		contentText = new TextView(context);
		addView(contentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		toggleText = new TextView(context);
		toggleText.setTextColor(Color.parseColor("#3399ff"));
		toggleText.setGravity(Gravity.RIGHT);
		toggleText.setVisibility(GONE);
		toggleText.setOnClickListener(this);
		addView(toggleText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setCollapsibleText(CharSequence text, TextView.BufferType type) {
		contentText.setText(text, type);
		relayout = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without this gate, the remeasure that onClick's setMaxLines triggers would run the
		// collapse check again and undo an expansion.
		if (!relayout) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		relayout = false;
		toggleText.setVisibility(GONE);
		contentText.setMaxLines(Integer.MAX_VALUE);
		// The first measure runs without a line limit so that getLineCount reports the full count.
		// With 5 lines the text is then cut to 3 and measured again with the toggle visible;
		// exactly 3 lines leaves the toggle hidden.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (contentText.getLineCount() > COLLAPSED_LINES) {
			collapsed = true;
			contentText.setMaxLines(COLLAPSED_LINES);
			toggleText.setText("展开");
			toggleText.setVisibility(VISIBLE);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void onClick(View v) {
		collapsed = !collapsed;
		contentText.setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
		toggleText.setText(collapsed ? "展开" : "收起");
	}
}
