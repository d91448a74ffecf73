package com.welvezo.cvp;

import android.content.Context;

public class PermissionRequester {

    /**
     * request permissions
     * @param context context
     * @param permissions permissions
     */
    public static void requestPermissions(Context context, String... permissions) {
        // Same as the callback variant with a null callback.
        requestPermissionsWithCallback(context, null, permissions);
    }

    /**
     * request permissions
     * @param context context
     * @param callback callback
     * @param permissions permissions
     */
    public static void requestPermissionsWithCallback(Context context, PermissionCallback callback, String... permissions) {
        // Always passes true for isProxyActivity.
        requestPermissionsProxied(context, callback, true, permissions);
    }

    /**
     * request permissions through PermissionProxyActivity
     * @param context context
     * @param callback callback
     * @param isProxyActivity is proxy activity
     * @param permissions permissions
     */
    public static void requestPermissionsProxied(Context context, PermissionCallback callback, boolean isProxyActivity, String... permissions) {
        // All requesting happens in PermissionProxyActivity, and this class keeps no state of its
        // own.
        PermissionProxyActivity.start(context, isProxyActivity, permissions);
    }

     public interface PermissionCallback {
    }
}
