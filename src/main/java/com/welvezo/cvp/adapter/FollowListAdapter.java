/*
 * Supplies rows for a selectable list of followed users, each showing the user's name and a
 * selected or unselected marker taken from the entry's isChoose flag. The adapter starts with an
 * empty list, and setFollows replaces that list and redraws. getView reads the flag on every bind,
 * so a changed flag appears only after the adapter is told to redraw.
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
import com.welvezo.cvp.entity.ForumFollowsList;

import java.util.ArrayList;
import java.util.List;

public class FollowListAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<ForumFollowsList> follows;

	public FollowListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.follows = new ArrayList<ForumFollowsList>();
	}

	public List<ForumFollowsList> getFollows() {
		return follows;
	}

	/**
	 * Keeps the caller's list reference; getCount and getView then read that same list.
	 */
	public void setFollows(List<ForumFollowsList> follows) {
		this.follows = follows;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return follows.size();
	}

	public Object getItem(int position) {
		return follows.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class FollowViewHolder {
		private ImageView chooseImg;
		private ImageView headImg;
		private TextView nameText;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FollowViewHolder holder;
		ForumFollowsList follow = follows.get(position);
		if (convertView == null) {
			holder = new FollowViewHolder();
			convertView = inflater.inflate(R.layout.item_forum_group_create_follows, null);
			holder.chooseImg = (ImageView) convertView.findViewById(R.id.item_iv_forum_group_chats_create_choose);
			holder.headImg = (ImageView) convertView.findViewById(R.id.item_iv_forum_group_chats_create_head_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.item_tv_forum_group_chats_create_name);
			convertView.setTag(holder);
		} else {
			holder = (FollowViewHolder) convertView.getTag();
		}
		// Both branches set an image, so a recycled row never keeps the previous user's selection
		// state.
		if (follow.isChoose()) {
			holder.chooseImg.setImageResource(R.drawable.icon_relative_select);
		} else {
			holder.chooseImg.setImageResource(R.drawable.icon_radio_unselect);
		}
		holder.nameText.setText(follow.getUserName());
		return convertView;
	}

}
