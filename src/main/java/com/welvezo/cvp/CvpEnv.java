/*
 * Runs environment setup, which here consists only of initialising ApiConfig with the given
 * context.
 */
package com.welvezo.cvp;

import android.content.Context;

/**
 * 运行环境初始化，由 AppController.onCreate 调用
 */
public class CvpEnv {

    public static void init(Context context) {
        ApiConfig.init(context);
    }
}
