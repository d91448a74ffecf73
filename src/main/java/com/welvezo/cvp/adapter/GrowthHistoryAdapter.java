/*
 * Lists growth records with their date, title, mood icon and weather icon. The list passed to the
 * constructor is held by reference and never replaced, so callers change rows by editing that list
 * and calling notifyDataSetChanged. The icons come from GrowthRecordAdapter's static setMoodIcon
 * and setWeatherIcon, so both adapters map mood and weather the same way.
 */
package com.welvezo.cvp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.GrowthRecord;
import com.welvezo.cvp.util.DateUtil;

import java.util.List;

public class GrowthHistoryAdapter extends BaseAdapter {
	private List<GrowthRecord> records;
	private Context context;
	private LayoutInflater inflater;
	private Boolean initialized = true;

	public GrowthHistoryAdapter(Context context, List<GrowthRecord> records) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.initialized = false;
		this.initialized = true;
		this.records = records;
	}

	@Override
	public int getCount() {
		return this.records.size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.records.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports the same id, 0, so the id does not tell rows apart.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		// The record is read before the view is set up, so position has to lie within the list.
		GrowthRecord record = this.records.get(postion);
		GrowthHistoryHolder holder;
		if (convertView == null) {
			holder = new GrowthHistoryHolder();
			convertView = inflater.inflate(R.layout.growth_history_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			holder.moodView = (ImageView) convertView.findViewById(R.id.iv_mood);
			holder.weatherView = (ImageView) convertView.findViewById(R.id.iv_weather);
			convertView.setTag(holder);
		} else {
			holder = (GrowthHistoryHolder) convertView.getTag();
		}
		// The date text comes from DateUtil.formatMonthDayWeekTime applied to the record's stored
		// date string.
		holder.dateView.setText(DateUtil.formatMonthDayWeekTime(record.getRecoredate()));
		holder.titleView.setText(record.getTitle());
		GrowthRecordAdapter.setMoodIcon(holder.moodView, record.getMood());
		GrowthRecordAdapter.setWeatherIcon(holder.weatherView, record.getWeather());
		return convertView;
	}

	class GrowthHistoryHolder {
		private TextView titleView;
		private TextView dateView;
		private ImageView moodView;
		private ImageView weatherView;
	}

}
