/*
 * Shows growth-record search results with date, title, mood icon and weather icon, using the same
 * method as GrowthHistoryAdapter but a row layout of its own. It starts with an empty list and
 * shows nothing until setRecords supplies results. setRecords swaps in the new list and refreshes
 * the view. getRecords returns the list currently shown, and edits to that list appear once
 * notifyDataSetChanged runs.
 */
package com.welvezo.cvp.adapter;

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

import java.util.ArrayList;
import java.util.List;

public class GrowthHistorySearchAdapter extends BaseAdapter {
	private List<GrowthRecord> records;
	private Context context;
	private LayoutInflater inflater;

	public GrowthHistorySearchAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		// Starting with an empty list lets the adapter be attached before any search runs, with
		// getCount at 0.
		records = new ArrayList<GrowthRecord>();
	}

	public List<GrowthRecord> getRecords() {
		return records;
	}

	public void setRecords(List<GrowthRecord> records) {
		this.records = records;
		// Refreshing right after the swap keeps the list from drawing with an outdated count.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		GrowthRecord record = records.get(postion);
		GrowthHistorySearchHolder holder;
		if (convertView == null) {
			holder = new GrowthHistorySearchHolder();
			convertView = inflater.inflate(R.layout.item_growth_history_search, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_search_title);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_search_date);

			holder.moodView = (ImageView) convertView.findViewById(R.id.iv_search_mood);
			holder.weatherView = (ImageView) convertView.findViewById(R.id.iv_search_weather);

			convertView.setTag(holder);
		} else {
			holder = (GrowthHistorySearchHolder) convertView.getTag();
		}
		holder.dateView.setText(DateUtil.formatMonthDayWeekTime(record.getRecoredate()));
		holder.titleView.setText(record.getTitle());
		// Uses GrowthRecordAdapter's static icon mapping, so search results match the history
		// list.
		GrowthRecordAdapter.setMoodIcon(holder.moodView, record.getMood());
		GrowthRecordAdapter.setWeatherIcon(holder.weatherView, record.getWeather());
		return convertView;
	}

	class GrowthHistorySearchHolder {
		private TextView titleView;
		private TextView dateView;
		private ImageView moodView;
		private ImageView weatherView;
	}

}
