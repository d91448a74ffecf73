/*
 * Shows two paged lists for one user, the fans and the followed users, both filled from one POST
 * to /staffrelation/attentionUserList. initViews reads the intent extras, sets up each list with a
 * footer, and sends a first request of type 0 at page 1. handleResponse then picks by type: type 1
 * fills the fans list from the "data" array, type 2 fills the follows list from "data0", and type
 * 0 fills both. Tapping a loaded row opens ForumFromMeActivity for that user, while tapping past
 * the loaded rows raises that list's page counter and fetches the next page. The two page counters
 * are shared state that failures and empty pages lower again.
 */
package com.welvezo.cvp.activity.forum;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.FollowsListAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.ForumFansList;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.widget.ListViewForScrollView;
import com.welvezo.cvp.widget.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//查看用户的粉丝列表
public class FansListActivity extends BaseActivity implements OnClickListener{
	private ListViewForScrollView followsListView;
	private Context mContext;
	private FollowsListAdapter followsAdapter;

	private ListViewForScrollView fansListView;
	private FollowsListAdapter fansAdapter;

	private View followsFootView;
	private View fansFootView;

	/**
	 * Each request asks the server for this many rows per page.
	 */
	private final int pageSize = 4;

	/**
	 * Used only as the log tag for this screen.
	 */
	private String tag = "FollowsListActivity";

	private List<ForumFansList> fansItems = new ArrayList<ForumFansList>();
	private List<ForumFansList> followsItems = new ArrayList<ForumFansList>();

	private String from = "";
	private int sex = 0;
	private String userId = "";

	private ImageButton backButton;

	/**
	 * Both counters start at the page the first request loads. A footer click raises a counter
	 * before its request, and rollBackPage or an empty page lowers it again.
	 */
	private int fansPage = 1;
	private int followsPage = 1;

	@Override
	public int getLayoutId() {
		return R.layout.activity_follows_list;
	}

	@Override
	public void initViews() {

		mContext = this;
		// Must run before fetchList, because userId comes from the intent extras.
		initExtras();
		backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
		TitleBarUtil.setTitle(activity, "粉丝");
		followsListView = (ListViewForScrollView) findViewById(R.id.slv_follows_list);
		// The footer sits after the loaded rows, so its position equals the row count. For
		// example, with 4 rows loaded, positions 0 to 3 open a profile and position 4 loads page
		// 2.
		followsFootView = View.inflate(this, R.layout.layout_forum_fans_footview, null);
		followsListView.addFooterView(followsFootView);
		followsAdapter = new FollowsListAdapter(mContext, followsListView, activity);
		followsListView.setAdapter(followsAdapter);

		fansListView = (ListViewForScrollView) findViewById(R.id.slv_fans_list);
		fansFootView = View.inflate(this, R.layout.layout_forum_fans_footview, null);
		fansListView.addFooterView(fansFootView);
		fansAdapter = new FollowsListAdapter(mContext, fansListView, activity);
		fansListView.setAdapter(fansAdapter);
		DialogManager.showMessage(context, "数据查询中...");
		// Type 0 at page 1 fills both lists from a single response.
		fetchList(userId, 0, 1);
	}

	@Override
	public void initData() {

		backButton.setOnClickListener(this);
		fansListView.setOnItemClickListener(fansItemClickListener);
		followsListView.setOnItemClickListener(followsItemClickListener);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.title_ib_left:
			finish();
			break;
		default:
			break;
		}
	}

	//获得上个界面传来的数据
	private void initExtras() {
		from = getIntent().getStringExtra("from");
		sex = getIntent().getIntExtra("sex", 0);
		userId = getIntent().getStringExtra("userId");
	}

	//获取列表数据
	private void fetchList(String userId, final int type, final int page) {
		// The endpoint and parameters are the same for every type. Type only decides which arrays
		// are read from the reply, so a type 1 request for page 2 still gets both arrays but only
		// the fans array is used.
		Map<String, String> params = buildParams(userId, page);
		Gson gson = new Gson();
		final String jsonStr = gson.toJson(params);
		AppLogger.info(tag, "jsonStr:" + jsonStr);
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/staffrelation/attentionUserList", jsonStr,
				new MyAsyncHttpResponseHandler(context, "/staffrelation/attentionUserList", jsonStr) {
					@Override
					public void onStart() {
						AppLogger.info(tag, "post is Starting");
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						AppLogger.info(tag, "Success" + new String(responseBody));
						final String resqonce = new String(responseBody);
						if (TextTool.isNotEmpty(resqonce)) {
							// The loading dialog is closed whether or not the result is usable.
							ApiCallResult<Object> apiCallResult = ApiManagerUtil.getCommonApiResult(context, resqonce);
							DialogManager.dismissCurrent();
							if (apiCallResult.isSuccess() && apiCallResult.getDataString() != null) {
								handleResult(apiCallResult);
							} else {
								rollBackPage();
							}

						} else {
							AppLogger.error(tag, "resqonce is null");
							DialogManager.dismissCurrent();
							rollBackPage();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						rollBackPage();
					}

					/**
					 * Rolls back the counter that the footer click raised, so the next click asks
					 * for the same page again. Only type 2 touches followsPage; types 0 and 1 both
					 * lower fansPage.
					 */
					private void rollBackPage() {
						switch (type) {
							case 2:
								followsPage--;
								break;
							default:
								fansPage--;
								break;
						}
					}

					private void handleResult(ApiCallResult<Object> apiCallResult) {
						handleResponse(apiCallResult.getDataString(), type);
					}
				});
	}

	private Map<String, String> buildParams(String userId, int page) {
		Map<String, String> params = new HashMap<String, String>();
		// The map holds strings, so Gson sends the numbers as strings, for example
		// "currentPage":"2".
		params.put("currentPage", "" + page);
		params.put("pageSize", "" + pageSize);
		params.put("userId", userId);
		return params;
	}

	private void handleResponse(String data, int type) {
		// A null data string leaves both lists and both counters unchanged.
		if (data != null) {
			if (type == 1) {
				parseFansList(data, type);
			} else if (type == 2) {
				parseFollowsList(data, type);
			} else {
				parseFansList(data, type);
				parseFollowsList(data, type);
			}
		}
	}

	private void parseFansList(String data, int type) {
		JSONObject jsonObject = null;
		JSONArray jsonArray = null;
		try {
			jsonObject = new JSONObject(data);
			// The "data" value holds the fans array. If the key is missing or not an array, the
			// JSONException is caught below, and the list and fansPage stay as they were.
			jsonArray = new JSONArray(jsonObject.getString("data"));
			AppLogger.info("", "jsonArray = " + jsonArray.toString() + ",,,getdata = " + jsonObject.getString("data"));
			List<ForumFansList> tempList = new ArrayList<ForumFansList>();
			String json = "";
			ForumFansList groupList;
			// Each element is read as a string and turned into a ForumFansList by Gson, one
			// element at a time.
			for (int i = 0; i < jsonArray.length(); i++) {
				json = jsonArray.optString(i);
				Gson gson = new Gson();
				groupList = gson.fromJson(json, new TypeToken<ForumFansList>() {
				}.getType());
				tempList.add(groupList);
			}
			// Rows are appended, so pages add up in fansItems, and the adapter is handed the whole
			// list each time.
			fansItems.addAll(tempList);
			fansAdapter.setFollows(fansItems);
			// An empty page from a footer click lowers the counter, so the next click asks for the
			// same page. For example, fansPage 3 returns nothing, drops back to 2, and the next
			// click asks for 3 again. Type 0 is left out, so the first load never changes the
			// counter here.
			if (tempList.size() <= 0 && type != 0) {
				fansPage--;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseFollowsList(String data, int type) {
		JSONObject jsonObject = null;
		JSONArray jsonArray = null;
		try {
			jsonObject = new JSONObject(data);
			// The followed users come from the "data0" key of the same response, not from "data".
			jsonArray = new JSONArray(jsonObject.getString("data0"));
			List<ForumFansList> tempList = new ArrayList<ForumFansList>();
			String json = "";
			ForumFansList groupList;
			for (int i = 0; i < jsonArray.length(); i++) {
				json = jsonArray.optString(i);
				Gson gson = new Gson();
				groupList = gson.fromJson(json, new TypeToken<ForumFansList>() {
				}.getType());
				tempList.add(groupList);
			}
			followsItems.addAll(tempList);
			followsAdapter.setFollows(followsItems);
			// Same rule as for fans: an empty page after a footer click lowers followsPage so the
			// page is asked for again.
			if (tempList.size() <= 0 && type != 0) {
				followsPage--;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	OnItemClickListener followsItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
			// The check uses the adapter's list size, so the footer position (equal to that size)
			// falls through to the load-more branch.
			if (followsAdapter.getFollows().size() > pos) {
				ForumFansList item = followsItems.get(pos);
				Intent intent = new Intent();
				intent.setClass(context, ForumFromMeActivity.class);
				// The opened screen is told the user is someone else, and it gets the name, the id
				// and the attention flag of the tapped row.
				intent.putExtra("fromWho", "other");
				intent.putExtra("name", item.getUserName());
				intent.putExtra("userId", item.getId());
				intent.putExtra("attention", item.getIsAttention());
				// Request code 0 is the one onActivityResult checks for.
				startActivityForResult(intent, 0);
			} else {
				// The counter is raised before the request. The response handler lowers it again
				// on failure or on an empty page.
				followsPage++;
				DialogManager.showMessage(context, "数据查询中...");
				fetchList(userId, 2, followsPage);
			}
		}
	};

	OnItemClickListener fansItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
			if (fansAdapter.getFollows().size() > pos) {
				ForumFansList item = fansItems.get(pos);
				Intent intent = new Intent();
				intent.setClass(context, ForumFromMeActivity.class);
				intent.putExtra("fromWho", "other");
				intent.putExtra("name", item.getUserName());
				intent.putExtra("userId", item.getId());
				intent.putExtra("attention", item.getIsAttention());
				startActivityForResult(intent, 0);
			} else {
				// Type 1 makes the handler fill only the fans list, and a rollback lowers only
				// fansPage.
				fansPage++;
				DialogManager.showMessage(context, "数据查询中...");
				fetchList(userId, 1, fansPage);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the opened profile is passed on to this screen's caller, without any
		// data.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			setResult(Activity.RESULT_OK);
		}
	}
}
