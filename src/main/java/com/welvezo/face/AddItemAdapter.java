/*
 * Binds a list of AddItemModel entries to a grid, where each cell shows an icon from the entry's
 * image resource id and a label from its title; AddItemPager makes one instance per page.
 */
package com.welvezo.face;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvezo.cvp.R;

import java.util.List;

public class AddItemAdapter extends BaseAdapter {
	private Context context;
	private List<AddItemModel> items;
	private LayoutInflater inflater;

	public AddItemAdapter(Context context, List<AddItemModel> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Ids are just positions, so they stay meaningful only while the backing list is unchanged.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new cell is inflated once, and its two child views are cached in a holder kept as the
	 * view's tag; a recycled view gets that holder back from the tag, and both children are
	 * rebound every time.
	 */
	public View getView(int position, View view, ViewGroup viewGroup) {
		AddItemModel item = items.get(position);
		AddItemViewHolder holder = null;
		if (view == null) {
			holder = new AddItemViewHolder();
			view = inflater.inflate(R.layout.add_item, null);
			holder.icon = (ImageView) view.findViewById(R.id.add_iv);
			holder.label = (TextView) view.findViewById(R.id.add_tv);
			view.setTag(holder);
		} else {
			holder = (AddItemViewHolder) view.getTag();
		}
		holder.icon.setImageResource(item.getImgId());
		holder.label.setText(item.getTitle());
		return view;
	}

	class AddItemViewHolder {
		public ImageView icon;
		public TextView label;
	}
}
