/*
 * Shows the signed-in user's followed users, loaded 20 per page from the server, and lets the user
 * pick several of them. The "from" extra decides what the confirm button does: it can create a
 * group chat or send a group invitation for the "sessionId" extra. Pull-down and pull-up gestures
 * post messages to a Handler, which resets or advances currentPage and then calls loadFollows.
 * parseFollows appends each page to the shared follows list, and finishRefresh ends the gesture.
 * Item clicks keep selectedIds and selectedNames in step, and both request builders read them.
 */
package com.welvezo.cvp.activity.forum;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.FollowListAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.ForumFollowsList;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.ViewUtils;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.MyListView2;
import com.welvezo.cvp.widget.PullToRefreshViewUD;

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
 * 讨论组 -- 讨论组详情 -- 邀请群成员，清除群成员
 */
public class ChatsCreateGroupActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshViewUD.OnHeaderRefreshListener, PullToRefreshViewUD.OnFooterRefreshListener {

	/**
	 * Set to this activity in initViews; the adapter, popup inflation and PrefsUtil lookups all
	 * use it.
	 */
	private Context context4;
	private ImageButton backButton;// 返回按钮
	private Button confirmButton;// 完成按钮
	private TextView noDataText; // 数据为空时，显示的文字
	private PullToRefreshViewUD refreshView;// 下拉刷新控件
	private MyListView2 followsListView;
	private FollowListAdapter followsAdapter;// 适配器
	private LinearLayout rootLayout;// 弹窗显示时依附的根布局
	private PopupWindow popupWindow;// 输入框
	private Handler handler;
	/**
	 * Sent as "pageSize" in every list request.
	 */
	private final int pageSize = 20; // 每页显示的数据条数
	private String TAG = "ChatsCreateGroupActivity";
	/**
	 * Collects every page loaded so far; it is cleared only by a pull-down refresh.
	 */
	private List<ForumFollowsList> follows = new ArrayList<ForumFollowsList>();
	/**
	 * Kept parallel to selectedNames, so index i in both lists refers to the same user; ids are
	 * matched against ForumFollowsList.getId().
	 */
	private List<String> selectedIds = new ArrayList<String>();// 记录选择的用户id 需要在自定义pop中发送服务器
	private List<String> selectedNames = new ArrayList<String>();// 记录选择的用户

	@Override
	/**
	 * Activity 初始化界面 抽象方法
	 */
	public int getLayoutId() {
		return R.layout.activity_forum_chats_group_create;
	}

	@Override
	/**
	 * 调用findViewyId()来找到该View
	 */
	public void initViews() {
		context4 = this;
		// Must run before the title setup below, because the titles and later the popup branch on
		// fromPage.
		loadIntentExtras();
		// 初始化标题栏
		backButton = TitleBarUtil.setLeftImageButton(this.activity, R.drawable.back_btn);
		confirmButton = TitleBarUtil.setRightButtonTextString(this.activity, "完成");
		// Chooses the title by origin; an origin matching none of the four strings keeps the
		// layout's default title.
		if (fromPage.equals("ChatsGroupListActivity")) {
			TitleBarUtil.setTitle(activity, "邀请群员讨论");
		} else if (fromPage.equals("ChatsActivity")) {
			TitleBarUtil.setTitle(activity, "添加群员");
		} else if (fromPage.equals("ChatsGroupDetailActivity_Remove")) {
			TitleBarUtil.setTitle(activity, "清除群员");
		} else if (fromPage.equals("ForumActivity")) {
			TitleBarUtil.setTitle(activity, "我的关注");
		}
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		noDataText = (TextView) findViewById(R.id.tv_chats_group_create_follows_list_nodata);
		refreshView = (PullToRefreshViewUD) findViewById(R.id.pull_refresh_chats_group_create_follows_list);// 初始化下拉刷新
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		followsListView = (MyListView2) findViewById(R.id.mlv_forum_chats_group_create_follows_list);
		followsAdapter = new FollowListAdapter(context4);
		followsListView.setAdapter(followsAdapter);
		// The first page is requested before the Handler exists; that is fine because only the
		// refresh callbacks post to the Handler.
		loadFollows(0);
		initHandler();
	}

	@Override
	/**
	 * 为通用的View设置监听器
	 */
	public void initData() {
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		followsListView.setOnItemClickListener(itemClickListener);

	}

	/**
	 * Toggles the clicked row's isChoose flag and adds or removes that user from both selection
	 * lists, then redraws the list.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> clistView, View view, int position, long arg3) {
			List<ForumFollowsList> data = followsAdapter.getFollows();
			if (data.get(position).isChoose()) {// 从已选择 -> 未选择
				data.get(position).setChoose(false);
				// Finds the user by id and removes the same index from both lists, so they stay
				// aligned.
				for (int i = 0; i < selectedIds.size(); i++) {
					if (selectedIds.get(i).equals(data.get(position).getId())) {
						selectedNames.remove(i);
						selectedIds.remove(i);
					}
				}
			} else {// 从未选择 -> 已选择
				// Adds the id and the name together, so they share the same index.
				data.get(position).setChoose(true);
				selectedIds.add(data.get(position).getId());
				selectedNames.add(data.get(position).getUserName());
			}
			followsAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Assigned from the "from" extra; it picks the title, the popup layout and the confirm action.
	 */
	private String fromPage = ""; // 由那个界面跳转过来的邀请用户界面
	private String sessionId = "";// 群聊会话id
	/**
	 * One-based page number; the Handler changes it before each request, and finishRefresh rolls
	 * it back after an empty load-more.
	 */
	private int currentPage = 1;// 当前页码(用户)

	@Override
	/**
	 * 按钮点击事件
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_ib_left:
			finish();
			break;
		case R.id.title_btn_right:
			showDeletePopup();
			// showDeletePopup must run first, because it builds a new PopupWindow and assigns the
			// field shown here.
			popupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取跳转页面过来的传参
	 */
	private void loadIntentExtras() {
		fromPage = getIntent().getStringExtra("from");
		sessionId = getIntent().getStringExtra("sessionId");
	}

	/**
	 * mode 0 means a first load or pull-down refresh, and 1 means load-more; mode is carried
	 * through to finishRefresh so the right gesture is completed.
	 */
	private void loadFollows(final int mode) {
		AsyncHttpClient params = new AsyncHttpClient();
		Map<String, String> cards = buildFollowsParams();
		String jsonStr = new Gson().toJson(cards);
		String noteIdPostUrl = "/staffrelation/attentionUserList";
		AppLogger.info(TAG, "jsonStr:" + jsonStr);
		InitAsyncHttp.post(params, context, noteIdPostUrl, jsonStr, new MyAsyncHttpResponseHandler(context,
				noteIdPostUrl, jsonStr) {
			@Override
			public void onStart() {
				AppLogger.info(TAG, "post is Starting");
				DialogManager.showMessage(ChatsCreateGroupActivity.this.context, "数据查询中...");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				AppLogger.info(TAG, "Success" + new String(responseBody));
				String jsonResponce = new String(responseBody);
				// An empty body only closes the progress dialog; it does not parse anything or
				// call finishRefresh.
				if (TextTool.isNotEmpty(jsonResponce)) {
					ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(
							ChatsCreateGroupActivity.this.context, jsonResponce);
					DialogManager.dismissCurrent();
					if (result.isSuccess()) {
						handleResult(result);
					} else {
						// A result that is not a success counts as an empty page, so in mode 1
						// finishRefresh also steps currentPage back.
						finishRefresh(mode, null, new ArrayList<ForumFollowsList>(), false);
					}
				} else {
					AppLogger.error(TAG, "resqonce is null");
					DialogManager.dismissCurrent();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);

				// 数据获取失败 处理数据
				finishRefresh(mode, null, new ArrayList<ForumFollowsList>(), false);
			}

			private void handleResult(ApiCallResult<Object> result) {
				String data = result.getDataString();
				parseFollows(mode, data);
			}
		});
	}

	/**
	 * Builds the list request from currentPage, pageSize and the stored user's id; "type" is
	 * always sent as "2".
	 */
	private Map<String, String> buildFollowsParams() {
		Map<String, String> cards = new HashMap<String, String>();
		cards.put("currentPage", currentPage + "");
		cards.put("pageSize", String.valueOf(pageSize));
		cards.put("userId", PrefsUtil.getUser(context4).getUserInfo().getId());
		cards.put("type", "2");
		return cards;
	}

	/**
	 * 解析user List
	 * 
	 * @param mode
	 * @param data
	 */
	private void parseFollows(int mode, String data) {
		if (data == null) {
			// A null payload still completes the gesture; in mode 1 the empty adds list makes
			// finishRefresh step the page back.
			finishRefresh(mode, data, new ArrayList<ForumFollowsList>(), true);
		} else {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(data);
				JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
				List<ForumFollowsList> adds = new ArrayList<ForumFollowsList>();
				for (int i = 0; i < jsonArray.length(); i++) {
					String jsonStr = jsonArray.optString(i);
					Gson gson = new Gson();
					ForumFollowsList bean = gson.fromJson(jsonStr, new TypeToken<ForumFollowsList>() {
					}.getType());
					adds.add(bean);
				}
				// New rows are appended to the existing list, so pages pile up, and the whole list
				// is handed to the adapter again.
				follows.addAll(adds);
				followsAdapter.setFollows(follows);
				finishRefresh(mode, data, adds, true);
				if (followsAdapter.getFollows().size() > 0) {
					noDataText.setVisibility(View.GONE);
				} else {
					noDataText.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// On malformed JSON the rows already loaded stay, and the empty-view text shows
				// only when nothing has been loaded at all.
				finishRefresh(mode, null, new ArrayList<ForumFollowsList>(), false);
				noDataText.setVisibility(follows.size() > 0 ? View.GONE : View.VISIBLE);
			}
		}

	}

	/**
	 * 数据获取完成后后续的UI变化
	 * 
	 * @param mode
	 * @param data
	 * @param adds
	 * @param isSuccess
	 */
	private void finishRefresh(final int mode, String data, List<ForumFollowsList> adds, boolean isSuccess) {
		if (mode == 0) {// 下拉刷新数据
			refreshView.onHeaderRefreshComplete(getString(R.string.update_at)
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		} else {// 滑动到底部 释放头部
			if (adds.size() <= 0 || data == null || data.isEmpty()) {
				currentPage -= 1;
			}
			refreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshViewUD view) {
		handler.sendEmptyMessage(1); // 上拉加载更多
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewUD view) {
		handler.sendEmptyMessage(0); // 下拉刷新
	}

	/**
	 * 初始化处理刷新消息的Handler
	 */
	private void initHandler() {
		// Bound to the thread that calls initViews; message 0 is refresh and message 1 is
		// load-more, as posted by onHeaderRefresh and onFooterRefresh.
		handler = new Handler() {
			/**
			 * 回传消息
			 */
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0: {
					// A refresh restarts at page 1 and drops the selection and the old rows, so
					// the selection lists do not point at rows that are no longer shown.
					currentPage = 1;
					selectedIds.clear();
					selectedNames.clear();
					// 下拉刷新 ,清空之前的数据
					if (follows.size() > 0) {
						follows.clear();
					}
					loadFollows(0);
				}
					break;
				case 1: {
					// The page moves forward before the request; finishRefresh moves it back if
					// the page turns out empty.
					currentPage += 1;
					loadFollows(1);
				}
					break;

				default:
					break;
				}
			}

		};
	}

	/**
	 * 创建群讨论输入框
	 */
	private void showDeletePopup() {
		// The popup is 80dp narrower than the screen. For example, if 80dp is 240px on a screen
		// 1080px wide, the popup is 840px wide.
		int w = ScreenUtil.getScreenWidth(context4) - DensityUtil.dp2px(context4, 80.0f);
		View popupView = LayoutInflater.from(context4).inflate(R.layout.pop_forum_chats_del_group, null);
		// Focusable is true so the group-name EditText can take keyboard input.
		popupWindow = new PopupWindow(popupView, w, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		TextView PopHint = (TextView) popupView.findViewById(R.id.pop_window_hint);
		final Button btnCancel = (Button) popupView.findViewById(R.id.pop_window_cancel);
		final Button btnSure = (Button) popupView.findViewById(R.id.pop_window_confirm);
		final EditText popHintEt = (EditText) popupView.findViewById(R.id.pop_window_hint_et);
		// Only these two origins set up the popup's contents; for any other origin the confirm
		// button just closes it.
		if (fromPage.equals("ChatsGroupListActivity")) {
			PopHint.setVisibility(View.GONE);
			popHintEt.setVisibility(View.VISIBLE);
			popHintEt.setHint("输入群名");
		} else if (fromPage.equals("ChatsActivity")) {
			PopHint.setVisibility(View.VISIBLE);
			PopHint.setText("邀请群成员");
			popHintEt.setVisibility(View.GONE);
		}
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A background is set, even an empty one, so that touches outside close the popup on
		// platform versions that need one for this.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context4.getResources(), (Bitmap) null));
		// Dims the activity behind the popup; the dismiss listener sets the alpha back to 1,
		// however the popup is closed.
		ViewUtils.setWindowAlpha(activity, 0.4f);
		popupWindow.update();
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ViewUtils.setWindowAlpha(activity, 1f);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name typed in the popup becomes the group name; the popup closes in every
				// case after the request is sent.
				if (fromPage.equals("ChatsGroupListActivity")) {// 去创建群讨论
					createGroupChat(popHintEt.getText().toString());
				} else if (fromPage.equals("ChatsActivity")) {// 邀请群成员聊天
					sendInviteMessage();
				}
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 创建群聊
	 * 
	 */
	private void createGroupChat(String chatName) {
		AsyncHttpClient params = new AsyncHttpClient();
		Map<String, String> cards = buildGroupParams(chatName);
		String jsonStr = new Gson().toJson(cards);
		String noteIdPostUrl = "/chat/addGroupChat";
		AppLogger.info(TAG, "jsonStr:" + jsonStr);
		// Any non-empty response closes this screen, whether or not the result reports success.
		// RESULT_OK is set first only when the screen was opened from the group list.
		InitAsyncHttp.post(params, context, noteIdPostUrl, jsonStr, new MyAsyncHttpResponseHandler(context,
				noteIdPostUrl, jsonStr) {
			@Override
			public void onStart() {
				AppLogger.info(TAG, "post is Starting");
				DialogManager.showMessage(ChatsCreateGroupActivity.this.context, "数据查询中...");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				AppLogger.info(TAG, "Success" + new String(responseBody));
				String jsonResponce = new String(responseBody);
				if (TextTool.isNotEmpty(jsonResponce)) {
					ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(
							ChatsCreateGroupActivity.this.context, jsonResponce);
					DialogManager.dismissCurrent();
					if (fromPage.equals("ChatsGroupListActivity")) {
						ChatsCreateGroupActivity.this.setResult(RESULT_OK);// 刷新对话列表
					}
					ChatsCreateGroupActivity.this.finish();
					if (result.isSuccess()) {
						handleResult(result);
					}
				} else {
					AppLogger.error(TAG, "resqonce is null");
					DialogManager.dismissCurrent();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
			}

			private void handleResult(ApiCallResult<Object> result) {

			}
		});
	}

	/**
	 * 创建群聊(获取选中用户id)
	 * 
	 * 
	 */
	private Map<String, String> buildGroupParams(String chatName) {
		Map<String, String> cards = new HashMap<String, String>();
		String nameS = "";
		for (int i = 0; i < selectedNames.size(); i++) {
			nameS += selectedNames.get(i) + " ";
		}
		cards.put("chatName", chatName);
		cards.put("to", selectedIds.toString());
		cards.put("body", "用户" + PrefsUtil.getUser(context4).getUserInfo().getUserName() + "邀请" + nameS + "加入群聊【"
				+ chatName + "】");
		return cards;
	}

	/**
	 * 邀请群成员进行聊天(获取选中的用户Id和群组id)
	 * 
	 * 
	 */
	private void sendInviteMessage() {
		AsyncHttpClient params = new AsyncHttpClient();
		Map<String, String> cards = buildInviteParams();
		String jsonStr = new Gson().toJson(cards);
		String noteIdPostUrl = "/chatMessage/insertGroup";
		AppLogger.info(TAG, "jsonStr:" + jsonStr);
		// No progress dialog is shown on start here; the screen closes only when the server
		// reports success.
		InitAsyncHttp.post(params, context, noteIdPostUrl, jsonStr, new MyAsyncHttpResponseHandler(context,
				noteIdPostUrl, jsonStr) {
			@Override
			public void onStart() {
				AppLogger.info(TAG, "post is Starting");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonResponce = new String(responseBody);
				AppLogger.info(TAG, "Success sendSysMessage " + new String(responseBody));
				if (TextTool.isNotEmpty(jsonResponce)) {
					ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(
							ChatsCreateGroupActivity.this.context, jsonResponce);
					DialogManager.dismissCurrent();
					if (result.isSuccess()) {
						handleResult(result);
						ChatsCreateGroupActivity.this.finish();
					}
				} else {
					AppLogger.error(TAG, "resqonce is null");
					DialogManager.dismissCurrent();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
			}

			private void handleResult(ApiCallResult<Object> result) {
			}
		});
	}

	/**
	 * 拼装邀请群成员参数
	 */
	private Map<String, String> buildInviteParams() {
		Map<String, String> cards = new HashMap<String, String>();
		String contentStr = "用户 \"" + PrefsUtil.getUser(context4).getUserInfo().getUserName() + "\"" + "邀请你加入群聊";
		cards.put("from", PrefsUtil.getUser(context4).getUserInfo().getId());
		cards.put("filetype", "1");
		cards.put("groupid", sessionId);
		cards.put("to", selectedIds.toString());
		cards.put("body", contentStr);
		cards.put("group", "1");
		cards.put("type", "3");
		return cards;
	}
}
