/*
 * Picks an enter and exit animation pair from an integer code and passes it to
 * overridePendingTransition, so callers use it right after startActivity or finish.
 */
package com.welvezo.cvp.util;

import android.app.Activity;

import com.welvezo.cvp.R;

public class ActivityTransitionUtil {

    public static void overridePageTransition(int type, Activity activity) {

        switch (type) {
            case 1:
                activity.overridePendingTransition(R.anim.in_righttoleft, R.anim.budong);
                break;
            case 2:
                activity.overridePendingTransition(R.anim.budong, R.anim.out_lefttoright);
                break;
            case 3:
                activity.overridePendingTransition(R.anim.budong, R.anim.budong);
                break;
            case 4:
                activity.overridePendingTransition(R.anim.budong, R.anim.out_scale_right_top);
                break;
            // Any code other than 1 to 4, including 0 or a negative value, gets the left-to-right
            // pair.
            default:
                activity.overridePendingTransition(R.anim.in_lefttoright,
                        R.anim.out_lefttoright);
                break;
        }
    }


}
