/*
 * Shows a list of common-question labels, each carrying its own sub-questions, and opens the
 * answer screen for a tapped question. initViews sets a fixed title, attaches the adapter and
 * posts an empty JSON object to /chat/queryLabel. Either handler callback passes a result to
 * parseLabels, which builds label beans with their sub-question lists, hands the whole list to the
 * adapter and updates the no-data text. initData then wires the question click and the back
 * button, relying on the adapter and the button created in initViews.
 */
package com.welvezo.cvp.activity.doctor;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.DoctorCommonQuestionsListAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.DoctorCommonQuestionsBean;
import com.welvezo.cvp.entity.DoctorCommonQuestionsListBean;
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

public class DoctorCommonQuestionsListActivity extends BaseActivity implements View.OnClickListener {

    private String logTag = "DoctorCommonQuestionsListActivity";
    private ImageButton backButton;

    /**
     * Accumulates every parsed label; the full list is passed to the adapter with setTypeList
     * after each parse.
     */
    private List<DoctorCommonQuestionsListBean> questionList = new ArrayList<DoctorCommonQuestionsListBean>();

    private DoctorCommonQuestionsListAdapter adapter;
    private ListView listView;
    private TextView noDataView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_question_list;
    }

    @Override
    public void initViews() {
        backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
        TitleBarUtil.setTitle(activity, "常见问题");
        noDataView = (TextView) findViewById(R.id.tv_nodata);
        listView = (ListView) findViewById(R.id.lv_common_question_list);
        adapter = new DoctorCommonQuestionsListAdapter(context);
        listView.setAdapter(adapter);

        loadLabels();
    }

    @Override
    public void initData() {
        // Each tap sends the question's id and name under the keys "labelId" and "keyword", which
        // the answer screen reads back as its request parameter and its title.
        adapter.setOnQuestionClickListener(new DoctorCommonQuestionsListAdapter.OnQuestionTypeClickListener() {
            @Override
            public void onQuestionClick(View view, DoctorCommonQuestionsBean question) {
                Intent intent = new Intent();
                intent.putExtra("labelId", question.getId());
                intent.putExtra("keyword", question.getName());
                intent.setClass(context, DoctorCommonQuestionsAnswerListActivity.class);
                startActivity(intent);
            }
        });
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

    private void loadLabels() {
        Map<String, String> params = new HashMap<String, String>();
        // No parameters are needed, so the body is the empty JSON object {}.
        String jsonStr = new Gson().toJson(params);
        AppLogger.info(logTag, "jsonStr:" + jsonStr);
        InitAsyncHttp.post(new AsyncHttpClient(), context, "/chat/queryLabel", jsonStr,
                new MyAsyncHttpResponseHandler(context, "/chat/queryLabel", jsonStr) {
                    @Override
                    public void onStart() {
                        AppLogger.info(logTag, "post is Starting");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // Unlike the answer screen, a failure does not refresh the empty view; it
                        // only parses a result the base handler may have recovered.
                        super.onFailure(statusCode, headers, responseBody, error);
                        if (getApiCallResult() != null) {
                            handleResult(getApiCallResult());
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        AppLogger.info(logTag, "Success" + new String(responseBody));
                        String result = new String(responseBody);
                        DialogManager.dismissCurrent();
                        if (TextTool.isNotEmpty(result)) {
                            ApiCallResult<Object> fromJsonResult = ApiManagerUtil
                                    .getCommonApiResult(context, result);
                            // Unsuccessful results are ignored, so the list and the no-data text
                            // keep their previous state.
                            if (fromJsonResult.isSuccess()) {
                                handleResult(fromJsonResult);
                            }
                        } else {
                            AppLogger.error(logTag, "resqonce is null");
                            DialogManager.dismissCurrent();
                        }
                    }

                    private void handleResult(ApiCallResult<Object> fromJsonResult) {
                        parseLabels(fromJsonResult.getDataString());
                    }
                });

    }

    /**
     * Each element of the "data" array is decoded twice: Gson fills the label bean, and the same
     * text is reparsed so its "subList" array can become DoctorCommonQuestionsBean items set on
     * that bean. For example, a label with three sub-entries yields a bean holding a three-item
     * list. Null or empty input changes nothing on screen.
     */
    private void parseLabels(String result) {
        if (result != null && !result.isEmpty()) {
            JSONObject obj;
            try {
                obj = new JSONObject(result);
                String data = obj.getString("data");
                JSONArray jsonArray = new JSONArray(data);
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    String jsonStr = jsonArray.optString(i);
                    DoctorCommonQuestionsListBean question = new Gson().fromJson(jsonStr,
                            new TypeToken<DoctorCommonQuestionsListBean>() {
                            }.getType());
                    // getJSONArray throws when an element lacks "subList" or when it is not an
                    // array, which aborts the whole parse in the catch below.
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    JSONArray list = jsonObject.getJSONArray("subList");
                    int subLen = list.length();
                    List<DoctorCommonQuestionsBean> subList = new ArrayList<DoctorCommonQuestionsBean>();
                    for (int j = 0; j < subLen; j++) {
                        String subListStr = list.optString(j);
                        DoctorCommonQuestionsBean subQuestion = new Gson().fromJson(subListStr,
                                new TypeToken<DoctorCommonQuestionsBean>() {
                                }.getType());
                        subList.add(subQuestion);
                    }
                    // Sub-questions come from this manual loop and are set on the bean before it
                    // joins the list.
                    question.setDoctorCommonQuestions(subList);
                    questionList.add(question);
                }
                // Labels added in earlier parses remain, since questionList is never cleared.
                adapter.setTypeList(questionList);
                updateEmptyView(questionList);
            } catch (JSONException e) {
                // After an exception, labels added earlier in the loop stay in questionList, but
                // the adapter and the empty view are not updated.
                e.printStackTrace();
            }
        }
    }

    private void updateEmptyView(List<DoctorCommonQuestionsListBean> answerList) {
        // Shows the no-data text only when no label was parsed.
        if (answerList.size() > 0) {
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }

}
