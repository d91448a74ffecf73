/*
 * Adds tap detection on top of the parent class's pinch zoom and drag. A gesture counts as a tap
 * when one finger goes down and lifts without a second finger landing and without moving beyond
 * the touch slop. On lift such a tap fires the OK listener and then performClick. Every event is
 * still passed to the parent afterwards, so zoom and drag keep working.
 */
package com.zhy.imageloader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 可双指缩放、拖动的图片（行为来自 com.welvezo.cvp.widget.ZoomImageView），另外识别单击：
 * 单指按下后没有移动超过触摸阈值就抬起，回调 OnClickOKListener 并触发普通的点击监听。
 */
public class ZoomImageView extends com.welvezo.cvp.widget.ZoomImageView {
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean tap;
    private OnClickOKListener onClickOKListener;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touch slop is the platform's scaled distance a finger may wander before a touch counts
        // as a move.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnClickOKListener(OnClickOKListener onClickOKListener) {
        this.onClickOKListener = onClickOKListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tap = true;
                break;
            // A second finger means a pinch, so the gesture can no longer be a tap.
            case MotionEvent.ACTION_POINTER_DOWN:
                tap = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // getX and getY read pointer index 0, so only the first finger's travel is
                // compared against the down point.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    tap = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tap) {
                    if (onClickOKListener != null) {
                        onClickOKListener.onClickOK();
                    }
                    // performClick also runs any OnClickListener that is set, after the OK
                    // listener.
                    performClick();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface OnClickOKListener {
        void onClickOK();
    }
}
