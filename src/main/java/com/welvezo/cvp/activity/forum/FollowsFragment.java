/*
 * Shows a paged list of forum topics from followed users, with pull-to-refresh, liking a topic and
 * replying to a topic or to one of its replies through a bottom edit bar with an emoji panel.
 * loadTopics calls requestTopics, which posts to /bbstopic/queryTopicsAttention; the response is
 * parsed into questionList, and refreshList rebuilds or extends bitmapList, which the adapter
 * displays. A tap on a list row stores selectedReply, and showCommentPopup, the popup click
 * handler and sendReply all read it, so a row tap must come before any of them. onActivityResult
 * merges follow-state and reply changes returned by the profile screen that an avatar tap opens.
 */
package com.welvezo.cvp.activity.forum;

import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseFragment;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.ForumDetailAdapter2;
import com.welvezo.cvp.adapter.ForumDetailAdapter2.OnAvatarClickListener;
import com.welvezo.cvp.adapter.ForumDetailAdapter2.OnReplyClickListener;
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
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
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
 * Registers itself as the pull-to-refresh header and footer listener and as the click listener for
 * the send button and the input box.
 */
public class FollowsFragment extends BaseFragment  implements OnClickListener, OnHeaderRefreshListener, OnFooterRefreshListener{
	private LinearLayout rootLayout;
	private CommentPopupWindow commentPopup;		//评论操作弹出框
	private TextView agreeText;						//弹出框 ‘赞’文本

	private PullToRefreshViewUD refreshView;		//刷新控件
	private MyListView2 topicListView;			//列表控件
	private ForumDetailAdapter2 topicAdapter;
	private LinearLayout editLayout;				//评论布局
	private ImageView smileButton;					//表情按钮
	private EditText inputEdit;						//回复编辑框
	private TextView sendButton;					//发送按钮
	private TextView noDataView;					//无数据提示
	
	/**
	 * Load modes for requestTopics and refreshList: init restarts at page 1 and replaces the list,
	 * pull-up fetches the next page and appends it, and pull-down fetches one item and swaps it
	 * into the row at bitmapIndex.
	 */
	private final int modeInit = 0;
	private final int modePullUp = 1;
	private final int modePullDown = 2;
	/**
	 * Caps how many entries parseQuestionsFrom reads from one response; the request body sends its
	 * own literal "40" as pageSize, so the two values are set separately.
	 */
	private final int pageSize = 40;
	/**
	 * Set in onReplyClick from the tapped row's height minus 8dp and 2px, less the reply list
	 * height when a reply was tapped.
	 */
	protected int popupOffset = 0;
	/**
	 * Index of the row that a pull-down load replaces in refreshList.
	 */
	protected int bitmapIndex = 0;
	
	private View toolsView;	// 表情栏
	private FacePager emojiPanel;
	/**
	 * True while the emoji panel is shown; hideInputMethod keeps the edit bar visible in that
	 * state, and onBackPressed closes the panel instead of finishing the activity.
	 */
	private boolean smileOpen;
	private String logTag = "FollowsFragment";

	@Override
	public int getLayoutId() {
		return R.layout.fragment_forum_follows;
	}

	@Override
	public void initViews() {
		// Views are looked up through the host activity, so this fragment's layout must already be
		// attached when initViews runs.
		rootLayout = (LinearLayout) getActivity().findViewById(R.id.ll_root);
		refreshView = (PullToRefreshViewUD) getActivity().findViewById(R.id.pull_refresh_follows_post_list);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		
		
		topicListView = (MyListView2) getActivity().findViewById(R.id.mlv_follows_post_list);
		editLayout = (LinearLayout) getActivity().findViewById(R.id.ll_follows_post_edit_root);
		smileButton = (ImageView) getActivity().findViewById(R.id.iv_follows_post_smile);
		inputEdit = (EditText) getActivity().findViewById(R.id.et_follows_post_ask);
		sendButton = (TextView) getActivity().findViewById(R.id.tv_follows_post_ask);
		noDataView = (TextView) getActivity().findViewById(R.id.tv_follows_post_nodata);
		
		// The adapter is built over bitmapList, the list that refreshList clears and fills, so it
		// is updated with notifyDataSetChanged rather than by setting new data.
		topicAdapter = new ForumDetailAdapter2(context, bitmapList, 
			R.layout.adapter_forum_new, topicListView, rootLayout	, getActivity() ,logTag);
		
		topicListView.setAdapter(topicAdapter);
		
		// 表情栏
		toolsView = getView().findViewById(R.id.add_follows_post_tool);
		editLayout = (LinearLayout) getView().findViewById(R.id.ll_follows_post_edit_root);
		// The edit bar starts hidden and is shown only by a tap on a topic or reply, or by the
		// emoji button.
		editLayout.setVisibility(View.GONE);
		// The emoji button is wired only on API 16 and above; on older platforms it is hidden and
		// the panel can never open.
		if (Build.VERSION.SDK_INT > 15) {
			smileButton.setOnClickListener(clickListener);
		} else {
			smileButton.setVisibility(View.GONE);
		}
		// 当前列表为空，加载一遍数据
		if (bitmapList.size() <= 0){
			// The first load happens only when the list is empty, so recreating the views over a
			// filled list does not request again; passing true shows a progress dialog unless a
			// cached response is applied first.
			loadTopics(modeInit, "2147483647", true);
		}
	}

	@Override
	public void initData() {
		
		// Expects initViews to have run already, because it uses topicAdapter, topicListView,
		// inputEdit and sendButton.
		topicAdapter.setOnReplyClickListener(itemClickListener);			// 回复点击事件
		
		topicListView.setOnTouchListener(touchListener);	
		inputEdit.addTextChangedListener(inputWatcher);
		sendButton.setOnClickListener(this);
		inputEdit.setOnClickListener(this);
		
		topicAdapter.setAvatarClickListener(new OnAvatarClickListener() {
			
			@Override
			public void onAvatarClick(int thePosition, BbsQuestion question) {
				//跳转至个人主题页面
				clickedPosition = thePosition;
				Intent intent = new Intent();
				intent.setClass(context, ForumFromMeActivity.class);
				// 名字点击事件
				if (question.getUserId().equals(PrefsUtil.getUser(context).getUserInfo().getId())) {
					// 本人主题
					intent.putExtra("fromWho", "me");
								
				} else {
					// 别人主题
					intent.putExtra("fromWho", "other");
				}
				intent.putExtra("name",question.getUserName());
				intent.putExtra("userId",question.getUserId());
				// Request code 0 is the only case handled in onActivityResult.
				startActivityForResult(intent, 0);
			}
		});

	}

	@Override
	public void releaseViews() {
		
	}
	
	@Override
	public void onClick(View view) {
	switch (view.getId()) {
		case R.id.et_follows_post_ask:{//点击输入框
			// With the emoji panel open, a tap on the input calls hideInputMethod, which keeps the
			// edit bar visible because smileOpen is still true.
			if (smileOpen) {
				hideInputMethod(getActivity());
			}
			break;
		}
		case R.id.tv_follows_post_ask:{//点击发送按钮
			// sendEnabled is false while a reply request is in flight, so repeated taps cannot
			// post the same reply twice.
			if(sendEnabled){
				sendReply();
			}
			break;
		}
		default:
			break;
		}
	}
	/**
	 * Gets the service from the fragment's context but the window token from the activity passed
	 * in; with no focused view getCurrentFocus returns null, the exception is logged, and the
	 * edit-bar visibility update below it is skipped.
	 */
	private void hideInputMethod(Context context) {
		try {
			((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			// The edit bar stays visible while the emoji panel replaces the keyboard and is hidden
			// otherwise.
			if (smileOpen)
				editLayout.setVisibility(View.VISIBLE);
			else
				editLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			AppLogger.errorWithThrowable(logTag, "hideInputManager Catch error,skip it!", e);
		}
	}
	/**
	 * toggleSoftInput flips the keyboard's current state rather than forcing it open, and the edit
	 * bar is then shown in every case where no exception occurs.
	 */
	private void showInputMethod(Context context) {
		try {
			((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE))
					.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			editLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			AppLogger.errorWithThrowable(logTag, "hideInputManager Catch error,skip it!", e);
		}
	}

	/**
	 * Holds the tag of the last tapped topic or reply; it stays null until the first row tap, and
	 * its replyPosition is -1 when the topic itself was tapped.
	 */
	private com.welvezo.cvp.adapter.ForumDetailAdapter2.ReplyClickTag selectedReply = null;

	private void showCommentPopup(View v) {
		// The popup is built once and then reused; its constructor also assigns agreeText, which
		// is why agreeText is only usable after this block.
		if (this.commentPopup == null) {
			CommentPopupClickListener itemsOnClick = new CommentPopupClickListener();
			commentPopup = new CommentPopupWindow(getActivity(), itemsOnClick, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			commentPopup.getContentView().setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						commentPopup.dismiss();
					}
				}
			});
		}
		// The label reflects whether the selected topic is already liked, read from the adapter
		// data at the selected topic position.
		if (topicAdapter.getDatas().get(selectedReply.questionPosition).getBbsQuestion().getIsAgree() == 0) {
			agreeText.setText("赞");
		} else {
			agreeText.setText("已赞");
		}
		// 设置PopupWindow显示的位置
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		commentPopup.setFocusable(true);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		AppLogger.info(logTag, "v_W.getWidth():" + v.getWidth());
		// Anchored with top-right gravity, offset horizontally by the tapped view's width and
		// placed 3dp above the view's top on screen; for example, a view whose top is at 500px on
		// a density-2 screen gives a y of 500 - 6 = 494.
		commentPopup.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, v.getWidth() + DensityUtil.dp2px(context, 0),
				location[1] - DensityUtil.dp2px(context, 3));

		commentPopup.update();
	}

	/**
	 * Handles the two popup actions: like, which posts only when the topic is not yet liked, and
	 * comment, which opens the keyboard on the input with an empty hint.
	 */
	class CommentPopupClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_agree:
				BbsQuestion question = topicAdapter.getDatas().get(selectedReply.questionPosition).getBbsQuestion();
				if (question.getIsAgree() == 0) {
					agreeTopic(selectedReply.questionPosition, question.getId());
				}
				break;

			case R.id.ll_comment:
				// selectedReply keeps replyPosition -1 here, so a reply sent from this path is
				// posted with an empty parentId as a reply to the topic.
				showInputMethod(context);
				inputEdit.setHint("");
				inputEdit.setFocusable(true);
				inputEdit.setFocusableInTouchMode(true);
				inputEdit.requestFocus();
				break;
			default:
				break;
			}
			// Runs after either action, so the popup closes on any tap inside it.
			commentPopup.dismiss();
		}
	}

	/**
	 * Inflates pop_comment, hooks both action rows to the given listener and assigns the outer
	 * agreeText field as a side effect; the width and height come from the caller.
	 */
	class CommentPopupWindow extends PopupWindow {

		private View contentView;
		private LinearLayout agreeLayout;
		private LinearLayout commentLayout;

		public CommentPopupWindow(Activity context, OnClickListener itemsOnClick, int width, int height) {

			super(context);

			contentView = LayoutInflater.from(context).inflate(R.layout.pop_comment, null);
			agreeLayout = (LinearLayout) contentView.findViewById(R.id.ll_agree);
			commentLayout = (LinearLayout) contentView.findViewById(R.id.ll_comment);
			agreeText = (TextView) contentView.findViewById(R.id.tv_agree);
			// 设置按钮监听
			if (itemsOnClick != null) {
				agreeLayout.setOnClickListener(itemsOnClick);
				commentLayout.setOnClickListener(itemsOnClick);
			}
			// 设置弹出窗体的View
			this.setContentView(contentView);
			// 设置弹出窗体的宽
			this.setWidth(width);
			// 设置弹出窗体的高
			this.setHeight(height);
			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimTools);
			// 实例化一个透明的ColorDrawable
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);
		}
	}

	/**
	 * Posts a like for a topic; on success it prepends the current user name to the topic's
	 * comma-separated like list, so "B,C" becomes "A,B,C" for user A, marks the topic liked and
	 * redraws.
	 */
	private void agreeTopic(final int position, final String themeId) {
		Map<String, String> bbsTopic = new HashMap<String, String>();
		bbsTopic.put("themeId", themeId);
		DialogManager.showMessage(context, "数据提交中...");
		Gson gson = new Gson();
		String jsonString = gson.toJson(bbsTopic);
		InitAsyncHttp.post(new AsyncHttpClient(), context, "/bbstopic/addByThemeVote", jsonString, new MyAsyncHttpResponseHandler(context, "/bbstopic/addByThemeVote", jsonString) {

			@Override
			public void onStart() {
				AppLogger.info(logTag, "post is Starting");
			}

			@Override
			public void onFailure(int statusCode, Header[] arg1, byte[] responseBody, Throwable arg3) {
				String message = arg3.toString();
				AppLogger.error("ForumFragment", "数据提交失败:" + message);
			}

			@Override
			public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {
				AppLogger.info(logTag, "Success" + new String(responseBody));

				String resqonce = new String(responseBody);
				if (TextTool.isNotEmpty(resqonce)) {
					ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, resqonce);
					if (result.isSuccess()) {
						// position is the topic index captured when the like was sent, and it is
						// used to index the adapter data when the response arrives.
						String dzLists = topicAdapter.getDatas().get(position).getBbsQuestion().getDzLists();
						if (dzLists != null && (!dzLists.isEmpty())) {
							dzLists = PrefsUtil.getUser(context).getUserInfo().getUserName() + "," + dzLists;
						} else {
							dzLists = PrefsUtil.getUser(context).getUserInfo().getUserName();
						}
						topicAdapter.getDatas().get(position).getBbsQuestion().setDzLists(dzLists);
						topicAdapter.getDatas().get(position).getBbsQuestion().setIsAgree(1);
						topicAdapter.notifyDataSetChanged();
						JSONObject jsonObject;
						try {
							// The returned data is parsed only to log it, and a parse failure is
							// printed without changing the update already applied.
							jsonObject = new JSONObject(result.getDataString());
							AppLogger.info(logTag, "result:" + jsonObject.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					AppLogger.error(logTag, "resqonce is null");
				}
			}
			
		});

	}
	
	/**
	 * 表情相关变量
	 */
	FacePager.OnFaceActionListener emojiListener = new FacePager.OnFaceActionListener() {
		
		@Override
		public void onFaceSelected(String face) {
			// Replaces the current selection with the chosen face and moves the cursor after it;
			// for example, text "abcd" with selection 1 to 3 and face "X" gives "aXd" with the
			// cursor at 2.
			if (face != null) {
				int iCursorStart = inputEdit.getSelectionStart();
				int iCursorEnd = inputEdit.getSelectionEnd();

				AppLogger.info(logTag, "selection" + iCursorStart + " selectionEnd" + iCursorEnd);

				String str = inputEdit.getText().toString();
				// The cursor bounds are read before setText, because setText replaces the text and
				// loses the old selection.
				String strPre = str.substring(0, iCursorStart);
				String strPosfix = str.substring(iCursorEnd);
				StringBuffer sb = new StringBuffer(strPre).append(face).append(strPosfix);

				inputEdit.setText(sb.toString());
				AppLogger.info(logTag, "selection cur" + face.length());
				inputEdit.setSelection(iCursorStart + face.length());
			}
		}

		@Override
		public void onDeleteClicked() {
			
			// Deletes the selection, or else the character before the cursor. If that
			// character is a low surrogate, the start moves back one so the whole pair
			// goes. For example, with a pair at 2-3 and the cursor at 4, this deletes 2 to 4.
			int iCursorStart = inputEdit.getSelectionStart();
			int iCursorEnd = inputEdit.getSelectionEnd();
			if (iCursorStart != iCursorEnd) {
				inputEdit.getText().delete(iCursorStart, iCursorEnd);
				return;
			}
			
			// With the cursor at 0 and no selection, nothing is deleted.
			if (iCursorStart > 0) {
				// Only checks for a surrogate pair when at least two characters precede the
				// cursor, so moving the start back one still leaves a valid index for the delete
				// below.
				if (iCursorStart > 1) {
					// 代理对（如表情）需一并删除
					if (Character.isLowSurrogate(inputEdit.getText().toString().charAt(iCursorStart - 1))) {
						iCursorStart--;
					}
				}
				inputEdit.getText().delete(iCursorStart - 1, iCursorEnd);
			}
		}
	};

	TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 输入为空时禁用发送按钮
			if (inputEdit.getText().toString().equals("") && inputEdit.getText().toString().isEmpty()) {
				sendButton.setTextColor(Color.parseColor("#a3a3a3"));
				sendButton.setEnabled(false);
			} else {
				sendButton.setTextColor(Color.parseColor("#ff79C94C"));
				sendButton.setEnabled(true);
			}
		}
	};
	
	OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent arg1) {
			// Any touch on the list closes the edit bar and the emoji panel and hides the
			// keyboard; returning false lets the list still handle the touch for scrolling and
			// taps.
			if (editLayout.getVisibility() == View.VISIBLE) {
				editLayout.setVisibility(View.GONE);
			}
			if (toolsView.getVisibility() == View.VISIBLE) {
				// smileOpen is cleared before hideInputMethod runs, so that call leaves the edit
				// bar hidden.
				smileOpen = false;
				smileButton.setImageResource(R.drawable.smail);
				toolsView.setVisibility(View.GONE);
			}
			hideInputMethod(context);
			return false;
		}
	};

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The emoji pager is created on the first tap, using toolsView as its container and
			// emojiListener for picks and deletes.
			if (emojiPanel == null) {
				emojiPanel = new FacePager(getActivity(), toolsView);
				emojiPanel.setListener(emojiListener);
			}
			// Switches between the emoji panel and the keyboard and swaps the button icon to show
			// which one the next tap brings back.
			if (smileOpen) {
				smileOpen = false;
				toolsView.setVisibility(View.GONE);
				smileButton.setImageResource(R.drawable.smail);
				showInputMethod(getActivity());
			} else {
				// smileOpen is set before hideInputMethod so that the edit bar stays visible while
				// the panel replaces the keyboard.
				smileOpen = true;
				hideInputMethod(getActivity());
				smileButton.setImageResource(R.drawable.jianpan);
				toolsView.setVisibility(View.VISIBLE);
			}
		}
	};

	OnReplyClickListener itemClickListener = new OnReplyClickListener() {

		@Override
		public void onReplyClick(View view, int position) {
			// The tapped view's tag carries the topic position, the reply position and the row
			// views; every later reply or like action reads this stored tag.
			selectedReply = (ForumDetailAdapter2.ReplyClickTag) view.getTag();
			popupOffset = selectedReply.itemRoot.getHeight() - (DensityUtil.dp2px(context, 8.0F) + 2);
			int questionPosition = selectedReply.questionPosition;
			// A replyPosition of -1 means the topic itself was tapped, which opens the
			// like/comment popup; any other value starts a reply to that reply.
			if (selectedReply.replyPosition == -1) {
				// 点击主题：弹出赞/评论操作框
				showCommentPopup(view);
			} else {
				// 点击回复：回复该用户
				popupOffset -= ForumDetailAdapter2.measureListHeight(selectedReply.replyList, questionPosition);
				showInputMethod(context);
				// Takes the reply author from the all-replies list when it has entries and from
				// the short reply list otherwise, which is the same choice sendReply uses for
				// parentId, so the hint and the posted parent refer to the same reply.
				if (bitmapList.get(selectedReply.questionPosition).getBbsQuestion().getAllBbsReply().size() > 0) {
					inputEdit.setHint("回复" + bitmapList.get(selectedReply.questionPosition).getBbsQuestion()
							.getAllBbsReply().get(selectedReply.replyPosition).getReplyUserName());
				} else {
					inputEdit.setHint("回复" + bitmapList.get(selectedReply.questionPosition).getBbsQuestion()
							.getBbsreply().get(selectedReply.replyPosition).getReplyUserName());
				}
				inputEdit.setFocusable(true);
				inputEdit.setFocusableInTouchMode(true);
				inputEdit.requestFocus();
			}
		}
	};
	
	private boolean sendEnabled = true;

	/**
	 * Rows shown by the adapter, filtered from parsed topics by buildBitmaps; the positions stored
	 * in selectedReply and clickedPosition index this list.
	 */
	private List<BbsQuestionBitmap> bitmapList = new ArrayList<BbsQuestionBitmap>();
	/**
	 * Scratch list that holds only the most recently parsed page; it is cleared before each parse.
	 */
	private List<BbsQuestion> questionList = new ArrayList<BbsQuestion>();
	/**
	 * Reset to 0 on an init parse and passed to the adapter in refreshList.
	 */
	private int startIndex = 0;						//当前问题列表开始ID
	/**
	 * Makes requestTopics try the cached response only on its very first call.
	 */
	private boolean firstLoad = true;				//是否首次加载
	/**
	 * Shared by the topic queries so onDestroy can cancel them; like and reply requests use their
	 * own new clients instead.
	 */
	private AsyncHttpClient httpClient = new AsyncHttpClient();			//异步请求客户端
	/**
	 * Current page number: incremented before each pull-up request and decremented again when that
	 * request fails or returns no topics.
	 */
	private int pageNumber = 1;						//当前页数
	
	@Override
	public void onHeaderRefresh(PullToRefreshViewUD view) {
		// After a 300ms delay, a non-empty list loads the next page using the last row's topic id
		// as startId, and an empty list reloads from page 1; the header completes as soon as the
		// request is queued, not when its response arrives.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (bitmapList.size() > 0)
					loadTopics(modePullUp, bitmapList.get(bitmapList.size() - 1).getBbsQuestion().getId(), false);
				else {
					// 空，重新加载
					loadTopics(modeInit, "2147483647", false);
				}
				refreshView.onHeaderRefreshComplete();
			}
		}, 300);
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshViewUD view) {
		// Runs the same paging logic as the header refresh, after a 500ms delay.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (bitmapList.size() > 0)
					loadTopics(modePullUp, bitmapList.get(bitmapList.size() - 1).getBbsQuestion().getId(), false);
				else {
					// 空，重新加载
					loadTopics(modeInit, "2147483647", false);
				}
				refreshView.onFooterRefreshComplete();
			}
		}, 500);
	}
	
	/**
	 * 回复主题
	 */
	@SuppressLint("NewApi")
	private void sendReply() {
		// Nothing is sent when the text is empty; otherwise the payload carries the topic id, the
		// reply text, an empty or selected parentId and, when a current baby exists, the first 10
		// characters of its birth date and its id.
		final String replyTxt = inputEdit.getText().toString();
		if (TextTool.isNotEmpty(replyTxt)) {
			MyBabyExt myBaby = MainFragment.getCurrentBaby(context);
			Map<String, String> bbsReply = new HashMap<String, String>();
			final BbsQuestion question = bitmapList.get(selectedReply.questionPosition).getBbsQuestion();
			
			if (question.getId() != null && !question.getId().equals("")) {
				bbsReply.put("topicId", question.getId());
			} else {
				bbsReply.put("topicId", "");
			}
			bbsReply.put("userType", "1");
			if (myBaby != null) {
				bbsReply.put("birthdate", myBaby.getBaby().getBirthDate().substring(0, 10));
				bbsReply.put("child_id", myBaby.getBaby().getId());
			}
			bbsReply.put("contexts", replyTxt);
			if (selectedReply.replyPosition != -1) {
				
				if (question.getAllBbsReply().size() > 0) {
					bbsReply.put("parentId", "" + question.getAllBbsReply().get(selectedReply.replyPosition).getId());
				} else {
					bbsReply.put("parentId", "" + question.getBbsreply().get(selectedReply.replyPosition).getId());
				}
			} else {
				bbsReply.put("parentId", "");
			}
			
			DialogManager.showMessage(context, "数据提交中...");
			Gson gson = new Gson();
			String jsonStr = gson.toJson(bbsReply);
			// Cleared here and restored in onFinish, so the send button works again whether the
			// request succeeds or fails.
			sendEnabled = false;
			InitAsyncHttp.post(new AsyncHttpClient(), context, "/bbstopic/reply", jsonStr, new MyAsyncHttpResponseHandler(context, "/bbstopic/reply", jsonStr) {
				
				
				@Override
				public void onFinish() {
					sendEnabled = true;
					super.onFinish();
				}
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					// The reply object is read from the "data" field inside the result's data
					// string and appended to the selected topic, and then the input is cleared and
					// the edit bar closed.
					String result = new String(arg2);
					if (result != null && !result.equals("")) {
						ApiCallResult<Object> reusltApi = ApiManagerUtil.getCommonApiResult(context, result);
						if (reusltApi.isSuccess()) {
							JSONObject json1;
							try {
								json1 = new JSONObject(reusltApi.getDataString());
								String dataStr = json1.getString("data");
								Gson gson = new Gson();
								BbsReply reply = gson.fromJson(dataStr, new TypeToken<BbsReply>() {
								}.getType());
								// The new reply is always appended to getBbsreply and reply_count
								// always rises. The all-replies list changes only when it already
								// holds more than 10 entries. onActivityResult applies the same rule.
								bitmapList.get(selectedReply.questionPosition).getBbsQuestion().getBbsreply().add(reply);	
								if (bitmapList.get(selectedReply.questionPosition).getBbsQuestion().getAllBbsReply().size() > 10) {
									bitmapList.get(selectedReply.questionPosition).getBbsQuestion().getAllBbsReply().add(reply);	
								} 
								bitmapList.get(selectedReply.questionPosition).getBbsQuestion().setReply_count( bitmapList.get(selectedReply.questionPosition).getBbsQuestion().getReply_count()+1);
								topicAdapter.notifyDataSetChanged();
								hideInputMethod(context);
								inputEdit.setText("");
								editLayout.setVisibility(View.GONE);
								DialogManager.dismissCurrent();
							} catch (Exception e) {
								AppLogger.errorWithThrowable(logTag, "reply result parse error", e);
								DialogManager.showTipAndDismiss("数据提交失败");
							}
						} else {
							// A response that is not marked successful only shows the failure tip,
							// and the topic list is left unchanged.
							DialogManager.showTipAndDismiss("数据提交失败");
						}
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					String message = arg3.toString();
					DialogManager.showTipAndDismiss("数据提交失败");
					AppLogger.error("ForumFragment", "数据提交失败:" + message);
				}
			});
		}
	}
	
	/**
	 * 加载帖子
	 * @param mode
	 * @param startId
	 */
	private void loadTopics(int mode, String startId, boolean ifLoadMore) {
		// The third argument is passed as ifShowProgress, and the "last updated" label is set when
		// the request is issued rather than when it completes.
		requestTopics(mode, startId, ifLoadMore);
		refreshView.setLastUpdated(getString(R.string.update_at) + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}
	
	/**
	 * 帖子查询
	 * 
	 * @param mode
	 * @param startId
	 */
	private void requestTopics(final int mode, final String startId, boolean ifShowProgress) {
		Map<String, String> queryModel = new HashMap<String, String>();

		// Example: with pageNumber 3, a pull-up raises it to 4 and sends currentPage 4 with
		// pageSize 40, while init always sends currentPage 1; startId is not sent at all and only
		// keys the page cache and the check in onSuccess.
		if (mode == modeInit) {
			pageNumber = 1;
			queryModel.put("pageSize", "40");
		} else if (mode == modePullDown) {
			queryModel.put("pageSize", "1");
		} else {//上拉
			pageNumber++;
			queryModel.put("pageSize", "40");
		}
		
		queryModel.put("currentPage", "" + pageNumber);
		
		Gson gson = new Gson();
		String jsonStr = gson.toJson(queryModel);
		AppLogger.info(logTag, "jsonStr:" + jsonStr);
		// 第一次打开页面，先读取缓存
		if (firstLoad) {
			firstLoad = false;
			String result = CachUtil.getCachedResponse(this.context, "/bbstopic/queryTopicsAttention", jsonStr);
			if (result != null) {
				try {
					ApiCallResult<Object> reusltApi = ApiManagerUtil.getCommonApiResult(this.context, result);
					applyTopicResult(reusltApi, mode);

					ifShowProgress = false;
				} catch (Exception e) {
				}
			}
		}
		
		if (ifShowProgress) {
			DialogManager.showMessage(context, "数据查询中...");
		}
		
		InitAsyncHttp.post(httpClient, context, "/bbstopic/queryTopicsAttention", jsonStr, new MyAsyncHttpResponseHandler(context, "/bbstopic/queryTopicsAttention", jsonStr) {
			
						
			@Override
			public void onStart() {
				AppLogger.info(logTag, "post is Starting");
			}
					
			@Override
			public void onFailure(int statusCode, Header[] arg1, byte[] responseBody, Throwable error) {
				// On failure, modes other than pull-down try the page cache for pages 1 to 4 using
				// the same key fields that onSuccess saves with; a hit is shown and the method
				// returns early, which skips the pull-up page rollback below.
				if (mode != modePullDown) {
					// 读取缓存
					if (pageNumber > 0 && pageNumber < 5) {
						PageCache pageCache = new PageCache();
						pageCache.setCurPage(pageNumber);
						pageCache.setFlagFitler("0");
						pageCache.setDoctorId("0");
						pageCache.setStartId(startId);
						pageCache.setType("0");
						PageCache cache = PageCacheDao.findPageCache(pageCache, context);
						if (cache != null) {
							DialogManager.dismissCurrent();
							ApiCallResult<Object> result2 = ApiManagerUtil.getCommonApiResult(context, cache.getContent());
							FollowsFragment.this.applyTopicResult(result2, mode);
							return;
						}
					}
				}
				
				// When getApiCallResult() returns a non-null result, it is applied like a normal
				// response.
				if (getApiCallResult() != null) {
					FollowsFragment.this.applyTopicResult(getApiCallResult(), mode);
				}
				// Rolls back the increment made before a pull-up request, so the next pull-up asks
				// for the same page again.
				if(mode == modePullUp){//上拉加载
					pageNumber--;
				}
			
				DialogManager.dismissCurrent();
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {
				// The base handler's onSuccess runs only for requests started with the
				// "2147483647" start id, which are the ones loadTopics issues in init mode.
				if ("2147483647".equals(startId)) {
					super.onSuccess(statusCode, arg1, responseBody);
				}
				AppLogger.info(logTag, "query1 Success" + new String(responseBody));
				final String resqonce = new String(responseBody);
				if (TextTool.isNotEmpty(resqonce)) {
					ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, resqonce);
					if (result.isSuccess()) {
						// Calls the handler's own one-argument applyTopicResult, which, unlike the
						// fragment's two-argument version, does not run formatTimes.
						applyTopicResult(result);

						if (mode != modePullDown) {
							// 保存缓存
							if (pageNumber > 0 && pageNumber < 5) {
								PageCache pageCache = new PageCache();
								pageCache.setContent(resqonce);
								pageCache.setCurPage(pageNumber);
								pageCache.setFlagFitler("0");
								pageCache.setDoctorId("0");
								pageCache.setStartId(startId);
								pageCache.setType("0");
								PageCacheDao.savePageCache(pageCache, context);
							}
						}
					}
				} else {
					AppLogger.error(logTag, "resqonce is null");
				}
				DialogManager.dismissCurrent();

			}

			private void applyTopicResult(ApiCallResult<Object> result) {
				questionList.clear();
				parseQuestions(mode, questionList, result.getDataString());

				refreshList(mode);
			}
		});
	}
	
	/**
	 * Used for cached and fallback results: parses the page, reformats times and then refreshes
	 * the list.
	 */
	private void applyTopicResult(ApiCallResult<Object> result, int mode) {
		questionList.clear();
		parseQuestionsFrom(mode, questionList, result.getDataString(), 0);
		
		formatTimes();
		refreshList(mode);
	}
	
	/**
	 * Topics whose time string contains no "-" get their time replaced with the formatted
	 * createDate, unless formatting returns an empty string.
	 */
	private void formatTimes() {
		if (questionList.size() > 0) {
			for (BbsQuestion item : questionList) {
				String cur = item.getTime();
				if (!cur.contains("-")) {
					String createDate = item.getCreateDate();
					String result = DateUtil.formatMonthDayWeekTime(createDate);
					if (!result.isEmpty()) {
						item.setTime(result);
					}
				}
			}

		}
	}
	
	/**
	 * 解析问题列表
	 * 
	 * @param questionList
	 * @param result
	 */
	private void parseQuestions(int mode, List<BbsQuestion> questionList, String result) {
		parseQuestionsFrom(mode, questionList, result, 0);
	}

	/**
	 * Expects result to be a JSON object whose "data" field holds an array, and adds at most
	 * pageSize topics starting at iStart; for example, 55 entries from index 0 add 40. On a parse
	 * error, the topics added before it stay in the list.
	 */
	private void parseQuestionsFrom(int mode, List<BbsQuestion> questionList, String result, int iStart) {
		
		AppLogger.info(logTag, "result begin iStart:" + iStart);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			// startIndex is reset only for an init-mode parse that starts at index 0.
			if (iStart == 0 && mode == modeInit) {
				try {
					startIndex = 0;
				} catch (Exception e) {
					AppLogger.info(logTag, "result:" + e.getMessage());
				}
			}

			String ret = jsonObject.getString("data");
			JSONArray jsonArray = new JSONArray(ret);
			int idx = 0;
			while (iStart < jsonArray.length() && idx < pageSize) {
				String jsonStr = jsonArray.optString(iStart);

				Gson gson = new Gson();
				BbsQuestion model = gson.fromJson(jsonStr, new TypeToken<BbsQuestion>() {
				}.getType());

				questionList.add(model);
				iStart++;
				idx++;
			}

		} catch (Exception e) {
			AppLogger.info(logTag, "result:" + e.getMessage());
			e.printStackTrace();
		}

		AppLogger.info(logTag, "msgs.size():" + questionList.size());
	}
	
	private void refreshList(int mode) {
		topicAdapter.onPositionChanged(startIndex);
		// Init recycles the old bitmaps, clears the rows, rebuilds them and sets the adapter
		// again, or shows the no-data view when the page is empty.
		if (mode == modeInit) {
			recycleBitmaps();
			bitmapList.clear();
			if (!questionList.isEmpty()) {
				noDataView.setVisibility(View.GONE);
				buildBitmaps(mode);
				topicListView.setAdapter(topicAdapter);
				return;
			}
			noDataView.setVisibility(View.VISIBLE);
		} else if (mode == modePullUp) {
			// An empty pull-up page undoes the page increment, so pageNumber 4 goes back to 3 and
			// the list is not redrawn.
			if (questionList.isEmpty()) {
				pageNumber--;
				return;
			}
			buildBitmaps(mode);
			
		} else if (mode == modePullDown) {
			// Pull-down replaces the topic in the row at bitmapIndex with the first parsed topic.
			BbsQuestion question = questionList.get(0);
			BbsQuestionBitmap bitqc = bitmapList.get(bitmapIndex);
			bitqc.setBbsQuestion(question);
		}
		topicAdapter.notifyDataSetChanged();
	}
	
	@SuppressLint("NewApi")
	private void buildBitmaps(int mode) {

		Log.e(logTag, "mDatas size = " + questionList.size());
		Log.e(logTag, "mDataBitmaps size = " + bitmapList.size());

		// Appends only topics that are neither removed nor sticky, so bitmapList can be shorter
		// than questionList; for example, 40 parsed topics with 2 removed and 1 sticky add 37
		// rows.
		for (int i = 0; i < questionList.size(); i++) {
			final BbsQuestion item = questionList.get(i);

			if (!item.getIsRemove() && !item.getStick()) {
				BbsQuestionBitmap bitmap = new BbsQuestionBitmap();
				bitmap.setBbsQuestion(item);
				bitmapList.add(bitmap);
			}
		}
	}
	
	/**
	 * Recycles each row's head and content bitmaps that are not yet recycled; it runs before an
	 * init load clears the rows and again in onDestroy.
	 */
	private void recycleBitmaps() {
		for (BbsQuestionBitmap bitqc : bitmapList) {
			Bitmap icon = bitqc.getIconHead();
			if (icon != null && !icon.isRecycled())
				icon.recycle();
			Bitmap image = bitqc.getIconContent();
			if (image != null && !image.isRecycled())
				image.recycle();
		}
	}
	
	@Override
	public void onDestroy() {
		recycleBitmaps();
		// Cancels the topic queries on the shared client with interruption allowed, so their
		// handlers should not update views after destruction.
		httpClient.cancelAllRequests(true);
		super.onDestroy();
	}
	
	public void onBackPressed() {
		// The first back press closes the emoji panel and the edit bar; a back press with the
		// panel closed finishes the host activity.
		if(smileOpen){
			smileOpen = false;
			toolsView.setVisibility(View.GONE);
			smileButton.setImageResource(R.drawable.smail);
			editLayout.setVisibility(View.GONE);
		}else{
			getActivity().finish();
		}
		
	}
	
	private int clickedPosition = 0;
	@Override  
    public  void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);
		AppLogger.info("look_count", "requestCode:"+requestCode);
        Activity ft=getActivity();  
        if (resultCode == Activity.RESULT_OK) {    
            switch (requestCode) {  
			case 0:
				AppLogger.info(logTag, "activityResult data = "+data);
				if (data != null) {
					List<BbsQuestionBitmap> tempBitList = topicAdapter.getDatas();
					List<BbsQuestion> changeList = new ArrayList<BbsQuestion>();
					int attention = -1;
					Bundle bd = data.getExtras();
					if (bd != null) {
						// Bundle.getInt returns 0 when the key is absent, and 0 passes the
						// attention > -1 check below.
						attention = bd.getInt("attention");
						changeList = (List<BbsQuestion>) bd.getSerializable("changeList");
						
					}
					
					for (int i = 0; i < tempBitList.size(); i++) {
						BbsQuestion question = tempBitList.get(i).getBbsQuestion();
						//先更改当前用户的关注状态，传回的是点击用户的关注状态
						if (attention > -1) {
							if (question.getUserId().equals(tempBitList.get(clickedPosition).getBbsQuestion().getUserId())) {
								question.setAttention(attention);
							}
						}
						
						//更改回复信息
						if (changeList.size() > 0) {
							for (int j = 0; j < changeList.size(); j++) {
								List<BbsReply> listBbsReply =tempBitList.get(i).getBbsQuestion().getBbsreply();
								List<BbsReply> listALl =tempBitList.get(i).getBbsQuestion().getAllBbsReply();
								List<BbsReply> listReply = changeList.get(j).getAllBbsReply();
								if (changeList.get(j).getId().equals(question.getId())) {
									// Only the last reply of each returned topic is added, and the
									// reply count rises by one for each matching entry in
									// changeList.
									listBbsReply.add(listReply.get(listReply.size()-1));
									if (listALl.size() > 10) {
										listALl.add(listReply.get(listReply.size()-1));
									}
									tempBitList.get(i).getBbsQuestion().setReply_count(tempBitList.get(i).getBbsQuestion().getReply_count()+1);
								}
								
								
							}
						}
					}
					topicAdapter.notifyDataSetChanged();
				}

				break;

			default:
				break;
			}
        } 
    }  
	
}
