/*
 * Turns a list of InvestRecode entries into list rows that show the name, the gender as one
 * character and the first ten characters of the birthdate. getView reuses recycled rows through a
 * ViewHolder kept in each row's tag, so the three view lookups run only when a row is first
 * inflated.
 */
package com.welvezo.cvp.activity.iamdoctor.vaccinerate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.InvestRecode;

import java.util.List;

public class InvestRecodeAdapter extends BaseAdapter {
	private List<InvestRecode> recodes;
	private LayoutInflater inflater;
	
	public InvestRecodeAdapter(Context context, List<InvestRecode> recodes) {
		this.recodes = recodes;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return recodes.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) {
		ViewHolder holder;
		if(v == null){
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.adapter_investrecode_list, null);
			holder.nameView = (TextView) v.findViewById(R.id.tv_name);
			holder.genderView = (TextView) v.findViewById(R.id.tv_sex);
			holder.ageView = (TextView) v.findViewById(R.id.tv_age);
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}
		InvestRecode recode = recodes.get(i);
		// Gender "1" shows 男; every other value shows 女.
		if (recode.getGender().equals("1")) {
			holder.genderView.setText("男");
		} else {
			holder.genderView.setText("女");
		}
		holder.nameView.setText(recode.getUsername());
		// Keeps characters 0 to 9, which is the yyyy-MM-dd part of a longer timestamp; a birthdate
		// shorter than ten characters throws here.
		holder.ageView.setText(recode.getBirthdate().substring(0, 10));
		return v;
	}
	
	class ViewHolder {
		TextView nameView;
		TextView genderView;
		TextView ageView;
	}
	
}
