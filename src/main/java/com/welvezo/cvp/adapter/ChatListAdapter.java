/*
 * Feeds a MyListView with chat session rows, in one of two modes fixed at construction. In session
 * mode each ForumChatsList becomes one row showing its time, avatar, name, last message and an
 * unread badge. In group mode the list collapses to a single fixed row, and its badge appears if
 * any held chat has unread messages. The constructor also takes over the list's scroll listener so
 * Glide image loading pauses during flings. setChats swaps the backing list and triggers a redraw,
 * and getView reads that list on every bind.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ForumChatsList;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<ForumChatsList> chats;
	/**
	 * Fixed for the adapter's lifetime; it switches getCount and getView between one summary row
	 * and one row per chat.
	 */
	private boolean isGroup;
	private MyListView listView;
	

	public ChatListAdapter(Context context, boolean isGroup, MyListView listView) {
		this.context = context;
		this.isGroup = isGroup;
		this.inflater = LayoutInflater.from(this.context);
		this.chats = new ArrayList<ForumChatsList>();
		this.listView = listView;
		// Installing this listener replaces any scroll listener already set on the list view,
		// since AbsListView keeps only one. Requests pause when a fling starts and resume once the
		// list goes idle or the finger drags again, so images are not fetched for rows that fly
		// past.
		this.listView.setOnScrollListener(new OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					GlideHelper.getRequestManager(ChatListAdapter.this.context).pauseRequests();
				}
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					GlideHelper.getRequestManager(ChatListAdapter.this.context).resumeRequests();
				}
				
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public List<ForumChatsList> getChats() {
		return chats;
	}

	/**
	 * The given list is held by reference, so later changes the caller makes to it show up on the
	 * next redraw.
	 */
	public void setChats(List<ForumChatsList> chats) {
		this.chats = chats;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		// In group mode the count is 1 even when chats is empty, so getView is still called for
		// position 0.
		return isGroup ? 1 : chats.size();
	}

	public Object getItem(int position) {
		return chats.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ChatViewHolder {
		private ImageView headImg;
		private TextView timeText;
		private ImageView arrowImg;
		private TextView nameText;
		private TextView lastContentText;
		private LinearLayout unreadLayout;
		private TextView unreadCountText;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChatViewHolder holder;
		ForumChatsList chatsList = new ForumChatsList();
		if (!isGroup) {
			chatsList = chats.get(position);
		}
		if (convertView == null) {
			holder = new ChatViewHolder();
			// Inflating with a null parent means the root's layout attributes from the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.item_forum_chats, null);
			holder.headImg = (ImageView) convertView.findViewById(R.id.iv_forum_chats_head_img);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_forum_chat_time);
			holder.arrowImg = (ImageView) convertView.findViewById(R.id.iv_forum_chats_arrow_right);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_forum_chat_name);
			holder.lastContentText = (TextView) convertView.findViewById(R.id.tv_forum_chat_last_content);
			holder.unreadLayout = (LinearLayout) convertView.findViewById(R.id.ll_forum_chats_no_read_count);
			holder.unreadCountText = (TextView) convertView.findViewById(R.id.tv_forum_chats_no_read_count);
			convertView.setTag(holder);
		} else {
			holder = (ChatViewHolder) convertView.getTag();
		}
		if (isGroup) {
			holder.timeText.setVisibility(View.GONE);
			holder.arrowImg.setVisibility(View.VISIBLE);
			holder.headImg.setImageResource(R.drawable.chat_group);
			holder.nameText.setText("我的群");
			holder.lastContentText.setVisibility(View.GONE);
			int unreadCount = 0;
			// Counts chats, not messages: three chats with unread counts 2, 0 and 5 give 2. An
			// empty string is skipped, but any other non-numeric value makes Integer.parseInt
			// throw NumberFormatException.
			for (int i = 0; i < chats.size(); i++) {
				if (!chats.get(i).getUnReadCount().isEmpty()) {
					if (Integer.parseInt(chats.get(i).getUnReadCount()) > 0) {
						unreadCount++;
					}
				}
			}
			if (unreadCount > 0) {
				holder.unreadLayout.setVisibility(View.VISIBLE);
				// The badge shows no number; only its visibility carries information.
				holder.unreadCountText.setText("");
			} else {
				holder.unreadLayout.setVisibility(View.GONE);
			}
		} else {
			holder.timeText.setVisibility(View.VISIBLE);
			holder.timeText.setText(DateUtil.formatMonthDayPeriodTime(chatsList.getCreateDate()));
			holder.arrowImg.setVisibility(View.INVISIBLE);
			String sessionImg = chatsList.getSessionImg();
			if (sessionImg != null && !sessionImg.isEmpty()) {
				ImageLoadUtil.loadImage(context, sessionImg, holder.headImg);
			} else {
				// Setting the default image here matters because a recycled row would otherwise
				// keep the previous chat's avatar.
				holder.headImg.setImageResource(R.drawable.chat_group);
			}
			holder.nameText.setText(chatsList.getSessionStr());
			holder.lastContentText.setVisibility(View.VISIBLE);
			holder.lastContentText.setText(chatsList.getMessage());
			// Same per-chat rule as the group count: the badge shows only for a parsed value above
			// zero, and an empty string or "0" hides it.
			if (!chatsList.getUnReadCount().isEmpty()) {
				if (Integer.parseInt(chatsList.getUnReadCount()) > 0) {
					holder.unreadLayout.setVisibility(View.VISIBLE);
					holder.unreadCountText.setText("");
				} else {
					holder.unreadLayout.setVisibility(View.GONE);
				}
			} else {
				holder.unreadLayout.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

}
