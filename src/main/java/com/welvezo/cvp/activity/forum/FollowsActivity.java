/*
 * Shows a pull-to-refresh list of forum topics fetched from /bbstopic/queryTopicsAttention, and
 * lets the user like a topic or reply to a topic or to one of its replies using text and emoji.
 * Data enters through loadQuestions and requestQuestions. The result can come from the network,
 * from a cached response on the first request, or from a stored page cache when a request fails.
 * It is parsed into the scratch list questions, and refreshAdapter then copies it into
 * questionBitmaps, the list handed to the adapter. Replying is a two-step flow: an adapter click
 * stores selectedHolder, then the send button's sendReply reads that holder. Results from the
 * profile screen patch list entries in place rather than reloading.
 */
package com.welvezo.cvp.activity.forum;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.ForumDetailAdapter2;
import com.welvezo.cvp.adapter.ForumDetailAdapter2.OnAvatarClickListener;
import com.welvezo.cvp.adapter.ForumDetailAdapter2.OnReplyClickListener;
import com.welvezo.cvp.adapter.ForumDetailAdapter2.ReplyClickTag;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.BbsReply;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.PageCache;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.manager.CachUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.cache.PageCacheDao;
import com.welvezo.cvp.widget.MyListView2;
import com.welvezo.cvp.widget.PullToRefreshViewUD;
import com.welvezo.cvp.widget.PullToRefreshViewUD.OnFooterRefreshListener;
import com.welvezo.cvp.widget.PullToRefreshViewUD.OnHeaderRefreshListener;
import com.welvezo.cvp.widget.DialogManager;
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
 * Serves as its own click listener for the back button, the send button and the edit field, and as
 * both the header and footer refresh listener.
 */
public class FollowsActivity extends BaseActivity implements OnClickListener,
		OnHeaderRefreshListener, OnFooterRefreshListener {

	private LinearLayout rootLayout;
	private PullToRefreshViewUD refreshView;
	private TextView titleText;
	private ImageButton backButton;
	private MyListView2 listView;
	private LinearLayout editRoot;
	private ImageView smileButton;
	private EditText replyEdit;
	private TextView sendButton;
	private TextView noDataText;
	private View toolView;
	private ForumDetailAdapter2 adapter;
	/**
	 * True while the emoji panel (toolView) is shown instead of the soft keyboard.
	 * smileClickListener sets and clears it, touchListener clears it, and hideInputManager reads
	 * it to decide whether the edit bar stays visible.
	 */
	private boolean emojiShown;
	private FacePager facePanel;
	/**
	 * Built on the first showCommentPopup call and reused after that.
	 */
	private CommentPopupWindow popupWindow;
	/**
	 * Assigned only by the CommentPopupWindow constructor, so it stays null until the popup has
	 * been built once; showCommentPopup builds the popup before it sets this text.
	 */
	private TextView agreeText;
	// load modes: full reload, next page, refresh a single item
	private final int modeRefresh = 0;
	private final int modeLoadMore = 1;
	private final int modeUpdateOne = 2;
	/**
	 * Used both as the page size sent to the server and as the cap on how many items one response
	 * is parsed into.
	 */
	private final int pageSize = 40;
	/**
	 * Derived in itemClickListener as the tapped item's height minus (8dp + 2px). For a tapped
	 * reply, the height of that item's reply list is also subtracted.
	 */
	protected int popupOffset = 0;
	/**
	 * Tag of the last tapped topic or reply control. A replyPosition of -1 means the topic itself
	 * was tapped; any other value indexes into that topic's reply list. The popup listener and
	 * sendReply both read it.
	 */
	private ReplyClickTag selectedHolder;
	/**
	 * Index in questionBitmaps that a modeUpdateOne result overwrites.
	 */
	protected int currentIndex = 0;
	/**
	 * Entries shown by the adapter; they accumulate across load-more pages and are cleared only on
	 * a full reload.
	 */
	private List<BbsQuestionBitmap> questionBitmaps;
	/**
	 * Scratch list that is cleared and refilled from each response before refreshAdapter copies it
	 * into questionBitmaps.
	 */
	private List<BbsQuestion> questions;
	private String TAG = "FollowsActivity";
	/**
	 * False while a reply post is in flight; the handler's onFinish sets it back, so repeated taps
	 * on send cannot submit twice.
	 */
	private boolean canSend;
	private int startIndex;
	/**
	 * Only the very first request looks up a cached response.
	 */
	private boolean firstLoad;
	/**
	 * 1-based page number. It is raised before a load-more request and lowered again when that
	 * page comes back empty or fails.
	 */
	private int currentPage;
	/**
	 * Shared by list queries so onDestroy can cancel them. Vote and reply posts each create their
	 * own client, so onDestroy does not cancel those.
	 */
	private com.loopj.android.http.AsyncHttpClient httpClient;

	@Override
	public int getLayoutId() {
		return R.layout.activity_forum_follows;
	}

	/**
	 * Starts on page 1 with the first load pending, sending allowed and no item selected.
	 */
	public FollowsActivity() {
		this.startIndex = 0;
		this.firstLoad = true;
		this.httpClient = new com.loopj.android.http.AsyncHttpClient();
		this.currentPage = 1;
		this.questionBitmaps = new ArrayList<BbsQuestionBitmap>();
		this.questions = new ArrayList<BbsQuestion>();
		this.selectedHolder = null;
		this.canSend = true;
	}

	@Override
	public void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		refreshView = (PullToRefreshViewUD) findViewById(R.id.pull_refresh_follows_post_list);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		titleText = TitleBarUtil.setTitle(activity, "我的关注");
		backButton = TitleBarUtil.setLeftImageButton(activity,
				R.drawable.back_btn);
		listView = (MyListView2) findViewById(R.id.mlv_follows_post_list);
		editRoot = (LinearLayout) findViewById(R.id.ll_follows_post_edit_root);
		smileButton = (ImageView) findViewById(R.id.iv_follows_post_smile);
		replyEdit = (EditText) findViewById(R.id.et_follows_post_ask);
		sendButton = (TextView) findViewById(R.id.tv_follows_post_ask);
		noDataText = (TextView) findViewById(R.id.tv_follows_post_nodata);
		adapter = new ForumDetailAdapter2(context, questionBitmaps,
				R.layout.adapter_forum_new, listView, rootLayout, activity,
				TAG);
		listView.setAdapter(adapter);
		toolView = findViewById(R.id.add_follows_post_tool);
		editRoot = (LinearLayout) findViewById(R.id.ll_follows_post_edit_root);
		editRoot.setVisibility(View.GONE);
		// The emoji button only works above API level 15; below that it is hidden, so the emoji
		// panel can never open.
		if (Build.VERSION.SDK_INT > 15) {
			smileButton.setOnClickListener(smileClickListener);
		} else {
			smileButton.setVisibility(View.GONE);
		}

		// The first load asks for a full reload with Integer.MAX_VALUE as the start id and shows a
		// progress dialog. It runs only while nothing is listed yet.
		if (questionBitmaps.size() <= 0)
			loadQuestions(modeRefresh, Integer.MAX_VALUE + "", true);

	}

	@Override
	public void initData() {
		backButton.setOnClickListener(this);
		adapter.setOnReplyClickListener(itemClickListener);
		listView.setOnTouchListener(touchListener);
		replyEdit.addTextChangedListener(inputWatcher);
		sendButton.setOnClickListener(this);
		replyEdit.setOnClickListener(this);
		// Opens the profile screen with request code 0 and remembers the position, so
		// onActivityResult can apply an attention change to every topic by the same author.
		adapter.setAvatarClickListener(new OnAvatarClickListener() {

			@Override
			public void onAvatarClick(int position, BbsQuestion question) {
				clickedPosition = position;
				Intent intent = new Intent();
				intent.setClass(context, ForumFromMeActivity.class);
				// Compares the topic's author with the stored signed-in user to tell the profile
				// screen whether it shows the user's own posts.
				if (question.getUserId().equals(
						PrefsUtil.getUser(context).getUserInfo().getId())) {
					intent.putExtra("fromWho", "me");
				} else {
					intent.putExtra("fromWho", "other");
				}
				intent.putExtra("name", question.getUserName());
				intent.putExtra("userId", question.getUserId());
				startActivityForResult(intent, 0);
			}
		});
		// Opens the topic detail with request code 1. onActivityResult acts only on request code
		// 0, so returning from the detail screen changes nothing here.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,
						FirendsPersonalPostDetailActivity.class);
				intent.putExtra("from", TAG);
				intent.putExtra("data",
						questionBitmaps.get(position).getBbsQuestion());
				clickedPosition = position;
				startActivityForResult(intent, 1);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ib_left:
			finish();
			break;
		// Tapping the field while the emoji panel is up calls hideInputManager; because emojiShown
		// is still true, the edit bar stays visible.
		case R.id.et_follows_post_ask:
			if (emojiShown) {
				hideInputManager(activity);
			}
			break;
		case R.id.tv_follows_post_ask:
			if (canSend)
				sendReply();
			break;
		default:
			break;
		}

	}

	/**
	 * Hides the keyboard using the window token of the focused view. If nothing has focus,
	 * getCurrentFocus returns null, and the resulting exception is caught and logged. The edit
	 * bar's visibility then follows emojiShown, so switching to the emoji panel keeps the bar on
	 * screen.
	 */
	private void hideInputManager(Context context) {
		try {
			((InputMethodManager) this.context
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(((Activity) context)
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			if (emojiShown)
				editRoot.setVisibility(View.VISIBLE);
			else
				editRoot.setVisibility(View.GONE);
		} catch (Exception e) {
			AppLogger.errorWithThrowable(TAG,
					"hideInputManager Catch error,skip it!", e);
		}
	}

	/**
	 * toggleSoftInput flips the keyboard's current state rather than forcing it open, and the edit
	 * bar is always made visible.
	 */
	private void showInputManager(Context context) {
		try {
			((InputMethodManager) this.context
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			editRoot.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			AppLogger.errorWithThrowable(TAG,
					"hideInputManager Catch error,skip it!", e);
		}
	}

	/**
	 * Inserts the chosen face in place of the current selection and puts the cursor right after
	 * it. For example, with the text "abcd", the selection at 2..2 and a face of length 3, the
	 * result is "ab" + face + "cd" with the cursor at 5.
	 */
	FacePager.OnFaceActionListener faceListener = new FacePager.OnFaceActionListener() {
		@Override
		public void onFaceSelected(String face) {
			if (face == null)
				return;
			int selection = replyEdit.getSelectionStart();
			int selectionEnd = replyEdit.getSelectionEnd();
			AppLogger.info(TAG, "selection" + selection + " selectionEnd"
					+ selectionEnd);
			String text = replyEdit.getText().toString();
			String textBefore1 = text.substring(0, selection);
			String textAfter1 = text.substring(selectionEnd);
			StringBuffer sb = new StringBuffer(textBefore1).append(face).append(textAfter1);
			replyEdit.setText(sb.toString());
			AppLogger.info(TAG, "selection cur" + face.length());
			replyEdit.setSelection(selection + face.length());

		}

		// With a selected range, deletes that range. Otherwise it deletes one character before the
		// cursor, or two when that character is the low half of a surrogate pair, so an emoji code
		// point is removed whole. For example, with the cursor at 4 after a pair at 2..3, start
		// becomes 2 and 2..4 is deleted.
		@Override
		public void onDeleteClicked() {
			int start = replyEdit.getSelectionStart();
			int last = replyEdit.getSelectionEnd();
			if (start != last) {
				replyEdit.getText().delete(start, last);
				return;
			}

			/** 点击删除键就调用删除事件 */
			if (start > 0) {
				// start > 1 ensures there is room at start-2 for the high surrogate that pairs
				// with the low one.
				if (start > 1
						&& Character.isLowSurrogate(replyEdit.getText().toString().charAt(start - 1))) {
					start--;
				}
				start--;
				replyEdit.getText().delete(start, last);
			}
		}
	};

	TextWatcher inputWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// The send button is grey and disabled while the field is empty, and enabled as soon as it
		// holds any text.
		@Override
		public void afterTextChanged(Editable s) {

			if (replyEdit.getText().toString().equals("")
					&& replyEdit.getText().toString().isEmpty()) {

				sendButton.setTextColor(Color.parseColor("#a3a3a3"));
				sendButton.setEnabled(false);

			} else {

				sendButton.setTextColor(Color.parseColor("#ff79C94C"));
				sendButton.setEnabled(true);

			}

		}

	};

	/**
	 * 评论点击事件
	 */
	class PopupClickListener implements OnClickListener {

		/**
		 * Handles the popup's two rows. Like posts a vote only when the topic is not yet liked.
		 * Comment opens the input with an empty hint, so the reply goes to the topic
		 * (replyPosition -1). The popup is dismissed after any click.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_agree:
				BbsQuestion question = adapter.getDatas()
						.get(selectedHolder.questionPosition)
						.getBbsQuestion();
				if (question.getIsAgree() == 0) {
					submitThemeVote(selectedHolder.questionPosition,
							question.getId());
				}
				break;
			case R.id.ll_comment:
				showInputManager(context);
				replyEdit.setHint("");
				replyEdit.setFocusable(true);
				replyEdit.setFocusableInTouchMode(true);
				replyEdit.requestFocus();
				break;
			default:
				break;
			}
			popupWindow.dismiss();
		}
	}

	OnReplyClickListener itemClickListener = new OnReplyClickListener() {

		@Override
		public void onReplyClick(View v, int pos) {
			selectedHolder = (ReplyClickTag) v.getTag();

			popupOffset = selectedHolder.itemRoot.getHeight()
					- (DensityUtil.dp2px(context, 8f) + 2);
			int position = selectedHolder.questionPosition;
			if (selectedHolder.replyPosition == -1)
				showCommentPopup(v);
			else {
				popupOffset = popupOffset
						- ForumDetailAdapter2.measureListHeight(
								selectedHolder.replyList, position);
				showInputManager(context);
				// Picks the reply from allBbsReply when it is non-empty and from bbsreply
				// otherwise. sendReply makes the same choice for parentId, so the hint and the
				// parent of the post match.
				if (questionBitmaps.get(selectedHolder.questionPosition)
						.getBbsQuestion().getAllBbsReply().size() > 0) {
					replyEdit.setHint("回复"
							+ questionBitmaps.get(
									selectedHolder.questionPosition)
									.getBbsQuestion().getAllBbsReply()
									.get(selectedHolder.replyPosition)
									.getReplyUserName());
				} else {
					replyEdit.setHint("回复"
							+ questionBitmaps.get(
									selectedHolder.questionPosition)
									.getBbsQuestion().getBbsreply()
									.get(selectedHolder.replyPosition)
									.getReplyUserName());
				}

				replyEdit.setFocusable(true);
				replyEdit.setFocusableInTouchMode(true);
				replyEdit.requestFocus();
			}

		}
	};

	/**
	 * Popup with a like row and a comment row, both wired to the given listener. Building it also
	 * sets the activity's agreeText.
	 */
	class CommentPopupWindow extends PopupWindow {
		private View contentView;
		private LinearLayout agreeLayout;
		private LinearLayout commentLayout;

		public CommentPopupWindow(Activity context,
				OnClickListener itemsOnClick, int width, int height) {
			super(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			contentView = inflater.inflate(R.layout.pop_comment, null);
			agreeLayout = (LinearLayout) contentView
					.findViewById(R.id.ll_agree);
			commentLayout = (LinearLayout) contentView
					.findViewById(R.id.ll_comment);
			agreeText = (TextView) contentView.findViewById(R.id.tv_agree);
			if (itemsOnClick != null) {
				agreeLayout.setOnClickListener(itemsOnClick);
				commentLayout.setOnClickListener(itemsOnClick);
			}
			this.setContentView(contentView);
			this.setWidth(width);
			this.setHeight(height);
			this.setAnimationStyle(R.style.AnimTools);
			// The literal 0000 is octal zero, so the background is a fully transparent color.
			ColorDrawable dw = new ColorDrawable(0000);
			this.setBackgroundDrawable(dw);

		}

	}

	/**
	 * Builds the popup on first use and closes it when its content loses focus. Before showing it,
	 * the like label is set from the selected topic's isAgree flag.
	 */
	private void showCommentPopup(View v) {
		if (popupWindow == null) {
			PopupClickListener listener = new PopupClickListener();
			popupWindow = new CommentPopupWindow(activity, listener,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.getContentView().setOnFocusChangeListener(
					new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus) {
								popupWindow.dismiss();
							}
						}
					});
		}
		if (adapter
				.getDatas()
				.get(selectedHolder.questionPosition)
				.getBbsQuestion().getIsAgree() == 0) {
			agreeText.setText("赞");
		} else {
			agreeText.setText("已赞");
		}
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popupWindow.setFocusable(true);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		AppLogger.info(TAG, "v_W.getWidth():" + v.getWidth());
		// With RIGHT|TOP gravity, x is measured in from the screen's right edge, so the popup sits
		// the tapped view's width in from that edge; y places it 3dp above the view's top.
		popupWindow.showAtLocation(v, Gravity.RIGHT | Gravity.TOP,
				v.getWidth() + DensityUtil.dp2px(context, 0),
				location[1] - DensityUtil.dp2px(context, 3));
		popupWindow.update();
	}

	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (editRoot.getVisibility() == View.VISIBLE) {
				editRoot.setVisibility(View.GONE);
			}
			if (toolView.getVisibility() == View.VISIBLE) {
				emojiShown = false;
				smileButton.setImageResource(R.drawable.smail);
				toolView.setVisibility(View.GONE);
			}
			hideInputManager(context);
			return false;
		}
	};

	OnClickListener smileClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The FacePager is created on the first tap and fills toolView.
			if (facePanel == null) {
				facePanel = new FacePager(activity, toolView);
				facePanel.setListener(faceListener);
			}
			if (emojiShown) {
				emojiShown = false;
				toolView.setVisibility(View.GONE);
				smileButton.setImageResource(R.drawable.smail);
				showInputManager(activity);
			} else {
				// emojiShown is set before hideInputManager runs, so the edit bar stays visible
				// while the keyboard goes away.
				emojiShown = true;
				hideInputManager(activity);
				smileButton.setImageResource(R.drawable.jianpan);
				toolView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Posts the topic id as a vote. On success, the topic at the captured position is marked liked
	 * and the current user's name is put in front of its comma-separated like list: "A,B" with
	 * user "C" becomes "C,A,B", and an empty or null list becomes "C".
	 */
	private void submitThemeVote(final int position, String id) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("themeId", id);
		DialogManager.showMessage(context, "数据提交中...");
		String jsonStr = new Gson().toJson(params);
		com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
		InitAsyncHttp.post(httpClient, context, "/bbstopic/addByThemeVote",
				jsonStr, new MyAsyncHttpResponseHandler(context,
						"/bbstopic/addByThemeVote", jsonStr) {

					@Override
					public void onStart() {
						AppLogger.info(TAG, "post is Starting");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						AppLogger.info(TAG, "Success" + new String(responseBody));
						String responce = new String(responseBody);
						if (TextTool.isNotEmpty(responce)) {
							ApiCallResult<Object> result = ApiManagerUtil
									.getCommonApiResult(context, responce);
							if (result.isSuccess()) {
								String dzStr = adapter.getDatas().get(position)
										.getBbsQuestion().getDzLists();
								if (dzStr == null || dzStr.isEmpty()) {
									dzStr = PrefsUtil.getUser(context)
											.getUserInfo().getUserName();
								} else {
									dzStr = PrefsUtil.getUser(context)
											.getUserInfo().getUserName()
											+ "," + dzStr;
								}

								adapter.getDatas().get(position)
										.getBbsQuestion().setDzLists(dzStr);
								adapter.getDatas().get(position)
										.getBbsQuestion().setIsAgree(1);
								adapter.notifyDataSetChanged();
								// The returned data is parsed only to log it.
								try {
									JSONObject jsonObject = new JSONObject(
											result.getDataString());
									AppLogger.info(TAG,
											"result:" + jsonObject.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							AppLogger.error(TAG, "resqonce is null");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						AppLogger.error("ForumFragment", "数据提交失败:"
								+ error.toString());

					}

				});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewUD view) {
		// Waits 300ms, then starts a full reload without a progress dialog.
		// onHeaderRefreshComplete runs as soon as the request is started, not when the response
		// arrives.
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The header always reloads from the first page.
				loadQuestions(modeRefresh, Integer.MAX_VALUE + "", false);
				refreshView.onHeaderRefreshComplete();
			}
		}, 300);

	}

	@Override
	public void onFooterRefresh(PullToRefreshViewUD view) {
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Pulling the footer loads the next page after the last shown item. With nothing
				// shown, it falls back to a full reload.
				if (questionBitmaps.size() > 0)
					loadQuestions(
							modeLoadMore,
							questionBitmaps.get(questionBitmaps.size() - 1)
									.getBbsQuestion().getId(), false);
				else
					loadQuestions(modeRefresh, Integer.MAX_VALUE + "",
							false);
				refreshView.onFooterRefreshComplete();
			}
		}, 500);

	}

	/**
	 * Does nothing when the field is empty. The topic is taken from selectedHolder, which an
	 * adapter click must have set.
	 */
	private void sendReply() {
		String content = replyEdit.getText().toString();
		if (TextTool.isNotEmpty(content)) {
			MyBabyExt mycurbaby = MainFragment.getCurrentBaby(context);
			Map<String, String> params = new HashMap<String, String>();

			BbsQuestion question = questionBitmaps
					.get(selectedHolder.questionPosition).getBbsQuestion();
			// A missing or empty topic id is sent as an empty string.
			if (question.getId() != null && !question.getId().equals("")) {
				params.put("topicId", question.getId());
			} else {
				params.put("topicId", "");
			}
			params.put("userType", "1");
			if (mycurbaby != null) {
				// Only the first 10 characters of the baby's birth date are sent, and the baby
				// fields are left out entirely when there is no current baby.
				params.put("birthdate", mycurbaby.getBaby().getBirthDate()
						.substring(0, 10));
				params.put("child_id", mycurbaby.getBaby().getId());
			}
			params.put("contexts", content);
			// For a reply to a reply, parentId is that reply's id, chosen from allBbsReply when it
			// is non-empty and from bbsreply otherwise; a reply to the topic sends an empty
			// parentId.
			if (selectedHolder.replyPosition != -1) {
				if (question.getAllBbsReply().size() > 0)
					params.put("parentId",
							question.getAllBbsReply()
									.get(selectedHolder.replyPosition).getId()
									+ "");
				else
					params.put("parentId",
							question.getBbsreply()
									.get(selectedHolder.replyPosition).getId()
									+ "");
			} else {
				params.put("parentId", "");
			}
			DialogManager.showMessage(context, "数据提交中...");
			String jsonStr = new Gson().toJson(params);
			com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
			// Cleared here and set back in onFinish, which runs after success or failure.
			canSend = false;
			InitAsyncHttp.post(httpClient, context, "/bbstopic/reply", jsonStr,
					new MyAsyncHttpResponseHandler(context, "/bbstopic/reply",
							jsonStr) {
						@Override
						public void onFinish() {
							canSend = true;
							super.onFinish();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// The reply object is read from the "data" field inside the result's
							// data string. selectedHolder is read again when the response arrives,
							// not when the post was sent.
							String responce = new String(responseBody);
							if (responce != null && !responce.equals("")) {
								ApiCallResult<Object> result = ApiManagerUtil
										.getCommonApiResult(context, responce);
								if (result.isSuccess()) {
									try {
										JSONObject jsonObject = new JSONObject(
												result.getDataString());
										String string = jsonObject
												.getString("data");

										BbsReply reply = new Gson()
												.fromJson(string,
														new TypeToken<BbsReply>() {
														}.getType());
										// A new reply is always appended to bbsreply and the reply
										// count always rises. It goes into allBbsReply only when
										// allBbsReply already holds more than 10 entries.
										questionBitmaps
												.get(selectedHolder.questionPosition)
												.getBbsQuestion().getBbsreply()
												.add(reply);
										if (questionBitmaps
												.get(selectedHolder.questionPosition)
												.getBbsQuestion()
												.getAllBbsReply().size() > 10) {
											questionBitmaps
													.get(selectedHolder.questionPosition)
													.getBbsQuestion()
													.getAllBbsReply()
													.add(reply);
										}
										questionBitmaps
												.get(selectedHolder.questionPosition)
												.getBbsQuestion()
												.setReply_count(
														questionBitmaps
																.get(selectedHolder.questionPosition)
																.getBbsQuestion()
																.getReply_count()
																 + 1);
										// Only after the local lists are updated does the input
										// get cleared and the edit bar get hidden; any exception
										// along the way shows a failure tip instead.
										adapter.notifyDataSetChanged();
										hideInputManager(context);
										replyEdit.setText("");
										editRoot.setVisibility(View.GONE);
										DialogManager.dismissCurrent();
									} catch (Exception e) {
										DialogManager.showTipAndDismiss("数据提交失败");
									}

								} else {
									DialogManager.showTipAndDismiss("数据提交失败");
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							String responce = error.toString();
							DialogManager.showTipAndDismiss("数据提交失败");
							AppLogger.error("ForumFragment", "数据提交失败:" + responce);
						}

					});
		}

	}

	/**
	 * The "updated at" stamp is the time the request starts, not when its response arrives.
	 */
	private void loadQuestions(final int loadMode, String startId,
			boolean showprocess) {
		requestQuestions(loadMode, startId, showprocess);
		refreshView.setLastUpdated(this.getString(R.string.update_at)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	/**
	 * Sets the page before posting. Refresh resets to page 1 with 40 items. Load more raises the
	 * page, for example from 1 to 2, with 40 items. Update-one keeps the page and asks for 1 item.
	 * startId is not sent; it only keys the page cache and selects the success path.
	 */
	private void requestQuestions(final int loadMode, final String startId,
			boolean showprocess) {
		Map<String, String> params = new HashMap<String, String>();
		if (loadMode == modeRefresh) {
			currentPage = 1;
			params.put("pageSize", pageSize + "");
		} else if (loadMode == modeUpdateOne) {
			params.put("pageSize", 1 + "");
		} else {
			currentPage += 1;
			params.put("pageSize", pageSize + "");
		}
		params.put("currentPage", currentPage + "");

		String jsonStr = new Gson().toJson(params);
		AppLogger.info(TAG, "jsonStr:" + jsonStr);

		// Only on the first request: if a cached response exists it is shown at once and the
		// progress dialog is suppressed, but the network request still goes out and a successful
		// result replaces the list.
		if (firstLoad) {
			firstLoad = false;
			String response = CachUtil.getCachedResponse(this.context,
					"/bbstopic/queryTopicsAttention", jsonStr);
			if (response != null) {
				try {
					ApiCallResult<Object> result = ApiManagerUtil
							.getCommonApiResult(this.context, response);
					handleQuestionResult(result, loadMode);
					showprocess = false;
				} catch (Exception e) {
				}
			}
		}
		if (showprocess) {
			DialogManager.showMessage(this.context, "数据查询中...");
		}
		InitAsyncHttp.post(httpClient, this.context,
				"/bbstopic/queryTopicsAttention", jsonStr,
				new MyAsyncHttpResponseHandler(this.context,
						"/bbstopic/queryTopicsAttention", jsonStr) {

					@Override
					public void onStart() {
						AppLogger.info(TAG, "post is Starting");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// For pages 1 to 4, and not in update-one mode (2), a failure looks for a
						// stored page with the same page number and start id. If one is found it
						// is shown and the method returns, so the load-more rollback below is
						// skipped.
						if ((loadMode != 2) && (currentPage > 0)
								&& (currentPage < 5)) {
							PageCache pageCache = new PageCache();
							pageCache.setCurPage(currentPage);
							pageCache.setFlagFitler("0");
							pageCache.setDoctorId("0");
							pageCache.setStartId(startId);
							pageCache.setType("0");
							pageCache = PageCacheDao.findPageCache(pageCache,
									context);
							if (pageCache != null) {
								DialogManager.dismissCurrent();
								ApiCallResult<Object> result = ApiManagerUtil
										.getCommonApiResult(context,
												pageCache.getContent());
								handleQuestionResult(result, loadMode);
								return;
							}
						}
						// Otherwise falls back to whatever result the base handler holds.
						if (getApiCallResult() != null) {
							handleQuestionResult(getApiCallResult(), loadMode);
						}
						// Mode 1 is load more; lowering the page undoes the increment made before
						// the request.
						if (loadMode == 1) {
							currentPage -= 1;
						}
						DialogManager.dismissCurrent();
					}

					@Override
					public void onSuccess(int statsCode, Header[] headers,
							byte[] responseBody) {
						// The base handler's success logic runs only for full reloads, whose start
						// id is Integer.MAX_VALUE written as a string.
						if ("2147483647".equals(startId)) {
							super.onSuccess(statsCode, headers, responseBody);
						}
						AppLogger.info(TAG, "query1 Success"
								+ new String(responseBody));
						String responce = new String(responseBody);
						if (TextTool.isNotEmpty(responce)) {
							ApiCallResult<Object> result = ApiManagerUtil
									.getCommonApiResult(context, responce);
							if (result.isSuccess()) {
								handleResult(result);
								// Saves pages 1 to 4 under the same key fields the failure path
								// looks up.
								if ((loadMode != 2) && (currentPage > 0)
										&& (currentPage < 5)) {
									PageCache pageCache = new PageCache();
									pageCache.setContent(responce);
									pageCache.setCurPage(currentPage);
									pageCache.setFlagFitler("0");
									pageCache.setDoctorId("0");
									pageCache.setStartId(startId);
									pageCache.setType("0");
									PageCacheDao.savePageCache(pageCache,
											context);
								}
							}
						} else {
							AppLogger.error(TAG, "resqonce is null");

						}
						DialogManager.dismissCurrent();

					}

					// Unlike handleQuestionResult, network results do not pass through
					// formatQuestionTimes.
					private void handleResult(ApiCallResult<Object> result) {
						questions.clear();
						parseQuestions(loadMode, questions,
								result.getDataString());
						refreshAdapter(loadMode);

					}
				});

	}

	/**
	 * Used for cached and fallback results. Time strings are reformatted before the adapter is
	 * refreshed.
	 */
	private void handleQuestionResult(ApiCallResult<Object> result,
			int loadMode) {
		questions.clear();
		parseQuestionsFrom(loadMode, questions, result.getDataString(),
				0);
		formatQuestionTimes();
		refreshAdapter(loadMode);

	}

	/**
	 * Any time string without a '-' is replaced by the formatted createDate, but only when the
	 * formatter returns something non-empty.
	 */
	private void formatQuestionTimes() {
		for (BbsQuestion q : questions) {
			if (!q.getTime().contains("-")) {
				String t = DateUtil.formatMonthDayWeekTime(q.getCreateDate());
				if (!t.isEmpty()) {
					q.setTime(t);
				}
			}
		}

	}

	private void parseQuestions(int loadMode, List<BbsQuestion> msgs,
			String result) {
		parseQuestionsFrom(loadMode, msgs, result, 0);
	}

	/**
	 * Reads the "data" field as a JSON array and converts at most pageSize elements, starting at
	 * ifirstid. For example, an array of 50 with ifirstid 0 yields the first 40. An error is
	 * logged, and items already added stay in msgs.
	 */
	private void parseQuestionsFrom(int loadMode, List<BbsQuestion> msgs,
			String result, int ifirstid) {
		AppLogger.info(TAG, "result begin iStart:" + ifirstid);
		try {
			JSONObject jsonObject = new JSONObject(result);
			// startIndex goes back to 0 only for a full reload that parses from index 0.
			if ((ifirstid == 0) && (loadMode == modeRefresh)) {
				try {
					startIndex = 0;
				} catch (Exception e) {
					AppLogger.info(TAG,
							"result:" + e.getMessage());
				}
			}
			String string = jsonObject.getString("data");
			JSONArray jsonArray = new JSONArray(string);
			int i = 0;
			int ii = ifirstid;
			while ((ii < jsonArray.length()) && (i < pageSize)) {
				String dataString = jsonArray.optString(ii);
				BbsQuestion question = new Gson()
						.fromJson(dataString, new TypeToken<BbsQuestion>() {
						}.getType());

				msgs.add(question);
				ii++;
				i++;

			}

		} catch (Exception e) {
			AppLogger.info(TAG, "result:" + e.getMessage());
			e.printStackTrace();
		}
		AppLogger.info(TAG, "msgs.size():" + msgs.size());
	}

	/**
	 * Full reload: recycles the old bitmaps, clears the list, and shows the no-data text when
	 * nothing came back. Otherwise it rebuilds the list and re-attaches the adapter, then returns
	 * without notifying. Load more: an empty page lowers currentPage and changes nothing;
	 * otherwise entries are appended.
	 */
	private void refreshAdapter(int loadMode) {
		adapter.onPositionChanged(startIndex);
		if (loadMode == modeRefresh) {
			recycleBitmaps();
			questionBitmaps.clear();
			if (questions.isEmpty()) {
				noDataText.setVisibility(View.VISIBLE);
			} else {
				noDataText.setVisibility(View.GONE);
				buildBitmapList(loadMode);
				listView.setAdapter(adapter);
				return;
			}
		} else if (loadMode == modeLoadMore) {
			if (questions.isEmpty()) {
				currentPage--;
				return;
			}
			buildBitmapList(loadMode);
		} else if (loadMode == modeUpdateOne) {
			// Replaces the entry at currentIndex with the first parsed question. With none parsed
			// the entry stays as it was.
			if (questions.isEmpty()) {
				return;
			}
			BbsQuestion question = questions.get(0);
			questionBitmaps.get(currentIndex).setBbsQuestion(question);

		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * Skips removed and stuck topics, so 40 parsed topics with 2 stuck ones append 38 entries.
	 */
	private void buildBitmapList(int loadMode) {
		Log.e(TAG, "mDatas size = " + questions.size());
		Log.e(TAG, "mDataBitmaps size = " + questionBitmaps.size());
		BbsQuestion d;
		for (int i = 0; i < questions.size(); i++) {
			d = questions.get(i);
			if (d.getIsRemove() || d.getStick())
				continue;
			BbsQuestionBitmap mBitmap = new BbsQuestionBitmap();
			mBitmap.setBbsQuestion(d);
			questionBitmaps.add(mBitmap);
		}
	}

	/**
	 * Must run before questionBitmaps is cleared, because the bitmaps can no longer be reached
	 * once the entries are gone. It runs on full reload and on destroy.
	 */
	private void recycleBitmaps() {
		for (BbsQuestionBitmap bitmap : questionBitmaps) {
			Bitmap img = bitmap.getIconHead();
			if (img != null && !img.isRecycled())
				img.recycle();
			img = bitmap.getIconContent();
			if (img != null && !img.isRecycled())
				img.recycle();

		}

	}

	@Override
	public void onDestroy() {
		recycleBitmaps();
		// Cancels only requests on the shared client, which are the list queries.
		httpClient.cancelAllRequests(true);
		super.onDestroy();
	}

	/**
	 * Set by avatar and item clicks; onActivityResult uses it to find the author whose attention
	 * changed.
	 */
	private int clickedPosition = 0;

	/**
	 * Acts only on RESULT_OK from request code 0 with non-null data. attention stays -1 when there
	 * are no extras, and then no attention change is applied.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int requestI = requestCode;
		AppLogger.info("look_count", "requestCode:" + requestCode);
		int resultI = resultCode;
		if (resultI == RESULT_OK && requestI == 0) {// 个人中心返回
			AppLogger.info(TAG, "activityResult data = " + data);
			if (data != null) {
				List<BbsQuestionBitmap> perDatas = adapter.getDatas();
				List<BbsQuestion> changeList = new ArrayList<BbsQuestion>();
				int attention = -1;
				Bundle extras = data.getExtras();
				if (extras != null) {
					attention = extras.getInt("attention");
					changeList = (List<BbsQuestion>) extras
							.getSerializable("changeList");
				}
				for (int i = 0; i < perDatas.size(); i++) {
					BbsQuestion question = perDatas.get(i).getBbsQuestion();
					// The returned attention value goes to every listed topic by the same author
					// as the clicked one.
					if (attention > -1
							&& question
									.getUserId()
									.equals(perDatas.get(clickedPosition)
											.getBbsQuestion().getUserId())) {
						question.setAttention(attention);
					}
					// Each topic returned in changeList that matches a listed topic by id gets the
					// last reply from its allBbsReply. The same rule as sendReply applies: the
					// reply is always added to bbsreply, added to allBbsReply only when that list
					// already holds more than 10 entries, and the reply count rises by 1.
					if (changeList.size() > 0) {
						for (int j = 0; j < changeList.size(); j++) {
							List<BbsReply> bbsreply = perDatas.get(i)
									.getBbsQuestion().getBbsreply();
							List<BbsReply> allBbsReply = perDatas.get(i)
									.getBbsQuestion().getAllBbsReply();
							List<BbsReply> listRely = changeList.get(j)
									.getAllBbsReply();
							if (changeList.get(j).getId()
									.equals(question.getId())) {
								bbsreply.add(listRely.get(listRely.size() - 1));
								if (allBbsReply.size() > 10) {
									allBbsReply.add(listRely.get(listRely
											.size() - 1));
								}
								perDatas.get(i).getBbsQuestion()
										.setReply_count(
												perDatas.get(i)
														.getBbsQuestion()
														.getReply_count() + 1);

							}
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
}
