/*
 * Shows vaccines by name, one row each, and implements SectionIndexer without real sections. Every
 * position maps to section 0, section 0 maps to position -1, and getSections returns null.
 * setVaccines replaces the list, logs it and redraws, and getView reuses rows through
 * VaccineViewHolder.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.VaccineAmountModel;
import com.welvezo.cvp.util.AppLogger;

import java.util.List;

public class VaccineLibAdapter extends BaseAdapter implements SectionIndexer {

	Context context;
	LayoutInflater inflater;

	public VaccineLibAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	List<VaccineAmountModel> vaccines;

	/**
	 * Needs a non-null list, since its size is logged right away; the first element is logged only
	 * when the list holds two or more items.
	 */
	public void setVaccines(List<VaccineAmountModel> vaccines) {
		this.vaccines = vaccines;
		AppLogger.error(getClass().getName(), "mData:" + this.vaccines.size());
		if (this.vaccines.size() > 1)
			AppLogger.error(getClass().getName(), this.vaccines.get(0)
					.toString());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return vaccines == null ? 0 : vaccines.size();
	}

	@Override
	public Object getItem(int position) {
		return getVaccine(position);
	}

	public VaccineAmountModel getVaccine(int position) {
		return vaccines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class VaccineViewHolder {
		TextView shortNameText, catalogText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VaccineViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_vaccine_lib_item,
					parent, false);
			holder = new VaccineViewHolder();
			holder.shortNameText = (TextView) convertView
					.findViewById(R.id.short_name);
			holder.catalogText = (TextView) convertView
					.findViewById(R.id.catalog);
			convertView.setTag(holder);
		} else {
			holder = (VaccineViewHolder) convertView.getTag();
		}

		VaccineAmountModel vaccine = getVaccine(position);
		// getPositionForSection always returns -1, so no row position matches it, and both
		// branches leave the catalog view GONE; no row shows a catalog header.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.catalogText.setVisibility(View.VISIBLE);
			holder.catalogText.setVisibility(View.GONE);
		} else {
			holder.catalogText.setVisibility(View.GONE);
		}

		holder.shortNameText.setText(vaccine.getVaccineName());

		return convertView;
	}

	/**
	 * Fixed value: every position belongs to section 0, and getPositionForSection reports that
	 * section as starting at -1.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public int getPositionForSection(int section) {
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
