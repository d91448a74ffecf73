/*
 * Lists a doctor's forum topics with their replies as one flat list and lets the user mark those
 * replies read. initViews requests topics for the doctorId extra with isRead false;
 * MyForumTopicsHandler parses the response through parseTopics, rebuilds questions as topic rows
 * each followed by its reply rows, refreshes the adapter and sets the ListView height to fit every
 * row. The send button collects the id of every reply row and posts them to
 * /bbstopic/updateRepliesIsRead; when that succeeds, MyForumReadHandler loads the topics again
 * without an isRead field. The nested listener and handler classes hold the activity and call its
 * package-private members and static helpers.
 */
package com.welvezo.cvp.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.MyForumReplyAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsReply;
import com.welvezo.cvp.entity.MyQuestion;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class MyForumDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public final int getLayoutId() {
		return R.layout.myforum;
	}

	@Override
	public final void initViews() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		TitleBarUtil.setTitle(activity, "我的医生说");
		TitleBarUtil.setLeftButton(activity, R.drawable.title_icon_back).setOnClickListener(
				new MyForumBackClickListener(this));
		doctorId = getIntent().getStringExtra("doctorId");
		titleView = (TextView) findViewById(R.id.title_text);
		sendButton = (TextView) findViewById(R.id.myforum_send);
		list = (ListView) findViewById(R.id.reply_list);
		adapter = new MyForumReplyAdapter(context, this.questions, list);
		// The list is measured here before the topics response is handled; MyForumTopicsHandler
		// measures it again once the rows exist.
		loadTopics(false);
		list.setAdapter(adapter);
		setListViewHeight(list, adapter);
	}

	TextView titleView;
	ListView list;
	MyForumReplyAdapter adapter;
	List<MyQuestion> questions = new ArrayList<MyQuestion>();

	@Override
	public void onClick(View v) {
	}

	TextView sendButton;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void initData() {
		sendButton.setOnClickListener(new MyForumButtonClickListener(this));
	}

	static void loadReadTopics(MyForumDetailActivity activity) {
		activity.loadTopics(true);
	}

	/**
	 * isRead false sends "isRead":false, while isRead true sends no isRead key at all; the
	 * replaceAll calls unquote the string Gson writes, so {"isRead":"false","doctorId":"d1"}
	 * becomes {"isRead":false,"doctorId":"d1"}.
	 */
	private void loadTopics(final boolean isRead) {
		Map<String, Object> param2 = new HashMap<String, Object>();
		if (!isRead) {
			param2.put("isRead", Boolean.toString(isRead));
		}
		param2.put("doctorId", doctorId);
		String content2 = new Gson().toJson(param2);
		content2 = content2.replaceAll("\"true\"", "true");
		content2 = content2.replaceAll("\"false\"", "false");
		InitAsyncHttp.post(new AsyncHttpClient(), context, "/bbstopic/queryTopics_new", content2,
				new MyForumTopicsHandler(this, context, "/bbstopic/queryTopics_new", content2, isRead));
	}

	/**
	 * Same parsing as ForumDetailActivity.parseTopics: data is a JSON array string, each topic is
	 * decoded by Gson and its bbsreply array reply by reply; a JSONException keeps the topics
	 * already added and drops the rest.
	 */
	protected final void parseTopics(List<BbsQuestion> l, String jsonString) {
		JSONObject result;
		try {
			result = new JSONObject(jsonString);

			JSONArray array = new JSONArray(result.getString("data"));
			for (int i = 0; i < array.length(); i++) {
				String topicString = array.optString(i);

				BbsQuestion q = new Gson().fromJson(topicString,
						new TypeToken<BbsQuestion>() {
						}.getType());
				JSONObject json = new JSONObject(topicString);
				// 获取回复数据
				JSONArray replyArray = new JSONArray(json.getString("bbsreply"));
				List<BbsReply> bbsReplys = new ArrayList<BbsReply>();
				for (int j = 0; j < replyArray.length(); j++) {
					String string = replyArray.optString(j);
					AppLogger.debug("MyForumDetailActivity", "bbsreply result:" + string);
					BbsReply reply = new Gson().fromJson(string,
							new TypeToken<BbsReply>() {
							}.getType());
					bbsReplys.add(reply);
				}
				q.setBbsreply(bbsReplys);
				AppLogger.debug("MyForumDetailActivity", "bbsReplys:" + q.getBbsreply());
				l.add(q);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sums the measured height of every adapter item at unspecified size and sets it as the list's
	 * layout height; divider heights and padding are not added, and an empty adapter gives height
	 * 0.
	 */
	public static void setListViewHeight(ListView listView, BaseAdapter listAdapter) {
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// 获取listview的每一个item
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			// 获取item的高度和
			totalHeight += listItem.getMeasuredHeight();
		}

		// 获取listview的布局参数
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// 设置高度
		params.height = totalHeight;
		// 设置参数
		listView.setLayoutParams(params);

	}

	/**
	 * Overwritten in initViews by the doctorId extra, which is null rather than empty when the
	 * extra is absent.
	 */
	private String doctorId = "";

	/**
	 * Unlike the detail screen, this takes every reply row whatever its topic: replies 4 and 8
	 * under two topics give "4,8"; count only avoids a leading comma.
	 */
	final String collectReplyIds() {
		StringBuffer sb = new StringBuffer("");
		int count = 0;
		for (MyQuestion item : questions) {
			if (item.getIsReply()) {
				if (count == 0) {
					sb.append(item.getBbsReply().getId());
					count++;
				} else {
					sb.append("," + item.getBbsReply().getId());
				}
			}
		}
		return sb.toString();
	}

	static void updateRepliesRead(MyForumDetailActivity activity) {
		Map<String, String> param = new HashMap<String, String>();
		String ids = activity.collectReplyIds();
		// Nothing is posted when there are no reply rows; otherwise the body is {"id":"4,8"}.
		if (!ids.isEmpty()) {
			param.put("id", ids);
			String content = new Gson().toJson(param);
			InitAsyncHttp.post(new AsyncHttpClient(), activity.context,
					"/bbstopic/updateRepliesIsRead", content, new MyForumReadHandler(activity,
							activity.context, "/bbstopic/updateRepliesIsRead", content));
		}
	}

	/**
	 * 返回按钮：关闭本页
	 */
	static class MyForumBackClickListener implements View.OnClickListener {
		private final MyForumDetailActivity activity;

		MyForumBackClickListener(MyForumDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * 发送按钮：把列表里的回复标为已读
	 */
	static class MyForumButtonClickListener implements View.OnClickListener {
		private final MyForumDetailActivity activity;

		MyForumButtonClickListener(MyForumDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			updateRepliesRead(activity);
		}
	}

	/**
	 * Replaces the list with the loaded topics: each topic, with its bbsreply set to null, is
	 * followed by one item per reply.
	 */
	static class MyForumTopicsHandler extends MyAsyncHttpResponseHandler {
		private final MyForumDetailActivity activity;
		private final boolean isRead;

		MyForumTopicsHandler(MyForumDetailActivity activity, Context context, String requestUrl,
				String requestJsonstr, boolean isRead) {
			super(context, requestUrl, requestJsonstr);
			this.activity = activity;
			this.isRead = isRead;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			ApiCallResult<Object> result = getApiCallResult();
			// A missing or failed result returns before questions is touched, so the previous rows
			// stay on screen.
			if (result == null || !result.isSuccess()) {
				return;
			}
			AppLogger.debug("MyForumDetailActivity", "isRead:" + isRead);
			List<BbsQuestion> topics = new ArrayList<BbsQuestion>();
			activity.parseTopics(topics, result.getDataString());
			// questions is cleared and refilled in place; topic A with replies r1 and r2 and topic
			// B with none become [A, r1, r2, B].
			activity.questions.clear();
			for (BbsQuestion topic : topics) {
				List<BbsReply> replies = topic.getBbsreply();
				// The replies move out of the topic into their own rows, so each topic row carries
				// a null bbsreply.
				topic.setBbsreply(null);
				MyQuestion item = new MyQuestion();
				item.setBbsQuestion(topic);
				item.setIsReply(false);
				activity.questions.add(item);
				if (replies != null) {
					for (BbsReply reply : replies) {
						item = new MyQuestion();
						item.setBbsReply(reply);
						item.setIsReply(true);
						activity.questions.add(item);
					}
				}
			}
			activity.adapter.notifyDataSetChanged();
			setListViewHeight(activity.list, activity.adapter);
		}
	}

	/**
	 * After the replies are marked read, the topics load again without the isRead filter.
	 */
	static class MyForumReadHandler extends MyAsyncHttpResponseHandler {
		private final MyForumDetailActivity activity;

		MyForumReadHandler(MyForumDetailActivity activity, Context context, String requestUrl,
				String requestJsonstr) {
			super(context, requestUrl, requestJsonstr);
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			ApiCallResult<Object> result = getApiCallResult();
			// When marking read fails or returns no result, the list is left as it was.
			if (result != null && result.isSuccess()) {
				loadReadTopics(activity);
			}
		}
	}
}
