/*
 * Shows a permission prompt: a message and one button from a fixed layout, styled with
 * permission_dialog_style and sized 300 by 200 dp. The constructor stores the message, button text
 * and action before calling initView, which reads those fields, so that order in the constructor
 * matters. Pressing the button runs the action, if any, and then dismisses the dialog. Back and
 * outside touches follow the style's defaults and never run the action.
 */
package com.welvezo.cvp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mob.tools.utils.ResHelper;
import com.welvezo.cvp.R;

/**
 * 自定义权限弹框类
 */
public class PermissionDialog extends Dialog {
    private Context context;

    private String message;
    private String buttonText;
    private Runnable action;

    private TextView messageView;
    private Button confirmButton;

    private View contentView;

    public PermissionDialog(Context context, String message, String buttonText, Runnable action) {
        super(context, R.style.permission_dialog_style);
        this.context = context;
        this.message = message;
        this.buttonText = buttonText;
        this.action = action;

        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.dialog_permission_layout, null);
        messageView = (TextView) contentView.findViewById(R.id.text_permission_msg);
        confirmButton = (Button) contentView.findViewById(R.id.btn_permission_content);

        messageView.setText(message);
        confirmButton.setText(buttonText);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs before dismiss, so it still sees the dialog showing; if it
                // throws, dismiss is never reached and the dialog stays open.
                if (action != null) {
                    action.run();
                }
                dismiss();
            }
        });

        // ResHelper.dipToPx turns the dp box into pixels for this screen, and addContentView
        // attaches the layout with those fixed bounds.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ResHelper.dipToPx(context, 300), ResHelper.dipToPx(context, 200));
        addContentView(contentView, params);
    }
}
