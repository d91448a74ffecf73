/*
 * Caps an EditText at a weighted length. onTextChanged records the new text, then afterTextChanged
 * weighs it and, if it is over maxBytes, writes back a shortened prefix and moves the cursor to
 * its end.
 */
package com.welvezo.cvp.activity.iamdoctor;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

/**
 * 字节数限制textWatcher
 */

public class ByteLimitTextWatcher implements TextWatcher {
    private EditText editText;
    /**
     * Only the no-argument constructor keeps this default, and that constructor leaves editText
     * unset.
     */
    private int maxBytes = 20;
    private String lastText;

    public ByteLimitTextWatcher() {

    }

    public ByteLimitTextWatcher(EditText editText, int maxBytes) {
        this.editText = editText;
        this.maxBytes = maxBytes;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        // Empty text is skipped. Writing back fires the watcher again, but the shortened text is
        // within the limit, so the second pass changes nothing.
        if (!TextUtils.isEmpty(lastText)) {
            String temp = lastText;
            temp = truncateToLimit(temp);
            if (!TextUtils.isEmpty(temp) && !temp.equals(lastText)) {
                editText.setText(temp);
                editText.setSelection(temp.length());
            }
        }
    }

    /**
     * A character whose UTF-8 form is 3 bytes weighs 2; any other weighs 1. For example, with
     * limit 4, "中中a" reaches 5 at index 2, so the result is "中中".
     */
    private String truncateToLimit(String temp) {
        int count = 0;
        for (int i = 0; i < temp.length(); i++) {
            String s = temp.substring(i, i + 1);
            try {
                if (s.getBytes("utf-8").length == 3) {
                    count += 2;
                } else {
                    count += 1;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (count > maxBytes) {
                // Stepping back one index stops the cut from splitting a surrogate pair.
                if (i > 0 && Character.isSurrogatePair(temp.charAt(i - 1), temp.charAt(i))) {
                    i--;
                }
                temp = temp.substring(0, i);
                break;
            }
        }
        return temp;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        lastText = s.toString();
    }

}
