/*
 * Shows region names from a list supplied later through setRegions, one TextView per row with a
 * cached holder. Until setRegions is called the list is null, and getCount reports zero, so no
 * rows are requested.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.VacRegionModel;

import java.util.List;

public class VacRegionAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	
	List<VacRegionModel> regions;
	
	
	public VacRegionAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * notifyDataSetChanged makes the list view ask again for the count and the rows, and passing
	 * null empties the list view.
	 */
	public void setRegions(List<VacRegionModel> regions) {
		this.regions = regions;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return regions == null ? 0 : regions.size();
	}

	@Override
	public Object getItem(int position) {
		return getRegion(position);
	}

	public VacRegionModel getRegion(int position) {
		// Has no null or range check, so callers must call setRegions first and pass a position
		// below getCount.
		return regions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VacRegionViewHolder holder = null;
		if (convertView == null) {
			// Passing parent with attachToRoot false gives the root layout parameters from the
			// parent without adding the row to it.
			convertView = inflater.inflate(R.layout.layout_region, parent, false);
			holder = new VacRegionViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name); 
			convertView.setTag(holder);
		} else {
			holder = (VacRegionViewHolder) convertView.getTag();
		}
		VacRegionModel region = getRegion(position);
		holder.nameView.setText(region.getName());
		return convertView;
	}

	private class VacRegionViewHolder {

		TextView nameView;

	}

}
