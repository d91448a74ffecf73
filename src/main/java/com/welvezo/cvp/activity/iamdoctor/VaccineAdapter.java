/*
 * Lists VaccineInfoModel records followed by one trailing placeholder row. Real rows show the
 * name, the normalized inoculation date and the number. Tapping a real row opens
 * VacDetailViewActivity with that record.
 */
package com.welvezo.cvp.activity.iamdoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.VaccineLibActivity;
import com.welvezo.cvp.entity.VaccineInfoModel;
import com.welvezo.cvp.util.DateUtil;

import java.util.List;

public class VaccineAdapter extends BaseAdapter {
	private List<VaccineInfoModel> vaccines = null;
	private Context context;

	public Object getItem(int position) {
		return getVaccine(position);
	}

	public VaccineAdapter(Context context, List<VaccineInfoModel> vaccines) {
		this.context = context;
		this.vaccines = vaccines;
	}

	public int getCount() {
		// The count is one more than the list size because the last position is the placeholder.
		// For example, 3 records give 4 rows, and position 3 is the placeholder.
		return vaccines.size() + 1;
	}

	/**
	 * Valid only for positions below the list size, since the placeholder row has no model.
	 */
	public VaccineInfoModel getVaccine(int position) {
		return vaccines.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_iamdoctor_vac, null);
			holder.container = (LinearLayout) convertView.findViewById(R.id.ll_vacc);
			holder.virtualText = (TextView) convertView.findViewById(R.id.tv_virtul);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_appoint_vac_name);
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_appoint_vac_date);
			holder.timesText = (TextView) convertView.findViewById(R.id.tv_appoint_vac_times);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set both visibilities because a recycled row may last have shown the other
		// kind.
		if (position == vaccines.size()) {
			holder.virtualText.setVisibility(View.VISIBLE);
			holder.container.setVisibility(View.GONE);
		} else {
			final VaccineInfoModel vaccine = vaccines.get(position);
			holder.nameText.setText(vaccine.getNamecn());
			holder.dateText.setText("接种时间：" + DateUtil.normalizeDate(vaccine.getInocdate()));
			holder.timesText.setText(vaccine.getNo());
			holder.virtualText.setVisibility(View.GONE);
			holder.container.setVisibility(View.VISIBLE);
			// The listener is set again on each bind, so a recycled row opens the record now at
			// its position, not the one it first showed.
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,VacDetailViewActivity.class);
					Bundle b= new Bundle();
					// The whole record is passed as a Serializable extra under
					// VaccineLibActivity.ITEM_KEY.
					b.putSerializable(VaccineLibActivity.ITEM_KEY, vaccine);
					intent.putExtras(b);
					context.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	static final class ViewHolder {
		TextView nameText, dateText, timesText, virtualText;
		LinearLayout container;
	}
}
