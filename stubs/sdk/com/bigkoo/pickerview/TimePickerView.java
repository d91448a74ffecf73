/*
 * Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview): a date/time picker laid
 * over the bottom of the activity on a dimmed backdrop (tapping the backdrop closes it). It shows the
 * caller's custom layout on top and under it one wheel per part that setType switches on (year,
 * month, day, hours, minutes, seconds), kept inside the range given; returnData() hands the chosen
 * Date to the OnTimeSelectListener. The wheels are the android-wheel stand-in's WheelView.
 */
package com.bigkoo.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Unlike the library, the picker appears and disappears without animation, and the month, day and
 * time wheels always offer their full spans instead of narrowing in the first and last year of the
 * range; a choice outside the range snaps to the nearer end when the wheels are read.
 */
public class TimePickerView {

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date, View v);
	}

	public static class Builder {
		private final Context context;
		private final OnTimeSelectListener timeSelectListener;
		private Calendar date;
		private Calendar startDate;
		private Calendar endDate;
		private int layoutRes;
		private CustomListener customListener;
		private boolean[] type = { true, true, true, true, true, true };
		private boolean isCenterLabel = true;

		public Builder(Context context, OnTimeSelectListener listener) {
			this.context = context;
			this.timeSelectListener = listener;
		}

		public Builder setDate(Calendar date) {
			this.date = date;
			return this;
		}

		public Builder setRangDate(Calendar startDate, Calendar endDate) {
			this.startDate = startDate;
			this.endDate = endDate;
			return this;
		}

		public Builder setLayoutRes(int res, CustomListener customListener) {
			this.layoutRes = res;
			this.customListener = customListener;
			return this;
		}

		/** Year, month, day, hours, minutes, seconds. */
		public Builder setType(boolean[] type) {
			this.type = type;
			return this;
		}

		/** true: one label beside each wheel; false: the label follows every item. */
		public Builder isCenterLabel(boolean isCenterLabel) {
			this.isCenterLabel = isCenterLabel;
			return this;
		}

		public TimePickerView build() {
			return new TimePickerView(this);
		}
	}

	private static final int[] FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
			Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };
	private static final String[] LABELS = { "年", "月", "日", "时", "分", "秒" };

	private final Builder builder;
	private final Calendar start;
	private final Calendar end;
	private final Calendar selected = Calendar.getInstance();
	private final WheelView[] wheels = new WheelView[6];
	private final FrameLayout rootView;
	private boolean updating;

	private TimePickerView(Builder builder) {
		this.builder = builder;
		Context context = builder.context;
		start = builder.startDate != null ? builder.startDate : at(1900, 0, 1, 0, 0, 0);
		end = builder.endDate != null ? builder.endDate : at(2100, 11, 31, 23, 59, 59);
		if (builder.date != null) {
			selected.setTimeInMillis(builder.date.getTimeInMillis());
		}
		if (selected.before(start) || selected.after(end)) {
			selected.setTimeInMillis((selected.before(start) ? start : end).getTimeInMillis());
		}

		rootView = new FrameLayout(context);
		rootView.setBackgroundColor(0x60000000);
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		content.setClickable(true);
		if (builder.layoutRes != 0) {
			View custom = LayoutInflater.from(context).inflate(builder.layoutRes, content, false);
			content.addView(custom);
			if (builder.customListener != null) {
				builder.customListener.customLayout(custom);
			}
		}
		LinearLayout wheelRow = new LinearLayout(context);
		OnWheelChangedListener changeListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!updating) {
					readWheels();
				}
			}
		};
		for (int i = 0; i < 6; i++) {
			if (!builder.type[i]) {
				continue;
			}
			wheels[i] = new WheelView(context);
			wheels[i].addChangingListener(changeListener);
			wheelRow.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			if (builder.isCenterLabel) {
				TextView label = new TextView(context);
				label.setText(LABELS[i]);
				wheelRow.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				label.setGravity(Gravity.CENTER_VERTICAL);
			}
		}
		content.addView(wheelRow);
		rootView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		fillWheels();
	}

	private static Calendar at(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, day, hour, minute, second);
		return c;
	}

	/** Smallest value of each part as the wheel shows it; month shows 1-12 for Calendar's 0-11. */
	private int min(int part) {
		return part == 0 ? start.get(Calendar.YEAR) : part == 1 || part == 2 ? 1 : 0;
	}

	private int max(int part) {
		switch (part) {
		case 0:
			return end.get(Calendar.YEAR);
		case 1:
			return 12;
		case 2:
			return selected.getActualMaximum(Calendar.DAY_OF_MONTH);
		case 3:
			return 23;
		default:
			return 59;
		}
	}

	/** Shows the selected date on the wheels. */
	private void fillWheels() {
		updating = true;
		for (int i = 0; i < 6; i++) {
			if (wheels[i] == null) {
				continue;
			}
			String format = builder.isCenterLabel ? "%d" : "%d" + LABELS[i];
			wheels[i].setViewAdapter(new NumericWheelAdapter(builder.context, min(i), max(i), format));
			int value = selected.get(FIELDS[i]) + (i == 1 ? 1 : 0);
			wheels[i].setCurrentItem(value - min(i));
		}
		updating = false;
	}

	/** Takes the wheels' values as the selected date, kept inside the range, and shows it again. */
	private void readWheels() {
		Calendar c = (Calendar) selected.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		for (int i = 0; i < 6; i++) {
			if (wheels[i] != null && i != 2) {
				c.set(FIELDS[i], min(i) + wheels[i].getCurrentItem() - (i == 1 ? 1 : 0));
			}
		}
		int day = wheels[2] != null ? 1 + wheels[2].getCurrentItem() : selected.get(Calendar.DAY_OF_MONTH);
		c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		if (c.before(start)) {
			c = start;
		} else if (c.after(end)) {
			c = end;
		}
		selected.setTimeInMillis(c.getTimeInMillis());
		fillWheels();
	}

	public void show() {
		if (rootView.getParent() == null) {
			ViewGroup decor = (ViewGroup) ((Activity) builder.context).getWindow().getDecorView()
					.findViewById(android.R.id.content);
			decor.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/** Hands the date on the wheels to the OnTimeSelectListener. */
	public void returnData() {
		if (builder.timeSelectListener != null) {
			builder.timeSelectListener.onTimeSelect(selected.getTime(), null);
		}
	}

	public void dismiss() {
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}
}
