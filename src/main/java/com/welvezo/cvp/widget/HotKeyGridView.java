/*
 * A GridView meant to sit inside a scrolling parent: it swallows every move event so the grid
 * itself never scrolls, while down, up and all other events go through the normal dispatch.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * <p>Description: 自定义GridView，防止GridView跟外层的scrollview滑动冲突 </p>
 * 
 * 
 */
public class HotKeyGridView extends GridView {

	public HotKeyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HotKeyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction()==MotionEvent.ACTION_MOVE){
			//滑动事件直接消费，GridView自身不滚动
			return true;
		} else {
			//其他情况正常分发
			return super.dispatchTouchEvent(ev);
		}
	}
}
