/*
 * Shows a list of SystemNotice entries passed in by the caller, one row per entry with its title
 * and time text. Rows are recycled through a view holder stored as the tag of each inflated view.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.SystemNotice;

import java.util.List;

public class SystemNoticeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	
	/**
	 * Keeps the caller's list reference, and getCount and getView read it on every call, so a null
	 * list makes getCount throw.
	 */
	private List<SystemNotice> notices;
	

	public SystemNoticeAdapter(Context context, List<SystemNotice> notices) {
		this.notices=notices;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always returns 0, so callers can reach row
		// data only through the list they passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemNoticeViewHolder viewholder;
		if(convertView==null){
			viewholder=new SystemNoticeViewHolder();
			convertView=inflater.inflate(R.layout.sys_notice_item, null);
			viewholder.titleView=(TextView) convertView.findViewById(R.id.tv_babysettingitem_name);
			
			viewholder.timeView=(TextView) convertView.findViewById(R.id.tv_babysettingitem_age);
			convertView.setTag(viewholder);
		}else{
			viewholder=(SystemNoticeViewHolder) convertView.getTag();
		}
		// The text is set on every bind, including recycled views, so a reused row never keeps an
		// earlier notice's title or time.
		SystemNotice notice=notices.get(position);
		viewholder.titleView.setText(notice.getTitle());
		viewholder.timeView.setText(notice.getTime());
		return convertView;
	}
	
	class SystemNoticeViewHolder{
		TextView titleView;
		TextView timeView;
	}

}
