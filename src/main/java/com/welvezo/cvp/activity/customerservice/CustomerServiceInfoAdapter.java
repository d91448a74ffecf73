/*
 * Supplies the cells of the online staff grid inside the chat list, one cell per
 * CustomerServiceInfo. Each cell shows the staff name and one of two drawable icons, picked by
 * gender. A recycled convertView keeps its holder in its tag, so the child views are looked up
 * only once per inflated cell.
 */
package com.welvezo.cvp.activity.customerservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.CustomerServiceInfo;
import com.welvezo.cvp.util.cache.DiskCache;
import com.welvezo.cvp.widget.GridViewForScrollView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomerServiceInfoAdapter extends BaseAdapter{
	private final Context context;
	private final LayoutInflater inflater;
	private List<CustomerServiceInfo> infos;
	private final GridViewForScrollView gridView;

	private final DiskCache imageLoader;
	private Set<Object> loadingTasks;

	// 图片下载缓存
	private LruCache<String, Bitmap> bitmapCache;	
	
	public CustomerServiceInfoAdapter(Context context, GridViewForScrollView gridView) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		infos = new ArrayList<CustomerServiceInfo>();
		this.gridView = gridView;
		this.imageLoader = new DiskCache(context);
		this.loadingTasks = new HashSet<Object>();
		// The budget is one eighth of the maximum heap in bytes, and each bitmap is charged by its
		// byte count, so a 256 MB heap gives about 32 MB.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int maxSize = maxMemory / 8;
		this.bitmapCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return getBitmapSize(key, bitmap);
			}

			protected int getBitmapSize(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	/**
	 * Keeps the caller's list itself rather than a copy. The chat adapter passes the row's own
	 * list, so later changes to that list appear on the next redraw.
	 */
	public void setInfos(List<CustomerServiceInfo> infos) {
		this.infos = infos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CustomerServiceInfo info = infos.get(position);
		CustomerServiceInfoViewHolder holder;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_item_customer_service, null);
			holder = new CustomerServiceInfoViewHolder();
			holder.headImage = (ImageView) convertView
					.findViewById(R.id.item_item_iv_customer_service);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.item_item_tv_customer_service);
			convertView.setTag(holder);
		} else {
			holder = (CustomerServiceInfoViewHolder) convertView.getTag();
		}
		// Gender is compared as the string "2", which selects customer_service. Any other value
		// selects customer_service_man, and a null gender throws.
		if(info.getGender().equals("2"))
			holder.headImage.setImageResource(R.drawable.customer_service);
		else
			holder.headImage.setImageResource(R.drawable.customer_service_man);
		holder.nameText.setText(info.getUserName());
		return convertView;
	}
	
	class CustomerServiceInfoViewHolder {
		private ImageView headImage;
		private TextView nameText;
	}
	
}
