/*
 * Renders chat messages as left, right or invite-hint rows, picked per item by its data type.
 * Avatar taps open a member profile screen, and in group chats an avatar long press opens a popup
 * of speak actions. Avatar views carry a tag of the form "{{{position}}}url", which both listeners
 * parse back into a row position to find the item. The long-press path stores that item in the
 * shared popupClickListener. When a popup option is tapped, the item is passed with a choice code
 * of 0, 1 or 2 to the ForbidSpeakListener registered through setListener. A scroll listener
 * installed in the constructor pauses Glide image requests during a fling and resumes them when
 * scrolling slows or stops.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.ForumDetailPhotoActivity;
import com.welvezo.cvp.activity.forum.ForumFromMeActivity;
import com.welvezo.cvp.entity.ForumChatsContents;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化界面数据：加载群聊，图片
 */
public class ForumChatsAdapter extends BaseAdapter {

    private Context context;

    /**
     * Empty until setContents is called. After that it is the caller's list reference, not a copy.
     */
    private List<ForumChatsContents> contents;

    /**
     * Kept so the constructor can install the image-pausing scroll listener on it.
     */
    private ListView listView;

    private LayoutInflater inflater;

    /**
     * Built on the first long press and reused for every later one.
     */
    private ForbidSpeakPopup popup;

    private ForbidSpeakListener listener;

    /**
     * One instance is shared by both avatar listeners and the popup, and it holds the item from
     * the most recent avatar tap or long press.
     */
    ForbidSpeakClickListener popupClickListener = new ForbidSpeakClickListener();

    /**
     * Compared with "customer" and "group". It decides the time format, the bubble colours,
     * whether names show, and which avatar listeners are attached.
     */
    private String userType = "";

    private boolean ready = false;

    //查看成员资料
    View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String tag = (String) view.getTag();
            // Removes the three-character "{{{" prefix and cuts at "}}}". For example,
            // "{{{12}}}a.png" gives "12" and then position 12. A tag without "}}}" makes indexOf
            // return -1, and substring then throws.
            String positionStr = tag.substring(3, tag.indexOf("}}}"));
            int position = Integer.parseInt(positionStr);
            ForumChatsContents item = new ForumChatsContents();
            item = contents.get(position);
            // The item is stored even on a plain tap, so the popup listener always holds the item
            // tapped last.
            popupClickListener.setContents(item);
            Intent intent = new Intent();
            intent.setClass(context, ForumFromMeActivity.class);

            // Compares the sender id with the logged-in user's id to set fromWho to "me" or
            // "other". getFrom must not be null.
            if ((item.getFrom()).equals(PrefsUtil.getUser(context).getUserInfo().getId()) == true) {
                intent.putExtra("fromWho", "me");
            } else {
                intent.putExtra("fromWho", "other");
            }
            intent.putExtra("name", item.getUserName());
            intent.putExtra("userId", item.getFrom());
            context.startActivity(intent);

        }
    };

    //长按这弹框
    View.OnLongClickListener avatarLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            String tag = (String) view.getTag();
            // Same tag parsing as the click listener, so the tag format set in getView must stay
            // "{{{" + position + "}}}" + url.
            String positionStr = tag.substring(3, tag.indexOf("}}}"));
            int position = Integer.parseInt(positionStr);
            ForumChatsContents item = new ForumChatsContents();
            item = contents.get(position);
            popupClickListener.setContents(item);
            // Created once. The focus listener dismisses the popup when its content loses focus.
            if (popup == null) {
                popup = new ForbidSpeakPopup(context, popupClickListener,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (!b) popup.dismiss();
                    }
                });
            }
            // Places the popup at the avatar's right edge, aligned with its top. For example, an
            // avatar at screen x=40 that is 96 px wide puts the popup at x=136.
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Made focusable so the popup content can take focus, which the focus-change dismissal
            // above depends on.
            popup.setFocusable(true);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            popup.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth(), location[1]);

            // Applies the state set above to the window that is now showing.
            popup.update();
            // Returning true consumes the long press, so the view does not perform its click on
            // release.
            return true;
        }
    };

    public ForumChatsAdapter(Context context, ListView listView, String userType) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.listView = listView;
        this.userType = userType;

        contents = new ArrayList<>();

        // An AbsListView holds a single scroll listener, so this replaces any listener set on the
        // list earlier.
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 根据不同的状态执行不同的操作
                if (scrollState == SCROLL_STATE_FLING) {
                    //快速滚动时暂停加载图片
                    GlideHelper.getRequestManager(context).pauseRequests();
                }
                //空闲或者正常滚动时加载图片
                if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    GlideHelper.getRequestManager(context).resumeRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public List<ForumChatsContents> getContents() {
        return contents;
    }

    //加载数据
    public void setContents(List<ForumChatsContents> contents) {
        // Replaces the list reference and redraws. Later edits to the same list need another
        // notifyDataSetChanged.
        this.contents = contents;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public Object getItem(int i) {
        return contents.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Only the holder that matches the item's type is filled in. The others stay null, so the
        // second switch must use the same type codes as the first.
        LeftMessageViewHolder leftMessageViewHolder = null;
        RightMessageViewHolder rightMessageViewHolder = null;
        InviteHintViewHolder inviteHintViewHolder = null;

        ForumChatsContents item = contents.get(i);

        //0:left 1:right 2:invite
        int type = item.getDataType();

        // Each call inflates a fresh row and never reuses convertView, because the three types use
        // different layouts. For a type other than 0, 1 or 2, neither switch touches convertView,
        // so the view passed in, which may be null, is returned.
        switch (type) {
            case 0:
                leftMessageViewHolder = new LeftMessageViewHolder();
                convertView = inflater.inflate(R.layout.item_customer_service_content_left, null);
                leftMessageViewHolder.timeView = (TextView) convertView.findViewById(R.id.item_tv_customer_service_left_time);
                leftMessageViewHolder.headImage = (ImageView) convertView.findViewById(R.id.item_iv_customer_service_left_head_img);
                leftMessageViewHolder.contentView = (TextView) convertView.findViewById(R.id.item_tv_customer_service_left_content);
                leftMessageViewHolder.contentImage = (ImageView) convertView.findViewById(R.id.item_iv_customer_service_left_img);
                leftMessageViewHolder.nameView = (TextView) convertView.findViewById(R.id.item_tv_customer_service_left_name);
                leftMessageViewHolder.container = (LinearLayout) convertView.findViewById(R.id.item_ll_customer_service_left_content);
                convertView.setTag(leftMessageViewHolder);
                break;
            case 1:
                convertView = inflater.inflate(R.layout.item_customer_service_content_right, null);
                rightMessageViewHolder = new RightMessageViewHolder();
                rightMessageViewHolder.timeView = (TextView) convertView.findViewById(R.id.item_tv_customer_service_right_time);
                rightMessageViewHolder.headImage = (ImageView) convertView.findViewById(R.id.item_iv_customer_service_right_head_img);
                rightMessageViewHolder.contentView = (TextView) convertView.findViewById(R.id.item_tv_customer_service_right_content);
                rightMessageViewHolder.contentImage = (ImageView) convertView.findViewById(R.id.item_iv_customer_service_right_img);
                rightMessageViewHolder.container = (LinearLayout) convertView.findViewById(R.id.item_ll_customer_service_right_content);
                convertView.setTag(rightMessageViewHolder);
                break;
            case 2:
                convertView = inflater.inflate(R.layout.item_chats_group_invite_hint, null);
                inviteHintViewHolder = new InviteHintViewHolder();
                inviteHintViewHolder.hintView = (TextView) convertView.findViewById(R.id.item_tv_chats_invite_hint);
                convertView.setTag(inviteHintViewHolder);
                break;
            default:
                break;
        }

        switch (type) {
            case 0: //left

                // getCreatedate must not be null. An empty date hides the time. Customer chats
                // show the raw string, and other chats show it formatted by DateUtil.
                if (item.getCreatedate().isEmpty()) {
                    leftMessageViewHolder.timeView.setVisibility(View.GONE);
                } else {
                    if (userType.equals("customer")) {
                        leftMessageViewHolder.timeView.setText(item.getCreatedate());
                    } else {
                        leftMessageViewHolder.timeView.setText(DateUtil.formatMonthDayPeriodTime(item.getCreatedate()));
                    }
                    leftMessageViewHolder.timeView.setVisibility(View.VISIBLE);
                }


                leftMessageViewHolder.nameView.setText(item.getUserName());

                //加载用户头像
                String imageUrl = item.getImageUrl();
                // The left avatar always goes through loadImageByType, even with an empty URL. The
                // right side has its own gender fallback instead.
                ImageLoadUtil.loadImageByType(context, imageUrl, leftMessageViewHolder.headImage, item.getGender());
                // Builds the tag the avatar listeners parse. For example, row 5 with URL "a.png"
                // gives "{{{5}}}a.png".
                leftMessageViewHolder.headImage.setTag("{{{" + i + "}}}" + imageUrl);

                // Long press opens the speak popup only in group chats.
                if (userType.equals("group")) {
                    leftMessageViewHolder.headImage.setOnLongClickListener(avatarLongClickListener);
                }

                // Customer chat: green bubble, white text, name hidden. Any other type: white
                // bubble, gray text, name shown, and avatar taps open the profile.
                if (userType.equals("customer")) {
                    leftMessageViewHolder.container.setBackgroundResource(R.drawable.box_left_green);
                    bindContent(leftMessageViewHolder.contentView, leftMessageViewHolder.contentImage, item);
                    leftMessageViewHolder.contentView.setTextColor(context.getResources().getColor(R.color.white));
                    leftMessageViewHolder.nameView.setVisibility(View.GONE);
                } else {
                    leftMessageViewHolder.headImage.setOnClickListener(avatarClickListener);
                    leftMessageViewHolder.container.setBackgroundResource(R.drawable.box_left_white);
                    bindContent(leftMessageViewHolder.contentView, leftMessageViewHolder.contentImage, item);
                    leftMessageViewHolder.contentView.setTextColor(context.getResources().getColor(R.color.textNewGray));
                    leftMessageViewHolder.nameView.setVisibility(View.VISIBLE);
                }
                // 8dp of left padding only. Right rows use the mirror image, with 8dp on the
                // right.
                leftMessageViewHolder.container.setPadding(DensityUtil.dp2px(context, 8f), DensityUtil.dp2px(context, 0f),
                        DensityUtil.dp2px(context, 0f), DensityUtil.dp2px(context, 0f));

                // The click reads getForumChatsPic when tapped, so the picture object must be
                // non-null by then. Text-only rows hide this image, so the listener is not
                // reachable on them.
                leftMessageViewHolder.contentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ForumDetailPhotoActivity.class);
                        intent.putExtra("forumDetailPhoto", item.getForumChatsPic().getName());
                        context.startActivity(intent);
                    }
                });

                break;

            case 1: //right

                if (item.getCreatedate().isEmpty()) {
                    rightMessageViewHolder.timeView.setVisibility(View.GONE);
                } else {
                    if (userType.equals("customer")) {
                        rightMessageViewHolder.timeView.setText(item.getCreatedate());
                    } else {
                        rightMessageViewHolder.timeView.setText(DateUtil.formatMonthDayPeriodTime(item.getCreatedate()));
                    }
                    rightMessageViewHolder.timeView.setVisibility(View.VISIBLE);
                }

                //加载用户头像，无地址时按性别显示默认头像
                String imageUrls = item.getImageUrl();
                // The tag is set before the image branch, so taps parse the right position
                // whichever avatar source is used.
                rightMessageViewHolder.headImage.setTag("{{{" + i + "}}}" + imageUrls);
                // Non-empty URL: loaded with gender. Empty or null URL: gender 1 gives
                // person_icon, 0 or 2 gives person_icon_woman, and any other value gives
                // logo_holder.
                if (null != imageUrls && !imageUrls.isEmpty()) {
                    ImageLoadUtil.loadImageByType(context, imageUrls, rightMessageViewHolder.headImage, item.getGender());
                } else {
                    if (item.getGender() == 1) {
                        rightMessageViewHolder.headImage.setImageResource(R.drawable.person_icon);
                    } else if (item.getGender() == 0 || item.getGender() == 2) {
                        rightMessageViewHolder.headImage.setImageResource(R.drawable.person_icon_woman);
                    } else {
                        rightMessageViewHolder.headImage.setImageResource(R.drawable.logo_holder);
                    }
                }

                // The colours are the reverse of the left side: in customer chats the right bubble
                // is white with gray text, and in other chats it is green with white text.
                if (userType.equals("customer")) {
                    rightMessageViewHolder.container.setBackgroundResource(R.drawable.box_right_white);
                    bindContent(rightMessageViewHolder.contentView, rightMessageViewHolder.contentImage, item);
                    rightMessageViewHolder.contentView.setTextColor(context.getResources().getColor(R.color.textNewGray));
                } else {
                    rightMessageViewHolder.headImage.setOnClickListener(avatarClickListener);
                    rightMessageViewHolder.container.setBackgroundResource(R.drawable.box_right_green);
                    bindContent(rightMessageViewHolder.contentView, rightMessageViewHolder.contentImage, item);
                    rightMessageViewHolder.contentView.setTextColor(context.getResources().getColor(R.color.white));
                }
                rightMessageViewHolder.container.setPadding(DensityUtil.dp2px(context, 0f), DensityUtil.dp2px(context, 0f),
                        DensityUtil.dp2px(context, 8f), DensityUtil.dp2px(context, 0f));

                rightMessageViewHolder.contentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ForumDetailPhotoActivity.class);
                        intent.putExtra("forumDetailPhoto", item.getForumChatsPic().getName());
                        context.startActivity(intent);
                    }
                });

                break;

            case 2:
                // Invite rows show only the message body. They have no avatar, time or listeners.
                inviteHintViewHolder.hintView.setText(item.getBody());
                break;

            default:
                break;
        }

        return convertView;
    }

    class LeftMessageViewHolder {
        private TextView timeView;
        private ImageView headImage;
        private TextView contentView;
        private ImageView contentImage;
        private TextView nameView;
        private LinearLayout container;
    }

    class RightMessageViewHolder {
        private TextView timeView;
        private ImageView headImage;
        private TextView contentView;
        private ImageView contentImage;
        private LinearLayout container;
    }

    class InviteHintViewHolder {
        private TextView hintView;
    }

    /**
     * File type 1 shows the body as text and hides the image. File type 3 shows the picture and
     * hides the text. Any other value leaves both views as the layout inflated them.
     */
    private void bindContent(TextView textView, ImageView imageView, ForumChatsContents contents) {
        switch (contents.getFiletype()) {
            case 1:
                textView.setText(contents.getBody());
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                break;
            case 3:
                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                // getForumChatsPic must be non-null for type 3. A null or empty name shows
                // logo_holder instead of loading.
                String fileUri = contents.getForumChatsPic().getName();
                if (fileUri != null && !fileUri.isEmpty()) ImageLoadUtil.loadImage(context, fileUri, imageView);
                else imageView.setImageResource(R.drawable.logo_holder);
                break;
            default:
                break;
        }
    }

    //弹框中点击监听
    class ForbidSpeakClickListener implements View.OnClickListener {

        /**
         * Starts as an empty item, so a popup tap before any avatar interaction still passes a
         * non-null object.
         */
        private ForumChatsContents contents = new ForumChatsContents();

        public void setContents(ForumChatsContents contents) {
            this.contents = contents;
        }

        @Override
        public void onClick(View view) {
            // Maps the three popup entries to codes 0, 1 and 2. Without a registered listener the
            // choice is dropped, but the popup still closes.
            switch (view.getId()) {
                case R.id.pop_tv_forum_chats_a_somebdoy:
                    if (listener != null) listener.onSpeakChoice(0, contents);
                    break;
                case R.id.pop_tv_forum_chats_forbid_speak:
                    if (listener != null) listener.onSpeakChoice(1, contents);
                    break;
                case R.id.pop_tv_forum_chats_can_speak:
                    if (listener != null) listener.onSpeakChoice(2, contents);
                    break;
            }
            // popup is non-null here because this listener is attached only to views inside the
            // popup.
            popup.dismiss();
        }
    }

    /**
     * Receives the speak choices made in the popup. It can be set at any time before an option is
     * tapped.
     */
    public void setListener(ForbidSpeakListener listener) {
        this.listener = listener;
    }

    //自定义长按时，需要弹出的popup
    class ForbidSpeakPopup extends PopupWindow {

        private Context context;

        private TextView somebodyView, forbidView, canSpeakView;

        private View contentView;

        /**
         * The listener, if given, is attached to all three options. The window is sized by the
         * width and height passed in, which the caller gives as WRAP_CONTENT.
         */
        public ForbidSpeakPopup(Context context, View.OnClickListener listener, int width, int height) {
            super(context);
            this.context = context;
            contentView = inflater.inflate(R.layout.pop_forum_chats_forbid_speak, null);
            somebodyView = (TextView) contentView.findViewById(R.id.pop_tv_forum_chats_a_somebdoy);
            forbidView = (TextView) contentView.findViewById(R.id.pop_tv_forum_chats_forbid_speak);
            canSpeakView = (TextView) contentView.findViewById(R.id.pop_tv_forum_chats_can_speak);
            if (listener != null) {
                somebodyView.setOnClickListener(listener);
                forbidView.setOnClickListener(listener);
                canSpeakView.setOnClickListener(listener);
            }
            // getIsAdmin must not be null. "0" shows only the first option, and any other value
            // shows all three.
            String isAmdin = PrefsUtil.getUser(context).getIsAdmin();
            if (isAmdin.equals("0")) {
                somebodyView.setVisibility(View.VISIBLE);
                forbidView.setVisibility(View.GONE);
                canSpeakView.setVisibility(View.GONE);
            } else {
                somebodyView.setVisibility(View.VISIBLE);
                forbidView.setVisibility(View.VISIBLE);
                canSpeakView.setVisibility(View.VISIBLE);
            }
            this.setContentView(contentView);
            this.setWidth(width);
            this.setHeight(height);
            this.setAnimationStyle(R.style.AnimTools);// 动画效果
            // A non-null background drawable is set on the window, along with the animation style
            // above.
            this.setBackgroundDrawable(new ColorDrawable(0x0000000));
        }
    }

    /**
     * type is the code from the popup (0, 1 or 2), and contents is the message whose avatar was
     * long-pressed.
     */
    public interface ForbidSpeakListener {
        void onSpeakChoice(int type, ForumChatsContents contents);
    }
}
