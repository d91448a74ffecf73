/*
 * Shows one forum topic with its replies in a CommentListView and lets the user post a top-level
 * reply, comment on a single reply, insert emoji, favorite the topic and share it. initViews reads
 * the intent, builds the title bar and the ForumDetailAdapter3, and starts loadTopic and
 * loadReplies. Replies are parsed on a worker thread into replies_all, and replyHandler then
 * copies them into replies, which the adapter displays. The reply button posts to /bbstopic/reply
 * and, on success, sets replySubmitted and reloads. The handler then reports success and scrolls.
 * The input switches between reply mode (800 characters) and comment mode (200 characters,
 * fgInputComment), saving the draft of each mode.
 */
package com.welvezo.cvp.activity;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.UtilShare;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.ForumDetailAdapter3;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.BbsReply;
import com.welvezo.cvp.entity.ForumDetailReplayModel;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.MyQuestion;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.message.MessageBase;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.widget.CommentListView;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.face.FacePager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 论坛详情-家庭成员
 */
public class ForumDetailFamilyActivity extends BaseActivity implements OnClickListener, CommentListView.OnSizeChangedListener {

    private String doctorId;

    private final int sourceType = 1;
    private CommentListView listView;
    /**
     * The list handed to ForumDetailAdapter3, so the adapter renders whatever it holds; reload
     * paths clear it before loadReplies, and it is refilled from replies_all.
     */
    private List<ForumDetailReplayModel> replies = new ArrayList<ForumDetailReplayModel>();
    /**
     * Staging list filled by parseReplies in reverse order of the server array and cleared before
     * each parse, so a repeated load does not add the same replies twice.
     */
    private List<ForumDetailReplayModel> replies_all = new ArrayList<ForumDetailReplayModel>();
    private ForumDetailAdapter3 repliesAdapter;
    // 提问 显示用
    private BbsQuestion question;
    /**
     * Set when a reply post succeeds or the answer screen returns RESULT_OK; the next handler
     * message 0 shows the success tip, clears the input, scrolls, and resets it to false.
     */
    private boolean replySubmitted;
    /**
     * The value "no" makes the first loaded reply list call markRepliesRead; it is then blanked so
     * this happens only once per screen.
     */
    private String readFlag;
    /**
     * When it equals "2", the first unread reply after index 0 is located once the replies load.
     */
    private String flagFilter;

    private User user;
    /**
     * Holds the question plus its header and content bitmaps; the adapter receives it in its
     * constructor, and the share action reads its content bitmap.
     */
    private BbsQuestionBitmap questionBitmap;

    private Bitmap cachedBitmap = null;
    /**
     * Server id of this topic's favorite record; it comes from the intent (from == 1),
     * FavoriteUtil callbacks or the share broadcast, and a delete request is sent only when it is
     * non-null.
     */
    private String favoriteId = null;
    private FavoriteUtil favoriteUtil = null;

    /**
     * Entry source; 1 starts the collect button in the on state and makes a successful unfavorite
     * finish the screen with RESULT_OK.
     */
    private int from = 0;
    private String topicId = null;
    private String contents = "";
    /**
     * False from the moment a reply is posted until the request's onFinish, so repeated taps on
     * the reply button are ignored meanwhile.
     */
    private boolean canSubmit = true;
    /**
     * 我所有的提问
     */
    private List<MyQuestion> myQuestions = new ArrayList<MyQuestion>();
    private TextView titleView;
    private TextView replyButton;
    private ImageButton collectButton;
    /**
     * 底部栏 （加号、表情等添加栏）
     */
    private View addToolView;

    private ImageView addPicView;

    // 底部表情栏
    private ImageView smileButton;

    /**
     * 表情面板
     */
    private FacePager emojiPanel;
    /**
     * True while addToolView shows the emoji panel instead of the soft keyboard; back presses and
     * field touches check or clear it.
     */
    private boolean emojiVisible;
    private EditText commentEdit;
    private RelativeLayout mainLayout;
    private LinearLayout replyRootLayout;
    private LinearLayout replyLayout;

    /**
     * Receives emoji picks and delete taps from the FacePager and edits commentEdit as a keyboard
     * would.
     */
    FacePager.OnFaceActionListener faceListener = new FacePager.OnFaceActionListener() {
        @Override
        public void onFaceSelected(String content) {
            if (content != null) {
                int iCur = commentEdit.getSelectionStart();
                int iEnd = commentEdit.getSelectionEnd();
                AppLogger.info("ForumDetailFamilyActivity", "selection" + iCur + " selectionEnd" + iEnd);
                String mSource = commentEdit.getText().toString();// 原字符串
                // The selected range is replaced: text "abcd" with selection 1..3 and emoji "X"
                // becomes "aXd", and the cursor goes to 1 + 1 = 2.
                String mHead = mSource.substring(0, iCur);// 起始位置到光标所在位置为头部
                String mFoot = mSource.substring(iEnd);// 光标所在位置到结尾为尾部
                StringBuffer sb = new StringBuffer();
                sb.append(mHead).append(content).append(mFoot);
                // setText resets the cursor, so the selection is set again right after the
                // inserted text.
                commentEdit.setText(sb.toString());
                AppLogger.info("ForumDetailFamilyActivity", "selection cur" + content.length());
                commentEdit.setSelection(iCur + content.length());
            }
        }

        @Override
        public void onDeleteClicked() {
            int iCur = commentEdit.getSelectionStart();
            int iEnd = commentEdit.getSelectionEnd();
            if (iCur != iEnd) {
                commentEdit.getText().delete(iCur, iEnd);
                return;
            }

            // With the cursor at 0 nothing is deleted.
            if (iCur > 0) {
                int iStep = 1;
                // a surrogate pair is deleted as a whole
                if (iCur > 1 && Character.isLowSurrogate(commentEdit.getText().toString().charAt(iCur - 1))) {
                    iStep++;
                }
                commentEdit.getText().delete(iCur - iStep, iEnd);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_detail;
    }

    /**
     * Copies the intent extras into fields, makes sure question, topicId and questionBitmap exist,
     * marks a passed message as read, and returns the "flag" extra (default -1) that
     * initTitleAndActions uses to choose the title.
     */
    private int parseIntent() {
        Intent intent = getIntent();
        int entrance = intent.getIntExtra("flag", -1);
        from = intent.getIntExtra("from", 0);
        readFlag = intent.getStringExtra("read");
        flagFilter = intent.getStringExtra("flagFitler");
        doctorId = intent.getStringExtra("doctorId");

        String topicId = intent.getStringExtra("id");
        if (from == 1) {
            favoriteId = getIntent().getStringExtra("favoriteId");
        }
        question = (BbsQuestion) intent.getSerializableExtra("data");
        // Without a serialized question, a placeholder holding only the intent's "id" is created,
        // so loadTopic, loadReplies and the reply post still have a topic id.
        if (question == null) {
            question = new BbsQuestion();
            question.setId(topicId);
        }
        this.topicId = question.getId();
        this.contents = question.getContents();
        user = PrefsUtil.getUser(context);
        // This BitmapLoader is the loader bindQuestion uses for both the header icon and the topic
        // image.
        loadingDialog = new BitmapLoader(context);
        questionBitmap = new BbsQuestionBitmap();
        questionBitmap.setBbsQuestion(question);
        MessageBase msgBase = (MessageBase) intent.getSerializableExtra("msgBase");
        if (msgBase != null) {
            MessageUtil.updateMsgReaded(msgBase.getId(), context);
        }
        return entrance;
    }

    /**
     * True while the input targets a comment on the reply at list position positionCur rather than
     * a reply to the topic.
     */
    private boolean fgInputComment = false;

    private void toggleFacePanel(boolean fgComment) {
        fgInputComment = fgComment;
        if (fgComment) {
            // List position 0 is not a comment entry, so list position p maps to comment index p -
            // 1.
            String replyName = repliesAdapter.getCommentList().get(positionCur - 1)
                    .getReply().getReplyUserName();
            commentEdit.setHint("@" + replyName);
            replyButton.setText("评论");
            addPicView.setVisibility(View.GONE);
            sInput = commentEdit.getText().toString().trim();
            // The draft is trimmed, so the cursor is clamped to the trimmed length; "hi  " with
            // the cursor at 4 saves sFocus 2, which stays valid when restored.
            sFocus = Math.min(commentEdit.getSelectionStart(), sInput.length());
            InputFilter[] filters2 = { new InputFilter.LengthFilter(200) };
            commentEdit.setFilters(filters2);
            commentEdit.setText("");
            smileButton.setImageResource(R.drawable.smail);
            // toggleSoftInput flips the keyboard state, so it opens the keyboard only if it was
            // closed.
            toggleInputMethod(activity);
            addToolView.setVisibility(View.GONE);
            // Get the measured height
            View listItem = repliesAdapter.getView(positionCur, null, listView);
            // The row is measured at most the screen width minus 40dp wide with an unspecified
            // height, which gives its natural height; viewHeight later lets restoreScrollPosition
            // line the row's bottom up with the list's bottom.
            listItem.measure(
                    View.MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenWidth(this) - DensityUtil.dp2px(this, 40),
                            View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            viewHeight = listItem.getMeasuredHeight();
        } else {
            resetCommentInput();

            // Hide input
            hideInputMethod(activity);

        }
    }

    /**
     * Returns the input to reply mode and restores the reply draft saved by toggleFacePanel(true).
     */
    private void resetCommentInput() {
        commentEdit.setText("");
        commentEdit.setHint("");
        replyButton.setText("回复");

        addPicView.setVisibility(View.VISIBLE);

        // The 800-character filter must be in place before the saved draft is written back, or the
        // earlier 200-character filter would cut a longer draft.
        InputFilter[] filters = { new InputFilter.LengthFilter(800) };
        commentEdit.setFilters(filters);

        commentEdit.setText(sInput);
        // Valid because sFocus was clamped to the trimmed draft length when it was saved.
        commentEdit.setSelection(sFocus);

        addToolView.setVisibility(View.GONE);

        smileButton.setImageResource(R.drawable.smail);
    }

    /**
     * Created on the main thread, so message 0 sent by the parsing thread in loadReplies is
     * handled on the UI thread, where the adapter may be touched.
     */
    private Handler replyHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        // replies_all was fully written before the message was sent, so the
                        // message queue hands the parsed list to the UI thread in one piece.
                        replies.addAll(replies_all);
                        repliesAdapter.buildCommentTree();
                        repliesAdapter.notifyDataSetChanged();
                        AppLogger.info("isRead", "user.getUserInfo().getId():" + user.getUserInfo().getId());
                        AppLogger.info("isRead", "data.getIsRead():" + question.getIsRead());
                        AppLogger.info("isRead",
                                "items.get(items.size()-1).isRead():" + replies.get(replies.size() - 1).isRead());
                        // Blanking readFlag first keeps later reloads, such as after a post, from
                        // marking the replies read again.
                        if ("no".equals(readFlag)) {
                            readFlag = "";
                            markRepliesRead(topicId);
                            if ("2".equals(flagFilter)) {
                                // Searches from index 1 for the first unread reply and stores its
                                // list position (index plus one, matching the p - 1 mapping) and
                                // measured height. It also flags the adapter as changed so
                                // exitPage returns a plain RESULT_OK; no scroll happens here.
                                for (int k = 1; k < replies.size(); k++) {
                                    ForumDetailReplayModel item = replies.get(k);
                                    AppLogger.info("isRead", "item.isRead():" + item.isRead());
                                    if (!item.isRead()) {
                                        repliesAdapter.setHasChanged(true);
                                        positionCur = k + 1;
                                        View listItem = repliesAdapter.getView(positionCur, null, listView);
                                        listItem.measure(0, 0);
                                        viewHeight = listItem.getMeasuredHeight();
                                        AppLogger.info("isRead", "listView.setSelection):" + k + " isReply:"
                                                + replySubmitted + " fgInputComment:" + fgInputComment);
                                        break;
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        // ignored
                    }

                    if (replySubmitted) {
                        DialogManager.showTipAndDismiss("数据提交成功！");
                        commentEdit.setText("");
                        AppLogger.error("isRead",
                                "geneItems:跳转到number" + replies.size() + "位置" + "fgInputComment:" + fgInputComment);

                        repliesAdapter.setHasChanged(true);
                        replySubmitted = false;
                        // pendingScroll records whether the post was a comment. A comment brings
                        // the commented row back with its bottom at the list bottom, e.g. bottom
                        // 1200 and viewHeight 300 puts its top at 900. A top-level reply jumps to
                        // position 0. Below API 21 a comment post does not scroll.
                        if (pendingScroll) {
                            pendingScroll = false;
                            View listItem = repliesAdapter.getView(positionCur, null, listView);
                            listItem.measure(0, 0);
                            viewHeight = listItem.getMeasuredHeight();
                            AppLogger.info("setSelectionFromTop", "listView.getBottom():" + listView.getBottom()
                                    + " viewHeight:" + viewHeight + " positionCur:" + positionCur);
                            if (Build.VERSION.SDK_INT >= 21) {
                                listView.setSelectionFromTop(positionCur, listView.getBottom() - viewHeight);
                            }
                        } else {
                            positionCur = 0;
                            listView.setSelection(positionCur);
                        }

                    }
                    break;

            }
        };
    };

    /**
     * Sets the title to the question author's name, or otherwise to a title chosen by the entrance
     * flag, and wires the back, share and collect buttons.
     */
    private void initTitleAndActions(int entrance) {
        if (question != null && !question.getUserName().isEmpty()) {
            titleView = TitleBarUtil.setTitle(activity, question.getUserName());
        } else {
            if (entrance == 1) {
                titleView = TitleBarUtil.setTitleResource(activity, R.string.ask_doctor_detail_title);
            } else if (entrance == 2) {
                titleView = TitleBarUtil.setTitleResource(activity, R.string.ask_doctor_detail_title);
            } else if (entrance == 5) {
                titleView = TitleBarUtil.setTitle(activity, "问医生");
            } else {
                // 论坛
                titleView = TitleBarUtil.setTitleResource(activity, R.string.forum_detail_title);
            }
        }

        TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

        TitleBarUtil.setRightImageButton(activity, R.drawable.share_white_line).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share uses the question field and the content bitmap currently held by
                // questionBitmap.
                String title = question.getTitle();
                String text = question.getContents();
                String imgUrl = !question.getTopicImg().isEmpty() ? question.getTopicImg() : null;
                String titleUrl = "http://share.example:8081/fit-integration/app-web/index.html?topicid=" + question.getId() + "#/share/v";
                UtilShare.showShare(context, title, titleUrl, text, questionBitmap.getIconContent(), title, 3, -1, question.getId(), "", null);
            }
        });

        // 收藏按钮
        collectButton = TitleBarUtil.setSecondRightImageButton(activity, R.drawable.icon_collection);
        // The button's Boolean tag holds the current favorite state. The button stays unclickable
        // until a FavoriteUtil callback re-enables it, so a second request cannot start while one
        // is pending.
        collectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collectButton.setClickable(false);
                if ((boolean) collectButton.getTag()) {

                    if (favoriteUtil == null) {
                        favoriteUtil = new FavoriteUtil();
                    }
                    if (favoriteId != null) {
                        favoriteUtil.setDelFavoriteListener(new FavoriteUtil.DelFavoriteListener() {
                            @Override
                            public void doAfterDel(boolean flag) {
                                collectButton.setClickable(true);
                                if (flag) {
                                    // When opened from favorites, removing the favorite closes
                                    // this screen with RESULT_OK.
                                    if (from == 1) {
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                        AppLogger.info("flowdo", "onBackPressed7 finish():");
                                    }
                                }
                            }
                        });
                        favoriteUtil.delFavorite(context, favoriteId, collectButton);
                    }
                } else {

                    if (favoriteUtil == null) {
                        favoriteUtil = new FavoriteUtil();
                    }
                    favoriteUtil.setAddFavoriteListener(new FavoriteUtil.AddFavoriteListener() {
                        @Override
                        public void doAfterAdd(String id) {
                            // Keeps the new record id so a later tap can delete this favorite.
                            favoriteId = id;
                            collectButton.setClickable(true);
                        }
                    });
                    favoriteUtil.addFavorite(context, contents, null, FavoriteUtil.TYPE_FAVORITE_BBS, collectButton, topicId,
                            "");

                }
            }
        });

    }

    /**
     * Listens for "share_collect_success"; the receiver is unregistered in onDestroy.
     */
    private void registerShareReceiver() {
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("share_collect_success");
        context.registerReceiver(shareReceiver, itFilter);
    }

    /**
     * A share flow that also collects the topic broadcasts its favorite id; the collect button's
     * icon, tag and favoriteId are updated so the next tap deletes that record.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "share_collect_success":
                    collectButton.setImageResource(R.drawable.icon_collection_on);
                    collectButton.setTag(true);
                    favoriteId = intent.getStringExtra("id");
                    break;
            }

        }
    };

    /**
     * Pushes the intent's question into questionBitmap, starts its image loads and redraws the
     * list header.
     */
    private void refreshHeader() {

        bindQuestion(question);
        repliesAdapter.notifyDataSetChanged();

    }

    private ForumDetailAdapter3.ForumItemListener listener = new ForumDetailAdapter3.ForumItemListener() {

        @Override
        public void onItemClick(int position) {
            // Routed through onReplyButtonClick, which clears comment mode first, so the reply
            // button of a row always opens a comment on that row.
            onReplyButtonClick(position);
        }

        @Override
        public void onCommentClick(int position) {
            // Behaves like tapping the list row.
            onCommentSelected(position);
        }
    };
    /**
     * List position of the reply being commented on; position 0 never becomes a target.
     */
    private int positionCur = 0;
    private int viewHeight = 0;
    /**
     * Copied from fgInputComment when a reply is posted, so the handler still knows the post was a
     * comment after the mode changes.
     */
    private boolean pendingScroll = false;
    private boolean pendingFlag = false;

    private void onReplyButtonClick(int position) {
        fgInputComment = false;
        hideInputMethod(activity);

        onCommentSelected(position);
    }

    /**
     * sInput and sFocus hold the reply-mode draft while comment mode is active.
     */
    private String sInput = "";
    private int sFocus = 0;
    /**
     * savedText, savedCursor and savedPosition keep the comment draft when comment mode is left,
     * so reopening the same row restores it.
     */
    private String savedText = "";
    private int savedCursor = 0;
    private int savedPosition = 0;
    /**
     * Id of the reply being commented on; it is sent as parentId when posting in comment mode.
     */
    private String replyToId = "";

    /**
     * Acts as a toggle. In comment mode, any selection saves the comment draft and returns to
     * reply mode. Otherwise a position above 0 enters comment mode for that row. For example,
     * leaving a draft on row 3, then tapping row 3 again restores it; tapping row 5 instead
     * discards it.
     */
    private void onCommentSelected(int position) {
        if (fgInputComment) {
            // keep the input text
            savedText = commentEdit.getText().toString();
            savedCursor = commentEdit.getSelectionStart();
            savedPosition = positionCur;
            toggleFacePanel(false);
        } else {
            if (position > 0) {
                // select another item
                positionCur = position;
                replyToId = repliesAdapter.getCommentList().get(position - 1).getReply()
                        .getId();

                toggleFacePanel(true);
                if (savedPosition == position) {
                    commentEdit.setText(savedText);
                    commentEdit.setSelection(savedCursor);
                } else {
                    savedText = "";
                }
            }
        }
    }

    /**
     * parseIntent must run before initTitleAndActions and before the adapter is built, because
     * both read question and questionBitmap. The adapter exists before loadTopic and loadReplies,
     * whose callbacks call it.
     */
    @Override
    public void initViews() {
        // The keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initTitleAndActions(parseIntent());

        mainLayout = (RelativeLayout) findViewById(R.id.ll_main);
        replyLayout = (LinearLayout) findViewById(R.id.ll_forum_reply);
        replyRootLayout = (LinearLayout) findViewById(R.id.ll_forum_reply_root);
        addPicView = (ImageView) findViewById(R.id.iv_addpic);

        listView = (CommentListView) findViewById(R.id.lv_ask_doctor_detail);

        listView.setOnSizeChangedListener(this);

        repliesAdapter = new ForumDetailAdapter3(context, replies, R.layout.adapter_forum_detail_family, questionBitmap,
                listView);

        listView.setAdapter(repliesAdapter);
        loadTopic(topicId);
        loadReplies();

        commentEdit = (EditText) findViewById(R.id.et_forum_detail);
        replyButton = (TextView) findViewById(R.id.tv_forum_detail_reply);

        refreshHeader();

        addToolView = findViewById(R.id.add_tool);
        smileButton = (ImageView) findViewById(R.id.iv_smile);
        // The emoji button works only above API 15 and is hidden otherwise.
        if (Build.VERSION.SDK_INT > 15) {
            smileButton.setOnClickListener(smileClickListener);
        } else {
            smileButton.setVisibility(View.GONE);
        }

        commentEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (emojiVisible) {
                    hideInputMethod(activity);
                }
            }
        });
        // Touching the field closes the emoji panel; returning false lets the EditText handle
        // focus and the keyboard as usual.
        commentEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emojiVisible = false;
                addToolView.setVisibility(View.GONE);
                return false;
            }
        });

        // from == 1 means the topic is known to be a favorite; in every other case FavoriteUtil
        // asks the server, and its IdListener stores the record id.
        if (from == 1) {
            collectButton.setTag(true);
            collectButton.setImageResource(R.drawable.icon_collection_on);
        } else {
            collectButton.setTag(false);
            collectButton.setImageResource(R.drawable.icon_collection);
            if (favoriteUtil == null) {
                favoriteUtil = new FavoriteUtil();
            }
            favoriteUtil.setIdListener(new FavoriteUtil.IdListener() {
                @Override
                public void set(String favoriteId, boolean clickable) {
                    ForumDetailFamilyActivity.this.favoriteId = favoriteId;
                }
            });
            String fid = getIntent().getStringExtra("id");
            favoriteUtil.isFavorite(context, topicId, null, FavoriteUtil.TYPE_FAVORITE_BBS, collectButton, fid);
        }

        // Hands the current draft, its cursor and the title to ForumAnswerFamilyActivity; a
        // RESULT_OK from it triggers a reload in onActivityResult.
        addPicView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                String selContents = commentEdit.getText().toString().trim();
                // to add title for answerActivity
                Intent intent = new Intent(context, ForumAnswerFamilyActivity.class);
                intent.putExtra("selection", commentEdit.getSelectionStart());
                intent.putExtra("from", from);
                intent.putExtra("title", titleView.getText().toString().trim());
                intent.putExtra("contents", selContents);
                intent.putExtra("topicId", topicId);
                startActivityForResult(intent, 0);
            }
        });
        repliesAdapter.setListener(listener);

        // Tapping a list row goes through the same toggle as the adapter's comment callback.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onCommentSelected(position);

            }
        });
        registerShareReceiver();
    }

    /**
     * Wires the reply button. It posts a JSON map with topicId, userType "1", parentId (replyToId
     * in comment mode, otherwise empty) and contexts. When a current baby exists, it also sends
     * the first ten characters of the baby's birth date and the child id.
     */
    @Override
    public void initData() {
        replyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canSubmit) {
                    String contents = commentEdit.getText().toString();
                    if (TextTool.isNotEmpty(contents)) {
                        MyBabyExt baby = MainFragment.getCurrentBaby(context);

                        Map<String, String> headParams = new HashMap<String, String>();
                        if (question.getId() != null && !question.getId().equals("")) {
                            headParams.put("topicId", question.getId());
                        } else {
                            headParams.put("topicId", "");
                        }
                        headParams.put("userType", "1");
                        headParams.put("parentId", "");
                        if (baby != null) {
                            headParams.put("birthdate", baby.getBaby().getBirthDate().substring(0, 10));
                            headParams.put("child_id", baby.getBaby().getId());
                        }
                        headParams.put("contexts", contents);
                        // Captured at send time because fgInputComment can change before the
                        // response arrives.
                        pendingScroll = fgInputComment;
                        if (fgInputComment) {
                            headParams.put("parentId", replyToId);
                        } else {
                            headParams.put("parentId", "");
                        }
                        // Cleared before the request and restored in onFinish, so only one post is
                        // in flight.
                        canSubmit = false;
                        DialogManager.showMessage(context, "数据提交中...");
                        String query = new Gson().toJson(headParams);
                        InitAsyncHttp.post(new AsyncHttpClient(), context, "/bbstopic/reply", query,
                                new MyAsyncHttpResponseHandler(context, "/bbstopic/reply", query) {
                                    @Override
                                    public void onFinish() {
                                        canSubmit = true;
                                        super.onFinish();
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                        String responce = new String(response);
                                        if (responce == null || responce.equals("")) {
                                        } else {

                                            // On success, replies is emptied and reloaded; the
                                            // handler sees replySubmitted and shows the success
                                            // tip after the new list arrives.
                                            if (ApiManagerUtil.getCommonApiResult(context, responce).isSuccess()) {
                                                replySubmitted = true;
                                                replies.clear();

                                                loadReplies();
                                            } else {
                                                DialogManager.showTipAndDismiss("数据提交失败");
                                            }
                                        }

                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] arg2, Throwable exc) {
                                        String errMsg = exc.toString();
                                        DialogManager.showTipAndDismiss("数据提交失败");
                                        AppLogger.error(getClassName(), "数据提交失败:" + errMsg);
                                    }

                                });
                    } else {
                        DialogUtil.showToast(context, "数据提交内容不能为空", Toast.LENGTH_SHORT);
                    }

                }
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Requests every reply of the topic. On success the response is parsed on a worker thread and
     * handed over through replyHandler. On failure, if the response handler still produced an
     * ApiCallResult, it is parsed on the UI thread, reply times are formatted and the tree is
     * rebuilt directly.
     */
    private void loadReplies() {
        String headParams = buildRepliesQuery();
        InitAsyncHttp.post(new AsyncHttpClient(), context, "/bbstopic/queryReplies_new", headParams, new MyAsyncHttpResponseHandler(
                context, "/bbstopic/queryReplies_new", headParams) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] arg2, Throwable exc) {
                super.onFailure(statusCode, headers, arg2, exc);
                if (getApiCallResult() != null) {
                    try {
                        // 避免重复加载
                        ForumDetailFamilyActivity.this.replies_all.clear();
                        parseReplies(getApiCallResult());
                        replies.addAll(replies_all);
                        formatReplyTimes();

                        repliesAdapter.buildCommentTree();
                        repliesAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        // Various reason from response format, time format,
                        // parse JSON, etc..
                    }
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                super.onSuccess(statusCode, headers, response);
                final String result = new String(response);
                if (result == null || result.equals("")) {
                } else {
                    AppLogger.error(getClassName(), "获取回复列表成功" + result);

                    // The data parsed is the ApiCallResult stored by super.onSuccess, not the one
                    // built just for this success check.
                    if (ApiManagerUtil.getCommonApiResult(context, result).isSuccess()) {
                        final ApiCallResult apiResult = super.getApiCallResult();
                        // Parsing runs off the main thread; only replyHandler's message 0 touches
                        // replies and the adapter afterwards.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    ForumDetailFamilyActivity.this.replies_all.clear();
                                    parseReplies(apiResult);
                                    replyHandler.sendEmptyMessage(0);
                                } catch (Exception ex) {
                                    // Various reason from response format, time
                                    // format, parse JSON, etc..
                                }
                            }
                        }).start();
                    }
                }

            }

            // Walks the "data" array from its end, so replies_all holds the server order reversed:
            // [a, b, c] becomes [c, b, a]. A missing "data" key throws JSONException to the
            // caller's catch.
            private void parseReplies(ApiCallResult<Object> apiResult) throws JSONException {
                JSONObject jsonObj3 = new JSONObject(apiResult.getDataString());
                String tmpString = jsonObj3.getString("data");
                JSONArray jsonArray = new JSONArray(tmpString);
                for (int k = jsonArray.length() - 1; k >= 0; --k) {
                    String item = jsonArray.optString(k);
                    ForumDetailReplayModel model = new Gson().fromJson(item, new TypeToken<ForumDetailReplayModel>() {
                    }.getType());

                    replies_all.add(model);
                }
            }
        });
    }

    /**
     * Only items whose time has no "-" are rewritten from createDate; an empty formatted result
     * keeps the old time.
     */
    private void formatReplyTimes() {
        // Format the reply time string
        for (ForumDetailReplayModel item : replies) {
            if (!item.getTime().contains("-")) {
                String createTime = item.getCreateDate();
                String time = DateUtil.formatMonthDayWeekTime(createTime);
                if (!time.isEmpty()) {
                    item.setTime(time);
                }
            }
        }
    }

    /**
     * Balances the registerReceiver call made in initViews.
     */
    @Override
    protected void onDestroy() {
        if (shareReceiver != null) {
            unregisterReceiver(shareReceiver);
        }
        super.onDestroy();
    }

    /**
     * Stores the question in questionBitmap, then, for each of the header image and the topic
     * image, uses a cached bitmap at once if the loader has one. It also starts an async load
     * whose callback replaces the bitmap and redraws the list.
     */
    private void bindQuestion(BbsQuestion data) {
        questionBitmap.setBbsQuestion(data);

        String urlIcon = data.getImageUrl();
        if (urlIcon != null && !urlIcon.isEmpty()) {
            Bitmap bitmap = loadingDialog.getBitmap(urlIcon, context);
            if (bitmap != null) {
                questionBitmap.setIconHead(bitmap);
            }
            loadingDialog.loadAsync(urlIcon, new BitmapLoader.BitmapCallback() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, String url) {
                    if (bitmap != null) {
                        questionBitmap.setIconHead(bitmap);
                        repliesAdapter.notifyDataSetChanged();
                        AppLogger.info("user_i", "notifyDataSetChanged");
                    }

                }
            });
        }

        String urlContent = data.getTopicImg();
        if (urlContent != null && !urlContent.isEmpty()) {
            Bitmap bitmap = loadingDialog.getBitmap(urlContent, context);
            AppLogger.info("user_i", "bitmap=" + bitmap);
            if (bitmap != null) {

                questionBitmap.setIconContent(bitmap);
            }

            loadingDialog.loadAsync(urlContent, new BitmapLoader.BitmapCallback() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, String url) {
                    if (bitmap != null) {
                        questionBitmap.setIconContent(bitmap);
                        repliesAdapter.notifyDataSetChanged();
                        AppLogger.info("user_i", "notifyDataSetChanged");
                    }

                }
            });
        }
    }

    /**
     * Produces {"topicId": id, "pageSize": "2147483647"}: a null or empty id becomes "", and the
     * page size is Integer.MAX_VALUE as a string, so all replies come back in one page. On
     * JSONException it returns "".
     */
    private String buildRepliesQuery() {
        String jsonContent = "";
        try {
            String id = "";
            if (question != null) {
                if (question.getId() == null || question.getId().equals("")) {

                } else {
                    id = question.getId();
                }
            }
            jsonContent = new JSONStringer().object().key("topicId").value(id).key("pageSize").value(Integer.MAX_VALUE + "")
                    .endObject().toString();

        } catch (JSONException ex) {
            AppLogger.error(getClassName(), "initJson:" + ex.toString());
        }
        return jsonContent;
    }

    /**
     * Fetches the topic by id and binds the first returned item into questionBitmap; the question
     * field itself keeps the intent's copy, which the share button and the reply post read.
     */
    private void loadTopic(final String id) {
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("id", id);
        String query = new Gson().toJson(headParams);
        InitAsyncHttp.post(new AsyncHttpClient(), context, "/bbstopic/queryTopicsById", query, new MyAsyncHttpResponseHandler(context,
                "/bbstopic/queryTopicsById", query) {
            // An empty body without a super call means the superclass's onStart does not run for
            // this request.
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] arg2, Throwable exc) {
                super.onFailure(statusCode, headers, arg2, exc);
                if (getApiCallResult() != null) {
                    loadQuestion(getApiCallResult());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                super.onSuccess(statusCode, headers, response);
                String responce = new String(response);
                if (TextTool.isNotEmpty(responce)) {
                    ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context, responce);
                    if (apiResult.isSuccess()) {
                        loadQuestion(apiResult);
                    }
                } else {
                    AppLogger.error("ForumDetailFamilyActivity", "resqonce is null");
                    DialogManager.dismissCurrent();
                }

            }

            private void loadQuestion(ApiCallResult<Object> apiResult) {
                List<BbsQuestion> items = new ArrayList<BbsQuestion>();
                parseQuestions(items, apiResult.getDataString());

                if (items.size() > 0) {
                    BbsQuestion data = items.get(0);
                    bindQuestion(data);
                    repliesAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Each "data" item is parsed into a BbsQuestion by Gson, and its "bbsreply" array is then
     * parsed separately into BbsReply objects. A JSONException, such as a missing "bbsreply",
     * stops the loop, but items added before it stay in the list.
     */
    protected void parseQuestions(List<BbsQuestion> items, String result) {
        try {
            JSONObject jsonObj3 = new JSONObject(result);
            String tmpString = jsonObj3.getString("data");
            JSONArray jsonArray = new JSONArray(tmpString);
            for (int i = 0; i < jsonArray.length(); i++) {
                String item = jsonArray.optString(i);

                BbsQuestion model = new Gson().fromJson(item, new TypeToken<BbsQuestion>() {
                }.getType());

                JSONObject jsonObj1 = new JSONObject(item);
                JSONArray jsonArray1 = new JSONArray(jsonObj1.getString("bbsreply"));
                List<BbsReply> bbsReplys = new ArrayList<BbsReply>();
                for (int j = 0; j < jsonArray1.length(); j++) {
                    String result1 = jsonArray1.optString(j);
                    AppLogger.info("ForumDetailFamilyActivity", "bbsreply result:" + result1);
                    BbsReply bbsReply = new Gson().fromJson(result1, new TypeToken<BbsReply>() {
                    }.getType());

                    bbsReplys.add(bbsReply);
                }

                model.setBbsreply(bbsReplys);
                AppLogger.info("ForumDetailFamilyActivity", "bbsReplys:" + model.getBbsreply());

                items.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Tells the server that the topic's replies are read, and on success lowers the
     * "numUnReadAboutMe" preference by one unless it is already zero: 3 becomes 2, 0 stays 0.
     */
    private void markRepliesRead(final String topicId) {
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("topicId", topicId);
        String query = new Gson().toJson(headParams);
        InitAsyncHttp.post(new AsyncHttpClient(), context, "/bbstopic/updateRepliesIsReadForTopicid", query, new MyAsyncHttpResponseHandler(
                context, "/bbstopic/updateRepliesIsReadForTopicid", query) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String responce = new String(response);
                if (TextTool.isNotEmpty(responce)) {
                    ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context, responce);
                    if (apiResult.isSuccess()) {
                        // Handle the unread number
                        int iRead = PrefsUtil.getIntOrZero(context, "numUnReadAboutMe");
                        if (iRead != 0) {
                            PrefsUtil.putInt(context, "numUnReadAboutMe", iRead - 1);
                        }

                    }
                } else {
                    AppLogger.error("ForumDetailFamilyActivity", "resqonce is null");
                    DialogManager.dismissCurrent();
                }

            }

        });
    }

    /**
     * Any request returning RESULT_OK (the answer screen is started here) sets replySubmitted and
     * reloads, so the success tip and scroll follow the new list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Refresh replies
            replySubmitted = true;
            replies.clear();
            loadReplies();
        }
    }

    /**
     * The first back press only closes the emoji panel; the next one finishes. The result is
     * always RESULT_OK, with extra fgAction = 1 when the adapter reports no change.
     */
    private void exitPage() {
        if (emojiVisible) {
            emojiVisible = false;
            addToolView.setVisibility(View.GONE);
            smileButton.setImageResource(R.drawable.smail);
        } else {
            if (repliesAdapter.getHasChanged()) {
                AppLogger.info("forumupdate", "click true");
                setResult(Activity.RESULT_OK);
            } else {
                Intent intent = new Intent();
                intent.putExtra("fgAction", 1);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * getCurrentFocus can be null when nothing has focus; the resulting exception is caught and
     * logged, so the keyboard simply stays as it is.
     */
    private void hideInputMethod(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e("ForumDetailFamilyActivity", "hideInputManager Catch error,skip it!", e);
        }
    }

    private void toggleInputMethod(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e("ForumDetailFamilyActivity", "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * 表情按钮点击事件
     */
    View.OnClickListener smileClickListener = new OnClickListener() {
        // The FacePager is created on first use and bound to addToolView. Each tap flips between
        // the emoji panel (keyboard hidden, keyboard icon shown) and the keyboard (panel hidden,
        // smile icon shown).
        @Override
        public void onClick(View v) {
            if (emojiPanel == null) {
                emojiPanel = new FacePager(activity, addToolView);
                emojiPanel.setListener(faceListener);
            }

            if (emojiVisible) {
                emojiVisible = false;
                smileButton.setImageResource(R.drawable.smail);
                toggleInputMethod(activity);

                addToolView.setVisibility(View.GONE);
            } else {
                emojiVisible = true;
                hideInputMethod(activity);

                smileButton.setImageResource(R.drawable.jianpan);
                addToolView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void restoreScrollPosition() {
        AppLogger.info("setSelectionFromTop",
                "listView.getBottom():" + listView.getBottom() + " viewHeight:" + viewHeight + " positionCur:" + positionCur);
        if (Build.VERSION.SDK_INT >= 21) {
            listView.setSelectionFromTop(positionCur, listView.getBottom() - viewHeight);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.info("onLayoutChange", "onResume:");
    }
}
