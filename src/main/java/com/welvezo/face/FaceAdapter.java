/*
 * Binds one page of FaceModel entries to a grid and draws each cell one of three ways: an entry
 * whose text is "D" shows the delete icon, an entry with an empty key shows a blank cell, and any
 * other entry shows its text as a label. Cells are recycled through a holder kept in the view's
 * tag.
 */
package com.welvezo.face;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvezo.cvp.R;

import java.util.List;

public class FaceAdapter extends BaseAdapter {
	private int count = 0;
	private LayoutInflater inflater;
	private List<FaceModel> items;

	public FaceAdapter(Context context, List<FaceModel> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		// The size is read once here, so getCount does not see later changes to the list.
		count = this.items.size();
	}

	public int getCount() {
		return count;
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup viewGroup) {
		FaceModel item = items.get(position);
		FaceItemViewHolder holder = null;
		if (view == null) {
			holder = new FaceItemViewHolder();
			view = inflater.inflate(R.layout.face_item, null);
			holder.icon = (ImageView) view.findViewById(R.id.face_iv);
			holder.label = (TextView) view.findViewById(R.id.face_tv);
			view.setTag(holder);
		} else {
			holder = (FaceItemViewHolder) view.getTag();
		}
		// Each branch sets the visibility of both children, so a recycled cell never keeps showing
		// the icon or label from its earlier use.
		if ("D".equals(item.getText())) {
			view.setBackgroundDrawable(null);
			holder.icon.setImageResource(R.drawable.face_delete_select);
			holder.icon.setVisibility(View.VISIBLE);
			holder.label.setVisibility(View.GONE);
		} else if (TextUtils.isEmpty(item.getKey())) {
			view.setBackgroundDrawable(null);
			holder.icon.setImageDrawable(null);
			holder.icon.setVisibility(View.VISIBLE);
			holder.label.setVisibility(View.GONE);
		} else {
			holder.label.setText(item.getText());
			holder.icon.setVisibility(View.GONE);
			holder.label.setVisibility(View.VISIBLE);
		}
		return view;
	}

	class FaceItemViewHolder {
		public ImageView icon;
		public TextView label;
	}
}
