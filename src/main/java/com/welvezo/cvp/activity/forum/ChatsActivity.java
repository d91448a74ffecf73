/*
 * Runs one chat conversation screen: it loads message history from the server, sends text and
 * picture messages, and merges unread push notices that belong to the open session. contentsList
 * is the shared store, ordered oldest first. History pages are put in front of it; sent messages
 * and merged notices are added at its end; after each change it is handed to ForumChatsAdapter.
 * Work comes back to the UI through three routes: HTTP callbacks, a Handler that receives upload
 * results and top-refresh requests, and a BroadcastReceiver for "push_get_message". initViews must
 * run before initData, because initData wires listeners onto the views and adapter that initViews
 * creates.
 */
package com.welvezo.cvp.activity.forum;

import cz.msebera.android.httpclient.Header;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.PermissionRequester;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.ForumChatsAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.ForumChatsContents;
import com.welvezo.cvp.entity.ForumChatsPic;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.message.MessageChatsNotice;
import com.welvezo.cvp.message.MessageNotice;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TakePhotoUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.asynchttp.UploadTaskUtil;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.x_listview_load.XListViewTopLoad;
import com.welvezo.face.AddItemModel;
import com.welvezo.face.AddItemPager;
import com.welvezo.face.FacePager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatsActivity extends BaseActivity implements View.OnClickListener, XListViewTopLoad.TopLoadListener {
    /**
     * Set to this activity in initViews. Used for Intents, the adapter and PrefsUtil lookups of
     * the signed-in user.
     */
    private Context context3;

    private ImageButton backButton;
    private ImageButton rightButton;
    private XListViewTopLoad chatListView;
    private ForumChatsAdapter chatsAdapter;
    private EditText inputEditText;
    private TextView sendButton;
    private ImageView emojiButton;
    private ImageView addPicButton;
    private View emojiPanel;
    private View addPicPanel;
    private boolean emojiPanelShown;
    private boolean addPicPanelShown;
    private FacePager emojiKeyboard;
    private AddItemPager addPicMenu;
    private Handler handler;
    /**
     * Gallery and camera helper. After a pick, onActivityResult reads its photoPath, and
     * handlePicUploadResult reads its bitmap to fill in the size fields.
     */
    TakePhotoUtil imagePicker = new TakePhotoUtil(activity);

    /**
     * Codes 0 and 1 match the codes given to the two items in initPicMenuItems: 0 opens the
     * gallery and 1 opens the camera. Any other code does nothing.
     */
    AddItemPager.OnAddFaceSelectedListener picMenuListener = new AddItemPager.OnAddFaceSelectedListener() {
        @Override
        public void onFaceSelected(int code) {
            switch (code) {
                case 0:
                    imagePicker.pickGalleryPhoto();
                    break;
                case 1:
                    imagePicker.takeCameraPhoto();
                    break;
            }
        }
    };
    /**
     * Holds the last file name from the upload response, then is replaced by the JSON descriptor
     * that becomes the picture message body.
     */
    private String uploadedFileInfo;

    private String logTag = "ChatsActivity";
    private String chatType = "";
    private String chatName = "";
    private String sessionId = "";
    private String toUserId = "";
    private String imageUrl = "";

    /**
     * Messages shown on screen, oldest first. Element 0 is the paging cursor for the next history
     * request. Server pages are put in front; sent messages and merged notices go at the end.
     */
    private List<ForumChatsContents> contentsList = new ArrayList<>();

    /**
     * A Handler made without a Looper binds to the looper of the thread that calls this, which is
     * the UI thread from initViews. So the branches below run on the UI thread.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // what 1000 carries the upload response as a String in obj. uploadPic is given
                    // this handler in onActivityResult.
                    case 1000:
                        String jsonString = (String) msg.obj;
                        handlePicUploadResult(jsonString);
                        break;
                    // what 1 is posted by onTopRefresh. first=1 marks a pull-to-load of older
                    // messages, so the list is not scrolled to the bottom afterwards.
                    case 1:
                        loadChatMessages(1);
                        break;
                }
            }
        };

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chats;
    }

    /**
     * Order matters here. The intent extras must be read before the title bar is set up. The
     * adapter must exist before the unread notice merge and the first load, because both call
     * setContents on it.
     */
    @Override
    public void initViews() {
        context3 = this;
        backButton = TitleBarUtil.setLeftImageButton(activity,R.drawable.back_btn);
        // chatType is read from the "type" extra. It must be present, because the equals calls
        // below run on it.
        readIntentExtras();
        // "customer" creates the detail button but hides it. "group" shows an add icon that opens
        // the group screen. Any other type shows the personal detail icon.
        if (chatType.equals("customer")) {
            rightButton = TitleBarUtil.setRightImageButton(activity, R.drawable.personal_chats_detail);
            rightButton.setVisibility(View.GONE);
        } else if (chatType.equals("group")) {
            rightButton = TitleBarUtil.setRightImageButton(activity, R.drawable.tianjia);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton = TitleBarUtil.setRightImageButton(activity, R.drawable.personal_chats_detail);
            rightButton.setVisibility(View.VISIBLE);
        }

        TitleBarUtil.setTitle(activity,chatName);
        addPicButton = (ImageView) findViewById(R.id.iv_forum_chats_addpic);
        emojiButton = (ImageView) findViewById(R.id.iv_forum_chats_smile);
        inputEditText = (EditText) findViewById(R.id.et_forum_chats_ask);
        sendButton = (TextView) findViewById(R.id.tv_forum_chats_ask);
        chatListView = (XListViewTopLoad) findViewById(R.id.xlv_forum_chats_content);
        chatListView.setPullRefreshEnable(true);
        chatListView.setXListViewTopLoadListener(this);
        emojiPanel = findViewById(R.id.add_forum_chats_tool);
        addPicPanel = findViewById(R.id.add_forum_chats_add);

        // The input starts empty, so the add-picture button shows instead of send. inputWatcher
        // switches the two as text comes and goes.
        addPicButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        inputEditText.addTextChangedListener(inputWatcher);

        chatsAdapter = new ForumChatsAdapter(context3, chatListView, chatType);
        chatListView.setAdapter(chatsAdapter);

        //注册推送消息广播
        registerPushReceiver();

        // System notices for this session are merged before the first history load. They are added
        // at the end of contentsList; the history page, when it arrives, is put in front of them.
        sysMsgNotices.clear();
        loadUnreadSysMsgs(unreadSysMsgs, "2099-12-30 23:59:59");
        convertSysNotices(sysMsgNotices);

        // The first history page is requested before the Handler exists. The Handler is only
        // needed later, for upload results and top refresh.
        loadChatMessages(0);
        initHandler();
        initPicMenuItems();
    }

    @Override
    public void initData() {
        // The back, right, picture, emoji, send and input views all go through the one onClick
        // switch.
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        addPicButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputEditText.setOnClickListener(this);

        // The adapter reports a message action as a choice index with the message: 0 adds a
        // mention, 1 and 2 change speak status. See onContentAction.
        chatsAdapter.setListener(new ForumChatsAdapter.ForbidSpeakListener() {
            @Override
            public void onSpeakChoice(int selected, ForumChatsContents forumChatsContents) {
                onContentAction(selected, forumChatsContents);
            }
        });

    }

    /**
     * Dispatches by view id. The emoji and add-picture panels are kept mutually exclusive, and
     * their button icons switch to a keyboard icon while their panel is open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_ib_left:
                finish();
                break;
            // Group chats open the group screen for a result with request code 0. Other chats open
            // the personal detail screen with the peer id, name and session.
            case R.id.title_ib_right:
                if (chatType.equals("group")) {
                    Intent intent = new Intent(context3, ChatsCreateGroupActivity.class);
                    intent.putExtra("from", "ChatsActivity");
                    intent.putExtra("sessionId", sessionId);
                    startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent(context3, ChatsPersonalDetailActivity.class);
                    intent.putExtra("to", toUserId);
                    intent.putExtra("name", chatName);
                    intent.putExtra("sessionId", sessionId);
                    startActivity(intent);
                }
                break;
            case R.id.iv_forum_chats_smile:
                // The emoji pager is built lazily on the first tap and then reused.
                if (emojiKeyboard == null) {
                    emojiKeyboard = new FacePager(activity, emojiPanel);
                    emojiKeyboard.setListener(emojiListener);
                }
                // Either way the picture panel ends closed, so only one panel can be open at a
                // time.
                addPicPanel.setVisibility(View.GONE);
                if (emojiPanelShown) {

                    emojiPanelShown = false;
                    emojiPanel.setVisibility(View.GONE);
                    emojiButton.setImageResource(R.drawable.smail);
                    // toggleSoftInput flips the keyboard state rather than forcing it open, so the
                    // result depends on whether the keyboard is currently showing.
                    showSoftInput(activity);
                    addPicButton.setImageResource(R.drawable.addpic);
                    addPicPanelShown = false;
                    addPicPanel.setVisibility(View.GONE);

                } else {
                    hideSoftInput(activity);
                    emojiPanelShown = true;
                    emojiButton.setImageResource(R.drawable.jianpan);
                    emojiPanel.setVisibility(View.VISIBLE);
                    addPicButton.setImageResource(R.drawable.addpic);
                    addPicPanelShown = false;
                    addPicPanel.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_forum_chats_addpic:

                // Camera permission is requested on every tap, before the panel toggles. The panel
                // still opens whatever the permission outcome.
                PermissionRequester.requestPermissions(this, Manifest.permission.CAMERA);

                // Built lazily from picMenuItems, so initPicMenuItems must already have run. It
                // runs at the end of initViews.
                if (addPicMenu == null) {
                    addPicMenu = new AddItemPager(activity, addPicPanel, this.picMenuItems);
                    addPicMenu.setListener(this.picMenuListener);
                }
                if (addPicPanelShown) {

                    addPicPanelShown = false;
                    addPicPanel.setVisibility(View.GONE);
                    addPicButton.setImageResource(R.drawable.addpic);
                    showSoftInput(activity);
                } else {
                    // Opening the picture panel while the emoji panel is open closes the emoji
                    // panel and restores its smiley icon first.
                    if (emojiPanelShown) {

                        emojiPanelShown = false;
                        emojiPanel.setVisibility(View.GONE);
                        emojiButton.setImageResource(R.drawable.smail);
                        addPicButton.setImageResource(R.drawable.jianpan);
                        hideSoftInput(activity);
                        addPicPanelShown = true;
                        addPicPanel.setVisibility(View.VISIBLE);
                    } else {
                        addPicButton.setImageResource(R.drawable.jianpan);
                        addPicPanelShown = true;
                        hideSoftInput(activity);
                        addPicPanel.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Tapping the input while a panel is open hides the soft keyboard. The panel stays
            // open.
            case R.id.et_forum_chats_ask:
                if (emojiPanelShown || addPicPanelShown) {

                    hideSoftInput(context3);
                }
                break;
            // Input that is empty or only whitespace is refused with a toast. Otherwise the
            // trimmed text is sent.
            case R.id.tv_forum_chats_ask:
                String inputContent = inputEditText.getText().toString().trim();
                if (inputContent.isEmpty()) {
                    DialogUtil.showToastWithDuration(context,"内容不能为空");
                } else {
                    atUserIds.clear();
                    // Collects sender ids for each loaded message whose user name appears as
                    // "@name" in the text. Duplicates are filtered by an exact match on the id.
                    for (int i = 0; i < chatsAdapter.getContents().size(); i++) {
                        if (inputContent.contains("@" + chatsAdapter.getContents().get(i).getUserName()) &&
                                !atUserIds.contains(chatsAdapter.getContents().get(i).getFrom())) {
                            atUserIds.add(chatsAdapter.getContents().get(i).getFrom());
                        }
                    }
                    // A mention in a group chat sends the id list's toString form as "to" and sets
                    // the group flag. Example: "@Ann hi" where a loaded message from u7 is named
                    // Ann gives to "[u7]". Mentions in non-group chats go to toUserId.
                    if (atUserIds.size() > 0 && chatType.equals("group")) {
                        sendChatMessage("1", inputContent, atUserIds.toString(), true);
                    } else {
                        sendChatMessage("1", inputContent, toUserId, false);
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Back closes the emoji panel first, then the picture panel. It leaves the screen only when
     * neither panel is open.
     */
    @Override
    public void onBackPressed() {
        if (emojiPanelShown) {

            emojiPanelShown = false;
            emojiPanel.setVisibility(View.GONE);
            emojiButton.setImageResource(R.drawable.smail);
        } else if (addPicPanelShown) {

            addPicPanelShown = false;
            addPicPanel.setVisibility(View.GONE);
            addPicButton.setImageResource(R.drawable.addpic);
        } else {

            finish();
        }
    }

    /**
     * getCurrentFocus can be null when no view has focus. The catch logs that case and skips
     * hiding.
     */
    private void hideSoftInput(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            AppLogger.errorWithThrowable(logTag, "hideInputManager Catch error,skip it!", e);
        }
    }

    private void showSoftInput(Context context) {
        try {

            InputMethodManager imm = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);
            // Toggles the keyboard rather than showing it outright. Errors are logged and ignored.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

            AppLogger.errorWithThrowable(logTag, "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * Number of messages asked for per history request. It is sent as a string.
     */
    private int pageSize = 20;

    /**
     * Posts the session and paging cursor to /chat/queryChatMessage. first is 0 for the initial
     * load and push refreshes, and 1 for a top refresh. Every failure and non-success path calls
     * stopRefresh, so the pull header never stays spinning.
     */
    private void loadChatMessages(final int first) {
        Map<String, String> forumChatsQueryMsg = buildQueryParams();
        Gson json = new Gson();
        final String jsonStr = json.toJson(forumChatsQueryMsg);
        AppLogger.info(logTag, "jsonStr:" + jsonStr);
        String url = "/chat/queryChatMessage";
        com.loopj.android.http.AsyncHttpClient params = new com.loopj.android.http.AsyncHttpClient();
        InitAsyncHttp.post(params, context, url, jsonStr, new MyAsyncHttpResponseHandler(context, url, jsonStr) {

            @Override
            public void onStart() {
                AppLogger.info(logTag, "post is Starting");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AppLogger.info(logTag, "Success queryChatMessage :\u3000" + new String(responseBody));
                String responce = new String(responseBody);
                if (TextTool.isNotEmpty(responce)) {
                    ApiCallResult<Object> commonApiResult = ApiManagerUtil.getCommonApiResult(context, responce);
                    DialogManager.dismissCurrent();
                    // A successful result hands its data string to handleChatMessagesResponse,
                    // along with the first flag.
                    if (commonApiResult.isSuccess()) {
                        handleResult(commonApiResult);
                    } else {
                        chatListView.stopRefresh();
                    }
                } else {
                    AppLogger.error(logTag, "resqonce is null");
                    DialogManager.dismissCurrent();
                    chatListView.stopRefresh();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                chatListView.stopRefresh();
            }

            private void handleResult(ApiCallResult<Object> res) {
                handleChatMessagesResponse(first, res.getDataString());
            }
        });
    }

/**
 * Builds the history query. messageId is the id of the oldest loaded message, or "0" when nothing
 * is loaded yet. Example: with contentsList empty, the map is sessionId, messageId "0" and
 * pageSize "20".
 */
private Map<String, String> buildQueryParams(){
    Map<String, String> queryMsg = new HashMap<>();
    queryMsg.put("sessionId", sessionId);
    if (contentsList.size() > 0) {
        queryMsg.put("messageId", contentsList.get(0).getId());
    } else {
        queryMsg.put("messageId", "0");
    }
    queryMsg.put("pageSize", pageSize + "");
    return queryMsg;
}

    /**
     * Parses the page and puts it in front of the current list. The result scrolls to just past
     * the new page on a top refresh, or to the bottom otherwise. A null response only stops the
     * refresh.
     */
    private void handleChatMessagesResponse(int first, String response) {
        if (response == null) {
                chatListView.stopRefresh();
        } else {
            try {
                JSONObject object = null;
                object = new JSONObject(response);
                // The data string must be a JSON object whose "data" value is a JSON array of
                // messages. Anything else ends in the JSONException branch and a toast.
                JSONArray array2 = new JSONArray(object.getString("data"));
                List<ForumChatsContents> msg = new ArrayList<>();
                List<ForumChatsContents> contentList = new ArrayList<>();
                for (int i = 0; i < array2.length(); i++) {
                    String forumChats = array2.optString(i);
                    Gson json = new Gson();
                    ForumChatsContents contents = json.fromJson(forumChats
                            , new TypeToken<ForumChatsContents>() {
                            }.getType());
                    // A picture message (filetype 3) has its body decoded as a ForumChatsPic,
                    // unless the body is empty or starts with "[". Those bodies are left as raw
                    // text.
                    if (contents.getFiletype() == 3 && !contents.getBody().isEmpty()) {
                        if (!contents.getBody().startsWith("["))
                            contents.setForumChatsPic(json.fromJson(contents.getBody()
                                    , new TypeToken<ForumChatsPic>() {
                                    }.getType()));
                    }
                    //   加self 是1 加other 是0
                    if (contents.getFrom().equals(PrefsUtil.getUser(context3).getUserInfo().getId())) {
                        contents.setDataType(1);
                    } else {
                        contents.setDataType(0);
                    }

                    msg.add(contents);
                }
                // New page first, then the existing list, so the order stays oldest to newest.
                // Example: 20 fetched in front of 15 held gives 35, with the fetched oldest at
                // index 0.
                contentList.addAll(msg);
                contentList.addAll(contentsList);
                contentsList = contentList;
                // When both the server and the local list are empty, a local greeting from the
                // peer is shown instead of a blank screen.
                if (contentsList.size() <= 0) {
                    ForumChatsContents contents = createWelcomeMessage();
                    contentsList.add(contents);
                }
                chatsAdapter.setContents(contentsList);
                // Example: after 20 older messages are put in front, the selection goes to index
                // 21.
                chatListView.setSelection(msg.size() + 1);
                chatListView.stopRefresh();
            } catch (JSONException e) {
                e.printStackTrace();
                chatListView.stopRefresh();
                DialogUtil.showToastWithDuration(context, "加载失败");
            }
            // Runs even after a parse failure. On anything but a top refresh, the list jumps to
            // its last position.
            if (first != 1) {
                chatListView.setSelection(chatsAdapter.getContents().size());
            }
        }
    }



    /**
     * The two entries for the add-picture pager, filled by initPicMenuItems.
     */
    private List<AddItemModel> picMenuItems = new ArrayList<>();

    /**
     * Each call adds two more items, for gallery and camera. It is called once, from initViews.
     */
    private void initPicMenuItems() {
        int[] codes = {0, 1};
        String[] titles = {"照片", "拍照"};
        int[] imgIds = {R.drawable.chat_pic, R.drawable.chat_camera};
        for (int i = 0; i < codes.length; i++) {
            AddItemModel item = new AddItemModel();
            item.setCode(codes[i]);
            item.setTitle(titles[i]);
            item.setImgId(imgIds[i]);
            this.picMenuItems.add(item);
        }
    }

    /**
     * Receives emoji picks and the emoji delete key from FacePager, and edits the input around the
     * current selection.
     */
    FacePager.OnFaceActionListener emojiListener = new FacePager.OnFaceActionListener() {
        @Override
        public void onFaceSelected(String alias) {
            // The alias replaces the selected range, and the cursor moves to just after it.
            // Example: text "hello" with selection 2..4 and alias "[s]" gives "he[s]o" with the
            // cursor at 5.
            if (alias != null) {
                int selectionStart = inputEditText.getSelectionStart();
                int selectionEnd = inputEditText.getSelectionEnd();
                AppLogger.info(logTag, "selection" + selectionStart + " selectionEnd" + selectionEnd);
                String body = inputEditText.getText().toString();
                String pre = body.substring(0, selectionStart);
                String sub = body.substring(selectionEnd);
                StringBuffer sb = new StringBuffer(pre).append(alias).append(sub);
                inputEditText.setText(sb.toString());
                AppLogger.info(logTag, "selection cur" + alias.length());
                inputEditText.setSelection(selectionStart + alias.length());
            }
        }

        // Works like backspace. A selected range is deleted. Otherwise one character before the
        // cursor is deleted, or two chars when they form a surrogate pair.
        @Override
        public void onDeleteClicked() {
            int selectionStart = inputEditText.getSelectionStart();
            int selectionEnd = inputEditText.getSelectionEnd();
            if (selectionStart != selectionEnd) {
                inputEditText.getText().delete(selectionStart, selectionEnd);
                return;
            }
            // With the cursor at position 0, there is nothing before it to delete.
            if (selectionStart <= 0) {

            } else {
                // At position 1 there is no room for a surrogate pair, so a single char is
                // removed.
                if (selectionStart > 1) {
                    String body = inputEditText.getText().toString();
                    char last = body.charAt(selectionStart - 1);
                    // a surrogate pair is removed as one character
                    if (Character.isLowSurrogate(last)) {
                        selectionStart--;
                    }
                }
                // Example: "a" plus an emoji pair with the cursor at 3. charAt(2) is a low
                // surrogate, so the start goes to 2 and then 1, and delete(1,3) removes the whole
                // emoji.
                selectionStart--;
                inputEditText.getText().delete(selectionStart, selectionEnd);
            }
        }
    };

    /**
     * Only afterTextChanged is used. The send button shows while there is any text; the
     * add-picture button shows when the input is empty.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (inputEditText.getText().toString().equals("") && inputEditText.getText().toString().isEmpty()) {
                sendButton.setVisibility(View.GONE);
                addPicButton.setVisibility(View.VISIBLE);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                addPicButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Only RESULT_OK results are used. When imagePicker accepts the result, the photo at photoPath
     * is uploaded with this activity's handler, and handlePicUploadResult is reached through what
     * 1000 in initHandler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (imagePicker != null) {
                if (imagePicker.handleActivityResult(requestCode, resultCode, data,context)) {
                    UploadTaskUtil.uploadPic(imagePicker.photoPath, handler, context);
                }
            }
        }
    }

    /**
     * Called by XListViewTopLoad on a pull at the top. The load is queued on the handler rather
     * than run inline.
     */
    @Override
    public void onTopRefresh() {
        handler.sendEmptyMessage(1);
    }

    /**
     * MyPushReceiver calls this when a chat push arrives while this screen is in front. The newest
     * page is loaded again from messageId "0"; the adapter keeps showing the old list until it
     * comes.
     */
    public void refreshChatMessages() {
        contentsList = new ArrayList<>();
        loadChatMessages(0);
    }

    /**
     * Sender ids mentioned in the text being sent. It is rebuilt on each send and cleared after a
     * non-empty send response.
     */
    private List<String> atUserIds = new ArrayList<>();

    /**
     * Sends one message. fileType "1" is text and "3" is a picture descriptor. The endpoint
     * depends on chatType: group posts go to insertGroup, and null, empty, personal and customer
     * go to insert. Any other type gets an empty url.
     */
    private void sendChatMessage(String fileType, String inputContent, String toUserId, boolean group) {
        final String url;

        Map<String, String> sendMsg = buildSendMessageParams(fileType, inputContent, toUserId, group);
        Gson json = new Gson();
        final String jsonStr = json.toJson(sendMsg);
        AppLogger.info(logTag, "jsonStr:" + jsonStr);
        if (chatType == null || chatType.isEmpty()) {
            url = "/chatMessage/insert";
        } else if (chatType.equals("group")) {
            url = "/chatMessage/insertGroup";
        } else if (chatType.equals("personal")) {
            url = "/chatMessage/insert";
        } else if (chatType.equals("customer")) {
            url = "/chatMessage/insert";
        } else {
            url = "";
        }
        InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, url, jsonStr, new MyAsyncHttpResponseHandler(context, url, jsonStr) {

            @Override
            public void onStart() {
                AppLogger.info(logTag, "post is Starting");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (chatType == null || chatType.isEmpty()) {
                } else if (chatType.equals("group")) {
                    AppLogger.info(logTag, "Success sendChatMessage group :\u3000" + new String(responseBody));
                } else if (chatType.equals("personal")) {
                    AppLogger.info(logTag, "Success sendChatMessage personal :\u3000" + new String(responseBody));
                } else if (chatType.equals("customer")) {
                    AppLogger.info(logTag, "Success sendChatMessage customer :\u3000" + new String(responseBody));
                }
                String responce = new String(responseBody);

                // When the response is non-empty, the input and mention list are cleared even if
                // the result reports failure. The reply is added to the list only on success.
                if (TextTool.isNotEmpty(responce)) {
                    ApiCallResult<Object> commonApiResult = ApiManagerUtil.getCommonApiResult(context, responce);
                    DialogManager.dismissCurrent();

                    inputEditText.setText("");
                    atUserIds.clear();
                    if (commonApiResult.isSuccess()) {
                        handleResult(commonApiResult);
                    }
                } else {
                    AppLogger.error(logTag, "resqonce is null");
                    DialogManager.dismissCurrent();
                }
            }

            // A network failure leaves the typed text in place and shows a send-failed toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                DialogUtil.showToastWithDuration(context, "发送失败");
            }

            private void handleResult(ApiCallResult<Object> res) {
                appendMessagesFromJson(res.getDataString());
            }


        });
    }

    /**
     * Builds the send body. isCustomService is "1" for customer chats and "2" for every other
     * non-empty type except group. Group chats and a missing type send no isCustomService. "group"
     * is "1" only when group is true.
     */
    private Map<String, String> buildSendMessageParams(String fileType, String inputContent, String toUserId, boolean group) {
        Map<String, String> sendMsg = new HashMap<>();
        sendMsg.put("from", PrefsUtil.getUser(context3).getUserInfo().getId());
        sendMsg.put("filetype", fileType);
        sendMsg.put("groupid", sessionId);
        sendMsg.put("to", toUserId);
        sendMsg.put("body", inputContent);
        if (group)
            sendMsg.put("group", "1");
        if (chatType == null || chatType.isEmpty()) {
        } else if (chatType.equals("customer")) {
            sendMsg.put("isCustomService", "1");
        } else if (!chatType.equals("group")) {
            sendMsg.put("isCustomService", "2");
        }
        return sendMsg;
    }

    /**
     * Parses messages the server returns after a send and adds them at the end of the list, then
     * scrolls to the bottom. A null response or malformed JSON leaves the list unchanged.
     */
    private void appendMessagesFromJson(String response) {
        JSONObject object = null;
        if (response != null) {
            try {
                object = new JSONObject(response);
                JSONArray array2 = new JSONArray(object.getString("data"));
                List<ForumChatsContents> contentList = new ArrayList<>();
                for (int i = 0; i < array2.length(); i++) {
                    String forumChats = array2.optString(i);
                    Gson json = new Gson();
                    ForumChatsContents contents = json.fromJson(forumChats, new TypeToken<ForumChatsContents>() {
                    }.getType());
                    // Name, avatar and gender come from the signed-in user's stored profile, not
                    // from the response. gender must be numeric text for parseInt.
                    contents.setUserName(PrefsUtil.getUser(context3).getUserInfo().getUserName());
                    contents.setImageUrl(PrefsUtil.getUser(context3).getUserInfo().getImageUrl());
                    contents.setGender(Integer.parseInt(PrefsUtil.getUser(context3).getUserInfo().getGender()));
                    if (contents.getFrom().equals(PrefsUtil.getUser(context3).getUserInfo().getId())) {
                        contents.setDataType(1);
                    } else {
                        contents.setDataType(0);
                    }
                    if (contents.getFiletype() == 3 && !contents.getBody().isEmpty()) {
                        if (!contents.getBody().startsWith("["))
                            contents.setForumChatsPic(json.fromJson(contents.getBody()
                                    , new TypeToken<ForumChatsPic>() {
                                    }.getType()));

                    }
                    contentList.add(contents);
                }
                // Added at the end because these are the newest messages, so the oldest-first
                // order and the paging cursor at index 0 are kept.
                contentsList.addAll(contentList);
                chatsAdapter.setContents(contentsList);
                chatListView.setSelection(contentsList.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the upload response. On success it builds the picture descriptor and sends it as a
     * chat message. Failure paths dismiss the dialog, and a failed send also shows a toast.
     */
    private void handlePicUploadResult(String jsonString) {
        // The progress dialog is closed first, whatever the outcome.
        DialogManager.dismissCurrent();
        AppLogger.info(logTag, jsonString);
        if (TextTool.isNotEmpty(jsonString)) {
            AppLogger.info(logTag, "Success pic :\u3000" + jsonString);

            ApiCallResult<Object> commonApiResult = ApiManagerUtil.getCommonApiResult(context, jsonString);
            if (commonApiResult.isSuccess()) {
                DialogManager.showTipAndDismiss(commonApiResult.getMsg());

                try {
                    // The data string must hold a "files" array. If it is missing or malformed,
                    // the catch below shows the failure toast.
                    JSONObject picDetail = new JSONObject(commonApiResult.getDataString());
                    JSONArray jsonArray = picDetail.getJSONArray("files");
                    uploadedFileInfo = "";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Only the last entry of "files" survives the loop. With an empty array,
                        // the field stays empty.
                        uploadedFileInfo = jsonArray.getString(i);
                    }
                    // The descriptor is JSON that does not start with "[", so receivers decode it
                    // as a ForumChatsPic.
                    if (!uploadedFileInfo.isEmpty()) {
                        JSONObject object = new JSONObject();
                        object.put("name", uploadedFileInfo);
                        object.put("ext", "jpg");
                        object.put("type", "image/jpeg");
                        // size is the bitmap's in-memory byte count, not the file size. Example:
                        // 1080x1920 at 4 bytes per pixel gives 8294400, and imagesize becomes
                        // "1080x1920".
                        object.put("size", imagePicker.bitmap.getByteCount());
                        object.put("imagesize", imagePicker.bitmap.getWidth() + "x" + imagePicker.bitmap.getHeight());
                        object.put("url", "");
                        uploadedFileInfo = object.toString();
                    }
                    // Picture messages always go to toUserId with the group flag off, whatever the
                    // mentions.
                    if (!uploadedFileInfo.isEmpty()) {
                        sendChatMessage("3", uploadedFileInfo, toUserId, false);
                    } else {
                        DialogUtil.showToastWithDuration(context, "发送失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtil.showToastWithDuration(context, "发送失败");
                }
            } else {
                DialogManager.dismissCurrent();
            }
        } else {
            DialogManager.dismissCurrent();
        }
    }


    /**
     * Each missing extra yields null. chatType is compared with equals in initViews, so "type"
     * must be supplied.
     */
    private void readIntentExtras() {
        chatType = getIntent().getStringExtra("type");
        chatName = getIntent().getStringExtra("name");
        sessionId = getIntent().getStringExtra("sessionId");
        toUserId = getIntent().getStringExtra("to");
        imageUrl = getIntent().getStringExtra("imageUrl");
    }

    /**
     * Choice from the adapter's message menu. 0 adds a mention, 1 sends speak status "2" for the
     * sender, and 2 sends status "1".
     */
    private void onContentAction(int selected, ForumChatsContents content) {
        switch (selected) {
            case 0:

                // A name that is already mentioned is not added again. Example: "hi" with Ann
                // gives "hi@Ann " and the cursor at 7.
                if (!inputEditText.getText().toString().contains("@" + content.getUserName())) {
                    String atMember = inputEditText.getText().toString() + "@" + content.getUserName() + " ";
                    inputEditText.setText(atMember);
                    inputEditText.setSelection(atMember.length());
                }
                break;
            case 1:
                setSpeakStatus(content.getFrom(), "2");
                break;
            case 2:
                setSpeakStatus(content.getFrom(), "1");
                break;
        }
    }

    /**
     * Posts the user id, status and session to /chat/setSpeakStatus. The success handler changes
     * no local state, so the list is not refreshed afterwards.
     */
    private void setSpeakStatus(String userId, String status) {
        Map<String, String> speakStatus = buildSpeakStatusParams(userId, status);
        Gson json = new Gson();
        final String jsonStr = json.toJson(speakStatus);
        AppLogger.info(logTag, "jsonStr:" + jsonStr);
        String url = "/chat/setSpeakStatus";
        InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, url, jsonStr, new MyAsyncHttpResponseHandler(context, url, jsonStr) {

            @Override
            public void onStart() {
                AppLogger.info(logTag, "post is Starting");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AppLogger.info(logTag, "Success setSpeakStatus :\u3000" + new String(responseBody));
                String responce = new String(responseBody);
                if (TextTool.isNotEmpty(responce)) {
                    ApiCallResult<Object> commonApiResult = ApiManagerUtil.getCommonApiResult(context, responce);
                    DialogManager.dismissCurrent();
                    if (commonApiResult.isSuccess()) {
                        handleResult(commonApiResult);
                    }
                } else {
                    AppLogger.error(logTag, "resqonce is null");
                    DialogManager.dismissCurrent();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                DialogManager.dismissCurrent();
            }

            private void handleResult(ApiCallResult<Object> res) {
            }
        });
    }

    /**
     * The session comes from the intent extra, so the status applies within this conversation
     * only.
     */
    private Map<String, String> buildSpeakStatusParams(String userId, String status) {
        Map<String, String> speakStatus = new HashMap<>();
        speakStatus.put("sessionId", sessionId);
        speakStatus.put("userId", userId);
        speakStatus.put("status", status);
        return speakStatus;
    }

    /**
     * The receiver is unregistered in onDestroy, which pairs with this registration.
     */
    private void registerPushReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("push_get_message");
        context.registerReceiver(pushReceiver, filter);
    }
    @Override
    protected void onDestroy() {
        if (pushReceiver!=null) {
            //注销广播
            unregisterReceiver(pushReceiver);
        }
        super.onDestroy();
    }
    /**
     * Pairs of lists for the three notice sources: chats, system and service. The MessageNotice
     * list holds unread records as read from storage; the MessageChatsNotice list pairs each
     * record with its parsed message.
     */
    private ArrayList<MessageNotice> unreadChatMsgs = new ArrayList<>();
    private ArrayList<MessageChatsNotice> chatMsgNotices = new ArrayList<>();
    private ArrayList<MessageNotice> unreadSysMsgs = new ArrayList<>();
    private ArrayList<MessageChatsNotice> sysMsgNotices = new ArrayList<>();
    private ArrayList<MessageNotice> unreadServiceMsgs = new ArrayList<>();
    private ArrayList<MessageChatsNotice> serviceMsgNotices = new ArrayList<>();
    /**
     * On each push the three unread sources are read again, and notices for this session are added
     * at the end of the list.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "push_get_message":
                    // Each notice list is cleared before conversion, so the same notice is not
                    // appended twice. The raw unread lists are refilled by the load calls.
                    chatMsgNotices.clear();
                    loadUnreadChatMsgs(unreadChatMsgs, "2099-12-30 23:59:59");
                    convertChatNotices(chatMsgNotices);
                    sysMsgNotices.clear();
                    loadUnreadSysMsgs(unreadSysMsgs, "2099-12-30 23:59:59");
                    convertSysNotices(sysMsgNotices);
                    serviceMsgNotices.clear();
                    loadUnreadServiceMsgs(unreadServiceMsgs, "2099-12-30 23:59:59");
                    convertServiceNotices(serviceMsgNotices);
                    break;
            }
        }
    };


    /**
     * Reads unread chat records up to latestInsertTime and converts them into msgs through
     * MessageUtil.
     */
    private void loadUnreadChatMsgs(ArrayList<MessageNotice> msgs, String latestInsertTime) {
        MessageUtil.msgsSys2Notice(MessageUtil.readMsgsUnReadChats(context, latestInsertTime), msgs, context);
    }

    /**
     * Each record's content is parsed as a ForumChatsContents, and its title is parsed as JSON
     * with gender, userName and imageUrl. If the title fails to parse, those fields stay unset and
     * the notice is still kept. Afterwards mergeChatNotices picks out this session's entries.
     */
    private void convertChatNotices(ArrayList<MessageChatsNotice> chatMsgNotices) {
        for (int i = 0; i < unreadChatMsgs.size(); i++) {
            MessageChatsNotice chatMsgNotice = new MessageChatsNotice();
            chatMsgNotice.setMessageNotice(unreadChatMsgs.get(i));
            ForumChatsContents chatsContents = new ForumChatsContents();
            chatsContents = new Gson().fromJson(chatMsgNotice.getMessageNotice().getDat().getContent(),
                    new TypeToken<ForumChatsContents>() {
                    }.getType());
            // The sender is compared with the signed-in user's id: 1 marks own messages and 0
            // marks others.
            if (chatsContents.getFrom().equals(PrefsUtil.getUser(context3).getUserInfo().getId())) {
                chatsContents.setDataType(1);
            } else {
                chatsContents.setDataType(0);
            }
            try {
                JSONObject object = new JSONObject(chatMsgNotice.getMessageNotice().getDat().getTitle());
                chatsContents.setGender(object.getInt("gender"));
                chatsContents.setUserName(object.getString("userName"));
                chatsContents.setImageUrl(object.getString("imageUrl"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            chatMsgNotice.setMessageNotice(unreadChatMsgs.get(i));
            chatMsgNotice.setChatsContents(chatsContents);
            chatMsgNotices.add(chatMsgNotice);
        }
        mergeChatNotices();
    }

    /**
     * Adds this session's notices to the list and marks them read, one by one and then as a batch
     * of ids. Notices for other sessions are left unread.
     */
    private void mergeChatNotices() {
        List<ForumChatsContents> receivedList = new ArrayList<>();
        List<String> readedList = new ArrayList<>();
        // The walk goes from the last index down, so matching notices are added in reverse of
        // their order in chatMsgNotices.
        for (int i = chatMsgNotices.size() - 1; i >= 0; i--) {
            if (chatMsgNotices.get(i).getChatsContents().getGroupid().equals(sessionId)) {
                receivedList.add(chatMsgNotices.get(i).getChatsContents());
                MessageUtil.updateMsgReaded(chatMsgNotices.get(i).getMessageNotice().getBase().getId(), context);
                readedList.add(chatMsgNotices.get(i).getMessageNotice().getBase().getId());
            }
        }

        // Passed to updateMsgSys2, which takes a callback. Nothing follows the batch update.
        MessageUtil.AfterSuceessListener listener = new MessageUtil.AfterSuceessListener() {
            @Override
            public void afterSuceessDo() {
            }
        };
        MessageUtil.updateMsgSys2(context, listener, false, readedList, false);
        // Read before setContents. The list scrolls to the bottom only if the adapter was already
        // ready before this merge.
        boolean isReady = chatsAdapter.isReady();
        contentsList.addAll(receivedList);
        chatsAdapter.setContents(contentsList);
        if (isReady) {
            chatListView.setSelection(contentsList.size());
        }
    }
    /**
     * Same as loadUnreadChatMsgs but for system records. initViews also calls it for the first
     * view.
     */
    private void loadUnreadSysMsgs(ArrayList<MessageNotice> sysMsgs, String latestInsertTime) {
        MessageUtil.msgsSys2Notice(MessageUtil.readMsgsUnReadChatsSys(context, latestInsertTime), sysMsgs, context);
    }

    /**
     * System notices are always dataType 2, whoever sent them. Otherwise they are parsed like chat
     * notices.
     */
    private void convertSysNotices(ArrayList<MessageChatsNotice> sysMsgNotices) {
        for (int i = 0; i < unreadSysMsgs.size(); i++) {
            MessageChatsNotice sysChatMsgNotice = new MessageChatsNotice();
            sysChatMsgNotice.setMessageNotice(unreadSysMsgs.get(i));
            ForumChatsContents chatsContents = new ForumChatsContents();
            chatsContents = new Gson().fromJson(sysChatMsgNotice.getMessageNotice().getDat().getContent(),
                    new TypeToken<ForumChatsContents>() {
                    }.getType());
            // Unlike the chat and service converters, the sender is not checked here.
            chatsContents.setDataType(2);
            try {
                JSONObject object = new JSONObject(sysChatMsgNotice.getMessageNotice().getDat().getTitle());
                chatsContents.setGender(object.getInt("gender"));
                chatsContents.setUserName(object.getString("userName"));
                chatsContents.setImageUrl(object.getString("imageUrl"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sysChatMsgNotice.setMessageNotice(unreadSysMsgs.get(i));
            sysChatMsgNotice.setChatsContents(chatsContents);
            sysMsgNotices.add(sysChatMsgNotice);
        }
        mergeSysNotices();
    }

    /**
     * The same merge as mergeChatNotices, applied to sysMsgNotices.
     */
    private void mergeSysNotices() {
        List<ForumChatsContents> receivedList = new ArrayList<>();
        List<String> readedList = new ArrayList<>();
        for (int i = sysMsgNotices.size() - 1; i >= 0; i--) {
            if (sysMsgNotices.get(i).getChatsContents().getGroupid().equals(sessionId)) {
                receivedList.add(sysMsgNotices.get(i).getChatsContents());
                MessageUtil.updateMsgReaded(sysMsgNotices.get(i).getMessageNotice().getBase().getId(), context);
                readedList.add(sysMsgNotices.get(i).getMessageNotice().getBase().getId());
            }
        }

        MessageUtil.AfterSuceessListener listener = new MessageUtil.AfterSuceessListener() {
            @Override
            public void afterSuceessDo() {
            }
        };
        MessageUtil.updateMsgSys2(context, listener, false, readedList, false);
        boolean isReady = chatsAdapter.isReady();
        contentsList.addAll(receivedList);
        chatsAdapter.setContents(contentsList);
        if (isReady) {
            chatListView.setSelection(contentsList.size());
        }
    }
    /**
     * Reads unread service records up to latestInsertTime into serviceMsgs.
     */
    private void loadUnreadServiceMsgs(ArrayList<MessageNotice> serviceMsgs, String latestInsertTime) {
        MessageUtil.msgsSys2Notice(MessageUtil.readMsgsUnReadService(context, latestInsertTime), serviceMsgs, context);
    }

    /**
     * Parses service records the same way as chat notices, marking own messages 1 and others 0,
     * then merges them through mergeServiceNotices.
     */
    private void convertServiceNotices(ArrayList<MessageChatsNotice> serviceMsgNotices) {
        for (int i = 0; i < unreadServiceMsgs.size(); i++) {
            MessageChatsNotice serviceChatMsgNotice = new MessageChatsNotice();
            serviceChatMsgNotice.setMessageNotice(unreadServiceMsgs.get(i));
            ForumChatsContents chatsContents = new ForumChatsContents();
            chatsContents = new Gson().fromJson(serviceChatMsgNotice.getMessageNotice().getDat().getContent(),
                    new TypeToken<ForumChatsContents>() {
                    }.getType());
            if (chatsContents.getFrom().equals(PrefsUtil.getUser(context3).getUserInfo().getId())) {
                chatsContents.setDataType(1);
            } else {
                chatsContents.setDataType(0);
            }
            try {
                JSONObject object = new JSONObject(serviceChatMsgNotice.getMessageNotice().getDat().getTitle());
                chatsContents.setGender(object.getInt("gender"));
                chatsContents.setUserName(object.getString("userName"));
                chatsContents.setImageUrl(object.getString("imageUrl"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceChatMsgNotice.setMessageNotice(unreadServiceMsgs.get(i));
            serviceChatMsgNotice.setChatsContents(chatsContents);
            serviceMsgNotices.add(serviceChatMsgNotice);
        }
        mergeServiceNotices();
    }

    /**
     * The same merge as mergeChatNotices, applied to serviceMsgNotices.
     */
    private void mergeServiceNotices() {
        List<ForumChatsContents> receivedList = new ArrayList<>();
        List<String> readedList = new ArrayList<>();
        for (int i = serviceMsgNotices.size() - 1; i >= 0; i--) {
            if (serviceMsgNotices.get(i).getChatsContents().getGroupid().equals(sessionId)) {
                receivedList.add(serviceMsgNotices.get(i).getChatsContents());
                MessageUtil.updateMsgReaded(serviceMsgNotices.get(i).getMessageNotice().getBase().getId(), context);
                readedList.add(serviceMsgNotices.get(i).getMessageNotice().getBase().getId());
            }
        }

        MessageUtil.AfterSuceessListener listener = new MessageUtil.AfterSuceessListener() {
            @Override
            public void afterSuceessDo() {
            }
        };
        MessageUtil.updateMsgSys2(context, listener, false, readedList, false);
        boolean isReady = chatsAdapter.isReady();
        contentsList.addAll(receivedList);
        chatsAdapter.setContents(contentsList);
        if (isReady) {
            chatListView.setSelection(contentsList.size());
        }
    }
    /**
     * A local greeting that appears to come from toUserId, addressed to the signed-in user. Its id
     * is empty and its date is the current time; it is used only when the loaded list is empty.
     */
    private ForumChatsContents createWelcomeMessage() {
        ForumChatsContents contents = new ForumChatsContents();
        contents.setDataType(0);
        contents.setBody("您好，我是" + chatName + "，建议您将问题完整描述，我们会尽快为您解答。");
        contents.setCreatedate(DateUtil.getNowDateTime());
        contents.setFiletype(1);
        contents.setFrom(toUserId);
        contents.setFromavatar("");
        contents.setFromname("");
        contents.setGender(0);
        contents.setId("");
        contents.setImageUrl(imageUrl);
        contents.setIsdel("2");
        contents.setIsstatus("1");
        contents.setTo(PrefsUtil.getUser(context3).getUserInfo().getId());
        contents.setToavatar("");
        contents.setToname("");
        contents.setType("1");
        contents.setUserName(chatName);
        contents.setVersion("1");
        contents.setGroupid(sessionId);
        return contents;
    }
}
