/*
 * Inflates appraisal rows from related_vac_appraisal_list_item, without binding any data into
 * them. The row count is the static value 5, independent of the vaccine list, while getItem reads
 * the vaccine list by position.
 */
package com.welvezo.cvp.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.Vaccine;

import java.util.List;

/**
 * 关联疫苗页面：疫苗评价
 */
public class RelatedVacAppraisalAdapter extends BaseAdapter {
	private Context context;
	private Activity activity;
	/**
	 * Static, so the value is shared by every instance of this adapter. It is what getCount
	 * returns.
	 */
	private static int count = 5;
	private List<Vaccine> vaccines;
	private LayoutInflater inflater;
	public RelatedVacAppraisalAdapter(Context context, Activity activity,
			List<Vaccine> vaccines) {
		this.inflater = LayoutInflater.from(context);
		this.vaccines = vaccines;
		this.context = context;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Requires the vaccine list to hold an entry at the given position.
		return vaccines.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id of 0.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelatedVacAppraisalHolder holder = null;
		// The holder has no fields; storing it as the tag only marks a view as already inflated.
		if (convertView == null) {
			holder = new RelatedVacAppraisalHolder();
			convertView = inflater
					.inflate(R.layout.related_vac_appraisal_list_item, null);
			
			convertView.setTag(holder);
		} else {
			holder = (RelatedVacAppraisalHolder) convertView.getTag();
		}
		return convertView;
	}

	class RelatedVacAppraisalHolder {

	}
}
