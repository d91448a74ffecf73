package com.welvezo.cvp.util;

import android.util.Log;

/**
 * 类描述： 自定义日志工具类，可以打印控制开关打印日志
 *
 */
public class LogCatUtil {

    private static String defaultTag = "Tool:LogCat";
    private static String ignoreTag = "IGNORE";

    /**
     * Print error message to console unless the tag is ${ignoreTag}.
     *
     */
    public static void logError(String tag, String error) {
        if (!tag.equals(ignoreTag)) {
            Log.e(tag, error);
        }
    }

}
