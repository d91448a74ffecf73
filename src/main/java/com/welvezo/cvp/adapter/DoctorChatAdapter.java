/*
 * Shows a doctor's chat conversations in a ListView, one ask_doctor_item row per
 * ChatMessageForDoctor. Like the answer list adapter, it pauses Glide requests while the list
 * flings and resumes them when idle or dragged. Rows are recycled through a ViewHolder stored in
 * the row's tag. Each row shows the peer's avatar by gender, the name, a preview of the last
 * message and a red dot for unread messages. It also shows characters 5 to 15 of the last
 * message's creation date, which must be at least 16 characters long or subSequence throws.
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ChatBody;
import com.welvezo.cvp.entity.ChatMessageForDoctor;
import com.welvezo.cvp.util.ImageLoadUtil;

import java.util.List;

/**
 * 医生端消息适配器
 */
public class DoctorChatAdapter extends BaseAdapter {

    private Context context;
    private List<ChatMessageForDoctor> messages;
    private LayoutInflater inflater;

    private ListView listView;

    public DoctorChatAdapter(Context context, List<ChatMessageForDoctor> messages,
                             ListView listView) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.messages = messages;
        this.listView = listView;

        // This replaces any scroll listener already on the list. A fling pauses image loading, and
        // idle or touch scrolling resumes it.
        this.listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                    // 正在滚动时
                    GlideHelper.getRequestManager(context).pauseRequests();
                }
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener
                        .SCROLL_STATE_TOUCH_SCROLL) {
                    // 停止滚动或手指拖动时
                    GlideHelper.getRequestManager(context).resumeRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ChatMessageForDoctor msg = messages.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ask_doctor_item, parent, false);
            holder.avatar = (ImageView) convertView.findViewById(R.id.rv_avatar);
            holder.redDot = (ImageView) convertView.findViewById(R.id.rv_red_point);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.questionText = (TextView) convertView.findViewById(R.id.tv_question);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String imageUrlString = msg.getAvatar();
        // Gender must be an integer string, or parseInt throws NumberFormatException. This call
        // sits outside the try below, so that exception is not caught here.
        int gender = Integer.parseInt(msg.getGender());
        ImageLoadUtil.loadImageByType(context, imageUrlString, holder.avatar,gender);

        // 姓名
        holder.nameText.setText(msg.getName());
        // 时间
        holder.timeText.setText(msg.getLastchatmsgobj().getCreatedate().subSequence(5, 16));

        // The last message body is parsed as JSON into ChatBody. Type "1" previews its name field,
        // and any other type shows the image placeholder text. If parsing or the type check
        // throws, for example on a plain-text body or a null type, the raw body is shown instead.
        try {
            Gson gson = new Gson();
            ChatBody chatBody = gson.fromJson(msg.getLastchatmsgobj().getBody(), new TypeToken<ChatBody>() {
            }
                    .getType());
            if (chatBody.getType().equals("1")) {
                holder.questionText.setText(chatBody.getName());
            } else {
                holder.questionText.setText("[图片]");
            }
        } catch (Exception e) {
            holder.questionText.setText(msg.getLastchatmsgobj().getBody());
        }
        // The unread count is a string. A non-empty value other than "0", such as "2", shows the
        // red dot, while "" or "0" hides it.
        if (!msg.getUnreadcount().isEmpty()&&!msg.getUnreadcount().equals("0")) {
            holder.redDot.setVisibility(View.VISIBLE);
        } else {
            holder.redDot.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds a row's looked-up views so recycled rows need no findViewById.
     */
    private class ViewHolder {
        TextView nameText;
        TextView timeText;
        TextView questionText;
        ImageView avatar;
        ImageView redDot;
    }
}
