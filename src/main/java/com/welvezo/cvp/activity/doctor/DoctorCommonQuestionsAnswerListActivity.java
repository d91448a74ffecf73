/*
 * Shows the answers under one common-question label. The label id and keyword arrive as intent
 * extras; the keyword becomes the title and is handed to the list adapter, and the id is posted as
 * JSON to /chat/queryQuestion. Either callback of the response handler passes a result to
 * parseAnswers, which decodes the nested "data" array into beans and appends them to the list the
 * adapter was built with. updateEmptyView then shows or hides the no-data text. The request is
 * sent once, from initViews.
 */
package com.welvezo.cvp.activity.doctor;

import cz.msebera.android.httpclient.Header;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.DoctorSearchListAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.DoctorCommonQuestionAnswerBean;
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

public class DoctorCommonQuestionsAnswerListActivity extends BaseActivity implements
                                                                        View.OnClickListener {

    private String logTag = "DoctorCommonQuestionsAnswerListActivity";
    private ImageButton backButton;

    /**
     * The adapter is built with this list, and parseAnswers appends to it and then calls
     * notifyDataSetChanged rather than passing a new list.
     */
    private List<DoctorCommonQuestionAnswerBean> answerList = new ArrayList<DoctorCommonQuestionAnswerBean>();

    private DoctorSearchListAdapter adapter;
    private ListView listView;
    private TextView noDataView;

    private String labelId;
    private String keyword;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_questions_answer_list;
    }

    private void readIntentExtras() {
        labelId = getIntent().getStringExtra("labelId");
        keyword = getIntent().getStringExtra("keyword");
    }

    @Override
    public void initViews() {
        // Must come first: the title and the adapter both take keyword, which is null until the
        // extras are read.
        readIntentExtras();
        backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
        TitleBarUtil.setTitle(activity, keyword);
        noDataView = (TextView) findViewById(R.id.tv_nodata);
        listView = (ListView) findViewById(R.id.lv_common_question_answer_list);
        adapter = new DoctorSearchListAdapter(context, answerList, keyword, listView, activity);
        listView.setAdapter(adapter);

        loadAnswers();
    }

    @Override
    public void initData() {
        // backButton is only assigned in initViews, so that method has to have run before this
        // one.
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_ib_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Serializes the params map with Gson and posts it; for example, labelId "12" gives
     * {"labelId":"12"}. The handler also receives the path and the body.
     */
    private void loadAnswers() {
        Map<String, String> params = buildParams();
        String jsonStr = new Gson().toJson(params);
        AppLogger.info(logTag, "jsonStr:" + jsonStr);
        InitAsyncHttp.post(new AsyncHttpClient(), context, "/chat/queryQuestion", jsonStr,
                new MyAsyncHttpResponseHandler(context, "/chat/queryQuestion", jsonStr) {
                    @Override
                    public void onStart() {
                        AppLogger.info(logTag, "post is Starting");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        // Refreshes the empty state from whatever the list already holds, before
                        // any result the base handler recovered is parsed.
                        updateEmptyView(answerList);
                        if (getApiCallResult() != null) {
                            handleResult(getApiCallResult());
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        AppLogger.info(logTag, "Success" + new String(responseBody));
                        String result = new String(responseBody);
                        // Any progress dialog is closed before parsing, whether or not the body is
                        // usable.
                        DialogManager.dismissCurrent();
                        if (TextTool.isNotEmpty(result)) {
                            ApiCallResult<Object> fromJsonResult = ApiManagerUtil
                                    .getCommonApiResult(context, result);
                            // Results that the common parser marks unsuccessful are dropped here,
                            // leaving the list and the empty view as they were.
                            if (fromJsonResult.isSuccess()) {
                                handleResult(fromJsonResult);
                            }
                        } else {
                            AppLogger.error(logTag, "resqonce is null");
                            DialogManager.dismissCurrent();
                        }
                    }

                    private void handleResult(ApiCallResult<Object> fromJsonResult) {
                        parseAnswers(fromJsonResult.getDataString());
                    }
                });

    }

    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("labelId", labelId);
        return params;
    }

    /**
     * Expects text holding an object whose "data" field is a JSON array. For example, two elements
     * there add two beans, notify the adapter and hide the no-data text. Null or empty input only
     * refreshes the empty view.
     */
    private void parseAnswers(String result) {
        if (result != null && !result.isEmpty()) {
            JSONObject obj;
            try {
                obj = new JSONObject(result);
                String data = obj.getString("data");
                JSONArray jsonArray = new JSONArray(data);
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    String jsonStr = jsonArray.optString(i);
                    DoctorCommonQuestionAnswerBean answer = new Gson().fromJson(jsonStr,
                            new TypeToken<DoctorCommonQuestionAnswerBean>() {
                            }.getType());
                    // Items are appended and never cleared, so the list grows with each successful
                    // parse.
                    answerList.add(answer);
                }
                adapter.notifyDataSetChanged();
                updateEmptyView(answerList);
            } catch (JSONException e) {
                // On a parse error the beans added so far stay in the list, but the adapter is not
                // notified and the empty view is not refreshed.
                e.printStackTrace();
            }
        } else {
            updateEmptyView(answerList);
        }
    }

    private void updateEmptyView(List<DoctorCommonQuestionAnswerBean> answerList) {
        // A non-empty list hides the no-data text; an empty one shows it.
        if (answerList.size() > 0) {
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
