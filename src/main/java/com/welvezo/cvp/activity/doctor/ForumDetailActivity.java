/*
 * Shows one forum topic with its replies, and lets the user post a reply, attach a picture through
 * ForumAnswerActivity, insert emoji and toggle a favorite. initViews reads the topic from the
 * intent, builds the title bar and adapter, then starts the reply query and the image loads.
 * initData then wires the send button. Each request goes through InitAsyncHttp.post with a JSON
 * body, and its MyAsyncHttpResponseHandler callbacks refill the shared replies list and refresh
 * the adapter. For a topic of type "7" asked by the current user, a reply load goes on to
 * loadTopics(false) and then to markRepliesRead.
 */
package com.welvezo.cvp.activity.doctor;

import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.welvezo.cvp.activity.DoctorQuicklyAnswerActivity;
import com.welvezo.cvp.activity.ForumAnswerActivity;
import com.welvezo.cvp.adapter.ForumDetailAdapter;
import com.welvezo.cvp.adapter.ForumDetailAdapter.OnReplyClickListener;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.BbsReply;
import com.welvezo.cvp.entity.ForumDetailReplayModel;
import com.welvezo.cvp.entity.MyQuestion;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil.AddFavoriteListener;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil.DelFavoriteListener;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil.IdListener;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.cache.BitmapLoader.BitmapCallback;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.face.FacePager;
import com.welvezo.face.FacePager.OnFaceActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The replies list is the same instance handed to the adapter and is never reassigned in this
 * class, so every reload clears it and refills it in place.
 */
public class ForumDetailActivity extends BaseActivity implements OnClickListener {
	private LinearLayout evaluateLayout;
	private ImageView smileView;
	private View addToolView;
	/**
	 * Built on the first smile tap on top of addToolView, then reused.
	 */
	private FacePager emojiHelper;
	/**
	 * True while the emoji panel is showing instead of the keyboard; onBackPressed and the edit
	 * field's click handler read it.
	 */
	private boolean emojiShown;
	/**
	 * Set by buildReplyIds to the number of reply entries in myQuestions across all topics, not
	 * only this one; markRepliesRead reads it after its request succeeds.
	 */
	private int replayCount;
	private ListView listView;// 详情回复listview控件
	private ForumDetailAdapter adapter;// 适配器
	private EditText replyEditText;// 回复编辑内容
	private TextView replyButton;// 回复事件
	private BbsQuestion question;
	private String doctorId;
	private ImageView addPicView;
	private final int defaultFlag = 1;
	private List<ForumDetailReplayModel> replies = new ArrayList<ForumDetailReplayModel>();
	private BbsQuestionBitmap questionBitmap;
	private User currentUser;
	private TextView titleView;
	private ImageButton favoriteButton;
	/**
	 * Set to true just before replies are reloaded after a post. The reload's onSuccess then shows
	 * a tip, clears the input, scrolls and resets it to false.
	 */
	private boolean replySent = false;
	private Bitmap placeholderBitmap = null;
	/**
	 * Server id of the favorite record. It comes from the intent when from is 1, otherwise from
	 * the IdListener or the add callback. A delete is only attempted while it is non-null.
	 */
	private String favoriteId = null;
	private FavoriteUtil favoriteUtil = null;
	/**
	 * A value of 1 makes the favorite button start in the on state without a server check, and
	 * makes a successful delete finish this screen with RESULT_OK.
	 */
	private int from = 0;
	private String topicId = null;
	/**
	 * Blocks a second send while a reply request is in flight.
	 */
	private boolean replyEnabled = true;
	/**
	 * Flat list built by buildMyQuestions, with each topic entry followed by one entry per reply.
	 */
	private List<MyQuestion> myQuestions = new ArrayList<MyQuestion>();
	
	/**
	 * Replaces the current selection, or inserts at the cursor, with the chosen emoji text.
	 */
	FacePager.OnFaceActionListener faceListener = new OnFaceActionListener() {
		
		@Override
		public void onFaceSelected(String ff) {
			if(ff != null){
				int selection = replyEditText.getSelectionStart();
				int selectionEnd = replyEditText.getSelectionEnd();
				AppLogger.info("ForumDetailActivity", "selection" + selection + " selectionEnd" + selectionEnd);
				String etContent = replyEditText.getText().toString();
				// Example: text "abcd", selection 1..3 and ff "X" give "a" + "X" + "d" = "aXd",
				// with the cursor then at 2.
				String string1 = etContent.substring(0, selection);
				String string2 = etContent.substring(selectionEnd);
				StringBuffer sBuffer = new StringBuffer(string1).append(ff).append(string2);
				replyEditText.setText(sBuffer.toString());
				AppLogger.info("ForumDetailActivity", "selection cur" + ff.length());
				// The cursor is placed right after the inserted text, so an emoji made of a
				// surrogate pair moves it by two.
				replyEditText.setSelection(selection + ff.length());
			}
		}
		
		@Override
		public void onDeleteClicked() {
			int selection = replyEditText.getSelectionStart();
			int selectionEnd = replyEditText.getSelectionEnd();
			// When a range is selected, only that range is removed.
			if (selection != selectionEnd) {
				replyEditText.getText().delete(selection, selectionEnd);
				return;
			}
			if (selection > 0) {
				CharSequence etContent = replyEditText.getText().toString();;
				// A low surrogate just before the cursor is taken as the second half of a
				// surrogate pair. The start moves back one more so both halves go together. For
				// example, with an emoji at 3..4 and the cursor at 5, this deletes 3..5.
				if (selection > 1 && Character.isLowSurrogate(etContent.charAt(selection - 1))) {
					selection--;
					
				}
				
				// The pre-decrement takes one char before the cursor, so a plain char at 4 with
				// the cursor at 5 deletes 4..5.
				replyEditText.getText().delete(--selection, selectionEnd);
				
			}
		}
	};

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// With a doctorId the buttons are fixed at the end of initViews, so this only swaps them
		// when there is none: an empty field shows the picture button and any text shows the reply
		// button.
		@Override
		public void afterTextChanged(Editable s) {
			// 没有doctorId时，按输入内容切换回复按钮和添加图片按钮
			if (doctorId == null || doctorId.isEmpty()) {
				if (replyEditText.getText().toString().equals("") && replyEditText.getText().toString().isEmpty()) {
					replyButton.setVisibility(View.GONE);
					addPicView.setVisibility(View.VISIBLE);
				} else {
					replyButton.setVisibility(View.VISIBLE);
					addPicView.setVisibility(View.GONE);
				}
			}
		}
	};
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_ask_doctor_detail;
	}

	// 读取传入参数，返回标题类型flag
	private int initIntentData() {
		AppLogger.error("ForumDetailActivity", "init()");
		// -1 when absent, which initTitleBar maps to the forum title.
		int flag = getIntent().getIntExtra("flag", -1);
		from = getIntent().getIntExtra("from", 0);
		doctorId = getIntent().getStringExtra("doctorId");
		if (from ==1){
			favoriteId = getIntent().getStringExtra("favoriteId");
		}
		// The "data" extra must hold a BbsQuestion, since getId is called on it at once.
		question = (BbsQuestion) this.getIntent().getSerializableExtra("data");
		topicId = question.getId();
		AppLogger.error(getClassName(), "data"+question.toString());
		currentUser = PrefsUtil.getUser(context);
		// loadingDialog holds a BitmapLoader that loadQuestionImages uses for both cached and
		// async image fetches.
		loadingDialog = new BitmapLoader(context);
		// The adapter holds this same object, so the bitmaps set on it later show up after
		// notifyDataSetChanged.
		questionBitmap = new BbsQuestionBitmap();
		questionBitmap.setBbsQuestion(question);
		return flag;
	}

	@Override
	public void initViews() {
		// Keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Order matters here. initIntentData fills question before the title reads it, and initTitleBar
		// creates favoriteButton, which is used further down. The adapter must exist before
		// loadReplies and showQuestion, whose callbacks refresh it.
		int flag = initIntentData();
		initTitleBar(flag);
		addPicView = (ImageView) findViewById(R.id.iv_addpic);
		listView = (ListView) findViewById(R.id.lv_ask_doctor_detail);
		adapter = new ForumDetailAdapter(context,replies, R.layout.adapter_forum_detail,questionBitmap, listView);
		// Opens a styled dialog whose confirm button passes the reply text to collectTopic.
		adapter.setReplyListener(new OnReplyClickListener(){

			@Override
			public void onReplyClick(final String content) {
				DialogUtil.showStyledDialog(context, "", "取消", "收藏", true, new OnClickListener(){

					@Override
					public void onClick(View v) {
						collectTopic(content);
					}
					
				}, "sc");
			}
			
		});
		loadReplies();
		replyEditText = (EditText) findViewById(R.id.et_forum_detail);
		replyButton = (TextView) findViewById(R.id.tv_forum_detail_reply);
		showQuestion();
		evaluateLayout = (LinearLayout) findViewById(R.id.ll_evaluate);
		// Only user types "3" and "5" see the evaluate entry, and onClick checks the type again
		// before opening it.
		if (currentUser.getUserInfo().getType().equals("3") || currentUser.getUserInfo().getType().equals("5")) {
			evaluateLayout.setOnClickListener(this);
			evaluateLayout.setVisibility(View.VISIBLE);
		}else{
			evaluateLayout.setVisibility(View.GONE);
		}

		addToolView = findViewById(R.id.add_tool);
		smileView = (ImageView) findViewById(R.id.iv_smile);
		// The emoji button is enabled only on API level 16 and above; otherwise it is hidden.
		if (Build.VERSION.SDK_INT > 15){
			smileView.setOnClickListener(smileClickListener);
		}else{
			smileView.setVisibility(View.GONE);
		}
		replyEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap in the edit field while the emoji panel is up calls hideInputMethod;
				// emojiShown is left as it is.
				if(emojiShown){
					hideInputMethod(activity);
				}
			}
		});
		replyEditText.addTextChangedListener(textWatcher);
		// The button tag carries the favorited state as a Boolean, which the click handler casts
		// back. Outside the favorites flow, isFavorite asks the server, and the IdListener stores
		// the id and sets the tag and icon.
		if (from ==1){
			favoriteButton.setTag(true);
			favoriteButton.setImageResource(R.drawable.icon_collection_on);
		}else{
			favoriteButton.setTag(false);
			favoriteButton.setImageResource(R.drawable.icon_collection);
			if (favoriteUtil ==null){
				favoriteUtil = new FavoriteUtil();
			}
			favoriteUtil.setIdListener(new IdListener(){

				@Override
				public void set(String id, boolean isFavorite) {
					favoriteId = id;
					favoriteButton.setTag(isFavorite);
					if (isFavorite){
						favoriteButton.setImageResource(R.drawable.icon_collection_on);
					}else{
						favoriteButton.setImageResource(R.drawable.icon_collection);
					}
				}
				
			});
			favoriteUtil.isFavorite(context, null, null, FavoriteUtil.TYPE_FAVORITE_BBS, favoriteButton, topicId);
			
		}
		// Opens ForumAnswerActivity with request code 0, passing the draft text, cursor, title and
		// topic; a RESULT_OK there reloads the replies in onActivityResult.
		addPicView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String contents = replyEditText.getText().toString().trim();
				Intent intent = new Intent(context,
						ForumAnswerActivity.class);
				intent.putExtra("selection", replyEditText.getSelectionStart());
				intent.putExtra("from", from);
				intent.putExtra("title", titleView.getText().toString().trim());
				intent.putExtra("contents", contents);
				intent.putExtra("topicId", topicId);
				startActivityForResult(intent, 0);
			}
		});
		// With a doctorId the reply button stays visible and the picture button hidden, whatever
		// is typed.
		if (doctorId!=null){
			addPicView.setVisibility(View.GONE);
			replyButton.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The title is the asker's name when there is one. Otherwise flag picks it: 1 and 2 give the
	 * detail title, 5 a fixed text, and anything else, including the -1 default, the forum title.
	 * It also creates favoriteButton and its toggle handler, which initViews needs.
	 */
	private void initTitleBar(int flag) {
		if (question!=null && !question.getUserName().isEmpty()){
			titleView = TitleBarUtil.setTitle(activity, question.getUserName());
		}else if (flag == 1) {
			titleView = TitleBarUtil.setTitleResource(activity, R.string.ask_doctor_detail_title);
		} else if (flag == 2) {
			titleView = TitleBarUtil.setTitleResource(activity, R.string.ask_doctor_detail_title);
		}else if (flag == 5) {
			titleView = TitleBarUtil.setTitle(activity, "问医生");
		} else {
			titleView = TitleBarUtil.setTitleResource(activity, R.string.forum_detail_title);
		}
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		favoriteButton = TitleBarUtil.setRightImageButton(activity, R.drawable.icon_collection);
		favoriteButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The button stays disabled until doAfterDel or doAfterAdd turns it back on, so a
				// second tap cannot start a parallel request.
				favoriteButton.setClickable(false);
				if ((boolean)favoriteButton.getTag()){
					if (favoriteUtil ==null){
						favoriteUtil = new FavoriteUtil();
					}
					if (favoriteId != null ){
						favoriteUtil.setDelFavoriteListener(new DelFavoriteListener(){

							@Override
							public void doAfterDel(boolean isClickable) {
								favoriteButton.setClickable(true);
								// In the favorites flow, a doAfterDel call with true closes this
								// screen with RESULT_OK so the caller can refresh.
								if (isClickable == true && from ==1){
									setResult(RESULT_OK);
									finish();
									AppLogger.info("flowdo", "onBackPressed7 finish():");
								}
								
							}
							
						});
						favoriteUtil.delFavorite(context, favoriteId, favoriteButton);
					}
				}else{
					if (favoriteUtil ==null){
						favoriteUtil = new FavoriteUtil();
					}
					favoriteUtil.setAddFavoriteListener(new AddFavoriteListener(){

						@Override
						public void doAfterAdd(String id) {
							// Keeping the new id lets the next tap delete this same favorite.
							favoriteId = id;
							favoriteButton.setClickable(true);
						}
						
					});
					favoriteUtil.addFavorite(context, null, null, FavoriteUtil.TYPE_FAVORITE_BBS, favoriteButton, topicId, null);
					
				}
				
			}
			
		});

	}
	
	/**
	 * Switches between the emoji panel and the keyboard and swaps the icon to match.
	 */
	@SuppressLint("NewApi")
	View.OnClickListener smileClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (emojiHelper == null) {
				emojiHelper = new FacePager(activity, addToolView);
				emojiHelper.setListener(faceListener);
			}
			
			if(emojiShown){
				emojiShown = false;
				addToolView.setVisibility(View.GONE);
				smileView.setImageResource(R.drawable.smail);
				showInputMethod(activity);
			}else{
				// The keyboard is hidden before the panel is shown, so the two never show at once.
				hideInputMethod(activity);
				emojiShown = true;
				smileView.setImageResource(R.drawable.jianpan);
				addToolView.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Starts the image loads and refreshes the adapter so the question row shows with what is
	 * already cached.
	 */
	private void showQuestion() {
			// 加载原始问题和相关图片
			loadQuestionImages(question);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void initData() {
		// Sends the draft to /bbstopic/reply as JSON with topicId, userType "1", an empty parentId
		// and the text.
		replyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// replyEnabled is set to false when a reply is sent and reset to true in onFinish.
				if (replyEnabled) {
					String content = replyEditText.getText().toString();
					if (TextTool.isNotEmpty(content)) {
						Map<String, String> params = new HashMap<String, String>();
						// A null or empty question id is sent as an empty topicId.
						if (question.getId() != null
								&& !question.getId().equals("")) {
							params.put("topicId", question.getId());
						} else {
							params.put("topicId", "");
						}
						params.put("userType", "1");
						params.put("parentId", "");
						params.put("contexts", content);
						// Cleared before the request starts and set back to true in onFinish.
						replyEnabled = false;
						DialogManager.showMessage(context, "回复中...");
						String json = new Gson().toJson(params);
						InitAsyncHttp.post(new AsyncHttpClient(), context,
								"/bbstopic/reply", json,
								new MyAsyncHttpResponseHandler(context,
										"/bbstopic/reply", json) {

									@Override
									public void onFinish() {
										super.onFinish();
										replyEnabled = true;
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										String response = new String(
												responseBody);
										if (response != null
												&& !response.equals("")) {
											AppLogger.error(getClassName(),
													"回复成功" + response);
											ApiCallResult<Object> apiCallResult = ApiManagerUtil
													.getCommonApiResult(
															context,
															response);
											// On success the replies are cleared and loaded again,
											// and replySent makes that reload clear the input and
											// scroll.
											if (apiCallResult.isSuccess()) {
												replySent = true;
												replies.clear();
												loadReplies();
											} else {
												// A response the server marks as failed shows a tip;
												// an empty body does nothing.
												DialogManager
														.showTipAndDismiss("回复失败");
											}

										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											byte[] responseBody, Throwable error) {
										String errorRes = error.toString();
										DialogManager.showTipAndDismiss("回复失败");
										AppLogger.error(getClassName(),
												"回复失败:" + errorRes);
										
									}
								});

					} else {
						DialogUtil.showToast(context, "回复内容不能为空",
								Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The evaluate entry opens DoctorQuicklyAnswerActivity with request code 1, and the text
		// it returns is put into the reply field.
		switch (v.getId()) {
		case R.id.ll_evaluate: {
			if (currentUser.getUserInfo().getType().equals("3") || currentUser.getUserInfo().getType().equals("5")) {
				Intent intent = new Intent(context,	DoctorQuicklyAnswerActivity.class);
				intent.putExtra("fromChat", currentUser.getUserInfo().getId());
				startActivityForResult(intent, 1);
			}
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Asks /bbstopic/queryReplies_new for this topic and appends each reply to the replies list
	 * without clearing it, so callers that reload clear it first.
	 */
	private void loadReplies() {
		String params = buildRepliesJson();
		InitAsyncHttp.post(new AsyncHttpClient(), context,
				"/bbstopic/queryReplies_new", params, new MyAsyncHttpResponseHandler(context,
						"/bbstopic/queryReplies_new", params) {
					// 请求回复列表失败的时候，仍然解析
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Even on failure, the result that the base handler keeps is parsed and
						// shown. Parse errors are swallowed, which can leave the list partly
						// filled.
						super.onFailure(statusCode, headers, responseBody, error);
						if (getApiCallResult()!=null){
							try {
								parseReplies(getApiCallResult());
								// Reply times are reformatted on this path before the list is
								// shown.
								formatReplyTimes();
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								
							}
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The superclass runs first, and getApiCallResult below reads what it
						// stored.
						super.onSuccess(statusCode, headers, responseBody);
						String response = new String(responseBody);
						if (response != null && !response.equals("")) {
							AppLogger
									.error(getClassName(),
											"获取回复列表成功" + response);
							ApiCallResult<Object> apiCallResult = ApiManagerUtil
									.getCommonApiResult(context, response);
							if (apiCallResult.isSuccess()) {
								try {
									parseReplies(getApiCallResult());
									listView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									
								}
							}
							// After the user's own reply: a tip, an empty input, a scroll to the
							// index equal to the reply count (12 replies give setSelection(12)),
							// and setAgreed(true), so onBackPressed later returns RESULT_OK.
							if (replySent) {
								DialogManager.showTipAndDismiss("回复成功！");
								replyEditText.setText("");
								int number = replies.size();
								AppLogger.error(getClassName(),
										"geneItems:跳转到number" + number + "位置");
								listView.setSelection(number);
								adapter.setAgreed(true);
								replySent = false;
							}
							// When the asker views a type "7" topic, loadTopics(false) runs, and
							// it goes on to mark this topic's replies as read.
							if (question.getTopicType().equals("7") && question.getUserId().equals(currentUser.getUserInfo().getId())){
								loadTopics(false);
							}

						}
					}
					
					// The data string is itself a JSON object whose "data" field holds the array.
					// Each element is read with Gson and appended.
					private void parseReplies(ApiCallResult<Object> apiCallResult)
							throws JSONException {
						JSONObject object = new JSONObject(apiCallResult.getDataString());
						String dataString = object.getString("data");
						JSONArray jsonArray2 = new JSONArray(dataString);
						for (int i = 0; i < jsonArray2.length(); i++) {
							String result = jsonArray2.optString(i);
							ForumDetailReplayModel reply = new Gson().fromJson(result,
									new TypeToken<ForumDetailReplayModel>() {
									}.getType());
							replies.add(reply);
						}
					}
				});

	}


	/**
	 * 格式化处理回复系列时间
	 */
	private void formatReplyTimes() {
		// A time with no "-" is replaced by createDate run through
		// DateUtil.formatMonthDayWeekTime, unless that comes back empty. A time that already has a
		// dash is kept.
		for (ForumDetailReplayModel reply:replies) {
			if(!reply.getTime().contains("-")){
				String formatedTime = DateUtil.formatMonthDayWeekTime(reply.getCreateDate());
				if(!formatedTime.isEmpty())
					reply.setTime(formatedTime);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 加载相关图片
	 */
	private void loadQuestionImages(BbsQuestion question) {
		// Handles the head image (getImageUrl) and then the content image (getTopicImg) the same
		// way. A cached bitmap is set right away, then loadAsync sets the fetched one and
		// refreshes the adapter.
		questionBitmap.setBbsQuestion(question);
			// 图片加载
			String url = question.getImageUrl();
			AppLogger.info("user_i", "url=" + url);
			if (url != null && !url.isEmpty()) {
				Bitmap bitmap = loadingDialog.getBitmap(url, context);
				AppLogger.info("user_i", "bitmap=" + bitmap);
				if (bitmap != null) {
					questionBitmap.setIconHead(bitmap);
				}
				loadingDialog.loadAsync(url,
						new BitmapCallback() {
							@Override
							public void onBitmapLoaded(Bitmap bitmap,
													   String url) {
								if (bitmap != null) {
									questionBitmap.setIconHead(bitmap);
									adapter.notifyDataSetChanged();
									AppLogger.info("user_i", "notifyDataSetChanged");
								}
							}
						});
			}
			// url is reused for the second image; a null or empty value skips that load.
			url = question.getTopicImg();
			if (url != null && !url.isEmpty()) {
				Bitmap bitmap = loadingDialog.getBitmap(url, context);
				AppLogger.info("user_i", "bitmap=" + bitmap);
				if (bitmap != null) {
					questionBitmap.setIconContent(bitmap);
				}
				loadingDialog.loadAsync(url,
						new BitmapCallback() {
							@Override
							public void onBitmapLoaded(Bitmap bitmap,
									String url) {
								if (bitmap != null) {
									questionBitmap.setIconContent(bitmap);
									adapter.notifyDataSetChanged();
									AppLogger.info("user_i", "notifyDataSetChanged");
								}
							}
						});
			}

	}
	/**
	 * 功能：生成获取回复列表json报文
	 * @return
	 */
	private String buildRepliesJson() {
		// Example: question id "42" gives {"topicId":"42","pageSize":"2147483647"}. The page size
		// is Integer.MAX_VALUE sent as a string, and a JSONException returns "".
		String json = "";
		try {
			String topic = "";
			if (question!=null ){
				if (question.getId() != null && !question.getId().equals("")) {
					topic = question.getId();
				} 
			}
			JSONStringer jsonStringer = new JSONStringer().object()
					.key("topicId").value(topic).key("pageSize").value(String.valueOf(Integer.MAX_VALUE));
			json = jsonStringer.endObject().toString();
			AppLogger.error(getClassName(), "init json " + json);
		} catch (JSONException e) {
			AppLogger.error(getClassName(), "initJson:" + e.toString());
		}
		return json;
	}

	/**
	 * Posts to /bbstopic/queryTopics_new only when doctorId is set. isClick false adds isRead
	 * "false", and the only call in this class passes false.
	 */
	private void loadTopics(final boolean isClick) {
		Map<String, String> params = new HashMap<String, String>();
		if (isClick != true) {
			params.put("isRead", Boolean.toString(isClick));
		}
		if (doctorId != null) {
			params.put("doctorId", doctorId);
			String json = new Gson().toJson(params);

			// Gson quotes every map value, so these turn "true" and "false" into JSON booleans,
			// e.g. {"isRead":"false"} becomes {"isRead":false}.
			json = json.replaceAll("\"true\"", "true");
			json = json.replaceAll("\"false\"", "false");
			InitAsyncHttp.post(new AsyncHttpClient(), context,
					"/bbstopic/queryTopics_new", json, new MyAsyncHttpResponseHandler(context,
							"/bbstopic/queryTopics_new", json) {

						// This empty override runs in place of the base handler's onStart, so
						// nothing happens when the request starts.
						@Override
						public void onStart() {
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody, error);
							if (isClick && getApiCallResult()!=null){
								buildMyQuestions(getApiCallResult());
							}
							
						}

						// Flattens topics into myQuestions, e.g. topic A with replies r1 and r2
						// gives [A, r1, r2]. Each topic's reply list is set to null, so a reply is
						// stored only as its own entry.
						private void buildMyQuestions(ApiCallResult<Object> apiCallResult) {
							List<BbsQuestion> myTopList = new ArrayList<BbsQuestion>();
							parseQuestions(myTopList, apiCallResult.getDataString());
							myQuestions.clear();
							for (BbsQuestion topic : myTopList) {
								List<BbsReply> replies = topic.getBbsreply();
								MyQuestion replyItem;
								topic.setBbsreply(null);
								replyItem = new MyQuestion();
								replyItem.setBbsQuestion(topic);
								replyItem.setIsReply(false);
								myQuestions.add(replyItem);
								if (replies != null){
									for (BbsReply reply : replies) {
										replyItem = new MyQuestion();
										replyItem.setBbsReply(reply);
										replyItem.setIsReply(true);
										myQuestions.add(replyItem);
									}
								}
							}
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// The base onSuccess runs only when isClick is true.
							if (isClick) {
								super.onSuccess(statusCode, headers, responseBody);
							}
							String response = new String(responseBody);

							if (TextTool.isNotEmpty(response)) {
								ApiCallResult<Object> apiCallResult = ApiManagerUtil
										.getCommonApiResult(context, response);
								if (apiCallResult.isSuccess()) {
									buildMyQuestions(apiCallResult);
									AppLogger.info("delMsg", "isRead:" + isClick);
									// When isClick is false, a successful response goes on to mark
									// this topic's replies as read.
									if (!isClick) {
										markRepliesRead();
									}
								}
							} else {
								AppLogger.error("ForumDetailActivity","resqonce is null");
								DialogManager.dismissCurrent();
							}
						}
					});
		}

	}
	/**
	 * Each element is parsed twice: Gson builds the topic, then its "bbsreply" array is read on
	 * its own into BbsReply objects that replace its list. A missing array throws, and the catch
	 * outside the loop skips the rest of the items but keeps the earlier ones.
	 */
	protected void parseQuestions(List<BbsQuestion> result, String responseString) {
		try {
			JSONObject object = new JSONObject(responseString);
			JSONArray jsonArray = new JSONArray(object.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				String iteString = jsonArray.optString(i);
				BbsQuestion item = new Gson().fromJson(iteString, new TypeToken<BbsQuestion>() {
				}.getType());
				JSONObject object2 = new JSONObject(iteString);
				JSONArray arrayReplies = new JSONArray(object2.getString("bbsreply"));
				List<BbsReply> replies = new ArrayList<BbsReply>();
				for (int j = 0; j < arrayReplies.length(); j++) {
					String result1 = arrayReplies.optString(j);
					AppLogger.info("ForumDetailActivity", "bbsreply result:" + result1);
					BbsReply reply = new Gson().fromJson(result1, new TypeToken<BbsReply>() {
					}.getType());
					replies.add(reply);
				}
				item.setBbsreply(replies);
				AppLogger.info("ForumDetailActivity","bbsReplys:" + item.getBbsreply());
				result.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 功能：生成当前帖子的回复ID列表，以逗号分开
	 * @return
	 */
	private String buildReplyIds() {
		// Example: entries [topic, reply 7 of T, reply 8 of U, reply 9 of T] with topicId T give
		// "7,9" and set replayCount to 3.
		StringBuffer buffer = new StringBuffer("");
		replayCount = 0;
		int replayCount1 = 0;
		String topicIdCur;
		for (MyQuestion item : myQuestions) {
			if (item.getIsReply()){
				replayCount++;
				topicIdCur = item.getBbsReply().getTopicId();
				if (topicIdCur.equals(topicId)) {
					AppLogger.info("delMsg", "item.getBbsReply().getTopicId():" + item.getBbsReply().getTopicId() + " idTopic:" + topicId);
					if (replayCount1 == 0) {// 第一个ID前不加逗号
						buffer.append(item.getBbsReply().getId());
						replayCount1++;
					} else {
						buffer.append("," + item.getBbsReply().getId());
					}
				}
			}
		}
		return buffer.toString();
	}


	/**
	 * Sends this topic's reply ids to /bbstopic/updateRepliesIsRead. If the request succeeds and
	 * replayCount is above zero, it passes replayCount - 1 to MessageUtil.updateMyQuestionMsg.
	 */
	private void markRepliesRead() {
		Map<String, String> params = new HashMap<String, String>();
		AppLogger.info("delMsg", "updateMyReply()");
		String ids = buildReplyIds();
		// With no matching ids, no request is sent.
		if (!ids .isEmpty()){
			params.put("id", ids);
			String json = new Gson().toJson(params);
			InitAsyncHttp.post(new AsyncHttpClient(), context, "/bbstopic/updateRepliesIsRead",
					json, new MyAsyncHttpResponseHandler(context, "/bbstopic/updateRepliesIsRead", json) {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, byte[] responseBody) {
							String response = new String(responseBody);
							if (TextTool.isNotEmpty(response)) {
								ApiCallResult<Object> apiCallResult = ApiManagerUtil.getCommonApiResult(context, response);
								if (apiCallResult.isSuccess() && replayCount >0) {
									MessageUtil.updateMyQuestionMsg(doctorId, currentUser.getUserInfo().getId(), replayCount - 1, context);
								}
							}else{
								AppLogger.error("ForumDetailActivity","resqonce is null");
								DialogManager.dismissCurrent();
							}
						}
					});
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 (picture reply) reloads the replies with replySent set; code 1 (evaluate)
		// puts the returned content into the reply field.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0){
				replySent = true;
				replies.clear();
				loadReplies();
			}else if(requestCode == 1){
				String content = data.getStringExtra("content");
				replyEditText.setText(content);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// The first back press only closes the emoji panel. The next one hides the keyboard, sets
		// RESULT_OK if the adapter reports it was agreed, and finishes.
		if(emojiShown){
			emojiShown = false;
			addToolView.setVisibility(View.GONE);
			smileView.setImageResource(R.drawable.smail);
		}else{
			hideInputMethod(this);
			if (adapter.getAgreed()){
				AppLogger.info("forumupdate", "click true");
				setResult(RESULT_OK);
			}
			finish();
		}
	}
	/**
	 * 用于隐藏键盘
	 * @param context
	 */
	private void hideInputMethod(Context context) { 
		try {
    		// Uses the window token of the view focused in the given context. A null focus or a
    		// non-Activity context throws, and the error is caught and logged.
    		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE); //隐藏软键盘 
			imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
			.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e("ForumDetailActivity", "hideInputManager Catch error," +
					"skip it!", e);
		}
	}
	/**
	 * 用于显示键盘
	 * @param context2
	 */
	private void showInputMethod(Context context2) { 
		
    	try {
    		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE); //显示软键盘
    		// toggleSoftInput shows the keyboard when it is hidden.
    		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e("ForumDetailActivity", "hideInputManager Catch error," +
					"skip it!", e);
		}
		
	}
	/**
	 * 
	 * 功能：收藏
	 */
	private void collectTopic(String content) {

		// Posts the staff id, the content and the current time to /appDocStroe/insert under a
		// progress message that a success or failure tip dismisses.
		Map<String, String> params = new HashMap<String, String>();
		params.put("staffid", currentUser.getUserInfo().getId());
		params.put("storecontent", content);
		params.put("createdate", DateUtil.getNowDateTime());
		DialogManager.showMessage(context, "收藏中...");
		String json = new Gson().toJson(params);
		InitAsyncHttp.post(new AsyncHttpClient(), context, "/appDocStroe/insert", json,
				new MyAsyncHttpResponseHandler(context,	"/appDocStroe/insert", json) {

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String response = new String(responseBody);
						AppLogger.info("ForumDetailActivity", "successString -->" + response);
						if (response != null && !response.equals("")) {
							ApiCallResult<Object> apiCallResult = ApiManagerUtil.getCommonApiResult(context, response);
							AppLogger.info("ForumDetailActivity","Success" + new String(responseBody));
							if (apiCallResult.isSuccess()) {
								DialogManager.showTipAndDismiss("收藏成功");
							} else {
								DialogManager.showTipAndDismiss("收藏失败");
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						AppLogger.info("ForumDetailActivity",
								"failureString -->" + error.toString());
						DialogManager.showTipAndDismiss("收藏失败");
					}
				});
	}

}
