/*
 * Shows a list of department entries as single-line rows, each displaying the entry's getSname
 * text. The adapter holds the list passed to its constructor, takes its count from that list and
 * uses the position as the item id. It implements SectionIndexer but reports no sections:
 * getSections returns null and both position lookups return 0.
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
import com.welvezo.cvp.entity.DepartmentDoctor;

import java.util.List;

public class DepartmentDoctorAdapter extends BaseAdapter implements
        SectionIndexer {

	private Context context;
	private List<DepartmentDoctor> doctors = null;
	private int selectedPosition = -1;
	private DepartmentCallback listener = null;

	@Override
	public Object getItem(int position) {
		// Delegates to getDoctor, so both return the same element for a given position.
		return getDoctor(position);
	}

	public DepartmentDoctorAdapter(
			Context context, List<DepartmentDoctor> doctors) {
		this.context = context;
		this.doctors = doctors;
	}

	@Override
	public int getCount() {
		return this.doctors.size();
	}

	public DepartmentDoctor getDoctor(int position) {
		return doctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		DepartmentViewHolder viewHolder = null;
		// Inflates the row and caches its title view only when no recycled row is offered;
		// otherwise it reuses the holder kept in the tag.
		if (convertView == null) {
			viewHolder = new DepartmentViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_location_item, null);
			viewHolder.titleText = (TextView) convertView
					.findViewById(R.id.title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DepartmentViewHolder) convertView.getTag();
		}

		// 科室名称显示
		DepartmentDoctor model = doctors.get(position);
		viewHolder.titleText.setText(model.getSname());

		return convertView;
	}

	public interface DepartmentCallback {
	}

	static final class DepartmentViewHolder {
		TextView titleText;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}
