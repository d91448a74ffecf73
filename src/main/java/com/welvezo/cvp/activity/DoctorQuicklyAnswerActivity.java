/*
 * Lists stored quick-reply texts for the staff id given in the "fromChat" extra. The user can pick
 * one, which is returned to the caller as "content", or select several and delete them. loadStore
 * posts the staff id to the query endpoint, parseStore fills answers, and refreshList updates the
 * empty view and the adapter. The delete button toggles between picking and selecting: the second
 * press leaves select mode and sends the selected ids to deleteStores, which removes the rows from
 * answers once the server reports success. The selected positions live in the adapter and index
 * into answers.
 */
package com.welvezo.cvp.activity;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.AnswerQuicklyAdapter;
import com.welvezo.cvp.entity.AnswerQuickly;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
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

public class DoctorQuicklyAnswerActivity extends BaseActivity {
	/**
	 * 视图
	 */
	private ListView listView;
	private TextView emptyView;
	private AnswerQuicklyAdapter adapter;
	private ImageButton deleteButton;
	private ImageButton backButton;
	private TextView selectButton;

	private String TAG = "DoctorQuicklyAnswerActivity";
	/**
	 * True while tapping a row returns it; false while taps go to the adapter's selection instead.
	 * The flag is passed as it is to adapter.setSelectMode.
	 */
	private boolean normalMode = true;
	/**
	 * Shared with the adapter; the adapter's selected positions are indexes into this list.
	 */
	private ArrayList<AnswerQuickly> answers = new ArrayList<AnswerQuickly>();
	private boolean loading = false;
	private Thread workerThread = null;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};
	private String staffId = "";

	/**
	 * Does nothing until the adapter exists. With rows it hides the empty view and shows the
	 * delete button; with none it shows the empty view.
	 */
	private void refreshList() {
		if (adapter != null) {
			if (answers.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
			}
			AppLogger.info(TAG, "notifyDataSetChanged");
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// A worker thread that is still alive is stopped before the activity is destroyed.
		if (workerThread != null && workerThread.isAlive()) {
			workerThread.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_doctor_quickly_answer;
	}

	@Override
	public void initViews() {
		Intent intent = getIntent();
		staffId = intent.getStringExtra("fromChat");

		findViewById(R.id.titlebar).setBackgroundColor(getResources().getColor(R.color.app_theme_green_color));
		TextView titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText("快速回复");

		emptyView = (TextView) findViewById(R.id.tv_nodata);
		listView = (ListView) findViewById(R.id.list_message);

		// The delete button and the adapter are set up before loadStore, so refreshList finds both
		// when it runs from the reply callback.
		initDeleteButton();
		initPlaceholder();
		adapter = new AnswerQuicklyAdapter(context, answers);
		listView.setAdapter(adapter);
		loadStore();

		backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The left title text cancels select mode: it clears the selection and deletes nothing.
		selectButton = (TextView) activity.findViewById(R.id.title_tv_left);
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				normalMode = true;
				adapter.setSelectMode(normalMode);
				backButton.setVisibility(View.VISIBLE);
				selectButton.setVisibility(View.GONE);
				adapter.getSelectedPositions().clear();
				refreshList();
			}
		});
	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Picking returns the tapped answer's stored text with RESULT_OK and closes this
				// screen.
				if (normalMode) {
					AnswerQuickly answer = adapter.getAnswer(position);
					Intent returnData = new Intent();
					returnData.putExtra("content", answer.getStorecontent());
					setResult(Activity.RESULT_OK, returnData);
					finish();
				} else {
					adapter.setSelectedPosition(position);
				}
			}
		});
	}

	private void initPlaceholder() {

	}

	private void initDeleteButton() {
		deleteButton = TitleBarUtil.setRightImageButton(activity, R.drawable.delete_white);
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSelectMode();
			}
		});
	}

	/**
	 * The first press enters select mode and swaps the back button for the cancel text; the second
	 * press leaves select mode and deletes any selected rows.
	 */
	private void toggleSelectMode() {
		if (normalMode == false) {
			normalMode = true;
			adapter.setSelectMode(normalMode);
			backButton.setVisibility(View.VISIBLE);
			selectButton.setVisibility(View.GONE);
			List<Integer> positions = adapter.getSelectedPositions();
			AppLogger.error(TAG, positions.toString());
			if (positions.size() > 0) {
				// Builds a comma list of the selected answers' ids in selection order; positions
				// [2, 0] with ids 7 and 3 give "7,3" once the trailing comma is removed.
				StringBuffer s1 = new StringBuffer();
				for (int i = 0; i < positions.size(); i++) {
					int item = positions.get(i);
					AnswerQuickly quickly = answers.get(item);
					s1.append(quickly.getId() + ",");
				}
				if (s1.length() > 0) {
					s1.deleteCharAt(s1.length() - 1);
				}
				deleteStores(s1.toString());
			}
		} else {
			normalMode = false;
			adapter.setSelectMode(normalMode);
			backButton.setVisibility(View.GONE);
			selectButton.setVisibility(View.VISIBLE);
		}
		return;
	}

	private void loadStore() {
		Map<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("staffid", staffId);

		final String api = "/appDocStroe/query";
		Gson gson = new Gson();
		final String requestString = gson.toJson(mapParam);
		InitAsyncHttp.post(new AsyncHttpClient(), context, api, requestString, new MyAsyncHttpResponseHandler(context, api, requestString) {
			@Override
			public void onStart() {
				AppLogger.info(TAG, "post is Starting");
				DialogManager.showMessage(DoctorQuicklyAnswerActivity.this.context, "数据查询中...");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// When the base handler leaves a result after a failure, that result is shown as
				// if it had arrived normally.
				if (getApiCallResult() != null) {
					applyResult(getApiCallResult());
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				AppLogger.info(TAG, "Success" + new String(responseBody));
				String responseString = new String(responseBody);
				if (TextTool.isNotEmpty(responseString)) {
					ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(DoctorQuicklyAnswerActivity.this.context, responseString);
					if (result.isSuccess()) {
						DialogManager.dismissCurrent();
						applyResult(result);
					}
				} else {
					AppLogger.error(TAG, "resqonce is null");
					DialogManager.dismissCurrent();
				}
			}

			// Replaces answers entirely with the parsed rows and then refreshes the view.
			private void applyResult(ApiCallResult<Object> result) {
				answers.clear();
				parseStore(answers, result.getDataString());
				refreshList();
			}

		});
	}

	/**
	 * Parses every entry of the "data" array with no size cap. Only JSONException is caught here,
	 * so an error Gson raises for an entry is not handled in this method.
	 */
	private void parseStore(List<AnswerQuickly> msgs, String resString) {
		try {
			JSONObject object = new JSONObject(resString);
			String result = object.getString("data");
			AppLogger.info(TAG, "result:" + result);
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				String result1 = array.optString(i);
				AppLogger.info(TAG, "result1:" + result1);
				Gson son = new Gson();
				AnswerQuickly msg = son.fromJson(result1, new TypeToken<AnswerQuickly>() {
				}.getType());
				msgs.add(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppLogger.info(TAG, "msgs.size():" + msgs.size());
	}

	/**
	 * The staff id goes out under "userid" and the comma list of ids under "id".
	 */
	private void deleteStores(String id) {
		Map<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("userid", staffId);
		mapParam.put("id", id);

		final String api = "/appDocStroe/deleteByUser";
		String models = "删除中...";
		DialogManager.showMessage(this.context, models);
		Gson gson = new Gson();
		final String requestString = gson.toJson(mapParam);
		InitAsyncHttp.post(new AsyncHttpClient(), context, api, requestString, new MyAsyncHttpResponseHandler(context, "/appDocStroe/deleteByUser", requestString) {

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resString = new String(responseBody);
				if (resString == null || resString.equals("")) {
					return;
				}
				ApiCallResult<Object> dataResult = ApiManagerUtil.getCommonApiResult(DoctorQuicklyAnswerActivity.this.context, resString);
				if (dataResult.isSuccess()) {
					DialogManager.showTipAndDismiss("删除成功");
					// Positions are read from the adapter when the reply arrives, so they must
					// still match answers as it was when the ids were sent. After each removal,
					// later positions above the removed index drop by one: [1, 3] removes index 1,
					// turns 3 into 2, then removes index 2, which was originally 3.
					List<Integer> positions = adapter.getSelectedPositions();
					for (int i = 0; i < positions.size(); i++) {
						int item = positions.get(i);
						answers.remove(item);
						for (int j = i + 1; j < positions.size(); j++) {
							int c = positions.get(j);
							if (c > item) {
								positions.set(j, c - 1);
							}
						}
					}
					// Clearing the shared selection leaves the adapter with nothing selected after
					// the delete.
					positions.clear();
					refreshList();
				} else {
					DialogManager.showTipAndDismiss("删除失败");
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// On failure only the tip is shown; answers and the selection stay as they were.
				throwable.toString();
				DialogManager.showTipAndDismiss("删除失败");
			}
		});
	}
}
