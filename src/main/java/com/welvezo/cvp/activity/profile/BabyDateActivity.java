package com.welvezo.cvp.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.AppLogger;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Lets the user pick a date on three wheels and hands it back to the screen that opened this one.
 * The year wheel runs from startYear up to the current year, and the wheels start on today's date.
 * Every wheel change runs updateDays, which rebuilds the day wheel for the chosen month's length
 * and refreshes the year, month, day and weekday fields. Tapping the blank area or pressing back
 * calls submitDate, which returns the date as "year-month-day" inside the "Key" bundle with result
 * code 21.
 */
public class BabyDateActivity extends BaseActivity implements OnClickListener {

	private static String TAG = "BabyDateActivity.class";
	// Year
	int year = 0;
	// Month
	int month = 0;
	// Day
	int day = 0;
	// Display weekday
	String weekdayText = "";
	// First year
	int startYear = 1970;
	/**
	 * Passed to setTextSize in DateWheelAdapter, so it sets the wheel text size rather than a
	 * count of visible rows.
	 */
	int visibleCount = 20;
	// Picker for year
	WheelView yearWheel;
	// Picker for month
	WheelView monthWheel;
	// Picker for day
	WheelView dayWheel;
	private LinearLayout blankLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	public void initViews() {
		// 空白区域布局LL
		blankLayout = (LinearLayout) findViewById(R.id.ll_baby_date_blank);
		blankLayout.setOnClickListener(this);
		// Init current time
		Calendar calendar = Calendar.getInstance();
		// These are raw Calendar field numbers: 1 is YEAR, 2 is MONTH counted from 0 (hence the
		// +1), and 5 is DAY_OF_MONTH.
		year = calendar.get(1);
		month = calendar.get(2) + 1;
		day = calendar.get(5);

		// 程序启动时系统时间固定为当前系统时间，显示在时间控件上
		int weekday = calendar.get(7);
		// Field 7 is DAY_OF_WEEK, where 1 is Sunday; setWeekday turns it into a Chinese weekday
		// character.
		setWeekday(weekday);

		monthWheel = (WheelView) findViewById(R.id.month);
		yearWheel = (WheelView) findViewById(R.id.year);
		dayWheel = (WheelView) findViewById(R.id.day);

		// month
		int currentMonth = calendar.get(2);
		// The items are 1 to 12, so item index k stands for month k+1, and the 0-based Calendar
		// month can be used directly as the index.
		monthWheel.setViewAdapter(new DateWheelAdapter(this, 1, 12,
				currentMonth));
		monthWheel.setCurrentItem(currentMonth);
		monthWheel.addChangingListener(changeListener);
		monthWheel.setCyclic(true);

		// year
		int currentYear = calendar.get(1);
		// Item index k stands for year startYear + k, so the current year sits at currentYear -
		// startYear, the last item.
		yearWheel.setViewAdapter(new DateWheelAdapter(this, startYear,
				currentYear, currentYear - startYear));
		yearWheel.setCurrentItem(currentYear - startYear);
		yearWheel.addChangingListener(changeListener);
		// Because the wheel is cyclic, scrolling past the current year wraps around to startYear.
		yearWheel.setCyclic(true);

		// day
		dayWheel.setCyclic(true);
		// This must run before the day index is set, because it installs a day adapter sized to
		// the current month and reads the year and month indexes set above.
		updateDays(yearWheel, monthWheel, dayWheel);
		// Day wheel indexes are 0-based, so day d of the month is index d - 1.
		dayWheel.setCurrentItem(calendar.get(5) - 1);
		dayWheel.addChangingListener(changeListener);

	}

	@Override
	public void onBackPressed() {
		submitDate();
		super.onBackPressed();
	}

	// Wheel changed listener
	OnWheelChangedListener changeListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// All three wheels share this listener, so even a day change runs updateDays, which
			// rebuilds the day adapter and recomputes the weekday.
			updateDays(yearWheel, monthWheel, dayWheel);
		}
	};

	// Updates day wheel. Sets max days according to selected month and year
	void updateDays(WheelView year, WheelView month, WheelView day) {
		// Works out the month length from the year and month wheels, rebuilds the day wheel,
		// clamps the chosen day to fit, and stores the result in year, month, day and weekdayText.
		Calendar calendar = Calendar.getInstance();
		// The day is set to 1 before the year and month. Otherwise on the 31st, switching to
		// February would roll the calendar over into March before the month length is read.
		calendar.set(5, 1);
		calendar.set(1, startYear + year.getCurrentItem());
		calendar.set(2, month.getCurrentItem());
		// Gives the real length of that month: 28 or 29 for February, and 30 or 31 for the other
		// months.
		int maxDays = calendar.getActualMaximum(5);
		// calendar.get(5) is still 1 at this point, so the new adapter is created with index 0 as
		// its selectedItem.
		day.setViewAdapter(new DateWheelAdapter(this, 1, maxDays, calendar
				.get(5) - 1));
		// Keeps the previous day unless the new month is shorter. For example, the 31st (index 30)
		// moved to a 30-day month becomes day 30, which is index 29.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);

		// These fields are what submitDate reports, so they are refreshed on every wheel change.
		this.year = (startYear + year.getCurrentItem());
		this.month = (month.getCurrentItem() + 1);
		this.day = curDay;

		// The day is put back only now, after the month length is known, so the weekday is
		// computed for the date actually selected.
		calendar.set(5, this.day);
		setWeekday(calendar.get(7));
	}

	/**
	 * Numeric adapter over minValue..maxValue that sets the text size from visibleCount. It stores
	 * the starting index in selectedItem and the index of the last item requested through getItem
	 * in currentItem.
	 */
	private class DateWheelAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem, selectedItem;

		public DateWheelAdapter(Context context, int minValue, int maxValue,
				int selected) {
			super(context, minValue, maxValue);
			this.selectedItem = selected;
			setTextSize(visibleCount);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (this.currentItem == this.selectedItem) {
			}
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			this.currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	// 根据星期值设置星期显示文字
	private void setWeekday(int weekday) {
		// Maps Calendar's DAY_OF_WEEK value to a character, with 1 (Sunday) becoming "天". Any
		// other value leaves the previous text in place.
		switch (weekday) {
		case 1:
			weekdayText = "天";
			break;
		case 2:
			weekdayText = "一";
			break;
		case 3:
			weekdayText = "二";
			break;
		case 4:
			weekdayText = "三";
			break;
		case 5:
			weekdayText = "四";
			break;
		case 6:
			weekdayText = "五";
			break;
		case 7:
			weekdayText = "六";
			break;

		default:
			break;
		}
	}

	// 提交时间数据
	private void submitDate() {
		// Month and day are not zero-padded, so month 3 and day 5 appear as "-3-5".
		String Region = year + "-" + month + "-" + day;
		AppLogger.error(this.TAG, Region);
		// The launching Intent is reused as the result Intent, so the extras it arrived with go
		// back along with the bundle.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putString("Region", Region);
		intent.putExtra("Key", bundle);
		// Result code 21 is the one this date picker returns; the location and relationship
		// pickers return 20.
		setResult(21, intent);
		finish();
		// Passing 0 and 0 turns off the exit animation for this screen.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_baby_date_blank:// 空白区域布局
			submitDate();
			break;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_babydate;
	}

	@Override
	public void initData() {
		
	}
}
