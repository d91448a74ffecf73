/*
 * Lists investigation records page by page with pull-to-refresh. initData wires item clicks and
 * starts a first refresh. Header pulls reload page one, footer pulls load the next page, and a
 * result from the detail screen asks for a single row. Each request goes through buildParams,
 * which also moves the shared page counter, and the response is parsed into fetchedRecords and
 * then merged into records by updateList according to the mode. Responses for the first five pages
 * are saved in a page cache keyed by the request parameters, and a failed request shows the cached
 * page instead when one exists.
 */
package com.welvezo.cvp.activity.iamdoctor.vaccinerate;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.InvestRecode;
import com.welvezo.cvp.entity.PageParam;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.cache.PageCacheDao;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.PullToRefreshViewUD;
import com.welvezo.cvp.widget.PullToRefreshViewUD.OnFooterRefreshListener;
import com.welvezo.cvp.widget.PullToRefreshViewUD.OnHeaderRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvestorRecodeListActivity extends BaseActivity implements
		OnHeaderRefreshListener, OnFooterRefreshListener {
	/**
	 * The lists are created here so that the adapter built in initViews wraps this same records
	 * list and sees every in-place change made by updateList.
	 */
	public InvestorRecodeListActivity() {
		records = new ArrayList<InvestRecode>();
		fetchedRecords = new ArrayList<InvestRecode>();
	}

	private PullToRefreshViewUD pullRefreshView;
	private ListView listView;
	private TextView emptyView;
	private User user;
	/**
	 * Used both as the page size sent to the server and as the cap on items parsed from one
	 * response.
	 */
	private final int pageSize = 40;
	/**
	 * These three modes choose the request parameters in buildParams and the merge rule in
	 * updateList.
	 */
	private final int refreshMode = 0;
	private final int loadMoreMode = 1;
	private final int updateOneMode = 2;
	/**
	 * Set on item click and used by single-row mode as the row to replace.
	 */
	protected int selectedPosition = 0;
	/**
	 * Zero-based page counter; the server receives currentPage + 1, and the cache key uses the
	 * counter itself.
	 */
	private int currentPage = 0;

	private List<InvestRecode> records;
	/**
	 * Holds only the latest response; it is cleared before each parse.
	 */
	private List<InvestRecode> fetchedRecords;

	private InvestRecodeAdapter recodeAdapter;

	@Override
	public int getLayoutId() {
		return R.layout.activity_list_updn;
	}

	@Override
	public void initViews() {
		user = PrefsUtil.getUser(InvestorRecodeListActivity.this);
		emptyView = (TextView) findViewById(R.id.tv_nodata);
		listView = (ListView) findViewById(R.id.lv_ask_doctor);
		loadingDialog = new BitmapLoader(context);
		TitleBarUtil.setTitle(activity, "调查记录");
		TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		recodeAdapter = new InvestRecodeAdapter(context, records);
		listView.setAdapter(recodeAdapter);

		pullRefreshView = (PullToRefreshViewUD) findViewById(R.id.pull_refresh_list);

		// 设置监听器
		pullRefreshView.setOnHeaderRefreshListener(this);
		pullRefreshView.setOnFooterRefreshListener(this);
	}

	@Override
	public void initData() {
		// 给ListView设置Item点击监听器

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("name", records.get(position).getUsername());
				intent.putExtra("id", records.get(position).getId());
				intent.setClass(context, InvestorDetailActivity.class);
				selectedPosition = position;
				// Request code 1 selects the single-row branch in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});

		// Refresh mode ignores the id argument; buildParams only reads it in the other two modes.
		refreshRecords(refreshMode, "" + Integer.MAX_VALUE, true);
	}

	private void refreshRecords(int mode, String id, boolean showDialog) {
		requestRecords(mode, id, showDialog);

		String now = getString(R.string.update_at)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		// The header's update time is stamped as soon as the request is started, while the
		// response arrives later in the callback.
		pullRefreshView.onHeaderRefreshComplete(now);
	}

	private void requestRecords(final int mode, final String id,
			final boolean showDialog) {
		Map<String, String> map = buildParams(mode, id);
		// A copy is kept so the callbacks can rebuild the cache key from the same parameters.
		final Map<String, String> requestMap = new HashMap<String, String>(map);
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		// Gson writes orderBy as a quoted string with escaped quotes. These replacements drop the
		// quotes around braces and brackets and then every backslash, e.g.
		// "orderBy":"{\"createdate\":\"desc\"}" becomes "orderBy":{"createdate":"desc"}.
		jsonStr = jsonStr.replaceAll("\"\\u007B", "{")
				.replaceAll("\\u007D\"", "}").replaceAll("\"\\u005B", "[")
				.replaceAll("\\u005D\"", "]").replace("\\", "");

		AppLogger.info("InvestorRecodeListActivity", "jsonStr:" + jsonStr);
		final String jsonCached = jsonStr;

		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context,
				"/inquireInfo/query", jsonStr,
				new MyAsyncHttpResponseHandler(context, "/inquireInfo/query", jsonCached) {
					@Override
					public void onStart() {
						AppLogger.info("InvestorRecodeListActivity",
								"post is Starting");
						if (showDialog) {
							DialogManager.showMessage(context, "数据查询中...");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						// if update one offline, ignore
						if (mode != updateOneMode && currentPage >= 0
								&& currentPage < 5) {
							Map<String, String> map = new HashMap<String, String>(requestMap);
							map.remove("id");
							map.put("curPage", "" + currentPage);
							Gson json = new Gson();
							final String jsonStr = json.toJson(map);

							PageParam param = new PageParam();
							param.setRequestParam(jsonStr);
							param.setRequest("/inquireInfo/query");
							param = PageCacheDao.findPageParam(param, context);
							// On a cache hit the cached page is shown and the default failure
							// handling is skipped.
							if (param != null) {
								DialogManager.dismissCurrent();
								showCachedResult(ApiManagerUtil
										.getCommonApiResult(context,
												param.getReponse()));
								return;
							}
						}
						// Without a cached page the default handler runs, and any result it leaves
						// behind is shown.
						super.onFailure(statusCode, headers, errorResponse, e);

						if (this.getApiCallResult() != null) {
							showCachedResult(this.getApiCallResult());
						}

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						AppLogger.info("InvestorRecodeListActivity", "Success"
								+ new String(arg2));
						String responce = new String(arg2);
						if (TextTool.isNotEmpty(responce)) {
							ApiCallResult<Object> apiresult = ApiManagerUtil
									.getCommonApiResult(context, responce);
							// The dialog is dismissed for any non-empty response, whether or not
							// the API reports success.
							DialogManager.dismissCurrent();

							if (apiresult.isSuccess()) {
								showResult(apiresult);

								// Only successful responses are saved, under the same key the
								// failure path looks up.
								if (mode != updateOneMode && currentPage >= 0
										&& currentPage < 5) {
									Map<String, String> map = new HashMap<String, String>(
											requestMap);
									map.remove("id");
									map.put("curPage", "" + currentPage);
									Gson json = new Gson();
									final String jsonStr = json.toJson(map);
									PageParam param = new PageParam();
									param.setRequestParam(jsonStr);
									param.setRequest("/inquireInfo/query");
									param.setReponse(responce);
									PageCacheDao.savePageParam(param, context);
								}
							}
						} else {
							AppLogger.error("InvestorRecodeListActivity",
									"resqonce is null");
							DialogManager.dismissCurrent();
						}
					}

					// Live responses (showResult) and cached or fallback ones (showCachedResult)
					// are handled the same way: parse into fetchedRecords, then merge by mode.
					private void showResult(ApiCallResult<Object> apiresult) {
						fetchedRecords.clear();
						parseRecords(fetchedRecords, apiresult.getDataString());

						updateList(mode);
					}

					private void showCachedResult(
							ApiCallResult<Object> apiCallResult) {
						fetchedRecords.clear();
						parseRecords(fetchedRecords,
								apiCallResult.getDataString());

						updateList(mode);
					}
				});
	}

	private Map<String, String> buildParams(int mode, String id) {
		Map<String, String> map = new HashMap<String, String>();
		// user is loaded in initViews, so initViews must run before any request is built.
		map.put("staffid", user.getUserInfo().getId());
		map.put("pageSize", "" + pageSize);
		map.put("orderBy", "{\"createdate\":\"desc\"}");
		if (mode == refreshMode) {
			// Refresh resets the counter, so page one is requested as currentPage "1" and cached
			// as curPage 0.
			currentPage = 0;
			map.put("currentPage", "" + (currentPage + 1));
		} else if (mode == loadMoreMode) {
			int currentId = Integer.valueOf(id) - 1;
			if (currentPage < Integer.MAX_VALUE) {
				// Example: after a refresh the counter is 0, and the first load-more raises it to
				// 1 and requests page "2".
				currentPage++;
			}
			map.put("currentPage", "" + (currentPage + 1));

		} else {
			// Single-row mode overrides pageSize to 1, sends the id and leaves the page counter as
			// it is.
			map.put("pageSize", "1");
			map.put("id", id);
		}
		return map;
	}

	private void parseRecords(List<InvestRecode> list, String jsonStr) {
		parseRecords(list, jsonStr, 0);
	}

	@SuppressWarnings("serial")
	private void parseRecords(List<InvestRecode> list, String jsonStr,
			int start) {
		try {
			org.json.JSONObject jsonO = new org.json.JSONObject(jsonStr);
			// The data string is itself a JSON object whose "data" field holds the array text.
			jsonStr = jsonO.getString("data");
			AppLogger.info("InvestorRecodeListActivity", "result:" + jsonStr);
			org.json.JSONArray jsonArray = new org.json.JSONArray(jsonStr);
			int i = start;
			int count = 0;
			// At most pageSize entries are read from start. Blank or unparsable entries are
			// skipped but still counted, so 40 entries with 3 bad ones give 37 records.
			while (i < jsonArray.length() && count < pageSize) {
				String json1 = jsonArray.optString(i);
				AppLogger.info("InvestorRecodeListActivity", "result1:" + json1);
				try {
					if (!json1.isEmpty()) {
						final InvestRecode msg = (new Gson()).fromJson(
								json1,
								new TypeToken<InvestRecode>() {
								}.getType());
						list.add(msg);
					}

				} catch (Exception e2) {
				}
				i++;
				count++;
			}

		} catch (Exception e) {
			// If the outer JSON cannot be parsed, the list keeps whatever was added before the
			// error.
			e.printStackTrace();
		}
		AppLogger.info("InvestorRecodeListActivity",
				"msgs.size():" + list.size());
	}

	/**
	 * Refresh replaces the whole list and shows the empty view when nothing came back. Load-more
	 * with no new rows leaves the list untouched. Single-row mode replaces the row at
	 * selectedPosition, and leaves the list untouched if nothing was fetched.
	 */
	private void updateList(int mode) {
		if (mode == refreshMode) {
			records.clear();
			if (!fetchedRecords.isEmpty()) {
				emptyView.setVisibility(View.GONE);
				appendFetchedRecords();
				// Re-attaching the adapter rebuilds the list views, so this branch returns without
				// calling notifyDataSetChanged.
				listView.setAdapter(recodeAdapter);
				return;
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		} else if (mode == loadMoreMode) {
			if (fetchedRecords.isEmpty()) {
				return;
			}
			appendFetchedRecords();
		} else if (mode == updateOneMode) {
			if (fetchedRecords.isEmpty()) {
				return;
			}
			InvestRecode record = fetchedRecords.get(0);
			// A single-row response holds one row, which replaces the clicked row.
			records.set(selectedPosition, record);
		}
		recodeAdapter.notifyDataSetChanged();
	}

	private void appendFetchedRecords() {
		for (int i = 0; i < fetchedRecords.size(); i++) {
			InvestRecode msg = fetchedRecords.get(i);
			records.add(msg);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewUD view) {
		// The header pull always reloads from the first page.
		pullRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 更新数据
				refreshRecords(refreshMode, "" + Integer.MAX_VALUE, false);
				// 更新完后调用该方法结束刷新
				pullRefreshView.onHeaderRefreshComplete();
			}
		}, 300);
	}

	@Override
	public void onFooterRefresh(PullToRefreshViewUD view) {
		pullRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {

				// The footer pull appends the next page after the last record. With no records it
				// does a full reload instead.
				if (records.size() > 0) {
					refreshRecords(
							loadMoreMode,
							records.get(records.size() - 1)
									.getId(), false);
				} else {
					refreshRecords(refreshMode, "" + Integer.MAX_VALUE, false);
				}

				String now = getString(R.string.update_at)
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm")
								.format(new Date());
				// The footer records its own last-updated time, separate from the header's.
				pullRefreshView.setLastUpdated(now);
				pullRefreshView.onFooterRefreshComplete();

			}
		}, 500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request code 0 reloads the whole list. Code 1 fetches one row for the clicked item,
			// passing the id of the row just above selectedPosition, or Integer.MAX_VALUE as text
			// for the first row, while the fetched row replaces selectedPosition itself.
			if (requestCode == 0) {
				refreshRecords(refreshMode, "" + Integer.MAX_VALUE, false);
			} else if (requestCode == 1) {
				refreshRecords(updateOneMode, (selectedPosition > 0) ? records
						.get(selectedPosition - 1).getId() : ""
						+ Integer.MAX_VALUE, false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back finishes the list directly, with no result set for the caller.
		finish();
	}
}
