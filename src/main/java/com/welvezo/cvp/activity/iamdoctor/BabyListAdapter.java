/*
 * Binds a list of DoctorBaby records to rows that show name, gender label, birth date and father
 * name. getView inflates a row layout only when no recycled view is given, caches its four
 * TextViews in a ViewHolder stored as the view's tag, and reuses that holder for recycled rows, so
 * each call only rewrites the text for the given position.
 */
package com.welvezo.cvp.activity.iamdoctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.DoctorBaby;

import java.util.List;

/**
 * 用于显示BabyList
 */
public class BabyListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<DoctorBaby> babies;

	public BabyListAdapter(Context context, List<DoctorBaby> babies) {
		this.babies = babies;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return babies.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.adapter_baby_list, null);
			holder.nameView = (TextView) view.findViewById(R.id.tv_name);
			holder.sexView = (TextView) view.findViewById(R.id.tv_sex);
			holder.ageView = (TextView) view.findViewById(R.id.tv_age);
			holder.fatherNameView = (TextView) view
					.findViewById(R.id.tv_name_family);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Gender "1" selects the first label, and any other value, including an empty one, selects
		// the second. The getters must not return null. The birth date must have at least 10
		// characters, because substring(0, 10) keeps only that prefix and throws
		// StringIndexOutOfBoundsException on shorter text.
		DoctorBaby baby = babies.get(position);
		if (baby.getGender().equals("1")) {
			holder.sexView.setText("男");
		} else {
			holder.sexView.setText("女");
		}
		holder.nameView.setText(baby.getName());
		holder.ageView.setText(baby.getBirthDate().substring(0, 10));
		holder.fatherNameView.setText("家长: " + baby.getFatherName());
		return view;
	}

	class ViewHolder {
		TextView nameView;
		TextView sexView;
		TextView ageView;
		TextView fatherNameView;
	}
}
