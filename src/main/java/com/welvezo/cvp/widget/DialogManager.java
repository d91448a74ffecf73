/*
 * Keeps at most one LoadingDialog on screen through the static currentDialog. Each show method
 * first dismisses whatever is current, then creates, shows and remembers a new one with background
 * dimming turned off. dismissCurrent closes and forgets it, and showTipAndDismiss replaces its
 * text and closes it a second later. Dialogs must be shown and dismissed on the UI thread and the
 * shared field has no locking, so every call belongs on that thread.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.os.Handler;

public class DialogManager {
    
    public static LoadingDialog currentDialog = null;
    
    public static LoadingDialog showLoading(Context context, String message) {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        
        currentDialog = new LoadingDialog(context, message);
        // Loading dialogs ignore both outside touches and the back key, so only dismissCurrent or
        // a later show call removes them.
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.setCancelable(false);
        currentDialog.getWindow().setDimAmount(0);
        currentDialog.show();
        return currentDialog;
    }
    
    public static void showMessage(Context context, String message) {
        // Unlike showLoading, this dialog and the one from showProgress keep the default cancel
        // behaviour, so back or an outside touch can close them while currentDialog still points
        // at them.
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        
        currentDialog = new LoadingDialog(context, message);
        currentDialog.getWindow().setDimAmount(0);
        currentDialog.show();
    }
    
    public static void showProgress(Context context) {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        
        currentDialog = new LoadingDialog(context);
        currentDialog.getWindow().setDimAmount(0);
        currentDialog.show();
    }
    
    public static void dismissCurrent() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }
    
    public static void showTipAndDismiss(String message) {
        // With no current dialog nothing happens, and the message is not shown anywhere.
        if (currentDialog != null) {
            currentDialog.setDescription(message);
            // new Handler() binds to the calling thread's Looper. After 1000 ms dismissCurrent
            // closes whatever is current then, which is a different dialog if another show call
            // happened in between.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissCurrent();
                }
            }, 1000);
        }
    }
}
