/*
 * Enables a button only when every flag in a check list is true. One method also swaps the
 * background between the theme drawable and a gray one, and the other leaves the background alone.
 */
package com.welvezo.cvp.util;

import android.widget.Button;

import com.welvezo.cvp.R;

import java.util.List;

public class ButtonEnabler {

    public static final void updateButtonState(List<Boolean> checkList, Button button) {
        AppLogger.info("ButtonIsCanClick", "checkList = " + checkList.toString());
        int trueCount = 0;
        // Each Boolean is unboxed, so a null entry throws a NullPointerException.
        for (Boolean isTrue : checkList) {
            if (isTrue) {
                trueCount++;
            }
        }

        // An empty list counts 0 of 0 and enables the button, while [true, false] counts 1 of 2
        // and disables it.
        if (trueCount == checkList.size()) {
            button.setEnabled(true);
            button.setBackgroundResource(R.drawable.theme_btn_bg);
        } else {
            button.setEnabled(false);
            button.setBackgroundResource(R.drawable.bg_corners_gray_solid);
        }
    }

    public static final void updateButtonStateIgnoreBg(List<Boolean> checkList, Button button) {
        AppLogger.info("ButtonIsCanClick", "checkList ignoreBg = " + checkList.toString());
        int trueCount = 0;
        for (Boolean isTrue : checkList) {
            if (isTrue) {
                trueCount++;
            }
        }

        if (trueCount == checkList.size()) {
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }
    }
}
