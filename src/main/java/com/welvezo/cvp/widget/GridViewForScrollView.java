/*
 * A CustomerGridView subclass that only passes the context and attributes to its parent
 * constructor.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.util.AttributeSet;

/*
 * 放在ScrollView里的GridView，显示全部行（测量方式同CustomerGridView）
 */
public class GridViewForScrollView extends CustomerGridView {

	public GridViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
