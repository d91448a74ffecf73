/*
 * Loads the standard vaccination records once in the constructor through RegionDao, and shows each
 * one as a list row with its age, name and acupuncture text. While loading, it groups records by
 * their age string into listsByAge, and it keeps the first record seen for each age in
 * ageSections, whose order sets the section numbers. getView asks getSectionForPosition and
 * getPositionForSection whether a row starts its age group, and only that row shows the age
 * header. The offsets from getPositionForSection match list positions only when all records of one
 * age sit next to each other in the loaded order.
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
import com.welvezo.cvp.entity.StandardVaccinationModel;
import com.welvezo.dao.RegionDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StandardVaccinationAdapter extends BaseAdapter implements
		SectionIndexer {

	/**
	 * Holds the records in loaded order; list positions index this list directly, and getCount is
	 * its size.
	 */
	private List<StandardVaccinationModel> vaccinations = null;
	//年龄段分类列表
	private HashMap<String, List<StandardVaccinationModel>> listsByAge = new HashMap<String, List<StandardVaccinationModel>>();
	//年龄段列表
	private List<StandardVaccinationModel> ageSections = new ArrayList<StandardVaccinationModel>();
	private Context context;

	public StandardVaccinationAdapter(Context context) {
		this.context = context;
		vaccinations = RegionDao.getStandardVaccinations(context);
		// Example: if ages "A", "A", "B" load in that order, listsByAge becomes {A: [r0, r1], B:
		// [r2]} and ageSections becomes [r0, r2], so age A is section 0 and age B is section 1.
		for(int i=0;i<vaccinations.size();i++){
			StandardVaccinationModel vaccination = vaccinations.get(i);
			String age = vaccination.getAge();
			if (listsByAge.get(age) == null) {
				List<StandardVaccinationModel> beanList = new ArrayList<StandardVaccinationModel>();
				beanList.add(vaccination);
				listsByAge.put(age, beanList);
				ageSections.add(vaccination);
			} else {
				List<StandardVaccinationModel> beanList = listsByAge.get(age);
				beanList.add(vaccination);
				listsByAge.put(age, beanList);
			}
		}
		
	}

	@Override
	public int getCount() {
		return vaccinations.size();
	}

	@Override
	public Object getItem(int position) {
		return getVaccination(position);
	}

	public StandardVaccinationModel getVaccination(int position) {
		return vaccinations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids follow list order and do not identify a record.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StandardVaccinationModel vaccination = vaccinations.get(position);

		StandardVaccinationViewHolder holder;
		if (convertView == null) {
			holder = new StandardVaccinationViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_standard_vaccination_item, null);
			holder.ageView = (TextView) convertView.findViewById(R.id.age);

			holder.nameView = (TextView) convertView.findViewById(R.id.name);

			holder.acupunctureView = (TextView) convertView.findViewById(R.id.acupuncture);

			convertView.setTag(holder);
		} else {
			holder = (StandardVaccinationViewHolder) convertView.getTag();
		}
		
		// The header shows only on a group's first row. In the example above, position 1 is in
		// section 0, whose first position is 0, so row 1 hides its age view.
		final int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.ageView.setVisibility(View.VISIBLE);
			holder.ageView.setText(vaccination.getAge());
		} else {
			// Both branches set the visibility because a recycled row may still carry the header
			// state of the row it showed last.
			holder.ageView.setVisibility(View.GONE);
		}

		StandardVaccinationModel bean = vaccinations.get(position);
		holder.nameView.setText(bean.getName());

		holder.acupunctureView.setText(bean.getAcupuncture());
		
		return convertView;
	}
		
	/**
	 * 通过Position获取组序号
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Scans ageSections in order and compares age strings with equals, so the cost grows with
		// the number of groups. The value -1 is returned only if no section's age equals this
		// record's age.
		StandardVaccinationModel standardVaccination=getVaccination(position);
		int index=-1;
		for (int i=0;i<ageSections.size();i++) {
			if (ageSections.get(i).getAge().equals(standardVaccination.getAge())) {
				index=i;
				break;
			}
		}
		return index;
	}

	/**
	 * 通过组序号获取position
	 */
	@Override
	public int getPositionForSection(int section) {
		// Negative sections map to position 0, and sections past the end are clamped to the last
		// group.
		if (section < 0) {
			return 0;
		}
		if (section >= listsByAge.size()) {
			section = listsByAge.size() - 1;
		}
		// Adds up group sizes in ageSections order until it reaches the requested section; in the
		// example, section 1 returns 0 + 2 = 2. With no records the loop never runs, and 0 is
		// returned.
		int index = 0;
		int sectionIndex=0;
		for (StandardVaccinationModel standardVaccination : ageSections) {
			if (section == sectionIndex) {
				return index;
			}
			index = index + listsByAge.get(standardVaccination.getAge()).size();
			sectionIndex=sectionIndex+1;
		}
		
		return 0;
	}

	@Override
	public Object[] getSections() {
		// Returns no section labels, so only the position and section lookups are usable.
		return null;
	}

	/**
	 * Caches the three row views so findViewById runs once per inflated row, not on every bind.
	 */
	final static class StandardVaccinationViewHolder {
		TextView ageView;
		TextView nameView;
		TextView acupunctureView;
	}
}
