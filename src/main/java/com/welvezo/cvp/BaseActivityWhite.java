/*
 * Variant of BaseActivity whose status bar is tinted white, set before the base onCreate reads
 * statusBarColor.
 */
package com.welvezo.cvp;

import android.os.Bundle;

import com.welvezo.cvp.util.AppLogger;

public abstract class BaseActivityWhite extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.info("pathtest", "onCreate:" + toString());
        statusBarColor = whiteColorRes;
        super.onCreate(savedInstanceState);
    }
}
