/*
 * Shows a prompt whose hint is a formatted string filled with a value from AppValueUtil, plus two
 * tappable text views. The view in cancelView shows the public_confirm string and runs the
 * Runnable given to setConfirmAction. The view in confirmView shows public_cancel and only
 * dismisses the dialog.
 */
package com.welvezo.cvp.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.manager.AppValueUtil;

public class DeleteGroupDialog extends Dialog {
    private TextView hintView;
    private TextView confirmView;
    private TextView cancelView;

    private Runnable confirmAction;

    public DeleteGroupDialog(@NonNull Context context) {
        super(context, R.style.MyDialog);
        initView(context);
    }

    private void initView(Context context) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.pop_forum_chats_del_group, null);
        setContentView(layoutView);
        hintView = (TextView) layoutView.findViewById(R.id.pop_window_hint);
        cancelView = (TextView) layoutView.findViewById(R.id.pop_window_cancel);
        confirmView = (TextView) layoutView.findViewById(R.id.pop_window_confirm);

        // getText returns a CharSequence, so appending an empty string makes the String that
        // String.format needs as its pattern.
        hintView.setText(String.format(context.getText(R.string.remind_need_one_hundred_credits) + "", AppValueUtil.getBaseSum0(context)));
        cancelView.setText(context.getText(R.string.public_confirm));
        confirmView.setText(context.getText(R.string.public_cancel));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action does not dismiss the dialog, so the caller's Runnable must close it
                // if it should go away; with no action set, the tap does nothing.
                if (confirmAction != null) {
                    confirmAction.run();
                }
            }
        });
    }

    /**
     * Can be called any time after construction, because the click handler reads the field only
     * when tapped.
     */
    public void setConfirmAction(Runnable confirmAction) {
        this.confirmAction = confirmAction;
    }
}
