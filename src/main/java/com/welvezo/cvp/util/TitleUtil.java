/*
 * Finds the title_tv TextView inside the given view, sets its text, makes it visible and returns
 * it.
 */
package com.welvezo.cvp.util;

import android.view.View;
import android.widget.TextView;

import com.welvezo.cvp.R;

public class TitleUtil {
	/**
	 * 设置title
	 */
	public static TextView setTitle(View v,String title) {
		TextView tv = (TextView) v.findViewById(R.id.title_tv);
		tv.setText(title);
		tv.setVisibility(View.VISIBLE);
		return tv;
	}
}
