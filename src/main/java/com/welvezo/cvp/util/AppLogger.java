/*
 * Wraps android.util.Log with two gates on every call: the level field must be at least the
 * method's level constant, and ApiConfig.isProd() must return false. So in production nothing is
 * printed by any of these methods. infoChunked can split long text into 2000-character pieces
 * through logChunked.
 */
package com.welvezo.cvp.util;

import android.util.Log;

import com.welvezo.cvp.ApiConfig;

public class AppLogger {

    /* Defined log levels. */
    private static int LEVEL_VERBOSE = 0;
    private static int LEVEL_DEBUG = 1;
    private static int LEVEL_INFO = 2;
    private static int LEVEL_WARN = 3;
    private static int LEVEL_ERROR = 4;
    /**
     * Smaller than every other constant, so setting level to it fails every check. Because
     * LEVEL_ERROR is the largest constant, the current setting passes every check, and output then
     * depends only on isProd.
     */
    private static int LEVEL_NONE = -1;

    /* Defined log level for current debug session. */
    private static int level = LEVEL_ERROR;

    /**
     * 输出 verbose 日志
     *
     * @param tag
     * @param text
     */
    public static void verbose(String tag, String text) {
        if (level >= LEVEL_VERBOSE && !ApiConfig.isProd()) {
            Log.v(tag, text);
        }
    }

    public static void debug(String tag, String text) {
        if (level >= LEVEL_DEBUG && !ApiConfig.isProd()) {
            Log.d(tag, text);
        }
    }

    public static void info(String tag, String text) {
        if (level >= LEVEL_INFO && !ApiConfig.isProd()) {
            Log.i(tag, text);
        }
    }

    /**
     * 长日志按 2000 字符分段输出
     *
     * @param tag
     * @param msg
     * @param isLongInfo
     */
    public static void infoChunked(String tag, String msg, boolean isLongInfo) {
        if (level >= LEVEL_INFO && !ApiConfig.isProd()) {
            if (!isLongInfo) {
                Log.i(tag, msg);
            } else {
                logChunked(tag, msg);
            }
        }
    }

    /**
     * 用于打印警告
     *
     * @param tag
     * @param text
     */
    public static void warn(String tag, String text) {
        if (level >= LEVEL_WARN && !ApiConfig.isProd()) {
            Log.w(tag, text);
        }
    }

    /**
     * 用户打印错误
     *
     * @param tag
     * @param text
     */
    public static void error(String tag, String text) {
        if (level >= LEVEL_ERROR && !ApiConfig.isProd()) {
            Log.e(tag, text);
        }
    }

    /**
     * 用户打印包含可扔的错误
     *
     * @param tag
     * @param text
     * @param tr
     */
    public static void errorWithThrowable(String tag, String text, Throwable tr) {
        if (level >= LEVEL_ERROR && !ApiConfig.isProd()) {
            Log.e(tag, text, tr);
        }
    }

    /**
     * Logs msg in consecutive 2000-character slices. For 4500 characters the loop runs i = 0, 1, 2
     * and prints [0,2000), [2000,4000) and [4000,4500), with the last end clamped to the length.
     */
    private static void logChunked(String tag, String msg) {
        int maxLogSize = 2000;
        for (int i = 0; i <= msg.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > msg.length() ? msg.length() : end;
            Log.i(tag, msg.substring(start, end));
        }
    }
}
