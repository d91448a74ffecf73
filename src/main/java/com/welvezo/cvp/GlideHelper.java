/*
 * Static wrappers over Glide: one returns the Glide singleton, and two return the request manager
 * for a context or activity cast to AppRequestManager, which throws ClassCastException if Glide
 * yields another type.
 */
package com.welvezo.cvp;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideHelper {

    public static Glide getGlide(Context context) {
        return Glide.get(context);
    }

    public static AppRequestManager getRequestManager(Context context) {
        return (AppRequestManager) Glide.with(context);
    }

    public static AppRequestManager getRequestManager(FragmentActivity activity) {
        return (AppRequestManager) Glide.with(activity);
    }
}
