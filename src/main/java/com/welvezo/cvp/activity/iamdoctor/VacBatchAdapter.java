/*
 * ListView adapter over VacCompany entries. Each row shows the entry's batch number in the single
 * title view of layout_vac_item, and rows are reused through a ViewHolder kept as the view's tag.
 */
package com.welvezo.cvp.activity.iamdoctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.VacCompany;

import java.util.List;

public class VacBatchAdapter extends BaseAdapter {
	private List<VacCompany> companies = null;
	private Context context;

	/**
	 * Positions map directly onto the list, so the position also serves as the item id.
	 */
	public Object getItem(int position) {
		return getCompany(position);
	}

	public VacBatchAdapter(Context context,List<VacCompany> comps)
	{
		this.context = context;
		this.companies = comps;
	}
	
	public int getCount() {
		return companies.size();
	}

	public VacCompany getCompany(int position)
	{
		return companies.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		VacCompany data = companies.get(position);
		ViewHolder holder=null;
		// A row is inflated only when there is none to recycle. A recycled row already carries its
		// holder as its tag, so only the text is rebound.
		if(convertView==null)
		{
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.layout_vac_item, null);
			holder.titleView=(TextView)convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.titleView.setText(data.getBatchNo());
		return convertView;	
	}

	static final class ViewHolder
	{
		TextView titleView;
	}
}
