/*
 * Lets the user write a reply to a forum topic whose id comes from the launching Intent, with an
 * n/800 length counter, an emoji panel and one optional picture. Sending takes one of two paths.
 * With a newly picked picture, the picture is uploaded first and uploadHandler takes the returned
 * file URL and calls sendReply. Otherwise sendReply runs at once with the last known imageUrl.
 * sendReply posts the text and image URL as JSON and, on a successful result, closes the activity
 * with RESULT_OK. The flags canSubmit, hasPendingImage and emojiPanelVisible are shared by the
 * click handlers, the upload callback and the back key.
 */
package com.welvezo.cvp.activity;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.BackgroundSoundPlayer;
import com.welvezo.cvp.util.InputUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.asynchttp.UploadTaskUtil;
import com.welvezo.cvp.util.image.PicturePicker;
import com.welvezo.cvp.util.image.PicturePopupWindow;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.face.EmojiParser;
import com.welvezo.face.FacePager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛回复
 */
public class ForumAnswerActivity extends BaseActivity implements
        View.OnClickListener {
    private int launchFlag;
    private int from;
    private String topicId;
    private EditText contentEditText;// 输入框
    private TextView countTextView;
    private ImageView addImageButton;
    private ImageView photoButton;
    private View addToolView;
    private ImageView smileButton;
    /**
     * True while addToolView shows the emoji panel; the back key, the editor click and the smile
     * button all read it.
     */
    private boolean emojiPanelVisible;
    private FacePager emojiPanel;
    FacePager.OnFaceActionListener emojiListener = new FacePager.OnFaceActionListener() {

        @Override
        public void onFaceSelected(String emojiCode) {
            if (emojiCode != null) {
                int selection = contentEditText.getSelectionStart();
                int selectionEnd = contentEditText.getSelectionEnd();
                AppLogger.info("ForumCreateActivity", "selection" + selection
                        + " selectionEnd" + selectionEnd);

                // The selected range is replaced by the code and the cursor lands just after it:
                // with "hello", selection 2 to 4 and a code of length 2, the text becomes "he",
                // the code, then "o", with the cursor at 4.
                String beforeString = contentEditText.getText().toString()
                        .substring(0, selection);
                String afterString = contentEditText.getText().toString()
                        .substring(selectionEnd);

                StringBuffer emojiString = new StringBuffer();
                emojiString.append(beforeString).append(emojiCode)
                        .append(afterString);

                // setText replaces the whole content, so the TextWatcher from initData updates the
                // counter after each emoji.
                contentEditText.setText(emojiString.toString());
                AppLogger.info("ForumCreateActivity", "selection cur"
                        + emojiCode.length());
                contentEditText.setSelection(selection + emojiCode.length());
            }
        }

        @Override
        public void onDeleteClicked() {
            int selection = contentEditText.getSelectionStart();
            int selectionEnd = contentEditText.getSelectionEnd();
            // A selected range is removed as it stands, with no surrogate check.
            if (selection != selectionEnd) {
                contentEditText.getText().delete(selection, selectionEnd);
                return;
            }
            // With the cursor at 0 and no selection, nothing is deleted.
            if (selection > 0) {
                // 提取两个下标char，高位代理可能有两个，低位代理只有一个
                if (selection > 1) {
                    int selection_ch1 = (int) contentEditText.getText()
                            .toString().charAt(selection - 1);
                    // A char from 0xDC00 to 0xDFFF before the cursor counts as the low half of a
                    // surrogate pair, so one extra char is removed and an emoji outside the BMP goes
                    // as a whole. For example, with the cursor at 5 after a pair at 3–4, the deletion
                    // starts at 3.
                    if (selection_ch1 > 0XDBFF && selection_ch1 <= 0XDFFF) {
                        selection = selection - 1;

                    }
                }
                // For an ordinary char, a cursor at 3 with no selection removes only the char at
                // index 2.
                selection = selection - 1;
                // Removes from the adjusted start through the cursor; a selected range is
                // removed on its own above.
                contentEditText.getText().delete(selection, selectionEnd);

            }

        }

    };
    /**
     * Both are created on the first photo click and then reused for later picks.
     */
    private PicturePicker imagePicker = null;
    private PicturePopupWindow imagePickerPopup = null;
    /**
     * True while a picked picture is shown but not yet uploaded; the send button uses it to decide
     * whether to upload first.
     */
    private boolean hasPendingImage = false;
    /**
     * Stays empty until an upload succeeds and then keeps that URL, so a later send without a new
     * pick reuses it instead of uploading again.
     */
    private String imageUrl = "";
    /**
     * False while a reply request is in flight, so repeated taps send only one request.
     */
    private boolean canSubmit = true;

    /**
     * 上传图片后的回调函数
     * 
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
            case 1000:
                DialogManager.dismissCurrent();
                String result = (String) msg.obj;
                AppLogger.info("ForumCreateActivity", result);
                // An empty result or a failed result only closes the dialog and leaves
                // hasPendingImage true, so the next send uploads again.
                if (TextTool.isNotEmpty(result)) {
                    ApiCallResult<Object> apiResult = ApiManagerUtil
                            .getCommonApiResult(context, result);
                    if (apiResult.isSuccess()) {
                        DialogManager.showTipAndDismiss(apiResult.getMsg());
                        try {
                            String inputText = contentEditText.getText()
                                    .toString().trim();
                            // The data must be a JSON object whose "files" array holds the URL
                            // first; on a parse failure the stack trace is printed and no reply is
                            // sent.
                            JSONObject jsonObject = new JSONObject(apiResult
                                    .getDataString());
                            JSONArray jsonArray = jsonObject
                                    .getJSONArray("files");
                            imageUrl = jsonArray.getString(0);
                            sendReply(imageUrl, inputText);
                            hasPendingImage = false;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        addImageButton.setImageBitmap(imagePicker.bitmap);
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

    @Override
    public int getLayoutId() {
        return R.layout.activity_send_questions;
    }

    @Override
    public void initViews() {
        // All launch parameters come from Intent extras, with 0 as the default for the numeric
        // ones.
        launchFlag = getIntent().getIntExtra("flag", 0);
        from = getIntent().getIntExtra("from", 0);
        topicId = getIntent().getStringExtra("topicId");
        String headTitle = getIntent().getStringExtra("title");
        String contents = getIntent().getStringExtra("contents");
        // This must not exceed the length of contents, since EditText.setSelection throws
        // IndexOutOfBoundsException for an index past the end.
        int selection = getIntent().getIntExtra("selection", 0);
        showTitle(headTitle);
        TextView send = (TextView) findViewById(R.id.tv_create_send);// 发送
        send.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                // The trimmed text is only checked here for emptiness; the upload or the reply
                // follows.
                String inputText = contentEditText.getText().toString().trim();
                if (inputText.isEmpty()) {
                    DialogUtil.showToastWithDuration(context, "发布的内容不能为空!");
                } else {
                    // A pending picture is uploaded first, and uploadHandler then sends the reply
                    // with the returned URL.
                    if (hasPendingImage) {
                        UploadTaskUtil.uploadPic(imagePicker.photoPath,
                                uploadHandler, context);
                    } else {
                        sendReply(imageUrl, inputText);
                    }

                }

            }
        });

        contentEditText = (EditText) findViewById(R.id.et_send_qs);
        countTextView = (TextView) findViewById(R.id.tv_send_qs_number);
        addImageButton = (ImageView) findViewById(R.id.send_btn_add1);

        photoButton = (ImageView) findViewById(R.id.iv_photo);
        photoButton.setOnClickListener(this);

        addToolView = findViewById(R.id.add_tool);
        smileButton = (ImageView) findViewById(R.id.iv_smile);
        // 支持android4.1以上的机型
        if (Build.VERSION.SDK_INT > 15) {
            smileButton.setOnClickListener(smileClickListener);
        } else {
            smileButton.setVisibility(View.GONE);
        }

        contentEditText.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                // Tapping the editor while the panel is open only hides the keyboard; the panel
                // stays visible.
                if (emojiPanelVisible) {
                    hideSoftKeyboard(activity);
                }
            }
        });

        contentEditText.setText(contents);
        contentEditText.setSelection(selection);
        // The counter is set here so the starting text is counted before any edit.
        countTextView.setText(InputUtil.getTextLength(context, contentEditText)
                + "/800");

    }

    @Override
    public void initData() {
        contentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            // This runs on every change, including the setText calls made by the emoji listener.
            @Override
            public void afterTextChanged(Editable editable) {
                AppLogger.info("ForumCreateActivity", "mEditText:"
                        + contentEditText.getText().toString());
                countTextView.setText(InputUtil.getTextLength(context,
                        contentEditText) + "/800");
            }
        });

    }

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker decides whether it handled this result; the button changes only when it
        // returns true.
        if (imagePicker != null
                && imagePicker.onActivityResult(requestCode, resultCode, data,
                        context)) {
            try {
                // Only a bitmap from an earlier, not yet uploaded pick is recycled. The try stops
                // a failure, such as a drawable that is not a BitmapDrawable, from blocking the
                // new picture.
                if (hasPendingImage) {
                    ((BitmapDrawable) addImageButton.getDrawable()).getBitmap()
                            .recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            addImageButton.setImageBitmap(imagePicker.bitmap);
            hasPendingImage = true;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.send_btn_add1:
        case R.id.iv_photo:
            // The picker and popup are created lazily and kept; setPopup is called again on every
            // click.
            if (imagePicker == null) {
                imagePicker = new PicturePicker(activity);
            }
            if (imagePickerPopup == null) {
                imagePickerPopup = new PicturePopupWindow(activity,
                        imagePicker.clickListener);
            }

            imagePicker.setPopup(imagePickerPopup);
            // The popup is anchored at the bottom centre of the ll_main view.
            imagePickerPopup.showAtLocation(
                    (View) activity.findViewById(R.id.ll_main),
                    Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            break;
        default:
            break;
        }

    }

    /**
     * 回复
     * 
     * @param imageUrl
     * @param inputText0
     */
    private void sendReply(String imageUrl, String inputText0) {
        // This returns while an earlier request is still running, so uploadHandler and the send
        // button cannot start a second post.
        if (canSubmit == false) {
            return;
        }

        // The payload text is read from the editor at call time, untrimmed.
        String inputText = contentEditText.getText().toString();

        if (!TextTool.isNotEmpty(inputText)) {
            DialogUtil.showToast(context, "回复内容不能为空", 0);
            return;
        }
        String newstext = EmojiParser.decodeEmoji(context, inputText);
        // The parameters go out as one JSON body serialised by Gson; a null or empty topicId is
        // sent as "".
        Map<String, Object> params = new HashMap<String, Object>();
        // 话题id
        if (topicId == null || topicId.equals(""))
            params.put("topicId", "");
        else
            params.put("topicId", topicId);
        // 用户类型
        params.put("userType", "1");
        // 父回复 编号
        params.put("parentId", "");
        // 内容
        params.put("contexts", newstext);
        // 图片
        params.put("replyImg", imageUrl);

        // The flag is cleared before the request starts and set back in onFinish.
        canSubmit = false;
        DialogManager.showMessage(context, "回复中...");
        String url = "/bbstopic/reply";
        String json = new Gson().toJson(params);
        InitAsyncHttp
                .post(new com.loopj.android.http.AsyncHttpClient(), context, url, json,
                        new MyAsyncHttpResponseHandler(context, url, json) {

                            @Override
                            public void onFinish() {
                                // onFinish runs after either success or failure, so sending is
                                // enabled again in both cases.
                                canSubmit = true;
                                super.onFinish();
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                    Header[] headers, byte[] response) {
                                String result = new String(response);

                                // An empty body does nothing beyond the onFinish reset; the
                                // progress dialog is not dismissed on this path.
                                if (result != null && !result.equals("")) {
                                    AppLogger.error(ForumAnswerActivity.this
                                            .getClassName(), "回复成功" + result);
                                    ApiCallResult<Object> apiResult = ApiManagerUtil
                                            .getCommonApiResult(ForumAnswerActivity.this.context, result);
                                    // RESULT_OK tells the launching screen that a reply was posted
                                    // before this activity closes.
                                    if (apiResult.isSuccess()) {
                                        DialogManager.dismissCurrent();
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        DialogManager
                                                .showTipAndDismiss("回复失败");
                                    }

                                }
                            }

                            @Override
                            public void onFailure(int statusCode,
                                    Header[] errorHeaders, byte[] errorResponse,
                                    Throwable e) {

                                // On failure, the user sees a tip and the exception text is
                                // logged.
                                String errorInfo = e.toString();
                                DialogManager
                                        .showTipAndDismiss("回复失败");
                                AppLogger.error(ForumAnswerActivity.this
                                        .getClassName(), "回复失败:" + errorInfo);

                            }
                        });

    }

    @Override
    protected void onDestroy() {
        // Background music is stopped before the activity is destroyed.
        BackgroundSoundPlayer.stopBgm();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the emoji panel is open, the back key closes the panel and restores the smile icon
        // instead of leaving.
        if (emojiPanelVisible) {
            emojiPanelVisible = false;
            addToolView.setVisibility(View.GONE);
            smileButton.setImageResource(R.drawable.smail);

        } else {
            finish();

        }
    }

    android.view.View.OnClickListener smileClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(android.view.View v) {
            // The FacePager is built once, on the first tap, inside addToolView and wired to
            // emojiListener.
            if (emojiPanel == null) {
                emojiPanel = new FacePager(activity, addToolView);
                emojiPanel.setListener(emojiListener);
            }

            // Closing the panel toggles the keyboard back up. Opening it hides the keyboard first,
            // so the two do not share the screen, and the icon switches between the smile and
            // keyboard images.
            if (emojiPanelVisible) {
                emojiPanelVisible = false;
                addToolView.setVisibility(View.GONE);
                smileButton.setImageResource(R.drawable.smail);
                toggleSoftKeyboard(activity);

            } else {

                hideSoftKeyboard(activity);
                emojiPanelVisible = true;
                smileButton.setImageResource(R.drawable.jianpan);
                addToolView.setVisibility(View.VISIBLE);

            }
        }
    };

    private void hideSoftKeyboard(Context context) {
        try {
            // If no view has focus, getCurrentFocus returns null; the resulting exception is
            // caught and logged, and nothing is hidden.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e("ForumCreateActivity", "hideInputManager Catch error,skip it!", e);
        }
    }

    private void toggleSoftKeyboard(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e("ForumCreateActivity", "hideInputManager Catch error,skip it!", e);
        }
    }

}
