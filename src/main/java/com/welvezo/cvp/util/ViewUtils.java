/*
 * setWindowAlpha sets an activity window's alpha and dims what lies behind it unless the alpha is
 * exactly 1. setTextOrLog sets text only when it is not null and logs otherwise.
 */
package com.welvezo.cvp.util;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.TextView;

public class ViewUtils {
    public static void setWindowAlpha(Activity activity, float endAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = endAlpha;
        if (endAlpha == 1f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Changes to lp take effect only once they are written back with setAttributes.
        activity.getWindow().setAttributes(lp);
    }

    public static void setTextOrLog(TextView textView, String txt, String tag) {
        if (txt != null) {
            textView.setText(txt);
        } else {
            AppLogger.error(tag, "ViewUtil:setText text == null");
        }
    }
}
