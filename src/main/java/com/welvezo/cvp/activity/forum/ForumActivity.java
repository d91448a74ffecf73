/*
 * Shows a forum feed of topics in a pull-to-refresh list, with a profile header for the signed-in
 * user, and lets the user like topics, reply inline and open related screens. Topic pages are
 * fetched as JSON POSTs through InitAsyncHttp. queryTopics parses each response into mDatas, and
 * refreshAdapter then copies it into mDataBitmaps, the list the adapter actually displays. Paging
 * is keyed by a start id: first load and pull-down send Integer.MAX_VALUE, while pull-up sends the
 * id of the last shown topic, and pages 0 to 4 are cached through PageCacheDao as a fallback.
 * Reply and like actions act on selectedHolder, which the adapter's reply callback sets, so a tap
 * must come first. Results from child screens come back through onActivityResult and are routed by
 * request code.
 */
package com.welvezo.cvp.activity.forum;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.welvezo.cvp.BackgroundUpdateTool;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.SplashActivity;
import com.welvezo.cvp.activity.profile.EditAccountActivity;
import com.welvezo.cvp.adapter.ForumDetailAdapter2;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.BbsReply;
import com.welvezo.cvp.entity.MsgUser;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.PageCache;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.entity.UserInfo;
import com.welvezo.cvp.entity.UserInfoById;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.message.MessageDat;
import com.welvezo.cvp.message.MessageNotice;
import com.welvezo.cvp.message.MessageSys2;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.CvpPreferences;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.asynchttp.UploadTaskUtil;
import com.welvezo.cvp.util.cache.PageCacheDao;
import com.welvezo.cvp.util.image.PicturePicker;
import com.welvezo.cvp.util.image.PicturePopupWindow;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.FriendGroupLayout;
import com.welvezo.cvp.widget.MyListView2;
import com.welvezo.cvp.widget.PullToRefreshViewUD;
import com.welvezo.face.FacePager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the header and the footer listener of the PullToRefreshViewUD, so both refresh
 * gestures end up in loadTopics with different modes and start ids.
 */
public class ForumActivity extends BaseActivity implements
        PullToRefreshViewUD.OnHeaderRefreshListener, PullToRefreshViewUD.OnFooterRefreshListener {

    /**
     * Only the first queryTopics call reads the page cache ahead of the network; it is cleared at
     * that point, so later queries go straight to the network.
     */
    private boolean firstLoad = true;
    private LinearLayout editLayout;
    private View add_tool;
    private PullToRefreshViewUD refreshVIew;
    /**
     * Number of topics requested per page, and also the most that parseQuestionsPage takes from
     * one response.
     */
    private final int pageSize = 10;
    /**
     * Row in mDataBitmaps whose topic a LOAD_MODE_SINGLE result replaces in refreshAdapter.
     */
    protected int selectedIndex = 0;
    /**
     * The same list object is handed to the adapter, so rows added or removed here show up after
     * notifyDataSetChanged; stickied topics come first, then regular ones.
     */
    private List<BbsQuestionBitmap> mDataBitmaps = new ArrayList();
    /**
     * Scratch list that is cleared before every parse, so it only holds the page most recently
     * parsed.
     */
    private List<BbsQuestion> mDatas = new ArrayList();
    /**
     * Topic filter: "0" means no flag key is sent, and "2" switches queryTopics to a different
     * endpoint.
     */
    private String flagStr = "0";
    public final static String flagFilters[] = {"2", "1", "3", "4", "1,3,4"};
    /**
     * Distance from the list bottom at which the tapped row's top is placed after a resize; set in
     * onReplyClick and read in onSizeChanged.
     */
    protected int listViewHeight = 0;
    private ForumDetailAdapter2 adapter;
    private EditText commentInput;
    /**
     * Question position of the last tapped row; onSizeChanged adds one because the header view
     * takes list position 0.
     */
    protected int selectedPosition = 0;
    /**
     * Counts footer loads since the last first load; it is part of the cache key and limits
     * caching to pages 0 to 4.
     */
    private int pageNumber = 0;
    private RelativeLayout rootLayout;
    private MyListView2 listView;
    /**
     * Unread count read from preferences in onResume; it drives the header badge and gates the
     * badge's click.
     */
    private int unreadMsgs = 0;
    private TextView sendPostView;
    private User user;
    private FriendGroupLayout friendGroupLayout;
    private TextView emptyView;
    /**
     * Reset to 0 when a first page is parsed and passed to adapter.onPositionChanged on every
     * refresh.
     */
    private int offset = 0;
    /**
     * Taken from the launching intent's "flag" extra and forwarded unchanged to the create-post
     * screen.
     */
    private int fromFlag;
    /**
     * Shared by all topic queries so that onDestroy can cancel them in one call; reply, vote and
     * profile requests each build their own client.
     */
    private AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Profile shown in the header; filled by fetchUserInfo, by the profile screen's result, or by
     * copyUserInfo after an account edit.
     */
    private UserInfoById currentUserInfo;

    /**
     * Both picture helpers are created lazily on the first header background tap and then reused.
     */
    private PicturePopupWindow imageCropper = null;
    private PicturePicker imagePicker = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_forum;
    }

    @Override
    public void initViews() {
        // Defaults to 0 when the extra is absent.
        fromFlag = getIntent().getIntExtra("flag", 0);
        user = PrefsUtil.getUser(context);
        emptyView = (TextView) findViewById(R.id.tv_nodata);
        TitleBarUtil.setTitle(activity, "社区");
        View backBt = TitleBarUtil.setLeftImageButton(activity,
                R.drawable.back_btn);
        backBt.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        rootLayout = (RelativeLayout) findViewById(R.id.ll_root);
        sendPostView = (TextView) findViewById(R.id.ll_send_post);
        listView = (MyListView2) findViewById(R.id.lv_ask_doctor);
        commentInput = (EditText) findViewById(R.id.et_ask);
        askView = (TextView) findViewById(R.id.tv_ask);
        // The header is added before setAdapter below, so adapter rows start at list position 1.
        friendGroupLayout = new FriendGroupLayout(context);
        listView.addHeaderView(friendGroupLayout);
        // On a fresh activity the profile is not yet known, so it is fetched; refreshHeader runs
        // once the response is parsed.
        if (currentUserInfo == null) {
            fetchUserInfo();
        } else {
            refreshHeader();
        }

        // Built around mDataBitmaps itself rather than a copy, which is why later code mutates
        // that list and then only notifies.
        adapter = new ForumDetailAdapter2(context, mDataBitmaps,
                R.layout.adapter_forum_new, listView, rootLayout, activity,
                "ForumActivity");
        adapter.setOnReplyClickListener(new ForumDetailAdapter2.OnReplyClickListener() {

            // A replyPosition of -1 means the tap was on the topic's own action control and opens
            // the like/comment popup; any other value replies to that reply.
            public void onReplyClick(View v, int location) {
                selectedHolder = (ForumDetailAdapter2.ReplyClickTag) v.getTag();
                // listViewHeight becomes the height from the item's top to the tapped reply.
                // onSizeChanged subtracts it from the list bottom so that, after the keyboard
                // shrinks the list, the reply sits just above the input bar.
                listViewHeight = selectedHolder.itemRoot.getHeight();
                // Stored here so onSizeChanged can scroll this row into view once the keyboard
                // resizes the list.
                selectedPosition = selectedHolder.questionPosition;
                if (selectedHolder.replyPosition == -1) {
                    showCommentPopup(v);
                } else {
                    // Subtracting the height of the replies after the tapped one leaves the
                    // distance from the item top down to that reply.
                    listViewHeight = listViewHeight
                            - ForumDetailAdapter2.measureListHeight(selectedHolder.replyList, location);
                    // While the emoji panel is open the keyboard stays hidden, and
                    // hideInputManager keeps the edit bar visible.
                    if (emojiPanelShown) {
                        hideInputManager(context);
                    } else {
                        showInputManager(context);
                    }
                    // replyPosition indexes the full reply list when that list has entries and the
                    // short list otherwise; sendReply makes the same choice for parentId, so both
                    // must change together.
                    if (mDataBitmaps.get(selectedHolder.questionPosition)
                            .getBbsQuestion().getAllBbsReply().size() > 0) {
                        // The tapped reply's author becomes the target, sent later as
                        // parentUserId.
                        replyToUserId = mDataBitmaps
                                .get(selectedHolder.questionPosition)
                                .getBbsQuestion().getAllBbsReply()
                                .get(selectedHolder.replyPosition).getUserId();
                        // The hint names the reply's author so the user can see who they are
                        // answering.
                        commentInput.setHint("回复"
                                + mDataBitmaps
                                .get(selectedHolder.questionPosition)
                                .getBbsQuestion().getAllBbsReply()
                                .get(selectedHolder.replyPosition)
                                .getReplyUserName());
                    } else {
                        replyToUserId = mDataBitmaps
                                .get(selectedHolder.questionPosition)
                                .getBbsQuestion().getBbsreply()
                                .get(selectedHolder.replyPosition).getUserId();
                        commentInput.setHint("回复"
                                + mDataBitmaps
                                .get(selectedHolder.questionPosition)
                                .getBbsQuestion().getBbsreply()
                                .get(selectedHolder.replyPosition)
                                .getReplyUserName());
                    }
                    // Focus has to be requested explicitly so typed text goes to this field.
                    commentInput.setFocusable(true);
                    commentInput.setFocusableInTouchMode(true);
                    commentInput.requestFocus();
                }
            }
        });
        listView.setAdapter(adapter);
        refreshVIew = (PullToRefreshViewUD) findViewById(R.id.pull_refresh_list);
        refreshVIew.setOnHeaderRefreshListener(this);
        refreshVIew.setOnFooterRefreshListener(this);
        add_tool = findViewById(R.id.add_tool);
        smileIcon = (ImageView) findViewById(R.id.iv_smile);
        editLayout = (LinearLayout) findViewById(R.id.ll_edit);
        // The edit bar and the send-post button are always toggled as a pair: exactly one of them
        // is visible.
        editLayout.setVisibility(View.GONE);
        sendPostView.setVisibility(View.VISIBLE);
        // Touching the list closes the editor, the emoji panel and the keyboard; returning false
        // leaves the touch to the list so it still scrolls.
        listView.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (editLayout.getVisibility() == View.VISIBLE) {
                    editLayout.setVisibility(View.GONE);
                    sendPostView.setVisibility(View.VISIBLE);
                }
                if (add_tool.getVisibility() == View.VISIBLE) {
                    emojiPanelShown = false;
                    smileIcon.setImageResource(R.drawable.smail);
                    add_tool.setVisibility(View.GONE);
                }
                hideInputManager(context);
                return false;
            }
        });
        // Mode 0 is LOAD_MODE_FIRST; this runs only when nothing is shown yet, with the largest
        // possible start id and a progress dialog.
        if (mDataBitmaps.size() <= 0) {
            loadTopics(0, Integer.MAX_VALUE + "", true); // 首次查询
        }
        // When the stored value is empty it is fetched asynchronously and the result is delivered
        // to uiHandler.
        if (!CvpPreferences.getString(context, "AppValue").isEmpty()) {

        } else {
            // 异步加载AppValue 方便用户查询
            SplashActivity.fetchAppValue(context, uiHandler);
        }
        // The emoji toggle is wired only on API level 16 and up; on older systems the icon is
        // hidden.
        if (Build.VERSION.SDK_INT > 15) {
            smileIcon.setOnClickListener(onClickListener2);
        } else {
            smileIcon.setVisibility(View.GONE);
        }
        // The prompt can appear while the stored count is at most 3, and the count is saved only
        // when the dialog is shown. Counts 0, 1, 2 and 3 each allow one showing, so it appears at
        // most four times: after a stored 3 it saves 4, and later checks fail.
        int showDialogCount = PrefsUtil.getInt(context, "show_dialog_count", 0);
        String lastTime = PrefsUtil.getString(context, "show_dialog_time");
        //弹框条件 1.已弹出次数<=3  2.昵称为宝爸/宝妈  3.今天尚未弹出
        if (showDialogCount <= 3) {
            showDialogCount++;
            // The nickname rule only applies when a mobile number is stored.
            if (user.getUserInfo().getMobile() != null && !user.getUserInfo().getMobile().isEmpty()) {
                // The default nickname is a fixed prefix followed by characters 7 to 10 of the
                // mobile number, which are its last four for an 11-character number.
                String iNickBaBa = "宝爸" + user.getUserInfo().getMobile().substring(7, 11);
                String iNickBaMa = "宝妈" + user.getUserInfo().getMobile().substring(7, 11);

                if (user.getUserInfo().getUserName().equals(iNickBaBa) || user.getUserInfo().getUserName().equals(iNickBaMa)) {
                    // Limits the prompt to once per day by comparing against the day string saved
                    // when it was last shown.
                    if (!lastTime.equals(DateUtil.getToday())) {
                        PrefsUtil.putInt(context, "show_dialog_count", showDialogCount);
                        PrefsUtil.putString(context, "show_dialog_time", DateUtil.getToday());
                        showEditNicknameDialog();
                    }
                }
            }
        }

        commentInput.addTextChangedListener(inputWatcher);
    }

    /**
     * Wires the remaining listeners onto views created in initViews, so it depends on those fields
     * already being set.
     */
    @Override
    public void initData() {
        bindHeaderListeners();
        // After the keyboard resizes the list, on API 21 and up, the tapped row's top is placed
        // listViewHeight above the list bottom. For example, with a bottom of 1200 and
        // listViewHeight 300 the row's top lands at 900.
        listView.setOnSizeChangedListener(new MyListView2.SizeChangedListener() {

            @Override
            public void onSizeChanged() {
                AppLogger.info("ForumActivity", "listView.getBottom():" + listView.getBottom() + " viewHeight:" + listViewHeight);
                if (Build.VERSION.SDK_INT >= 21) {
                    int height = listView.getBottom() - listViewHeight;
                    listView.setSelectionFromTop(selectedPosition + 1, height);
                }
            }
        });
        // canReply is false while a reply request is in flight, so repeated taps send only one
        // request.
        askView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (canReply) {
                    sendReply();
                }

            }
        });
        // Tapping the field while the emoji panel is open hides the keyboard through
        // hideInputManager, which leaves the edit bar shown.
        commentInput.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (emojiPanelShown) {
                    hideInputManager(activity);
                }
            }
        });
        // clickedPosition is recorded for onActivityResult, where a returned attention value is
        // applied to every topic by this row's author.
        adapter.setAvatarClickListener(new ForumDetailAdapter2.OnAvatarClickListener() {

            public void onAvatarClick(int position, BbsQuestion bbsQuestion) {
                clickedPosition = position;
                Intent intent = new Intent();
                intent.setClass(context, ForumFromMeActivity.class);
                // Only the viewer's own profile gets currentUserInfo, so edits made there can flow
                // back through the result.
                if (bbsQuestion.getUserId()
                        .equals(PrefsUtil.getUser(context).getUserInfo().getId())) {
                    intent.putExtra("fromWho", "me");
                    intent.putExtra("userInfoById", currentUserInfo);
                } else {
                    intent.putExtra("fromWho", "other");
                }
                intent.putExtra("name", bbsQuestion.getUserName());
                intent.putExtra("userId", bbsQuestion.getUserId());
                intent.putExtra("attention", bbsQuestion.getAttention());
                startActivityForResult(intent, 0);

            }
        });
        // Request code 5 makes onActivityResult insert the returned post at the top of the list.
        sendPostView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(context,
                        ForumCreateFamilyActivity.class);
                intent.putExtra("flag", fromFlag);
                startActivityForResult(intent, 5);
            }
        });
    }

    /**
     * Hides the keyboard using the currently focused view's window token. If nothing has focus
     * that lookup throws, and the catch logs it and skips the visibility changes.
     */
    private void hideInputManager(Context context) {
        try {
            ((InputMethodManager) ForumActivity.this.context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // The edit bar stays up while the emoji panel is open because the panel replaces the
            // keyboard rather than closing the editor.
            if (emojiPanelShown) {
                editLayout.setVisibility(View.VISIBLE);
                sendPostView.setVisibility(View.GONE);
            } else {
                editLayout.setVisibility(View.GONE);
                sendPostView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLogger.errorWithThrowable("ForumActivity",
                    "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * toggleSoftInput flips the keyboard, so calling this while the keyboard is already up hides
     * it; the edit bar is made visible in both cases.
     */
    private void showInputManager(Context context) {
        try {
            InputMethodManager inputManager = (InputMethodManager) ForumActivity.this.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
            editLayout.setVisibility(View.VISIBLE);
            sendPostView.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.errorWithThrowable("ForumActivity",
                    "hideInputManager Catch error,skip it!", e);
        }
    }

    TextWatcher inputWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int end,
                                      int count) {
        }

        public void afterTextChanged(Editable s) {
            if (!commentInput.getText().toString().equals("")) {
            } else if (!commentInput.getText().toString().isEmpty()) {
            }
        }
    };

    /**
     * Set by the adapter's reply callback; sendReply, showCommentPopup and ForumActionListener all
     * read it, so each of them needs a prior tap.
     */
    private ForumDetailAdapter2.ReplyClickTag selectedHolder = null;
    /**
     * Cleared when a reply is sent and restored in onFinish, whether the request succeeded or
     * failed.
     */
    private boolean canReply = true;

    /**
     * Posts the input text as a reply to the selected topic, or to one of its replies, and on
     * success updates that topic in place instead of reloading the feed. Empty input sends
     * nothing.
     */
    private void sendReply() {
        String contents = commentInput.getText().toString();
        if (TextTool.isNotEmpty(contents)) {
            // The current baby's birth date and id are attached only when a baby is set.
            MyBabyExt currentBaby = MainFragment.getCurrentBaby(context);
            Map<String, Object> map = new HashMap<>();
            BbsQuestion bbsQuestion = mDataBitmaps.get(selectedHolder.questionPosition).getBbsQuestion();
            // A topic without an id is sent with an empty topicId rather than omitting the key.
            if (bbsQuestion.getId() != null && !bbsQuestion.getId().equals("")) {
                map.put("topicId", bbsQuestion.getId());
            } else {
                map.put("topicId", "");
            }
            map.put("userType", "1");
            map.put("parentUserId", replyToUserId);
            if (currentBaby != null) {
                map.put("birthdate",
                        currentBaby.getBaby().getBirthDate().substring(0, 10));
                map.put("child_id", currentBaby.getBaby().getId());
            }
            map.put("contexts", contents);

            // parentId is sent only when replying to a reply; a reply to the topic itself leaves
            // it out.
            if (selectedHolder.replyPosition != -1) {
                if (bbsQuestion.getAllBbsReply().size() > 0) {
                    map.put(
                            "parentId",
                            ""
                                    + bbsQuestion
                                    .getAllBbsReply()
                                    .get(selectedHolder.replyPosition)
                                    .getId());
                } else
                    map.put(
                            "parentId",
                            ""
                                    + bbsQuestion.getBbsreply()
                                    .get(selectedHolder.replyPosition)
                                    .getId());
            }
            DialogManager.showMessage(context, "数据提交中...");
            Gson gson = new Gson();
            String jsonStr = gson.toJson(map);
            AppLogger.info("ForumActivity", "jsonStr = " + jsonStr);
            // Cleared before the request starts so a second tap during the request cannot resend.
            canReply = false;
            InitAsyncHttp.post(new AsyncHttpClient(), context, "/bbstopic/reply", jsonStr, new MyAsyncHttpResponseHandler(context, "/bbstopic/reply", jsonStr) {

                @Override
                public void onFinish() {
                    // 不管成功还是失败都可以改变按钮状态
                    canReply = true;
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    String resqonce = new String(responseBody);
                    if (resqonce == null || resqonce.equals("")) {
                        return;
                    }
                    ApiCallResult<Object> apiResult = ApiManagerUtil
                            .getCommonApiResult(context, resqonce);
                    if (apiResult.isSuccess()) {
                        try {
                            JSONObject result = new JSONObject(apiResult
                                    .getDataString());
                            // The server's "data" field holds the created reply, which is parsed
                            // so it can be shown without reloading.
                            String strs = result.getString("data");
                            Gson gson = new Gson();
                            BbsReply reply = gson.fromJson(strs,
                                    new TypeToken<BbsReply>() {
                                    }.getType());

                            // When the full reply list has more than 10 entries the new reply is
                            // appended to both lists; otherwise only the short list grows. With 12
                            // entries both lists grow, and with 5 only the short one does.
                            // onActivityResult applies the same rule.
                            if (mDataBitmaps.get(selectedHolder.questionPosition)
                                    .getBbsQuestion().getAllBbsReply().size() > 10) {
                                mDataBitmaps.get(selectedHolder.questionPosition)
                                        .getBbsQuestion().getBbsreply()
                                        .add(reply);
                                mDataBitmaps.get(selectedHolder.questionPosition)
                                        .getBbsQuestion().getAllBbsReply()
                                        .add(reply);
                            } else
                                mDataBitmaps.get(selectedHolder.questionPosition)
                                        .getBbsQuestion().getBbsreply()
                                        .add(reply);
                            // The displayed reply count goes up by one locally, matching the reply
                            // just appended.
                            mDataBitmaps.get(selectedHolder.questionPosition)
                                    .getBbsQuestion()
                                    .setReply_count(mDataBitmaps.get(selectedHolder.questionPosition).getBbsQuestion().getReply_count() + 1);
                            adapter.notifyDataSetChanged();
                            // Once shown, the editor is reset: keyboard down, text cleared, and
                            // the send-post button back in place.
                            hideInputManager(context);
                            commentInput.setText("");
                            editLayout.setVisibility(View.GONE);
                            sendPostView.setVisibility(View.VISIBLE);
                            DialogManager.dismissCurrent();
                        } catch (Exception e) {
                            DialogManager.showTipAndDismiss("数据提交失败");
                        }
                    } else {
                        DialogManager.showTipAndDismiss("数据提交失败");
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    String errorStr = error.toString();
                    DialogManager.showTipAndDismiss("数据提交失败");
                    AppLogger.error("ForumFragment", "数据提交失败:" + errorStr);
                }
            });
        }
    }

    /**
     * Starts the asynchronous query and marks the pull-down refresh finished right away with the
     * current time, without waiting for the response.
     */
    private void loadTopics(int loadMode, String startId, boolean showDialog) {
        queryTopics(flagStr, loadMode, startId, showDialog);
        refreshVIew
                .onHeaderRefreshComplete(getString(R.string.update_at)
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm")
                        .format(new Date()));
    }

    /**
     * 异步查询 后台返回数据
     */
    private void queryTopics(final String flag, final int loadMode,
                             final String startId, boolean showDialog) {
        // Sends the start id as given; the single-topic branch below replaces it.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", startId); // 分页起始ID

        // Filter "0" sends no flag key, so the server applies no filter.
        if (!"0".equals(flag))
            map.put("flag", flag);
        // A first load restarts page counting at 0, and with it the cache keys.
        if (loadMode == LOAD_MODE_FIRST) {
            pageNumber = 0;
            map.put("pageSize", pageSize + "");
        } else if (loadMode == LOAD_MODE_SINGLE) {
            // A single load asks for one topic using the next id up; start id "57", for example,
            // becomes id "58" with pageSize "1".
            map.put("pageSize", 1 + "");
            int newId = Integer.valueOf(startId) + 1;
            map.put("id", newId + "");
        } else {
            // Each footer load moves to the next page number; the check keeps the counter from
            // overflowing.
            if (pageNumber < Integer.MAX_VALUE) {
                pageNumber++;
            }
            map.put("id", startId);
            map.put("pageSize", pageSize + "");
        }
        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);// 转换为jsonStr串运行多条件组合查询
        AppLogger.info("ForumActivity", "jsonStr:" + jsonStr);
        String url = "/bbstopic/queryTopics";
        // Filter "2" is served by a separate endpoint and takes the same JSON body.
        if ("2".equals(flag)) {

            url = "/bbstopic/queryTopicNotReadToMe";
        }
        if (showDialog) {
            DialogManager.showMessage(context, "数据查询中...");
        }
        // A one-element array gives the anonymous callbacks a flag they can all change.
        // applyResult sets it, so a cached page arriving after the network result is ignored.
        final boolean[] networkDone = {false};
        // The cache is read in the background only on the first query ever made, and only for page
        // 0.
        if (firstLoad) {
            firstLoad = false;
            if (pageNumber == 0) {
                // Created on the calling thread so cached results are parsed and shown on that
                // thread, not on the worker thread below.
                final Handler uiHandler1 = new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 0:
                                // Skips the cached page when the network result has already been
                                // applied.
                                if (networkDone[0]) {
                                    break;
                                }
                                PageCache cache = (PageCache) msg.obj;
                                ApiCallResult apiResult = ApiManagerUtil
                                        .getCommonApiResult(context,
                                                cache.getContent());
                                handleQueryResult(apiResult, loadMode);
                                DialogManager.dismissCurrent();
                                break;
                            default:
                                break;
                        }
                    }
                };
                // The cache lookup runs off the calling thread; only a hit posts a message.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Cache key: page number, filter, doctor id "0", start id and type "0".
                        // onFailure and onSuccess build the same key, so the three must stay
                        // identical for lookups to match saves.
                        PageCache pageCache = new PageCache();
                        pageCache.setCurPage(pageNumber);
                        pageCache.setFlagFitler(flag);
                        pageCache.setDoctorId("0");
                        pageCache.setStartId(startId);
                        pageCache.setType("0");
                        PageCache cache = PageCacheDao.findPageCache(
                                pageCache, context);
                        if (cache != null) {
                            android.os.Message msg = uiHandler1.obtainMessage();
                            msg.what = 0;
                            msg.obj = cache;
                            uiHandler1.sendMessage(msg);
                        }
                    }
                }).start();
            }
        }
        InitAsyncHttp.post(httpClient, context, url, jsonStr,
                new MyAsyncHttpResponseHandler(context, url, jsonStr) {
                    @Override
                    public void onStart() {
                        AppLogger.info("ForumActivity", "post is Starting");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // 数据查询失败时读取本地缓存
                        if (loadMode != LOAD_MODE_SINGLE && pageNumber >= 0
                                && pageNumber < 5) {
                            PageCache pageCache = new PageCache();
                            pageCache.setCurPage(pageNumber);
                            pageCache.setFlagFitler(flag);
                            pageCache.setDoctorId("0");
                            pageCache.setStartId(startId);
                            pageCache.setType("0");
                            PageCache cache = PageCacheDao.findPageCache(
                                    pageCache, context);
                            if (cache != null) {
                                ApiCallResult apiResult = ApiManagerUtil
                                        .getCommonApiResult(context,
                                                cache.getContent());
                                DialogManager.dismissCurrent();
                                handleQueryResult(apiResult, loadMode);
                                return;
                            }
                        }
                        // Without a cached page, any result the base handler holds is shown
                        // instead.
                        if (getApiCallResult() != null)
                            handleQueryResult(getApiCallResult(), loadMode);
                        DialogManager.dismissCurrent();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // The base handler's success handling runs only for first-page requests,
                        // whose start id is Integer.MAX_VALUE as text.
                        if ("2147483647".equals(startId)) { // 首次加载
                            super.onSuccess(statusCode, headers, responseBody);
                        }
                        AppLogger.info("ForumActivity",
                                "query1 Success" + new String(responseBody));
                        String resqonce = new String(responseBody);
                        if (TextTool.isNotEmpty(resqonce)) {
                            ApiCallResult<Object> apiResult = ApiManagerUtil
                                    .getCommonApiResult(context, resqonce);
                            if (apiResult.isSuccess()) {
                                // Network results go through applyResult and parseQuestions
                                // without the time reformatting that handleQueryResult applies to
                                // cached pages.
                                applyResult(apiResult);
                                // The raw response is saved under the same key the failure and
                                // first-load paths read, so those pages can be shown later without
                                // a network.
                                if (loadMode != LOAD_MODE_SINGLE && pageNumber >= 0
                                        && pageNumber < 5) {
                                    PageCache pageCache = new PageCache();
                                    pageCache.setContent(resqonce);
                                    pageCache.setCurPage(pageNumber);
                                    pageCache.setFlagFitler(flag);
                                    pageCache.setDoctorId("0");
                                    pageCache.setStartId(startId);
                                    pageCache.setType("0");
                                    PageCacheDao.savePageCache(pageCache, context);
                                }
                            }
                        } else {
                            AppLogger.error("ForumActivity", "resqonce is null");
                        }
                        DialogManager.dismissCurrent();
                    }

                    // Marks the network result as applied before replacing mDatas, so a late cache
                    // message cannot overwrite it.
                    private void applyResult(ApiCallResult<Object> apiResult) {
                        networkDone[0] = true;
                        mDatas.clear();
                        parseQuestions(loadMode, mDatas, apiResult.getDataString());
                        refreshAdapter(loadMode);
                    }
                });

    }

    /**
     * Shows a page that came from the cache. Each topic's time text is rewritten from its creation
     * date when it contains no '-', and kept when the formatter returns an empty string.
     */
    private void handleQueryResult(ApiCallResult<Object> apiResult,
                                   int loadMode) {
        mDatas.clear();

        parseQuestionsPage(loadMode, mDatas, apiResult.getDataString(), 0);
        for (int i = 0; i < mDatas.size(); i++) {
            BbsQuestion bbsQuestion = mDatas.get(i);
            if (!bbsQuestion.getTime().contains("-")) {
                String formatTime = DateUtil.formatMonthDayWeekTime(bbsQuestion.getCreateDate());
                if (!formatTime.isEmpty()) {
                    bbsQuestion.setTime(formatTime);
                }
            }
        }

        refreshAdapter(loadMode);
    }

    /**
     * Parses a page starting at the first item of the data array.
     */
    private void parseQuestions(int loadMode,
                                List<BbsQuestion> mDatas, String dataString) {
        parseQuestionsPage(loadMode, mDatas, dataString, 0);
    }

    /**
     * Reads the "stick" array on first loads and up to pageSize items of the "data" array starting
     * at countStart. Any JSON or Gson error is logged, and items added before the error stay in
     * the list.
     */
    private void parseQuestionsPage(int loadMode,
                                    List<BbsQuestion> mDatas, String dataString,
                                    int countStart) {
        AppLogger.infoChunked("ForumActivity",
                "result begin iStart:" + dataString, true);
        JSONObject object;
        try {
            object = new JSONObject(dataString);
            try {
                // Only a first page parsed from index 0 resets the offset passed to the adapter.
                if (countStart == 0 && loadMode == LOAD_MODE_FIRST) {
                    offset = 0;
                }
            } catch (Exception e) {
                AppLogger.info("ForumActivity",
                        "result:" + e.getMessage());
            }

            // First-load responses must carry a "stick" key; getString throws otherwise, and the
            // catch below then skips the data array as well. Other modes keep the previous
            // stickied list.
            if (loadMode == LOAD_MODE_FIRST) {
                stickList.clear();
                String stickStr = object.getString("stick");
                if (!stickStr.isEmpty()) {
                    JSONArray array2 = new JSONArray(stickStr);

                    for (int i = 0; i < array2.length(); i++) {
                        String iData = array2.optString(i);
                        AppLogger.info("ForumActivity",
                                "result1:" + iData);
                        Gson gson = new Gson();
                        BbsQuestion bbsQuestion1 = gson.fromJson(iData,
                                new TypeToken<BbsQuestion>() {
                                }.getType());
                        stickList.add(bbsQuestion1);
                    }
                }
            }


            // Items are read as raw strings and parsed with Gson one by one.
            String dataStr = object.getString("data");
            JSONArray array = new JSONArray(dataStr);
            int index = 0;
            // Reads from countStart up to countStart + pageSize or the end of the array; with
            // countStart 0 and 14 items, items 0 to 9 are taken.
            for (index = countStart; index < array.length() && index < pageSize + countStart; index++) {

                String iData = array.optString(index);
                Gson gson = new Gson();

                BbsQuestion bbsQuestion = gson.fromJson(iData,
                        new TypeToken<BbsQuestion>() {
                        }.getType());
                mDatas.add(bbsQuestion);

            }
        } catch (Exception e) {
            AppLogger.info("ForumActivity",
                    "result:" + e.getMessage());
            e.printStackTrace();
        }
        AppLogger.info("ForumActivity",
                "msgs.size():" + mDatas.size());

    }

    /**
     * Moves mDatas into the displayed list according to the load mode and then notifies the
     * adapter.
     */
    private void refreshAdapter(int loadMode) {
        adapter.onPositionChanged(offset);
        // A first load replaces everything: old bitmaps are recycled before their rows are
        // dropped.
        if (loadMode == LOAD_MODE_FIRST) {
            recycleBitmaps();
            mDataBitmaps.clear();
            if (!mDatas.isEmpty()) {
                emptyView.setVisibility(View.GONE);
                fillBitmaps(loadMode);
                // Setting the adapter again sends the list back to the top; returning here skips
                // the notify at the end.
                listView.setAdapter(adapter);
                return;
            } else {
                // An empty first page shows the empty view and leaves the list cleared.
                emptyView.setVisibility(View.VISIBLE);
            }

        } else if (loadMode == LOAD_MODE_MORE) {
            // An empty next page leaves the list as it is and skips the notify.
            if (mDatas.isEmpty()) {
                return;
            }
            fillBitmaps(loadMode);
        } else if (loadMode == LOAD_MODE_SINGLE) {
            // Single load replaces the entry at selectedIndex with the first parsed item. With
            // none parsed the entry stays as it was.
            if (mDatas.isEmpty()) {
                return;
            }
            BbsQuestion question = mDatas.get(0);
            mDataBitmaps.get(selectedIndex).setBbsQuestion(question);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends rows for the parsed page; on first loads the stickied topics go in first.
     */
    private void fillBitmaps(int loadMode) {
        // 填充图片
        Log.e("ForumActivity", "mDatas size = " + mDatas.size());
        Log.e("ForumActivity", "mDataBitmaps size = " + mDataBitmaps.size());
        if (loadMode == LOAD_MODE_FIRST) {
            for (BbsQuestion topQuestion : stickList) {
                BbsQuestionBitmap questionBitmap = new BbsQuestionBitmap();
                questionBitmap.setBbsQuestion(topQuestion);
                mDataBitmaps.add(questionBitmap);
            }


        }
        for (int i = 0; i < mDatas.size(); i++) {
            BbsQuestion bbsQuestion = mDatas.get(i);
            // Removed topics are left out, and so are stickied ones, since those were already
            // added from stickList and would otherwise appear twice.
            if (!bbsQuestion.getIsRemove() && !bbsQuestion.getStick()) {
                BbsQuestionBitmap questionBitmap = new BbsQuestionBitmap();
                questionBitmap.setBbsQuestion(bbsQuestion);
                mDataBitmaps.add(questionBitmap);
            }

        }

    }

    /**
     * Load modes shared by queryTopics, parseQuestionsPage, refreshAdapter and fillBitmaps.
     */
    private final int LOAD_MODE_FIRST = 0;
    private final int LOAD_MODE_MORE = 1;
    private final int LOAD_MODE_SINGLE = 2;

    /**
     * After a 300 ms delay, loads the page after the last shown topic; an empty list falls back to
     * a first load. The footer is marked done as soon as the request is started.
     */
    @Override
    public void onFooterRefresh(PullToRefreshViewUD view) {
        refreshVIew.postDelayed(new Runnable() {
            public void run() {
                if (mDataBitmaps.size() > 0) {
                    loadTopics(LOAD_MODE_MORE, mDataBitmaps.get(
                            mDataBitmaps.size() - 1).getBbsQuestion()
                            .getId(), false);
                } else {
                    loadTopics(LOAD_MODE_FIRST, Integer.MAX_VALUE + "",
                            false);
                }
                refreshVIew.onFooterRefreshComplete();
            }
        }, 300);

    }

    /**
     * After a 500 ms delay, reloads from the top; loadTopics marks the header done.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshViewUD view) {
        refreshVIew.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTopics(LOAD_MODE_FIRST, Integer.MAX_VALUE + "",
                        false);
            }
        }, 500);

    }

    /**
     * Frees the avatar and content bitmaps of every row, so those rows must not be drawn again;
     * callers clear or discard the list right after.
     */
    private void recycleBitmaps() {
        for (BbsQuestionBitmap bbsQuestionBitmap : mDataBitmaps) {
            Bitmap map = bbsQuestionBitmap.getIconHead();
            if (map != null && !map.isRecycled()) {
                map.recycle();
            }
            map = bbsQuestionBitmap.getIconContent();
            if (map != null && !map.isRecycled()) {
                map.recycle();
            }
        }
    }

    /**
     * The picture picker sees each result first. When it handles one, the header background is set
     * from its bitmap and the picture is uploaded, with the upload response arriving at uiHandler
     * as message 1000. All other requests act only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.info("look_count", "requestCode:" + requestCode);
        if (imagePicker != null && (imagePicker.onActivityResult(requestCode, resultCode, data, context))) {
            friendGroupLayout.setBackgroudImage(imagePicker.bitmap);
            UploadTaskUtil.uploadPic(imagePicker.photoPath, uiHandler, context);
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Result from the profile screen opened by either avatar listener; it carries an
                // attention value, a list of changed topics and possibly an updated profile.
                case 0:
                    AppLogger
                            .info("ForumActivity", "activityResult data = " + data);
                    if (data != null) {
                        List<BbsQuestionBitmap> questions = adapter.getDatas();
                        List<BbsQuestion> mDatas = new ArrayList<BbsQuestion>();
                        Bundle bundle = data.getExtras();
                        // Stays -1 only when there are no extras; a bundle without "attention"
                        // yields 0.
                        int attention = -1;
                        if (bundle != null) {
                            attention = bundle.getInt("attention");
                            mDatas = (List<BbsQuestion>) bundle
                                    .getSerializable("changeList");
                        }
                        // The returned profile replaces the header data, and the header is redrawn
                        // at once.
                        currentUserInfo = (UserInfoById) bundle
                                .getSerializable("userInfoById");//获取我更改的个人信息
                        refreshHeader();//刷新头部
                        for (int i = 0; i < questions.size(); i++) {
                            BbsQuestion question = questions.get(i)
                                    .getBbsQuestion();
                            // A returned attention value is applied to every topic whose author
                            // matches the topic at clickedPosition.
                            if (attention > -1
                                    && question.getUserId().equals(
                                    questions.get(clickedPosition)
                                            .getBbsQuestion().getUserId())) {
                                question.setAttention(attention);
                            }
                            if (mDatas.size() > 0) {
                                for (int j = 0; j < mDatas.size(); j++) {
                                    List<BbsReply> mDataBbsReply = questions
                                            .get(i).getBbsQuestion()
                                            .getBbsreply();
                                    List<BbsReply> all = questions.get(i)
                                            .getBbsQuestion().getAllBbsReply();
                                    List<BbsReply> allBbsReply = mDatas.get(j)
                                            .getAllBbsReply();
                                    // For each changed topic with the same id, its newest reply is
                                    // appended to the short list, and also to the full list when
                                    // that list has more than 10 entries, as in sendReply.
                                    if (mDatas.get(j).getId()
                                            .equals(question.getId())) {
                                        if (allBbsReply.size() - 1 >= 0) {
                                            mDataBbsReply.add(allBbsReply
                                                    .get(allBbsReply.size() - 1));
                                            if (all.size() > 10)
                                                all.add(allBbsReply
                                                        .get(allBbsReply.size() - 1));
                                        }

                                        // The count is bumped here, but the line below replaces it
                                        // with the changed topic's own count, so the final value
                                        // is the one returned.
                                        questions
                                                .get(i)
                                                .getBbsQuestion()
                                                .setReply_count(
                                                        questions.get(i).getBbsQuestion().getReply_count() + 1);
                                        question.setAgreeThememNum(mDatas.get(j).getAgreeThememNum());
                                        question.setReply_count(mDatas.get(j).getReply_count());
                                    }
                                }
                            }

                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Message-screen result; the feed is reloaded from the top.
                case 1:
                    loadTopics(LOAD_MODE_FIRST, Integer.MAX_VALUE + "",
                            false);
                    break;
                // Also reloads from the top.
                case 2:
                    loadTopics(LOAD_MODE_FIRST, Integer.MAX_VALUE + "",
                            false);
                    break;
                case 3:
                    break;
                // Account-edit result: the stored user is reread and copied into currentUserInfo
                // so the header shows the new name and picture.
                case 4:
                    user = PrefsUtil.getUser(context);
                    copyUserInfo(user.getUserInfo());
                    refreshHeader();
                    break;
                // A newly created post is put first, ahead of all existing rows, and the list is
                // rebound and scrolled to the top.
                case 5:
                    if (data != null) {
                        BbsQuestionBitmap bbsQuestion = (BbsQuestionBitmap) data.getSerializableExtra("bbsQuestionBitmap");
                        List<BbsQuestionBitmap> tempList = new ArrayList<>();
                        tempList.addAll(mDataBitmaps);
                        mDataBitmaps.clear();
                        mDataBitmaps.add(bbsQuestion);
                        mDataBitmaps.addAll(tempList);
                        adapter.setDatas(mDataBitmaps);
                        listView.setAdapter(adapter);
                        listView.setSelection(0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The unread count is reread from preferences on every resume so the badge reflects changes
     * made elsewhere.
     */
    @Override
    public void onResume() {

        unreadMsgs = PrefsUtil.getIntOrZero(context, "numUnReadAboutMe");
        updateUnreadMessages();
        super.onResume();
    }

    /**
     * Requests system messages, then reads unread family messages from local storage, turns them
     * into notices, and loads the first notice's sender picture into the header. The notice title
     * holds a MsgUser as JSON. Exceptions raised while making the call are caught and ignored.
     */
    private void loadMessageSummary() {
        try {
            MessageUtil.getMsgSys2("", context, "31,42",
                    new MessageUtil.AfterSuceessListener() {

                        @Override
                        public void afterSuceessDo() {
                            List<MessageSys2> dbSysMsgs = MessageUtil.readMsgsFamilyUnread(context, "2099-12-30 23:59:59");
                            ArrayList<MessageNotice> notices = new ArrayList<>();
                            MessageUtil.msgsSys2Notice(dbSysMsgs, notices, context);
                            MessageDat dat = notices.get(0).getDat();

                            Gson gson = new Gson();
                            MsgUser letter = gson.fromJson(dat.getTitle(), new TypeToken<MsgUser>() {
                            }.getType());
                            friendGroupLayout.loadMessageIcon(letter.getImageUrl(), letter.getGender());
                        }
                    }, false, true);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the badge with the count and wires its click only when something is unread; otherwise
     * the badge is hidden.
     */
    private void updateUnreadMessages() {
        if (unreadMsgs > 0) {
            friendGroupLayout.setCntMessage(unreadMsgs);
            friendGroupLayout.setVisibleMessage(View.VISIBLE);
            loadMessageSummary();

            friendGroupLayout.setListenerMessage(new FriendGroupLayout.MessageListener() {

                @Override
                public void onMessageClick() {
                    // Rechecked at click time, since the count can change on a later resume.
                    if (unreadMsgs > 0) {
                        Intent intent = new Intent(context,
                                MyMessageFamilyActivity.class);
                        intent.putExtra("from", 1);
                        // Request code 1 makes onActivityResult reload the feed when that screen
                        // returns OK.
                        startActivityForResult(intent, 1);
                    }
                }
            });
        } else {
            friendGroupLayout.setVisibleMessage(View.GONE);
        }

    }

    /**
     * Created once in showCommentPopup and reused for every later tap.
     */
    private CommentPopupWindow commentPopup;
    /**
     * Created on the first emoji toggle and bound to add_tool as its container.
     */
    private FacePager emojiPanel;
    /**
     * True while the emoji panel replaces the keyboard; hideInputManager and the touch handlers
     * read it to decide whether the edit bar stays.
     */
    private boolean emojiPanelShown;
    /**
     * Set by CommentPopupWindow's constructor, so it exists only after the popup has been created.
     */
    private TextView agreeText;
    private int clickedPosition = 0;
    private TextView askView;
    private ImageView smileIcon;

    /**
     * Opens the like/comment popup beside the tapped view for the selected topic.
     */
    private void showCommentPopup(View v) {
        if (commentPopup == null) {
            ForumActionListener itemsOnClick = new ForumActionListener();
            commentPopup = new CommentPopupWindow(activity, itemsOnClick,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The popup closes itself when its content loses focus.
            commentPopup.getContentView().setOnFocusChangeListener(
                    new View.OnFocusChangeListener() {

                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                commentPopup.dismiss();
                            }
                        }
                    });

        }
        // The like label reflects whether the viewer has already liked the selected topic.
        if (adapter.getDatas().get(selectedHolder.questionPosition)
                .getBbsQuestion().getIsAgree() == 0) {
            agreeText.setText("赞");
        } else {
            agreeText.setText("已赞");
        }
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        commentPopup.setFocusable(true);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        AppLogger.info("ForumActivity", "v_W.getWidth():" + v.getWidth());
        // Placed to the left of the tapped view by seven view widths plus 32 dp, and raised by 10
        // dp. For a view at x 900 that is 40 wide, with 32 dp as 96 px, x is 900 - 280 - 96 = 524.
        commentPopup.showAtLocation(
                v,
                Gravity.NO_GRAVITY,
                location[0] - v.getWidth() * 7 - DensityUtil.dp2px(context, 32),
                location[1]
                        - DensityUtil.dp2px(context, 10)
                );

        commentPopup.update();
    }

    /**
     * Switches between the emoji panel and the keyboard. The flag is changed before the input call
     * so hideInputManager sees the panel as open and keeps the edit bar visible.
     */
    @SuppressWarnings("deprecation")
    OnClickListener onClickListener2 = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (emojiPanel == null) {
                emojiPanel = new FacePager(activity, add_tool);
                emojiPanel.setListener(faceListener);
            }
            if (emojiPanelShown) {
                emojiPanelShown = false;
                add_tool.setVisibility(View.GONE);
                smileIcon.setImageResource(R.drawable.smail);
                showInputManager(activity);
            } else {
                emojiPanelShown = true;
                hideInputManager(activity);
                smileIcon.setImageResource(R.drawable.jianpan);
                add_tool.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Edits the comment input from the emoji panel: inserting a face name at the caret and
     * deleting backwards.
     */
    FacePager.OnFaceActionListener faceListener = new FacePager.OnFaceActionListener() {

        @Override
        public void onFaceSelected(String name) {
            if (name != null) {

                // Replaces any selection with the face name and puts the caret right after it.
                // With "abcd", the caret at 2 and a three-character name, the text becomes the
                // name between "ab" and "cd", with the caret at 5.
                int start = commentInput.getSelectionStart();
                int end = commentInput.getSelectionEnd();
                AppLogger.info("ForumActivity", "selection" + start + " selectionEnd" + end);
                String currentStr = commentInput.getText().toString();
                String preStr = currentStr.substring(0, start);
                String nexStr = currentStr.substring(end);
                StringBuffer sb = new StringBuffer(preStr).append(name).append(nexStr);
                commentInput.setText(sb.toString());
                AppLogger.info("ForumActivity", "selection cur" + name.length());
                commentInput.setSelection(start + name.length());
            }
        }

        @Override
        public void onDeleteClicked() {
            // A selection is deleted as a whole; otherwise one character, or one surrogate pair,
            // before the caret is removed.
            int start = commentInput.getSelectionStart();
            int end = commentInput.getSelectionEnd();
            if (start != end) {
                commentInput.getText().delete(start, end);
                return;
            }
            // With the caret at 0 there is nothing before it, and nothing is deleted.
            if (start > 0) {
                if (start > 1) {
                    // A low surrogate just before the caret is treated as the second half of a
                    // surrogate pair, so one extra unit is removed. The start > 1 guard keeps
                    // start - 2 from going below zero.
                    if (Character.isLowSurrogate(commentInput.getText().toString().charAt(start - 1))) {
                        start -= 1;
                    }
                }
                start -= 1;
                Editable text = commentInput.getText();
                // Deletes from the adjusted start to the caret; a selection is removed on its own
                // above. For example, a caret at 5 after a pair at 3 and 4 deletes the range 3 to
                // 5.
                text.delete(start, end);
            }
        }

    };


    /**
     * Handles the two popup buttons and closes the popup after any click.
     */
    class ForumActionListener implements OnClickListener {

        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.ll_agree:
                    final BbsQuestion question = adapter.getDatas().get(
                            selectedHolder.questionPosition).getBbsQuestion();
                    // A topic that is already liked sends no second vote.
                    if (question.getIsAgree() == 0) {
                        voteAgree(selectedHolder.questionPosition,
                                question.getId());
                    }
                    break;
                case R.id.ll_comment:
                    showInputManager(context);
                    // Commenting from the popup targets the topic itself: no reply author, and
                    // with replyPosition -1 sendReply adds no parentId.
                    replyToUserId = null;
                    commentInput.setHint("");
                    commentInput.setFocusable(true);
                    commentInput.setFocusableInTouchMode(true);
                    commentInput.requestFocus();

                    break;

                default:
                    break;
            }
            commentPopup.dismiss();
        }
    }

    /**
     * Popup holding the like and comment buttons. Its constructor also assigns the activity's
     * agreeText, which showCommentPopup updates before each showing.
     */
    class CommentPopupWindow extends PopupWindow {

        private View popupView;
        private LinearLayout agreeButton;
        private LinearLayout commentButton;

        public CommentPopupWindow(Activity context,
                                  OnClickListener itemOnClick, int width, int height) {

            super(context);
            this.popupView = LayoutInflater.from(context).inflate(
                    R.layout.pop_comment, null);
            this.agreeButton = (LinearLayout) popupView
                    .findViewById(R.id.ll_agree);
            this.commentButton = (LinearLayout) popupView
                    .findViewById(R.id.ll_comment);
            agreeText = (TextView) popupView.findViewById(R.id.tv_agree);
            if (itemOnClick != null) {
                agreeButton.setOnClickListener(itemOnClick);
                commentButton.setOnClickListener(itemOnClick);
            }
            this.setContentView(popupView);
            this.setWidth(width);
            this.setHeight(height);

            this.setAnimationStyle(R.style.AnimTools);
            // The leading zeros make this an octal literal equal to 0, a fully transparent color.
            ColorDrawable dw = new ColorDrawable(0000000000);
            this.setBackgroundDrawable(dw);
        }

    }

    /**
     * Sends a like for the topic and, on success, marks the row liked and adds the viewer to its
     * list of names without reloading. position is the adapter row captured when the vote was
     * sent.
     */
    private void voteAgree(final int position, String id) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("themeId", id);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        InitAsyncHttp.post(new AsyncHttpClient(), context, "/bbstopic/addByThemeVote", jsonStr, new MyAsyncHttpResponseHandler(context, "/bbstopic/addByThemeVote", jsonStr) {

            @Override
            public void onStart() {
                AppLogger.info("ForumActivity", "post is Starting");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                String resqonce = error.toString();
                AppLogger.error("ForumFragment", "数据提交失败:" + resqonce);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                AppLogger.info("ForumActivity", "Success" + new String(responseBody));
                String resqonce = new String(responseBody);
                if (TextTool.isNotEmpty(resqonce)) {
                    ApiCallResult apiResult = ApiManagerUtil.getCommonApiResult(context, resqonce);
                    if (apiResult.isSuccess()) {
                        String dzStr = adapter.getDatas().get(position).getBbsQuestion().getDzLists();
                        String finalDzStr = "";
                        // With no earlier likes the list becomes just the stored user name;
                        // otherwise the viewer's name is put in front, so "B,C" becomes "A,B,C"
                        // for a viewer named A.
                        if (dzStr == null || dzStr.isEmpty()) {
                            finalDzStr = PrefsUtil.getUser(ForumActivity.this.context).getUserInfo().getUserName();
                        } else {
                            finalDzStr = (currentUserInfo != null ? currentUserInfo.getUserName()
                                    : PrefsUtil.getUser(ForumActivity.this.context).getUserInfo().getUserName()) + "," + dzStr;
                        }
                        adapter.getDatas().get(position).getBbsQuestion().setDzLists(finalDzStr);
                        adapter.getDatas().get(position).getBbsQuestion().setIsAgree(1);
                        adapter.notifyDataSetChanged();
                        try {
                            // The returned data is parsed only for logging.
                            JSONObject object = new JSONObject(apiResult.getDataString());
                            AppLogger.info("ForumActivity", "result:" + object.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    AppLogger.error("ForumActivity", "resqonce is null");
                }
            }
        });

    }

    /**
     * Frees row bitmaps and cancels the requests still running on the shared topic-query client
     * before the activity goes away.
     */
    @Override
    public void onDestroy() {
        recycleBitmaps();
        httpClient.cancelAllRequests(true);
        super.onDestroy();
    }


    /**
     * Queries the signed-in user's profile by id and passes the result to parseUserInfo. On
     * failure it uses any result the base handler holds.
     */
    private void fetchUserInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", PrefsUtil.getUser(context).getUserInfo().getId());
        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        AppLogger.info("ForumActivity", "jsonStr : " + jsonStr);
        InitAsyncHttp.post(new AsyncHttpClient(), context, "/staff/query", jsonStr, new MyAsyncHttpResponseHandler(context, "/staff/query", jsonStr) {

            @Override
            public void onStart() {
                AppLogger.info("ForumActivity", "post is Starting");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                String resqonce = error.toString();
                AppLogger.error("ForumFragment", "数据提交失败:" + resqonce);
                if (getApiCallResult() != null)
                    parseUserInfo(getApiCallResult());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                AppLogger.info("ForumActivity", "queryUserInfoById Success" + new String(responseBody));
                String resqonce = new String(responseBody);
                if (TextTool.isNotEmpty(resqonce)) {
                    ApiCallResult apiResult = ApiManagerUtil.getCommonApiResult(context, resqonce);
                    if (apiResult.isSuccess()) {
                        parseUserInfo(apiResult);
                    }
                } else {
                    AppLogger.error("ForumActivity", "resqonce is null");
                }
            }
        });
    }

    /**
     * Reads the "data" array of profiles; the last element wins. An empty array leaves a fresh,
     * empty UserInfoById, and the header is redrawn in every case that parses.
     */
    private void parseUserInfo(ApiCallResult<Object> apiResult) {
        try {
            currentUserInfo = new UserInfoById();
            JSONObject object = new JSONObject(apiResult.getDataString());
            AppLogger.info("ForumActivity", "result:" + object.toString());
            JSONArray array = new JSONArray(object.getString("data"));
            for (int i = 0; i < array.length(); i++) {
                String iData = array.optString(i);
                Gson gson = new Gson();
                currentUserInfo = gson.fromJson(iData, new TypeToken<UserInfoById>() {
                        }.getType());
            }
            refreshHeader();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes currentUserInfo into the header view, so it needs that field set. The stored user's
     * gender picks the default avatar, with "1" giving the male icon.
     */
    private void refreshHeader() {
        friendGroupLayout.setUrlBackgroupd(currentUserInfo.getBackGroud());

        friendGroupLayout.setDefaultBackgroupd(R.drawable.default_03);

        friendGroupLayout.setName("");

        // The user name is shown through the header's setAge slot.
        friendGroupLayout.setAge(currentUserInfo.getUserName());
        if (PrefsUtil.getUser(context).getUserInfo().getGender()
                .equals("1")) {
            friendGroupLayout.setDefaultAvatar(R.drawable.person_icon);

        } else {
            friendGroupLayout.setDefaultAvatar(R.drawable.person_icon_woman);
        }
        String remoteImagUrl = currentUserInfo.getImageUrl();
        // The avatar URL is set only when it is non-empty and differs from the current one, so an
        // unchanged picture is not reloaded.
        if (remoteImagUrl != null
                && !remoteImagUrl.isEmpty()
                && !remoteImagUrl.equals(friendGroupLayout.getUrlAvatar())) {
            friendGroupLayout.setUrlAvatar(remoteImagUrl);
        }

        friendGroupLayout.refreshImages();
    }

    /**
     * Copies the account fields onto the existing currentUserInfo object, which must already
     * exist; fields that UserInfo lacks keep their current values.
     */
    private void copyUserInfo(UserInfo userInfo) {
        currentUserInfo.setAlias(userInfo.getAlias());
        currentUserInfo.setAttentionUserNum(userInfo.getAttentionUserNum());
        currentUserInfo.setBabyBackgroud(userInfo.getBabyBackgroud());
        currentUserInfo.setBackGroud(userInfo.getBackGroud());
        currentUserInfo.setChildBirthday(userInfo.getChildBirthday());
        currentUserInfo.setDoctorApproved(userInfo.getDoctorApproved());
        currentUserInfo.setEmail(userInfo.getEmail());
        currentUserInfo.setGender(userInfo.getGender());
        currentUserInfo.setId(userInfo.getId());
        currentUserInfo.setImageUrl(userInfo.getImageUrl());
        currentUserInfo.setLoginName(userInfo.getLoginName());
        currentUserInfo.setMobile(userInfo.getMobile());
        currentUserInfo.setPassword(userInfo.getPassword());
        currentUserInfo.setResetToken(userInfo.getResetToken());
        currentUserInfo.setType(userInfo.getType());
        currentUserInfo.setUserName(userInfo.getUserName());
        currentUserInfo.setVersion(userInfo.getVersion());
    }

    /**
     * Wires the header: avatar opens the viewer's own profile with request code 0, and the
     * background opens the picture picker.
     */
    private void bindHeaderListeners() {
        friendGroupLayout.setListenerAvatar(new FriendGroupLayout.AvatarListener() {

            @Override
            public void onAvatarClick() {
                Intent intent = new Intent();
                intent.setClass(context, ForumFromMeActivity.class);
                intent.putExtra("fromWho", "me");
                intent.putExtra("name", PrefsUtil.getUser(context).getUserInfo().getUserName());
                intent.putExtra("userId", PrefsUtil.getUser(context).getUserInfo().getId());
                intent.putExtra("userInfoById", currentUserInfo);
                startActivityForResult(intent, 0);
            }
        });
        friendGroupLayout.setListenerFans(new FriendGroupLayout.FansListener() {

        });
        friendGroupLayout.setListenerBackgroud(new FriendGroupLayout.BackgroundListener() {

            @Override
            public void onBackgroundClick() {
                // The picker and its popup are created on the first tap and reused, with the popup
                // handed to the picker each time.
                if (imagePicker == null)
                    imagePicker = new PicturePicker(activity, 800);
                if (imageCropper == null)
                    imageCropper = new PicturePopupWindow(activity, imagePicker.clickListener);
                imagePicker.setPopup(imageCropper);
                imageCropper.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    /**
     * Prompts for a nickname change. The view's confirm button only dismisses, while its cancel
     * button opens EditAccountActivity with request code 4, whose OK result refreshes the header.
     */
    private void showEditNicknameDialog() {
        final Dialog dialog = new Dialog(context, com.welvezo.cvp.R.style.MyDialog);
        dialog.setCancelable(true);
        View view = View.inflate(context, R.layout.pop_forum_chats_del_group, null);
        TextView popWindowHint = (TextView) view.findViewById(R.id.pop_window_hint);
        Button popWindowCancel = (Button) view.findViewById(R.id.pop_window_cancel);
        Button popWindowConfirm = (Button) view.findViewById(R.id.pop_window_confirm);
        EditText popWindowHintEt = (EditText) view.findViewById(R.id.pop_window_hint_et);
        popWindowHint.setVisibility(View.VISIBLE);
        popWindowHint.setText("修改个性昵称，让更多人关注你吧！");
        popWindowHint.setPadding(DensityUtil.dp2px(context, 26), DensityUtil.dp2px(context, 6), DensityUtil.dp2px(context, 26), DensityUtil.dp2px(context, 6));
        popWindowHintEt.setVisibility(View.GONE);
        popWindowConfirm.setText("取消");
        popWindowConfirm.setTextColor(context.getResources().getColor(R.color.textNewGray));
        popWindowConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        popWindowCancel.setText("立即修改");
        popWindowCancel.setTextColor(context.getResources().getColor(R.color.app_theme_green_color));
        popWindowCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, EditAccountActivity.class);
                startActivityForResult(intent, 4);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        AppUtil.setDialogWidth(context, dialog, DensityUtil.dp2px(context, 30));
        dialog.show();
    }

    /**
     * Handles message 1000, which carries the background upload response. On success it shows the
     * server message, passes the first entry of "files" to BackgroundUpdateTool and sets the
     * header background from the picked bitmap.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    DialogManager.dismissCurrent();
                    String resqonce = (String) msg.obj;
                    AppLogger.info("ForumActivity", resqonce);
                    if (TextTool.isNotEmpty(resqonce)) {
                        ApiCallResult apiResult = ApiManagerUtil.getCommonApiResult(context, resqonce);
                        if (apiResult.isSuccess()) {
                            DialogManager.showTipAndDismiss(apiResult.getMsg());
                            try {
                                JSONObject result = new JSONObject(apiResult.getDataString());
                                String filesStr = result.getJSONArray(
                                        "files").getString(0);
                                BackgroundUpdateTool.updateBackground(filesStr,
                                        context, 0, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            friendGroupLayout.setBackgroudImage(imagePicker.bitmap);
                        } else {
                            DialogManager.dismissCurrent();
                        }

                    } else {
                        DialogManager.dismissCurrent();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Stickied topics from the last first-load response; fillBitmaps puts them at the top.
     */
    private List<BbsQuestion> stickList = new ArrayList<BbsQuestion>();
    /**
     * Author of the reply being answered, sent as parentUserId; the popup's comment button clears
     * it.
     */
    private String replyToUserId;
}
