/*
 * Screen for writing a reply to a forum topic, with optional pictures and emoji. The send button
 * either uploads the picked pictures first, with the upload result coming back to uploadHandler as
 * message 1000, or goes straight to submitReply with an empty URL list. submitReply builds the
 * body with buildReplyJson and posts it to /bbstopic/reply. Picked pictures are held both in
 * selectedImages and in picAdapter.selectedList, and onActivityResult keeps the two in step when
 * the picker or preview screen returns. emojiVisible, toolPanel and smileButton are shared by the
 * emoji toggle, the content field's click handler and onBackPressed.
 */
package com.welvezo.cvp.activity;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.welvezo.face.FacePager;
import com.zhy.imageloader.ImageSelectAdapter;
import com.zhy.imageloader.MainSelPicActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumAnswerFamilyActivity extends BaseActivity implements
		OnClickListener {
	private EditText contentEdit;// 内容
	private EditText titleEdit;// 标题
	private GridView picGrid;// 图片
	private ImageSelectAdapter picAdapter;
	private ImageView photoButton;// 照相
	private ImageView smileButton;
	private int flag;
	private int source;
	private TextView wordCountView;
	private String topicId;
	private View toolPanel;
	private FacePager facePanel;
	private boolean emojiVisible;
	/**
	 * Request codes that let onActivityResult tell a picker result from a preview result.
	 */
	private final int requestSelectPic = 1, requestPreview = 2;
	/**
	 * Receives taps from the emoji pager and edits contentEdit in place, keeping the cursor where
	 * the user expects it.
	 */
	FacePager.OnFaceActionListener faceListener = new FacePager.OnFaceActionListener() {
		@Override
		public void onFaceSelected(String text) {
			if (text != null) {
				int selection = contentEdit.getSelectionStart();
				int selectionEnd = contentEdit.getSelectionEnd();
				AppLogger.info("ForumAnswerFamilyActivity", "selection"
						+ selection + " selectionEnd" + selectionEnd);
				String editString = contentEdit.getText().toString();
				// Replaces the current selection with the emoji text. For example, with "abc" and
				// the selection from 1 to 2, inserting "[x]" gives "a[x]c" and the cursor is set
				// to 1 + 3 = 4, just after the insert.
				String newEditString = editString.substring(0, selection)
						+ text + editString.substring(selectionEnd);
				StringBuffer stringBuffer = new StringBuffer(newEditString);
				contentEdit.setText(stringBuffer.toString());
				AppLogger.info("ForumAnswerFamilyActivity", "selection cur"
						+ text.length());
				contentEdit.setSelection(selection + text.length());
			}
		}
		@Override
		public void onDeleteClicked() {
			int selection = contentEdit.getSelectionStart();
			int selection2 = contentEdit.getSelectionEnd();
			// A non-empty selection is deleted as a whole, and no single character is removed.
			if (selection != selection2) {
				contentEdit.getText().delete(selection, selection2);
				return;
			}
			// With the cursor at 0 there is nothing before it, so nothing is deleted.
			if (selection > 0) {
				if (selection > 1) {
					String text = contentEdit.getText().toString();
					char c = text.charAt(selection - 1);
					// 代理对的后半部分，需要连同前半部分一起删除
					if (Character.isLowSurrogate(c))
						selection--;
				}
				// Deletes one code point before the cursor. For example, if an emoji fills indices
				// 3 and 4 and the cursor is at 5, index 4 is a low surrogate, selection drops to
				// 4, and delete(4 - 1, 5) removes both halves.
				contentEdit.getText().delete(selection - 1, selection2);
			}
		}
	};
	private PicturePicker pendingTask = null;
	private PicturePopupWindow uploadRecord = null;
	private List<String> uploadedUrls = new ArrayList<String>(); // 提交给服务器的图片地址集合
	/**
	 * Cleared when a reply post starts and set again in onFinish, so repeated taps on send cannot
	 * start a second post while one is in flight.
	 */
	private boolean canSubmit = true; // 标志：是否可提交
	/**
	 * Handles the upload result posted by UploadTaskUtil.uploadPic. Only what 1000 carries is
	 * used: a JSON response string whose data holds a "files" array of uploaded picture URLs.
	 */
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				DialogManager.dismissCurrent();
				String result = (String) msg.obj;
				AppLogger.info("ForumAnswerFamilyActivity", result);
				// An empty result, or a result the API marks as failed, only closes the dialog and
				// nothing is submitted.
				if (TextTool.isNotEmpty(result)) {
					ApiCallResult<Object> oprResult = ApiManagerUtil
							.getCommonApiResult(context, result);
					if (oprResult.isSuccess()) {// 图片上传成功
						DialogManager.showTipAndDismiss(oprResult.getMsg());
						String txt = contentEdit.getText().toString().trim();
						// If the data has no "files" array or is not valid JSON, the exception is
						// printed and no reply is posted.
						try {
							JSONObject jsonObject = new JSONObject(
									oprResult.getDataString());
							JSONArray array = jsonObject
									.getJSONArray("files");
							// The list is cleared first, so only the URLs returned by this
							// upload are sent.
							uploadedUrls.clear();
							for (int i=0;i<array.length();i++) {
								uploadedUrls.add(array.getString(i));
							}
							// 提交服务器
							submitReply(uploadedUrls,txt);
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
			default:
				break;
			}
		}
	};
	/**
	 * Switches the bottom area between the emoji panel and the soft keyboard. The FacePager is
	 * built on the first click only, after toolPanel has been looked up in initViews.
	 */
	OnClickListener emojiToggleListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (facePanel == null) {
				facePanel = new FacePager(activity, toolPanel);
				facePanel.setListener(faceListener);
			}
			if (emojiVisible) {
				emojiVisible = false;
				toolPanel.setVisibility(View.GONE);
				smileButton.setImageResource(R.drawable.smail);
				// Hiding the panel toggles the keyboard so the user can keep typing straight away.
				toggleKeyboard(activity);
			} else {
				hideKeyboard(activity);
				emojiVisible = true;
				smileButton.setImageResource(R.drawable.jianpan);
				toolPanel.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Local paths of the picked pictures, capped at 9 by the add, photo and picker paths below.
	 */
	private ArrayList<String> selectedImages = new ArrayList<String>();

	@Override
	public int getLayoutId() {
		return R.layout.activity_send_questions_family;
	}

	/**
	 * Sets the grid height from the number of rows at 3 columns each, rounding up. For example, 7
	 * items gives 7 / 3 = 2, plus 1 for the remainder, so 3 rows. Each row's height is taken by
	 * measuring one adapter view unconstrained.
	 */
	private static void fitGridHeight(GridView pGridView, BaseAdapter pAdapter) {
		int gridRowCount = pAdapter.getCount() / 3
				+ (pAdapter.getCount() % 3 == 0 ? 0 : 1);
		int totalHeight = 0;
		View listItem = null;
		for (int i = 0; i < gridRowCount; i++) {
			listItem = pAdapter.getView(i, null, pGridView); // 获取每一个item
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = pGridView.getLayoutParams();
		params.height = totalHeight;
		pGridView.setLayoutParams(params);
	}
	@Override
	public void initViews() {
		// Reads the launch extras. The contents text and the selection offset come from the
		// caller, and the offset must lie within the contents or setSelection throws.
		flag = getIntent().getIntExtra("flag", 0);
		source = getIntent().getIntExtra("from", 0);
		topicId = getIntent().getStringExtra("topicId");
		String title = getIntent().getStringExtra("title");
		String contents = getIntent().getStringExtra("contents");
		int selection = getIntent().getIntExtra("selection", 0);
		
		showTitle(title);
		titleEdit = (EditText) findViewById(R.id.et_title);

		titleEdit.setVisibility(View.GONE);
		
		TextView tv_send = (TextView) findViewById(R.id.tv_create_send);
		tv_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String txt = contentEdit.getText().toString().trim();
				// The trimmed text must not be empty. Pictures alone cannot be sent.
				if (txt.isEmpty()) {
					DialogUtil.showToastWithDuration(context, "请输入内容");
				} else {
					AppLogger.info("fileUpload", "mAdapter.files.size():"+ picAdapter.selectedList.size());
					// With pictures, the reply is posted later from uploadHandler once the upload
					// returns. Without them, the URL list is cleared and the reply is posted at
					// once.
					if(picAdapter.selectedList.size()>0){
						UploadTaskUtil.uploadPic(picAdapter.selectedList, uploadHandler,context);
					}else{
						uploadedUrls.clear();
						submitReply(uploadedUrls,txt);
					}
					
				}
			}

		});
		
		contentEdit = (EditText) findViewById(R.id.et_send_qs);
		wordCountView = (TextView) findViewById(R.id.tv_send_qs_number);
		picGrid = (GridView) findViewById(R.id.gview);
		// The adapter shares the selectedImages list and is limited to 9 pictures.
		picAdapter = new ImageSelectAdapter(this, selectedImages,
				R.layout.selpic_grid_item2, "ForumAnswerFamilyActivity", 9);
		picGrid.setAdapter(picAdapter);
		photoButton = (ImageView) this.findViewById(R.id.iv_photo);
		photoButton.setOnClickListener(this);
		toolPanel=findViewById(R.id.add_tool);
		smileButton = (ImageView) this.findViewById(R.id.iv_smile);
		// The emoji button is wired only on API level 16 and above. On older systems it is hidden.
		if (Build.VERSION.SDK_INT > 15) {
			smileButton.setOnClickListener(emojiToggleListener);
		} else {
			smileButton.setVisibility(View.GONE);
		}
		contentEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the text field while the emoji panel is open hides the keyboard, so the
				// two do not show at once.
				if (emojiVisible == true) {
					hideKeyboard(activity);
				}
			}
		});
		contentEdit.setText(contents);
		contentEdit.setSelection(selection);
		// The counter shows the current length against the 800 limit, as measured by
		// InputUtil.getTextLength.
		wordCountView
				.setText((InputUtil.getTextLength(context, contentEdit) + "/800"));
		picAdapter
				.setCallback(new ImageSelectAdapter.DisplayCallback() {
				});
		picAdapter
				.setPhotoListener(new ImageSelectAdapter.OnPhotoClickListener() {
					@Override
					public void onPhotoClick(int pPosition) {
						// Tapping a picture opens the preview screen on that position with the
						// full list, and the edited list comes back under requestPreview.
						if(selectedImages.size()>0){
							// 打开预览界面进行预览
							Intent intent = new Intent(ForumAnswerFamilyActivity.this,
									ForumPicPreViewCreatActivity.class);
							intent.putExtra("position", pPosition);
							intent.putStringArrayListExtra("resultList", selectedImages);
							ForumAnswerFamilyActivity.this.startActivityForResult(intent, requestPreview);
						}
					}
				});
		picAdapter.setAddListener(new ImageSelectAdapter.OnAddClickListener() {
			@Override
			public void onAddClick() {
				if (selectedImages.size() < 9) {
					Intent intent = new Intent(ForumAnswerFamilyActivity.this,
							MainSelPicActivity.class);
					// Asks the picker only for the remaining slots. For example, with 4 pictures
					// already picked, maxSel is 9 - 4 = 5.
					intent.putExtra("maxSel", 9-selectedImages.size());
					ForumAnswerFamilyActivity.this.startActivityForResult(intent,
							requestSelectPic);
				} else {
					DialogUtil.showToastWithDuration(context,
							"图片最多添加9个");
				}
			}
		});
	}

	@Override
	public void initData() {
		contentEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Refreshes the length counter after every edit, including the edits made by the emoji
			// listener.
			public void afterTextChanged(Editable s) {
				AppLogger.info("ForumAnswerFamilyActivity", "mEditText:"
						+ contentEdit.getText().toString());
				wordCountView.setText((InputUtil.getTextLength(context,
						contentEdit) + "/800"));
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker's paths are appended to both lists, then the grid is redrawn and resized to
		// the new row count.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == requestSelectPic) {
			// 获取返回的图片列表
			List<String> paths = data.getStringArrayListExtra("select_result");
			// 显示获取的图片
			if(!paths.isEmpty()){
				selectedImages.addAll(paths);
				picAdapter.selectedList.addAll(paths);
				AppLogger.info("selGet", "mImgsget(0):" + selectedImages.get(0)
						+ " mImgsgetsize():" + selectedImages.size());
				picAdapter.notifyDataSetChanged();
				fitGridHeight(picGrid, picAdapter);
			}
		}
		// The preview screen returns the whole remaining list, so both lists are replaced, not
		// appended to, which drops any pictures removed during preview.
		if (resultCode == Activity.RESULT_OK && requestCode == requestPreview) {
			// 获取返回的图片列表
			selectedImages.clear();
			selectedImages.addAll(data.getStringArrayListExtra("resultList"));
			picAdapter.selectedList.clear();
			picAdapter.selectedList.addAll(selectedImages);
			picAdapter.notifyDataSetChanged();
			fitGridHeight(picGrid, picAdapter);
		}
	}

	@Override
	public void onClick(View pView) {
		switch (pView.getId()) {
		case R.id.iv_photo:
			((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if (selectedImages.size() < 9) {
				Intent intent = new Intent(ForumAnswerFamilyActivity.this,
						MainSelPicActivity.class);
				intent.putExtra("maxSel", 9-selectedImages.size());
				ForumAnswerFamilyActivity.this.startActivityForResult(intent,
						requestSelectPic);
			} else {
				DialogUtil.showToastWithDuration(context,
						"图片最多添加9个");
			}
			break;
		default:
			break;
		}
	}
	// 组装回复的提交数据
		private JSONObject buildReplyJson(List<String> imgs, String txt) {
			JSONObject data = new JSONObject();
			try {
				// A null or empty topicId is sent as an empty string.
				if (topicId != null && !topicId.equals("")) {
					data.put("topicId", topicId);
				} else {
					data.put("topicId", "");
				}
				data.put("userType", "1");
				data.put("parentId", "");
				data.put("contexts",txt);
				data.put("media", imgs);
				// With no pictures, media is an empty string. Otherwise it is the text of a JSON
				// array, one object per URL with type "photo" and url_large set to that URL.
				if(imgs.size()==0) {
					data.put("media", "");
				}else {
					JSONArray array=new JSONArray();
					for(String imgUrl : imgs) {
						JSONObject temp=new JSONObject();
						temp.put("type", "photo");
						temp.put("url_large", imgUrl);
						array.put(temp);
					}
					data.put("media", array.toString());
				}
				
			} catch (Exception e) {
			}
			return data;
		}
		
		private List<String> mediaList=new ArrayList<String>();
		private void submitReply(List<String> imgs, String txt) {
			if (canSubmit) {
				canSubmit = false;
				// The body is built before the dialog shows, and the same postData is passed to
				// the response handler along with the path.
				String postData = buildReplyJson(imgs,txt).toString();
				DialogManager.showMessage(context,"回复中...");
				InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(),context, "/bbstopic/reply", postData,
						new MyAsyncHttpResponseHandler(context, "/bbstopic/reply",postData) {
							@Override
							public void onFinish() {
								// Runs after success or failure, so a new post is allowed again
								// either way.
								canSubmit = true;
								super.onFinish();
							}

							@Override
							public void onSuccess(int i, Header[] headers, byte[] bytes) {
								String result = new String(bytes);
								if (result != null && !result.equals("")) {
									AppLogger.error(getClassName(), "回复成功"+ result);
									ApiCallResult<Object> oprResult = ApiManagerUtil.getCommonApiResult(context, result);
									// Only a result the API marks as successful closes the screen
									// with RESULT_OK. Any other result shows a failure tip and
									// leaves the text in place for another try.
									if (oprResult.isSuccess()) {
										DialogManager.dismissCurrent();
										setResult(RESULT_OK);
										finish();
									} else {
										DialogManager.showTipAndDismiss("回复失败");
									}
								}
							}

							@Override
							public void onFailure(int i, Header[] headers, byte[] bytes,
									Throwable e) {
								String s = e.toString();
								DialogManager.showTipAndDismiss("回复失败");
								AppLogger.error(getClassName(), "回复失败:" + s);
							}
						});
			}
		}
	

	@Override
	protected void onDestroy() {
		// Stops any background sound when the screen is destroyed.
		BackgroundSoundPlayer.stopBgm();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The first back press closes an open emoji panel. Only a back press with the panel closed
		// finishes the screen.
		if (emojiVisible) {
			emojiVisible = false;
			toolPanel.setVisibility(View.GONE);
			smileButton.setImageResource(R.drawable.smail);
		} else {
			finish();
		}
	}

	private void hideKeyboard(Context context) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus can be null when no view has focus. The resulting exception is
			// caught and logged, and the keyboard state is left as it was.
			imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e("ForumAnswerFamilyActivity",
					"hideInputManager Catch error,skip it!", e);
		}
	}

	private void toggleKeyboard(Context context) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown. It
			// is used here to bring the keyboard back after the emoji panel closes.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e("ForumAnswerFamilyActivity",
					"hideInputManager Catch error,skip it!", e);
		}
	}

}
