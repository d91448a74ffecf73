/*
 * Fills a grid with category cells, each showing a name and an icon taken from its image URL or,
 * failing that, from a fixed set of local drawables. The constructor also attaches a scroll
 * listener that pauses image requests while the grid flings and resumes them when it is idle or
 * touch-scrolled; it replaces any listener the grid already had. getView reuses recycled cells
 * through a holder kept in the cell's tag.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.MomMainType;
import com.welvezo.cvp.util.ImageLoadUtil;

import java.util.List;

public class MomMainTypeAdapter  extends BaseAdapter {
	
	protected Context context;
	protected LayoutInflater inflater;
	protected List<MomMainType> types;
	
	/**
	 * Fallback icons used when a type has no image URL, picked by position modulo the array's
	 * length.
	 */
	final int[] iconIds = {
			R.drawable.momschool_vac,
			R.drawable.momschool_edu,
			R.drawable.momschool_food,
			R.drawable.momschool_game
	};
	
	@Override
	public Object getItem(int position) {
		return getMainType(position);
	}
	
	private GridView gridView;
	
	public MomMainTypeAdapter(Context context,List<MomMainType> types,GridView mGridView) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.types = types;
		this.gridView = mGridView;
		
		// Pausing during a fling avoids starting loads for cells that scroll past immediately.
		this.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
					//  滚动时
					 GlideHelper.getRequestManager(MomMainTypeAdapter.this.context).pauseRequests();//停止下载
				}
				
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				  || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
				{
					//闲置或者是按触滚动状态 加载任务
					 GlideHelper.getRequestManager(MomMainTypeAdapter.this.context).resumeRequests();//重启下载
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			
		});
	}
	
	@Override
	public int getCount() {
		return types.size();
	}

	public MomMainType getMainType(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 final MomMainType mMomMainType = types.get(position);
		 MomViewHolder view;
		if(convertView == null) {
			view = new MomViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mom_main,parent,false);
			view.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			view.iconView = (ImageView) convertView.findViewById(R.id.iv_name);
			convertView.setTag(view);
		}else {
			view = (MomViewHolder)convertView.getTag();
		}
		view.nameView.setText(mMomMainType.getName());
		String imgurl = mMomMainType.getImgurl();
		// An empty URL is treated like a null one and takes the local fallback.
		if(imgurl!=null && !imgurl.isEmpty()){
			ImageLoadUtil.loadImage(context,imgurl,
					view.iconView);
		}else{
			// Cycles through the four fallbacks by position: position 5 with four icons uses index
			// 1, the second drawable.
			view.iconView.setImageResource(iconIds[position % iconIds.length]);
		}
		return convertView;
	}

	private class MomViewHolder {
		public ImageView iconView;
		TextView nameView;
	}
}
