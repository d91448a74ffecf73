/*
 * Shows a progress dialog with its own layout and an optional message line, cancelled by a touch
 * outside it. Text can be given before or after creation: onCreate inflates the layout and then
 * applies any stored message, while setDescription stores new text and, once the views exist,
 * shows the text view and applies the text at once.
 */
package com.welvezo.cvp.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvezo.cvp.R;

public class LoadingDialog extends ProgressDialog {

    private TextView messageView;
    private Context context;
    private String message = "";
    private ImageView iconView;
    private int iconRes =  R.drawable.now_loading;
    private ProgressBar progressBar;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        setCanceledOnTouchOutside(true);
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        updateMessage();
    }

    /**
     * Before onCreate has run, messageView is null, so the text is only stored and onCreate
     * applies it later.
     */
    public void setDescription(String desp){
        message = desp;
        if (messageView == null) {
            return;
        }
        messageView.setVisibility(View.VISIBLE);
        updateMessage();
    }

    private void updateMessage(){
        // A null or empty message hides the text view, and only setDescription makes it visible
        // again.
        if(message != null && !message.isEmpty()) {
            messageView.setText(message);
        }else{
            messageView.setVisibility(View.GONE);
        }
    }

    private void initViews(){
        setContentView(R.layout.loading_progress_dialog);
        messageView = (TextView) findViewById( R.id.tv_loading );
        iconView = (ImageView) findViewById(R.id.iv_loading);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
    }



}
