/*
 * Shows a fixed five rows of vaccine-group items from related_vaccine_group_list_item, caching
 * each row's time, use-state and content text views in a holder. Tapping any row starts
 * RelatedVacDetailMainActivity from the stored context and then applies a page transition through
 * ActivityTransitionUtil using the stored activity.
 */
package com.welvezo.cvp.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.vaccine.RelatedVacDetailMainActivity;
import com.welvezo.cvp.entity.Vaccine;
import com.welvezo.cvp.util.ActivityTransitionUtil;

import java.util.List;

/**
 * 关联疫苗页面：疫苗组
 */
public class RelatedVaccineGroupAdapter extends BaseAdapter {
	private Context context;
	private Activity activity;
	/**
	 * Static and shared by every instance. It is what getCount returns, regardless of the vaccine
	 * list's length.
	 */
	private static int count = 5;
	private List<Vaccine> vaccines;
	private LayoutInflater inflater;

	public RelatedVaccineGroupAdapter(Context context, Activity activity,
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
		// Requires the vaccine list to have an entry at the given position.
		return vaccines.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the id 0.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelatedVaccineGroupHolder holder = null;
		if (convertView == null) {
			holder = new RelatedVaccineGroupHolder();
			convertView = inflater.inflate(
					R.layout.related_vaccine_group_list_item, null);

			holder.time = ((TextView) convertView.findViewById(R.id.tv_main_list_time));
			holder.isUse = ((TextView) convertView.findViewById(R.id.tv_main_list_isuse));
			holder.content = ((TextView) convertView.findViewById(R.id.tv_main_list_content));

			convertView.setTag(holder);
		} else {
			holder = (RelatedVaccineGroupHolder) convertView.getTag();
		}
		// A new listener is set on each bind and replaces any earlier one. It does not use the
		// position, so every row opens the same screen.
		convertView.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,RelatedVacDetailMainActivity.class));
				// The transition call is made after startActivity and receives the activity, not
				// the context.
				ActivityTransitionUtil.overridePageTransition(1,
						activity);
			}
		});
		return convertView;
	}

	class RelatedVaccineGroupHolder {
		TextView time;
		TextView isUse;
		TextView content;
	}
}
