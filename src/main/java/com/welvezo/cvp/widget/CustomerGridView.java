/*
 * A GridView that measures itself to the full height of all its rows, so an enclosing scrolling
 * container scrolls the whole grid.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class CustomerGridView extends GridView{

	
	public CustomerGridView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
	}

	 @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	        // 设置 不支持滚动
	        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
	                View.MeasureSpec.AT_MOST);
	        super.onMeasure(widthMeasureSpec, expandSpec);
	    }

	
}
