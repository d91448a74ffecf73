/*
 * Searches growth records by keyword one page at a time and appends each page to a list shared
 * with the adapter. The search button resets to page 1 and, when the typed keyword is not empty,
 * posts it. Pull-down and pull-up both go through pageHandler: message 0 reloads page 1 and
 * message 1 asks for the next page, each using the last searched keyword. Each reply is parsed and
 * appended, then finishRefresh ends the matching refresh animation and steps the page counter back
 * when a next-page request brought nothing. Tapping a record opens its detail screen with a
 * background URL drawn from the set passed in by the history list.
 */
package com.welvezo.cvp.activity.growthrecord;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.GrowthHistorySearchAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.GrowthRecord;
import com.welvezo.cvp.entity.GrowthRecordBgImage;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.widget.PullToRefreshViewUD;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowthRecordHistorySearchActivity extends BaseActivity
        implements View.OnClickListener, PullToRefreshViewUD.OnHeaderRefreshListener,
        PullToRefreshViewUD.OnFooterRefreshListener {
    /**
     * Sent as pageSize with every request.
     */
    private final int PAGE_SIZE = 20;
    private Context activityContext;
    private String TAG = "GrowthRecordHistorySearchActivity";
    private ImageButton backButton;
    private ImageView searchButton;
    private EditText searchInput;
    private ListView listView;
    /**
     * Set only by the search button, and refreshes reuse it, so a refresh before any search sends
     * an empty keyword.
     */
    private String keyword = "";
    private TextView emptyView;
    /**
     * Accumulates every page loaded since the last reset and is handed to the adapter after each
     * parse. The search button and message 0 clear it.
     */
    private List<GrowthRecord> records = new ArrayList<>();
    private GrowthHistorySearchAdapter adapter;
    private GrowthRecordBgImage bgImage = new GrowthRecordBgImage();
    private PullToRefreshViewUD refreshView;
    /**
     * Created in initHandler on the thread running initViews. Both refresh callbacks post to it
     * instead of requesting directly.
     */
    private Handler pageHandler;
    /**
     * Uses the same background choice as the history list. It passes "" when there are no
     * backgrounds, and the first entry's URL for a record with none or with no matching URL. Otherwise
     * it passes the matching URL, and the last match wins.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context,GrowthRecordHistoryActivity.class);
            intent.putExtra("growthRecord", (Serializable)records.get(position));
            if (bgImage.getBgImgUrl().size() > 0) {
                if (records.get(position).getBackgroudimag() == null || records.get(position).getBackgroudimag().isEmpty()) {
                    intent.putExtra("bgImgUrl", bgImage.getBgImgUrl().get(0).getUrl());
                } else {
                    String url = "";
                    for (int i = 0; i < bgImage.getBgImgUrl().size(); i++) {
                        url = records.get(position).getBackgroudimag().equals(bgImage.getBgImgUrl().get(i).getUrl()) ? bgImage.getBgImgUrl().get(i).getUrl() : url;
                    }
                    if(url.isEmpty()){
                        intent.putExtra("bgImgUrl", bgImage.getBgImgUrl().get(0).getUrl());
                    }else
                        intent.putExtra("bgImgUrl", url);
                }
            } else {
                intent.putExtra("bgImgUrl", "");
            }
            startActivityForResult(intent, 1);
        }
    };
    /**
     * 1-based page number sent as currentPage. Message 1 raises it, the search button and message
     * 0 reset it, and finishRefresh lowers it after an empty next page.
     */
    private int page = 1;

    @Override
    public void initViews() {
        activityContext = this;
        // The history list passes its background set under this key.
        bgImage = (GrowthRecordBgImage) getIntent().getSerializableExtra("bgImage");
        refreshView = (PullToRefreshViewUD) findViewById(R.id.pull_refresh_growth_record_history_search);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        backButton = (ImageButton) findViewById(R.id.ib_growth_record_history_Search_left);
        searchButton = (ImageView) findViewById(R.id.iv_growth_record_history_search);
        searchInput = (EditText) findViewById(R.id.et_growth_record_history_input);
        listView = (ListView) findViewById(R.id.mlv_growth_record_history_search);
        emptyView = (TextView) findViewById(R.id.tv_nodata);
        adapter = new GrowthHistorySearchAdapter(activityContext);
        listView.setAdapter(adapter);
        initHandler();
    }

    private void initHandler(){
        pageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 0: reload from the first page, 1: load the next page
                    case 0:
                        // Page 1 and an empty list ensure the fresh first page is not appended
                        // after older results.
                        page = 1;
                        if (records.size() > 0) {
                            records.clear();
                        }
                        requestRecords(0, keyword);
                        break;
                    case 1:
                        // Raised before the request so that buildSearchParams reads the new value.
                        page++;
                        requestRecords(1, keyword);
                        break;
                }
            }
        };
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_growth_record_history_search;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_growth_record_history_Search_left:
                this.finish();
                break;
            case R.id.iv_growth_record_history_search:
                // The list is cleared even when the keyword turns out empty. In that case a toast
                // asks for input and no request is made.
                records.clear();
                page = 1;
                keyword = searchInput.getText().toString().trim();
                if (!keyword.isEmpty()) {
                    requestRecords(0, keyword);
                } else {
                    DialogUtil.showToastWithDuration(context, "请输入查询的内容");
                }
                break;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshViewUD view) {
        pageHandler.sendEmptyMessage(1);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshViewUD view) {
        pageHandler.sendEmptyMessage(0);
    }

    /**
     * tag records which refresh started the request, 0 for the first page and 1 for the next page.
     * It is carried through so finishRefresh completes the right animation.
     */
    private void requestRecords(final int tag, String msg) {
        Map<String, String> params = buildSearchParams(msg);
        String strJson = new Gson().toJson(params);
        AppLogger.info(TAG, "jsonStr:" + strJson);
        String url = "/searchCenter/queryBySearchBabyRecord";
        InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, url, strJson,
                new MyAsyncHttpResponseHandler(context, url, strJson) {

                    @Override
                    public void onStart() {
                        AppLogger.info(TAG, "post is Starting");
                        // Shows a loading message, which onSuccess dismisses on both of its paths.
                        DialogManager.showMessage(context, "数据查询中...");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        AppLogger.info(TAG, "Success" + new String(responseBody));
                        String responce = new String(responseBody);
                        if (TextTool.isNotEmpty(responce)) {
                            ApiCallResult<Object> apiCallResult = ApiManagerUtil.getCommonApiResult(context, responce);
                            DialogManager.dismissCurrent();
                            if (apiCallResult.isSuccess()) {
                                handleResult(apiCallResult);
                            } else {
                                // A non-success result is handled like an empty page: for a
                                // next-page request the counter is stepped back.
                                finishRefresh(tag, null, new ArrayList<GrowthRecord>(), false);
                            }
                        } else {
                            AppLogger.error(TAG, "resqonce is null");
                            DialogManager.dismissCurrent();
                            finishRefresh(tag, null, new ArrayList<GrowthRecord>(), false);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        // Handled the same as an empty reply, so a failed next page is asked for
                        // again, with the same number, on the next pull-up.
                        finishRefresh(tag,null,new ArrayList<GrowthRecord>(),false);
                    }

                    private void handleResult(ApiCallResult<Object> apiCallResult) {
                        parseSearchResult(tag, apiCallResult.getDataString());
                    }
                });
    }

    private Map<String, String> buildSearchParams(String msg) {
        Map<String, String> params = new HashMap<>();
        // Values go in as strings. For page 3, Gson writes currentPage "3", pageSize "20", and
        // searchwords as typed.
        params.put("currentPage", "" + page);
        params.put("pageSize", "" + PAGE_SIZE);
        params.put("searchwords", msg);
        return params;
    }

    private void parseSearchResult(int tag, String data) {
        // A null data string counts as an empty page.
        if (data == null) {
            finishRefresh(tag, data, new ArrayList<GrowthRecord>(), true);
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            // The record array sits under "data" inside the data string and is parsed a second
            // time from text.
            String result = json.getString("data");
            JSONArray jsonArray = new JSONArray(result);
            List<GrowthRecord> mRecords = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                GrowthRecord record = new Gson().fromJson(jsonArray.optString(i),new TypeToken<GrowthRecord>() {
                }.getType());
                mRecords.add(record);
            }
            // New records are appended rather than replacing the list, and then the whole list is
            // given to the adapter.
            this.records.addAll(mRecords);
            adapter.setRecords(this.records);
            // Only the newly parsed records are passed, so finishRefresh can tell an empty next
            // page from a non-empty total list.
            finishRefresh(tag, data, mRecords, true);
            // Visibility follows the adapter's total, so an empty next page keeps earlier results
            // on screen.
            if (adapter.getRecords().size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            // A malformed array ends the refresh as a failure and leaves the list unchanged.
            finishRefresh(tag, null, new ArrayList<GrowthRecord>(), false);
        }
    }

    private void finishRefresh(int tag, String data, List<GrowthRecord> orderList, boolean id_success) {
        if (tag == 0) {
            // A first-page refresh never steps the page back, since page was already reset to 1.
            // The header shows the update label followed by the current time.
            refreshView.onHeaderRefreshComplete(getString(R.string.update_at) + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        } else {
            // an empty page did not advance, so step the page counter back
            if (orderList.size() <= 0 || data == null || data.isEmpty()) {
                // For example, with two pages shown, a pull-up raises page to 3. If page 3 comes
                // back empty, page returns to 2, and the next pull-up asks for 3 again.
                page--;
            }
            refreshView.onFooterRefreshComplete();
        }
    }
}
