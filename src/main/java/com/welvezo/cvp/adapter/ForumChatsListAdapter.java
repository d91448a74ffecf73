/*
 * Binds a list of one-to-one chat summaries to rows that show an avatar, name, last message, time
 * and unread badge, and reuses recycled row views through a holder kept in each view's tag. The
 * constructor also puts a scroll listener on the given list view. That listener pauses image
 * requests on the shared Glide request manager while the list flings and resumes them when the
 * list is idle or dragged by touch, so avatar loads queued by getView wait until scrolling slows.
 * Replacing the data with setChatsList redraws the list.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

/**
 * Description 聊天列表适配器
 */

public class ForumChatsListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ForumChatsList> chatsList;
    private MyListView listView;

    public List<ForumChatsList> getChatsList() {
        return chatsList;
    }

    public void setChatsList(List<ForumChatsList> chatsList) {
        this.chatsList = chatsList;
        notifyDataSetChanged();
    }

    public ForumChatsListAdapter(Context context, MyListView listView) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // Starting with an empty list makes getCount return 0 before any data arrives;
        // setChatsList keeps the caller's list object itself rather than copying it.
        this.chatsList = new ArrayList<ForumChatsList>();
        this.listView = listView;

        // An AbsListView holds a single scroll listener, so this replaces any listener set on the
        // list view before.
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_FLING) {
                    GlideHelper.getRequestManager(ForumChatsListAdapter.this.context).pauseRequests();
                }
                if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    GlideHelper.getRequestManager(ForumChatsListAdapter.this.context).resumeRequests();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    @Override
    public int getCount() {
        return chatsList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id belongs to a slot rather than to a
        // particular chat.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ForumChatsList chatList = chatsList.get(position);
        View v;
        ForumChatsViewHolder tagViewHolder = null;
        // With no recycled view, the layout is inflated once and its children are looked up into a
        // new holder. A recycled view returns its holder from the tag, so every field below must
        // be set on each call to overwrite the previous row's values.
        if (convertView == null) {
            tagViewHolder = new ForumChatsViewHolder();
            v = inflater.inflate(R.layout.item_forum_chats, null);
            tagViewHolder.ivHeadImg = (ImageView) v.findViewById(R.id.iv_forum_chats_head_img);
            tagViewHolder.tvTime = (TextView) v.findViewById(R.id.tv_forum_chat_time);
            tagViewHolder.ivArrowRight = (ImageView) v.findViewById(R.id.iv_forum_chats_arrow_right);
            tagViewHolder.tvName = (TextView) v.findViewById(R.id.tv_forum_chat_name);
            tagViewHolder.tvLastContent = (TextView) v.findViewById(R.id.tv_forum_chat_last_content);
            tagViewHolder.llUnreadCount = (LinearLayout) v.findViewById(R.id.ll_forum_chats_no_read_count);
            tagViewHolder.tvUnreadCount = (TextView) v.findViewById(R.id.tv_forum_chats_no_read_count);
            v.setTag(tagViewHolder);
        } else {
            v = convertView;
            tagViewHolder = (ForumChatsViewHolder) convertView.getTag();
        }

        String imgUrl = chatList.getImageUrl();
        // 3 is what the image loader receives when the gender string is empty; a non-empty string
        // that is not an integer makes parseInt throw NumberFormatException.
        int gender = 3;
        if (!chatList.getGender().isEmpty()) {
            gender = Integer.parseInt(chatList.getGender());
        }
        ImageLoadUtil.loadImageByType(context, imgUrl, tagViewHolder.ivHeadImg, gender);
        tagViewHolder.tvTime.setVisibility(View.VISIBLE);
        tagViewHolder.ivArrowRight.setVisibility(View.INVISIBLE);
        tagViewHolder.tvName.setText(chatList.getUserName());
        tagViewHolder.tvLastContent.setText(chatList.getMessage());
        tagViewHolder.tvTime.setText(DateUtil.formatMonthDayPeriodTime(chatList.getCreateDate()));

        // The badge shows only for a count above zero. For example, "2" shows it with the text 2,
        // while "" or "0" hide it with GONE so it takes no space. The empty check comes first
        // because parseInt would throw on an empty string.
        if (!chatList.getUnReadCount().isEmpty() && Integer.parseInt(chatList.getUnReadCount()) > 0) {
            tagViewHolder.llUnreadCount.setVisibility(View.VISIBLE);
            tagViewHolder.tvUnreadCount.setText(chatList.getUnReadCount());
        } else {
            tagViewHolder.llUnreadCount.setVisibility(View.GONE);
        }
        return v;
    }


    class ForumChatsViewHolder {
        private ImageView ivHeadImg;
        private TextView tvTime;
        private ImageView ivArrowRight;
        private TextView tvName;
        private TextView tvLastContent;
        private LinearLayout llUnreadCount;
        private TextView tvUnreadCount;
    }
}
