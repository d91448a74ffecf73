/*
 * A ScrollView nested in another ScrollView that decides, gesture by gesture, which of the two
 * scrolls. The caller must assign parentScrollView; while it is null the view behaves as a plain
 * ScrollView. A touch-down blocks the parent from intercepting. Moves hand the gesture back to the
 * parent once the inner content reaches its top or bottom edge, and a touch-up lets the parent
 * intercept again.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * <p>Description: 扩展ScrollView，处理嵌套在外层ScrollView中时的滑动冲突</p>
 *
 *
 */
public class InterScrollView extends ScrollView {

	public ScrollView parentScrollView;
	/**
	 * Y of the previous event, compared with the current one to get the drag direction; it is
	 * reset on each touch-down.
	 */
	int lastTouchY;
	int threshold=10;

	private int scrollOffset = 0;

	public InterScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int getScrollRange(){
		int scrollRange=0;
		if(getChildCount()>0){
			View child=getChildAt(0);
			scrollRange=Math.max(0, child.getHeight()-getHeight());
		}
		return scrollRange;
 	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(parentScrollView==null){
			return super.onInterceptTouchEvent(ev);
		} else{
			if(ev.getAction()==MotionEvent.ACTION_DOWN){
				lastTouchY=(int)(ev.getY());
				setParentScrollAble(false);
				return super.onInterceptTouchEvent(ev);
			} else if(ev.getAction()==MotionEvent.ACTION_UP){
				setParentScrollAble(true);
			} else if(ev.getAction()==MotionEvent.ACTION_MOVE){

			}
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View view=getChildAt(0);
		if(parentScrollView!=null&&ev.getAction()==MotionEvent.ACTION_MOVE){
			int childMeasuredHeight=view.getMeasuredHeight();
			int parentMeasuredHeight=getMeasuredHeight();
			// How far the content can scroll. For example, a 1200 px child in an 800 px view gives
			// 400, so a scrollY of 400 means the bottom is reached.
			int height=childMeasuredHeight-parentMeasuredHeight;
			int curY = getScrollY();
			int nowY=(int)(ev.getY());
			if(lastTouchY<nowY){
				//往上滑动
				if(curY<=0){
					setParentScrollAble(true);
					// Returning false skips the inner scroll, and the parent, now free to
					// intercept, can take over the drag.
					return false;
				} else{
					setParentScrollAble(false);
				}
			} else if(lastTouchY>nowY){
				//往下滑动
				if(curY>= height){
					// 已经滑动到最底部了
					setParentScrollAble(true);
					return false;
				} else{
					setParentScrollAble(false);
				}
			}
			lastTouchY=nowY;
		}
		return super.onTouchEvent(ev);
	}

	private void setParentScrollAble(boolean flag){
		// Passing true clears the disallow flag so the parent may intercept again, and passing
		// false blocks it.
		parentScrollView.requestDisallowInterceptTouchEvent(!flag);
	}
}
