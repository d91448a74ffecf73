/*
 * Holds an inflated list row with a cache of its child views, and stores itself in the row's tag
 * so a recycled row gives back the same holder.
 */
package com.welvezo.cvp.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CommonViewHolder {

	private SparseArray<View> views;
	
	private View itemView;
	
	private CommonViewHolder(Context context,int layoutId,int position,View convertView,ViewGroup parent){
		views = new SparseArray<View>();
		itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		itemView.setTag(this);
	}
	
	public static CommonViewHolder get(Context context,int layoutId,int position,View convertView,ViewGroup parent){
		// A null convertView inflates a new row. Otherwise the holder comes from the tag, so the
		// convertView must have been built by this class.
		if(null == convertView){
			return new CommonViewHolder(context, layoutId, position,
					convertView, parent);
		}else {
			CommonViewHolder holder = (CommonViewHolder) convertView.getTag();
			return holder;
		}
	}
	
	/**
	 * @param viewId
	 * @return To get the View
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
		// The first lookup of an id goes through findViewById and later ones read the SparseArray.
		// An id missing from the layout is stored as null, so it is searched again on every call.
		if(null == views.get(viewId)){
			views.put(viewId, itemView.findViewById(viewId));
		}
		return (T) views.get(viewId);
	}
	
	/**
	 * @return To get the View
	 */
	public View getItemView(){
		return itemView;
	}
	
	
}
