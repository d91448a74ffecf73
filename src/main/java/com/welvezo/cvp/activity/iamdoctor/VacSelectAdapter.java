/*
 * Adapter over VacSelListActivity.IndexedVaccine entries. Each recycled layout_vac_item row shows
 * the wrapped vaccine's Chinese name followed by its number in parentheses.
 */
package com.welvezo.cvp.activity.iamdoctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;

import java.util.List;

public class VacSelectAdapter extends BaseAdapter {
	private List<VacSelListActivity.IndexedVaccine> items = null;
	private Context context;
	
	public Object getItem(int position) {
		return getEntry(position);
	}

	public VacSelectAdapter(Context context,List<VacSelListActivity.IndexedVaccine> comps)
	{
		this.context = context;
		this.items = comps;
	}
	
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the wrapper itself; getItem hands back the same object.
	 */
	public VacSelListActivity.IndexedVaccine getEntry(int position)
	{
		return items.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		VacSelListActivity.IndexedVaccine data = items.get(position);

            
		ViewHolder holder=null;
		// Inflates only when nothing can be recycled; otherwise the holder stored as the view's
		// tag is reused.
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
		// For example, name "乙肝" and number "1" show as "乙肝(1)". The text is set on every call
		// because rows are recycled.
		holder.titleView.setText(data.vaccine.getNamecn()+"("+data.vaccine.getNo()+")");
		return convertView;	
	}

	static final class ViewHolder
	{
		TextView titleView;
	}
}
