/*
 * Runs a chat screen that loads a conversation from the server in pages of 40 messages, shows it
 * in a ListView through DoctorChatAdapter2, and lets the user send text, emoji and pictures, save
 * a message as a favorite, or leave an evaluation. initViews reads the intent extras and wires the
 * views. If no usable groupid was passed, queryDialogueInf looks it up and the handler then starts
 * the first load. Each load runs through requestMessages, buildQueryParams, applyResult,
 * parseMessages and refreshList, and these share the messages list (which backs the adapter) and
 * the newMessages scratch list. Pages 0 to 4 are cached in PageCacheDao and read back when a
 * request fails.
 */
package com.welvezo.cvp.activity;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.DoctorChatAdapter2;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.ChatMessage;
import com.welvezo.cvp.entity.MyQuestion;
import com.welvezo.cvp.entity.PageParam;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.asynchttp.UploadTaskUtil;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.cache.PageCacheDao;
import com.welvezo.cvp.util.image.PicturePicker;
import com.welvezo.cvp.util.image.PicturePopupWindow;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.PullToRefreshViewUD2;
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
 * Acts as its own click listener, for the evaluate bar, and as the header and footer listener of
 * the pull-to-refresh view.
 */
public class DoctorSearchChatDetailActivity extends BaseActivity implements OnClickListener,
        PullToRefreshViewUD2.OnHeaderRefreshListener, PullToRefreshViewUD2.OnFooterRefreshListener {
    private ListView messageList;
    private PullToRefreshViewUD2 refreshView;
    private EditText inputEdit;
    private TextView replyButton = null;
    private ImageView addPicView = null;
    private User user;
    /**
     * MODE_LOAD_MORE and MODE_LOAD_OLDER share the value 1, so an older-page load takes the
     * MODE_LOAD_MORE branch in refreshList and the MODE_LOAD_OLDER branch in buildQueryParams.
     * Mode 0 doubles as the handler's message code for a fresh load.
     */
    final private int MODE_LOAD_MORE = 1;  // 更新，追加下页数据
    final private int MODE_LOAD_LATEST = 0; // 初始化加载
    final private int MODE_LOAD_OLDER = 1;    // 加载下页数据，旧数据
    final private int MODE_LOAD_SINGLE = 2;
    /**
     * Sent as pageSize, and also caps how many entries parseMessagesFrom reads from one response.
     */
    final private int PAGE_SIZE = 40;

    /**
     * Backing list handed to the adapter at construction, so it is changed in place and never
     * replaced. Index 0 holds the oldest loaded message.
     */
    private List<ChatMessage> messages = new ArrayList<ChatMessage>();
    /**
     * Scratch buffer that each response is parsed into before refreshList or submitEvaluation
     * moves its items into messages.
     */
    private List<ChatMessage> newMessages = new ArrayList<ChatMessage>();
    private String title = "";
    /**
     * Kept as a string from the intent. A null extra becomes "0", and it is reset to "0" after the
     * first successful latest load.
     */
    private String unreadCount = "0";
    private TextView titleView = null;
    private DoctorChatAdapter2 messageAdapter;
    private View toolView;
    private FacePager emojiPanel;
    /**
     * True while the emoji panel is showing. The smile button, the input click and the back key
     * all check it.
     */
    private boolean emojiShown;
    private ImageView smileButton;
    private LinearLayout evaluateLayout;
    private String doctorId;

    /**
     * Edits the input text directly at the cursor position instead of going through the IME.
     */
    FacePager.OnFaceActionListener emojiListener = new FacePager.OnFaceActionListener() {

        @Override
        public void onFaceSelected(String face) {
            // Replaces the current selection with the face text and puts the cursor right after
            // it. Example: text "ab|cd" with the cursor at 2 and face "[x]" gives "ab[x]cd" with
            // the cursor at 5.
            if (face != null) {
                int iCursorStart = inputEdit.getSelectionStart();
                int iCursorEnd = inputEdit.getSelectionEnd();
                AppLogger.info("DoctorSearchChatDetailActivity", "selection" + iCursorStart + " selectionEnd" + iCursorEnd);
                String text = inputEdit.getText().toString();
                String txtstart = text.substring(0, iCursorStart);
                String txtend = text.substring(iCursorEnd);
                StringBuffer sf = new StringBuffer(txtstart).append(face).append(txtend);
                inputEdit.setText(sf.toString());
                AppLogger.info("DoctorSearchChatDetailActivity", "selection cur" + face.length());
                inputEdit.setSelection(iCursorStart + face.length());
            }
        }

        @Override
        public void onDeleteClicked() {
            // A selected range is removed as a whole. Otherwise one character before the cursor is
            // removed, or two for a surrogate pair.
            int selection = inputEdit.getSelectionStart();
            int selectionEnd = inputEdit.getSelectionEnd();
            if (selection != selectionEnd) {
                inputEdit.getText().delete(selection, selectionEnd);
                return;
            }
            if (selection > 0) {
                // A low surrogate before the cursor is taken as the low half of a surrogate
                // pair, so two chars are removed. The selection > 1 check keeps the index from
                // going below 0.
                if (selection > 1
                        && Character.isLowSurrogate(inputEdit.getText().toString().charAt(selection - 1))) {
                    selection--;
                }
                selection--;
                inputEdit.getText().delete(selection, selectionEnd);
            }

        }
    };
    /**
     * Set when a send succeeds, so that the reload that follows can show the sent tip, clear the
     * input and scroll to the end. The reload's success handler clears it.
     */
    private boolean sendPending = false;
    private Bitmap photoBitmap = null;
    private String photoPath = null;
    private FavoriteUtil favoriteHelper = null;
    /**
     * Cleared while a send request is in flight and restored in onFinish, so repeated taps on the
     * reply button do not post the same text twice.
     */
    private boolean sendEnabled = true;
    private List<MyQuestion> questions = new ArrayList<MyQuestion>();

    /**
     * Switches between the emoji panel and the soft keyboard. The FacePager is built on first use
     * and bound to toolView.
     */
    OnClickListener smileClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (emojiPanel == null) {
                emojiPanel = new FacePager(activity, toolView);
                emojiPanel.setListener(emojiListener);
            }
            // Closing the panel toggles the keyboard back on. Opening it hides the keyboard first
            // so the two do not overlap.
            if (emojiShown) {
                emojiShown = false;
                toolView.setVisibility(View.GONE);
                smileButton.setImageResource(R.drawable.smail);
                toggleKeyboard(activity);
            } else {
                hideKeyboard(activity);
                emojiShown = true;
                smileButton.setImageResource(R.drawable.jianpan);
                toolView.setVisibility(View.VISIBLE);
            }
        }
    };
    private String groupId = null;
    private PicturePicker photoPicker = null;
    private PicturePopupWindow photoPickerPopup = null;
    private boolean uploading = false;
    private String fromChat = "";
    private String toChat = "";
    /**
     * Page counter used only as part of the cache key. It is reset to 0 by a latest load and
     * raised by each older load.
     */
    private int curPage = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ask_doctor_detail;
    }

    /**
     * Reads every conversation parameter from the intent. title, groupid, doctorId, toChat and
     * fromChat may come back null. Only unreadcount gets a default.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        groupId = intent.getStringExtra("groupid");
        doctorId = intent.getStringExtra("doctorId");
        toChat = intent.getStringExtra("toChat");
        fromChat = intent.getStringExtra("fromChat");
        unreadCount = intent.getStringExtra("unreadcount");
        if (unreadCount == null) {
            unreadCount = "0";
        }
        user = PrefsUtil.getUser(context);
        loadingDialog = new BitmapLoader(context);
    }

    /**
     * Must run before initData, because initData registers on replyButton, which is looked up
     * here.
     */
    @Override
    public void initViews() {
        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        loadIntentExtras();
        initTitleBar();
        addPicView = (ImageView) findViewById(R.id.iv_addpic);
        messageList = (ListView) findViewById(R.id.lv_ask_doctor_detail);
        LinearLayout replyLayout = (LinearLayout) findViewById(R.id.ll_forum_reply);
        replyLayout.setVisibility(View.GONE);
        // fromChat is given to the adapter as the current user id, which the adapter uses for rows
        // sent by this side.
        messageAdapter = new DoctorChatAdapter2(context, messages, R.layout.adapter_forum_detail, messageList);
        messageAdapter.setCurrentUserId(fromChat);
        // A collect action on a row asks for confirmation first. Only the "收藏" button goes on to
        // addToFavorite.
        messageAdapter.setListener(new DoctorChatAdapter2.OnChatCollectListener() {
            @Override
            public void onCollectClick(final String content) {
                DialogUtil.showStyledDialog(context, "", "取消", "收藏", true, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addToFavorite(content);
                    }
                }, "sc");
            }
        });
        inputEdit = (EditText) findViewById(R.id.et_forum_detail);
        replyButton = (TextView) findViewById(R.id.tv_forum_detail_reply);
        refreshMessageAdapter();

        evaluateLayout = (LinearLayout) findViewById(R.id.ll_evaluate);
        evaluateLayout.setVisibility(View.GONE);
        // Both branches register the same listener. onClick tells the user types apart when the
        // bar is tapped.
        if (user.getUserInfo().getType().equals("3") || user.getUserInfo().getType().equals("5")) {
            evaluateLayout.setOnClickListener(this);
        } else {
            evaluateLayout.setOnClickListener(this);
        }
        toolView = findViewById(R.id.add_tool);
        smileButton = (ImageView) findViewById(R.id.iv_smile);

        // The smile button is only wired on API 16 and later. On older devices it is hidden, so
        // emoji input is not offered there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            smileButton.setOnClickListener(smileClickListener);

        } else {
            smileButton.setVisibility(View.GONE);
        }
        // Tapping the input while the emoji panel is open only hides the keyboard. The panel stays
        // open and emojiShown stays true.
        inputEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiShown) {
                    hideKeyboard(activity);
                }
            }
        });
        // The picker and its popup are created once and reused. The picker gets the popup each
        // time, and the popup opens at the bottom of ll_main.
        addPicView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoPicker == null) {
                    photoPicker = new PicturePicker(activity);
                }
                if (photoPickerPopup == null) {
                    photoPickerPopup = new PicturePopupWindow(activity,
                            photoPicker.clickListener);
                }
                photoPicker.setPopup(photoPickerPopup);
                photoPickerPopup.showAtLocation((View) activity.findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });    // 点击添加图片弹出

        replyButton.setVisibility(View.GONE);
        // The reply button and the add-picture button swap places, so a picture can only be added
        // while the input is empty.
        inputEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Example: typing one letter shows reply and hides add-picture. Deleting back to ""
            // restores add-picture.
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    replyButton.setVisibility(View.GONE);
                    addPicView.setVisibility(View.VISIBLE);
                } else {
                    replyButton.setVisibility(View.VISIBLE);
                    addPicView.setVisibility(View.GONE);
                }
            }
        });

        refreshView = (PullToRefreshViewUD2) findViewById(R.id.pull_refresh_list);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        // A null, empty or "0" groupid means the conversation id is unknown, so it is looked up
        // from the from/to pair first. Otherwise the latest page loads at once. Integer.MAX_VALUE
        // is passed as the id, but buildQueryParams ignores the id in latest mode.
        if (groupId == null || groupId.isEmpty() || groupId.equals("0")) {
            loadDialogueInfo();
        } else {
            loadMessages(MODE_LOAD_LATEST, "" + Integer.MAX_VALUE, true);
        }
    }

    /**
     * Falls back to "问医生" when no title extra was passed. The back button goes through
     * onBackPressed, so it also closes the emoji panel first.
     */
    private void initTitleBar() {
        if (title == null || title.isEmpty()) {

            titleView = TitleBarUtil.setTitle(activity, "问医生");
        } else {
            titleView = TitleBarUtil.setTitle(activity, title);
        }
        TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void refreshMessageAdapter() {
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * The reply button always sends the input as a text message, filetype "1". sendMessage rejects
     * empty text.
     */
    @Override
    public void initData() {
        replyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (sendEnabled) {
                    String content = inputEdit.getText().toString();
                    sendMessage(content, "1");
                }
            }
        });
    }

    /**
     * Builds the body for a file message. url and size are sent as empty strings.
     */
    private String buildFileJson(String fileName, String fileType) {
        Map<String, String> fileMap = new HashMap<String, String>();
        fileMap.put("name", fileName);
        fileMap.put("type", fileType);
        fileMap.put("url", "");
        fileMap.put("size", "");
        // Text (type "1") has no extension. Any other type takes everything from the last dot on,
        // so "dir/photo.jpg" gives ".jpg". The name must contain a dot here, because lastIndexOf
        // returns -1 without one and substring(-1) throws.
        if (fileType.equals("1")) {
            fileMap.put("ext", "");
        } else {
            String fileExt = fileName.substring(fileName.lastIndexOf("."));
            fileMap.put("ext", fileExt);
        }
        Gson gson = new Gson();
        return gson.toJson(fileMap);
    }

    /**
     * Posts a message to chatMessage/insert. On success it clears messages and reloads the latest
     * page, so the sent message appears from the server's copy rather than being added locally.
     */
    private void sendMessage(String content, String fileType) {
        if (TextTool.isNotEmpty(content)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("groupid", groupId);
            map.put("from", fromChat);
            map.put("to", toChat);
            map.put("filetype", fileType);
            // Type "1" sends the raw text. Other types, such as "3" from the upload handler, send
            // the JSON from buildFileJson.
            if (fileType.equals("1")) {
                map.put("body", content);
            } else {
                map.put("body", buildFileJson(content, fileType));
            }
            // sendEnabled is cleared before the request goes out, and only onFinish sets it back,
            // so it returns after both success and failure.
            sendEnabled = false;
            DialogManager.showMessage(context, "发送中...");
            com.loopj.android.http.AsyncHttpClient params = new com.loopj.android.http.AsyncHttpClient();
            Gson gson = new Gson();
            String jsonStr = gson.toJson(map);
            // The handler gets the path and body too, the same way as the other requests in this
            // class.
            InitAsyncHttp.post(params, context, "/chatMessage/insert", jsonStr, new MyAsyncHttpResponseHandler(this.context, "/chatMessage/insert", jsonStr) {

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    String responce = new String(bytes);
                    if (responce != null && !responce.equals("")) {
                        AppLogger.error(getClassName(), "发送成功" + responce);
                        ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, responce);
                        boolean loginFlag = result.isSuccess();
                        if (loginFlag) {
                            // messages is cleared before the reload. refreshList clears it again
                            // for a latest load, and the list stays empty if the reload fails
                            // before applyResult runs.
                            sendPending = true;
                            messages.clear();
                            loadMessages(MODE_LOAD_LATEST, "" + Integer.MAX_VALUE, true);

                        } else {
                            DialogManager.showTipAndDismiss("发送失败");
                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    String errorResponse = throwable.toString();
                    DialogManager.showTipAndDismiss("发送失败");
                    AppLogger.error(getClassName(), "发送失败:" + errorResponse);
                }

                @Override
                public void onFinish() {
                    // Runs after onSuccess or onFailure, so sending is enabled again whatever the
                    // outcome.
                    sendEnabled = true;
                    super.onFinish();
                }
            });
        } else {
            DialogUtil.showToast(context, "发送内容不能为空", Toast.LENGTH_SHORT);
        }
    }


    /**
     * Saves the given message text as a favorite for the current staff id, stamped with the
     * device's current date-time. Success and failure are only shown as tips; nothing on screen
     * changes.
     */
    private void addToFavorite(String content) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("staffid", user.getUserInfo().getId());
        map.put("storecontent", content);
        map.put("createdate", DateUtil.getNowDateTime());

        DialogManager.showMessage(context, "收藏中...");
        com.loopj.android.http.AsyncHttpClient params = new com.loopj.android.http.AsyncHttpClient();
        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        InitAsyncHttp.post(params, context, "/appDocStroe/insert", jsonStr, new MyAsyncHttpResponseHandler(this.context, "/appDocStroe/insert", jsonStr) {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                String responce = new String(bytes);
                if (responce != null && !responce.equals("")) {
                    ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, responce);
                    boolean loginFlag = result.isSuccess();
                    if (loginFlag) {
                        DialogManager.showTipAndDismiss("收藏成功");
                    } else {
                        DialogManager.showTipAndDismiss("收藏失败");
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                String errorResponse = throwable.toString();
                DialogManager.showTipAndDismiss("收藏失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Only the evaluate bar is handled. Any other view id falls to default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_evaluate:
                // Users of type "3" or "5" get the quick-answer screen (request code 1), whose
                // "content" result onActivityResult puts into the input. Everyone else gets a
                // free-text dialog whose text is sent by submitEvaluation.
                if (user.getUserInfo().getType().equals("3") || user.getUserInfo().getType().equals("5")) {
                    Intent intent = new Intent(context, DoctorQuicklyAnswerActivity.class);
                    intent.putExtra("fromChat", fromChat);
                    startActivityForResult(intent, 1);
                } else {
                    DialogUtil.showInputDialog(context, "为了更好地为您服务，\n请留下您的宝贵意见！", new DialogUtil.InputCallback() {
                        @Override
                        public void onInput(String str) {
                            submitEvaluation(str);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts an evaluation with assessvalue "1" against doctorId for this group. A success response
     * holds a message, and its first entry is added to the end of the chat.
     */
    private void submitEvaluation(String text) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupid", groupId);
        map.put("evaluserid", doctorId);
        map.put("userid", user.getUserInfo().getId());
        map.put("body", text);
        map.put("assessvalue", "1");

        com.loopj.android.http.AsyncHttpClient params = new com.loopj.android.http.AsyncHttpClient();
        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        InitAsyncHttp.post(params, context, "/chatEvaluate/insert", jsonStr, new MyAsyncHttpResponseHandler(context, "/chatEvaluate/insert", jsonStr) {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        super.onSuccess(i, headers, bytes);
                        String responce = new String(bytes);
                        if (responce != null && !responce.equals("")) {
                            ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, responce);
                            boolean loginFlag = result.isSuccess();
                            if (loginFlag) {
                                newMessages.clear();
                                parseMessages(newMessages, result.getDataString());
                                messages.add(newMessages.get(0));
                                messageList.setAdapter(messageAdapter);
                                messageList.setSelection(messages.size());
                                messageAdapter.notifyDataSetChanged();
                                // Setting the adapter flag makes onBackPressed return RESULT_OK to
                                // the caller.
                                messageAdapter.setFlag(true);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Thin wrapper. The flag argument is passed on but not read further down.
     */
    private void loadMessages(int mode, String id, boolean flag) {
        requestMessages(mode, id, flag);
    }

    /**
     * Builds the query, captures its values for the callbacks, posts it, and merges the response
     * through applyResult. Both outcomes can also touch the page cache.
     */
    private void requestMessages(int mode, String id, boolean flag) {
        Map<String, String> map = buildQueryParams(mode, id);
        final Map<String, String> query = new HashMap<String, String>(map);
        // curPage is read after buildQueryParams has updated it, and kept in a final local, so
        // later loads changing the field do not change the cache key this response uses.
        final int page = curPage;

        Gson gson = new Gson();
        final String jsonStr = gson.toJson(map);
        AppLogger.info("DoctorSearchChatDetailActivity", "jsonStr:" + jsonStr);
        AppLogger.info("PageParam", "jsonStr:" + jsonStr);
        com.loopj.android.http.AsyncHttpClient params = new com.loopj.android.http.AsyncHttpClient();
        InitAsyncHttp.post(params, context, "/chatMessage/queryUserMessageByPageId",
                jsonStr,
                new MyAsyncHttpResponseHandler(this.context, "/chatMessage/queryUserMessageByPageId", jsonStr) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        AppLogger.info("PageParam", "fgLoad:" + mode);
                        AppLogger.info("PageParam", "curPage:" + curPage);
                        // For a non-single load of page 0 to 4, a cached response for the same key
                        // is shown in place of the failed one. Example: the first older load after
                        // a latest load has page 1, so the cache for curPage "1" is tried.
                        if (mode != MODE_LOAD_SINGLE && page >= 0 && page < 5) {
                            // The cache key drops the id and adds the page number of the request,
                            // so it matches the key written in onSuccess for the same page.
                            Map<String, String> map = new HashMap<String, String>(query);
                            map.remove("id");
                            map.put("curPage", "" + page);
                            Gson gson = new Gson();
                            String jsonStr = gson.toJson(map);
                            PageParam pagePram = new PageParam();
                            pagePram.setRequestParam(jsonStr);
                            pagePram.setRequest("/chatMessage/queryUserMessageByPageId");

                            PageParam pageParamReponce = PageCacheDao.findPageParam(pagePram, context);
                            if (pageParamReponce != null) {
                                DialogManager.dismissCurrent();
                                ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, pageParamReponce.getReponse());
                                applyResult(result);
                                return;
                            }
                        }

                        // With no cached page, the handler's own getApiCallResult is used if the
                        // base class set one.
                        if (getApiCallResult() != null) {
                            applyResult(getApiCallResult());
                        }
                    }


                    @Override
                    public void onFinish() {
                        super.onFinish();
                        refreshView.onHeaderRefreshComplete();
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        super.onSuccess(i, headers, bytes);
                        String responce = new String(bytes);
                        if (responce != null && !responce.equals("")) {
                            ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, responce);
                            boolean loginFlag = result.isSuccess();
                            if (loginFlag) {
                                AppLogger.info("unreadcount", "unreadcount:" + unreadCount);

                                // The counts are compared as strings, so "3" and "12" both come
                                // after "0", and "0" itself does not. Only a latest load clears
                                // the count, stores this groupid in prefs, and asks the server for
                                // the unread total.
                                if (mode == MODE_LOAD_LATEST && unreadCount.compareTo("0") > 0) {
                                    unreadCount = "0";
                                    PrefsUtil.putString(context, "groupid", groupId);
                                    loadUnreadCount(context);
                                }

                                // The handler's getApiCallResult is merged here, not the local
                                // result parsed just above.
                                applyResult(getApiCallResult());

                                // Pages 0 to 4 are written to the cache under the same key the
                                // failure path reads, with the raw response text as the stored
                                // value.
                                if (mode != MODE_LOAD_SINGLE && page >= 0 && page < 5) {
                                    // Same key as the failure path.
                                    Map<String, String> map = new HashMap<String, String>(query);
                                    map.remove("id");
                                    map.put("curPage", "" + page);
                                    Gson gson = new Gson();
                                    String jsonStr = gson.toJson(map);

                                    PageParam pagePram = new PageParam();
                                    pagePram.setRequestParam(jsonStr);
                                    pagePram.setRequest("/chatMessage/queryUserMessageByPageId");

                                    pagePram.setReponse(responce);
                                    PageCacheDao.savePageParam(pagePram, context);
                                }
                            }
                            // Runs even when isSuccess was false, as long as the body was not
                            // empty. After a send, the list scrolls to its end and the input is
                            // cleared. A plain latest load also scrolls to the end; older loads
                            // keep their position.
                            if (sendPending) {
                                DialogManager.showTipAndDismiss("发送成功！");
                                inputEdit.setText("");
                                int number = messages.size();
                                AppLogger.error(getClassName(), "geneItems:跳转到number" + number + "位置");
                                messageList.setSelection(number);
                                sendPending = false;
                            } else {
                                if (mode == MODE_LOAD_LATEST) {
                                    messageList.setSelection(messages.size()); // 跳转到指定的位置
                                }
                            }
                        }
                    }

                    // Parses the data into newMessages, merges it by mode, and reattaches the
                    // adapter. Any exception is swallowed, so a bad response leaves the list as
                    // refreshList left it.
                    private void applyResult(ApiCallResult<Object> result) {
                        try {
                            newMessages.clear();
                            parseMessages(newMessages, result.getDataString());
                            refreshList(mode);
                            messageList.setAdapter(messageAdapter);
                            messageAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                }
        );
    }

    /**
     * Posts an empty body to queryUserUnreadCount and reads data[0].unreadcount. The value goes
     * only into the handler's count field and the log, and any parse error sets it to 0.
     */
    private void loadUnreadCount(final Context context) {
        final com.loopj.android.http.AsyncHttpClient params1 = new com.loopj.android.http.AsyncHttpClient();
        final String jsonStr = "";
        InitAsyncHttp.post(params1, context, "/chatMessage/queryUserUnreadCount"
                , jsonStr, new MyAsyncHttpResponseHandler(context, "/chatMessage/queryUserUnreadCount", jsonStr) {
                    private Integer count = 0;

                    @Override
                    public void onStart() {
                        AppLogger.info("DoctorSearchChatDetailActivity", "post is Starting");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        AppLogger.info("DoctorSearchChatDetailActivity", "Success" + new String(responseBody));
                        String resqonce = new String(responseBody);
                        if (TextTool.isNotEmpty(resqonce)) {
                            ApiCallResult<Object> resultApi = null;
                            try {
                                resultApi = ApiManagerUtil.getCommonApiResult(context, resqonce);
                            } catch (Exception e) {
                                return;
                            }
                            if (resultApi != null && resultApi.isSuccess() == true) {
                                String dataStr = null;
                                try {
                                    // The response nests a JSON string: data is itself a JSON
                                    // array string whose first element is an object string holding
                                    // unreadcount.
                                    dataStr = new JSONObject(resultApi.getDataString()).getString("data");
                                    JSONArray array = new JSONArray(dataStr);
                                    String strblog = array.optString(0);
                                    JSONObject object = new JSONObject(strblog);
                                    count = Integer.valueOf(object.getString("unreadcount"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    count = 0;
                                }
                                AppLogger.error("DoctorSearchChatDetailActivity", "numUnReadAboutMe:" + count);
                            }
                        } else {
                            AppLogger.error("DoctorSearchChatDetailActivity", "resqonce is null");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[]
                            responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                    }
                }
        );
    }


    /**
     * Paging is keyed by message id, not by page number: currentPage is always "1" and the id acts
     * as a cursor.
     */
    private Map<String, String> buildQueryParams(int mode, String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupid", groupId);

        map.put("currentPage", "1");
        map.put("pageSize", "" + PAGE_SIZE);
        // A latest load sends no id and resets curPage to 0.
        if (mode == MODE_LOAD_LATEST) {
            curPage = 0;
        } else if (mode == MODE_LOAD_OLDER) {
            // Asks for messages before the oldest one shown. Example: if messages.get(0) has id
            // "120", the request sends id "119". The id must parse as an int, or Integer.valueOf
            // throws.
            map.put("id", "" + (Integer.valueOf(id) - 1));
            if (curPage < Integer.MAX_VALUE) {
                curPage++;
            }
        } else {
            // Mode 2 asks for exactly one message with the given id.
            map.put("pageSize", "1");
            map.put("id", id);
        }
        return map;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The main-thread handler gets two codes. 0 (MODE_LOAD_LATEST) starts a fresh load after the
     * groupid lookup, and 1000 carries the picture upload response.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MODE_LOAD_LATEST:
                    loadMessages(MODE_LOAD_LATEST, "" + Integer.MAX_VALUE, true);
                    break;
                // The first entry of data.files is sent on as a type "3" message. buildFileJson
                // then uses it as the file name and takes its extension from the last dot.
                case 1000: // picture upload finished
                    DialogManager.dismissCurrent();
                    String data = (String) msg.obj;
                    AppLogger.info("DoctorSearchChatDetailActivity", data);
                    if (TextTool.isNotEmpty(data)) {
                        ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, data);
                        boolean loginFlag = result.isSuccess();
                        if (loginFlag) {
                            DialogManager.showTipAndDismiss(result.getMsg());
                            try {
                                JSONObject obj = new JSONObject(result.getDataString());
                                JSONArray jsonArray = obj.getJSONArray("files");
                                // A response without a files array, or with an empty one, throws
                                // JSONException here. It is only printed, and no message is sent.
                                String strblog = jsonArray.getString(0);
                                String content = strblog;
                                DoctorSearchChatDetailActivity.this.sendMessage(content, "3");
                                uploading = false;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            DialogManager.dismissCurrent();
                        }
                    } else {
                        DialogManager.dismissCurrent();
                    }
                    break;
            }
        }
    };

    /**
     * Looks up the conversation for the fromChat/toChat pair (type "1") when no groupid came with
     * the intent. A found groupid triggers the first load through the handler.
     */
    private void loadDialogueInfo() {
        Map<String, String> map1 = new HashMap<String, String>();
        map1.put("from", fromChat);
        map1.put("to", toChat);
        map1.put("type", "1");
        Gson gson1 = new Gson();
        String paramJson = gson1.toJson(map1);
        com.loopj.android.http.AsyncHttpClient params = new com.loopj.android.http.AsyncHttpClient();
        InitAsyncHttp.post(params, context, "/chatMessage/queryDialogueInf", paramJson, new MyAsyncHttpResponseHandler(
                context, "/chatMessage/queryDialogueInf", paramJson) {
            public void onStart() {
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                super.onFailure(i, headers, bytes, throwable);
                if (getApiCallResult() != null) {
                    parseDialogueInfo(getApiCallResult());
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] headers, byte[] responseBody) {
                super.onSuccess(arg0, headers, responseBody);
                String resqonce = new String(responseBody);
                if (TextTool.isNotEmpty(resqonce)) {
                    ApiCallResult<Object> resultApi = ApiManagerUtil.getCommonApiResult(context, resqonce);
                    if (resultApi.isSuccess() == true) {
                        parseDialogueInfo(resultApi);
                    }
                } else {
                    AppLogger.error("DoctorSearchChatDetailActivity", "resqonce is null");
                    DialogManager.dismissCurrent();
                }
            }

            // Takes groupid from data[0] of the nested JSON string. It is stored even if empty,
            // but only a non-empty value posts the load message.
            private void parseDialogueInfo(ApiCallResult<Object> resultApi) {
                try {
                    String dataStr = new JSONObject(resultApi.getDataString()).getString("data");
                    JSONArray array = new JSONArray(dataStr);
                    String strblog = array.optString(0);
                    JSONObject object = new JSONObject(strblog);
                    groupId = object.getString("groupid");
                    if (groupId != null && !groupId.isEmpty()) {
                        handler.sendEmptyMessage(MODE_LOAD_LATEST);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The picture picker gets the first look at every result. A handled pick starts the upload,
     * whose reply comes back to the handler as code 1000.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (photoPicker != null && photoPicker.onActivityResult(requestCode, resultCode, data, context)) {
             UploadTaskUtil.uploadPic(photoPicker.photoPath, handler, context);
             uploading = true;
        } else if (resultCode == Activity.RESULT_OK) {
            String content = data.getStringExtra("content");
            inputEdit.setText(content);
        }
    }

    /**
     * The first back press only closes an open emoji panel. After that, a changed adapter flag is
     * reported as RESULT_OK before the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (emojiShown) {
            emojiShown = false;
            toolView.setVisibility(View.GONE);
            smileButton.setImageResource(R.drawable.smail);
        } else {
            if (messageAdapter.getFlag()) {
                AppLogger.info("forumupdate", "click true");
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
    }

    /**
     * If no view has focus, getCurrentFocus returns null and the resulting exception is logged and
     * skipped.
     */
    private void hideKeyboard(Context context) {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e("DoctorSearchChatDetailActivity", "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * toggleSoftInput flips the keyboard's current state rather than forcing it open.
     */
    private void  toggleKeyboard(Context context) {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e("DoctorSearchChatDetailActivity", "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * A header pull reloads the latest page after a 500 ms delay. The header is marked done with
     * an update time right after the request starts, and again in the request's onFinish.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshViewUD2 view) {
        refreshView.postDelayed(new Runnable() {
            public void run() {
                loadMessages(MODE_LOAD_LATEST, "" + Integer.MAX_VALUE, false);
                // The time label uses the device clock in the pattern yyyy-MM-dd HH:mm, for
                // example 2024-01-31 09:05 as a sample of the format.
                refreshView.onHeaderRefreshComplete(getString(R.string.update_at) + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            }
        }, 500);
    }

    /**
     * A footer pull loads the page older than the first message in the list. An empty list falls
     * back to a latest load.
     */
    @Override
    public void onFooterRefresh(PullToRefreshViewUD2 view) {
        refreshView.postDelayed(new Runnable() {
            public void run() {
                if (messages.size() > 0) {
                    loadMessages(MODE_LOAD_OLDER, messages.get(0).getId(), false);
                } else {
                    loadMessages(MODE_LOAD_LATEST, "" + Integer.MAX_VALUE, false);
                }
                refreshView.onFooterRefreshComplete();
            }
        }, 300);
    }

    /**
     * Parses from the first entry of the response's data array.
     */
    private void parseMessages(List<ChatMessage> outMsgList, String dataStr) {
        parseMessagesFrom(outMsgList, dataStr, 0);
    }

    /**
     * Reads the "data" field as a JSON array string and converts each entry to a ChatMessage with
     * Gson, appending to outMsgList. On a JSONException the entries already added stay in the
     * list.
     */
    private void parseMessagesFrom(List<ChatMessage> outMsgList, String dataStr, int startIndex) {
        try {
            String result = new JSONObject(dataStr).getString("data");
            AppLogger.info("DoctorSearchChatDetailActivity", "result:" + result);
            ChatMessage tmpMsg = null;
            JSONArray array = new JSONArray(result);
            int loadedCount = 0;
            // At most PAGE_SIZE entries are read. Example: 55 entries from index 0 give entries 0
            // to 39.
            for (int i = startIndex; i < array.length() && loadedCount < PAGE_SIZE; i++, loadedCount++) {
                String strblog = array.optString(i);
                AppLogger.info("DoctorSearchChatDetailActivity", "result1:" + strblog);
                Gson gson = new Gson();
                tmpMsg = gson.fromJson(strblog, new TypeToken<ChatMessage>() {
                }.getType());
                outMsgList.add(tmpMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogger.info("DoctorSearchChatDetailActivity", "msgs.size():" + outMsgList.size());
    }

    /**
     * Either way the reversed page ends up in order. Older load: newMessages [c, b, a] inserted
     * one by one at index 0 gives [a, b, c] in front of the existing items.
     */
    private void refreshList(int mode) {
        // A latest load replaces the whole list. A mode-1 load puts the older page in front and
        // does nothing when the page came back empty.
        if (mode == MODE_LOAD_LATEST) {
            messages.clear();
            appendReversedReplies();
            messageList.setAdapter(messageAdapter);
        } else {
            if (mode == MODE_LOAD_MORE) {
                if (newMessages.isEmpty()) {
                    return;
                }
                for (int i = 0; i < newMessages.size(); i++) {
                    messages.add(0, newMessages.get(i));
                }
            }
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends newMessages from last to first, so a page parsed as [c, b, a] is shown as [a, b, c].
     */
    private void appendReversedReplies() {
        for (int i = newMessages.size() - 1; i >= 0; i--) {
            ChatMessage reply = newMessages.get(i);
            messages.add(reply);
        }
    }
}
