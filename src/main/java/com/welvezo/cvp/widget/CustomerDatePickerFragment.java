/*
 * A dialog fragment that lets the user pick a date no later than today and writes it as yyyy-MM-dd
 * into a required start view, an optional second view and any extra views.
 */
package com.welvezo.cvp.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.welvezo.cvp.util.AppLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 自定义日期选择对话框。
 */
public class CustomerDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	private Date selectedDate;
	private TextView startDateView;
	private TextView secondaryDateView = null;
	private List<TextView> extraDateViews = null;

	/**
	 * A null date, or one that fails to parse, leaves selectedDate null, so the dialog opens on
	 * today.
	 */
	public CustomerDatePickerFragment(TextView startDateView,TextView secondaryDateView,String date) {
		this.startDateView = startDateView;
		this.secondaryDateView = secondaryDateView;
		if (date != null) {
			this.selectedDate = parseDate(date);
		}
	}

	/**
	 * Returns null and prints the stack trace instead of throwing when the text does not match
	 * yyyy-MM-dd.
	 */
	public static Date parseDate(String dateStr) {
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();
		if (this.selectedDate != null) {
			c.setTime(this.selectedDate);
		}
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog d = new DatePickerDialog(getActivity(), this, year,month, day);
		// Capping the picker at the current time keeps future dates from being chosen.
		d.getDatePicker().setMaxDate(System.currentTimeMillis());
		return d;
	}

    @Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// DatePicker months are zero-based, hence the + 1; zero padding matches the pattern
		// parseDate reads, so month index 0 and day 7 become "-01-07".
		String dateString = String.format("%04d-%02d-%02d", year, month + 1,day);
		AppLogger.error("Dateset", "date:" + dateString);
		// The start view is made visible in case it was hidden until a date was chosen.
		startDateView.setVisibility(View.VISIBLE);
		startDateView.setText(dateString);
		if (secondaryDateView != null) {
			secondaryDateView.setText(dateString);
		}
		if (extraDateViews != null) {
			for (TextView dateView : extraDateViews) {
				dateView.setText(dateString);
			}
		}
	}

}
