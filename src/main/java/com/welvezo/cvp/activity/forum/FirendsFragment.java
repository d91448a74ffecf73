/*
 * Shows a paged feed of posts with pinned posts on top. It also shows a profile header, an inline
 * reply bar with an emoji panel, and a like/comment popup. loadQuestions posts a JSON query.
 * Cached or network responses go through parseQuestionPage into the questions and stickQuestions
 * lists, and updateList merges those into questionBitmaps, the list the adapter displays. A reply
 * click stores a ReplyClickTag in selectedHolder, and the popup, like and submit paths all read
 * their post and reply positions from it. initViews must run before initData, because initData
 * uses the views and adapter that initViews creates. The broadcast receiver registered in
 * initViews is unregistered in onDestroy.
 */
package com.welvezo.cvp.activity.forum;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BackgroundUpdateTool;
import com.welvezo.cvp.BaseFragment;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.SplashActivity;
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
import com.welvezo.cvp.entity.UserInfoById;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.manager.CachUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.CvpPreferences;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.asynchttp.UploadTaskUtil;
import com.welvezo.cvp.util.cache.PageCacheDao;
import com.welvezo.cvp.util.image.PicturePicker;
import com.welvezo.cvp.util.image.PicturePopupWindow;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.FriendGroupLayout;
import com.welvezo.cvp.widget.FriendGroupLayout.AvatarListener;
import com.welvezo.cvp.widget.FriendGroupLayout.BackgroundListener;
import com.welvezo.cvp.widget.FriendGroupLayout.FansListener;
import com.welvezo.cvp.widget.FriendGroupLayout.MessageListener;
import com.welvezo.cvp.widget.MyListView2;
import com.welvezo.cvp.widget.MyListView2.SizeChangedListener;
import com.welvezo.cvp.widget.PullToRefreshViewUD;
import com.welvezo.cvp.widget.PullToRefreshViewUD.OnFooterRefreshListener;
import com.welvezo.cvp.widget.PullToRefreshViewUD.OnHeaderRefreshListener;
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
 * 社区-朋友圈
 */
public class FirendsFragment extends BaseFragment implements
		OnHeaderRefreshListener, OnFooterRefreshListener {
	/**
	 * Created in initViews and added as the list header. It shows the userInfo fields, the
	 * background image, and the unread-message badge driven by unreadCount.
	 */
	private FriendGroupLayout headerLayout;	// 头部布局

	private PullToRefreshViewUD refreshView;	// 刷新组件
	private MyListView2 listView;	// 列表
	/**
	 * Set on each reply click to the tapped item's height minus (8dp + 2px), and further reduced
	 * by the reply list height when a specific reply was tapped. It is only read by the
	 * size-change log in initData.
	 */
	protected int listViewHeight = 0;
	private ForumDetailAdapter2 adapter;
	/**
	 * Backing list handed to the adapter. A refresh rebuilds it as pinned posts followed by the
	 * page, a load-more appends to it, and the update broadcast prepends to it. Positions stored
	 * in selectedHolder index into this list.
	 */
	private List<BbsQuestionBitmap> questionBitmaps = new ArrayList<BbsQuestionBitmap>();
	/**
	 * Scratch list holding only the most recently parsed page; it is cleared before every parse.
	 */
	private List<BbsQuestion> questions = new ArrayList<BbsQuestion>();
	/**
	 * Rebuilt only while parsing a refresh-mode response, so a load-more keeps the previous pinned
	 * set.
	 */
	private List<BbsQuestion> stickQuestions = new ArrayList<BbsQuestion>();	// 置顶
	/**
	 * Passed to adapter.onPositionChanged on every list update; within this file it is only ever
	 * reset to 0.
	 */
	private int stickOffset = 0;
	
	/** 查询过滤标志 */
	private String flagFilter = "0";
	
	/**
	 * Assigned inside the CommentPopupWindow constructor, so it stays null until the first popup
	 * is built in showCommentPopup.
	 */
	private TextView agreeText;
	/**
	 * Null until loadUserInfo answers. bindHeader reads it without a null check, and it is also
	 * passed to the profile page for the user's own posts.
	 */
	private UserInfoById userInfo;

	private LinearLayout editRoot;
	private TextView sendText;
	private EditText askInput;

	private ImageView smileButton;
	private View toolView;
	/**
	 * True while the emoji panel (toolView) is open. hideKeyboard keeps the input bar visible when
	 * this is set, so emoji input can continue without the keyboard.
	 */
	private boolean emojiShown;
	/**
	 * Built lazily on the first emoji-button click, because it needs toolView to exist.
	 */
	private FacePager faceManager;

	private TextView emptyView;
	/**
	 * Index whose post is replaced by a reply-mode update in updateList; nothing in this file
	 * changes it from 0.
	 */
	protected int selectedIndex = 0;
	private LinearLayout rootLayout;

	protected int pendingIndex = 0;

	/**
	 * Reset to 0 by each refresh and increased by each load-more. Pages 1 to 4 are also saved to,
	 * and read from, PageCacheDao.
	 */
	private int curPage = 0;	// 当前页
	/**
	 * Sent to the server as the page size, and also caps how many data items one parse keeps.
	 */
	private final int pageSize = 40;
	private final int modeRefresh = 0;
	private final int modeLoadMore = 1;
	private final int modeReply = 2;
	/**
	 * Reloaded from preferences on every onResume. It decides whether the header shows the message
	 * badge.
	 */
	private int unreadCount = 0;	// 未读消息
	/**
	 * Only the first request made by this fragment instance looks for a cached response.
	 */
	private boolean firstQuery = true;
	/**
	 * Shared client used only for feed queries, so onDestroy cancels exactly those. Reply, vote
	 * and user-info calls each create their own client.
	 */
	private com.loopj.android.http.AsyncHttpClient asyncClient = new com.loopj.android.http.AsyncHttpClient();
	/**
	 * Set by an avatar click. When the profile page returns, the author of the post at this index
	 * is the one whose follow state gets updated.
	 */
	private int selectedQuestionIndex = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogger.info("look_count", "requestCode:" + requestCode);
		// The picture picker gets the first chance at every result. When it consumes one, the
		// header background is swapped at once and the photo is uploaded, with uiHandler passed
		// along for the upload's answer.
		if (imagePicker != null) {
			if (imagePicker.onActivityResult(requestCode, resultCode, data,
					context)) {
				headerLayout.setBackgroudImage(imagePicker.bitmap);
				UploadTaskUtil.uploadPic(imagePicker.photoPath, uiHandler,
						context);
				return;
			}
		}

		// Only RESULT_OK is handled. Request 0 comes from the profile page opened by avatar
		// clicks, and request 1 comes from the messages page. Requests 1 and 2 both reload the
		// first page.
		if (resultCode == getActivity().RESULT_OK) {
			if (requestCode == 0) {
				AppLogger.info("ForumFragment", "activityResult data = " + data);
				if (data != null) {
					// 更新被转评的对象
					List<BbsQuestionBitmap> changeSource = adapter.getDatas();
					List<BbsQuestion> messageReplys = new ArrayList<BbsQuestion>();
					// -1 means "no follow change". A bundle without the "attention" key still
					// yields 0 from getInt, and that 0 is then applied.
					int attention = -1;
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						attention = bundle.getInt("attention");
						messageReplys = (List<BbsQuestion>) bundle
								.getSerializable("changeList");
					}
					for (int i = 0; i < changeSource.size(); i++) {
						BbsQuestion q = changeSource.get(i).getBbsQuestion();
						// 更改关注的状态
						if (attention > -1) {
							// Matching is by author id, so every listed post by the same author
							// receives the new follow state.
							if (q.getUserId().equals(
									changeSource.get(selectedQuestionIndex)
											.getBbsQuestion().getUserId())) {
								q.setAttention(attention);
							}
						}
						// 对sourceList = >bbstopic进行操作
						if (messageReplys.size() > 0) {
							for (int j = 0; j < messageReplys.size(); j++) {
								List<BbsReply> bbsReply = changeSource.get(i)
										.getBbsQuestion().getBbsreply();
								List<BbsReply> bbsReplyAll = changeSource
										.get(i).getBbsQuestion()
										.getAllBbsReply();
								List<BbsReply> bbsReplyChange = messageReplys
										.get(j).getAllBbsReply();
								// For each changed question with the same id, only the last reply
								// of its full list is appended. For example, a returned post with
								// 3 replies adds the third to the short list and raises
								// reply_count from 5 to 6.
								if ((messageReplys.get(j).getId())
										.equals(q.getId())) {
									bbsReply.add(bbsReplyChange
											.get(bbsReplyChange.size() - 1));
									// The full reply list is extended only when it already holds
									// more than 10 entries, which is the same rule submitReply
									// applies.
									if (bbsReplyAll.size() > 10) {
										bbsReplyAll.add(bbsReplyChange
												.get(bbsReplyChange.size() - 1));
									}
									changeSource
											.get(i)
											.getBbsQuestion()
											.setReply_count(
													changeSource.get(i)
															.getBbsQuestion()
															.getReply_count() + 1);
								}
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			} else if (requestCode == 1) {
				// "2147483647" is Integer.MAX_VALUE as text, used as the start id meaning "from
				// the newest post".
				loadQuestions(modeRefresh, "2147483647", false);
			} else if (requestCode == 2) {
				loadQuestions(modeRefresh, "2147483647", false);
			}
		}
	}

	// 表情按钮：切换表情面板与键盘
	OnClickListener emojiToggleListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The face pager is created on first use and bound to toolView. faceListener inserts
			// into or deletes from askInput.
			if (faceManager == null) {
				faceManager = new FacePager(getActivity(), toolView);
				faceManager.setListener(faceListener);
			}

			// Toggles between the emoji panel and the soft keyboard, swapping the button icon so
			// it shows the other input mode.
			if (emojiShown) {
				emojiShown = false;
				toolView.setVisibility(View.GONE);
				smileButton.setImageResource(R.drawable.smail);
				showKeyboard(getActivity());
			} else {
				emojiShown = true;
				hideKeyboard(getActivity());
				smileButton.setImageResource(R.drawable.jianpan);
				toolView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Both objects are created lazily by the header background click and then reused. A non-null
	 * imagePicker is also what routes results in onActivityResult.
	 */
	private PicturePopupWindow pickerPopup = null;
	private PicturePicker imagePicker = null;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_forum_firends;
	}

	@Override
	public void initViews() {
		emptyView = (TextView) getView().findViewById(R.id.tv_nodata);
		// Looked up in the activity rather than the fragment view. The adapter and the picture
		// popup both use it as their root.
		rootLayout = (LinearLayout) getActivity().findViewById(R.id.ll_root);
		listView = (MyListView2) getView().findViewById(R.id.lv_ask_doctor);

		askInput = (EditText) getView().findViewById(R.id.et_ask);
		sendText = (TextView) getView().findViewById(R.id.tv_ask);
		// The header is built anew on every initViews and must be added before setAdapter.
		headerLayout = new FriendGroupLayout(context);
		listView.addHeaderView(headerLayout);
		// 绑定头部
		if (userInfo == null) {
			loadUserInfo();// 加载用户信息
		} else {
			bindHeader();
		}
		adapter = new ForumDetailAdapter2(context, questionBitmaps,
				R.layout.adapter_forum_new, listView, rootLayout,
				getActivity(), "ForumFragment");
		
		// 首先注册回复点击监听
		adapter.setOnReplyClickListener(new OnReplyClickListener() {
			@Override
			public void onReplyClick(View view, int resId) {
				// The clicked view's tag carries the post position, the reply position and the
				// item views. submitReply later reads the same tag.
				selectedHolder = (ReplyClickTag) view.getTag();
				listViewHeight = selectedHolder.itemRoot.getHeight()
						- (DensityUtil.dp2px(context, 8.0F) + 2);
				int index = selectedHolder.questionPosition;
				// A replyPosition of -1 means the post's own comment button was tapped, which
				// opens the like/comment popup. Any other value means the user is replying to that
				// reply directly.
				if (selectedHolder.replyPosition == -1) {
					showCommentPopup(view);
				} else {
					listViewHeight -= ForumDetailAdapter2.measureListHeight(
							selectedHolder.replyList, index);
					if (!emojiShown) {
						showKeyboard(context);
					} else {
						hideKeyboard(context);
					}
					// The full reply list is used when it is non-empty, otherwise the short list.
					// submitReply picks the parentId with the same rule, so the hint and the
					// target stay in step.
					if (questionBitmaps.get(selectedHolder.questionPosition)
							.getBbsQuestion().getAllBbsReply().size() > 0) {
						askInput.setHint("回复"
								+ questionBitmaps
										.get(selectedHolder.questionPosition)
										.getBbsQuestion().getAllBbsReply()
										.get(selectedHolder.replyPosition)
										.getReplyUserName());
					} else {
						askInput.setHint("回复"
								+ questionBitmaps
										.get(selectedHolder.questionPosition)
										.getBbsQuestion().getBbsreply()
										.get(selectedHolder.replyPosition)
										.getReplyUserName());
					}
					// Focus is forced onto the input so the keyboard opened above types into it.
					askInput.setFocusable(true);
					askInput.setFocusableInTouchMode(true);
					askInput.requestFocus();
				}
			}
		});
		listView.setAdapter(adapter);

		refreshView = (PullToRefreshViewUD) getView().findViewById(R.id.pull_refresh_list);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		toolView = getView().findViewById(R.id.add_tool);
		smileButton = (ImageView) getView().findViewById(R.id.iv_smile);
		editRoot = (LinearLayout) getView().findViewById(R.id.ll_edit_root);
		
		// The input bar stays hidden until a reply or comment action shows it.
		editRoot.setVisibility(View.GONE);
		// Any touch on the list closes the input bar, the emoji panel and the keyboard. Returning
		// false lets the list still scroll and receive clicks.
		listView.setOnTouchListener(new OnTouchListener() {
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
				hideKeyboard(context);
				return false;
			}
		});
		
		// 注册监听事件
		askInput.addTextChangedListener(inputWatcher);
		// 注册接收器
		registerUpdateReceiver();
	}

	@Override
	public void initData() {
		// 初始化头部监听器
		initHeaderListeners();
		// 列表尺寸变化时输出日志
		listView.setOnSizeChangedListener(new SizeChangedListener() {
			@Override
			public void onSizeChanged() {
				AppLogger.info("ForumFragment",
						"listView.getBottom():" + listView.getBottom()
								+ " viewHeight:" + listViewHeight);
			}
		});

		// 查询朋友圈数据
		if (questionBitmaps.size() <= 0) {
			loadQuestions(modeRefresh, "2147483647", true);
		}

		// Fetches the shared app value once if preferences do not yet hold it, reporting to
		// uiHandler.
		if (CvpPreferences.getString(context, "AppValue").isEmpty()) {
			SplashActivity.fetchAppValue(context, uiHandler);
		}

		// The emoji button is offered only above API level 15 and is hidden otherwise.
		if (Build.VERSION.SDK_INT > 15) {
			smileButton.setOnClickListener(emojiToggleListener);
		} else {
			smileButton.setVisibility(View.GONE);
		}

		sendText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// replyEnabled is cleared while a reply request is in flight and set again in
				// onFinish, so repeated taps do not send duplicates.
				if (replyEnabled) {
					submitReply();
				}
			}
		});

		askInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the input while the emoji panel is open closes the keyboard again,
				// leaving the panel in place.
				if (emojiShown) {
					hideKeyboard(getActivity());
				}
			}
		});

		adapter.setAvatarClickListener(new OnAvatarClickListener() {
			@Override
			public void onAvatarClick(int index,
					BbsQuestion question) {
				selectedQuestionIndex = index;
				Intent intent = new Intent();
				intent.setClass(context, ForumFromMeActivity.class);
				// A post by the logged-in user opens the profile as "me" with the loaded userInfo.
				// Others open as "other". The result comes back as request 0.
				if (question.getUserId().equals(
						PrefsUtil.getUser(context).getUserInfo().getId())) {
					intent.putExtra("fromWho", "me");
					intent.putExtra("userInfoById", userInfo);
				} else {
					intent.putExtra("fromWho", "other");
				}
				intent.putExtra("name", question.getUserName());
				intent.putExtra("userId", question.getUserId());
				intent.putExtra("attention", question.getAttention());
				startActivityForResult(intent, 0);
			}
		});
	}

	FacePager.OnFaceActionListener faceListener = new FacePager.OnFaceActionListener() {
		@Override
		public void onFaceSelected(String faceName) {
			// Replaces the current selection with the face name and places the cursor after it.
			// For example, "abcd" with selection 1 to 3 and face "[x]" becomes "a[x]d", with the
			// cursor at 4.
			if (faceName != null) {
				int selection = askInput.getSelectionStart();
				int selectionEnd = askInput.getSelectionEnd();
				AppLogger.info("ForumFragment", "selection" + selection
						+ " selectionEnd" + selectionEnd);
				String text = askInput.getText().toString();
				String left = text.substring(0, selection);
				String right = text.substring(selectionEnd);
				StringBuffer buffer = new StringBuffer(left)
						.append(faceName).append(right);
				askInput.setText(buffer.toString());
				AppLogger.info("ForumFragment", "selection cur"
						+ faceName.length());
				askInput.setSelection(selection + faceName.length());
			}
		}

		@Override
		public void onDeleteClicked() {
			int selection = askInput.getSelectionStart();
			int selectionEnd = askInput.getSelectionEnd();
			// A non-empty selection is deleted as a whole. Otherwise one character before the
			// cursor is removed, and nothing happens at position 0.
			if (selection != selectionEnd) {
				askInput.getText().delete(selection, selectionEnd);
				return;
			}
			if (selection > 0) {
				if (selection > 1) {
					String text = askInput.getText().toString();
					char lastChar = text.charAt(selection - 1);
					// A low surrogate just before the cursor is taken as the second half of a
					// surrogate pair, so deletion steps back one more char and removes the whole
					// pair. For example, cursor 5 with such a char at index 4 deletes from index 3
					// up to selectionEnd. The check runs only when at least two chars precede the
					// cursor.
					if (Character.isLowSurrogate(lastChar)) {
						selection--;
					}
				}
				selection--;
				askInput.getText().delete(selection, selectionEnd);
			}
		}
	};

	/** 隐藏键盘 */
	private void hideKeyboard(Context context) {
		// The service comes from the fragment's context, but the window token comes from the
		// passed activity's current focus. With no focused view, the call throws, the error is
		// logged, and editRoot is left unchanged.
		try {
			((InputMethodManager) this.context
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(((Activity) context)
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			// With the emoji panel open, the input bar stays visible after the keyboard closes.
			if (emojiShown) {
				editRoot.setVisibility(View.VISIBLE);
			} else {
				editRoot.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			AppLogger.errorWithThrowable("ForumFragment",
					"hideInputManager Catch error,skip it!", e);
		}
	}

	/** 显示键盘 */
	private void showKeyboard(Context context) {
		// toggleSoftInput flips the keyboard state rather than forcing it open. The input bar is
		// shown either way.
		try {
			((InputMethodManager) this.context
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.toggleSoftInput(
							0,
							InputMethodManager.HIDE_NOT_ALWAYS);
			editRoot.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			AppLogger.errorWithThrowable("ForumFragment",
					"hideInputManager Catch error,skip it!", e);
		}
	}

	TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text greys out and disables the send label, and any text enables it. Sending
			// is further gated by replyEnabled.
			if (askInput.getText().toString().equals("")
					&& askInput.getText().toString().isEmpty()) {
				sendText.setTextColor(Color.parseColor("#a3a3a3"));
				sendText.setEnabled(false);
			} else {
				sendText.setTextColor(Color.parseColor("#ff79C94C"));
				sendText.setEnabled(true);
			}
		}
	};

	private ReplyClickTag selectedHolder = null;
	private boolean replyEnabled = true;

	/**
	 * 提交回复
	 */
	private void submitReply() {
		// Relies on selectedHolder having been set by a reply click; its positions choose both the
		// post and the parent reply. Blank input sends nothing.
		String reply = askInput.getText().toString();
		if (TextTool.isNotEmpty(reply)) {
			MyBabyExt baby = MainFragment.getCurrentBaby(context);
			Map<String, String> params = new HashMap<String, String>();
			BbsQuestion question = questionBitmaps.get(
					selectedHolder.questionPosition).getBbsQuestion();
			// A missing or empty post id is still sent, as an empty topicId.
			if (question.getId() != null && !question.getId().equals("")) {
				params.put("topicId", question.getId());
			} else {
				params.put("topicId", "");
			}
			params.put("userType", "1");
			// The baby fields are sent only when a current baby exists. The birth date is cut to
			// its first 10 characters, the date part of the stored value.
			if (baby != null) {
				params.put("birthdate", baby.getBaby().getBirthDate()
						.substring(0, 10));
				params.put("child_id", baby.getBaby().getId());
			}
			params.put("contexts", reply);
			// An empty parentId marks a comment on the post itself, which is the case for the
			// popup's comment action. Otherwise it is the id of the reply at replyPosition, taken
			// from the same list the hint used.
			if (selectedHolder.replyPosition != -1) {
				if (question.getAllBbsReply().size() > 0) {
					params.put("parentId", ""
							+ question.getAllBbsReply()
									.get(selectedHolder.replyPosition).getId());
				} else {
					params.put("parentId", ""
							+ question.getBbsreply()
									.get(selectedHolder.replyPosition).getId());
				}
			} else {
				params.put("parentId", "");
			}
			// Blocks further sends until onFinish and shows a progress dialog, which the success
			// path dismisses.
			replyEnabled = false;
			DialogManager.showMessage(context, "数据提交中...");

			Gson g = new Gson();
			String jsonStr = g.toJson(params);
			// Uses a fresh client, so this request is not among those cancelled in onDestroy.
			InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context,
					"/bbstopic/reply", jsonStr,
					new MyAsyncHttpResponseHandler(context, "/bbstopic/reply",
							jsonStr) {
						@Override
						public void onFinish() {
							// onFinish runs after both success and failure, so sending is always
							// re-enabled.
							replyEnabled = true;
							super.onFinish();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String result = new String(responseBody);
							// An empty body does nothing here, and the progress dialog then stays
							// up.
							if (result != null && !result.equals("")) {
								ApiCallResult<Object> apiResult = ApiManagerUtil
										.getCommonApiResult(context, result);
								if (apiResult.isSuccess()) {
									try {
										// The server's "data" field holds the created reply. It is
										// parsed into a BbsReply and shown locally without
										// reloading the feed.
										JSONObject objData = new JSONObject(
												apiResult.getDataString());
										String data = objData
												.getString("data");
										Gson gson = new Gson();// 对应的回复信息
										BbsReply reply = (BbsReply) gson
												.fromJson(data,
														new TypeToken<BbsReply>() {
														}.getType());
										// The new reply is added to the short list, and to the
										// full list only when it already has more than 10
										// entries. The count always rises.
										questionBitmaps
												.get(selectedHolder.questionPosition)
												.getBbsQuestion()
												.getBbsreply().add(reply);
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
																.getReply_count() + 1);
										// On success the list redraws, the keyboard closes, and
										// the input is cleared, which re-greys the send label
										// through inputWatcher. The bar is then hidden and the
										// dialog closed.
										adapter.notifyDataSetChanged();
										hideKeyboard(context);
										askInput.setText("");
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
							// Network failures only show a failure tip; the typed text is kept for
							// another attempt.
							String errorInfo = error.toString();
							DialogManager.showTipAndDismiss("数据提交失败");
							AppLogger.error("ForumFragment", "数据提交失败:"
									+ errorInfo);
						}
					});
		}
	}

	@Override
	public void releaseViews() {
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewUD view) {
		// A header pull always reloads the first page. onHeaderRefreshComplete runs as soon as the
		// request is sent, not when it answers.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadQuestions(modeRefresh, Integer.MAX_VALUE + "", false);
				refreshView.onHeaderRefreshComplete();
			}
		}, 300);
	}

	@Override
	public void onFooterRefresh(PullToRefreshViewUD view) {
		// Runs after 500 ms. The footer is marked complete right after the request is sent, not
		// when it answers.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A footer pull loads the items after the last shown id. With nothing shown, it
				// falls back to a fresh first page.
				if (questionBitmaps.size() > 0) {
					loadQuestions(
							modeLoadMore,
							questionBitmaps
									.get(questionBitmaps.size() - 1)
									.getBbsQuestion().getId(), false);
				} else {
					loadQuestions(modeRefresh, "2147483647", false);
				}
				refreshView.onFooterRefreshComplete();
			}
		}, 500);
	}

	// 查询所有的问题
	private void loadQuestions(int mode, String id, boolean isShowDialog) {
		// The "last updated" label is stamped when the request is sent, whatever the outcome.
		requestQuestions(flagFilter, mode, id, isShowDialog);
		refreshView.setLastUpdated(getString(R.string.update_at)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	private void requestQuestions(final String flag, final int mode,
			final String startId, boolean isShowDialog) {
		// The request body always carries a start id and a page size. The flag is added only when
		// it is not "0", and flag "2" switches to the unread-to-me endpoint.
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("id", startId);
		if (!"0".equals(flag)) {
			dataMap.put("flag", flag);
		}
		// A refresh starts over at page 0. Reply mode asks for one item at startId plus 1; for
		// example, startId "120" sends id "121" with pageSize "1". startId must then be numeric
		// text.
		if (mode == modeRefresh) {
			curPage = 0;
			dataMap.put("pageSize", pageSize + "");
		} else if (mode == modeReply) {
			dataMap.put("pageSize", "1");
			dataMap.put("id", (Integer.valueOf(startId) + 1) + "");
		} else {
			// Load-more counts pages so pages 1 to 4 can be cached; the guard keeps the counter
			// from overflowing.
			if (curPage < Integer.MAX_VALUE) {
				curPage++;
			}
			dataMap.put("id", startId);
			dataMap.put("pageSize", pageSize + "");
		}
		Gson gson = new Gson();
		String jsonStr = gson.toJson(dataMap);
		AppLogger.info("ForumFragment", "jsonStr:" + jsonStr);
		String uri = "/bbstopic/queryTopics";
		if ("2".equals(flag)) {
			uri = "/bbstopic/queryTopicNotReadToMe";
		}
		// On the very first query, a cached response for the same uri and body is shown at once
		// and the progress dialog is skipped. The network request is still sent and replaces it
		// when it answers.
		if (firstQuery) {
			firstQuery = false;
			String result = CachUtil.getCachedResponse(context, uri, jsonStr);
			if (result != null) {
				try {
					ApiCallResult<Object> apiResult = ApiManagerUtil
							.getCommonApiResult(context, result);
					handleQueryResult(apiResult, mode);
					isShowDialog = false;
				} catch (Exception e) {
				}
			}
		}
		if (isShowDialog) {
			DialogManager.showMessage(context, "数据查询中...");
		}
		InitAsyncHttp.post(asyncClient, context, uri, jsonStr,
				new MyAsyncHttpResponseHandler(context, uri, jsonStr) {

					@Override
					public void onStart() {
						AppLogger.info("ForumFragment", "post is Starting");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// For load-more pages 1 to 4, a saved page keyed by page number, flag and
						// start id is shown instead. Otherwise the base handler's own result is
						// used if it has one.
						if (mode != modeReply && curPage > 0 && curPage < 5) {
							PageCache cache = new PageCache();
							cache.setCurPage(curPage);
							cache.setFlagFitler(flag);
							cache.setDoctorId("0");
							cache.setStartId(startId);
							cache.setType("0");
							cache = PageCacheDao.findPageCache(cache, context);
							if (cache != null) {
								DialogManager.dismissCurrent();
								handleQueryResult(ApiManagerUtil
										.getCommonApiResult(context,
												cache.getContent()), mode);
								return;
							}
						}
						if (getApiCallResult() != null) {
							handleQueryResult(getApiCallResult(), mode);
						}
						DialogManager.dismissCurrent();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Only first-page responses, those starting at Integer.MAX_VALUE, are also
						// passed to the base handler's onSuccess.
						if ("2147483647".equals(startId)) {
							super.onSuccess(statusCode, headers, responseBody);
						}
						AppLogger.info("ForumFragment", "query1 Success"
								+ new String(responseBody));
						String result = new String(responseBody);
						if (TextTool.isNotEmpty(result)) {
							ApiCallResult<Object> apiResult = ApiManagerUtil
									.getCommonApiResult(context, result);
							if (apiResult.isSuccess()) {
								handleResult(apiResult);
								// Successful pages 1 to 4 are saved with the same key fields that
								// onFailure looks up.
								if (mode != modeReply && curPage > 0
										&& curPage < 5) {
									PageCache cache = new PageCache();
									cache.setContent(result);
									cache.setCurPage(curPage);
									cache.setFlagFitler(flag);
									cache.setDoctorId("0");
									cache.setStartId(startId);
									cache.setType("0");
									PageCacheDao.savePageCache(cache, context);
								}
							}
						} else {
							AppLogger.error("ForumFragment", "resqonce is null");
						}
						DialogManager.dismissCurrent();
					}

					// Network results go straight to the list without the date reformatting that
					// handleQueryResult applies to cached ones.
					private void handleResult(ApiCallResult<Object> apiResult) {
						questions.clear();
						parseQuestions(mode, questions, apiResult.getDataString());
						updateList(mode);
					}
				});
	}

	/**
	 * Shared by the cached-response and failure paths. It parses into questions, fixes dateless
	 * times, and redraws.
	 */
	private void handleQueryResult(ApiCallResult<Object> apiResult, int mode) {
		questions.clear();
		parseQuestionPage(mode, questions, apiResult.getDataString(), 0);
		formatQuestionTimes();
		updateList(mode);
	}
	
	/** 时间不含日期时，按创建时间重新格式化 */
	private void formatQuestionTimes() {
		for (BbsQuestion question : questions) {
			// A time without "-" is treated as lacking a date and is rebuilt from the creation
			// date. An empty formatted result keeps the original time.
			if (!question.getTime().contains("-")) {
				String time = DateUtil.formatMonthDayWeekTime(question
						.getCreateDate());
				if (!time.isEmpty()) {
					question.setTime(time);
				}
			}
		}
	}

	/** 解析查询结果 */
	private void parseQuestions(int mode, List<BbsQuestion> messages, String result) {
		parseQuestionPage(mode, messages, result, 0);
	}

	/**
	 * Fills messages from the response's "data" array, starting at iStart and keeping at most
	 * pageSize items. For example, 50 items give 40. Any JSON error is logged, and whatever was
	 * parsed before it is kept.
	 */
	private void parseQuestionPage(int mode, List<BbsQuestion> messages, String result,
			int iStart) {
		AppLogger.info("ForumFragment", "result begin iStart:" + iStart);
		try {
			JSONObject objData = new JSONObject(result);
			if (iStart == 0 && mode == modeRefresh) {// 当刷新的时候，去掉置顶的标志
				try {
					stickOffset = 0;
				} catch (Exception e) {
					AppLogger.info("ForumFragment", "result:" + e.getMessage());
				}
			}
			// 解析置顶
			if (mode == modeRefresh) {
				stickQuestions.clear();
				String stick = objData.getString("stick");
				if (!stick.isEmpty()) {
					JSONArray stickArr = new JSONArray(stick);
					for (int j = 0; j < stickArr.length(); j++) {
						String json2 = stickArr.optString(j);
						Gson gson = new Gson();
						BbsQuestion message = (BbsQuestion) gson
								.fromJson(json2, new TypeToken<BbsQuestion>() {
								}.getType());
						stickQuestions.add(message);
					}
				}
			}
			String data = objData.getString("data");
			JSONArray jsonArr = new JSONArray(data);
			int num = 0;
			for (int j = iStart; j < jsonArr.length(); j++) {
				if (num >= pageSize) {
					break;
				}
				String json2 = jsonArr.optString(j);
				Gson gson = new Gson();
				BbsQuestion message = (BbsQuestion) gson.fromJson(json2,
						new TypeToken<BbsQuestion>() {
						}.getType());
				num++;
				messages.add(message);
			}
		} catch (Exception e) {
			AppLogger.info("ForumFragment", "result:" + e.getMessage());
			e.printStackTrace();
		}
		AppLogger.info("ForumFragment", "msgs.size():" + messages.size());
	}

	private void updateList(int mode) {
		// The adapter receives the pinned offset before any data change.
		adapter.onPositionChanged(stickOffset);
		if (mode == modeRefresh) {
			// A refresh frees the old images before dropping the list. Calling setAdapter again
			// rebinds the list, and an empty result shows the empty view instead.
			recycleBitmaps();
			questionBitmaps.clear();
			if (!questions.isEmpty()) {
				emptyView.setVisibility(View.GONE);
				appendQuestions(mode);
				listView.setAdapter(adapter);
				return;
			}
			emptyView.setVisibility(View.VISIBLE);
		} else if (mode == modeLoadMore) {
			// An empty load-more page leaves the list and adapter untouched.
			if (questions.isEmpty()) {
				return;
			}
			appendQuestions(mode);
		} else if (mode == modeReply) {
			// Reply mode replaces the post at selectedIndex with the first parsed item; an empty
			// result would throw here.
			BbsQuestion message = questions.get(0);// 不考虑不返回的情况 带修改
			questionBitmaps.get(selectedIndex).setBbsQuestion(message);
		}
		adapter.notifyDataSetChanged();
	}

	private void appendQuestions(int mode) {
		Log.e("ForumFragment", "mDatas size = " + questions.size());
		Log.e("ForumFragment", "mDataBitmaps size = " + questionBitmaps.size());
		
		// Pinned posts go first, and only on refresh, so load-more pages never repeat them.
		if (mode == modeRefresh) {
			for (BbsQuestion q : stickQuestions) {
				BbsQuestionBitmap bitmap = new BbsQuestionBitmap();
				bitmap.setBbsQuestion(q);
				questionBitmaps.add(bitmap);
			}
		}
		
		for (int i = 0; i < questions.size(); i++) {
			BbsQuestion m = questions.get(i);
			// Removed posts and posts flagged as pinned are skipped, so a pinned post is not shown
			// twice.
			if (m.getIsRemove() || m.getStick()) { // 不显示屏蔽和置顶的消息
				continue;
			}
			BbsQuestionBitmap bitmap = new BbsQuestionBitmap();
			bitmap.setBbsQuestion(m);
			questionBitmaps.add(bitmap);
		}
	}

	/**
	 * Recycles the avatar and content bitmaps still held by listed items. It runs before each
	 * refresh clears the list and again in onDestroy.
	 */
	private void recycleBitmaps() {
		for (BbsQuestionBitmap item : questionBitmaps) {
			Bitmap bitmap = item.getIconHead();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = item.getIconContent();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// The unread count is read from preferences each time the fragment resumes, before the
		// badge is redrawn.
		unreadCount = PrefsUtil.getIntOrZero(context, "numUnReadAboutMe");
		updateMessageBadge();
		super.onResume();
	}

	private void updateMessageBadge() {
		// The badge and its click handler are set only for a positive count; a zero count hides
		// the badge.
		if (unreadCount > 0) {
			headerLayout.setCntMessage(unreadCount);
			headerLayout.setVisibleMessage(View.VISIBLE);
			headerLayout.setListenerMessage(new MessageListener() {
				@Override
				public void onMessageClick() {
					if (unreadCount > 0) {
						// The stored count is reset before opening the messages page. The messages
						// page returns as request 1, which reloads the feed.
						PrefsUtil.putInt(context, "numUnReadAboutMe", 0);
						Intent intent = new Intent(context,
								MyMessageFamilyActivity.class);
						intent.putExtra("from", 1);
						startActivityForResult(intent, 1);
					}
				}
			});
		} else {
			headerLayout.setVisibleMessage(View.GONE);
		}
	}

	private static final int MSG_QUERY_FINISHED = 1000;

	/**
	 * Receives the background-image upload answer as MSG_QUERY_FINISHED and ignores other codes.
	 * On success, the first uploaded file is passed to BackgroundUpdateTool and the picker's
	 * bitmap is kept as the header background.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_QUERY_FINISHED:
				DialogManager.dismissCurrent();
				String result = (String) msg.obj;
				AppLogger.info("ForumFragment", result);
				if (TextTool.isNotEmpty(result)) {
					ApiCallResult<Object> apiResult = ApiManagerUtil
							.getCommonApiResult(context, result);
					if (apiResult.isSuccess()) {
						DialogManager.showTipAndDismiss(apiResult.getMsg());
						try {
							JSONObject objData = new JSONObject(
									apiResult.getDataString());
							JSONArray files = objData.getJSONArray("files");
							// 绑定背景图片
							BackgroundUpdateTool.updateBackground(files.getString(0), context, 0, null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						headerLayout.setBackgroudImage(imagePicker.bitmap);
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

	private CommentPopupWindow popupWindow;
	private TextView replyText;
	/**
	 * The popup is built once and reused. Building it also sets agreeText, which must therefore
	 * happen before the like label is chosen below.
	 */
	private void showCommentPopup(View anchorView) {
		// 1、创建PopupWindow, 载入视图
		if (popupWindow == null) {
			// 创建执行动作
			ActionClickListener listener = new ActionClickListener();
			popupWindow = new CommentPopupWindow(
					this.getActivity(), listener, ListPopupWindow.WRAP_CONTENT,
					ListPopupWindow.WRAP_CONTENT);
			// Losing focus closes the popup, so it never stays open behind other input.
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
		// 根据isAgree设置赞的文字
		if (adapter.getDatas().get(selectedHolder.questionPosition)
				.getBbsQuestion().getIsAgree() == 0) {
			agreeText.setText("赞");
		} else {
			agreeText.setText("已赞");
		}

		// 2、获取位置
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);

		// 3、设置POPUP
		popupWindow.setFocusable(true);// 获得焦点
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		AppLogger.info("ForumFragment",
				"v_W.getWidth():" + anchorView.getWidth());
		// The popup opens left of the anchor by four anchor widths, and 3dp higher. For example,
		// an anchor at x=900 with width 60 puts the popup at x=660.
		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0]
				- anchorView.getWidth() * 4,
				location[1] - DensityUtil.dp2px(context, 3.0F));
		// 执行刷新
		popupWindow.update();
	}

	// 创建点击执行动作
	class ActionClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Like sends a vote only if the post is not yet liked. Comment opens the input with an
			// empty hint and keeps replyPosition -1, so the reply goes to the post itself. Every
			// click closes the popup.
			switch (v.getId()) {
			case R.id.ll_agree: {
				BbsQuestion question = adapter.getDatas()
						.get(selectedHolder.questionPosition).getBbsQuestion();
				if (question.getIsAgree() == 0) {
					agreeQuestion(selectedHolder.questionPosition,
							question.getId());
				}
				break;
			}
			case R.id.ll_comment:
				showKeyboard(context);
				askInput.setHint("");
				askInput.setFocusable(true);
				askInput.setFocusableInTouchMode(true);
				askInput.requestFocus();
				break;
			default:
				break;
			}
			popupWindow.dismiss(); // 关闭PopupWindow
		}
	}
	
	// 自定义类popupwindow
	class CommentPopupWindow extends PopupWindow {
		private View contentView;
		private LinearLayout agreeButton;	// 赞
		private LinearLayout commentButton;	// 评论
		/**
		 * Inflates the like/comment view, binds both buttons to the given listener, and gives the
		 * window a transparent background with its own animation style.
		 */
		public CommentPopupWindow(Activity context, OnClickListener listener, int width,
				int height) {
			super(context);
			// 创建PopupWindow
			LayoutInflater inflater = LayoutInflater.from(context);
			// 0、载入视图
			contentView = inflater.inflate(R.layout.pop_comment, null);
			agreeButton = (LinearLayout) contentView
					.findViewById(R.id.ll_agree);
			commentButton = (LinearLayout) contentView
					.findViewById(R.id.ll_comment);
			agreeText = (TextView) contentView
					.findViewById(R.id.tv_agree);
			if (listener != null) {
				agreeButton.setOnClickListener(listener);
				commentButton.setOnClickListener(listener);
			}
			// 1、设置Contentview
			this.setContentView(contentView);
			this.setWidth(width);
			this.setHeight(height);
			// 2、设置动画
			this.setAnimationStyle(R.style.AnimTools);
			// 3、实例背景滤镜
			ColorDrawable dw = new ColorDrawable(0x00000000);
			this.setBackgroundDrawable(dw);
		}
	}

	// 点赞操作
	private void agreeQuestion(final int qPosition, String questionId) {
		// 请求接口
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("themeId", questionId);
		Gson gson = new Gson();
		String jsonStr = gson.toJson(dataMap);
		String uri = "/bbstopic/addByThemeVote";
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), this.context, uri, jsonStr,
				new MyAsyncHttpResponseHandler(context, uri, jsonStr) {

					@Override
					public void onStart() {
						AppLogger.info("ForumFragment", "post is Starting");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						AppLogger.error("ForumFragment", "数据提交失败:" + error.toString());
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						AppLogger.info("ForumFragment", "Success" + new String(responseBody));
						String result = new String(responseBody);
						if (TextTool.isNotEmpty(result)) {
							ApiCallResult<Object> apiResult = ApiManagerUtil
									.getCommonApiResult(context, result);
							if (apiResult.isSuccess()) {
								String existingLists = adapter.getDatas()
										.get(qPosition).getBbsQuestion()
										.getDzLists();
								String list = "";
								if (existingLists == null
										|| existingLists.isEmpty()) {
									list = PrefsUtil
											.getUser(context).getUserInfo()
											.getUserName();
								} else {
									list = PrefsUtil
											.getUser(context).getUserInfo()
											.getUserName() + ","
											+ existingLists;
								}
								adapter.getDatas().get(qPosition)
										.getBbsQuestion().setDzLists(list);
								adapter.getDatas().get(qPosition)
										.getBbsQuestion()
										.setIsAgree(1);

								adapter.notifyDataSetChanged();

								try {
									JSONObject objData = new JSONObject(
											apiResult.getDataString());
									AppLogger.info("ForumFragment", "result:"
											+ objData.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							AppLogger.error("ForumFragment", "resqonce is null");
						}
					}
				});
	}

	private void registerUpdateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_firends");
		// From API level 33 the receiver is registered as not exported, so only broadcasts from
		// this app reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(updateReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(updateReceiver, filter);
		}
	}

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast post is placed at the top of the list. The existing items are copied out
			// and re-added after it, keeping their order.
			if (intent.getAction().equals("update_firends")) {
				BbsQuestionBitmap bbsQuestionBitmap = (BbsQuestionBitmap) intent
						.getSerializableExtra("bbsQuestionBitmap");
				
				List<BbsQuestionBitmap> bbsQuestionBitmaps = new ArrayList<BbsQuestionBitmap>();
				bbsQuestionBitmaps.addAll(questionBitmaps);
				questionBitmaps.clear();
				questionBitmaps.add(bbsQuestionBitmap);
				questionBitmaps.addAll(bbsQuestionBitmaps);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onDestroy() {
		// Frees item bitmaps, cancels feed queries on the shared client, and unregisters the
		// receiver registered in initViews.
		recycleBitmaps();
		asyncClient.cancelAllRequests(true);
		if (updateReceiver != null) {
			context.unregisterReceiver(updateReceiver);
		}
		super.onDestroy();
	}

	public void handleBack() {
		// The first back press only closes the emoji panel and input bar; a later one finishes the
		// activity.
		if (emojiShown) {
			emojiShown = false;
			toolView.setVisibility(View.GONE);
			smileButton.setImageResource(R.drawable.smail);
			editRoot.setVisibility(View.GONE);
		} else {
			getActivity().finish();
		}
	}

	// 拉取用户信息
	private void loadUserInfo() {
		// 网络请求
		Map<String, String> dataMap = new HashMap<String, String>();
		// Queries the profile of the logged-in user by id. The answer fills userInfo and binds the
		// header.
		dataMap.put("id", PrefsUtil
				.getUser(context).getUserInfo().getId());
		Gson g = new Gson();
		String jsonStr = g.toJson(dataMap);
		AppLogger.info("ForumFragment", "jsonStr : " + jsonStr);
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/staff/query",
				jsonStr, new MyAsyncHttpResponseHandler(context,
						"/staff/query", jsonStr) {

					@Override
					public void onStart() {
						AppLogger.info("ForumFragment", "post is Starting");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						AppLogger.error("ForumFragment", "数据提交失败:" + error.toString());
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						AppLogger.info("ForumFragment", "queryUserInfoById Success"
								+ new String(responseBody));

						String result = new String(responseBody);
						if (TextTool.isNotEmpty(result)) {
							ApiCallResult<Object> apiResult = ApiManagerUtil
									.getCommonApiResult(context, result);
							if (apiResult.isSuccess()) {
								try {
									userInfo = new UserInfoById();
									JSONObject objData = new JSONObject(
											apiResult.getDataString());
									AppLogger.info("ForumFragment", "result:"
											+ objData.toString());
									JSONArray jsonArr = new JSONArray(
											objData.getString("data"));
									// When the data array holds several entries the last one wins.
									// An empty array leaves a blank UserInfoById, which is still
									// bound.
									for (int j = 0; j < jsonArr.length(); j++) {
										String json2 = jsonArr.optString(j);
										Gson gson = new Gson();
										userInfo = (UserInfoById) gson.fromJson(json2,
												new TypeToken<UserInfoById>() {
												}.getType());
									}
									bindHeader();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							AppLogger.error("ForumFragment", "resqonce is null");
						}
					}
				});
	}

	/** 绑定头部布局数据 */
	private void bindHeader() {
		// Expects userInfo to be non-null. The header shows the user name in the age slot and an
		// empty name.
		headerLayout.setUrlBackgroupd(userInfo.getBackGroud());
		headerLayout.setDefaultBackgroupd(R.drawable.default_03);
		headerLayout.setName("");
		headerLayout.setAge(userInfo.getUserName());
		headerLayout.setFansCount(userInfo.getAttentionUserNum());
		// Gender "1" selects the first default avatar, and every other value selects the second.
		if (PrefsUtil
				.getUser(context).getUserInfo().getGender()
				.equals("1")) {
			headerLayout.setDefaultAvatar(R.drawable.person_icon);
		} else {
			headerLayout.setDefaultAvatar(R.drawable.person_icon_woman);
		}
		String url = userInfo.getImageUrl();
		// An empty or unchanged avatar URL leaves the current one in place before the images are
		// refreshed.
		if (url != null && !url.isEmpty() && !url.equals(headerLayout.getUrlAvatar())) {
			headerLayout.setUrlAvatar(url);
		}
		headerLayout.refreshImages();
	}

	private void initHeaderListeners() {
		// Fans clicks get a listener with no overridden behaviour.
		headerLayout.setListenerFans(new FansListener() {

		});

		// The own-avatar click opens the profile as "me" with request 0, the same path as tapping
		// one's own post.
		headerLayout.setListenerAvatar(new AvatarListener() {
			@Override
			public void onAvatarClick() {
				Intent intent = new Intent();
				intent.setClass(context, ForumFromMeActivity.class);
				intent.putExtra("fromWho", "me");
				intent.putExtra("name",
						PrefsUtil.getUser(context)
								.getUserInfo().getUserName());
				intent.putExtra("userId",
						PrefsUtil.getUser(context)
								.getUserInfo().getId());
				intent.putExtra("userInfoById", userInfo);
				startActivityForResult(intent, 0);
			}
		});

		headerLayout.setListenerBackgroud(new BackgroundListener() {
			@Override
			public void onBackgroundClick() {
				// The picker and its popup are created once. The picker is tied to this fragment,
				// whose onActivityResult hands it results first, and the popup opens at the bottom
				// of the root layout.
				if (imagePicker == null) {
					imagePicker = new PicturePicker(getActivity(), 800);
				}
				imagePicker.setFragment(FirendsFragment.this);
				if (pickerPopup == null) {
					pickerPopup = new PicturePopupWindow(getActivity(),
							imagePicker.clickListener);
				}
				imagePicker.setPopup(pickerPopup);
				pickerPopup.showAtLocation((View) getActivity().findViewById(
						R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

}
