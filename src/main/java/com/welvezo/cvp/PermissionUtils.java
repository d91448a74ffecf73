/*
 * Reports which requested runtime permissions are declared in the manifest but not granted. The
 * manifest's declared permissions are read once into a static set under a class lock and reused by
 * later checks.
 */
package com.welvezo.cvp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@SuppressWarnings("unused")
public class PermissionUtils {

    /**
     * Filled once from the manifest; it stays empty when the manifest declares nothing or the
     * lookup fails.
     */
    private static HashSet<String> declaredPermissions = new HashSet<>();

    /**
     * get the permissions that are declared in manifest but not granted,
     * null below Android M
     *
     * @param context context
     * @param permissions the permissions to be checked
     */
    @SuppressLint("NewApi")
    public static String[] getDeniedPermissions(Context context, String... permissions) {
        // Callers must handle two results: null below Android M, and an empty array on M and above
        // when nothing is denied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null;
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // A permission missing from the manifest is never reported as denied, even though it
            // cannot be granted.
            if (isPermissionInManifest(context, permission) && ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions.toArray(new String[0]);
    }

    /**
     * check permission is in manifest
     *
     * @param context use application context
     * @param permission the permission to be checked
     */
    private static boolean isPermissionInManifest(Context context, String permission) {
        if (declaredPermissions.isEmpty()) {
            synchronized (PermissionUtils.class) {
                Context applicationContext = context.getApplicationContext();
                // Checked again inside the lock so only the first of several threads loads the
                // set.
                if (declaredPermissions.isEmpty()) {
                    try {
                        PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), PackageManager.GET_PERMISSIONS);
                        String[] permissionsList = packageInfo.requestedPermissions;
                        // With no declared permissions the set stays empty, so the package lookup
                        // repeats on every later call.
                        if (permissionsList != null && permissionsList.length > 0) {
                            for (String permissionInList : permissionsList) {
                                declaredPermissions.add(permissionInList);
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // On failure the stack trace is printed and the set stays empty, so every
                        // permission counts as undeclared.
                        e.printStackTrace();
                    }
                }
            }
        }
        return declaredPermissions.contains(permission);
    }
}
