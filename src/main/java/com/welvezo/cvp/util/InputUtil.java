/*
 * Small form helpers: one sets a button's enabled state, the other measures the current text of an
 * EditText.
 */
package com.welvezo.cvp.util;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

public class InputUtil {
    public static void setButtonEnabled(Context context, Button button, Boolean isEnabled) {

        if (isEnabled) {
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }
    }

    public static int getTextLength(Context context, EditText editText) {
        int allLength = 0;
        String value = editText.getText().toString();
        // Returns 0 unless TextTool.isNotEmpty accepts the text; otherwise it returns the count of
        // UTF-16 chars.
        if (TextTool.isNotEmpty(value)) {
            allLength = value.length();
        }

        return allLength;
    }
}
