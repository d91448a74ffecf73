/*
 * Shows a paged list of chat threads fetched from the "/chat/queryAskUserListByChatTime" endpoint,
 * with pull-down refresh and pull-up loading of more rows. Every fetch goes through loadData and
 * requestList: buildParams turns a request type into parameters, the reply is parsed into
 * tempList, and refreshAdapter merges tempList into doctorList, the list the adapter shows. A
 * refresh replaces doctorList, a load-more appends to it, and a single-row reload after returning
 * from a chat replaces the row at selectedPosition. Successful replies for pages 0 to 4 are cached
 * and replayed when a later request with the same parameters fails.
 */
package com.welvezo.cvp.activity;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.doctor.DoctorDetailActivity;
import com.welvezo.cvp.adapter.DoctorChatAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.ChatMessageForDoctor;
import com.welvezo.cvp.entity.PageParam;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.cache.PageCacheDao;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.PullToRefreshViewUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorQuestionListActivity extends BaseActivity implements PullToRefreshViewUD.OnHeaderRefreshListener, PullToRefreshViewUD.OnFooterRefreshListener {
	/**
	 * The adapter is built over doctorList; this class changes that list and then shows the change
	 * through notifyDataSetChanged or setAdapter.
	 */
	private DoctorChatAdapter adapter;
	private ListView questionListView;

	private PullToRefreshViewUD refreshView;
	/**
	 * Caps how many rows parseList takes from one reply; buildParams sends the size as the literal
	 * "20".
	 */
	private final int pageSize = 20;
	/**
	 * The three request types drive both buildParams and refreshAdapter: refresh replaces the
	 * list, load-more appends a page, and first-page reloads the single row at selectedPosition.
	 */
	private final int typeRefresh = 0;
	private final int typeLoadMore = 1;
	private final int typeFirstPage = 2;
	/**
	 * Index into doctorList of the row last opened; onActivityResult and the first-page merge both
	 * rely on it.
	 */
	protected int selectedPosition = 0;
	/**
	 * Counts load-more pages since the last refresh and only feeds the cache key; a refresh resets
	 * it to 0 and a single-row reload leaves it as it is.
	 */
	private int pageIndex = 0;
	private List<ChatMessageForDoctor> doctorList = new ArrayList<ChatMessageForDoctor>();
	/**
	 * Rows parsed from the latest reply, cleared before each parse and then merged into
	 * doctorList.
	 */
	private List<ChatMessageForDoctor> tempList = new ArrayList<ChatMessageForDoctor>();
	private User currentUser;
	private int status = 0;
	private TextView emptyView;
	/**
	 * Set when an opened row had an unread count; onBackPressed turns it into the shared
	 * preference flag.
	 */
	private boolean unreadChanged = false;

	@Override
	public int getLayoutId() {
		return R.layout.activity_doctor_question;
	}

	@Override
	public void initViews() {
		// The flag is cleared on entry, so after this visit it can only read true if onBackPressed
		// sets it again.
		PrefsUtil.putBoolean(this, "fgDoctorUnreadChange", false);
		currentUser = PrefsUtil.getUser(this);
		emptyView = (TextView) findViewById(R.id.tv_nodata);
		questionListView = (ListView) findViewById(R.id.lv_ask_doctor);
		loadingDialog = new BitmapLoader(context);
		TitleBarUtil.setTitle(activity, "问医生");
		TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView rightText = TitleBarUtil.setRightButtonTextString(activity, "我的");
		rightText.setTextSize(TitleBarUtil.centerGravity);
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DoctorDetailActivity.class);
				intent.putExtra("fromUser", "doctorUser");
				startActivity(intent);
			}
		});
		adapter = new DoctorChatAdapter(context, doctorList, questionListView);
		questionListView.setAdapter(adapter);

		refreshView = (PullToRefreshViewUD) findViewById(R.id.pull_refresh_list);
		// 设置下拉刷新监听器
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
	}

	@Override
	public void initData() {
		questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent();
				// The clicked position is used directly as an index into doctorList.
				ChatMessageForDoctor temp = doctorList.get(position);
				intent.putExtra("title", temp.getName());
				intent.putExtra("groupid", temp.getGroupid());
				intent.putExtra("doctorId", currentUser.getUserInfo().getId());
				intent.putExtra("toChat", temp.getId());
				intent.setClass(context, DoctorChatDetailActivity.class);
				// Stored before the chat starts so the result handler knows which row to reload.
				selectedPosition = position;
				// This is a string comparison against "0": counts such as "1" or "12" compare
				// greater, and the row's count is set to "0" locally at once.
				if (temp.getUnreadcount().compareTo("0") > 0) {
					unreadChanged = true;
					// do reset here
					temp.setUnreadcount("0");
					adapter.notifyDataSetChanged();
				}
				// Request code 1 sends the return to the single-row reload in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
		// buildParams ignores id and chattime for a refresh; only this first load asks for the
		// progress dialog.
		loadData(typeRefresh, String.valueOf(Integer.MAX_VALUE), "", true);
	}

	private void loadData(int type, String id, String chattime, boolean showloading) {
		this.requestList(type, id, chattime, showloading);
		// The time is stamped when the request is sent; the reply arrives later on its own
		// callback.
		refreshView.setLastUpdated(getString(R.string.update_at) + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	private void requestList(final int type, final String id, final String chattime, final boolean showDialog) {
		Map<String, String> conditionmap = buildParams(type, id, chattime);
		// The parameters and pageIndex are captured now because buildParams has already changed
		// pageIndex, and another request may change it again before this reply arrives.
		final Map<String, String> query = new HashMap<String, String>(conditionmap);
		final int page = pageIndex;
		Gson gson = new Gson();
		final String jsonStr = gson.toJson(conditionmap);
		final String api = "/chat/queryAskUserListByChatTime";
		AppLogger.info("DoctorDetailActivity", "jsonStr:" + jsonStr);
		InitAsyncHttp.post(new AsyncHttpClient(), this.context, api, jsonStr, new MyAsyncHttpResponseHandler(this.context, api, jsonStr) {
			@Override
			public void onStart() {
				AppLogger.info("DoctorDetailActivity", "post is Starting");
				if (showDialog)
					DialogManager.showMessage(DoctorQuestionListActivity.this.context, "数据查询中...");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure, a cached copy of the same page is shown if one exists. The cache key
				// must be built exactly as in onSuccess: the request's parameters plus "curPage".
				if (type != typeFirstPage && page >= 0 && page < 5) {
					Map<String, String> mapParam = new HashMap<String, String>(query);
					mapParam.remove("id");
					mapParam.put("curPage", page + "");
					Gson gson = new Gson();
					String requestString = gson.toJson(mapParam);

					PageParam pageParam = new PageParam();
					pageParam.setRequestParam(requestString);
					pageParam.setRequest(api);

					PageParam param1 = PageCacheDao.findPageParam(pageParam, DoctorQuestionListActivity.this.context);
					if (param1 != null) {
						DialogManager.dismissCurrent();
						ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(DoctorQuestionListActivity.this.context, param1.getReponse());
						applyCachedResult(result);
						return;
					}
				}
				// Without a cached page, the base handler's failure handling runs, and any result
				// it leaves is merged as if it had come from the cache.
				super.onFailure(statusCode, headers, responseBody, error);

				if (getApiCallResult() != null) {
					applyCachedResult(getApiCallResult());
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				AppLogger.info("DoctorDetailActivity", "Success" + new String(responseBody));
				String responseString = new String(responseBody);
				if (TextTool.isNotEmpty(responseString)) {
					ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(DoctorQuestionListActivity.this.context, responseString);
					DialogManager.dismissCurrent();
					// A reply that is not a success leaves the list as it is.
					if (result.isSuccess()) {
						applyResult(result);
						// The key repeats the request parameters, including chatmsgid and chattime
						// for a load-more, so a saved page only matches a later request from the
						// same boundary row; pages 5 and above and single-row reloads are never
						// stored.
						if (type != typeFirstPage && page >= 0 && page < 5) {
							Map<String, String> mapParam = new HashMap<String, String>(query);
							mapParam.remove("id");
							mapParam.put("curPage", page + "");
							String _jsonStr = new Gson().toJson(mapParam);
							PageParam pageParam = new PageParam();
							pageParam.setRequestParam(_jsonStr);
							pageParam.setRequest(api);
							pageParam.setReponse(responseString);
							PageCacheDao.savePageParam(pageParam, DoctorQuestionListActivity.this.context);
						}
					}
				} else {
					AppLogger.error("DoctorDetailActivity", "resqonce is null");
					DialogManager.dismissCurrent();
				}
			}

			// Clearing tempList before parsing keeps rows from an earlier reply out of the merge.
			private void applyResult(ApiCallResult<Object> result) {
				tempList.clear();
				parseList(tempList, result.getDataString());
				refreshAdapter(type);
			}

			private void applyCachedResult(ApiCallResult<Object> result) {
				tempList.clear();
				parseList(tempList, result.getDataString());
				refreshDates();
				refreshAdapter(type);
			}
		});
	}

	/**
	 * The server page stays at "currentPage" 1; paging moves by the last row's id and chat time
	 * instead. Each call also updates pageIndex: a refresh sets it to 0, and two load-mores after
	 * it bring it to 2.
	 */
	private Map<String, String> buildParams(int type, String id, String chattime) {
		Map<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("currentPage", "1");
		mapParam.put("pageSize", "20");
		if (type == typeRefresh) {
			pageIndex = 0;
		} else if (type == typeLoadMore) {
			// For a load-more, id must parse as an int; otherwise Integer.valueOf throws and
			// nothing here catches it.
			mapParam.put("chatmsgid", "" + Integer.valueOf(id));
			mapParam.put("chattime", chattime);
			// The guard keeps pageIndex from wrapping past Integer.MAX_VALUE.
			if (pageIndex < Integer.MAX_VALUE)
				pageIndex++;
		} else {
			// A single-row reload asks for one row with chatmsgid one above the given id, so "57"
			// becomes "58"; an id that does not parse leaves chatmsgid out.
			mapParam.put("pageSize", "1");
			try {
				mapParam.put("chatmsgid", "" + (Integer.valueOf(id) + 1));
			} catch (Exception e) {
			}
		}

		return mapParam;
	}

	private void refreshDates() {
		for (ChatMessageForDoctor chat : tempList) {
			DateUtil.formatMonthDayWeekTime(chat.getLastchatmsgobj().getCreatedate());
		}
	}

	private void parseList(List<ChatMessageForDoctor> msgs, String resString) {
		parseList(msgs, resString, 0);
	}

	/**
	 * Reads the "data" array and adds at most pageSize entries starting at startIndex, so 25
	 * entries from index 0 yield 20 rows. Empty entries and entries Gson cannot read are skipped
	 * one by one; if resString or its "data" field is not valid JSON, nothing is added.
	 */
	private void parseList(List<ChatMessageForDoctor> msgs, String resString, int startIndex) {
		try {
			JSONObject object = new JSONObject(resString);
			String result = object.getString("data");
			AppLogger.info("DoctorDetailActivity", "result:" + result);
			JSONArray array = new JSONArray(result);
			for (int i = startIndex, c = 0; i < array.length() && c < pageSize; i++, c++) {
				String result1 = array.optString(i);
				AppLogger.info("DoctorDetailActivity", "result1:" + result1);
				try {
					if (!result1.isEmpty()) {
						Gson son = new Gson();
						ChatMessageForDoctor msg = son.fromJson(result1, new TypeToken<ChatMessageForDoctor>() {
						}.getType());
						msgs.add(msg);
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppLogger.info("DoctorDetailActivity", "msgs.size():" + msgs.size());
	}

	/**
	 * Early returns skip the final notifyDataSetChanged: a refresh with rows re-attaches the
	 * adapter instead, and an empty load-more or reload changes nothing.
	 */
	private void refreshAdapter(int type) {
		if (type == typeRefresh) {
			doctorList.clear();
			if (!tempList.isEmpty()) {
				emptyView.setVisibility(View.GONE);
				copyTempToList();
				questionListView.setAdapter(adapter);
				return;
			} else {
				// An empty refresh still clears doctorList, shows the empty view and notifies the
				// adapter.
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			if (type == typeLoadMore) {
				if (tempList.isEmpty()) {
					return;
				}
				copyTempToList();
			} else {
				if (type == typeFirstPage) {
					// An empty reload, like an empty next page, leaves the list unchanged. set still needs
					// a selectedPosition inside doctorList.
					if (tempList.isEmpty()) {
						return;
					}
					ChatMessageForDoctor newDoctor = tempList.get(0);
					// Swaps in the first row of the reply for the row that was opened, so opening
					// row 3 and getting one row back replaces only doctorList[3].
					doctorList.set(selectedPosition, newDoctor);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Appends in reply order, so a load-more page follows the rows already shown.
	 */
	private void copyTempToList() {
		for (int index = 0; index < tempList.size(); index++) {
			ChatMessageForDoctor oneDoctor = tempList.get(index);
			doctorList.add(oneDoctor);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewUD view) {
		// The reload runs 300 ms after the pull, and the header is marked complete as soon as the
		// request is sent, before its reply arrives.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A header pull reloads from the start, which replaces all loaded pages.
				loadData(typeRefresh, String.valueOf(Integer.MAX_VALUE), "", false);
				refreshView.onHeaderRefreshComplete();
			}
		}, 300);
	}

	@Override
	public void onFooterRefresh(PullToRefreshViewUD view) {
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A footer pull asks for the slice after the last row, keyed by that row's id and
				// last message time. With no rows, it does a full refresh.
				if (doctorList.size() > 0)
					loadData(typeLoadMore, doctorList.get(doctorList.size() - 1).getId(), doctorList.get(doctorList.size() - 1).getLastchatmsgobj().getCreatedate(), false);
				else
					loadData(typeRefresh, String.valueOf(Integer.MAX_VALUE), "", false);
				// As with the header, completion is signalled once the request is sent, not when
				// its reply comes back.
				refreshView.onFooterRefreshComplete();
			}
		}, 500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only RESULT_OK returns reload anything: code 0 reloads the whole list and code 1 reloads the
	 * row that was opened.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0)
				loadData(typeRefresh, String.valueOf(Integer.MAX_VALUE), "", false);
			else if (requestCode == 1) {
				String startId;
				// The single-row reload starts from the id of the row above the opened one, or
				// Integer.MAX_VALUE for the top row; opening row 2 when row 1 has id "57" sends
				// chatmsgid "58".
				if (selectedPosition > 0)
					startId = doctorList.get(selectedPosition - 1).getId();
				else
					startId = String.valueOf(Integer.MAX_VALUE);
				loadData(typeFirstPage, startId, "", false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Only ever sets the flag to true; initViews is where it is cleared.
		if (unreadChanged)
			PrefsUtil.putBoolean(this, "fgDoctorUnreadChange", true);
		finish();
	}

}
