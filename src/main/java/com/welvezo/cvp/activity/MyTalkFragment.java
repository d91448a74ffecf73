/*
 * Shows the current user's forum questions for one tab. initViews picks a topic filter from the
 * tab position and binds a ForumAdapter to the shared bitmapList. initData adds the row click and
 * may start loadQuestions, which posts to /bbstopic/query. A success parses the reply into
 * BbsQuestion objects, wraps each one, refills bitmapList in place and notifies the adapter.
 * initViews must run before initData and loadQuestions, because the context, list view and topic
 * index are set there.
 */
package com.welvezo.cvp.activity;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.forum.ForumActivity;
import com.welvezo.cvp.adapter.ForumAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTalkFragment extends BaseFragment {

	private ListView listView;
	private TextView noDataView;
	private ForumAdapter adapter;

	/**
	 * Handed to the adapter by reference and refilled in place, so assigning a new list here would
	 * leave the adapter showing the old rows.
	 */
	private List<BbsQuestionBitmap> bitmapList = new ArrayList<>();
	/**
	 * Index into ForumActivity.flagFilters for the topicType field, also sent as the "flag" extra
	 * to the detail screen.
	 */
	private int topicIndex;

	private Context context2;
	/**
	 * Starts as the constructor's request to load on the first initData. After that it records
	 * whether a query has succeeded, which hides the loading dialog on later queries.
	 */
	private boolean dataLoaded = false;

	private int tabPosition;

	public MyTalkFragment(int mTabPosition, boolean dataLoaded) {
		this.tabPosition = mTabPosition;
		this.dataLoaded = dataLoaded;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_my_talk_item;
	}

	@Override
	public void initViews() {
		context2 = getActivity();
		listView = (ListView) getView().findViewById(R.id.lv_my_talk);
		// Tab 0 maps to filter index 4, and every other tab maps to index 0.
		if (tabPosition == 0) {
			topicIndex = 4;
		} else {
			topicIndex = 0;
		}

		noDataView = (TextView) getView().findViewById(R.id.tv_nodata);

		adapter = new ForumAdapter(context2, bitmapList, listView);
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("flag", topicIndex);
				intent.putExtra("data", bitmapList.get(position - 1).getBbsQuestion());
				intent.setClass(context2, DoctorChatDetailActivity.class);
				startActivity(intent);
			}
		});

		// Cleared before loading, so the first query shows the querying dialog in onStart. A later
		// initData reloads only if a query has succeeded since.
		if (dataLoaded) {
			dataLoaded = false;
			loadQuestions();
		}
	}

	@Override
	public void releaseViews() {
	}

	/**
	 * Posts systemType 2, an empty date, the tab's topic type and the stored user's id as one JSON
	 * body.
	 */
	public void loadQuestions() {
		User user = PrefsUtil.getUser(context2);

		Map<String, String> params = new HashMap<>();
		params.put("systemType", "2");
		params.put("date", "");
		params.put("topicType", ForumActivity.flagFilters[topicIndex]);
		params.put("userId", user.getUserInfo().getId());
		String json = new Gson().toJson(params);

		InitAsyncHttp.post(new AsyncHttpClient(), context2, "/bbstopic/query", json,
				new MyAsyncHttpResponseHandler(context2, "/bbstopic/query", json) {

					@Override
					public void onStart() {
						AppLogger.info("MyTalkFragment", "post is Starting");
						if (!dataLoaded) {
							DialogManager.showMessage(context2, "数据查询中...");
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						AppLogger.info("MyTalkFragment", "Success" + new String(responseBody));

						String resp = new String(responseBody);
						if (TextTool.isNotEmpty(resp)) {
							ApiCallResult<Object> cr = ApiManagerUtil.getCommonApiResult(context2, resp);

							// On success the dialog shows the server message and the list is
							// rebuilt. On a failed result or an empty body only the dialog is
							// closed, and the rows stay as they were.
							if (cr.isSuccess()) {
								dataLoaded = true;
								DialogManager.showTipAndDismiss(cr.getMsg());
								List<BbsQuestion> msgs = new ArrayList<>();
								parseQuestions(msgs, cr.getDataString());
								showQuestions(msgs);
							} else {
								DialogManager.dismissCurrent();
							}
						} else {
							AppLogger.error("MyTalkFragment", "resqonce is null");
							DialogManager.dismissCurrent();
						}
					}

				});
	}

	/**
	 * Appends to msgs. The payload is an object whose "data" field holds a JSON array as text, and
	 * Gson maps each element to a BbsQuestion. For example, {"data":"[{...},{...}]"} adds two
	 * entries.
	 */
	private void parseQuestions(List<BbsQuestion> msgs, String resp) {
		JSONObject object;
		try {
			object = new JSONObject(resp);
			String result = object.getString("data");
			AppLogger.info("MyTalkFragment", "result:" + result);
			JSONArray jsonArray = new JSONArray(result);
			for (int j = 0; j < jsonArray.length(); j++) {
				String jsonMsg = jsonArray.optString(j);
				AppLogger.info("MyTalkFragment", "result1:" + jsonMsg);
				BbsQuestion msg = new Gson().fromJson(jsonMsg, new TypeToken<BbsQuestion>() {
				}.getType());
				msgs.add(msg);
			}

		} catch (JSONException e) {
			// A JSONException stops the loop and keeps any entries already added. The caller still
			// gets msgs and shows whatever was parsed.
			e.printStackTrace();
		}
		AppLogger.info("MyTalkFragment", "msgs.size():" + msgs.size());

	}

	/**
	 * Refills the adapter's backing list first, then notifies the adapter so the ListView redraws.
	 */
	private void showQuestions(List<BbsQuestion> msgs) {

		fillBitmapList(msgs);
		adapter.notifyDataSetChanged();

	}

	private void fillBitmapList(List<BbsQuestion> msgs) {
		// With an empty result the no-data text appears and the list is cleared, so no rows remain
		// on screen.
		if (msgs.isEmpty()) {
			noDataView.setVisibility(View.VISIBLE);
		} else {
			noDataView.setVisibility(View.GONE);
		}

		bitmapList.clear();
		for (BbsQuestion article : msgs) {
			BbsQuestionBitmap bitmap = new BbsQuestionBitmap();
			bitmap.setBbsQuestion(article);
			bitmapList.add(bitmap);
		}
	}
}
