/*
 * Abstract list adapter for vaccine reminder rows showing a date, a name and a reminder text; a
 * concrete subclass supplies onItemClick to react when a row's container is tapped. The list is
 * shared with the caller, who changes it and then calls refresh to redraw.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.VaccineModel;

import java.util.List;

public abstract class VaccineAdapter2 extends BaseAdapter {
	
	Context context;
	LayoutInflater inflater;
	/**
	 * May be null; getCount then reports 0.
	 */
	List<VaccineModel> vaccines;
	
	public VaccineAdapter2(Context context, List<VaccineModel> vaccines) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.vaccines = vaccines;
	}
	
	public void refresh() {
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return vaccines == null ? 0 : vaccines.size();
	}

	@Override
	public Object getItem(int position) {
		return getVaccine(position);
	}
	
	public VaccineModel getVaccine(int position) {
		return vaccines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 VaccineViewHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.layout_remind_item, parent,false);
				holder = new VaccineViewHolder();
		        holder.dateView =  (TextView)convertView.findViewById(R.id.tv_remind_date);
		        holder.titleView = (TextView)convertView.findViewById(R.id.title);
		        holder.remindView = (TextView)convertView.findViewById(R.id.remind);
		        holder.layout = (LinearLayout)convertView.findViewById(R.id.ll_vaccine);
		        // The listener is created once per inflated row and reads the position from the
		        // container's tag at click time, so a recycled row reports whichever position it
		        // is currently bound to.
		        holder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClick((Integer) v.getTag());
					}
				});
		        convertView.setTag(holder);
		}else {
			holder = (VaccineViewHolder)convertView.getTag();
		}
		
       // Must be set on every bind, since the shared listener relies on it; without it a reused
       // row would report its old position.
       holder.layout.setTag(position);
       VaccineModel vaccineModel = getVaccine(position);
      
       holder.dateView.setText(vaccineModel.getDate());
       holder.titleView.setText(vaccineModel.getName());
       holder.remindView.setText(vaccineModel.getRemind());

		return convertView;
	}
	
	public abstract void onItemClick(int position);
	
	private class VaccineViewHolder {
		TextView dateView;
		TextView titleView;
		TextView remindView;
		LinearLayout layout;
	}

}
