/*
 * Returns the role_admin drawable, sized to its intrinsic bounds, for any Html image source. The
 * source string is ignored, and adapter must be set before the first call.
 */
package com.welvezo.cvp.adapter;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.welvezo.cvp.R;

class AdminImageGetter implements Html.ImageGetter {
	ReplyListAdapter2 adapter;

	@Override
	public Drawable getDrawable(String source) {
		
		Drawable d = adapter.context.getResources().getDrawable(
				R.drawable.role_admin);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}
}
