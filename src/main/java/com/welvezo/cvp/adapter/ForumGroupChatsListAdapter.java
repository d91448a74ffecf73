/*
 * Shows group chat sessions as swipeable rows: tapping a row's front opens the chat, and the
 * delete button revealed by a swipe asks for confirmation before deleting the group on the server.
 * Taps go through two shared listeners that read the row position from a view tag. The swipe
 * listener keeps openSwipeLayouts in step with which rows are open, so any tap or new swipe closes
 * them first. Confirming a deletion posts the session id as JSON; a successful response drops the
 * matching row, refreshes the list and sets RESULT_OK on the activity. An ItemActionListener must
 * be registered before rows are tapped.
 */
package com.welvezo.cvp.adapter;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.ForumChatsList;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.ViewUtils;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.swipe.SwipeLayout;
import com.welvezo.cvp.widget.x_listview_load.XListViewTopLoad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Description 群聊聊天列表适配器
 */

public class ForumGroupChatsListAdapter extends BaseAdapter {
    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
    private List<ForumChatsList> chatsList;
    private XListViewTopLoad listView;
    /**
     * A new instance is built each time a delete is requested; the delete click listener shows it
     * only after showDeletePopup has assigned that instance.
     */
    private PopupWindow popupWindow; //删除确认弹窗

    /**
     * Tracks rows that are open or starting to open so closeOpenSwipeLayouts can close them; as a
     * set it holds a row once even though both onStartOpen and onOpen add it.
     */
    HashSet<SwipeLayout> openSwipeLayouts = new HashSet<>();
    private LinearLayout parentLayout;
    ItemActionListener itemActionListener;

    SwipeLayout.OnSwipeListener swipeListener = new SwipeLayout.OnSwipeListener() {
        @Override
        public void onClose(SwipeLayout layout) {
            openSwipeLayouts.remove(layout);
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            openSwipeLayouts.add(layout);
        }

        @Override
        public void onStartClose(SwipeLayout layout) {

        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            // Closing the tracked rows before adding this one leaves this row as the only one
            // recorded, so starting a swipe shuts any other open row.
            closeOpenSwipeLayouts();
            openSwipeLayouts.add(layout);
        }
    };

    public List<ForumChatsList> getChatsList() {
        return chatsList;
    }

    public void setChatsList(List<ForumChatsList> chatsList) {
        this.chatsList = chatsList;
        notifyDataSetChanged();
    }

    /**
     * parentLayout is the anchor the confirmation popup is centered over, and activity is the
     * window dimmed while the popup shows and the one that receives RESULT_OK after a deletion.
     */
    public ForumGroupChatsListAdapter(Context context, Activity activity, LinearLayout parentLayout, XListViewTopLoad listView) {
        this.context = context;
        this.activity = activity;
        this.parentLayout = parentLayout;
        this.inflater = LayoutInflater.from(this.context);
        this.chatsList = new ArrayList<ForumChatsList>();
        this.listView = listView;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ForumChatsList chatList = chatsList.get(position);
        View v;
        GroupChatViewHolder tagViewHolder = null;
        if (convertView == null) {
            tagViewHolder = new GroupChatViewHolder();
            // The item layout's root must be a SwipeLayout, because this view is cast to one here
            // and again below on every bind.
            v = (SwipeLayout) inflater.inflate(R.layout.item_forum_swipe_chats, null);
            tagViewHolder.ivHeadImg = (ImageView) v.findViewById(R.id.iv_forum_chats_head_img);
            tagViewHolder.tvTime = (TextView) v.findViewById(R.id.tv_forum_chat_time);
            tagViewHolder.ivArrowRight = (ImageView) v.findViewById(R.id.iv_forum_chats_arrow_right);
            tagViewHolder.tvName = (TextView) v.findViewById(R.id.tv_forum_chat_name);
            tagViewHolder.tvLastContent = (TextView) v.findViewById(R.id.tv_forum_chat_last_content);
            tagViewHolder.llUnreadCount = (LinearLayout) v.findViewById(R.id.ll_forum_chats_no_read_count);
            tagViewHolder.tvUnreadCount = (TextView) v.findViewById(R.id.tv_forum_chats_no_read_count);
            tagViewHolder.tvDeleteGroup = (TextView) v.findViewById(R.id.item_tv_forum_group_chats_create_delete);
            v.setTag(tagViewHolder);
        } else {
            v = convertView;
            tagViewHolder = (GroupChatViewHolder) convertView.getTag();
        }
        SwipeLayout swipeLayout = (SwipeLayout) v;
        swipeLayout.setSwipeState(false, false);
        //给每个条目添加监听事件
        SwipeLayout parentView = (SwipeLayout) v;
        // Views are recycled, so the position tag is refreshed on every bind. It goes on the front
        // view rather than the row, because the row's own tag holds the view holder. The shared
        // frontClickListener reads this tag to know which row was tapped.
        parentView.getFrontView().setTag(Integer.valueOf(position));
        parentView.getFrontView().setOnClickListener(frontClickListener);
        parentView.setSwipeListener(swipeListener);
        tagViewHolder.tvTime.setVisibility(View.VISIBLE);
        tagViewHolder.ivArrowRight.setVisibility(View.INVISIBLE);
        tagViewHolder.tvName.setText(chatList.getSessionStr());
        tagViewHolder.tvLastContent.setText(chatList.getMessage());
        tagViewHolder.tvTime.setText(DateUtil.formatMonthDayPeriodTime(chatList.getCreateDate()));
        String imgUrl = chatList.getSessionImg();
        // A null or empty session image falls back to the bundled group icon; setting the icon
        // explicitly also replaces any avatar left from the row this view showed before.
        if(null != imgUrl && !imgUrl.isEmpty()) {
            ImageLoadUtil.loadImage(context, imgUrl, tagViewHolder.ivHeadImg);
        }else{
            tagViewHolder.ivHeadImg.setImageResource(R.drawable.chat_group);
        }

        // The delete button gets the same per-bind position tag, which deleteClickListener reads
        // to know which session to offer for deletion.
        tagViewHolder.tvDeleteGroup.setTag(position);
        tagViewHolder.tvDeleteGroup.setOnClickListener(deleteClickListener);
        // Group rows show the badge without a number, because the text is cleared; any count above
        // zero only makes the badge visible. The empty check guards parseInt.
        if (!chatList.getUnReadCount().isEmpty() && Integer.parseInt(chatList.getUnReadCount()) > 0) {
            tagViewHolder.llUnreadCount.setVisibility(View.VISIBLE);
            tagViewHolder.tvUnreadCount.setText("");
        } else {
            tagViewHolder.llUnreadCount.setVisibility(View.GONE);
        }
        return v;
    }

    View.OnClickListener frontClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeOpenSwipeLayouts();
            // The tag was stored as an Integer, so unboxing gives the position from the last bind.
            // itemActionListener must already be set, since a null listener throws
            // NullPointerException here.
            int position = (int) v.getTag();
            ForumChatsList chat = chatsList.get(position);
            itemActionListener.onItemAction(position, chat);
        }
    };
    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeOpenSwipeLayouts();
            int position = (int) v.getTag();
            // showDeletePopup has to run first because it creates the popupWindow shown next,
            // centered over parentLayout with no offset.
            showDeletePopup(position);
            popupWindow.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
        }
    };

    /**
     * Closes each tracked row through setSwipeState(true, false) and then empties the set; an
     * empty set leaves everything as it is.
     */
    public void closeOpenSwipeLayouts() {
        if (openSwipeLayouts.size() != 0) {
            for (SwipeLayout openSwipeLayout : openSwipeLayouts) {
                openSwipeLayout.setSwipeState(true, false);
            }
            openSwipeLayouts.clear();
        }
    }

    public void setOnItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public interface ItemActionListener {
        void onItemAction(int pos, ForumChatsList chat);
    }

    class GroupChatViewHolder {
        private ImageView ivHeadImg;
        private TextView tvTime;
        private ImageView ivArrowRight;
        private TextView tvName;
        private TextView tvLastContent;
        private LinearLayout llUnreadCount;
        private TextView tvUnreadCount;
        private TextView tvDeleteGroup;

    }

    /**
     * 显示删除群聊确认窗口
     */
    private void showDeletePopup(int position) {
        // The width leaves a margin around the popup. For example, on a 1080 px wide screen where
        // dp2px turns 80 dp into 240 px, the popup is 840 px wide; its height wraps its content.
        int popWidth = ScreenUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 80);
        View popView = inflater.inflate(R.layout.pop_forum_chats_del_group, null);
        // The final true makes the popup focusable, so it takes input focus while it is shown.
        popupWindow = new PopupWindow(popView, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView popHint = (TextView) popView.findViewById(R.id.pop_window_hint);
        Button btnCancel = (Button) popView.findViewById(R.id.pop_window_cancel);
        Button btnConfirm = (Button) popView.findViewById(R.id.pop_window_confirm);
        popHint.setText("删除此群");
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        // Dims the activity window to 0.4 while the popup shows. The dismiss listener restores it
        // to 1.0, so cancel, confirm and an outside tap all leave the window undimmed.
        ViewUtils.setWindowAlpha(activity, 0.4f);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewUtils.setWindowAlpha(activity, 1.0f);
            }
        });
        //取消
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //确定删除
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除该群聊
                deleteGroupChat(chatsList.get(position).getSessionId(), position);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 删除群组
     */
    private void deleteGroupChat(final String sessionId, final int position) {
        AsyncHttpClient params = new AsyncHttpClient();
        final String callUrl = "/chat/deleteGroupChat";
        // The request body is a JSON object with a single key; a session id of abc is sent as
        // {"sessionId":"abc"}.
        Map<String, String> paramsMap = buildSessionParams(sessionId);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(paramsMap);
        AppLogger.info(TAG, "jsonStr:" + jsonStr);
        // onStart shows a progress message, and both branches of onSuccess dismiss it.
        InitAsyncHttp.post(params, context, callUrl, jsonStr, new MyAsyncHttpResponseHandler(this.context, callUrl, jsonStr) {
            @Override
            public void onStart() { //线程开始
                AppLogger.info(TAG, "post is Starting");
                DialogManager.showMessage(context, "删除中...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AppLogger.info(TAG, "Success" + new String(responseBody));
                String jsonStr = new String(responseBody);
                // The row with this session id is removed and RESULT_OK set only when
                // result.isSuccess().
                if (TextTool.isNotEmpty(jsonStr)) {
                    ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, jsonStr);
                    DialogManager.dismissCurrent();
                    if (result.isSuccess()) {
                        // The row is found by session id rather than by the captured position, so
                        // the right row goes even if setChatsList replaced the list during the
                        // request. If no row matches, nothing is removed, but the list is still
                        // refreshed and RESULT_OK is still set.
                        for (int i = 0; i < chatsList.size(); i++) {
                            if (TextUtils.equals(sessionId, chatsList.get(i).getSessionId())) {
                                chatsList.remove(i);
                                break;
                            }
                        }
                        notifyDataSetChanged();
                        activity.setResult(activity.RESULT_OK);
                        handleCommonResult(result);
                    }
                } else {
                    AppLogger.error(TAG, "resqonce is null");
                    DialogManager.dismissCurrent();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures go only to the base handler; here no row is removed and no result is
                // set on the activity.
                super.onFailure(statusCode, headers, responseBody, error);
            }

            private void handleCommonResult(ApiCallResult<Object> apiResult) {
            }
        });
    }

    /**
     * 设置删除群组postmap参数
     */
    private Map<String, String> buildSessionParams(String sessionId) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", sessionId);
        return params;
    }

    private String TAG = "ForumGroupChatsListAdapter";
}
