/*
 * Lays out one month as a week grid for booking. Cells are the blank days before day 1 plus the
 * days of the month, rounded up to whole weeks. updateMonth caches the month length and leading
 * blanks. dayOfCell turns a cell into a day number, getStatus matches that day against the
 * appointments list, and getView colours each cell from that status and the selected date.
 * Appointments are matched only by day number, so they are assumed to belong to the month
 * currently shown.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.AppointmentCalenderAdapterDataModel;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.CalendarUtil;
import com.welvezo.cvp.util.DateUtil;

import java.util.List;

/**
 * 自定义日历展示适配器
 */

public class AppointmentCalendarAdapter extends BaseAdapter{
	private Context context;
	private List<AppointmentCalenderAdapterDataModel> appointments;
	private LayoutInflater inflater;
	private int year;
	private int month;
	private int daysInMonth;
	/**
	 * Blank cells before day 1, taken from calendarUtil.getFirstDayOfWeek for the current year and
	 * month.
	 */
	private int leadingDays;
	private CalendarUtil calendarUtil;
	private int selectedYear = -1;
	private int selectedMonth = -1;
	private int selectedDay = -1;
	
	public AppointmentCalendarAdapter(Context context, int year, int month) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		calendarUtil = new CalendarUtil();
		updateMonth(year, month);
	}

	
	/**
	 * Must run before the grid is drawn: getCount, dayOfCell and getStatus all read daysInMonth
	 * and leadingDays.
	 */
	private void updateMonth(int year, int month){
		this.year = year;
		this.month = month;
		daysInMonth = calendarUtil.getDaysInMonth(calendarUtil.isLeapYear(year), month);
		leadingDays = calendarUtil.getFirstDayOfWeek(year, month);
	}

	
	/**
	 * Recomputes the month and redraws. The selected date is kept, so it highlights again only
	 * when its month is shown.
	 */
	public void setMonth(int year, int month){
		updateMonth(year,month);
		notifyDataSetChanged();
	}

	
	/**
	 * appointments must be non-null, since the loop walks it before any check. The log prints each
	 * day plus its list index.
	 */
	public void setAppointments(List<AppointmentCalenderAdapterDataModel> appointments){
		this.appointments = appointments;
		int i =0;
		for (AppointmentCalenderAdapterDataModel appointmentCalenderAdapterDataModel : appointments) {
			AppLogger.info("AppointmentCalenderAdapter", ""+(appointmentCalenderAdapterDataModel.getDay()+i));
			i++;
		}
		notifyDataSetChanged();

	}
	
	@Override
	public int getCount() {
		return itemCount(year, month);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	//the real day
	public int dayOfCell(int position){
		// Cells outside the month map to 0. Example: leadingDays 3 and daysInMonth 30 put days 1
		// to 30 in positions 3 to 32, and position 3 gives 3 + 1 - 3 = 1.
		int day = 0;
		if(position > leadingDays - 1 && position < daysInMonth + leadingDays){
			day = position + 1 - calendarUtil.getFirstDayOfWeek(year, month);
		}

		return day;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DayHolder holder;
		
		if(convertView == null){
			holder = new DayHolder();
			convertView = inflater.inflate(R.layout.adapter_calendar,null);
			holder.day = (TextView)convertView.findViewById(R.id.tvtext);
			holder.tip = (TextView)convertView.findViewById(R.id.tvtext2);
			holder.layout = (RelativeLayout)convertView.findViewById(R.id.llView);
			convertView.setTag(holder);
		}else{
			holder = (DayHolder)convertView.getTag();
		}
		final int day = dayOfCell(position);

		if (day > 0) {
			holder.day.setText("" + day);
			// The selected cell changes style only when its status is 1, which gives it a green
			// fill with white text.
			if (selectedYear == year && selectedMonth == month
					&& selectedDay == day) {
				
				if (getStatus(position) == 1) {   //可预约
					holder.layout.setBackgroundColor(0xff7aca4d);
					holder.day.setTextColor(android.graphics.Color.WHITE);
					holder.tip.setTextColor(android.graphics.Color.WHITE);
					holder.day.setText("" + day);
					holder.tip.setText("可预约");
					holder.tip.setVisibility(View.VISIBLE);
				}
				
			} else {
				holder.layout.setBackgroundColor(context.getResources().getColor(R.color.bgWhite));
				if (getStatus(position) == 1) {   //可预约
					holder.day.setTextColor(0xff7aca4d);
					holder.tip.setTextColor(0xff7aca4d);
					holder.day.setText("" + day);
					holder.tip.setText("可预约");
					holder.tip.setVisibility(View.VISIBLE);
				}  
				else if(getStatus(position) == 2){   //预约满
					holder.layout.setBackgroundColor(context.getResources().getColor(R.color.bgWhite));
					holder.day.setTextColor(0xff999999);
					holder.tip.setTextColor(0xff999999);
					holder.day.setText("" + day);
					holder.tip.setText("预约已满");
					holder.tip.setVisibility(View.VISIBLE);
				} 
				
				else {							//不可预约
					holder.layout.setBackgroundColor(context.getResources().getColor(R.color.bgWhite));
					holder.day.setTextColor(0xff999999);
					holder.tip.setTextColor(0xff999999);
					// Other days keep the day number set above and hide the tip, so the cell still
					// shows the number in grey.
					holder.tip.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			// Blank leading and trailing cells show no text and no tip.
			holder.layout.setBackgroundColor(context.getResources().getColor(R.color.bgWhite));
			holder.day.setText("");
			holder.tip.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Returns 1 for bookable, 2 for full, and 0 for a blank cell, an empty list, no entry for the
	 * day, or a date DateUtil does not treat as future. Only the first entry with a matching day
	 * counts. Example: day 12 with isstatus "1" on a future date gives 1, and any other isstatus
	 * gives 2.
	 */
	public int getStatus(int position){
		int result = 0;
		int day = dayOfCell(position);
		if(day <= 0){
			result = 0;
		}else{
			if (appointments != null && appointments.size() > 0) {
				for (int i = 0; i < appointments.size(); i++) {
					if (appointments.get(i).getDay() == day) {
						boolean isFutureDate = DateUtil.isFutureDate(year, month, day);
						if (isFutureDate) {
							if (appointments.get(i).getIsstatus().equals("1")) {
								result = 1;
							} else {
								result = 2;
							}
						}
						break;
					}
				}
			} else {
				return 0;
			}
		}
		return result;

	}
	
	private int itemCount(int year,int month){
		int itemLength = 0;
		
		// Rounds up to whole weeks. Example: 3 + 30 = 33 is not a multiple of 7, so (33 / 7 + 1) *
		// 7 = 35 cells. A total of 35 would stay 35.
		if((leadingDays + daysInMonth)%7 == 0 ){
		itemLength = leadingDays + daysInMonth ;
		}else {
			AppLogger.error(getClass().getName(),  "((days + day_in_week) / 7 + 1)"+((leadingDays + daysInMonth) / 7 + 1)); 
			itemLength = ((leadingDays + daysInMonth) / 7 + 1)*7;
		}
		AppLogger.error(getClass().getName(),  "itemLenth:"+itemLength);
		return itemLength;
	}
	
	/**
	 * Does not redraw, so callers need notifyDataSetChanged for the highlight to appear.
	 */
	public void setSelectedDate(int year, int month, int day) {
		this.selectedYear = year;
		this.selectedMonth = month;
		this.selectedDay = day;
	}

	/**
	 * Returns null until all three parts are set. Otherwise it gives year-month-day joined by
	 * hyphens, with month and day zero-padded to two digits.
	 */
	public String getSelectedDate() {
		if (selectedYear == -1 || selectedMonth == -1 || selectedDay == -1) {
			return null;
		}

		return String.format("%d-%02d-%02d", selectedYear, selectedMonth,
				selectedDay);
	}
	
	private class DayHolder{
		TextView day;
		TextView tip;
		RelativeLayout layout;
	}
	
}
