/*
 * Shows a list of VacLocationModel entries in an Android list, one text row per entry with the
 * entry's name. Each row is inflated from one layout the first time and then reused. Its title
 * view is cached in a holder stored as the row's tag. setItems swaps the backing list and redraws.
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
import com.welvezo.cvp.entity.VacLocationModel;

import java.util.List;

public class ItemAdapter extends BaseAdapter implements SectionIndexer
{
	private Context context = null;

	private List<VacLocationModel> items = null;

	private int selectedIndex = -1;

	private OnSelectListener listener = null;



	
	@Override
	public Object getItem(int position) {
		return getModel(position);
	}

	public ItemAdapter(Context context, List<VacLocationModel> items)
	{
		this.context = context;
		this.items = items;
	}

	/**
	 * Keeps the given list by reference. It must be non-null, because getCount and getView read it
	 * directly.
	 */
	public void setItems(List<VacLocationModel> items)
	{
		this.items = items;
	
		notifyDataSetChanged();
	}

	public int getCount()
	{
		return items.size();
	}

	public VacLocationModel getModel(int position)
	{
		return items.get(position);
	}

	public long getItemId(int position)
	{
		// Ids are just positions, so an id follows the slot, not the entry, when the list is
		// replaced.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// A new row is inflated and its title view looked up once. A recycled row gets the cached
		// holder back from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_location_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		VacLocationModel item = items.get(position);
		viewHolder.title.setText(item.getName());
		return convertView;
	}

	/**
	 * Caches the title view so recycled rows skip findViewById.
	 */
	static final class ViewHolder
	{
		TextView title;
	}

	public interface OnSelectListener
	{
	}

	@Override
	public int getPositionForSection(int arg0)
	{
		return 0;
	}

	@Override
	public int getSectionForPosition(int arg0)
	{
		return 0;
	}

	@Override
	public Object[] getSections()
	{
		return null;
	}
}
