/*
 * Runs the screen for composing and publishing a forum post: text with emoji, up to nine picked
 * images, or a shared image or article link passed in through intent extras, plus a toggle for
 * showing location. Submitting trims the text and, if images are selected, hands them to
 * UploadTaskUtil; the upload reply comes back as message 1000 on uploadHandler, whose file names
 * are passed to publishTopic. publishTopic posts the JSON from buildPublishJson to
 * "/bbstopic/publish", and a successful reply goes to handlePublishResponse, which returns the new
 * post to the caller with RESULT_OK. The draft text is kept in preferences under "forum_content":
 * it is loaded in initViews, written when leaving through back, and cleared after a successful
 * publish. selectedImagePaths and imageAdapter.selectedList are changed together so that the grid
 * and the upload see the same images. initData attaches listeners to the views and adapter that
 * initViews has stored in fields.
 */
package com.welvezo.cvp.activity.forum;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.ForumPicPreViewCreatActivity;
import com.welvezo.cvp.activity.profile.WebViewFeedBackActivity;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.BackgroundSoundPlayer;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.asynchttp.UploadTaskUtil;
import com.welvezo.cvp.util.image.PicturePicker;
import com.welvezo.cvp.util.image.PicturePopupWindow;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.InputUtil;
import com.welvezo.cvp.util.SelectSavePopup;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.widget.GridViewForScrollView;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.face.FacePager;
import com.zhy.imageloader.MainSelPicActivity;
import com.zhy.imageloader.ImageSelectAdapter;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick can serve the title button, photo button, confirm
 * button, editor, address toggle and create-send view, told apart by view id.
 */
public class ForumCreateFamilyActivity extends BaseActivity implements
		OnClickListener {
	private static final String TAG = "ForumCreateFamilyActivity";
	private View toolPanel;
	private ImageView photoButton;
	private ImageView emojiButton;
	/**
	 * True while the emoji panel (toolPanel) is open in place of the keyboard. The smile button,
	 * the confirm button and back all reset it.
	 */
	private boolean isEmojiPanelShown;
	/**
	 * Taken from the "flag" extra, defaulting to 0. It is used as an index into
	 * ForumActivity.flagFilters when the request is built.
	 */
	private int topicTypeIndex; // 话题类型
	private FacePager faceHelper;
	private LinearLayout mainLayout;
	private LinearLayout sendToolLayout;
	private String doctorId; // 医生id
	private Button titleRightButton;
	private ImageView addressToggle;
	private TextView confirmButton;

	private TextView createSendView; // 发布问题
	private EditText contentEditText;
	private TextView wordCountView;
	private GridViewForScrollView imageGrid;// 九宫格
	private ImageSelectAdapter imageAdapter;
	/**
	 * Sizes the grid so that it shows all rows inside a scroll view. The row count is the item
	 * count divided by 3, rounded up: 7 items give 2 full rows plus a remainder of 1, so 3 rows.
	 * The views at positions 0 to rows-1 are measured with unspecified specs, and each one's
	 * height counts as the height of one row.
	 */
	private static void adjustGridHeight(GridView listView, BaseAdapter adapter) {
		int rows = adapter.getCount() / 3;
		int leaver = adapter.getCount() % 3;
		int row = leaver == 0 ? rows : rows + 1;
		int totalHeight = 0;
		for (int i = 0; i < row; i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_send_questions_family;
	}

	@Override
	public void initViews() {
		topicTypeIndex = getIntent().getIntExtra("flag", 0);
		doctorId = getIntent().getStringExtra("doctorId");
		getIntent().getStringExtra("contents");
		getIntent().getIntExtra("selection", 0);

		// Share extras. A non-empty shareType switches the screen below into image-share or
		// link-share mode, and the url fields are also sent in the publish request.
		shareContent = getIntent().getStringExtra("share_content");
		shareImage = getIntent().getStringExtra("share_image");
		shareType = getIntent().getStringExtra("share_type");
		shareUrl = getIntent().getStringExtra("share_url");
		urlContent = getIntent().getStringExtra("url_content");
		urlIcon = getIntent().getStringExtra("url_icon");

		showTitle("发帖");
		// 发帖地址显示切换
		addressToggle = (ImageView) findViewById(R.id.iv_send_question_family_address);
		// The right title button is the submit button; its id title_btn_right is handled in
		// onClick.
		titleRightButton = TitleBarUtil.setRightButtonTextString(activity, "确定");
		refreshAddressIcon();
		createSendView = (TextView) findViewById(R.id.tv_create_send);
		// The create-send view starts hidden, though its click case stays wired in onClick.
		createSendView.setVisibility(View.GONE);

		contentEditText = (EditText) findViewById(R.id.et_send_qs);
		wordCountView = (TextView) findViewById(R.id.tv_send_qs_number);
		imageGrid = (GridViewForScrollView) findViewById(R.id.gview);

		photoButton = (ImageView) findViewById(R.id.iv_photo);
		toolPanel = findViewById(R.id.add_tool);
		emojiButton = (ImageView) findViewById(R.id.iv_smile);
		photoButton.setVisibility(View.GONE);
		confirmButton = (TextView) findViewById(R.id.tv_confirm);
		// The emoji panel is offered only on API level 16 and above; on older levels the button is
		// hidden.
		if (Build.VERSION.SDK_INT > 15) {
			emojiButton.setOnClickListener(smileClickListener);
		} else {
			emojiButton.setVisibility(View.GONE);
		}

		// The adapter is built over selectedImagePaths with a limit of 9 images.
		imageAdapter = new ImageSelectAdapter(this, selectedImagePaths,
				R.layout.selpic_grid_item2, TAG, 9);
		imageGrid.setAdapter(imageAdapter);

		// Restores the saved draft and puts the cursor at its end.
		String contents = PrefsUtil.getString(context, "forum_content");
		contentEditText.setText(contents); // 输入框内容
		contentEditText.setSelection(contents.length());
		// 光标
		contentEditText.requestFocus();

		// Shows the count as "n/800", with n measured by InputUtil. contentWatcher refreshes it on
		// every edit.
		wordCountView.setText(InputUtil.getTextLength(context, contentEditText)
				+ "/" + MAX_WORD_NUMBER);

		mainLayout = (LinearLayout) findViewById(R.id.ll_main);
		sendToolLayout = (LinearLayout) findViewById(R.id.send_tool_layout);
		// Watches layout changes to show or hide the send toolbar as the keyboard opens and
		// closes.
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				layoutListener);

		articleLinkLayout = findViewById(R.id.layout_article_link);
		articleLinkIcon = (ImageView) articleLinkLayout
				.findViewById(R.id.iv_article_link);
		articleTitleView = (TextView) articleLinkLayout
				.findViewById(R.id.tv_article_title);
		// In share mode the shared text replaces the draft. An image share swaps in a new adapter
		// with a limit of 1, and saveImageToForum puts the shared image into selectedImagePaths. A
		// link share hides the grid and shows the article card with its title and icon. initData
		// attaches its listeners to whichever adapter is in the field when it runs.
		if (shareType != null && !shareType.isEmpty()) {
			contentEditText.setText(shareContent);
			if (shareType.equals("image")) {
				imageAdapter = new ImageSelectAdapter(this, selectedImagePaths,
						R.layout.selpic_grid_item2, TAG, 1, true);
				imageGrid.setAdapter(imageAdapter);
				ImageLoadUtil.saveImageToForum(context, shareImage, selectedImagePaths,
						imageAdapter);
			} else if (shareType.equals("url")) {
				imageGrid.setVisibility(View.GONE);
				articleLinkLayout.setVisibility(View.VISIBLE);
				articleTitleView.setText(urlContent);
				ImageLoadUtil.loadImage(context, urlIcon, articleLinkIcon);
			}
		}

	}

	@Override
	public void initData() {
		titleRightButton.setOnClickListener(this);
		addressToggle.setOnClickListener(this);
		contentEditText.addTextChangedListener(contentWatcher);
		photoButton.setOnClickListener(this);
		createSendView.setOnClickListener(this);
		contentEditText.setOnClickListener(this);
		contentEditText.setOnFocusChangeListener(focusListener);
		confirmButton.setOnClickListener(this);
		// Tapping an image opens the preview screen with the whole list. Its result replaces the
		// list in onActivityResult, so removals made in the preview take effect.
		imageAdapter.setActionListener(new ImageSelectAdapter.OnImageActionListener() {

			@Override
			public void onImageAction(int position, boolean isUrl) {
				if (selectedImagePaths.size() > 0) {
					Intent intent = new Intent(ForumCreateFamilyActivity.this,
							ForumPicPreViewCreatActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("isUrl", isUrl);
					intent.putStringArrayListExtra("resultList",
							selectedImagePaths);
					startActivityForResult(intent,
							REQUEST_PREVIEW_PICTURE);
				}
			}
		});
		// The add tile opens the picker with only the remaining room; with 4 images selected,
		// maxSel is 5. At 9 a toast is shown instead.
		imageAdapter.setAddListener(new ImageSelectAdapter.OnAddClickListener() {
			@Override
			public void onAddClick() {
				if (selectedImagePaths.size() < 9) {
					Intent intent = new Intent(ForumCreateFamilyActivity.this,
							MainSelPicActivity.class);
					intent.putExtra("maxSel", 9 - selectedImagePaths.size());
					startActivityForResult(intent,
							REQUEST_SELECT_PICTURE);
				} else {
					DialogUtil.showToastWithDuration(context, "图片最多添加9张");
				}
			}
		});
		// Both choices of the exit popup close the screen. Delete clears the saved draft, and save
		// stores the trimmed text.
		exitDialog = new SelectSavePopup(this, new OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.tv_del) {
					PrefsUtil.putString(context, "forum_content", "");
					finish();
				} else if (v.getId() == R.id.tv_save) {
					String contentString = contentEditText.getText().toString()
							.trim();

					PrefsUtil.putString(context, "forum_content",
							contentString);
					finish();
				}
			}
		});
		// Tapping the link card opens the shared URL in a web view, after
		// InitAsyncHttp.addUrlPrameterSafe has processed it.
		if (articleLinkLayout != null) {
			articleLinkLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ForumCreateFamilyActivity.this,
							WebViewFeedBackActivity.class);
					intent.putExtra("url", InitAsyncHttp.addUrlPrameterSafe(shareUrl,
							ForumCreateFamilyActivity.this));
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Local paths of the chosen images. They stay equal to imageAdapter.selectedList, and
	 * buildPublishJson reads them by index to find image sizes.
	 */
	private ArrayList<String> selectedImagePaths = new ArrayList<String>();

	private PicturePicker fileUploader = null;
	/**
	 * The request codes tell picker results from preview results in onActivityResult.
	 */
	private final int REQUEST_SELECT_PICTURE = 1;

	private final int REQUEST_PREVIEW_PICTURE = 2;
	private PicturePopupWindow dialogHelper = null;

	private String shareType;
	private String shareContent;
	private String shareImage;
	private String shareUrl;
	private String urlIcon;
	private String urlContent;
	private View articleLinkLayout;
	private ImageView articleLinkIcon;
	private TextView articleTitleView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled picker or preview leaves both lists unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_SELECT_PICTURE) {
				List<String> selectList = data
						.getStringArrayListExtra("select_result");
				if (!selectList.isEmpty()) {
					// New picks are appended to both lists before the adapter is notified and the
					// grid height is recomputed for the new row count.
					selectedImagePaths.addAll(selectList);
					imageAdapter.selectedList.addAll(selectList);
					AppLogger.info("mAdapterfiles",
							"after add:" + imageAdapter.selectedList.size());
					AppLogger.info(
							"selGet", "mImgsget(0):" + selectedImagePaths.get(0)
									+ " mImgsgetsize():" + selectedImagePaths.size());
					imageAdapter.notifyDataSetChanged();
					adjustGridHeight(imageGrid, imageAdapter);
				}
			} else if (requestCode == REQUEST_PREVIEW_PICTURE) {
				// A preview result replaces the whole list rather than merging with it.
				selectedImagePaths.clear();
				selectedImagePaths.addAll(data
						.getStringArrayListExtra("resultList"));
				imageAdapter.selectedList.clear();
				imageAdapter.selectedList.addAll(selectedImagePaths);
				imageAdapter.notifyDataSetChanged();
				adjustGridHeight(imageGrid, imageAdapter);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked view.
		switch (v.getId()) {
		case R.id.title_btn_right:
			String createSendContentString = contentEditText.getText()
					.toString().trim();
			if (createSendContentString.isEmpty()) {
				DialogUtil.showToastWithDuration(context, "请输入内容");
			} else {
				// Stops double submits from the title button. In this class it becomes clickable
				// again when an upload or publish does not succeed; on success the screen finishes.
				titleRightButton.setClickable(false);
				AppLogger.info("fileUpload", "mAdapter.files.size():" + imageAdapter.selectedList.size());
				// With images, the upload runs first and publishing continues from uploadHandler.
				// Without images, publishing starts now with no media.
				if (imageAdapter.selectedList.size() > 0) {
					UploadTaskUtil.uploadPic(imageAdapter.selectedList, uploadHandler, context);
				} else {
					publishTopic(new ArrayList<String>(), createSendContentString);
				}
			}
			break;
		// Hides the keyboard, then opens the picker with the same 9-image limit as the add tile.
		case R.id.iv_photo:
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getWindow().getDecorView()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			if (selectedImagePaths.size() < 9) {
				Intent intent = new Intent(ForumCreateFamilyActivity.this,
						MainSelPicActivity.class);
				intent.putExtra("maxSel", 9 - selectedImagePaths.size());
				startActivityForResult(intent,
						REQUEST_SELECT_PICTURE);
			} else {
				DialogUtil.showToastWithDuration(context, "图片最多添加9张");
			}

			break;
		// Closes the emoji panel, if it is open, and the keyboard.
		case R.id.tv_confirm:
			if (isEmojiPanelShown) {
				isEmojiPanelShown = false;
				toolPanel.setVisibility(View.GONE);
				emojiButton.setImageResource(R.drawable.smail);
			}
			hideKeyboard(activity);
			break;
		// Tapping the editor while the emoji panel is open only hides the keyboard; the panel
		// stays up.
		case R.id.et_send_qs:
			if (isEmojiPanelShown) {
				hideKeyboard(activity);
			}
			break;
		// Same flow as the title button, but the button is not disabled, and with no images it
		// passes the uploadedFileNames field instead of a new empty list.
		case R.id.tv_create_send:
			String createSendContentString2 = contentEditText.getText()
					.toString().trim();
			if (createSendContentString2.isEmpty()) {
				DialogUtil.showToastWithDuration(context, "请输入内容");
			} else {
				AppLogger.info("fileUpload", "mAdapter.files.size():" + imageAdapter.selectedList.size());
				if (imageAdapter.selectedList.size() > 0) {
					UploadTaskUtil.uploadPic(imageAdapter.selectedList, uploadHandler, context);
				} else {
					publishTopic(uploadedFileNames, createSendContentString2);
				}
			}

			break;
		// Flips isShowLocation between 1 and 0 and updates the toggle icon to match.
		case R.id.iv_send_question_family_address:
			if (isShowLocation > 0) {
				isShowLocation = 0;
				addressToggle.setImageResource(R.drawable.toggle_btn_unchecked);
			} else {
				isShowLocation = 1;
				addressToggle.setImageResource(R.drawable.toggle_btn_checked);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the FacePager on first use, bound to toolPanel. Each tap then swaps between the
	 * emoji panel and the keyboard, with the button icon showing the other mode.
	 */
	OnClickListener smileClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (faceHelper == null) {
				faceHelper = new FacePager(activity, toolPanel);
				faceHelper.setListener(faceListener);
			}
			if (isEmojiPanelShown) {
				isEmojiPanelShown = false;
				toolPanel.setVisibility(View.GONE);
				emojiButton.setImageResource(R.drawable.smail);
				// 如果键盘没有出来，不会自动显示键盘
				toggleKeyboard(activity);
			} else {
				hideKeyboard(activity);
				isEmojiPanelShown = true;
				emojiButton.setImageResource(R.drawable.jianpan);
				toolPanel.setVisibility(View.VISIBLE);
			}
		}

	};

	FacePager.OnFaceActionListener faceListener = new FacePager.OnFaceActionListener() {

		@Override
		public void onFaceSelected(String str) {
			// Replaces the current selection with the chosen emoji text. With "abcd", a selection
			// from 1 to 3 and str "[x]", the text becomes "a[x]d" and the cursor goes to 1 + 3 =
			// 4, just after the insert.
			if (str != null) {
				int start = contentEditText.getSelectionStart();
				int end = contentEditText.getSelectionEnd();
				AppLogger.info(TAG, "selection" + start + " selectionEnd" + end);
				String old_string = contentEditText.getText().toString();
				String first = old_string.substring(0, start);
				String last = old_string.substring(end);
				StringBuffer nString = new StringBuffer(first).append(str)
						.append(last);
				contentEditText.setText(nString.toString());
				// 扩展emoji表情
				int cur = str.length();
				AppLogger.info(TAG, "selection cur" + cur);
				contentEditText.setSelection(start + cur);
			}
		}

		@Override
		public void onDeleteClicked() {
			// Deletes a surrogate pair as a unit. With an emoji taking index 1 and 2 and the
			// cursor at 3, the char at index 2 is a low surrogate, so start moves to 1 and then to
			// 1 - 1 = 0 is avoided by the first step only; in the end the range from 1 to 3 is
			// removed. start > 1 makes sure a high surrogate can sit before it.
			int start = contentEditText.getSelectionStart();
			int end = contentEditText.getSelectionEnd();
			if (start != end) {
				contentEditText.getText().delete(start, end);
				return;
			}
			// A selection is deleted on its own; otherwise the character before the cursor goes.
			// At position 0 nothing is removed.
			if (start > 0) {
				String str = contentEditText.getText().toString();
				// 代理对（如emoji）需要多删除一个字符
				if (start > 1 && Character.isLowSurrogate(str.charAt(start - 1))) {
					start--;
				}
				start--;
				contentEditText.getText().delete(start, end);
			}
		}

	};

	/**
	 * Blocks a second publish while one is in flight. onStart sets it to false and onFinish sets
	 * it back to true, so a call in between does nothing.
	 */
	private boolean canPublish = true; // 是否可以发布

	/**
	 * 发布话题
	 * 
	 * @param resultList
	 *            图片路径集合
	 * @param createSendContentString
	 *            发帖内容
	 */
	private void publishTopic(List<String> resultList,
			String createSendContentString) {
		if (canPublish) {
			JSONObject json = buildPublishJson(resultList, createSendContentString);
			String jsonString = json.toString();
			AppLogger.info(TAG, "jsonStr : " + jsonString);

			// Each publish uses a new AsyncHttpClient and posts the JSON string to the publish
			// endpoint.
			InitAsyncHttp.post(new AsyncHttpClient(), context, "/bbstopic/publish", jsonString,
					new MyAsyncHttpResponseHandler(context, "/bbstopic/publish", jsonString) {

						@Override
						public void onStart() {
							canPublish = false;
							AppLogger.info(TAG, "post is Starting");
						}

						@Override
						public void onFinish() {
							// Runs after both success and failure: it dismisses the dialog and
							// allows publishing again.
							DialogManager.dismissCurrent();
							canPublish = true;
							super.onFinish();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
							super.onFailure(statusCode, headers, responseBody, error);
							// A failed request makes the submit button clickable again.
							titleRightButton.setClickable(true);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							AppLogger.info(TAG, "Success" + new String(responseBody));

							String respString = new String(responseBody);

							// A post counts as published only when the body is non-empty and the
							// parsed result reports success. Otherwise the server message is
							// shown, or "发布失败" when it has none.
							if (TextTool.isNotEmpty(respString)) {
								ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(
										ForumCreateFamilyActivity.this.context, respString);
								if (result.isSuccess()) {
									DialogManager.dismissCurrent();
									handleResult(result);
								} else {
									titleRightButton.setClickable(true);
									DialogUtil.showToastWithDuration(context, result.getMsg() != null ? result.getMsg() : "发布失败");
								}
							} else {
								AppLogger.error(TAG, "resqonce is null");
								DialogManager.dismissCurrent();
							}
						}

						private void handleResult(ApiCallResult<Object> result) {
							handlePublishResponse(result.getDataString());

						}
					});
		}
	}

	/**
	 * 创建上传请求参数
	 * 
	 * @param resultList
	 *            上传到服务器的图片路径
	 * @param createSendContentString
	 *            输入的发帖内容
	 */
	private JSONObject buildPublishJson(List<String> resultList,
			String createSendContentString) {
		// Builds the publish body. topicType comes from flagFilters[topicTypeIndex], birthdate is
		// the first 10 characters of the current baby's birth date, and isShowLocation is sent as
		// the string "1" or "0". media is "" when there are no images; otherwise it is a JSON
		// array serialized to a string with one item per uploaded name. Each item has type
		// "photo", url_large set to the server name and, when the local file at the same index
		// decodes, a size such as "1080x1920". Any exception stops the filling, and the fields set
		// so far are returned.
		MyBabyExt currentBaby = MainFragment.getCurrentBaby(context);
		JSONObject json = new JSONObject();
		try {
			json.put("systemType", "2");
			json.put("topic", "topic");
			json.put("contents", createSendContentString);
			json.put("abbrev", "");
			json.put("topicType",
					ForumActivity.flagFilters[topicTypeIndex]);
			json.put("url", shareUrl);
			json.put("url_image", urlIcon);
			json.put("url_content", urlContent);
			if (currentBaby != null) {
				json.put("birthdate", currentBaby.getBaby().getBirthDate()
						.substring(0, 10));
				json.put("child_id", currentBaby.getBaby().getId());
			}
			if (resultList.size() == 0) {
				json.put("media", "");
			} else {
				JSONArray array = new JSONArray();
				for (int i = 0; i < resultList.size(); i++) {
					Bitmap bitmap = null;
					try {
						if (selectedImagePaths.size() > 0
								&& selectedImagePaths.get(i) != null && !selectedImagePaths.get(i).isEmpty()) {
							File file = new File(selectedImagePaths.get(i));
							if (file.exists()) {
								bitmap = BitmapFactory.decodeFile(selectedImagePaths.get(i));
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					JSONObject j = new JSONObject();
					j.put("type", "photo");
					j.put("url_large", resultList.get(i));
					if (bitmap != null) {
						j.put("size", bitmap.getWidth() + "x"
								+ bitmap.getHeight());
					}
					array.put(j);
				}

				json.put("media", array.toString());
			}
			json.put("isShowLocation", isShowLocation + "");
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * 发布成功后处理，返回上一页
	 * 
	 * @param resp
	 *            服务器返回数据
	 */
	private void handlePublishResponse(String resp) {
		// Reads the "data" field from the result's data string and turns it into a BbsQuestion
		// with Gson. It then clears the draft, returns the post wrapped in a BbsQuestionBitmap as
		// an extra with RESULT_OK, and finishes. On a JSONException the screen stays open.
		if (resp != null) {
			JSONObject jObj;
			try {
				jObj = new JSONObject(resp);
				String dataJsonStr = jObj.getString("data");
				Gson gson = new Gson();
				Type dataType = new TypeToken<BbsQuestion>() {
				}.getType();
				BbsQuestion bbsQuestion = gson.fromJson(dataJsonStr, dataType);
				BbsQuestionBitmap bbsQuestionBitmap = new BbsQuestionBitmap();
				bbsQuestionBitmap.setBbsQuestion(bbsQuestion);

				PrefsUtil.putString(context, "forum_content",
						"");
				Intent intent = new Intent(); // 把返回数据存入Intent
				intent.putExtra("bbsQuestionBitmap", bbsQuestionBitmap);
				setResult(Activity.RESULT_OK, intent);
				finish();// 返回上一页面
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取焦点时显示添加图片按钮
	 */
	OnFocusChangeListener focusListener = new OnFocusChangeListener() {
		// The photo button starts hidden and appears once the editor gains focus. Losing focus
		// does not hide it again.
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				photoButton.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops background music before the activity is torn down.
		BackgroundSoundPlayer.stopBgm();
		super.onDestroy();
	}

	private SelectSavePopup exitDialog = null;

	/**
	 * 保存草稿并退出
	 */
	private void saveDraftAndExit() {
		// Overwrites the draft with the trimmed text, so an empty editor saves an empty draft, and
		// then closes the screen.
		String contentString = contentEditText.getText().toString().trim();

		String flagString = PrefsUtil.getString(context,
				"forum_content");
		String[] content = contentString.split("\n");
		String pure_content = content[0];
		String pure_contentString = "";
		if (pure_content.length() > 64) {
			pure_contentString = pure_content.substring(0, 64);
		}

		PrefsUtil.putString(context, "forum_content", contentString);
		finish();

	}

	@Override
	public void showTitle(String titleName) {
		// Sets the title and makes the back image button save the draft and exit, like the
		// hardware back key.
		TitleBarUtil.setTitle(activity, titleName);
		View backButton = TitleBarUtil.setLeftImageButton(activity,
				R.drawable.back_btn);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDraftAndExit();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The first back press closes an open emoji panel; only a back press with the panel closed
		// saves the draft and leaves.
		if (isEmojiPanelShown) {
			isEmojiPanelShown = false;
			toolPanel.setVisibility(View.GONE);
			emojiButton.setImageResource(R.drawable.smail);
		} else {
			saveDraftAndExit();
		}
	}

	/**
	 * 隐藏输入法
	 */
	private void hideKeyboard(Context context) {
		// If no view has focus, getCurrentFocus returns null; the resulting exception is caught
		// and logged, and the keyboard stays as it is.
		try {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(((Activity) context)
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e(TAG, "hideInputManager Catch error,skip it!", e);
		}
	}

	/**
	 * 显示或隐藏输入法
	 */
	private void toggleKeyboard(Context context) {
		try {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput opens the keyboard if it is hidden and hides it if it is shown, so
			// the result depends on its current state.
			inputManager.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e(TAG, "hideInputManager Catch error,skip it!", e);
		}
	}

	/** 字数限制 */
	private static final int MAX_WORD_NUMBER = 800;

	/** 输入文字监听 */
	TextWatcher contentWatcher = new TextWatcher() {

		// Only refreshes the "n/800" counter; nothing here stops input past the limit.
		public void afterTextChanged(Editable s) {
			AppLogger.info(TAG,
					"et_content:" + contentEditText.getText().toString());
			wordCountView.setText(InputUtil.getTextLength(context,
					contentEditText) + "/" + MAX_WORD_NUMBER);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	/**
	 * Server-side names from the latest upload reply. They are cleared and refilled in
	 * handleUploadResponse before publishing.
	 */
	private List<String> uploadedFileNames = new ArrayList<String>();

	private List<String> tempList = new ArrayList<String>();
	/**
	 * Treats a visible frame that ends above the bottom of the display as an open keyboard. With a
	 * display height of 1920 and a visible bottom of 1100, heightDiff is 820, so the send toolbar
	 * is shown. With no keyboard, the toolbar stays only while the emoji panel is visible.
	 */
	OnGlobalLayoutListener layoutListener = new OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			Rect r = new Rect();
			// r will be populated with the coordinates of your view that area
			// still visible.
			getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			int heightDiff = size.y - r.bottom;
			if (heightDiff > 0) { // the soft keyboard is probably showing
				sendToolLayout.setVisibility(View.VISIBLE);
			} else {
				if (toolPanel.getVisibility() == View.GONE) {
					sendToolLayout.setVisibility(View.GONE);
				} else {
					sendToolLayout.setVisibility(View.VISIBLE);
				}
			}
		}

	};

	/**
	 * 1 shows the location and 0 hides it. It starts at 1 and is sent as a string in the publish
	 * body.
	 */
	private int isShowLocation = 1;// 是否显示位置

	/**
	 * 刷新地址图标显示
	 */
	private void refreshAddressIcon() {
		// Sets the toggle icon to match isShowLocation; initViews calls it once to show the
		// starting value.
		if (isShowLocation > 0) {
			addressToggle.setImageResource(R.drawable.toggle_btn_checked);
		} else {
			addressToggle.setImageResource(R.drawable.toggle_btn_unchecked);
		}
	}

	/**
	 * Receives the upload result on the thread the Handler was created with. Message 1000 carries
	 * the response string in obj; other message codes are ignored.
	 */
	private Handler uploadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				String fileResponse = (String) msg.obj;
				handleUploadResponse(fileResponse);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * A successful upload shows the server's tip, collects the names in the data's "files" array,
	 * and publishes them with the current trimmed text. An empty or unsuccessful response makes
	 * the submit button clickable again. A JSONException is only logged, so no publish is started.
	 */
	private void handleUploadResponse(String fileResponse) {
		DialogManager.dismissCurrent();
		AppLogger.info(TAG, fileResponse);
		if (TextTool.isNotEmpty(fileResponse)) {
			ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(
					context, fileResponse);
			if (result.isSuccess()) {
				DialogManager.showTipAndDismiss(result.getMsg());
				try {
					uploadedFileNames.clear();
					String createSendContentString = contentEditText.getText()
							.toString().trim();
					JSONObject jsonObj = new JSONObject(result.getDataString());
					JSONArray jsonArray = jsonObj.getJSONArray("files");
					for (int i = 0; i < jsonArray.length(); i++) {
						uploadedFileNames.add(jsonArray.getString(i));
					}
					publishTopic(uploadedFileNames, createSendContentString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				DialogManager.dismissCurrent();
				titleRightButton.setClickable(true);
			}
		} else {
			DialogManager.dismissCurrent();
			titleRightButton.setClickable(true);
		}
	}
}
