/*
 * Produces a fixed number of rows, each a plain inflation of adapter_vac_info with no data bound
 * to it. The holder tagged onto each view has no fields, so recycled rows are returned unchanged.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvezo.cvp.R;

public class VacInfoAdapter extends BaseAdapter {


	Context context;
	LayoutInflater inflater;
	
	/**
	 * The row count starts at six, and nothing in this class changes it.
	 */
	private int count = 6;

	public VacInfoAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VacInfoViewHolder holder = null;
		if (convertView == null) {
			// Passing parent with attachToRoot false gives the layout's root parameters from the
			// parent without adding the view to it.
			convertView = inflater.inflate(R.layout.adapter_vac_info, parent, false);
			holder = new VacInfoViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (VacInfoViewHolder) convertView.getTag();
		}

		return convertView;
	}

	private class VacInfoViewHolder {
		
	}

}
