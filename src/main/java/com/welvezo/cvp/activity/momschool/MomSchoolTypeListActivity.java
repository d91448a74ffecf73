/*
 * Shows a list of mom-school categories fetched from the "/momSchool/queryCategoryOfTwoLevel"
 * endpoint, keyed by the "from" intent extra, and opens the article list for a tapped category.
 * initViews reads the extras, wires the list to its adapter and calls requestTypeList, which on
 * its first call renders any cached response before posting the request. Cached and network
 * results both pass through handleResult into parseResponse, which refills typeList, hands it to
 * the adapter and toggles the empty-state text. The item click listener reads typeList by
 * position, so it depends on typeList matching the rows the adapter was last given.
 */
package com.welvezo.cvp.activity.momschool;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.MomSchoolTypeAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.MomSchoolTypeListBean;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.manager.CachUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.widget.MyListView2;
import com.welvezo.cvp.widget.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: 妈妈学堂主页 分类
 */
public class MomSchoolTypeListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both as the log tag and as the "from" extra passed to the article list screen.
     */
    private String logTag = MomSchoolTypeListActivity.class.getSimpleName();
    private ImageButton backButton;
    /**
     * Cleared on the first requestTypeList call, so the response cache is consulted at most once
     * per activity instance.
     */
    private Boolean firstLoad = true;
    private String title;
    private MyListView2 listView;
    private MomSchoolTypeAdapter adapter;
    /**
     * Holds the "from" extra; requestTypeList sends it as the "typeid" request value.
     */
    private String fromScreen = "";
    private TextView emptyView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mom_school_type_list;
    }

    private void loadArguments() {
        title = getIntent().getStringExtra("title");
        fromScreen = getIntent().getStringExtra("from");
    }

    @Override
    public void initViews() {
        // Must run before the title bar is set, since it supplies title.
        loadArguments();
        backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
        TitleBarUtil.setTitle(activity, title);
        emptyView = (TextView) findViewById(R.id.tv_nodata);
        listView = (MyListView2) findViewById(R.id.lv_mom_school_types);
        // The adapter and emptyView must be assigned before requestTypeList runs, because a cached
        // response is handled synchronously inside it and reaches adapter.setTypes and
        // updateEmptyView.
        adapter = new MomSchoolTypeAdapter(context, listView);
        listView.setAdapter(adapter);
        requestTypeList();
    }

    @Override
    public void initData() {
        // 分类返回按钮 事件监听
        backButton.setOnClickListener(this);
        // Uses listView assigned in initViews; a tap forwards the category's name, subtitle, image
        // URL and termid to the article list.
        listView.setOnItemClickListener(itemClickListener);
    }
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes typeList directly, so the list must hold the same entries, in the
            // same order, as the rows on screen.
            Intent intent = new Intent(activity, MomSchoolAriticleListActivity.class);
            intent.putExtra("title", typeList.get(position).getName());
            intent.putExtra("content", typeList.get(position).getSubtitle());
            intent.putExtra("imgUrl", typeList.get(position).getImageurl());
            intent.putExtra("type", typeList.get(position).getTermid());
            intent.putExtra("from", logTag);
            startActivity(intent);
        }
    };

    @Override
    public void onClick(View v) {
        // Only the title bar's left button is handled; clicks from any other view fall through and
        // do nothing.
        switch(v.getId()){
            // 分类返回按钮
            case R.id.title_ib_left:
                finish();
                break;
        }
    }

    private void requestTypeList() {
        //获取查询需要的参数
        Map map = new HashMap();
        // The request body is a one-key JSON object that Gson builds from this map.
        map.put("typeid", fromScreen);
        String jsonStr = new Gson().toJson(map);
        AppLogger.info(logTag, "jsonStr : " + jsonStr);
        // Stays true unless a cached response was rendered; in that case the loading dialog is
        // skipped while the request still refreshes the data.
        Boolean show = true;
        //首次加载时先显示缓存数据
        if (firstLoad) {
            firstLoad = false;
            // The cache lookup is keyed by both the endpoint path and the exact request body.
            String cachedResult = CachUtil.getCachedResponse(context, "/momSchool/queryCategoryOfTwoLevel", jsonStr);
            if (cachedResult != null) {
                // Any exception while parsing or rendering the cached text is swallowed, leaving
                // show true so the dialog appears and the network result is awaited.
                try {
                    ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, cachedResult);
                    handleResult(result);
                    show = false;
                } catch (Exception exc) {
                }
            }
        }
        if (show) {
            DialogManager.showMessage(context, "数据查询中...");
        }
        // The request is posted on every call, even after a cache hit, so the list is re-rendered
        // once the fresh response arrives.
        InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), this.context, "/momSchool/queryCategoryOfTwoLevel", jsonStr, new MyAsyncHttpResponseHandler(this.context, "/momSchool/queryCategoryOfTwoLevel", jsonStr) {
            @Override
            public void onStart() {
                AppLogger.info(logTag, "post is Starting");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // Renders whatever result the base handler exposes after a failure, if it has one.
                if (this.getApiCallResult() != null) {
                    handleResult(this.getApiCallResult());
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] responce) {
                super.onSuccess(arg0, arg1, responce);
                AppLogger.info(logTag, "Success" + new String(responce));
                String json = new String(responce);
                // The dialog is dismissed before parsing, so it closes even when the result is not
                // a success.
                DialogManager.dismissCurrent();
                if (TextTool.isNotEmpty(json)) {
                    ApiCallResult<Object> result1 = ApiManagerUtil.getCommonApiResult(context, json);

                    // An unsuccessful result is ignored, leaving the cached or previous list on
                    // screen.
                    if (result1.isSuccess()) {
                        // 解析服务器返回的JSON数据并显示
                        handleResult(result1);
                    }
                } else {
                    AppLogger.error(logTag, "resqonce is null");
                    DialogManager.dismissCurrent();
                }
            }
        });
    }

    private void handleResult(ApiCallResult<Object> res) {
        String dataStr = res.getDataString();
        parseResponse(dataStr);
    }
    private List<MomSchoolTypeListBean> typeList = new ArrayList<MomSchoolTypeListBean>();

    /**
     * Expects an object whose "data" value is a JSON array of category objects. Null or empty
     * input changes nothing. typeList is cleared and refilled with the entries; on a JSONException the adapter and
     * empty view are left as they were, even if some entries were already added.
     */
    private void parseResponse(String json) {
        if (json != null && !json.isEmpty()) {
            try {
                JSONObject jsonObj;
                jsonObj = new JSONObject(json);
                String result = jsonObj.getString("data");
                AppLogger.info(logTag, "result:" + result);
                // The array is parsed before typeList.clear(), so a "data" value that is not an
                // array throws first and keeps the previous entries.
                JSONArray jsonArr = new JSONArray(result);
                typeList.clear();
                for (int i = 0; i < jsonArr.length(); i++) {
                    String result1 = jsonArr.optString(i);
                    AppLogger.info(logTag, "result1:" + result1);
                    // Each array element is read back as a string and mapped onto
                    // MomSchoolTypeListBean by Gson.
                    MomSchoolTypeListBean typeListBean = new Gson().fromJson(result1, new TypeToken<MomSchoolTypeListBean>() {
                    }.getType());
                    typeList.add(typeListBean);
                }
                adapter.setTypes(typeList);
                updateEmptyView(typeList);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    private void updateEmptyView(List<MomSchoolTypeListBean> list) {
        // The empty-state text shows only when the list has no entries; otherwise it is removed
        // from the layout with GONE.
        if (list.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
