/*
 * Shows each MomTestModel's title in a single-text row. Models arrive through setModels, which
 * triggers a redraw, and getItem and getView both read them through getModel.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.MomTestModel;

import java.util.List;

public class MomTestAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	List<MomTestModel> models;
	
	public MomTestAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void setModels(List<MomTestModel> models){
		this.models = models;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached to a list before setModels
		// is ever called.
		return models==null?0:models.size();
	}

	public Object getItem(int position) {
		return getModel(position);
	}

	/**
	 * No bounds or null check: valid only for positions from 0 to getCount() - 1 after models are
	 * set.
	 */
	public MomTestModel getModel(int position){
		return models.get(position);
	}
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MomTestViewHolder holder;
		
		// The row is inflated and its TextView looked up only once. Recycled rows take the holder
		// from the view's tag.
		if (convertView==null) {
			convertView =  inflater.inflate(R.layout.layout_mom_test_item, parent, false);
			holder = new MomTestViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			
			convertView.setTag(holder);
		} else {
			holder = (MomTestViewHolder)convertView.getTag();
		}
		
		MomTestModel model = getModel(position);
		holder.title.setText(model.getTitle());
		
		
		return convertView;
	}
	
	
	private class MomTestViewHolder {
		TextView title;
	}

}
