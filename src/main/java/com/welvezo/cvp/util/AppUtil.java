/*
 * Static helpers for an Android app: checking whether another package's activity is on top,
 * serializing with Gson, validating an 11-digit number string, sizing dialog windows, folding
 * full-width characters to half-width and rate-limiting clicks. The only shared mutable state is
 * lastClickTime, which isRapidClick guards with the class lock. setDialogWidth relies on
 * DensityUtil for the dp conversion.
 */
package com.welvezo.cvp.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;

import java.util.List;

public class AppUtil {

    private static long lastClickTime;
    private static double earthRadius = 6371.0; //千米

    /***
     * 判断App是否不在前台：栈顶不是本应用（或没有任务）时返回true
     * @param context 上下文
     */
    public static boolean isAppBackground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is fetched. If there is no task, the method reports true. Otherwise it
        // reports true only when the top activity belongs to another package.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.size() > 0) {
            ActivityManager.RunningTaskInfo top = tasks.get(0);
            String packageName = top.topActivity.getPackageName();
            if (!"com.welvezo.cvp".equals(packageName)) {
                // App is put to background
                return true;
            }
            return false;
        }
        return true;
    }

    public static String toJson(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    public static boolean isPhoneNumber(String phoneNumber) {
        // String.matches must cover the whole input, so only exactly 11 digits starting with 1
        // pass. For example, "12345678901" is true. A null argument throws.
        return phoneNumber.matches("1[0-9]{10}");
    }


    /***
     * 设置dialog宽度
     * @param dialog 需要设置的dialog
     * @param size   dialog宽度差值
     */
    public static void setDialogWidth(Context context, Dialog dialog, int size) {
        Window dialogWindow = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // The context must be an Activity for this cast. Example: a 1080 px display, size 40 and
        // density 3 give 1080 - 120 = 960 px.
        lp.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - DensityUtil.dp2px(context, size);
        dialogWindow.setAttributes(lp);
    }

    /***
     * 设置dialog全屏
     * @param dialog 需要设置的dialog
     */
    public static void setDialogFullScreen(Context context, Dialog dialog) {
        Window dialogWindow = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * 全角转换半角
     * @param input  输入字符串
     * @return 半角字符串
     */
    public static String toHalfWidth(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                // Full-width forms U+FF01..U+FF5E sit 65248 above ASCII, so 'Ａ' (U+FF21) becomes
                // 'A' (U+0041). The ideographic space U+3000 is mapped separately to ' '.
                c[i] = (char) (c[i] - 65248);
            }
        }
        String returnString = new String(c);
        return returnString;
    }

    public static synchronized boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        // The window runs from the last accepted click, because rejected calls leave lastClickTime
        // unchanged. If a click is accepted at t, a call at t+3000 returns true and one at t+5000
        // returns false. The first call passes because lastClickTime starts at 0.
        if (currentTime - lastClickTime < 5000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}
