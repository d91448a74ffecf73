/*
 * Screen for composing a forum post: text with an on-screen counter, at most one picture, and
 * emoji from a panel that takes turns with the soft keyboard. The draft is restored from and saved
 * to preferences under "doctor_content" when the screen is left through the back button or the
 * title-bar back button. Confirming sends the chosen picture through UploadTaskUtil, whose result
 * comes back to uploadHandler as message 1000; that handler reads the uploaded file URL and calls
 * sendTopic. A post without a picture goes straight to sendTopic, which sends JSON to
 * /bbstopic/publish. The emojiVisible flag, the selectedPics list and the sending flag are shared
 * by the listeners declared below.
 */
package com.welvezo.cvp.activity.doctor;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.ForumPicPreViewCreatActivity;
import com.welvezo.cvp.activity.forum.ForumActivity;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.BackgroundSoundPlayer;
import com.welvezo.cvp.util.InputUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.SelectSavePopup;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.asynchttp.UploadTaskUtil;
import com.welvezo.cvp.util.image.PicturePopupWindow;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.GridViewForScrollView;
import com.welvezo.face.FacePager;
import com.zhy.imageloader.MainSelPicActivity;
import com.zhy.imageloader.ImageSelectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumCreateActivity extends BaseActivity implements OnClickListener{
	
	private static final String TAG = "ForumCreateActivity";
	private GridViewForScrollView gridView;
	private ImageSelectAdapter imageSelectAdapter;
	private EditText contentEditText; //输入的发布内容
	private TextView countText;//输入内容的数量
	private ImageView photoButton; 
	private TextView confirmText;
	private Button confirmButton;
	private View addToolView;//系统表情工具栏（底部区域）
	private ImageView emojiButton; // 表情按钮
	/**
	 * When 1 the post is published with topicType "7" and objectId set to doctorId; any other
	 * value takes the topic type from ForumActivity.flagFilters by flag.
	 */
	private int from; //标识从医生的话接口
	private String doctorId;
	/**
	 * Index into ForumActivity.flagFilters, read only when from is not 1.
	 */
	private int flag;
	/**
	 * Request code for the picture picker; its result arrives in onActivityResult.
	 */
	private final int requestSelectPic = 1;
	private final int requestPreview = 2;
	/**
	 * True while the emoji panel (addToolView) is shown; the emoji button, the confirm text and
	 * back presses all check it and reset it together with the panel and icon.
	 */
	private boolean emojiVisible; // emoji表情输入框是否显示
	@SuppressWarnings("deprecation")
	public ForumCreateActivity(){
	}
	
	/**
	 * Sets the grid height to the sum of the row heights, so the grid does not scroll inside its
	 * scroll view. Rows are counted with three columns: 4 items give 4/3 + 1 = 2 rows. For each
	 * row the item at index i is measured unconstrained with measure(0, 0).
	 */
	private static void setGridViewHeight(GridView gridview, BaseAdapter listAdapter) {
		int numColumns = 3;
		int rows;
		int totalHeight = 0;
		rows = listAdapter.getCount() / numColumns + ((listAdapter.getCount() % numColumns) == 0 ? 0 : 1);
		for (int i = 0; i < rows; i++) {
			View listItem = listAdapter.getView(i, null, gridview);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = gridview.getLayoutParams();
		params.height = totalHeight;
		gridview.setLayoutParams(params);
	}//设置总高度
	private FacePager facePager;// 表情界面
	private LinearLayout picLayout;
	private LinearLayout mainLayout;
	@Override
	public int getLayoutId() {
		return R.layout.activity_send_questions;
	}

	@Override
	public void initViews() {
		// All launch options come from the intent, with 0 or null when an extra is missing.
		flag = getIntent().getIntExtra("flag", 0);
		
		from=getIntent().getIntExtra("from", 0);
		doctorId=getIntent().getStringExtra("doctorId");
		// A prefilled text and caret position take precedence over a saved draft.
		String contents=getIntent().getStringExtra("contents");
		int selection=getIntent().getIntExtra("selection", 0);
		if(from==1)
		{
			showTitle("发布");
		}else
		{
			showTitle(R.string.forum_create_title);
		}
		
		confirmButton=TitleBarUtil.setRightButtonTextString(activity,"确定");
		confirmButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
					String content= contentEditText.getText().toString().trim();
					if(content.isEmpty()){
						DialogUtil.showToastWithDuration(context, "请输入内容");
						return;
					}
					// The button stays unclickable from here on and is re-enabled when the
					// upload or the publish request fails or does not report success.
					v.setClickable(false);
				
					// With a picture, publishing waits for the upload: uploadHandler calls
					// sendTopic only after the upload reports success. Without one,
					// uploadedImageUrl is sent, which stays "" unless an earlier upload set it.
					if(imageSelectAdapter.selectedList.size()>0){
						UploadTaskUtil.uploadPic(imageSelectAdapter.selectedList, uploadHandler,context);
					}else {
						sendTopic(uploadedImageUrl,content);
					}
			}
		});
		((TextView) findViewById(R.id.tv_create_send)).setVisibility(View.GONE);
		gridView = (GridViewForScrollView) findViewById(R.id.gview);
		imageSelectAdapter=new  ImageSelectAdapter(this,selectedPics,R.layout.selpic_grid_item2,TAG,9);
		gridView.setAdapter(imageSelectAdapter);
		contentEditText = (EditText) findViewById(R.id.et_send_qs);
		countText = (TextView) findViewById(R.id.tv_send_qs_number);
		photoButton=(ImageView) findViewById(R.id.iv_photo);
		photoButton.setOnClickListener(this);
		photoButton.setVisibility(View.GONE);
		confirmText=(TextView) findViewById(R.id.tv_confirm);
		addToolView = findViewById(R.id.add_tool);
		emojiButton = (ImageView) findViewById(R.id.iv_smile); 
		// The emoji button works only above API 15; on older devices it is hidden.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			emojiButton.setOnClickListener(emojiClickListener);
		}else {
			emojiButton.setVisibility(View.GONE);
		}
		contentEditText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the text while the panel is open hides the soft keyboard; the panel
				// stays open.
				if(emojiVisible){
					hideInputManager(ForumCreateActivity.this.activity);
				}
			}
		});
		if(contents!=null&&!contents.isEmpty()){
			contentEditText.setText(contents);
			// selection must lie within contents, because EditText.setSelection throws for an
			// index past the text length.
			contentEditText.setSelection(selection);
		}else {
			String string =PrefsUtil.getString(context, "doctor_content");
			contentEditText.setText(string);
			contentEditText.setSelection(string.length());
		}
		// The counter shows the measured length over a fixed 800; nothing here stops input past
		// that number.
		countText.setText(InputUtil.getTextLength(context, contentEditText)+"/"+800);
		// Delete clears the draft and Save stores the trimmed text; both options close the screen.
		savePopup=new SelectSavePopup(ForumCreateActivity.this, new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(view.getId()==R.id.tv_del)
				{
					PrefsUtil.putString(context,"doctor_content","");
					finish();
				}
				else if(view.getId()==R.id.tv_save)
				{
					String content=contentEditText.getText().toString().trim();
					PrefsUtil.putString(context,"doctor_content",content);
					finish();
				}
			}
		});
		picLayout=(LinearLayout) findViewById(R.id.ll_send_qiestions_pic);
		mainLayout=(LinearLayout) findViewById(R.id.ll_main);
		// Runs on every layout pass so the picture row can follow the keyboard; see
		// layoutListener.
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}
	@Override
	public void initData() {
		
		confirmText.setOnClickListener(this);
		contentEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// Refreshes the counter after every edit, including text typed, emoji inserted by
			// faceListener and deletions.
			@Override
			public void afterTextChanged(Editable s) {
				AppLogger.info(TAG,"mEditText:"+ contentEditText.getText().toString());
				countText.setText(InputUtil.getTextLength(context,contentEditText)+"/"+800);
			}
		});
		
		imageSelectAdapter.setPhotoListener(new ImageSelectAdapter.OnPhotoClickListener() {
			
			@Override
			public void onPhotoClick(int position) {
				// A preview opens only when a picture exists; it gets the full list and the tapped
				// position and returns the edited list under requestPreview.
				if(selectedPics.size()>0){
					Intent intent=new Intent(activity,ForumPicPreViewCreatActivity.class);
					intent.putExtra("position", position);
					intent.putStringArrayListExtra("resultList", selectedPics);
					startActivityForResult(intent, requestPreview);
				}
				
			}
		});
		imageSelectAdapter.setAddListener(new ImageSelectAdapter.OnAddClickListener() {
			
			@Override
			public void onAddClick() {
				// At most one picture: with none selected the picker opens with maxSel 1 - 0 = 1;
				// otherwise a toast explains the limit.
				if(selectedPics.size()<1){
					Intent intent=new Intent(activity,MainSelPicActivity.class);
					int leftPic = 1 -selectedPics.size();
					intent.putExtra("maxSel", leftPic);
					startActivityForResult(intent,requestSelectPic);
				}else {
					DialogUtil.showToastWithDuration(context, "图片最多添加1张");
				}
			}
		}); 
	}
	private ArrayList<String> selectedPics=new ArrayList<String>();
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the previous selection stays.
		if(resultCode==RESULT_OK)
		{
			if(requestCode==requestSelectPic){
				List<String> list=data.getStringArrayListExtra("select_result");
				// An empty selection leaves both lists as they were. Otherwise selectedPics is
				// replaced, the new paths are appended to the adapter's list, and the grid height
				// is recomputed for the new item count.
				if(!list.isEmpty()){
					selectedPics.clear();
					selectedPics.addAll(list);
					imageSelectAdapter.selectedList.addAll(list);
					imageSelectAdapter.notifyDataSetChanged();
					setGridViewHeight(gridView, imageSelectAdapter);
				}
			}else if(requestCode==requestPreview) {
				// The preview returns the surviving pictures, for example after one was removed,
				// and both selectedPics and the adapter's list are rebuilt from them.
				selectedPics.clear();
				selectedPics.addAll(data.getStringArrayListExtra("resultList"));
				imageSelectAdapter.selectedList.clear();
				imageSelectAdapter.selectedList.addAll(selectedPics);
				imageSelectAdapter.notifyDataSetChanged();
				setGridViewHeight(gridView, imageSelectAdapter);
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Only the confirm text is handled here; a click from the hidden photo button matches no
		// case and does nothing.
		switch (v.getId()) {
		case R.id.tv_confirm:
			// Confirm closes the emoji panel if it is open, then hides the keyboard, so the user
			// ends up with neither.
			if(emojiVisible){
				emojiVisible = false;
				addToolView.setVisibility(View.GONE);
				emojiButton.setImageResource(R.drawable.smail);
			}
			hideInputManager(activity);
			break;
		}
	}
	private String uploadedImageUrl = "";
	private PicturePopupWindow picturePopup = null;
	
	/**
	 * True while no publish request is running. onStart clears it and onFinish sets it again, and
	 * sendTopic does nothing while it is false, which prevents a second request.
	 */
	private boolean sending=true;
	private void sendTopic(String url,
			String strContents) {
		if(sending){
			Map<String, String> paramMap = new HashMap<String, String>();
			// The request body is a flat JSON object built by Gson from this map, with string
			// values only.
			paramMap.put("systemType", "2");
			paramMap.put("topic", "topic");
			paramMap.put("contents", strContents);
			paramMap.put("abbrev", "");
			if(from==1){
				paramMap.put("topicType", "7");
				paramMap.put("objectId", doctorId);
			}else {
				// Throws ArrayIndexOutOfBoundsException if flag is outside the bounds of
				// flagFilters.
				paramMap.put("topicType", ForumActivity.flagFilters[flag]);
			}
			// Empty string when the post has no picture.
			paramMap.put("topicImg",url);
			Gson gson = new Gson();
			String jsonStr = gson.toJson(paramMap);
			AppLogger.info(TAG, "jsonStr : " + jsonStr);
		
			InitAsyncHttp.post(new AsyncHttpClient(), context, "/bbstopic/publish", jsonStr,
					new MyAsyncHttpResponseHandler(context, "/bbstopic/publish", jsonStr) {
	
						@Override
						public void onStart() {
							sending=false;
							AppLogger.info(TAG, "post is Starting");
							DialogManager.showMessage(context, "话题发布中...");
						}
	
						@Override
						public void onFinish() {
							// Runs after success and after failure, so the progress dialog closes
							// and the next publish is allowed either way.
							DialogManager.dismissCurrent();
							sending=true;
							super.onFinish();
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody, error);
							// The request failed, so confirm is clickable again and the user can
							// retry.
							confirmButton.setClickable(true);
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							AppLogger.info(TAG, "Success" + new String(responseBody));
							String resqonce =  new String(responseBody);
							if (TextTool.isNotEmpty(resqonce)) {
								ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, resqonce);
								// On success the draft is cleared, so it is not restored next
								// time, and the caller receives RESULT_OK. A reply that parses but
								// reports failure only makes the button clickable again.
								if (result.isSuccess()) {
									DialogManager.dismissCurrent();
									PrefsUtil.putString(context,"doctor_content","");
									setResult(RESULT_OK);
									finish();
								} else {
									confirmButton.setClickable(true);
								}
							} else{
								AppLogger.error(TAG, "resqonce is null");
								DialogManager.dismissCurrent();
								confirmButton.setClickable(true);
							}
						}
					});
		}
	
	}
	
	

	@Override
	protected void onDestroy() {
		// Stops any background sound before the activity is destroyed.
		BackgroundSoundPlayer.stopBgm();
		super.onDestroy();
	}
	/**
	 * 隐藏系统输入法
	 * 
	 * @param context
	 */
	private void hideInputManager(Context context) {
		// getCurrentFocus can be null when no view has focus, which would throw here; the
		// exception is logged and ignored.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			Activity act = (Activity) context;
			imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e(TAG, "hideInputManager Catch error,skip it!", e);
		}
	}
	private void showInputManager(Context context) {
		try {
			InputMethodManager imm1 = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);
			// toggleSoftInput switches the keyboard's current state; this method is called only
			// right after the emoji panel closes, so the keyboard comes back.
			imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e(TAG, "hideInputManager Catch error,skip it!", e);
		}
	}
	OnClickListener emojiClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The face pager is created on first use and draws its emoji into addToolView.
			if(facePager == null){
				facePager = new FacePager(activity, addToolView);
				facePager.setListener(faceListener);
			}
			// Switches between the two input modes. Closing the panel brings the keyboard back and
			// shows the smile icon. Opening it hides the keyboard and shows the keyboard icon.
			if(emojiVisible){
				emojiVisible = false;
				addToolView.setVisibility(View.GONE);
				emojiButton.setImageResource(R.drawable.smail);
				showInputManager(ForumCreateActivity.this.activity);
			}else {
				hideInputManager(ForumCreateActivity.this.activity);
				emojiVisible = true;
				emojiButton.setImageResource(R.drawable.jianpan);
				
				addToolView.setVisibility(View.VISIBLE);
			}
		}
	};
	FacePager.OnFaceActionListener faceListener = new FacePager.OnFaceActionListener() {

		@Override
		public void onFaceSelected(String str) {
			// Replaces the selected text with the chosen emoji string and places the caret after
			// it. For example, with "abcd" and the caret at 2, inserting "[x]" gives "ab[x]cd"
			// with the caret at 2 + 3 = 5. setText resets the caret, so setSelection must follow
			// it.
			if (str != null) {
				int selection = contentEditText.getSelectionStart();
				int selectionEnd = contentEditText.getSelectionEnd();
				AppLogger.info(TAG, "selection"+ selection + " selectionEnd"+selectionEnd );
				String temp = contentEditText.getText().toString();
				String firstHalf = temp.substring(0, selection);
				String secondHalf = temp.substring(selectionEnd);
				StringBuffer tempBuff = new StringBuffer(firstHalf).append(str).append(secondHalf);
				
				contentEditText.setText(tempBuff.toString());
				AppLogger.info(TAG, "selection cur"+ str.length());
				contentEditText.setSelection(selection + str.length());
			}
		}

		@Override
		public void onDeleteClicked() {
			// A selected range is deleted as a whole. With a plain caret, one char before it is
			// removed, or two when that char is the low half of a surrogate pair, so a four-byte
			// emoji goes in one press. For example, with "a" plus one pair and the caret at 3,
			// charAt(2) is a low surrogate and delete(1, 3) runs. The check start > 1 keeps
			// charAt(start - 1) within the text.
			int selecitnStart = contentEditText.getSelectionStart();
			int selectionEd = contentEditText.getSelectionEnd();
			if (selecitnStart != selectionEd) {
				contentEditText.getText().delete(selecitnStart, selectionEd);
				return;
			}
			if (selecitnStart > 0) {
				if (selecitnStart > 1) {
					char high = contentEditText.getText().toString().charAt(selecitnStart - 1);
					if (Character.isLowSurrogate(high)) {// 前一个字符是四字节表情的低位代理
						selecitnStart--;
					}
				}
				selecitnStart--;
				contentEditText.getText().delete(selecitnStart, selectionEd);
			}
		}
	};
	OnGlobalLayoutListener layoutListener = new OnGlobalLayoutListener() {
		
		@Override
		public void onGlobalLayout() {
			// The keyboard is detected from the gap between the root view height and the bottom of
			// the visible frame. For example, 1920 - 1200 = 720 > 0 means the keyboard is up, so
			// the picture row shows. With no gap, the row is shown only while the emoji panel is
			// open.
			Rect r = new Rect();
			ForumCreateActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			int screenHeight = ForumCreateActivity.this.getWindow().getDecorView().getRootView().getHeight();
			int heightDiff = screenHeight - r.bottom;
			if(heightDiff > 0){
				picLayout.setVisibility(View.VISIBLE);
			}else {
				if(addToolView.getVisibility() == View.GONE){
					picLayout.setVisibility(View.GONE);
				}else {
					picLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	/**
	 * Handles the upload result that UploadTaskUtil posts with what 1000 and the response JSON in
	 * obj. It runs on the looper of the thread that builds the activity, so it can touch views.
	 */
	private Handler uploadHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000: // 图片上传结果
				DialogManager.dismissCurrent();
				String jsonStr = (String) msg.obj;
				AppLogger.info(TAG,jsonStr);
				if (TextTool.isNotEmpty(jsonStr)) {
					ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, jsonStr);
					if (result.isSuccess()) {
						DialogManager.showTipAndDismiss(result.getMsg());
						String content=contentEditText.getText().toString().trim();
						try {
							JSONObject data=new JSONObject(result.getDataString());
							// The uploaded image URL is the first entry of data.files; a missing
							// or malformed field lands in the catch block, which makes confirm
							// clickable again.
							uploadedImageUrl=data.getJSONArray("files").getString(0);
							sendTopic(uploadedImageUrl,content);
						} catch (JSONException e) {
							e.printStackTrace();
							confirmButton.setClickable(true);
						}
					}else {
						DialogManager.dismissCurrent();
						confirmButton.setClickable(true);
					}
				}else {
					DialogManager.dismissCurrent();
					confirmButton.setClickable(true);
				}
				break;
			}
		};
	};
	private SelectSavePopup savePopup=null;
	/**
	 * 保存草稿并退出
	 */
	private void saveDraftAndExit(){
		// Overwrites any earlier draft with the trimmed current text, even when that text is
		// empty, and then closes the screen.
		java.lang.String content=contentEditText.getText().toString().trim();
		java.lang.String text=PrefsUtil.getString(context,"doctor_content");
		String strContent=content.split("\n")[0];
		if(strContent.length()>64){
			strContent=strContent.substring(0,64);
		}
		PrefsUtil.putString(context,"doctor_content",content);
		finish();
	}
	
	@Override
	public void showTitle(java.lang.String title) {
		TitleBarUtil. setTitle(activity, title);
		ImageButton btnBack = null;
		btnBack = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveDraftAndExit();
			}
		});
	}
	@Override
	public void onBackPressed() {
			if(emojiVisible){
				emojiVisible = false;
				addToolView.setVisibility(View.GONE);
				emojiButton.setImageResource(R.drawable.smail);
			}else {
				saveDraftAndExit();
			}
		}
	}
