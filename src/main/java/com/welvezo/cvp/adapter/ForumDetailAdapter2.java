/*
 * Binds forum topics to list rows: each row shows the author, avatar, date, text, media grid, a
 * likes line, a nested reply list, and share, comment and delete actions. getView fills a recycled
 * ViewHolder and hands the foldable parts to bindContentText, bindDzText and bindReplies. Those
 * methods measure a row on its first bind and record the result in three SparseArrays keyed by
 * position, then replay it on later binds. loadReplies fetches the full reply list, and a
 * confirmation popup leads to deleteTopic, which removes the row and resets all stored state. A
 * scroll listener pauses image loading during flings and rebinds the rows once scrolling settles.
 */
package com.welvezo.cvp.adapter;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnShareForumListener;
import cn.sharesdk.onekeyshare.UtilShare;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.BbsReply;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.ViewUtils;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.cache.DiskCache;
import com.welvezo.cvp.widget.ArticleLinkLayout;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.LinearGrid;
import com.welvezo.cvp.widget.MyListView;
import com.welvezo.cvp.widget.MyListView2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 论坛页面列表的适配器
 */
public class ForumDetailAdapter2 extends BaseAdapter {
    /**
     * These are row-state codes. Content text uses NO_STATE, TEXT_SHORT, TEXT_COLLAPSED and
     * TEXT_EXPANDED (-1, 1, 2, 3). The likes line uses NO_STATE with REPLY_SHORT,
     * REPLY_TOGGLE_COLLAPSED and REPLY_LIST_EXPANDED. The same numbers recur across groups, so a
     * code only has meaning inside the SparseArray it is stored in.
     */
    private final int TEXT_EXPANDED = 3;//展开
    private final int REPLY_EXPANDED = 3;

    private final int NO_STATE = -1;
    private final int TEXT_SHORT = 1;//少于3行
    private final int TEXT_COLLAPSED = 2;//超过3行并收起
    private final int REPLY_MORE_STATE = 3;
    /**
     * This is the number of lines the likes line may show while folded. Text measured at more
     * lines than this gets a toggle icon.
     */
    private final int REPLY_COLLAPSED_LINES = 4;//回复折叠时行数
    private final int NOT_SET = -1;
    private final int REPLY_SHORT = 1;//少于4行
    private final int REPLY_TOGGLE_COLLAPSED = 2;//超过4行收起
    private final int REPLY_LIST_EXPANDED = 3;//超过4行展开

    private final int PREVIEW_REPLY_COUNT = 10;
    /**
     * Stored in ReplyClickTag.replyPosition when the comment icon was tapped rather than a reply.
     */
    private final int INVALID_INDEX = -1;

    /**
     * These are reply-list states kept in replyMoreStates. ONE_FLAG means every reply is shown and
     * no link appears. TWO_FLAG shows only the preview replies with a "view N more" link.
     * THREE_FLAG shows the full list with a link to fold back. THREE_FLAG is also passed to the
     * share call.
     */
    private final int ONE_FLAG = 1;
    private final int TWO_FLAG = 2;
    private final int THREE_FLAG = 3;

    private LayoutInflater inflater;
    /**
     * The adapter uses this list as given, and deleteTopic removes entries from it directly, so a
     * caller holding the same list sees the removal.
     */
    private List<BbsQuestionBitmap> datas;
    private Context context;
    private final int sourceType;
    private String logTag = "ForumAdapterNew";
    private MyListView2 listView;
    private DiskCache imageCache;
    private PopupWindow deletePopup;
    private ViewGroup parentView;
    private Activity activity;
    /**
     * Set to true by the scroll listener during a fling. Each bind passes the current value to the
     * new ReplyListAdapter2.
     */
    private boolean isScrolling;
    private String forumId;

    private Boolean loaded = false;
    private TreeSet<Integer> expandedPositions = new TreeSet<Integer>();
    private boolean firstRender = true;
    private boolean highlightUnread = false;

    private OnReplyClickListener replyClickListener = null;
    /**
     * Replaced with a new list on every bindReplies call, so it only holds the replies of the row
     * bound most recently.
     */
    private List<BbsReply> replies;
    /**
     * Created anew for each row in getView and overwritten by the next bind. Listeners that must
     * reach one row's reply adapter capture it in a local first.
     */
    private ReplyListAdapter2 replyAdapter;

    /**
     * These arrays hold per-position UI state. A missing key reads as NO_STATE and makes the bind
     * methods measure the view once. setDatas and a successful delete replace all three arrays,
     * because positions then no longer match the same topics.
     */
    private SparseArray<Integer> textStates = new SparseArray<>();//内容展开状态
    private SparseArray<Integer> replyStates = new SparseArray<>();//回复展开状态
    private SparseArray<Integer> replyMoreStates = new SparseArray<>();//查看更多回复状态
    /**
     * Called with the row position and its topic when an avatar is tapped; nothing happens while
     * it is null.
     */
    OnAvatarClickListener avatarListener;

    /**
     * datas must be non-null, since its toString() is logged at once. The constructor registers a
     * scroll listener on the given list view, replacing any listener set there before. parentView
     * anchors the delete popup, and activity is the window dimmed behind it.
     */
    public ForumDetailAdapter2(Context context, List<BbsQuestionBitmap> datas, int sourceType, MyListView2 listView,
                               ViewGroup parentView, Activity activity, String forumId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.datas = datas;
        this.sourceType = sourceType;
        this.listView = listView;
        this.forumId = forumId;
        AppLogger.error(this.getClass().getName(), "adapterForumDetail:mDatas = " + datas.toString());
        imageCache = new DiskCache(context);
        this.parentView = parentView;
        this.activity = activity;

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // During a fling, Glide stops starting image requests, so rows passing by quickly
                // do not queue image loads.
                if (scrollState == SCROLL_STATE_FLING) {
                    GlideHelper.getRequestManager(ForumDetailAdapter2.this.context)
                            .pauseRequests();
                    isScrolling = true;
                }
                // When the list stops or is dragged by touch, requests resume and every visible
                // row is rebound. The rebind lets images skipped during the fling load, and gives
                // new reply adapters isScrolling false.
                if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    GlideHelper.getRequestManager(ForumDetailAdapter2.this.context)
                            .resumeRequests();
                    isScrolling = false;
                    ForumDetailAdapter2.this.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Sums the heights of the items below questionPosition, each measured unconstrained plus one
     * divider; 0 is an UNSPECIFIED measure spec. Items are built fresh, with no recycled view.
     * Example: with five items and questionPosition 2, items 4 and 3 are measured, giving their
     * two heights plus two divider heights. A list with no adapter gives 0.
     */
    public static int measureListHeight(ListView mListView, int questionPosition) {
        int totalHeight = 0;
        ListAdapter adapter = mListView.getAdapter();
        if (adapter == null) {
            return totalHeight;
        }
        int count = adapter.getCount();
        for (int i = count - 1; i > questionPosition; i--) {
            View listItem = adapter.getView(i, null, mListView);
            listItem.measure(0, 0);
            int dividerHeight = mListView.getDividerHeight();
            totalHeight += listItem.getMeasuredHeight() + dividerHeight;
        }
        return totalHeight;
    }

    public void onPositionChanged(int previousPosition) {

    }

    public void setOnReplyClickListener(OnReplyClickListener listener) {
        this.replyClickListener = listener;
    }

    public List<BbsQuestionBitmap> getDatas() {
        return datas;
    }

    public void setAvatarClickListener(OnAvatarClickListener listener) {
        this.avatarListener = listener;
    }

    /**
     * Swaps in a new list and drops every stored state, so each row is measured again on its next
     * bind.
     */
    public void setDatas(List<BbsQuestionBitmap> mDatas) {
        this.datas = mDatas;
        textStates = new SparseArray<>();
        replyStates = new SparseArray<>();
        replyMoreStates = new SparseArray<>();
        AppLogger.error(this.getClass().getName(), "adapterForumDetail:mDatas = " + mDatas.toString());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    /**
     * The position doubles as the id, so ids shift when a row is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fills one topic row. A new view is inflated only when none is recycled, and the ViewHolder
     * stored in its tag saves the lookups. Because views are reused, the branches below set
     * visibility both ways. Every click listener is set again so it captures this row's position
     * and topic.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        AppLogger.error(this.getClass().getName(), "position:" + position);
        final BbsQuestionBitmap questionBitmap = datas.get(position);
        final BbsQuestion al = questionBitmap.getBbsQuestion();
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.adapter_forum_main, null);
            holder.rootLayout = (ConstraintLayout) convertView.findViewById(R.id.ll_root);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_ask_name);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_ask_date);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_ask_content);
            // The text defaults to three lines; bindContentText lifts this limit before it
            // measures.
            holder.contentText.setMaxLines(3);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.rv_ask_avatar);
            holder.mediaGrid = (LinearGrid) convertView.findViewById(R.id.iv_ask_content);
            holder.replyListView = (MyListView) convertView.findViewById(R.id.list_answer);
            holder.triangleIcon = (ImageView) convertView.findViewById(R.id.ll_triangle);
            holder.commentIcon = (ImageView) convertView.findViewById(R.id.iv_comment);
            holder.limitView = convertView.findViewById(R.id.v_limit);
            holder.expandText = (TextView) convertView.findViewById(R.id.tv_all);
            holder.addressText = (TextView) convertView.findViewById(R.id.tv_address);
            holder.dzText = (TextView) convertView.findViewById(R.id.tv_answer_comment);
            holder.dzToggle = (ImageView) convertView.findViewById(R.id.iv_vote_show_and_hide);
            holder.replyMoreText = (TextView) convertView.findViewById(R.id.tv_reply_show_and_hide);
            holder.deleteText = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.agreeIcon = (ImageView) convertView.findViewById(R.id.iv_ask_agree_good);
            holder.adminIcon = (ImageView) convertView.findViewById(R.id.iv_forum_admin);
            holder.hotIcon = (ImageView) convertView.findViewById(R.id.iv_forum_hot);
            holder.shareText = (TextView) convertView.findViewById(R.id.tv_forum_new_share);
            holder.linesView = convertView.findViewById(R.id.view_lines);
            holder.linkLayout = (ArticleLinkLayout) convertView.findViewById(R.id.articleLinkLayout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 已读未读
        if (highlightUnread && !al.getIsRead()) {
            holder.rootLayout.setBackgroundResource(R.drawable.list_view_item_selector2);
        } else {
            holder.rootLayout.setBackgroundResource(R.drawable.list_view_item_selector);
        }

        String urlImage = al.getImageUrl();
        // The size word is appended to the stored image URL with no separator in between.
        String imageSize = "small";
        String url = urlImage + imageSize;
        int gender = al.getGender();

        ImageLoadUtil.loadImageByType(context, url, holder.avatarImage,
                gender);

        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != avatarListener) {
                    avatarListener.onAvatarClick(position, al);
                }
            }
        });

        if (al.getMedia() != null && !al.getMedia().isEmpty()) {
            // firstRender is passed only to the first media grid ever bound with media, then stays
            // false for the adapter's lifetime.
            if (firstRender) {
                holder.mediaGrid.setFirstFg(firstRender);
                firstRender = false;
            }
            holder.mediaGrid.setMedia(al.getMedia());
            holder.mediaGrid.setVisibility(View.VISIBLE);
            holder.mediaGrid.loadImages();
        } else {
            holder.mediaGrid.setVisibility(View.GONE);
        }

        holder.nameText.setText(al.getUserName());
        holder.dateText.setText(DateUtil.formatMonthDayWeekTime(al.getCreateDate()));
        // Content made only of whitespace hides both the text and its expand link. getContents
        // must not return null here.
        if (al.getContents().trim().isEmpty()) {
            holder.contentText.setVisibility(View.GONE);
            holder.expandText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            bindContentText(holder, position, al.getContents());
        }

        //管理员标识
        if (!al.getIdentityTags().isEmpty()) {
            if (al.getIdentityTags().contains("管理员")) {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.app_theme_green_color));
                holder.adminIcon.setVisibility(View.VISIBLE);
            } else {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.app_theme_green_color));
                holder.adminIcon.setVisibility(View.GONE);
            }
        } else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.app_theme_green_color));
            holder.adminIcon.setVisibility(View.GONE);
        }
        //推荐
        if (al.getStick()) {
            holder.hotIcon.setVisibility(View.VISIBLE);
        } else {
            holder.hotIcon.setVisibility(View.GONE);
        }
        //设置点赞评论
        final List<BbsReply> bbsReplyList = al.getBbsreply();
        // A new reply adapter is attached to this row's reply list before bindReplies fills it.
        replyAdapter = new ReplyListAdapter2(context, isScrolling);
        holder.replyListView.setAdapter(replyAdapter);
        //判断赞（评论）是否null, 如果为null重新获取赞（评论）
        if (al.getDzLists().isEmpty() && !al.isAgreeNull()) {
            if (position == 0) {
                String themeId = PrefsUtil.getString(context, "shequ_themeId");
                if (al.getId().equals(themeId)) {
                    al.setDzLists(PrefsUtil.getString(context, "shequ_names"));
                }
            }
        }
        holder.dzText.setText(al.getDzLists());

        // Four cases decide the lower block. With no likes and no replies, all of it is hidden.
        // With both, both are shown. With replies only, the likes row, its toggle and the divider
        // are hidden. With likes only, the reply list and its link are hidden. The likes string
        // gets seven leading spaces before it is measured.
        if (holder.dzText.getText().toString().isEmpty() && bbsReplyList.size() <= 0) {
            holder.dzText.setVisibility(View.GONE);
            holder.agreeIcon.setVisibility(View.GONE);
            holder.dzToggle.setVisibility(View.GONE);
            holder.linesView.setVisibility(View.GONE);
            holder.replyListView.setVisibility(View.GONE);
            holder.replyMoreText.setVisibility(View.GONE);
            holder.triangleIcon.setVisibility(View.GONE);
        } else {
            holder.dzText.setVisibility(View.VISIBLE);
            holder.agreeIcon.setVisibility(View.VISIBLE);
            holder.dzToggle.setVisibility(View.VISIBLE);
            holder.linesView.setVisibility(View.VISIBLE);
            holder.replyMoreText.setVisibility(View.VISIBLE);
            holder.triangleIcon.setVisibility(View.VISIBLE);
            if (!holder.dzText.getText().toString().isEmpty() && bbsReplyList.size() > 0) {
                holder.dzText.setVisibility(View.VISIBLE);
                holder.agreeIcon.setVisibility(View.VISIBLE);
                holder.dzToggle.setVisibility(View.VISIBLE);
                holder.linesView.setVisibility(View.VISIBLE);
                holder.replyListView.setVisibility(View.VISIBLE);
                bindDzText(holder, position, "       " + al.getDzLists());
                holder.linesView.setVisibility(View.VISIBLE);
                bindReplies(holder, position, al);
            } else if (holder.dzText.getText().toString().isEmpty() && bbsReplyList.size() > 0) {
                holder.dzText.setVisibility(View.GONE);
                holder.agreeIcon.setVisibility(View.GONE);
                holder.linesView.setVisibility(View.GONE);
                holder.dzToggle.setVisibility(View.GONE);
                holder.replyListView.setVisibility(View.VISIBLE);
                bindReplies(holder, position, al);
            } else if (!holder.dzText.getText().toString().isEmpty() && bbsReplyList.size() <= 0) {
                holder.dzText.setVisibility(View.VISIBLE);
                holder.agreeIcon.setVisibility(View.VISIBLE);
                holder.dzToggle.setVisibility(View.VISIBLE);
                holder.linesView.setVisibility(View.VISIBLE);
                holder.replyListView.setVisibility(View.GONE);
                bindDzText(holder, position, "       " + al.getDzLists());
                holder.linesView.setVisibility(View.GONE);
                holder.replyMoreText.setVisibility(View.GONE);
            }
        }

        holder.shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The share title is the first 16 characters of the content, or all of it when
                // shorter. For example, a 40-character post gives a 16-character title. The full
                // content is also passed twice as its own arguments.
                String contentUrl = al.getContents();
                String title = "";
                if (!al.getContents().isEmpty() && al.getContents().length() > 16) {
                    title = al.getContents().substring(0, 16);
                } else {
                    title = al.getContents().substring(0, al.getContents().length());
                }

                Bitmap iconBitmap = questionBitmap.getIconContent();
                if (al.getMedia() != null && !al.getMedia().isEmpty()) {
                }
                String webUrl = "http://app.example:8081/fit-integration/app-web/index.html?topicid=" + al.getId() + "#/share/v";
                UtilShare.showShare(context, title, webUrl, contentUrl, iconBitmap, contentUrl, THREE_FLAG, position, al.getId(), "", new OnShareForumListener(context));
            }
        });

        //地址显示
        String addressText = "";
        if (al.getIsShowLocation() > 0 && al.getAddress() != null && !al.getAddress().isEmpty()) {
            holder.addressText.setVisibility(View.VISIBLE);
            addressText = al.getAddress();
            holder.addressText.setText(addressText);
        } else {
            holder.addressText.setVisibility(View.GONE);
        }
        //判断是本人发帖则显示删除按钮
        if (al.getUserId().equals(PrefsUtil.getUser(context).getUserInfo().getId())) {
            holder.deleteText.setVisibility(View.VISIBLE);
        } else {
            holder.deleteText.setVisibility(View.GONE);
        }
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDeletePopup builds a new popup into deletePopup, so it must run before the
                // popup is shown.
                showDeletePopup(datas, position);
                deletePopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
            }

        });

        /**
         * 回复条目点击时回传位置及数据
         */
        final ReplyClickTag tag = new ReplyClickTag();
        tag.itemRoot = holder.rootLayout;
        tag.replyList = holder.replyListView;
        tag.questionPosition = position;
        holder.replyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int replyPos, long id) {
                //回复的pos, 条目的position, 宿主
                if (al.getAllBbsReply().size() > 0) {
                    if (!al.getAllBbsReply().get(replyPos).getUserId().equals(PrefsUtil.getUser(context).getUserInfo().getId())) {
                        if (null != replyClickListener) {
                            tag.replyPosition = replyPos;
                            view.setTag(tag);
                            replyClickListener.onReplyClick(view, replyPos);
                        }
                    }
                } else {
                    if (!al.getBbsreply().get(replyPos).getUserId().equals(PrefsUtil.getUser(context).getUserInfo().getId())) {
                        if (null != replyClickListener) {
                            tag.replyPosition = replyPos;
                            view.setTag(tag);
                            replyClickListener.onReplyClick(view, replyPos);
                        }
                    }
                }
            }
        });

        holder.commentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != replyClickListener) {
                    // INVALID_INDEX marks a reply to the topic itself, and the position passed is
                    // the row's, not a reply's.
                    tag.replyPosition = INVALID_INDEX;
                    v.setTag(tag);
                    replyClickListener.onReplyClick(v, position);
                }
            }
        });

        // 显示链接地址
        String strUrl = al.getUrl();
        al.getUrlImage();
        al.getUrlContent();
        holder.mediaGrid.setUrlLinker(strUrl);

        // The link URL only reaches the media grid; the article link layout is hidden on every
        // bind.
        holder.linkLayout.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Restores or measures the folding of the post text. With no stored state, it shows the text
     * unclamped, then reads the real line count on the next pre-draw. Over 3 lines, it clamps to
     * 3, shows the 全文 link and stores TEXT_COLLAPSED; otherwise it stores TEXT_SHORT. Later binds
     * replay the stored state without measuring.
     */
    public void bindContentText(final ViewHolder holder, final int position, final String content) {
        Integer state = textStates.get(position, NO_STATE);
        if (state == NO_STATE) {
            holder.contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first so the measurement runs once per bind;
                    // returning true lets this frame draw.
                    holder.contentText.getViewTreeObserver().removeOnPreDrawListener(this);
                    int contentLines = holder.contentText.getLineCount();
                    if (contentLines > 3) {
                        holder.contentText.setMaxLines(3);
                        holder.expandText.setVisibility(View.VISIBLE);
                        holder.expandText.setText("全文");
                        textStates.put(position, TEXT_COLLAPSED);
                    } else {
                        holder.expandText.setVisibility(View.GONE);
                        textStates.put(position, TEXT_SHORT);
                    }
                    return true;
                }
            });
            // The limit is lifted before setText so getLineCount reports the full count. For
            // example, a five-line post reports 5 rather than the clamped 3.
            holder.contentText.setMaxLines(Integer.MAX_VALUE);
            holder.contentText.setText(content);
        } else {
            //case1:少于三行
            //case2:超过3行收起
            //case3:超过3行展开
            switch (state) {
                case TEXT_SHORT:
                    holder.expandText.setVisibility(View.GONE);
                    break;
                case TEXT_COLLAPSED:
                    holder.contentText.setMaxLines(3);
                    holder.expandText.setVisibility(View.VISIBLE);
                    holder.expandText.setText("全文");
                    break;
                case TEXT_EXPANDED:
                    holder.contentText.setMaxLines(Integer.MAX_VALUE);
                    holder.expandText.setVisibility(View.VISIBLE);
                    holder.expandText.setText("收起");
                    break;
            }
            holder.contentText.setText(content);
        }

        // Toggles between TEXT_COLLAPSED and TEXT_EXPANDED and stores the result, so the choice
        // survives recycling. A TEXT_SHORT row keeps its link hidden, so it never reaches this
        // listener.
        holder.expandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = textStates.get(position);
                if (state == TEXT_COLLAPSED) {//展开
                    holder.contentText.setMaxLines(Integer.MAX_VALUE);
                    holder.expandText.setText("收起");
                    textStates.put(position, TEXT_EXPANDED);
                } else if (state == TEXT_EXPANDED) {//收起
                    holder.contentText.setMaxLines(3);
                    holder.expandText.setText("全文");
                    textStates.put(position, TEXT_COLLAPSED);
                }
            }
        });
    }

    /**
     * Uses the same scheme as bindContentText for the likes line, with REPLY_COLLAPSED_LINES (4)
     * as the threshold and the xiala and sanjiao icons on dzToggle instead of a text link. Six
     * measured lines, for example, clamp to 4 and store REPLY_TOGGLE_COLLAPSED. Four lines store
     * REPLY_SHORT and hide the toggle.
     */
    public void bindDzText(final ViewHolder holder, final int position, final String replies) {
        Integer state = replyStates.get(position, NO_STATE);
        if (state == NO_STATE) {
            holder.dzText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    holder.dzText.getViewTreeObserver().removeOnPreDrawListener(this);
                    int replyLines = holder.dzText.getLineCount();
                    if (replyLines > REPLY_COLLAPSED_LINES) {
                        holder.dzText.setMaxLines(REPLY_COLLAPSED_LINES);
                        holder.dzToggle.setVisibility(View.VISIBLE);
                        holder.dzToggle.setImageResource(R.drawable.xiala);
                        replyStates.put(position, REPLY_TOGGLE_COLLAPSED);
                    } else {
                        holder.dzToggle.setVisibility(View.GONE);
                        replyStates.put(position, REPLY_SHORT);
                    }
                    return true;
                }
            });
            holder.dzText.setMaxLines(Integer.MAX_VALUE);
            holder.dzText.setText(replies);
        } else {
            //case1:少于4行
            //case2:超过4行收起
            //case3:超过4行展开
            switch (state) {
                case REPLY_SHORT:
                    holder.dzToggle.setVisibility(View.GONE);
                    break;
                case REPLY_TOGGLE_COLLAPSED:
                    holder.dzText.setMaxLines(REPLY_COLLAPSED_LINES);
                    holder.dzToggle.setVisibility(View.VISIBLE);
                    holder.dzToggle.setImageResource(R.drawable.xiala);
                    break;
                case REPLY_LIST_EXPANDED:
                    holder.dzText.setMaxLines(Integer.MAX_VALUE);
                    holder.dzToggle.setVisibility(View.VISIBLE);
                    holder.dzToggle.setImageResource(R.drawable.sanjiao);
                    break;
            }
            holder.dzText.setText(replies);
        }

        // Flips between folded and unfolded and stores the new state, so a recycled row shows the
        // user's last choice.
        holder.dzToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = replyStates.get(position);
                if (state == REPLY_TOGGLE_COLLAPSED) {//展开
                    holder.dzText.setMaxLines(Integer.MAX_VALUE);
                    holder.dzToggle.setImageResource(R.drawable.sanjiao);
                    replyStates.put(position, REPLY_LIST_EXPANDED);
                } else if (state == REPLY_LIST_EXPANDED) {//收起
                    holder.dzText.setMaxLines(REPLY_COLLAPSED_LINES);
                    holder.dzToggle.setImageResource(R.drawable.xiala);
                    replyStates.put(position, REPLY_TOGGLE_COLLAPSED);
                }
            }
        });
    }

    /**
     * Fetches every reply of a topic and puts them into its full reply list. A progress dialog is
     * shown first and dismissed on both failure and success. On success the row is set to
     * THREE_FLAG and rebound, and the whole list is refreshed.
     */
    private void loadReplies(final BbsQuestion al, final ViewHolder holder, final int position) {
        AsyncHttpClient params = new AsyncHttpClient();
        String url = "/bbstopic/queryReplies_new";
        String jsonStr = initJson(al);
        DialogManager.
                showProgress(context);
        InitAsyncHttp.post(params, context, url, jsonStr, new MyAsyncHttpResponseHandler(
                context, url, jsonStr) {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                ApiCallResult<Object> apiCallResult = getApiCallResult();
                if (apiCallResult != null) {

                }
                DialogManager.dismissCurrent();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                // The body is decoded with the platform default charset.
                String resqonce = new String(responseBody);
                // The progress dialog is dismissed here whatever the body holds.
                DialogManager.dismissCurrent();
                // Only a non-empty body whose common result reports success is parsed. JSON errors
                // are printed and not rethrown.
                if (resqonce != null && !resqonce.equals("")) {
                    AppLogger.error(logTag, "获取回复列表成功" + resqonce);
                    ApiCallResult<Object> cacheResult = ApiManagerUtil.getCommonApiResult(context, resqonce);
                    if (cacheResult.isSuccess()) {
                        ApiCallResult<Object> apiResult = getApiCallResult();
                        try {
                            parseResult(apiResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            // Expects the handler's data string to be an object whose "data" field holds a JSON
            // array of replies. The topic's full reply list is cleared before refilling, so
            // repeated loads do not duplicate entries. Gson reads each array element into a
            // BbsReply.
            private void parseResult(ApiCallResult<Object> apiResult)
                    throws JSONException {
                JSONObject result = new JSONObject(apiResult.getDataString());
                String replies = result.getString("data");
                JSONArray array = new JSONArray(replies);
                al.getAllBbsReply().clear();
                for (int i = 0; i < array.length(); i++) {
                    String obj = array.optString(i);
                    AppLogger.info(logTag, "result1:" + obj);
                    BbsReply reply = new Gson()
                            .fromJson(obj,
                                    new TypeToken<BbsReply>() {
                                    }.getType());
                    al.getAllBbsReply().add(reply);
                }
                // THREE_FLAG is stored before the rebind, so bindReplies takes its show-all branch
                // instead of measuring again.
                replyMoreStates.put(position, THREE_FLAG);
                bindReplies(holder, position, al);
                replyAdapter.notifyDataSetChanged();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the reply query body; a null topic or an empty id sends an empty topicId. pageSize is
     * sent as the string of Integer.MAX_VALUE, for example
     * {"topicId":"42","pageSize":"2147483647"}. On a JSONException the empty string is returned.
     */
    private String initJson(BbsQuestion al) {
        String jsonStr = "";
        try {
            String id = "";
            if (al != null)
                if (al.getId() != null && !al.getId().equals(""))
                    id = al.getId();
            JSONStringer jsonStringer = new JSONStringer();
            jsonStr = jsonStringer.object().key("topicId").value(id)
                    .key("pageSize").value(String.valueOf(Integer.MAX_VALUE))
                    .endObject().toString();

        } catch (JSONException e) {
            AppLogger.error(logTag, "initJson:" + e.toString());
        }
        return jsonStr;
    }

    /**
     * Fills the row's reply list and sets its "more" link. The list shown is the full set when
     * loaded, else the preview. On the first bind the adapter gets every reply, and a pre-draw
     * check then decides whether to cut the list down to the preview. Later binds follow the
     * stored flag.
     */
    public void bindReplies(final ViewHolder holder, final int position, final BbsQuestion question) {
        Integer state = replyMoreStates.get(position, NO_STATE);
        replies = new ArrayList<>();
        // These locals keep this row's list and adapter for the listeners below, because every
        // later bind replaces the replies and replyAdapter fields.
        final List<BbsReply> rowReplies = replies;
        final ReplyListAdapter2 rowAdapter = replyAdapter;
        if (question.getAllBbsReply().size() > 0) {
            replies.addAll(question.getAllBbsReply());
        } else {
            replies.addAll(question.getBbsreply());
        }
        if (state == NO_STATE) {
            holder.replyListView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    holder.replyListView.getViewTreeObserver().removeOnPreDrawListener(this);
                    int comment_shortcut = 10;
                    // Example: 25 replies in total with 10 previewed gives diff 15, a list cut to
                    // 10 rows, and 查看更多15条评论. Eight in total with eight previewed gives ONE_FLAG
                    // and no link. A total of 10 or fewer never shows the link.
                    int diff = question.getReply_count() - question.getBbsreply().size();
                    if (question.getReply_count() > comment_shortcut && diff > 0) {
                        rowAdapter.setCount(question.getBbsreply().size());
                        holder.replyMoreText.setVisibility(View.VISIBLE);
                        holder.replyMoreText.setText("查看更多" + diff + "条评论");
                        replyMoreStates.put(position, TWO_FLAG);
                    } else {
                        holder.replyMoreText.setVisibility(View.GONE);
                        replyMoreStates.put(position, ONE_FLAG);
                    }
                    return true;
                }
            });
            replyAdapter.setCount(replies.size());
            replyAdapter.setReplies(replies);
        } else {
            //case1:全部回复已显示
            //case2:显示预览回复
            //case3:显示全部回复
            switch (state) {
                case ONE_FLAG:
                    holder.replyMoreText.setVisibility(View.GONE);
                    replyAdapter.setCount(replies.size());
                    replyAdapter.setReplies(replies);
                    break;
                case TWO_FLAG:
                    // Shows the preview list itself, limited to its size, with the count of
                    // replies not shown in the link.
                    replyAdapter.setCount(question.getBbsreply().size());
                    holder.replyMoreText.setVisibility(View.VISIBLE);
                    holder.replyMoreText.setText("查看更多" + (question.getReply_count() - question.getBbsreply().size()) + "条评论");
                    replyAdapter.setReplies(question.getBbsreply());
                    break;
                // Shows the full list with the 展示10条 link to fold back to the preview.
                case THREE_FLAG:
                    replyAdapter.setCount(replies.size());
                    holder.replyMoreText.setVisibility(View.VISIBLE);
                    holder.replyMoreText.setText("展示10条");
                    replyAdapter.setReplies(replies);
                    break;
            }
        }

        // While the loaded full list does not yet match the total count, a click fetches replies
        // instead of toggling. For example, a total of 25 with nothing loaded calls loadReplies,
        // which ends in THREE_FLAG. Once the counts match, clicks flip between TWO_FLAG and
        // THREE_FLAG by changing only the adapter's row count.
        holder.replyMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = replyMoreStates.get(position);
                if (question.getAllBbsReply().size() != question.getReply_count()) {
                    loadReplies(question, holder, position);
                } else {
                    if (state == TWO_FLAG) {//展开
                        rowAdapter.setCount(rowReplies.size());
                        holder.replyMoreText.setText("展示10条");
                        replyMoreStates.put(position, THREE_FLAG);
                    } else if (state == THREE_FLAG) {//收起
                        rowAdapter.setCount(question.getBbsreply().size());
                        int diff = question.getReply_count() - question.getBbsreply().size();
                        holder.replyMoreText.setText("查看更多" + diff + "条评论");
                        replyMoreStates.put(position, TWO_FLAG);
                    }
                    rowAdapter.notifyDataSetChanged();
                    notifyDataSetChanged();
                }
            }
        });
    }

    //删除提示窗口
    private void showDeletePopup(final List<BbsQuestionBitmap> datas, final int position) {
        // Builds a new confirmation popup on each call and stores it in deletePopup for the caller
        // to show. The popup is the screen width minus 80dp wide and as tall as its content. The
        // activity window dims to 0.4 alpha at once, and the dismiss listener restores it to 1.0
        // whichever way the popup closes.
        int screenWidth = ScreenUtil.getScreenWidth(context);
        int width = screenWidth - DensityUtil.dp2px(context, 80.0F);
        // 利用layoutInflater获得View
        View view = LayoutInflater.from(context).inflate(
                R.layout.pop_forum_chats_del_group, null);

        deletePopup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView pop_tv_hint = (TextView) view.findViewById(R.id.pop_window_hint);
        Button btnCancel = (Button) view.findViewById(R.id.pop_window_cancel);
        Button btnOK = (Button) view.findViewById(R.id.pop_window_confirm);
        pop_tv_hint.setText("删除此帖子");

        deletePopup.setTouchable(true);
        deletePopup.setOutsideTouchable(true);
        // A background drawable is set, even an empty one, because PopupWindow needs one to
        // dismiss on outside touches on older platform versions.
        deletePopup.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        ViewUtils.setWindowAlpha(activity, 0.4f);
        deletePopup.update();
        deletePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewUtils.setWindowAlpha(activity, 1.0f);
            }
        });
        // 取消按钮
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 销毁弹出框
                deletePopup.dismiss();
            }
        });
        // 确定按钮
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the delete and closes the popup at once; the row is removed only after the
                // server confirms.
                deleteTopic(datas, position);
                deletePopup.dismiss();
            }
        });
    }

    /**
     * Posts the topic id as {"id": ...}, built by Gson from a map, and shows a message dialog
     * until a response arrives. The row is removed only when the body is non-empty, the common
     * result reports success, and its data string parses as a JSON object. Failures are only
     * logged.
     */
    private void deleteTopic(final List<BbsQuestionBitmap> datas, final int position) {
        String url = "/bbstopic/topicDelete";
        AsyncHttpClient params = new AsyncHttpClient();

        Map map = new HashMap();
        map.put("id", datas.get(position).getBbsQuestion().getId());
        DialogManager.showMessage(context, "数据提交中...");
        // 对象转json
        String json = new Gson().toJson(map);
        AppLogger.info(logTag, "jsonStr:" + json);
        InitAsyncHttp.post(params, context, url, json, new MyAsyncHttpResponseHandler(
                context, url, json) {
            @Override
            public void onStart() {
                AppLogger.info(logTag, "post is Starting");
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers, byte[] responseBody,
                                  Throwable error) {
                String resqonce = error.toString();
                DialogManager.dismissCurrent();
                AppLogger.error(logTag, "数据提交失败:" + resqonce);
            }

            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers, byte[] responseBody) {
                AppLogger.info(logTag, "deleteTopic Success = " + new String(responseBody));
                String resqonce = new String(responseBody);
                DialogManager.dismissCurrent();
                if (TextTool.isNotEmpty(resqonce)) {
                    ApiCallResult<Object> cacheResult = ApiManagerUtil.getCommonApiResult(context, resqonce);
                    if (cacheResult.isSuccess()) {
                        try {
                            JSONObject result = new JSONObject(cacheResult.getDataString());
                            //解析result
                            AppLogger.info(logTag, "result:" + result.toString());
                            // Removing a row shifts every later row up one place; deleting row 2
                            // of 5, for example, moves the old row 3 to 2. The state arrays are
                            // therefore reset rather than left keyed to the old positions.
                            datas.remove(position);
                            textStates = new SparseArray<>();
                            replyStates = new SparseArray<>();
                            replyMoreStates = new SparseArray<>();
                            notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    AppLogger.error(logTag, "resqonce is null");
                }
            }
        });
    }

    /**
     * Receives the clicked view carrying a ReplyClickTag. The int is the reply index for reply
     * taps, or the row position for comment-icon taps.
     */
    public interface OnReplyClickListener {
        void onReplyClick(View itemView, int position);
    }

    public interface OnAvatarClickListener {
        void onAvatarClick(int position, BbsQuestion bbsQuestion);
    }

    /**
     * Tells the reply listener which topic row and which reply were hit; itemRoot and replyList
     * give it the row's views.
     */
    public class ReplyClickTag {
        public int questionPosition;//问题条目位置
        public int replyPosition;//回复条目位置
        public ConstraintLayout itemRoot;//问题条目的根view
        public ListView replyList;//回复列表
    }

    /**
     * 用于复用的条目容器
     */
    class ViewHolder {
        ConstraintLayout rootLayout;
        TextView nameText;
        TextView dateText;
        TextView contentText;
        ImageView avatarImage;
        LinearGrid mediaGrid;
        MyListView replyListView;
        ImageView triangleIcon;
        ImageView commentIcon;
        View limitView;
        TextView expandText;
        TextView addressText;
        /**
         * dzText holds the likes names, and dzToggle is its fold icon, both driven by bindDzText.
         */
        TextView dzText;
        ImageView dzToggle;
        ImageView agreeIcon;
        ImageView adminIcon;
        ImageView hotIcon;
        TextView shareText;
        TextView replyMoreText;
        TextView deleteText;
        ArticleLinkLayout linkLayout;
        View linesView;

    }
}
