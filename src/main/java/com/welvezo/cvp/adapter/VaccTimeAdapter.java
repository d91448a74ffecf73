/*
 * Shows a list of VaccTimeModel entries, one text row each with the entry's time; setVaccTimes
 * swaps in a new list and redraws, and a null list counts as empty.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.VaccTimeModel;

import java.util.List;

public class VaccTimeAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;

	public VaccTimeAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	List<VaccTimeModel> vaccTimes;

	public void setVaccTimes(List<VaccTimeModel> vaccTimes) {
		this.vaccTimes = vaccTimes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return vaccTimes == null ? 0 : vaccTimes.size();
	}

	@Override
	public Object getItem(int position) {
		return getVaccTime(position);
	}

	/**
	 * Reads the list directly, so it needs setVaccTimes to have supplied one; getCount returns 0
	 * for null, so the list asks for no rows before then.
	 */
	public VaccTimeModel getVaccTime(int position) {
		return vaccTimes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class TimeViewHolder {
		TextView timeText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimeViewHolder holder = null;

		// Inflating against the parent with attachToRoot false keeps the layout's own params while
		// leaving the ListView to attach the row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_vacc_time_item,
					parent, false);
			holder = new TimeViewHolder();
			holder.timeText = (TextView) convertView
					.findViewById(R.id.time_item);
			convertView.setTag(holder);
		} else {
			holder = (TimeViewHolder) convertView.getTag();
		}
		VaccTimeModel vaccTime = getVaccTime(position);
		holder.timeText.setText(vaccTime.getTime());

		return convertView;
	}

}
