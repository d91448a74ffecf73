/*
 * Shows a paged list of vaccination sites for the region held by the app controller and lets the
 * user pick one as the child's site. initViews reads the intent extras, starts the first page
 * request and wires the pull-to-refresh view, whose header and footer callbacks go through a
 * Handler to loadData. Each successful page is appended to models, the one list shared with the
 * adapter; updateRefreshState then ends the refresh gesture and moves the page number back when a
 * load-more brings nothing. Choosing a site in the adapter posts it to the server through
 * setVaccCompany, while a plain row tap opens the map screen.
 */
package com.welvezo.cvp.activity.main;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.VacLocationAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.RegionList;
import com.welvezo.cvp.entity.VacLocationModel;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.map.VacLocationMap;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.MyListView2;
import com.welvezo.cvp.widget.PullToRefreshViewUD;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 地点信息页面
 */
public class VacLocationActivity extends BaseActivity implements PullToRefreshViewUD.OnHeaderRefreshListener, PullToRefreshViewUD.OnFooterRefreshListener {
    private MyListView2 listView;
    private LinearLayout rootLayout;
    private VacLocationAdapter adapter;
    private TextView noDataView;
    private PullToRefreshViewUD refreshView;
    private String tag = "VacLocationActivity";
    /**
     * Holds every page loaded since the last header pull; the adapter rows and the selection flags
     * both index into it, so it is cleared only on a header pull.
     */
    private List<VacLocationModel> models = new ArrayList<VacLocationModel>();
    /**
     * Caller name from the "from" extra; only "VacDetailActivity" makes a selection stamp regionId
     * onto the chosen model.
     */
    private String fromPage = "";
    private String cityName = "";
    /**
     * Region id from the intent, default 0; it is stored on chosen models and is not the region
     * sent in the query, which buildQueryJson takes from the app controller.
     */
    private long regionId = 0;

    /**
     * One-based page index sent with each query; a header pull resets it to 1, a footer push
     * raises it before the request, and updateRefreshState lowers it again when that page comes
     * back empty or fails.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    private Handler handler;
    /**
     * Sent as babyId in the page query and as childId when saving a selection.
     */
    private String childId;//孩子ID

    @Override
    public int getLayoutId() {
        return R.layout.activity_vac_location;
    }

    @Override
    public void initViews() {
        fromPage = getIntent().getStringExtra("from");
        childId = getIntent().getStringExtra("childId");
        cityName = getIntent().getStringExtra("cityName");
        regionId = getIntent().getLongExtra("regionId", 0);
        loadData(0);
        showTitle(cityName + context.getResources().getString(R.string.title_appointment_vacc));
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        refreshView = (PullToRefreshViewUD) findViewById(R.id.pull_vac_location);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        noDataView = (TextView) findViewById(R.id.tv_vac_location_nodata);
        listView = (MyListView2) findViewById(R.id.lv_vac_location);
        adapter = new VacLocationAdapter(context, tag, rootLayout, activity);
        listView.setAdapter(adapter);
        TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //选择我要去哪里接种
        adapter.setListener(new VacLocationAdapter.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(int position, int positiontwo) {
                // position is the newly chosen row and positiontwo the row whose flag is cleared
                // once the server accepts; both index models. The result with code 2 and the
                // chosen model under "District" is set at once, before setVaccCompany's request
                // returns.
                VacLocationModel model = adapter.getLocation(position);
                setVaccCompany(model.getId() + "", position, positiontwo);
                Intent intent = new Intent();
                intent.putExtra("District", model);
                setResult(2, intent);
                if ("VacDetailActivity".equals(fromPage)) {
                    // Only for the detail-page caller, the chosen model gets the intent's regionId
                    // and the list is pushed to the adapter again.
                    model.setMyRegionIdLocalHost(regionId);
                    adapter.setLocations(models);
                }
            }
        });
        // Both refresh callbacks send their message through this handler, so it must exist before
        // the user can pull.
        initHandler();
    }

    @Override
    public void initData() {
        // A plain row tap only opens the map for that site; choosing it as the site goes through
        // the adapter listener set in initViews.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VacLocationModel model = adapter.getLocation(position);
                Intent intent = new Intent(VacLocationActivity.this, VacLocationMap.class);
                intent.putExtra("VacLocation", model);
                startActivity(intent);
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * @param type 0:刷新 1:加载
     */
    private void loadData(final int type) {
        // When no region is chosen this is an empty string, and the post is still sent with that
        // body.
        String jsonStr = buildQueryJson();
        AppLogger.info("", "jsonStr : " + jsonStr);
        InitAsyncHttp.post(new AsyncHttpClient(), context,
                "/company/queryCompanyForRegion", jsonStr,
                new MyAsyncHttpResponseHandler(context,
                        "/company/queryCompanyForRegion", jsonStr) {
                    // 成功
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // The whole body is decoded with the platform default charset.
                        String param = new String(responseBody);
                        if (TextTool.isNotEmpty(param)) {
                            AppLogger.error(getClassName(), "successParam:" + param);
                            // The common result wrapper supplies the data string, which must
                            // itself be a JSON object holding the "data" array.
                            ApiCallResult<Object> apiCallR = ApiManagerUtil
                                    .getCommonApiResult(context, param);
                            try {
                                JSONObject jsonObject = new JSONObject(apiCallR.getDataString());
                                AppLogger.error(getClassName(), "object = " + jsonObject.toString());
                                // The "data" value must be a JSON array, or getJSONArray throws the
                                // JSONException caught below.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                Gson gson = new Gson();
                                Type type2 = new TypeToken<List<VacLocationModel>>() {
                                }.getType();
                                List<VacLocationModel> list = gson.fromJson(jsonArray.toString(), type2);
                                // Appends rather than replaces: a header pull has already cleared
                                // models, so page 1 starts fresh while later pages extend it.
                                models.addAll(list);
                                // Passing the data string and parsed list lets a load-more roll
                                // back the page: asking for page 4 and getting zero rows leaves
                                // currentPage at 3, so the next push asks for page 4 again.
                                updateRefreshState(type, apiCallR.getDataString(), list, true);
                                // An empty load-more page leaves the adapter untouched, so earlier
                                // rows stay on screen.
                                if (list.size() > 0 || type == 0) {
                                    adapter.setLocations(models);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A null param makes updateRefreshState treat a failed load-more
                                // as empty and step the page back.
                                updateRefreshState(type, null, new ArrayList(), false);
                            }
                            // The empty view follows the whole accumulated list, not just the last
                            // page.
                            if (models.size() > 0) {
                                noDataView.setVisibility(View.GONE);
                            } else {
                                noDataView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // An empty body still ends the refresh gesture, and the empty string
                            // triggers the page rollback for a load-more.
                            updateRefreshState(type, "", new ArrayList(), true);
                        }
                    }

                    // 失败，调用
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        String param;
                        // The body and error are only logged; just the error text is shown to the
                        // user as a toast.
                        if (responseBody != null) {
                            param = new String(responseBody);
                            AppLogger.error(getClassName(), "param" + param);
                        }
                        if (error != null) {
                            param = error.toString();
                            AppLogger.error(getClassName(), "param2" + param);
                            DialogUtil.showToast(context, param,
                                    Toast.LENGTH_SHORT);
                        }
                        // Ends the gesture and, for a load-more, steps currentPage back so the
                        // same page is asked for again.
                        updateRefreshState(type, null, new ArrayList(), false);
                    }

                });
    }

    private String buildQueryJson() {
        String jsonStr = "";
        // The query uses the controller's region; the local regionId below shadows the field of
        // that name.
        RegionList region = appController.getRegion();
        if (region != null) {
            // The region id string must parse as an int, or parseInt throws NumberFormatException.
            int regionId = Integer.parseInt(region.getId());
            try {
                JSONStringer stringer = new JSONStringer();
                // Produces one object such as
                // {"regionId":12,"babyId":"7","currentPage":1,"pageSize":20}.
                JSONStringer jsonArray1 = stringer.object()
                        .key("regionId").value(regionId)
                        .key("babyId").value(childId)
                        .key("currentPage").value(currentPage)
                        .key("pageSize").value(pageSize).endObject();
                jsonStr = jsonArray1.toString();

                AppLogger.error(getClassName(), "json:" + jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            DialogUtil.showToast(context, "还没有选择所在省市", Toast.LENGTH_SHORT);
        }

        return jsonStr;
    }

    private void initHandler() {
        // Created on the thread running initViews, so messages run on that thread's looper; the
        // refresh callbacks only post a message and the load happens when it is handled.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0: //HeaderPull
                        // what 0 is a header pull: restart at page 1 and drop all rows so the
                        // reply replaces them.
                        currentPage = 1;
                        if (models.size() > 0) {
                            models.clear();
                        }
                        loadData(0);
                        break;
                    case 1: //Footer Push
                        // what 1 is a footer push: ask for the next page; updateRefreshState
                        // undoes this increment if the page is empty or fails.
                        currentPage++;
                        loadData(1);
                        break;
                }
            }
        };
    }

    @Override
    public void onFooterRefresh(PullToRefreshViewUD view) {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshViewUD view) {
        handler.sendEmptyMessage(0);
    }

    /**
     * 刷新或加载结束 更新标题
     *
     * @param type 0:刷新 1:加载
     */
    private void updateRefreshState(int type, String param, List<VacLocationModel> list, boolean hasDataList) {
        if (type == 0) {
            // The header refresh ends with the "updated at" text plus the current time as
            // yyyy-MM-dd HH:mm.
            refreshView.onHeaderRefreshComplete(getString(R.string.update_at)
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        } else {
            // 没有加载到数据时回退页码
            if (list.size() <= 0 || param == null || param.isEmpty()) {
                // Either check alone triggers the rollback: an empty list, or a null or empty
                // param.
                currentPage--;
            }
            refreshView.onFooterRefreshComplete();
        }
    }

    /**
     * 设置接种单位
     */
    private void setVaccCompany(String companyId, final int position, final int positiontwo) {
        String jsonStr = buildSetCompanyJson(companyId);
        AppLogger.info("", "jsonStr : " + jsonStr);
        // A progress dialog shows from onStart and is dismissed on both success and failure.
        InitAsyncHttp.post(new AsyncHttpClient(), context,
                "/vaccreServe/setVaccCompany", jsonStr,
                new MyAsyncHttpResponseHandler(context,
                        "/vaccreServe/setVaccCompany", jsonStr) {
                    @Override
                    public void onStart() {
                        AppLogger.error(tag, "post is Starting");
                        DialogManager.showProgress(context);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String param = new String(responseBody);
                        // Dismissed before the body is checked, so the dialog closes even when the
                        // body is empty.
                        DialogManager.dismissCurrent();
                        if (TextTool.isNotEmpty(param)) {
                            AppLogger.error(getClassName(), "Success:" + param);
                            // position and positiontwo index models, which matches the adapter's
                            // rows. Flags change only when the server accepts the selection.
                            if (ApiManagerUtil.getCommonApiResult(context, param).isSuccess()) {
                                // Example: choosing row 3 while row 1 was the site sets row 3's
                                // flag to "1" and row 1's to "0"; a negative positiontwo only sets
                                // the new row.
                                models.get(position).setHosflag("1");
                                if (positiontwo >= 0) {
                                    models.get(positiontwo).setHosflag("0");
                                }

                                adapter.setLocations(models);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // A failed request leaves all flags as they were.
                        DialogManager.dismissCurrent();
                    }

                });
    }

    private String buildSetCompanyJson(String companyId) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<String, String>();
        params.put("companyId", companyId);
        // String concatenation sends a null childId as the text "null".
        params.put("childId", childId + "");

        // Gson writes the map as a flat object of two string fields, in whatever order the HashMap
        // yields.
        return gson.toJson(params);
    }
}
