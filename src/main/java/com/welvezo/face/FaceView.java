/*
 * Builds the emoji panel in code as a vertical layout. A ViewPager takes all remaining height, and
 * a centred indicator row sits below it. A FacePager is then created with this view, and the
 * listener is passed on to it.
 */
package com.welvezo.face;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.welvezo.cvp.R;

/**
 * The emoji panel as a view: a ViewPager of face grids with its page indicator below, filled by
 * FacePager.
 */
public class FaceView extends LinearLayout {
	private FacePager facePager;

	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		ViewPager viewPager = new ViewPager(context);
		viewPager.setId(R.id.face_viewpager);
		// Zero height with weight 1 makes the pager fill whatever height the indicator row leaves.
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		LinearLayout indexLayout = new LinearLayout(context);
		indexLayout.setId(R.id.msg_face_index_view);
		indexLayout.setGravity(Gravity.CENTER);
		addView(indexLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Created last, so both children and their ids are already attached when FacePager
		// receives this view.
		facePager = new FacePager(context, this);
	}

	public void setFaceListener(FaceListener listener) {
		facePager.setListener(listener);
	}
}
