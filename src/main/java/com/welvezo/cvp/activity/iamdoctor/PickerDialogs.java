/*
 * Provides bottom-docked picker dialogs. showHourPicker builds an hour NumberPicker with range 1
 * to 8, seeds it from a TextView and writes the choice back as "<n>小时". It calls
 * configureDialogWindow last, which attaches the view, docks the window at the bottom at full
 * display width and shows it. parseDate is a separate helper that turns text into a Date.
 */
package com.welvezo.cvp.activity.iamdoctor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welvezo.cvp.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PickerDialogs {
    public static interface Marker2 {

    }

    /**
     * Returns null when the text does not match the pattern; the exception is only printed.
     */
    public static Date parseDate(String date, String pattern) {
        Date d = null;
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            d = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return d;
    }

    /**
     * The dialog is already showing when it is returned.
     */
    public static Dialog showHourPicker(final TextView textView, final Activity activity) {

        final Dialog dialog = new Dialog(activity, 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // init the view
        View v = LayoutInflater.from(activity).inflate(R.layout.hour_picker_dialog, null);
        final NumberPicker picker = (NumberPicker) v.findViewById(R.id.hourPicker);

        // This fallback applies when the text is empty or cannot be read, since any exception is
        // swallowed. For example, "5小时" gives 5, while text without "小时" makes the substring throw
        // and keeps 2.
        int currentHour = 2;
        try {
            String tvString = textView.getText().toString();
            if (!tvString.isEmpty()) {
                tvString = tvString.substring(0, tvString.lastIndexOf("小时"));
                currentHour = Integer.valueOf(tvString);
            }
        } catch (Throwable t) {

        }
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int hour) {
                return String.valueOf(hour);
            }
        });
        picker.setMaxValue(8);
        picker.setMinValue(1);
        picker.setValue(currentHour);
        try {
            // Uses reflection on the picker's private divider field to recolor it. If the field
            // cannot be reached, the exception is printed and the default divider stays.
            Field selectionDivider = NumberPicker.class
                    .getDeclaredField("mSelectionDivider");
            selectionDivider.setAccessible(true);
            selectionDivider.set(picker, new ColorDrawable(0xFF93D46F));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // init the OK button
        View ok = v.findViewById(R.id.date_picker_ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same "<n>小时" form that the parse above expects, so reopening the dialog
                // starts on the chosen value.
                String dateStr = picker.getValue() + "小时";
                textView.setText(dateStr);
                dialog.dismiss();
            }
        });

        configureDialogWindow(v, dialog, activity);
        return dialog;
    }


    public static void configureDialogWindow(final View v,
                                              final Dialog dialog, final Activity activity) {
        dialog.setContentView(v);
        // Show the dialog at the bottom, as wide as the screen
        final Window window = dialog.getWindow();
        // The width goes into these params and takes effect when they are applied below, before
        // show.
        WindowManager.LayoutParams window_params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        final Rect displayRectangle = new Rect();
        final Window w = window;
        w.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        window_params.width = activity.getWindowManager().getDefaultDisplay()
                .getWidth();

        window.setWindowAnimations(R.style.AnimationDialog);
        // With a transparent window background, only the inflated layout is visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(window_params);
        dialog.show();
    }
}
