/*
 * Runs a one-to-one chat screen backed by a shared message list that the list adapter displays. On
 * start it takes the conversation group id from the launching intent, or asks the server for it
 * first, then loads the latest page of messages. Each load carries a mode (latest, older or
 * single): buildQueryParams turns it into request parameters and advances the page counter, and
 * applyMessages uses it to replace or prepend entries. Successful responses for pages 0 to 4 are
 * saved to a local page cache and replayed when the same request later fails. Sending text, or a
 * picture whose uploaded URL arrives through the Handler, posts to the insert endpoint and reloads
 * the latest page on success.
 */
package com.welvezo.cvp.activity;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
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

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.DoctorChatAdapter2;
import com.welvezo.cvp.adapter.DoctorChatAdapter2.OnChatCollectListener;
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
import com.welvezo.cvp.widget.DialogUtil.InputCallback;
import com.welvezo.cvp.widget.PullToRefreshViewUD2;
import com.welvezo.cvp.widget.PullToRefreshViewUD2.OnFooterRefreshListener;
import com.welvezo.cvp.widget.PullToRefreshViewUD2.OnHeaderRefreshListener;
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
 * 问医生-聊天主界面
 */
public class DoctorChatDetailActivity extends BaseActivity implements OnClickListener,
		OnHeaderRefreshListener, OnFooterRefreshListener {

	private LinearLayout evaluateLayout;
	private String title;
	private TextView titleView;
	private EditText inputEditText;
	private TextView replyView;
	/**
	 * True while the emoji panel (addToolView) is visible; the smile button toggles it, and back
	 * press clears it before it will finish the activity.
	 */
	private boolean emojiPanelShown;
	private ImageView smileButton;
	private FacePager emojiPanel;
	/**
	 * Null, empty or "0" after loadIntentParams means no conversation is known yet;
	 * loadDialogueInfo then fills it from the server before any message load.
	 */
	private String groupId = null;
	private String doctorId;
	/**
	 * Cleared when an insert request starts and restored in its onFinish, so taps on the reply
	 * button are ignored while a send is in flight.
	 */
	private boolean sendEnabled = true;
	/**
	 * Set after a successful insert so that the following successful message load clears the
	 * input, shows the success tip and scrolls to the end.
	 */
	private boolean sentNewMessage = false;
	private ListView messageListView;
	private DoctorChatAdapter2 chatAdapter;
	private User currentUser;
	private ImageView addPicView;
	private PicturePicker photoPicker = null;
	private PullToRefreshViewUD2 pullRefreshView;
	/**
	 * Kept as a string and tested with compareTo("0") > 0, a character comparison: "3" and "12"
	 * pass because their first character sorts after '0', while "0" does not.
	 */
	private String unreadCount;
	private PicturePopupWindow photoPopup = null;
	private List<MyQuestion> myQuestions = new ArrayList<MyQuestion>();
	private View addToolView;
	/**
	 * True from the start of a picture upload until the Handler has parsed the returned file URL.
	 */
	private boolean uploading = false;
	private Bitmap pendingBitmap = null;
	private String draft = null;
	private FavoriteUtil favoriteUtil = null;

	private String userId = "";
	private String toUserId = "";

	/**
	 * Number of older pages fetched since the last latest-mode load; reset to 0 in latest mode and
	 * incremented in older mode, and captured per request to build the page-cache key.
	 */
	private int curPage = 0;
	/**
	 * Sent as the pageSize parameter; parseMessagesFrom also stops after 40 items.
	 */
	private final int pageSize = 40;
	private final int modeLatest = 0;
	private final int modeOlder = 1;
	private final int modeSingle = 2;
	/**
	 * Equal to modeOlder, so applyMessages' modeNext branch is the one that handles older pages.
	 */
	private final int modeNext = 1;
	/**
	 * Same list instance the adapter was built with, so changing it and then calling
	 * notifyDataSetChanged updates the screen; after applyMessages it holds the reverse of the
	 * response order.
	 */
	private List<ChatMessage> messages = new ArrayList<ChatMessage>();
	/**
	 * Scratch list for one freshly parsed response; cleared before every parse and then merged
	 * into messages.
	 */
	private List<ChatMessage> pendingMessages = new ArrayList<ChatMessage>();

	@Override
	public int getLayoutId() {
		return R.layout.activity_ask_doctor_detail;
	}

	/**
	 * Inserts a chosen emoji string in place of the current selection, or deletes the selection or
	 * the character before the cursor.
	 */
	FacePager.OnFaceActionListener emojiListener = new FacePager.OnFaceActionListener() {
		@Override
		public void onFaceSelected(String str) {
			if (str != null) {
				int ch = inputEditText.getSelectionStart();
				int ce = inputEditText.getSelectionEnd();
				AppLogger.info("DoctorChatDetailActivity", "selection" + ch + " selectionEnd" + ce);
				String s = inputEditText.getText().toString();
				// Example: text "abcd" with selection 1..3 and emoji "X" gives "a" + "X" + "d" =
				// "aXd", and the cursor moves to 1 + 1 = 2.
				String cp1 = s.substring(0, ch);
				String cp2 = s.substring(ce);
				StringBuffer content = new StringBuffer(cp1);
				content.append(str);
				content.append(cp2);
				inputEditText.setText(content.toString());
				AppLogger.info("DoctorChatDetailActivity", "selection cur" + str.length());
				inputEditText.setSelection(ch + str.length());
			}
		}

		@Override
		public void onDeleteClicked() {
			int ch = inputEditText.getSelectionStart();
			int ce = inputEditText.getSelectionEnd();
			// A non-empty selection is removed as a whole and nothing else is deleted.
			if (ch != ce) {
				inputEditText.getText().delete(ch, ce);
				return;
			}
			// Example: "a" followed by a two-char emoji with the cursor at 3; charAt(2) is a low
			// surrogate, so ch drops to 1, then to 1 again after the second step... more precisely
			// ch goes 3 → 2 → 1, and delete(1, 3) removes both halves of the pair.
			if (ch > 0) {
				// 表情字符占两个char时一起删除
				if (ch > 1) {
					char second = inputEditText.getText().toString().charAt(ch - 1);
					if (Character.isLowSurrogate(second)) {
						ch--;
					}
				}
				ch--;
				inputEditText.getText().delete(ch, ce);
			}
		}
	};

	/**
	 * Reads the intent extras and the stored user; it must run before the title bar and the
	 * user-type checks, which read title, currentUser and userId.
	 */
	private void loadIntentParams() {
		title = getIntent().getStringExtra("title");
		groupId = getIntent().getStringExtra("groupid");
		doctorId = getIntent().getStringExtra("doctorId");
		toUserId = getIntent().getStringExtra("toChat");
		unreadCount = getIntent().getStringExtra("unreadcount");
		// A missing unread count is treated as "0", so the mark-as-read step in fetchMessages is
		// skipped.
		if(null == unreadCount) {
			unreadCount = "0";
		}
		currentUser = PrefsUtil.getUser(context);

		loadingDialog = new BitmapLoader(context);
		userId = currentUser.getUserInfo().getId();
	}

	@Override
	public void initViews() {
		// Keeps the soft keyboard hidden when the screen opens; it appears only after the user
		// taps the input.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		loadIntentParams();
		initTitleBar();
		addPicView = (ImageView) findViewById(R.id.iv_addpic);

		messageListView = (ListView) findViewById(R.id.lv_ask_doctor_detail);
		// The adapter receives the messages list itself, so every later change to that list is
		// rendered without building a new adapter.
		chatAdapter = new DoctorChatAdapter2(context, messages,
				R.layout.adapter_forum_detail, messageListView);
		// Collecting a message opens a confirm dialog whose "收藏" button passes that message
		// content to saveFavorite.
		chatAdapter.setListener(new OnChatCollectListener() {
			@Override
			public void onCollectClick(final String content) {
				DialogUtil.showStyledDialog(context, "", "取消", "收藏", true,
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								saveFavorite(content);
							}
						}, "sc");
			}
		});
		inputEditText = (EditText) findViewById(R.id.et_forum_detail);
		replyView = (TextView) findViewById(R.id.tv_forum_detail_reply);
		refreshAdapter();
		evaluateLayout=(LinearLayout) findViewById(R.id.ll_evaluate);
		if ((currentUser.getUserInfo().getType().equals("3"))||
				(currentUser.getUserInfo().getType().equals("5"))) {
			evaluateLayout.setOnClickListener(this);
		}else {
			evaluateLayout.setOnClickListener(this);
		}
		addToolView = findViewById(R.id.add_tool);
		
		smileButton = (ImageView) findViewById(R.id.iv_smile);
		// The emoji button works only above API level 15 (ICE_CREAM_SANDWICH_MR1); on older
		// devices it is hidden.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			smileButton.setOnClickListener(emojiToggleListener);
		} else {
			smileButton.setVisibility(View.GONE);
		}
		// Tapping the input while the emoji panel is open hides the soft keyboard; the panel stays
		// visible until it is toggled or back is pressed.
		inputEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (emojiPanelShown) {
					hideSoftInput(activity);
				}
			}
		});
		addPicView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picker and popup are created on the first tap and reused afterwards; the picker
				// is given the popup each time before it is shown.
				if(null == photoPicker) {
					photoPicker = new PicturePicker(activity);
				}
		    	if(photoPopup == null) {
		    		photoPopup = new PicturePopupWindow(activity, photoPicker.clickListener);
		    	}
				photoPicker.setPopup(photoPopup);
				photoPopup.showAtLocation((View) activity.findViewById(R.id.ll_main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		replyView.setVisibility(View.GONE);
		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// The send button and the picture button swap places: the picture button shows only
			// while the input is empty, and the send button only while it has text.
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					replyView.setVisibility(View.GONE);
					addPicView.setVisibility(View.VISIBLE);
				} else {
					replyView.setVisibility(View.VISIBLE);
					addPicView.setVisibility(View.GONE);
				}
			}
		});

		pullRefreshView = (PullToRefreshViewUD2) findViewById(R.id.pull_refresh_list);
		pullRefreshView.setOnHeaderRefreshListener(this);
		pullRefreshView.setOnFooterRefreshListener(this);
		
		//groupId空时，先查找对话框
		if ( (groupId == null) || (groupId.isEmpty()) || (groupId.equals("0")) )  {
			loadDialogueInfo();
		}else {
			loadMessages(0, String.valueOf(Integer.MAX_VALUE), true);
		}
	}

	private void initTitleBar() {
		// Null or empty titles fall back to the default title "问医生".
		if (title != null && !title.isEmpty()) {
			titleView = TitleBarUtil.setTitle(activity, title);
		} else {
			titleView = TitleBarUtil.setTitle(activity, "问医生");
		}
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
	}

	private void refreshAdapter() {
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	public void initData() {
		// Sends the input text as file type "1" (text); while a previous send is in flight the tap
		// does nothing.
		replyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!sendEnabled) {
					return;
				}
				String content = inputEditText.getText().toString();
				sendMessage(content,"1");//filetype=1 文本消息
			}
		});
	}

	/**
	 * Builds the body for a file message: name, type, empty url and size, and an extension. For
	 * non-text types the name must contain a dot, because substring(-1) would throw; "photo.jpg"
	 * gives ext ".jpg", dot included.
	 */
	private String buildFileJson(String fileName,String fileType) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", fileName);// file name
		map.put("type", fileType);
		map.put("url", "");// file url
		map.put("size", "");// file size
		if (fileType.equals("1"))//文本
			map.put("ext", "");
		else
			map.put("ext", fileName.substring(fileName.lastIndexOf(".")));
		Gson gson = new Gson();
		return gson.toJson(map);
	}
	
	/**
	 * Posts one message (text body, or buildFileJson output for other types) to the insert
	 * endpoint; on success it clears the list and reloads the latest page, and the reply then
	 * clears the input and scrolls to the end.
	 */
	private void sendMessage(String content,String fileType) {
		// Content that TextTool.isNotEmpty rejects only shows a toast; no request is sent and
		// sendEnabled stays unchanged.
		if (!TextTool.isNotEmpty(content)) {
			DialogUtil.showToast(context, "发送内容不能为空",
					Toast.LENGTH_SHORT);
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("groupid", groupId);
		map.put("from", userId);
		map.put("to", toUserId);
		map.put("filetype", fileType);// 1- 普通文本
		if (fileType.equals("1"))//文本时
			map.put("body", content);
		else
			map.put("body", buildFileJson(content,fileType));
		
		sendEnabled = false;
		DialogManager.showMessage(context, "发送中...");
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		AsyncHttpClient params = new AsyncHttpClient();
		InitAsyncHttp.post(
				params, context, "/chatMessage/insert",jsonStr,
				new MyAsyncHttpResponseHandler(context,
						"/chatMessage/insert",jsonStr) {
					@Override
					public void onFinish() {
						// Runs after success or failure, so the send button always becomes usable
						// again.
						sendEnabled = true;
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String resqonce = new String(responseBody);
						if (resqonce != null && !resqonce.equals("")) {
							AppLogger.error(getClassName(), "发送成功" + resqonce);
							ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, resqonce);
							// A reply the server marks as failed shows a tip and leaves both the
							// list and the input unchanged.
							if (result.isSuccess()) {
								sentNewMessage=true;
								messages.clear();
								loadMessages(modeLatest, String.valueOf(Integer.MAX_VALUE), true);
							}else
							{
								DialogManager.showTipAndDismiss("发送失败");
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						String info = error.toString();
						DialogManager.showTipAndDismiss("发送失败");
						
						AppLogger.error(getClassName(), "发送失败:" + info);
					}
				});
		
	}

	/**
	 * Saves the given content as a favorite for the current user with the current time; a tip
	 * shows the result, and nothing on screen changes.
	 */
	private void saveFavorite(String storeContent) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("staffid", currentUser.getUserInfo().getId());
		map.put("storecontent", storeContent);
		map.put("createdate", DateUtil.getNowDateTime());
		DialogManager.showMessage(context, "收藏中...");
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		AsyncHttpClient params = new AsyncHttpClient();
		InitAsyncHttp.post(params, context, "/appDocStroe/insert", jsonStr,
				new MyAsyncHttpResponseHandler(context, "/appDocStroe/insert", jsonStr) {

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String resqonce = new String(responseBody);
						if (resqonce != null && !resqonce.equals("")) {
							ApiCallResult<?> result = ApiManagerUtil.getCommonApiResult(context,
									resqonce);
							if (result.isSuccess()) {
								DialogManager.showTipAndDismiss("收藏成功");
							} else {
								DialogManager.showTipAndDismiss("收藏失败");
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						String info = error.toString();
						DialogManager.showTipAndDismiss("收藏失败");
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Users of type "3" or "5" open DoctorQuicklyAnswerActivity with request code 1, and its
		// returned "content" lands in the input through onActivityResult; other users enter
		// feedback for submitEvaluate.
		case R.id.ll_evaluate:
			if ((currentUser.getUserInfo().getType().equals("3"))||
				(currentUser.getUserInfo().getType().equals("5"))) {
				Intent intent = new Intent(context, DoctorQuicklyAnswerActivity.class);
				intent.putExtra("fromChat", userId);
				this.startActivityForResult(intent, 1);
			}else {
				DialogUtil.showInputDialog(context, "为了更好地为您服务，\n请留下您的宝贵意见！", new InputCallback() {
					
					@Override
					public void onInput(String inputText) {
						submitEvaluate(inputText);
					}
				});
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Posts feedback for this group and doctorId with a fixed assessvalue of "1". The reply's data
	 * must parse to at least one message, because its first item is appended to the list;
	 * setFlag(true) later makes onBackPressed return RESULT_OK.
	 */
	private void submitEvaluate(String body) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("groupid", groupId);
		map.put("evaluserid", doctorId);
		map.put("userid", currentUser.getUserInfo().getId());
		//评论
		map.put("body", body);
		//评价
		map.put("assessvalue", "1");
		
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		AsyncHttpClient params = new AsyncHttpClient();

		InitAsyncHttp.post(
				params, context, "/chatEvaluate/insert",jsonStr,
				new MyAsyncHttpResponseHandler(context,
						"/chatEvaluate/insert",jsonStr) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						String resqonce = new String(responseBody);
						if (resqonce != null && !resqonce.equals("")) {
							//把返回的评价内容加入消息列表显示。
							ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, resqonce);
							if (result.isSuccess()) {
								pendingMessages.clear();
								parseMessages(pendingMessages, result.getDataString());
								messages.add(pendingMessages.get(0));
								messageListView.setAdapter(chatAdapter);
								// Selecting position messages.size() scrolls to the last row,
								// where the appended entry now sits.
								messageListView.setSelection(messages.size());
								chatAdapter.notifyDataSetChanged();
								chatAdapter.setFlag(true);
							}
						}
					}
				});
	}

	/**
	 * 按照模式(最新，更旧，单条)获取消息。
	 * @param mode
	 * @param id 开始获取消息的起始ID
	 * @param fgLoad
	 */
	private void loadMessages(int mode,String id,boolean fgLoad) {
		// Single entry point for all loads; the mode decides both the request parameters and how
		// the result is merged.
		fetchMessages(mode,id, fgLoad);
	}

	/**
	 * Both callbacks build the cache key from the query and page number captured when the request
	 * is made.
	 */
	private void fetchMessages(int mode,String id, boolean fgLoad) {
		// buildQueryParams changes curPage, so reading it after this call captures the page number
		// of this very request.
		Map<String, String> map = buildQueryParams(mode, id);
		// Callbacks keep their own copy of the query, so later loads cannot change the parameters
		// used for the cache key.
		final Map<String, String> query = new HashMap<String, String>(map);
		final int page = curPage;
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		AppLogger.info("DoctorChatDetailActivity", "jsonStr:" + jsonStr);
		AppLogger.info("PageParam", "jsonStr:" + jsonStr);
		InitAsyncHttp.post(new AsyncHttpClient(), context,
				"/chatMessage/queryUserMessageByPageId", jsonStr,
				new MyAsyncHttpResponseHandler(context,
						"/chatMessage/queryUserMessageByPageId", jsonStr) {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						// 从数据库中查找，如果没有，使用请求返回的结果。
						AppLogger.info("PageParam", "fgLoad:" + mode);
						AppLogger.info("PageParam", "curPage:" + curPage);
						// Failure fallback for non-single modes on pages 0 to 4: the key is the
						// query without "id" plus "curPage", e.g. page 0 → groupid, currentPage
						// "1", pageSize "40", curPage "0". A cached reply is replayed; otherwise
						// the base handler's result is used, if there is one.
						if (mode != modeSingle) {
							if (page >= 0 && page < 5) {
								Map<String, String> map = new HashMap<String, String>(query);
								map.remove("id");
								map.put("curPage", "" + page);
								Gson gson = new Gson();
								String requestParam = gson.toJson(map);

								PageParam param = new PageParam();
								param.setRequestParam(requestParam);
								param.setRequest("/chatMessage/queryUserMessageByPageId");
								param = PageCacheDao.findPageParam(param, context);
								if (param != null) {
									DialogManager.dismissCurrent();
									ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, param.getReponse());
									handleResult(result);
									return;
								}
							}
						}
						ApiCallResult<Object> result = getApiCallResult();
						if (result == null)
							return;
						handleResult(result);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// The header spinner is stopped after every outcome, including loads that
						// no pull gesture started.
						pullRefreshView.onHeaderRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						String resqonce = new String(responseBody);
						if (resqonce != null && !resqonce.equals("")) {
							ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, resqonce);
							if (result.isSuccess()) {
								AppLogger.info("unreadcount", "unreadcount:"+unreadCount);
								//把读取到的群组更新到已读
								if ((mode == modeLatest) && (unreadCount.compareTo("0") > 0)) {
									unreadCount = "0";
									PrefsUtil.putValue(context, "groupid", groupId);
									//把未读取的消息表更新了后，再次去读取未读取消息数量。
									loadUnreadCount(context);
								}
								// Parses the result held by the base handler after
								// super.onSuccess, not the local result variable.
								handleResult(getApiCallResult());
								//保存查询结果到数据库
								//如果是一个一个消息读取，就不需要更新了
								if (mode != modeSingle) {
									if (page >= 0 && page < 5) {
										Map<String, String> map = new HashMap<String, String>(query);
										map.remove("id");
										map.put("curPage", "" + page);
										Gson gson = new Gson();
										String requestParam = gson.toJson(map);
										PageParam param = new PageParam();
										param.setRequestParam(requestParam);
										param.setRequest("/chatMessage/queryUserMessageByPageId");
										param.setReponse(resqonce);
										PageCacheDao.savePageParam(param, context);
									}
								}
							} 
						// After a send the list jumps to its last row; a plain latest-mode load
						// also scrolls to the end, while older pages keep the current position.
						if (sentNewMessage) {
							DialogManager.showTipAndDismiss("发送成功！");
							inputEditText.setText("");
								int number = messages.size();
								AppLogger.error(getClassName(), "geneItems:跳转到number"
										+ number + "位置");
								messageListView.setSelection(number);
								sentNewMessage = false;
						} else if (mode == modeLatest) {
							messageListView.setSelection(messages.size());
						}
					}
					}

					// Clears the scratch list, parses the reply, merges it by the captured mode
					// and resets the adapter. Any exception is caught, so a bad reply leaves the
					// list as far as the merge got.
					private void handleResult(ApiCallResult<Object> result) {
						try {
							pendingMessages.clear();
							parseMessages(pendingMessages, result.getDataString());
							applyMessages(mode);
							messageListView.setAdapter(chatAdapter);
							chatAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							
						}
						
					}
					
				});
	}

	/**
	 * 获取未读取消息
	 */
	private void loadUnreadCount(Context context2) {
		String jsonStr = "";
		String requestUrl = "/chatMessage/queryUserUnreadCount";

		
		InitAsyncHttp.post(new AsyncHttpClient(), context2, requestUrl, jsonStr,
				new MyAsyncHttpResponseHandler(context2, requestUrl, jsonStr) {
					private Integer count =0;
					@Override
					public void onStart() {
						AppLogger.info("DoctorChatDetailActivity", "post is Starting");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						AppLogger.info("DoctorChatDetailActivity", "Success" + result);
						String resqonce = new String(responseBody);
						if (TextTool.isNotEmpty(resqonce)) {
							ApiCallResult<Object> apiCallResult;
							try {
								apiCallResult = ApiManagerUtil.getCommonApiResult(context2, resqonce);
							} catch (Exception ex) {
								return;
							}
							if (apiCallResult != null && apiCallResult.isSuccess()) {
							    org.json.JSONObject data1;
							    try {
							    data1=new org.json.JSONObject(apiCallResult.getDataString());
							    String data2=data1.getString("data");
							    JSONArray menu = new JSONArray(data2);
							    String data3 = menu.optString(0);
							    org.json.JSONObject childMenu = new org.json.JSONObject(data3);
							    
								count = Integer.valueOf(childMenu.getString("unreadcount"));
							    }catch(Exception e){
							    	e.printStackTrace();
							    	count = 0;
							    }

								AppLogger.error("DoctorChatDetailActivity", "numUnReadAboutMe:" + count);
							}
						} else {
							AppLogger.error("DoctorChatDetailActivity", "resqonce is null");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
					}
				});

	}
	
	/**
	 * Builds the query for one page: currentPage is always "1" and the mode picks id and size.
	 * Latest sends no id and resets curPage; older asks below the given id, e.g. oldest id "120" →
	 * "119", and Integer.valueOf throws on a non-numeric id; single sends pageSize "1" and the id
	 * unchanged.
	 */
	private Map<String, String> buildQueryParams(int mode, String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("groupid", groupId);
		map.put("currentPage", "1");
		map.put("pageSize", String.valueOf(pageSize));
		if (mode == modeLatest) {
			curPage = 0;
		} else if (mode == modeOlder) {
				map.put("id", "" + (Integer.valueOf(id) - 1));
				// The guard stops curPage from overflowing past Integer.MAX_VALUE.
				if (curPage < Integer.MAX_VALUE)
					++curPage;
		} else {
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
	 * Looks up the conversation between userId and toUserId with type "1"; handleResult reads
	 * data.data[0].groupid into the groupId field and, if it is non-empty, posts message 0 so the
	 * Handler loads the latest page.
	 */
	private void loadDialogueInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("from",userId);
		map.put("to",toUserId);
		map.put("type", "1");
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		InitAsyncHttp.post(
				new AsyncHttpClient(), context, "/chatMessage/queryDialogueInf", jsonStr,
				new MyAsyncHttpResponseHandler(context, "/chatMessage/queryDialogueInf", jsonStr) {

					@Override
					public void onStart() {
										}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						ApiCallResult<Object> result = getApiCallResult();
						if (result != null) {
							handleResult(result);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						
						
						String resqonce = new String(responseBody);
						if (TextTool.isNotEmpty(resqonce)) {
							ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, resqonce);
							if (result.isSuccess()) {
								handleResult(result);
							}

						} else {
							AppLogger.error("DoctorChatDetailActivity", "resqonce is null");
							DialogManager.dismissCurrent();
						}
					}

					private void handleResult(ApiCallResult<Object> result) {
						JSONObject data1;
						JSONObject childMenu;
		                try {
		                	data1=new JSONObject(result.getDataString());
						    String data2=data1.getString("data");
						    JSONArray menu = new JSONArray(data2);
						    String data3 = menu.optString(0);
						    childMenu = new JSONObject(data3);
							groupId = childMenu.getString("groupid");
							// An empty group id stops here, so no message load starts and the list
							// stays empty.
							if ((groupId ==null) || (groupId.isEmpty()) )
								return;
							handler.sendEmptyMessage(0);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
                       
					}
				});
		
	}
	
	/**
	 * Message 0 starts the latest-page load once a group id is known. Message 1000 carries the
	 * upload reply string from UploadTaskUtil; its files[0] URL is sent as a type "3" message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loadMessages(modeLatest, String.valueOf(Integer.MAX_VALUE), true);
				break;
			case 1000:
				DialogManager.dismissCurrent();
				String resqonce = (String) msg.obj;
				AppLogger.info("DoctorChatDetailActivity", resqonce);
				if (TextTool.isNotEmpty(resqonce)) {
					ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, resqonce);
					if (result.isSuccess()) {
						DialogManager.showTipAndDismiss(result.getMsg());
						JSONObject data;
						try {
							data=new JSONObject(result.getDataString());
							String url = data.getJSONArray("files").getString(0);
							DoctorChatDetailActivity.this.sendMessage(url,"3");
							// Reached only when the URL parsed, so a reply without "files" leaves
							// uploading set to true.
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
			default:
				break;
			}
		}
	};
	
	/**
	 * The picture picker gets the result first; if it takes the result, the chosen photoPath is
	 * uploaded and the reply comes back as Handler message 1000. Otherwise a RESULT_OK, as from
	 * the quick-answer screen, puts the returned "content" into the input.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(null != photoPicker && photoPicker.onActivityResult(requestCode, resultCode, data,context)) {
				UploadTaskUtil.uploadPic(photoPicker.photoPath, handler,
						context);
			uploading = true;
		}
		else if(resultCode == this.RESULT_OK)
		{
			String strContent = data.getStringExtra("content");
			inputEditText.setText(strContent);
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes an open emoji panel; the next one finishes the screen,
		// returning RESULT_OK if the adapter flag was set.
		if (emojiPanelShown) {
			emojiPanelShown = false;
			addToolView.setVisibility(View.GONE);
			smileButton.setImageResource(R.drawable.smail);
		} else {
			if(chatAdapter.getFlag())
			{
				AppLogger.info("forumupdate", "click true");
				this.setResult(RESULT_OK);
			}
			finish();
		}
	}

	/**
	 * Creates the FacePager inside addToolView on the first tap, then switches between the emoji
	 * panel and the keyboard, showing the keyboard icon while the panel is open.
	 */
	private OnClickListener emojiToggleListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			if (emojiPanel == null) {
				emojiPanel = new FacePager(activity, addToolView);
				emojiPanel.setListener(emojiListener);
			}

			if (emojiPanelShown) {
				emojiPanelShown = false;
				addToolView.setVisibility(View.GONE);
				smileButton.setImageResource(R.drawable.smail);
				showSoftInput(activity);
			} else {
				hideSoftInput(activity);
				emojiPanelShown = true;
				smileButton.setImageResource(R.drawable.jianpan);

				addToolView.setVisibility(View.VISIBLE);
			}
		}
	};

	private void hideSoftInput(Context mContext) {
		try {
			// With no focused view, getCurrentFocus() returns null; the resulting exception is
			// caught and logged, so the keyboard stays as it was.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus()
							.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e("DoctorChatDetailActivity", "hideInputManager Catch error,skip it!", e);
		}
	}

	private void showSoftInput(Context mContext) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard state rather than forcing it open.
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e("DoctorChatDetailActivity", "hideInputManager Catch error,skip it!", e);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewUD2 view) {
		// After 500 ms it reloads the latest page and labels the header with the refresh time in
		// "yyyy-MM-dd HH:mm" format.
		pullRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMessages(modeLatest, String.valueOf(Integer.MAX_VALUE), false);
				pullRefreshView.onHeaderRefreshComplete(getString(R.string.update_at)
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			}
		}, 500);
	}

	@Override
	public void onFooterRefresh(PullToRefreshViewUD2 view) {
		pullRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Older pages start just below the first entry, the oldest shown; with an empty
				// list it loads the latest page instead.
				if (messages.size() > 0) {
					loadMessages(modeOlder, messages.get(0).getId(), false);
				} else {
					loadMessages(modeLatest, String.valueOf(Integer.MAX_VALUE), false);
				}
				pullRefreshView.onFooterRefreshComplete();
			}
		}, 300);
	}
	
	private void parseMessages(List<ChatMessage> list,String resqonce){
		parseMessagesFrom(list,resqonce, 0);
	}
	
	/**
	 * Expects a reply like {"data": <array>} and converts items from index start onward with Gson,
	 * at most 40; e.g. 55 items with start 0 gives items 0 to 39. On a JSON error, items added
	 * before it stay in the list.
	 */
	private void parseMessagesFrom(List<ChatMessage> list, String resqonce,int start){
				try {
					JSONObject data;
					data = new JSONObject(resqonce);
					String result = data.getString("data"); 
						AppLogger.info("DoctorChatDetailActivity", "result:" + result);
						JSONArray menu;
						menu = new JSONArray(result);
						// 从start开始最多解析40条
						for (int i = start, count = 0; i < menu.length() && count < 40; ++i, ++count) {
							String string = menu.optString(i);
							AppLogger.info("DoctorChatDetailActivity", "result1:" + string);
							Gson gson = new Gson();
							ChatMessage chatMessage = gson.fromJson(menu.optString(i),
									new TypeToken<ChatMessage>(){}.getType());
							list.add(chatMessage);
						}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
		AppLogger.info("DoctorChatDetailActivity", "msgs.size():" + list.size());
	}
	
	/**
	 * The parameter takes a mode value. Latest replaces the list with the parsed page in reverse
	 * response order. modeNext (also the older mode) inserts the reversed page at the front, and an
	 * empty page changes nothing. Single mode only refreshes the adapter.
	 */
	private void applyMessages(int fgLoad){
		if (fgLoad == modeLatest) {
			messages.clear();
			// Example: pending [C, B, A] becomes messages [A, B, C]; the adapter is set again, so
			// the view is rebuilt from the start.
			for (int i = pendingMessages.size()-1; i >= 0; --i) {
				ChatMessage chatMessage = pendingMessages.get(i);
				messages.add(chatMessage);
			}
			messageListView.setAdapter(chatAdapter);
		} else {
			if(fgLoad == modeNext) {
				if(pendingMessages.isEmpty()) {
					return;
				}
				// Each item is put at index 0 in turn, so pending [F, E, D] before [A] gives [F,
				// A], then [E, F, A], then [D, E, F, A].
				for (int i = 0; i < pendingMessages.size(); ++i) {
					ChatMessage chatMessage = pendingMessages.get(i);
					messages.add(0, chatMessage);
				}
			}
			chatAdapter.notifyDataSetChanged();

		}
	}
}
