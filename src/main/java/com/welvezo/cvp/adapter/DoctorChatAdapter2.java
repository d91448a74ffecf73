/*
 * Renders a doctor–patient chat thread in a ListView. A message goes on the "ask" side when the
 * current user sent it and on the "answer" side otherwise. The constructor reads the logged-in
 * user from PrefsUtil, which sets currentUserId and whether the viewer counts as a doctor, and it
 * hooks the list's scroll listener to pause Glide requests while flinging. getView calls
 * applyRoleLayout first so the shared holder fields point at the chosen side, then fills the time,
 * rating, waiting hint and body through those fields. A body is either JSON parsed into ChatBody
 * (text or an image URL) or plain text, and a doctor's own messages carry a collect icon that
 * reports the body to OnChatCollectListener.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.ForumDetailPhotoActivity;
import com.welvezo.cvp.entity.ChatBody;
import com.welvezo.cvp.entity.ChatMessage;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.ViewUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class DoctorChatAdapter2 extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<ChatMessage> messages;
    protected final int mode;
    private ListView listView;
    private Boolean flag = false;
    private TreeSet<Integer> positions = new TreeSet<Integer>();
    private User user;
    /**
     * Sender id compared with each message's from field. It starts as the logged-in user's id and
     * can be replaced through setCurrentUserId.
     */
    private String currentUserId = "";
    private OnChatCollectListener listener = null;

    /**
     * Refreshes the list on any message it receives. The no-argument Handler binds to the looper
     * of the thread that creates the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            notifyDataSetChanged();
        }
    };
    /**
     * True when the stored user type is "3" or "5". It turns on the collect icon and turns off the
     * waiting hint.
     */
    private boolean isDoctor = false;


    public DoctorChatAdapter2(Context context, List<ChatMessage> messages, int mode, ListView listView) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.messages = messages;
        this.mode = mode;
        this.listView = listView;
        // PrefsUtil.getUser has to return a user with user info here, because its id and type are
        // read right away.
        user = PrefsUtil.getUser(context);
        currentUserId = user.getUserInfo().getId();
        if (user.getUserInfo().getType().equals("3") || user.getUserInfo().getType().equals("5")) {
            isDoctor = true;
        }
        AppLogger.error(this.getClass().getName(), "adapterForumDetail:mDatas = " + messages.toString());
        // Glide requests pause on a fling and resume once scrolling is idle or finger-driven,
        // which holds back image loads while rows fly past.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == SCROLL_STATE_FLING) {
                    GlideHelper.getRequestManager(DoctorChatAdapter2.this.context).pauseRequests();
                }

                if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    GlideHelper.getRequestManager(DoctorChatAdapter2.this.context).resumeRequests();
                }


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });
    }

    public Boolean getFlag() {
        return flag;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }

    /**
     * A new id changes which messages go on the ask side, but only for rows bound after the
     * change.
     */
    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setListener(OnChatCollectListener onChatCollectListener) {
        this.listener = onChatCollectListener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int arg0) {
        return messages.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppLogger.info("ViewHolder", "convertView:" + convertView);
        ChatViewHolder holder;
        if (convertView == null) {
            holder = new ChatViewHolder();
            convertView = inflater.inflate(R.layout.doctor_chat_item, null);
            holder.askRoot = (RelativeLayout) convertView.findViewById(R.id.rl_root_ask);
            holder.askAvatar = (ImageView) convertView.findViewById(R.id.rv_avatar_ask);
            holder.askLayout = (LinearLayout) convertView.findViewById(R.id.ll_dat_ask);
            holder.askText = (TextView) convertView.findViewById(R.id.tv_dat_ask);
            holder.askImage = (ImageView) convertView.findViewById(R.id.iv_ask);
            holder.answerRoot = (RelativeLayout) convertView.findViewById(R.id.rl_root_answer);
            holder.answerAvatar = (ImageView) convertView.findViewById(R.id.rv_avatar_answer);
            holder.answerLayout = (LinearLayout) convertView.findViewById(R.id.ll_dat_answer);
            holder.answerText = (TextView) convertView.findViewById(R.id.tv_dat_answer);
            holder.answerImage = (ImageView) convertView.findViewById(R.id.iv_answer);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.limitView = convertView.findViewById(R.id.view_limit);
            holder.ratingView = (TextView) convertView.findViewById(R.id.tv_pingjia);
            holder.collectView = (ImageView) convertView.findViewById(R.id.iv_collect);
            holder.waitingView = (TextView) convertView.findViewById(R.id.tv_waitfor_doctor);
            convertView.setTag(holder);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }

        final ChatMessage message = messages.get(position);

        // Reset on every bind because a recycled row may still show the hint from an earlier last
        // message.
        holder.waitingView.setVisibility(View.GONE);
        AppLogger.info("getBitmapFromUrl", "data:" + message);
        if (message != null) {

            // Own messages go to the ask side; every other sender's messages go to the answer
            // side.
            if (message.getFrom().equals(currentUserId)) {
                applyRoleLayout(holder, true);
                // The click listener is set only for a doctor's own messages, which is also when
                // applyRoleLayout shows the collect icon. It passes the raw message body, not the
                // parsed text.
                if (isDoctor) {
                    holder.collectView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCollectClick(message.getBody());
                            }
                        }
                    });
                }
            } else {
                applyRoleLayout(holder, false);
            }
            String className = this.getClass().getName();
            // Type "2" messages render as a rating line. The body goes into ratingView after a
            // label, the normal body and the avatar are hidden, limitView is shown, and the time
            // includes the year.
            if (message.getType().equals("2")) {
                holder.ratingView.setVisibility(View.VISIBLE);
                holder.ratingView.setText("评价：" + message.getBody());
                holder.bodyImage.setVisibility(View.GONE);
                holder.bodyText.setVisibility(View.GONE);
                holder.avatarView.setVisibility(View.GONE);
                holder.limitView.setVisibility(View.VISIBLE);
                ViewUtils.setTextOrLog(holder.timeView, formatTime(message.getCreatedate(), true), className);
            } else {
                ViewUtils.setTextOrLog(holder.timeView, formatTime(message.getCreatedate(), false), className);
                holder.limitView.setVisibility(View.GONE);
                holder.ratingView.setVisibility(View.GONE);

                // Patients see the waiting hint only under the last message in the list, and only
                // if they sent it, meaning while the thread ends with their own message.
                if (!isDoctor) {
                    if (position == messages.size() - 1) {
                        if (currentUserId.equals(message.getFrom())) {
                            holder.waitingView.setVisibility(View.VISIBLE);
                        }
                    }
                }


                String rongyString = message.getFromavatar();

                // The avatar loads into whichever avatar view applyRoleLayout selected for this
                // bind.
                ImageLoadUtil.loadImageByType(context, rongyString, holder.avatarView, 0);
                ChatBody data;

                // A body that is not valid JSON for ChatBody makes Gson throw. The catch shows the
                // raw body as text and returns early, skipping the rest of the bind.
                try {
                    Gson gson = new Gson();
                    data = gson.fromJson(message.getBody(), new TypeToken<ChatBody>() {
                    }.getType());
                } catch (Exception e) {
                    // Body is plain text rather than JSON
                    String info = message.getBody();
                    // applyRoleLayout already set the collect icon's visibility in this bind, so
                    // the six-space prefix appears only on a doctor's own text messages.
                    if (holder.collectView.getVisibility() == View.VISIBLE) {
                        info = "      " + message.getBody();
                    }
                    ViewUtils.setTextOrLog(holder.bodyText, info, className);
                    holder.bodyImage.setVisibility(View.GONE);
                    holder.bodyText.setVisibility(View.VISIBLE);
                    return convertView;
                }
                // A body that Gson parses to null is shown as raw text, the same as the catch path
                // but without returning early.
                if (data == null) {
                    String info = message.getBody();
                    if (holder.collectView.getVisibility() == View.VISIBLE) {
                        info = "      " + message.getBody();
                    }
                    ViewUtils.setTextOrLog(holder.bodyText, info, className);
                    holder.bodyImage.setVisibility(View.GONE);
                    holder.bodyText.setVisibility(View.VISIBLE);
                } else {
                    // ChatBody type "1" is text held in name. Any other type treats name as an
                    // image URL.
                    if (data.getType().equals("1")) {
                        String info = data.getName();
                        if (holder.collectView.getVisibility() == View.VISIBLE) {
                            info = "      " + data.getName();
                        }
                        ViewUtils.setTextOrLog(holder.bodyText, info, className);
                        holder.bodyImage.setVisibility(View.GONE);
                        holder.bodyText.setVisibility(View.VISIBLE);
                    } else {
                        String url = data.getName();
                        ImageLoadUtil.loadImage(context, url, holder.bodyImage);
                        holder.bodyImage.setVisibility(View.VISIBLE);
                        holder.bodyText.setVisibility(View.GONE);
                        // Tapping the image opens ForumDetailPhotoActivity and passes the URL
                        // under the "forumDetailPhoto" extra.
                        holder.bodyImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ForumDetailPhotoActivity.class);
                                intent.putExtra("forumDetailPhoto", data.getName());
                                context.startActivity(intent);
                            }
                        });
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Parses info as "yyyy-MM-dd HH:mm:ss" in the default time zone and rebuilds it as month, day
     * and a zero-padded hour:minute, putting the year first when withYear is set. Any exception,
     * from a null or a malformed string, gives an empty string.
     */
    private String formatTime(String info, boolean withYear) {
        AppLogger.info("getTime", "birthday:" + info);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String age = "";
        try {
            Date bd = df.parse(info);
            // Date.getYear counts from 1900 and getMonth from 0, hence the offsets. The %02d
            // pattern prints a time of 8:07 as 08:07.
            int myear = bd.getYear() + 1900;
            int mmonth = bd.getMonth() + 1;
            int mday = bd.getDate();
            int mhour = bd.getHours();
            int mminute = bd.getMinutes();
            AppLogger.info("getTime", String.format("%d月%d日 %02d:%02d", mmonth, mday, mhour, mminute));

            if (withYear) {
                age = String.format("%d年%d月%d日 %02d:%02d", myear, mmonth, mday, mhour, mminute);
            } else {
                age = String.format("%d月%d日 %02d:%02d", mmonth, mday, mhour, mminute);
            }
        } catch (Exception e) {
        }

        return age;
    }

    /**
     * Shows one side's root, avatar and body layout and hides the other side's. It then points
     * rootView, avatarView, bodyLayout, bodyImage and bodyText at the visible side so getView
     * writes to one set of fields. Each call sets the visibility of both sides' root, avatar and
     * layout, so a recycled row does not keep the other side's state.
     */
    private void applyRoleLayout(ChatViewHolder holderq, boolean ask) {
        if (ask) {
            holderq.askRoot.setVisibility(View.VISIBLE);
            holderq.askAvatar.setVisibility(View.VISIBLE);
            holderq.askLayout.setVisibility(View.VISIBLE);
            holderq.rootView = holderq.askRoot;
            holderq.avatarView = holderq.askAvatar;
            holderq.bodyLayout = holderq.askLayout;
            holderq.bodyImage = holderq.askImage;
            holderq.bodyText = holderq.askText;
            // The collect icon appears only on the ask side and only for doctors.
            if (isDoctor) {
                holderq.collectView.setVisibility(View.VISIBLE);
            } else {
                holderq.collectView.setVisibility(View.GONE);
            }
            holderq.answerRoot.setVisibility(View.GONE);
            holderq.answerAvatar.setVisibility(View.GONE);
            holderq.answerLayout.setVisibility(View.GONE);
        } else {
            holderq.collectView.setVisibility(View.GONE);
            holderq.askRoot.setVisibility(View.GONE);
            holderq.askAvatar.setVisibility(View.GONE);
            holderq.askLayout.setVisibility(View.GONE);
            holderq.answerRoot.setVisibility(View.VISIBLE);
            holderq.answerAvatar.setVisibility(View.VISIBLE);
            holderq.answerLayout.setVisibility(View.VISIBLE);
            holderq.rootView = holderq.answerRoot;
            holderq.avatarView = holderq.answerAvatar;
            holderq.bodyLayout = holderq.answerLayout;
            holderq.bodyImage = holderq.answerImage;
            holderq.bodyText = holderq.answerText;
        }
    }

    /**
     * Receives the raw body string of the message whose collect icon was tapped.
     */
    public interface OnChatCollectListener {
        void onCollectClick(String name);
    }

    /**
     * Holds both the ask and answer views of a row, plus alias fields that point at one side. The
     * alias fields only mean something after applyRoleLayout has run for the current bind.
     */
    static final class ChatViewHolder {
        RelativeLayout rootView;
        TextView waitingView;
        ImageView avatarView;
        LinearLayout bodyLayout;
        ImageView bodyImage;
        TextView bodyText;
        TextView ratingView;

        View limitView;
        RelativeLayout askRoot;
        ImageView askAvatar;
        LinearLayout askLayout;
        TextView askText;
        ImageView askImage;
        RelativeLayout answerRoot;
        ImageView answerAvatar;
        LinearLayout answerLayout;
        TextView answerText;
        ImageView answerImage;
        TextView timeView;
        ImageView collectView;
    }
}
