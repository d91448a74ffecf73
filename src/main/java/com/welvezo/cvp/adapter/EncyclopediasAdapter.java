/*
 * Shows encyclopedia entries, each with an image, a title and a summary, in a list. The list
 * starts empty and is supplied later through setData, which also tells the attached view to
 * redraw. getView reuses row views through a holder kept in the view tag and loads each entry's
 * image through ImageLoadUtil.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.EncyclopediasModel;
import com.welvezo.cvp.util.ImageLoadUtil;

import java.util.List;

public class EncyclopediasAdapter extends BaseAdapter {
	// 上下文
	Context context;
	LayoutInflater inflater;
	// 数据列表
	List<EncyclopediasModel> models;

	public EncyclopediasAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<EncyclopediasModel> models) {
		// Stores the caller's list itself; passing null leaves zero rows.
		this.models = models;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Until setData has run, models is null and the list shows no rows.
		return models == null ? 0 : models.size();
	}

	public EncyclopediasModel getModel(int position) {
		// The position must be below getCount, since this reads the list directly.
		return models.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getModel(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EncyclopediasViewHolder holder;

		// Inflates a row only when no recycled one is offered, and keeps its child views in a
		// holder set as the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_encyclopedias_item, parent, false);
			holder = new EncyclopediasViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.contentView = (TextView) convertView.findViewById(R.id.content);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (EncyclopediasViewHolder) convertView.getTag();
		}

		EncyclopediasModel model = getModel(position);
		ImageLoadUtil.loadImage(context, model.getImageUrl(), holder.imageView);
		holder.titleView.setText(model.getTitle());
		holder.contentView.setText(model.getDetail());

		return convertView;
	}

	private class EncyclopediasViewHolder {
		TextView titleView;//百科标题
		TextView contentView;//百科简介
		ImageView imageView;//百科图片
	}

}
