/*
 * Shows a list of child-rearing models, each with a title, detail text and an image loaded from
 * the model's URL through ImageLoadUtil. setItems supplies the items as a whole, and until then
 * the adapter reports no rows. Rows are recycled through a view holder kept in each view's tag.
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
import com.welvezo.cvp.entity.ChildRearingModel;
import com.welvezo.cvp.util.ImageLoadUtil;

import java.util.List;

public class ChildRearingAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<ChildRearingModel> items;
	
	@Override
	public Object getItem(int position) {
		// Delegates to getModelAt, which indexes the list directly.
		return getModelAt(position);
	}

	Context context;
	
	public ChildRearingAdapter(Context context) {
		
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void setItems(List<ChildRearingModel> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached to a list before setItems is
		// called.
		return this.items == null ? 0: this.items.size();
	}

	public ChildRearingModel getModelAt(int position) {
		return this.items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildRearingViewHolder holder;
		
		if(convertView == null){
			
			// Inflated against the parent without attaching, so the item layout's own layout
			// attributes apply.
			convertView = inflater.inflate(R.layout.layout_child_rearing_item, parent, false);
			holder = new ChildRearingViewHolder();
			holder.tvTitle = (TextView)convertView.findViewById(R.id.title);
			holder.tvContent = (TextView)convertView.findViewById(R.id.content);
			holder.ivImage = (ImageView)convertView.findViewById(R.id.image);
			
			convertView.setTag(holder);
		}else{
			holder = (ChildRearingViewHolder)convertView.getTag();
		}
		
		ChildRearingModel model =  getModelAt(position);
		// The image is requested on every bind, so a recycled row loads the image of its new
		// model.
		ImageLoadUtil.loadImage(context, model.getImageUrl(), holder.ivImage);
		holder.tvTitle.setText(model.getTitle());
		holder.tvContent.setText(model.getDetail());
		
		return convertView;
		
	}

	
	private class ChildRearingViewHolder{
		private TextView tvTitle;
		private TextView tvContent;
		private ImageView ivImage;
	}
	

}
