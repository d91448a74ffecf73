/*
 * Shows a checkable list of DefaultVacc items followed by one extra hint row. getCount reports one
 * more than the list size. At that last position getView shows the hint text and hides the
 * checkbox. Every other row's checkbox reads and writes the item's fgSel flag, so the selection
 * lives in the objects of the list passed to the constructor and not in the views.
 */
package com.welvezo.cvp.activity.iamdoctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.DefaultVacc;

import java.util.List;

public class DefaultVaccAdapter extends BaseAdapter {
	private List<DefaultVacc> vaccines = null;
	private Context context;

	public Object getItem(int position) {
		return getVaccine(position);
	}

	public DefaultVaccAdapter(Context context, List<DefaultVacc> vaccs) {
		this.context = context;
		this.vaccines = vaccs;
	}

	// 最后多出一行用于显示提示文字
	public int getCount() {
		return vaccines.size() + 1;
	}

	/**
	 * Only positions below vaccines.size() are valid here. The trailing hint row has no backing
	 * item, so getItem at that position throws IndexOutOfBoundsException.
	 */
	public DefaultVacc getVaccine(int position) {
		return vaccines.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.layout_default_vacc_item, null);
			holder.virtualText = (TextView) convertView
					.findViewById(R.id.tv_virtul);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.cb_vacc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With 3 vaccines getCount returns 4, and position 3 equals the list size, so that row
		// becomes the hint row.
		if (position == vaccines.size()) {
			holder.virtualText.setVisibility(View.VISIBLE);
			holder.checkBox.setVisibility(View.GONE);
		} else {
			DefaultVacc vac = vaccines.get(position);
			holder.virtualText.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setText(vac.getName());
			// 复用的视图先解除旧监听，避免 setChecked 改到其他条目
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(vac.isFgSel());
			holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The listener captures its row's position. A new listener replaces the old
					// one on every bind, so a recycled checkbox always writes to the item it
					// currently shows.
					DefaultVacc vac = vaccines.get(position);
					vac.setFgSel(isChecked);
					vaccines.set(position, vac);
				}
			});
		}

		return convertView;
	}

	final static class ViewHolder {
		CheckBox checkBox;
		public TextView virtualText;
	}
}
