/*
 * Feeds a list view with announcement rows, each showing an image, a title and a detail text. A
 * caller hands over the list through setAnnouncements, which triggers a redraw. getView then
 * inflates a new row or reuses a recycled one, keeping the row's child views in a holder stored as
 * its tag so the view lookups run once per inflated row.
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
import com.welvezo.cvp.entity.AnnouncementModel;
import com.welvezo.cvp.util.ImageLoadUtil;

import java.util.List;

public class AnnouncementAdapter extends BaseAdapter {
	
	Context context;
	LayoutInflater inflater;
	/**
	 * Null until setAnnouncements is called; getCount reports 0 in that case, so no row is
	 * requested.
	 */
	List<AnnouncementModel> announcements;
	public AnnouncementAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Keeps the caller's list reference, so later edits to that list appear after the next
	 * data-set notification.
	 */
	public void setAnnouncements(List<AnnouncementModel> announcements) {
		this.announcements = announcements;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return announcements == null ? 0 : announcements.size();
	}

	@Override
	public Object getItem(int position) {
		return getAnnouncement(position);
	}
	
	public AnnouncementModel getAnnouncement(int position) {
		return announcements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AnnouncementViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up just this once.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.layout_news_item, parent, false);
			holder = new AnnouncementViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.contentView = (TextView) convertView.findViewById(R.id.content);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		}else {
			holder = (AnnouncementViewHolder) convertView.getTag();
		}
		AnnouncementModel announcement = getAnnouncement(position);
        ImageLoadUtil.loadImage(context, announcement.getImageUrl(), holder.imageView);
		holder.titleView.setText(announcement.getTitle());
		holder.contentView.setText(announcement.getDetail());
		return convertView;
	}
	
	private class AnnouncementViewHolder {
		TextView titleView;
		TextView contentView;
		ImageView imageView;
	}

}
