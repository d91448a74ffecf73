/*
 * A full-width bottom popup with delete, save and cancel entries. Cancel dismisses it directly,
 * while delete and save both go to the listener passed in, which has to tell them apart by the
 * clicked view. Releasing a touch above the ll_popup panel, on the translucent backdrop, also
 * dismisses it.
 */
package com.welvezo.cvp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvezo.cvp.R;

public class SelectSavePopup extends PopupWindow{
    private View contentView;
    /**
     * Text views from the select_save layout, looked up once in the constructor.
     */
    private TextView saveButton, deleteButton, cancelButton;

    public SelectSavePopup(final Activity context, View.OnClickListener listener) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.select_save, null);
        deleteButton = (TextView) contentView.findViewById(R.id.tv_del);
        saveButton = (TextView) contentView.findViewById(R.id.tv_save);
        cancelButton = (TextView) contentView.findViewById(R.id.tv_cancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The listener is attached as given, not wrapped, so after a save or delete the popup
        // stays open unless the listener dismisses it.
        deleteButton.setOnClickListener(listener);
        saveButton.setOnClickListener(listener);

        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes input focus and the back key dismisses it.
        this.setFocusable(true);
        // 动画效果 从底部弹起
        this.setAnimationStyle(R.style.AnimBottom);
        Animation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f);
        animation.setDuration(200);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // contentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        contentView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // The top of the panel, in contentView coordinates, is the boundary: a release
                // above it lands on the backdrop outside the menu. Returning true consumes every
                // touch on contentView.
                int height = contentView.findViewById(R.id.ll_popup).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

}
