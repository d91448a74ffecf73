/*
 * Runs a customer-service chat screen. On start it loads hot questions, then the staff list, then
 * the dialogue that yields the session group id, then the newest page of that group's messages,
 * and each step starts the next from its success handler. The shared messages list feeds the
 * adapter: fresh loads put the history first and then the hot-question card, the staff card and
 * any welcome rows; top-pull loads put older pages in front; sent and pushed messages go at the
 * end. Text, emoji and picture input all go through one send request whose echoed record is
 * appended. A Handler takes top-refresh requests (code 1) and upload response strings (code 1000),
 * and a broadcast receiver merges pushed notices for the current group.
 */
package com.welvezo.cvp.activity.customerservice;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.CustomerServiceContent;
import com.welvezo.cvp.entity.CustomerServiceHotQuestions;
import com.welvezo.cvp.entity.CustomerServiceInfo;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the input bar and as the list's top-load listener, so pulling
 * the list down pages in older messages through uiHandler.
 */
public class CustomerServiceActivity extends BaseActivity implements View.OnClickListener, XListViewTopLoad.TopLoadListener {

    private ImageButton backButton;
    private ImageView addPicButton, smileButton;
    private EditText inputEdit;
    private TextView sendButton;
    private FacePager emojiPicker;
    private AddItemPager mediaPicker;
    private XListViewTopLoad contentList;
    private CustomerServiceChatAdapter chatAdapter;
    private Context hostContext;
    /**
     * Track which bottom panel is open. onClick keeps at most one of them true, and onBackPressed
     * closes whichever is open before it finishes the screen.
     */
    private boolean emojiShown, pickerShown;
    private View emojiPanel, addPanel;
    /**
     * Gallery and camera helper. Its photoPath is read in onActivityResult for the upload, and its
     * bitmap is read in handlePicUploaded to describe the sent picture.
     */
    TakePhotoUtil imagePicker = new TakePhotoUtil(activity);
    AddItemPager.OnAddFaceSelectedListener pickerListener = new AddItemPager.OnAddFaceSelectedListener() {
        @Override
        public void onFaceSelected(int position) {
            // Positions match the codes built in initAddMenu: 0 opens the gallery and 1 the
            // camera. Any other position does nothing.
            switch (position){
                case 0:
                    imagePicker.pickGalleryPhoto();
                    break;
                case 1:
                    imagePicker.takeCameraPhoto();
                    break;
            }
        }
    };

    private Handler uiHandler;
    private String logTag = "CustomerServiceActivity";
    FacePager.OnFaceActionListener emojiListener = new FacePager.OnFaceActionListener() {
        @Override
        public void onFaceSelected(String emotion) {
            // Replaces the current selection, or inserts at the cursor when nothing is selected,
            // with the emoji text. Example: text "abcd" with selection 1..3 and a 3-char emotion
            // gives "a" + emotion + "d".
            if (emotion != null) {
                int start = inputEdit.getSelectionStart();
                int end = inputEdit.getSelectionEnd();
                AppLogger.info(logTag, "selection" + start + " selectionEnd" + end);

                // The whole text is rebuilt and set again rather than edited in place. setText
                // also fires inputWatcher, so the send button state follows the new text.
                String str = inputEdit.getText().toString();
                String prefix = str.substring(0, start);
                String suffix = str.substring(end);
                StringBuffer sb = new StringBuffer(prefix).append(emotion).append(suffix);
                inputEdit.setText(sb.toString());

                // The cursor goes right after the inserted text: in the example above, 1 + 3 = 4.
                int cur = start + emotion.length();
                AppLogger.info(logTag, "selection cur" + emotion.length());
                inputEdit.setSelection(cur);
            }
        }

        @Override
        public void onDeleteClicked() {
            int start = inputEdit.getSelectionStart();
            int end = inputEdit.getSelectionEnd();
            // A non-empty selection is removed whole. min and max order the two ends, because the
            // selection start can lie after its end.
            if (start != end) {
                inputEdit.getText().delete(Math.min(start, end), Math.max(start, end));
            } else if (start > 0) {
                // 光标前是代理对的低位字符时多删一个字符
                if (start > 1 && Character.isLowSurrogate(inputEdit.getText().toString().charAt(start - 1))) {
                    start--;
                }

                // Without a selection, only the char before the cursor goes.
                start--;
                // Example: the cursor is at 5 after an emoji whose two chars sit at 3 and 4. Char
                // 4 is a low surrogate, so start drops to 4 and then to 3, and delete(3, 5)
                // removes the whole pair. end stays at the old cursor.
                inputEdit.getText().delete(start, end);
            }
        }
    };


    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Send is enabled whenever the box holds any characters. Whitespace-only text still
            // enables it; onClick trims and rejects that case with a toast.
            if (inputEdit.getText().toString().equals("") || inputEdit.getText().toString().isEmpty()) {
                sendButton.setTextColor(Color.parseColor("#a3a3a3"));
                sendButton.setEnabled(false);
            } else {
                sendButton.setTextColor(Color.parseColor("#ff79C94C"));
                sendButton.setEnabled(true);
            }
        }
    };

    /**
     * Rows the adapter shows. Item 0 supplies the paging cursor in buildChatParams. After a fresh
     * load the tail holds the card rows and welcome rows, and later sends and pushes are appended
     * after them.
     */
    private List<CustomerServiceContent> messages = new ArrayList<>();
    private List<AddItemModel> addMenuItems = new ArrayList<>();
    /**
     * Card rows filled in by showHotQuestions (data type 2) and showStaffList (data type 3). The
     * same two objects are appended again on every fresh load.
     */
    private CustomerServiceContent hotQuestionsContent = new CustomerServiceContent();
    private CustomerServiceContent staffListContent = new CustomerServiceContent();
    /**
     * Greeting rows added each time the user picks a staff member. Entries accumulate across
     * picks, and all of them are appended on each fresh load.
     */
    private List<CustomerServiceContent> welcomeMessages = new ArrayList<>();
    /**
     * Session id set from loadDialogue's response. It is empty until then, and it serves as
     * sessionId for paging, as groupid for sends and as the filter for notices.
     */
    private String groupId = "";
    /**
     * Staff member that messages go to. It is restored from prefs, picked at random in
     * showStaffList, or set by tapping a staff card.
     */
    private String customerId = "";
    private String customerAvatar = "";
    private String customerName = "";
    /**
     * Scratch value in handlePicUploaded: first the uploaded file name, then the JSON descriptor
     * that is sent.
     */
    private String uploadedFileInfo;
    private String userId = "";
    /**
     * onResume and the push receiver fill systemNotices from stored unread messages, and
     * buildChatNotices wraps each notice with its parsed chat content into chatNotices.
     */
    private ArrayList<MessageNotice> systemNotices = new ArrayList<>();
    private ArrayList<MessageChatsNotice> chatNotices = new ArrayList<>();
    /**
     * Sent as a string with each history request.
     */
    private int pageSize = 20;

    @Override
    public int getLayoutId() {
        return R.layout.activity_customer_service;
    }

    @Override
    public void initViews() {
        hostContext = this;
        userId = PrefsUtil.getUser(hostContext).getUserInfo().getId();
        backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
        TitleBarUtil.setTitle(activity, "在线客服");
        addPicButton = (ImageView) findViewById(R.id.iv_customer_service_addpic);
        smileButton = (ImageView) findViewById(R.id.iv_customer_service_smile);
        inputEdit = (EditText) findViewById(R.id.et_customer_service_ask);
        sendButton = (TextView) findViewById(R.id.tv_customer_service_ask);
        emojiPanel = findViewById(R.id.add_customer_service_tool);
        contentList = (XListViewTopLoad) findViewById(R.id.xlv_customer_service_content);
        contentList.setPullRefreshEnable(true);
        contentList.setXListViewTopLoadListener(this);
        addPanel = findViewById(R.id.add_customer_service_add);

        chatAdapter = new CustomerServiceChatAdapter(hostContext, contentList);
        contentList.setAdapter(chatAdapter);
        inputEdit.addTextChangedListener(inputWatcher);

        registerPushReceiver();

        // Closed by DialogManager.dismissCurrent in whichever response handler runs first in the
        // startup chain.
        DialogManager.showProgress(hostContext);
        loadHotQuestions();
        initAddMenu();
        initHandler();
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        addPicButton.setOnClickListener(this);
        smileButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputEdit.setOnClickListener(this);
        // Picking a staff member saves the choice in prefs, so showStaffList reuses it on later
        // visits. It then reloads the dialogue for the new pair and queues a greeting that the
        // next fresh load appends.
        chatAdapter.setInfoClickListener(new CustomerServiceChatAdapter.OnCustomerServiceClickListener() {
            @Override
            public void onInfoClick(int position, CustomerServiceInfo info) {
                PrefsUtil.putString(hostContext, "customer_id", info.getId());
                PrefsUtil.putString(hostContext, "customer_name", info.getUserName());
                customerAvatar = info.getImageUrl();
                customerName = info.getUserName();
                customerId = info.getId();
                loadDialogue();
                inputEdit.setHint("请输入要问" + customerName + "的内容");
                welcomeMessages.add(createWelcomeContent());
            }
        });

        // Tapping a hot question posts its answer. The success path only dismisses the dialog, so
        // the list is not changed.
        chatAdapter.setHotQuestionClickListener(new CustomerServiceChatAdapter.OnHotQuestionClickListener() {
            @Override
            public void onHotQuestionClick(int position, CustomerServiceHotQuestions hotQuestion) {
                sendHotAnswer(hotQuestion.getAnswer());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_ib_left:
                finish();
                break;
            case R.id.iv_customer_service_smile:
                // The emoji pager is built on first use and reused after that.
                if (emojiPicker == null) {
                    emojiPicker = new FacePager(activity, emojiPanel);
                    emojiPicker.setListener(emojiListener);
                }
                addPanel.setVisibility(View.GONE);

                // When the emoji panel is open, closing it restores the smile icon and brings the
                // keyboard back. When it is closed, the keyboard is hidden, the keyboard icon
                // shows and the picker panel is closed.
                if (emojiShown) {
                    emojiShown = false;
                    emojiPanel.setVisibility(View.GONE);
                    smileButton.setImageResource(R.drawable.smail);
                    showKeyboard(activity);
                    pickerShown = false;
                    addPanel.setVisibility(View.GONE);
                } else {
                    hideKeyboard(activity);
                    emojiShown = true;
                    smileButton.setImageResource(R.drawable.jianpan);
                    emojiPanel.setVisibility(View.VISIBLE);
                    pickerShown = false;
                    addPanel.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_customer_service_addpic:
                // Built on first use with addMenuItems. initAddMenu has already filled that list
                // in initViews.
                if (mediaPicker == null) {
                    mediaPicker = new AddItemPager(activity, addPanel, addMenuItems);
                    mediaPicker.setListener(pickerListener);
                }

                if (pickerShown) {
                    pickerShown = false;
                    addPanel.setVisibility(View.GONE);
                    showKeyboard(activity);
                } else {
                    // Opening the picker closes the emoji panel first and resets its icon, so the
                    // two panels are never shown together.
                    if (emojiShown) {
                        emojiShown = false;
                        emojiPanel.setVisibility(View.GONE);
                        smileButton.setImageResource(R.drawable.smail);
                        hideKeyboard(activity);
                        pickerShown = true;
                        addPanel.setVisibility(View.VISIBLE);
                    } else {
                        pickerShown = true;
                        hideKeyboard(activity);
                        addPanel.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.et_customer_service_ask:
                if (emojiShown || pickerShown) {
                    hideKeyboard(hostContext);
                }
                break;
            case R.id.tv_customer_service_ask:
                // The text is trimmed before the empty check and is sent trimmed as type "1". The
                // box is cleared only once the server answers.
                String msg = inputEdit.getText().toString().trim();
                if (msg.isEmpty()) {
                    DialogUtil.showToastWithDuration(context, "内容不能为空");
                } else {
                    sendChatMessage("1", msg, userId, customerId);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel first, emoji before picker. Only when both are closed does it
        // finish.
        if (emojiShown) {
            emojiShown = false;
            emojiPanel.setVisibility(View.GONE);
            smileButton.setImageResource(R.drawable.smail);
        } else if (pickerShown) {
            pickerShown = false;
            addPanel.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    //隐藏软键盘
    private void hideKeyboard(Context context) {
        try {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The context is cast to Activity. getCurrentFocus returns null when no view has
            // focus, and the catch turns that, or any other failure, into a log line.
            manager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
            AppLogger.errorWithThrowable(logTag, "hideInputManager Catch error,skip it!", ex);
        }
    }

    private void showKeyboard(Context context) {
        try {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state, so it shows the keyboard only if the
            // keyboard is hidden at that moment.
            manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
            AppLogger.errorWithThrowable(logTag, "hideInputManager Catch error,skip it!", ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the picker accepts the result, the photo at photoPath is uploaded. uploadPic gets
        // uiHandler, whose code 1000 passes a JSON string on to handlePicUploaded.
        if (imagePicker != null && imagePicker.handleActivityResult(requestCode, resultCode, data, context)) {
            AppLogger.info(logTag, "data : " + data);
            UploadTaskUtil.uploadPic(imagePicker.photoPath, uiHandler, context);
        }
    }

    /**
     * mode 0 is a fresh load that replaces the history; mode 1 is a top-pull that puts an older
     * page in front of the current rows.
     */
    private void loadChatMessages(final int mode) {
        Map<String, String> params = buildChatParams();
        // A fresh load always asks for the newest page of the current session.
        if (mode == 0) {
            params.put("messageId", "0");
        }

        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        AppLogger.info(logTag, "jsonStr:" + jsonStr);

        InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/chat/queryChatMessage", jsonStr, new MyAsyncHttpResponseHandler(context, "/chat/queryChatMessage", jsonStr) {
            @Override
            public void onStart() {
                AppLogger.info(logTag, "post is Starting");
                // Only a top-pull opens a progress dialog here; the response handlers close it.
                if (mode == 1) {
                    DialogManager.showProgress(hostContext);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AppLogger.info(logTag, "Success queryChatMessage :　" + new String(responseBody));
                String jsonStr = new String(responseBody);
                List<String> ids = new ArrayList<>();
                // Before rendering, each cached notice for this group is marked read and its id
                // collected, and updateMsgSys2 is then called with those ids.
                for (int i = 0; i < chatNotices.size(); i++) {
                    if (chatNotices.get(i).getChatsContents().getGroupid().equals(groupId)) {
                        MessageUtil.updateMsgReaded(chatNotices.get(i).getMessageNotice().getBase().getId(), context);
                        ids.add(chatNotices.get(i).getMessageNotice().getBase().getId());
                    }
                }

                MessageUtil.updateMsgSys2(context, new MessageUtil.AfterSuceessListener() {
                    @Override
                    public void afterSuceessDo() {

                    }
                }, false, ids, false);

                if (TextTool.isNotEmpty(jsonStr)) {
                    ApiCallResult<Object> ret = ApiManagerUtil.getCommonApiResult(context, jsonStr);
                    DialogManager.dismissCurrent();
                    // On a failed result the refresh spinner stops and the list is left unchanged.
                    if (ret.isSuccess()) {
                        handleResult(ret);
                    } else {
                        contentList.stopRefresh();
                    }
                } else {
                    AppLogger.error(logTag, "resqonce is null");
                    DialogManager.dismissCurrent();
                    contentList.stopRefresh();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                contentList.stopRefresh();
            }

            private void handleResult(ApiCallResult<Object> result) {
                showChatMessages(mode, result.getDataString());
            }
        });
    }

    /**
     * The cursor is the id of messages[0], or "0" when the list is empty. Example: a list starting
     * with a row whose id is m17 sends messageId m17 and pageSize "20".
     */
    private Map<String, String> buildChatParams() {
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", groupId);

        if (messages.size() > 0) {
            params.put("messageId", messages.get(0).getId());
        } else {
            params.put("messageId", "0");
        }
        params.put("pageSize", pageSize + "");
        return params;
    }

    /**
     * Parses the array under data. Each message is marked as mine (1) when its from equals userId
     * and as theirs (0) otherwise, and the page is then merged into messages as set by mode.
     */
    private void showChatMessages(int mode, String data) {
        if (data == null) {
            contentList.stopRefresh();
        } else {
            try {
                JSONObject obj = new JSONObject(data);
                JSONArray array = new JSONArray(obj.getString("data"));
                List<CustomerServiceContent> newMessages = new ArrayList<>();
                List<CustomerServiceContent> allMessages = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    String listStr = array.optString(i);
                    CustomerServiceContent s = new Gson().fromJson(listStr, new TypeToken<CustomerServiceContent>() {
                    }.getType());

                    // A file-type-3 body holding a JSON object is parsed into a picture
                    // descriptor. Empty bodies and bodies starting with "[" stay as plain text.
                    if (s.getFiletype() == 3) {
                        if (!s.getBody().isEmpty() && !s.getBody().startsWith("[")) {
                            s.setForumChatsPic(new Gson().fromJson(s.getBody(), new TypeToken<ForumChatsPic>() {
                            }.getType()));
                        }
                    }

                    if (s != null) {
                        if (s.getFrom().equals(PrefsUtil.getUser(hostContext).getUserInfo().getId())) {
                        }
                    }
                    if (s.getFrom().equals(userId)) {
                        s.setDataType(1);
                    } else {
                        s.setDataType(0);
                    }

                    newMessages.add(s);
                }

                // An empty top-pull keeps the list as it is, and a fresh load clears it. The new
                // page then goes in front of what remains. Example: existing [c, d] and new [a, b]
                // give [a, b, c, d].
                if (mode == 1 && newMessages.size() <= 0) {
                } else {
                    if (mode == 0) {
                        messages.clear();
                    }
                }
                allMessages.addAll(newMessages);
                allMessages.addAll(messages);
                messages = allMessages;

                // Only a fresh load adds the two card rows and the welcome rows after the history.
                if (mode == 0) {
                    chatAdapter.enableAutoLoad();
                    messages.add(hotQuestionsContent);
                    messages.add(staffListContent);
                    messages.addAll(welcomeMessages);
                }

                chatAdapter.setContents(messages);
                // Keeps the view at the seam of the merge. Example: a 20-row older page sets
                // position 21.
                contentList.setSelection(newMessages.size() + 1);
                contentList.stopRefresh();
            } catch (JSONException e) {
                e.printStackTrace();
                contentList.stopRefresh();
                DialogUtil.showToastWithDuration(context, "加载失败");
            }

            // A fresh load then jumps to the end, which overrides the selection above. A top-pull
            // keeps that selection. This also runs after a parse error.
            if (mode != 1) {
                contentList.setSelection(chatAdapter.getContents().size());
            }
        }
    }

    /**
     * First link of the startup chain. The request body is the JSON of an empty map, "{}".
     */
    private void loadHotQuestions() {
        HashMap<String, String> params = new HashMap<>();

        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        AppLogger.info(logTag, "jsonStr:" + jsonStr);

        InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/bbstopic/queryHotQuestion", jsonStr, new MyAsyncHttpResponseHandler(context, "/bbstopic/queryHotQuestion", jsonStr) {
            @Override
            public void onStart() {
                AppLogger.info(logTag, "post is Starting");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AppLogger.info(logTag, "Success queryHotQuestion :　" + new String(responseBody));
                String jsonStr = new String(responseBody);

                if (TextTool.isNotEmpty(jsonStr)) {
                    ApiCallResult<Object> ret = ApiManagerUtil.getCommonApiResult(context, jsonStr);
                    DialogManager.dismissCurrent();
                    // Only a successful result goes on to loadStaffList. Any other outcome ends
                    // the chain, and no history is loaded.
                    if (ret.isSuccess()) {
                        handleResult(ret);
                    }
                } else {
                    AppLogger.error(logTag, "resqonce is null");
                    DialogManager.dismissCurrent();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // A failed request stops the list's refresh spinner.
                contentList.stopRefresh();
            }

            private void handleResult(ApiCallResult<Object> result) {
                showHotQuestions(result.getDataString());
            }
        });
    }

    /**
     * A parse error is printed and stops the chain, because loadStaffList is called only at the
     * end of the try block.
     */
    private void showHotQuestions(String data) {
        if (data != null) {
            try {
                JSONObject obj = new JSONObject(data);
                JSONArray array = new JSONArray(obj.getString("data"));
                List<CustomerServiceHotQuestions> hotQuestions = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    String listStr = array.optString(i);
                    CustomerServiceHotQuestions hq = new Gson().fromJson(listStr, new TypeToken<CustomerServiceHotQuestions>() {
                    }.getType());
                    hotQuestions.add(hq);
                }
                // Data type 2 marks this row as the hot-question card for the adapter.
                hotQuestionsContent.setDataType(2);
                hotQuestionsContent.setCustomerServiceHotQuestions(hotQuestions);
                loadStaffList();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Second link of the chain, also posted with an empty JSON body. Only a successful result
     * continues to showStaffList.
     */
    private void loadStaffList() {
        HashMap<String, String> params = new HashMap<>();
        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        AppLogger.info(logTag, "jsonStr:" + jsonStr);
        InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/staff/queryCustomServiceList", jsonStr, new MyAsyncHttpResponseHandler(context, "/staff/queryCustomServiceList", jsonStr) {
            @Override
            public void onStart() {
                AppLogger.info(logTag, "post is Starting");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AppLogger.info(logTag, "Success queryCustomServiceList :　" + new String(responseBody));
                String jsonStr = new String(responseBody);
                if (TextTool.isNotEmpty(jsonStr)) {
                    ApiCallResult<Object> ret = ApiManagerUtil.getCommonApiResult(context, jsonStr);
                    DialogManager.dismissCurrent();
                    if (ret.isSuccess()) {
                        handleResult(ret);
                    }
                } else {
                    AppLogger.error(logTag, "resqonce is null");
                    DialogManager.dismissCurrent();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }

            private void handleResult(ApiCallResult<Object> result) {
                showStaffList(result.getDataString());
            }
        });
    }

    private void showStaffList(String data) {
        if (data != null) {
            try {
                JSONObject obj = new JSONObject(data);
                JSONArray array = new JSONArray(obj.getString("data"));
                List<CustomerServiceInfo> staffList = new ArrayList<>();
                // The shuffle works on a copy, so the staff card keeps the server's order while a
                // random member is still picked.
                List<CustomerServiceInfo> tempList = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    String listStr = array.optString(i);
                    CustomerServiceInfo info = new Gson().fromJson(listStr, new TypeToken<CustomerServiceInfo>() {
                    }.getType());
                    staffList.add(info);
                    tempList.add(info);
                }
                staffListContent.setDataType(3);
                staffListContent.setCustomerServiceInfos(staffList);

                customerId = PrefsUtil.getString(context, "customer_id");
                customerName = PrefsUtil.getString(context, "customer_name");

                // When no choice is stored, a random staff member is picked and saved, and later
                // visits reuse that one. An empty array makes get(0) throw, and the catch then
                // stops the chain before loadDialogue.
                if (customerId == null || customerId.isEmpty()) {
                    Collections.shuffle(tempList);
                    customerId = tempList.get(0).getId();
                    customerAvatar = tempList.get(0).getImageUrl();
                    customerName = tempList.get(0).getUserName();
                    PrefsUtil.putString(hostContext, "customer_id", customerId);
                    PrefsUtil.putString(hostContext, "customer_name", customerName);
                }

                loadDialogue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTopRefresh() {
        uiHandler.sendEmptyMessage(1);
    }

    /**
     * Asks for the conversation between userId and customerId with type "4". The first entry's
     * groupid becomes the session id and starts a fresh history load.
     */
    private void loadDialogue() {
        Map<String, String> params = new HashMap<>();
        params.put("from", userId);
        params.put("to", customerId);
        params.put("type", "4");

        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        AppLogger.info(logTag, "jsonStr:" + jsonStr);

        InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/chatMessage/queryDialogueInf", jsonStr, new MyAsyncHttpResponseHandler(context, "/chatMessage/queryDialogueInf", jsonStr) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                AppLogger.info(logTag, "Success" + new String(responseBody));
                String jsonStr = new String(responseBody);
                if (TextTool.isNotEmpty(jsonStr)) {
                    ApiCallResult<Object> ret = ApiManagerUtil.getCommonApiResult(context, jsonStr);
                    if (ret.isSuccess()) {
                        handleResult(ret);
                    }
                } else {
                    AppLogger.error(logTag, "resqonce is null");
                    DialogManager.dismissCurrent();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // On failure, an ApiCallResult that the base handler may still hold is handled the
                // same way as on success.
                if (this.getApiCallResult() != null) {
                    handleResult(this.getApiCallResult());
                }
            }

            private void handleResult(ApiCallResult<Object> result) {
                try {
                    JSONObject obj = new JSONObject(result.getDataString());
                    String data = obj.getString("data");
                    JSONArray array = new JSONArray(data);
                    // Only the first entry is read. An empty array makes optString return "", new
                    // JSONObject then throws, and the catch leaves groupId unchanged.
                    String listStr = array.optString(0);

                    JSONObject json = new JSONObject(listStr);
                    groupId = json.getString("groupid");
                    loadChatMessages(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared by text sends (type "1") and picture sends (type "3"). The server's echoed record is
     * drawn by showSentMessage.
     */
    private void sendChatMessage(final String type, final String body, final String from, final String to) {
        Map<String, String> params = buildSendParams(type, body, from, to);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        AppLogger.info(logTag, "jsonStr:" + jsonStr);

        InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/chatMessage/insert", jsonStr, new MyAsyncHttpResponseHandler(context, "/chatMessage/insert", jsonStr) {
            @Override
            public void onStart() {
                AppLogger.info(logTag, "post is Starting");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AppLogger.info(logTag, "Success sendChatMessage = " + new String(responseBody));
                String jsonStr = new String(responseBody);
                if (TextTool.isNotEmpty(jsonStr)) {
                    ApiCallResult<Object> ret = ApiManagerUtil.getCommonApiResult(context, jsonStr);
                    DialogManager.dismissCurrent();
                    // The input is cleared on any non-empty response, even when the result reports
                    // a failure.
                    inputEdit.setText("");
                    if (ret.isSuccess()) {
                        handleResult(ret);
                    }
                } else {
                    AppLogger.error(logTag, "resqonce is null");
                    DialogManager.dismissCurrent();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                DialogUtil.showToastWithDuration(context, "发送失败");
            }

            private void handleResult(ApiCallResult<Object> result) {
                showSentMessage(from, result.getDataString());
            }
        });
    }

    /**
     * isCustomService is always "1" for this screen. groupid is whatever loadDialogue last set,
     * which is empty before it answers.
     */
    private Map<String, String> buildSendParams(String type, String body, String from, String to) {
        Map<String, String> params = new HashMap<>();

        params.put("from", from);
        params.put("filetype", type);
        params.put("groupid", groupId);
        params.put("to", to);
        params.put("body", body);
        params.put("isCustomService", "1");

        return params;
    }

    private void showSentMessage(String fromId, String data) {
        if (data != null) {
            try {
                JSONObject obj = new JSONObject(data);
                JSONArray array = new JSONArray(obj.getString("data"));
                List<CustomerServiceContent> newMessages = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    String listStr = array.optString(i);
                    CustomerServiceContent s = new Gson().fromJson(listStr, new TypeToken<CustomerServiceContent>() {
                    }.getType());

                    // When the sender is the logged-in user, the name, avatar and gender come from
                    // the stored profile and the row is drawn on the user's side. Otherwise the
                    // chosen staff member's name and avatar are used.
                    if (fromId.equals(PrefsUtil.getUser(hostContext).getUserInfo().getId())) {
                        s.setUserName(PrefsUtil.getUser(hostContext).getUserInfo().getUserName());
                        s.setImageUrl(PrefsUtil.getUser(hostContext).getUserInfo().getImageUrl());
                        s.setGender(Integer.parseInt(PrefsUtil.getUser(hostContext).getUserInfo().getGender()));
                        s.setDataType(1);
                    } else {
                        s.setUserName(customerName);
                        s.setImageUrl(customerAvatar);
                        s.setDataType(0);
                    }

                    // Same picture-body handling as in showChatMessages, so sent pictures render
                    // like loaded ones.
                    if (s.getFiletype() == 3) {
                        if (!s.getBody().isEmpty() && !s.getBody().startsWith("[")) {
                            s.setForumChatsPic(new Gson().fromJson(s.getBody(), new TypeToken<ForumChatsPic>() {
                            }.getType()));
                        }
                    }

                    newMessages.add(s);
                }
                chatAdapter.enableAutoLoad();
                // Echoed rows go after any card and welcome rows, and the list then scrolls to the
                // end.
                messages.addAll(newMessages);
                chatAdapter.setContents(messages);
                contentList.setSelection(messages.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void handlePicUploaded(String jsonStr) {
        DialogManager.dismissCurrent();
        AppLogger.info(logTag, jsonStr);
        if (TextTool.isNotEmpty(jsonStr)) {
            AppLogger.info(logTag, "Success pic :　" + jsonStr);
            ApiCallResult<Object> ret = ApiManagerUtil.getCommonApiResult(context, jsonStr);
            if (ret.isSuccess()) {
                // Shows the server's message, then turns the upload result into a picture message.
                DialogManager.showTipAndDismiss(ret.getMsg());
                try {
                    JSONObject json = new JSONObject(ret.getDataString());
                    JSONArray arrays = json.getJSONArray("files");
                    // Only the last entry in "files" is kept. With an empty array the field stays
                    // empty and nothing is sent.
                    uploadedFileInfo = "";
                    for (int i = 0; i < arrays.length(); i++) {
                        uploadedFileInfo = arrays.getString(i);
                    }
                    // The file name is wrapped in a descriptor that takes its size from the
                    // bitmap's byte count and its imagesize as width x height. Example: a 1080 by
                    // 1920 bitmap gives "1080x1920". url is left empty.
                    if (!uploadedFileInfo.isEmpty()) {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("name", uploadedFileInfo);
                        jsonObj.put("ext", "jpg");
                        jsonObj.put("type", "image/jpeg");
                        jsonObj.put("size", imagePicker.bitmap.getByteCount());
                        jsonObj.put("imagesize", imagePicker.bitmap.getWidth()
                                + "x" + imagePicker.bitmap.getHeight());
                        jsonObj.put("url", "");
                        uploadedFileInfo = jsonObj.toString();
                    }
                    // The descriptor goes out as a type "3" message. An empty value here means the
                    // files array had no entries.
                    if (!uploadedFileInfo.isEmpty()) {
                        sendChatMessage("3", uploadedFileInfo, userId, customerId);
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

    private void initAddMenu() {
        // codes, titles and icons are parallel arrays. Their order must match the positions that
        // pickerListener switches on: 0 gallery, 1 camera.
        int[] codes = new int[]{0, 1};
        String[] titles = new String[]{"图库", "拍照"};
        int[] imgIds = new int[]{R.drawable.photo, R.drawable.camera_d};

        for (int i = 0; i < codes.length; i++) {
            AddItemModel m = new AddItemModel();
            m.setCode(codes[i]);
            m.setTitle(titles[i]);
            m.setImgId(imgIds[i]);
            addMenuItems.add(m);
        }
    }

    private void initHandler() {
        // The no-argument Handler binds to the thread running initViews, so loads and upload
        // handling happen there. Code 1 is the top-pull and code 1000 carries the upload response
        // string.
        this.uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        loadChatMessages(1);
                        break;
                    case 1000:
                        String jsonStr = (String) msg.obj;
                        handlePicUploaded(jsonStr);
                        break;
                }
            }
        };
    }

    /**
     * Posts the tapped hot question's answer. Only failures show feedback, as a toast.
     */
    private void sendHotAnswer(final String answer) {
        Map<String, String> params = buildHotAnswerParams(answer);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        AppLogger.info(logTag, "jsonStr:" + jsonStr);

        InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/bbstopic/sendHotAnswer", jsonStr, new MyAsyncHttpResponseHandler(context, "/bbstopic/sendHotAnswer", jsonStr) {
            @Override
            public void onStart() {
                AppLogger.info(logTag, "post is Starting");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AppLogger.info(logTag, "Success sendHotAnswer = " + new String(responseBody));
                String jsonStr = new String(responseBody);
                if (TextTool.isNotEmpty(jsonStr)) {
                    ApiCallResult<Object> ret = ApiManagerUtil.getCommonApiResult(context, jsonStr);
                    DialogManager.dismissCurrent();
                    if (ret.isSuccess()) {
                        handleResult(ret);
                    }
                } else {
                    AppLogger.error(logTag, "resqonce is null");
                    DialogManager.dismissCurrent();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                DialogUtil.showToastWithDuration(context, "发送失败");
            }

            private void handleResult(ApiCallResult<Object> result) {
            }
        });
    }

    /**
     * serviceId carries the chosen staff member and staffId the logged-in user.
     */
    private Map<String, String> buildHotAnswerParams(String answer) {
        Map<String, String> params = new HashMap<>();
        params.put("serviceId", customerId);
        params.put("answer", answer);
        params.put("staffId", userId);

        return params;
    }

    @Override
    protected void onResume() {
        // Rebuilds the unread notice lists each time the screen comes back, so a later history
        // load can mark this group's notices as read.
        super.onResume();
        loadSystemNotices(systemNotices, "2099-12-30 23:59:59");
        buildChatNotices(chatNotices);
    }

    private void loadSystemNotices(ArrayList<MessageNotice> systemNotices, String cnd) {
        // The cutoff string is passed through unchanged to readMsgsUnReadService, and the results
        // are converted into systemNotices.
        MessageUtil.msgsSys2Notice(MessageUtil.readMsgsUnReadService(context, cnd), systemNotices, context);
    }

    private void buildChatNotices(ArrayList<MessageChatsNotice> chats) {
        // Reads the systemNotices field, not a parameter, and appends to the given list without
        // clearing it. Each notice's content JSON is parsed as chat content; gender is set to 0
        // and name and avatar are copied from the from-fields.
        for (int i = 0; i < systemNotices.size(); i++) {
            MessageChatsNotice mcn = new MessageChatsNotice();
            mcn.setMessageNotice(systemNotices.get(i));
            ForumChatsContents fcn = new ForumChatsContents();
            fcn = new Gson().fromJson(mcn.getMessageNotice().getDat().getContent(), new TypeToken<ForumChatsContents>() {
            }.getType());

            fcn.setGender(0);
            fcn.setUserName(fcn.getFromname());
            fcn.setImageUrl(fcn.getFromavatar());

            mcn.setMessageNotice(systemNotices.get(i));
            mcn.setChatsContents(fcn);
            chats.add(mcn);
        }
    }

    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On a push broadcast, chatNotices is cleared and rebuilt before merging, so only the
            // current unread notices are merged.
            switch (intent.getAction()) {
                case "push_get_message":
                    chatNotices.clear();
                    loadSystemNotices(systemNotices, "2099-12-30 23:59:59");
                    buildChatNotices(chatNotices);
                    mergePushMessages();
                    break;
            }
        }
    };

    private void registerPushReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("push_get_message");
        // Registered in initViews and removed again in onDestroy.
        context.registerReceiver(pushReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
        }
        super.onDestroy();
    }

    private void mergePushMessages() {
        List<CustomerServiceContent> newMessages = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        // Walks chatNotices from the last index to the first. Each notice for the current group
        // becomes a staff-side row (data type 0) whose fields are copied from the parsed content;
        // the notice is then marked read and its id collected.
        for (int i = chatNotices.size() - 1; i >= 0; i--) {
            if (chatNotices.get(i).getChatsContents().getGroupid().equals(groupId)) {
                CustomerServiceContent s = new CustomerServiceContent();
                s.setBody(chatNotices.get(i).getChatsContents().getBody());
                s.setCreatedate(chatNotices.get(i).getChatsContents().getCreatedate());
                s.setFiletype(chatNotices.get(i).getChatsContents().getFiletype());
                s.setFrom(chatNotices.get(i).getChatsContents().getFrom());
                s.setFromavatar(chatNotices.get(i).getChatsContents().getFromavatar());
                s.setFromname(chatNotices.get(i).getChatsContents().getFromname());
                s.setGender(chatNotices.get(i).getChatsContents().getGender());
                s.setGroupid(chatNotices.get(i).getChatsContents().getGroupid());
                s.setId(chatNotices.get(i).getChatsContents().getId());
                s.setImageUrl(chatNotices.get(i).getChatsContents().getImageUrl());
                s.setIsdel(chatNotices.get(i).getChatsContents().getIsdel());
                s.setIsstatus(chatNotices.get(i).getChatsContents().getIsstatus());
                s.setTo(chatNotices.get(i).getChatsContents().getTo());
                s.setToavatar(chatNotices.get(i).getChatsContents().getToavatar());
                s.setToname(chatNotices.get(i).getChatsContents().getToname());
                s.setType(chatNotices.get(i).getChatsContents().getType());
                s.setUserName(chatNotices.get(i).getChatsContents().getUserName());
                s.setVersion(chatNotices.get(i).getChatsContents().getVersion());

                s.setDataType(0);

                if (s.getFiletype() == 3) {
                    if (!s.getBody().isEmpty() && !s.getBody().startsWith("[")) {
                        s.setForumChatsPic(new Gson().fromJson(s.getBody(), new TypeToken<ForumChatsPic>() {
                        }.getType()));
                    }
                }

                newMessages.add(s);
                MessageUtil.updateMsgReaded(chatNotices.get(i).getMessageNotice().getBase().getId(), context);
                ids.add(chatNotices.get(i).getMessageNotice().getBase().getId());
            }
            MessageUtil.updateMsgSys2(context, new MessageUtil.AfterSuceessListener() {
                @Override
                public void afterSuceessDo() {

                }
            }, false, ids, false);
        }
        chatAdapter.enableAutoLoad();
        // isLoading is read before the rows are appended. When it is true the list jumps to the
        // new last row; otherwise the scroll position is kept.
        boolean isScroll = chatAdapter.isLoading();
        messages.addAll(newMessages);
        chatAdapter.setContents(messages);

        if (isScroll) {
            contentList.setSelection(messages.size());
        }
    }

    private CustomerServiceContent createWelcomeContent() {
        // A local greeting row sent from the chosen staff member to the user, with the current
        // time. It uses data type 0 and file type 1, so it draws as incoming text.
        CustomerServiceContent welcomeContent = new CustomerServiceContent();
        welcomeContent.setDataType(0);
        welcomeContent.setBody("您好，我是客服" + customerName + "，建议您将问题完整描述，我们会尽快为您解答。");
        welcomeContent.setCreatedate(DateUtil.getNowDateTime());
        welcomeContent.setFiletype(1);
        welcomeContent.setFrom(customerId);
        welcomeContent.setFromavatar("");
        welcomeContent.setFromname("");
        welcomeContent.setGender(0);
        welcomeContent.setId("");
        welcomeContent.setImageUrl("");
        welcomeContent.setIsdel("2");
        welcomeContent.setIsstatus("1");
        welcomeContent.setTo(userId);
        welcomeContent.setToavatar("");
        welcomeContent.setToname("");
        welcomeContent.setType("1");
        welcomeContent.setUserName(customerName);
        welcomeContent.setVersion("1");
        welcomeContent.setGroupid(groupId);

        return welcomeContent;
    }
}
