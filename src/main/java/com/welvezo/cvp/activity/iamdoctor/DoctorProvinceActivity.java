/*
 * Lets the user pick a region by drilling down a hierarchy fetched from /region/query, with one
 * instance of this activity per level, and passes the chosen location back up the chain. The
 * static level, regionId and regionStack are shared by every instance. level counts how deep the
 * chain is. A nonzero regionId makes the first instance fetch that region by id, push it onto
 * regionStack and then load its level through the handler. Tapping a non-leaf row opens a deeper
 * instance, while tapping a leaf stores it in the app controller and opens DoctorLocationActivity.
 */
package com.welvezo.cvp.activity.iamdoctor;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.VacRegionAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.VacLocationModel;
import com.welvezo.cvp.entity.VacRegionModel;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 获取地区信息
 */
public class DoctorProvinceActivity extends BaseActivity {
    /**
     * Depth of this instance in the chain. It is raised before each deeper instance starts and
     * lowered in onDestroy, and it is static so the new instance's initViews can read the value
     * its parent set.
     */
    public static int level = 0;
    /**
     * Region id given to the first instance. Nonzero means the list is still being resolved
     * automatically, and it is reset to 0 once a list is shown.
     */
    private static long regionId = 0;
    /**
     * Regions fetched by id for the automatic descent, newest at index 0. It is cleared whenever a
     * level-0 instance starts.
     */
    private static List<VacRegionModel> regionStack = new ArrayList<VacRegionModel>();
    protected ImageView backButton;
    protected ListView listView;
    protected VacRegionAdapter adapter;
    /**
     * At level 0 this stays null until a row is tapped or the descent sets it. Deeper levels
     * receive it from the Intent and send its id as parentId.
     */
    private VacRegionModel currentRegion;//当前地区
    private String from = "";
    private List<VacRegionModel> regions;// 地区列表
    /**
     * A value of 1 keeps the list hidden and is set by the automatic descent for the instances it
     * opens.
     */
    private int fgShow = 0;//是否显示
    private String childId;//儿童编号
    private int vaccreServe;//提供服务
    private VacRegionModel fetchedRegion;
    /**
     * Message 1 runs loadRegions after loadRegionById has pushed the fetched region. Other codes
     * are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadRegions();//读取
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_region;
    }

    @Override
    public void initViews() {
        from = getIntent().getStringExtra("from");//来自地址
        fgShow = getIntent().getIntExtra("fgShow", 0);
        childId = getIntent().getStringExtra("childId");
        vaccreServe = getIntent().getIntExtra("vaccreServe", 1);//默认1
        if (level == 0) {//第一次进入，level = 0；
            regionStack.clear();
            // Only the first level reads regionId from the Intent. Deeper levels keep the static
            // value their parent left.
            regionId = getIntent().getLongExtra("regionId", 0);
        } else {
            currentRegion = (VacRegionModel) getIntent().getSerializableExtra("RegionModel");//由上一页传入
        }
        TitleBarUtil.setTitle(activity, "医院单位");
        backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
        listView = (ListView) findViewById(R.id.list);
        adapter = new VacRegionAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        LinearLayout titlelayout = (LinearLayout) activity.findViewById(R.id.titlebar);
        // With a starting region the list stays hidden while the region is fetched by id.
        // Otherwise this level's rows are loaded at once.
        if (level == 0 && regionId != 0) {//regionId省份ID
            listView.setVisibility(View.INVISIBLE);
            loadRegionById(regionId);
        } else {
            loadRegions();
        }

        // This overrides any visible state set earlier, but onResume shows the list again whenever
        // regionId is 0.
        if (fgShow == 1) {
            listView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the adapter's region list as set by loadRegions.
                currentRegion = adapter.getRegion(position);
                AppLogger.error(getClassName(), "mRegionModel" + currentRegion.toString());
                if (!currentRegion.getIsLast()) {//非末级，进入下一级
                    // level is raised before the start, so the new instance builds a parentId
                    // query from the tapped region. onDestroy lowers it when that instance closes.
                    level++;//递增
                    Intent intent = new Intent(DoctorProvinceActivity.this, DoctorProvinceActivity.class);
                    intent.putExtra("from", from);
                    intent.putExtra("RegionModel", currentRegion);
                    intent.putExtra("childId", childId);
                    intent.putExtra("vaccreServe", vaccreServe);
                    // Both branches use request code 2, which onActivityResult relies on to pass a
                    // chosen District back.
                    startActivityForResult(intent, 2);
                } else {//末级
                    appController.setVacRegionLocation(currentRegion);// 全局保存必选择的地区Location
                    Intent intent = new Intent();
                    intent = new Intent(DoctorProvinceActivity.this, DoctorLocationActivity.class);
                    intent.putExtra("from", from);
                    intent.putExtra("childId", childId);
                    intent.putExtra("vaccreServe", vaccreServe);
                    startActivityForResult(intent, 2);
                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 2 carrying a non-null District is passed on. The same Intent becomes
        // this instance's result and the instance finishes, so each level relays it to the one
        // below until the chain unwinds.
        if (resultCode == 2) {
            VacLocationModel mDistrict = (VacLocationModel) data.getSerializableExtra("District");
            AppLogger.info("Valacation", "mDistrict:" + mDistrict);
            if (mDistrict != null) {
                setResult(2, data);//返回给上页方法setResult,结束当前页
                finish();
            }
        }

    }

    /**
     * Back presses go through unchanged and close one level, after which onDestroy lowers level.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载地区
     */
    private void loadRegions() {
        // Each call creates a new list, so rows never accumulate from an earlier call.
        regions = new ArrayList<VacRegionModel>();
        String json = null;
        // If the query is null or empty because building it failed, the request is skipped and the
        // adapter keeps its old rows.
        json = buildRegionQuery(json);
        if (TextTool.isNotEmpty(json)) {
            InitAsyncHttp.post(new AsyncHttpClient(), context, "/region/query", json, new MyAsyncHttpResponseHandler(context, "/region/query", json) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Gson gson = new Gson();
                    String result = new String(responseBody);
                    ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context, result);
                    if (apiResult.isSuccess()) {
                        String dataString = apiResult.getDataString();
                        try {
                            JSONObject object = new JSONObject(dataString);
                            JSONArray mArray = object.getJSONArray("data");
                            VacRegionModel region;
                            boolean leaf;
                            // Each entry is mapped with Gson, then isLeaf is read from the raw
                            // JSON and set explicitly. A missing isLeaf throws and lands in the
                            // catch below, before setRegions runs.
                            for (int i = 0; i < mArray.length(); i++) {
                                region = new VacRegionModel();
                                AppLogger.error(getClassName(), "mArray.get(i).toString() = " + mArray.get(i).toString());
                                region = gson.fromJson(mArray.getJSONObject(i).toString(), VacRegionModel.class);
                                leaf = mArray.getJSONObject(i).getBoolean("isLeaf");
                                AppLogger.error(getClassName(), leaf + "");
                                region.setIsleaf(leaf);
                                AppLogger.error(getClassName(), "data = " + region.toString());
                                regions.add(region);
                            }
                            adapter.setRegions(regions);
                            // The automatic descent runs while level is at most regionStack size
                            // minus 2, opening the region at index level as the next hidden level
                            // with request code 1. For example, with five stacked regions, levels
                            // 0 to 3 descend and level 4 shows its list. In every other case the
                            // list is shown and regionId is cleared, which ends the descent for
                            // all instances.
                            if (regionId != 0) {
                                if (level <= (regionStack.size() - 2)) {
                                    currentRegion = regionStack.get(level);
                                    // These four ids stop the descent at this level and show its
                                    // list, just as running out of stacked regions does.
                                    if (currentRegion.getId() == 28643 || currentRegion.getId() == 28661 || currentRegion.getId() == 28669 || currentRegion.getId() == 28642) {
                                        listView.setVisibility(View.VISIBLE);
                                        regionId = 0;
                                    } else {
                                        // level is raised before the child starts, as a tap would
                                        // do, so the child queries by parentId and onDestroy
                                        // balances the count.
                                        level++;
                                        Intent intent = new Intent(DoctorProvinceActivity.this, DoctorProvinceActivity.class);
                                        intent.putExtra("RegionModel", currentRegion);
                                        intent.putExtra("childId", childId);
                                        intent.putExtra("fgShow", 1);
                                        intent.putExtra("vaccreServe", vaccreServe);
                                        startActivityForResult(intent, 1);
                                    }
                                } else {
                                    listView.setVisibility(View.VISIBLE);
                                    regionId = 0;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure during the descent ends it and makes the list
                            // visible, so the screen is not left blank.
                            if (regionId != 0) {
                                listView.setVisibility(View.VISIBLE);
                                regionId = 0;
                            }
                            Toast.makeText(context, "获取不到信息...", Toast.LENGTH_SHORT).show();
                        }

                        AppLogger.error(getClassName(), "datas.size" + regions.size());
                    } else {
                        // A failed API result shows its message and closes this level on confirm.
                        // An empty message shows nothing and leaves the screen as it is.
                        if (!apiResult.getMsg().isEmpty()) {
                            DialogUtil.showMessageDialog(context, apiResult.getMsg(), "确定", new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    finish();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The body and the error are each logged when present. The toast appears only
                    // when an error object is passed.
                    if (responseBody != null) {
                        String param = new String(responseBody);
                        AppLogger.error(getClassName(), "param" + param);
                    }
                    if (error != null) {
                        String param2 = error.toString();
                        AppLogger.error(getClassName(), "param2" + param2);
                        Toast.makeText(context, "获取不到信息...", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            AppLogger.error(getClassName(), "json is null");
        }
    }

    /**
     * 加载地区
     *
     * @param id
     */
    private void loadRegionById(final long id) {
        // All values are sent as strings, and a null childId is concatenated into the text "null".
        Map map = new HashMap();
        map.put("id", id + "");
        map.put("vaccreServe", vaccreServe + "");
        map.put("childId", childId + "");
        Gson gson = new Gson();
        String json = gson.toJson(map);
        InitAsyncHttp.post(new AsyncHttpClient(), context, "/region/query", json, new MyAsyncHttpResponseHandler(context, "/region/query", json) {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);

                // An empty body is ignored, which leaves the list hidden.
                if (TextTool.isNotEmpty(result)) {
                    ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context, result);
                    if (apiResult.isSuccess()) {
                        String dataString = apiResult.getDataString();
                        AppLogger.info("province", "dataString: " + dataString);
                        try {
                            Gson gson = new Gson();
                            JSONObject object = new JSONObject(dataString);
                            JSONArray mArray = object.getJSONArray("data");
                            // Only the first entry is used. An empty array throws and is caught,
                            // and the catch loads this level's list instead.
                            fetchedRegion = gson.fromJson(mArray.getJSONObject(0).toString(), VacRegionModel.class);
                            // The region is inserted at the front, and loadRegions is then run
                            // through handler message 1 rather than called directly.
                            regionStack.add(0, fetchedRegion);
                            Message msg = Message.obtain();
                            msg.what = 1;
                            handler.sendMessage(msg);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppLogger.info("province", "erro: " + e.getMessage());
                            // regionId is cleared first so that the loadRegions call below shows a
                            // plain list instead of attempting the descent.
                            regionId = 0;
                            listView.setVisibility(View.VISIBLE);
                            Toast.makeText(context, "获取不到信息...", Toast.LENGTH_SHORT).show();
                            loadRegions();
                        }
                    } else {
                        if (!apiResult.getMsg().isEmpty()) {
                            DialogUtil.showMessageDialog(context, apiResult.getMsg(), "确定", new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    finish();
                                }
                            });
                        }
                    }
                }

            }
        });
    }

    /**
     * The argument only serves as a default and is returned unchanged if building the JSON throws.
     */
    private String buildRegionQuery(String json) {
        try {
            // Level 0 asks for every region of level 1 through the levels key, sent as the string
            // "1". Deeper levels ask for the children of currentRegion by parentId.
            int rLevel = level + 1;
            if (level == 0) {
                json = new JSONStringer()
                        .object().key("levels").value(rLevel + "")
                        .key("vaccreServe").value(vaccreServe + "").key("childId").value(childId + "")
                        .endObject().toString();
            } else {
                // The cast to int keeps only the low 32 bits of the long id.
                int id = (int) currentRegion.getId();

                json = new JSONStringer()
                        .object().key("parentId").value(id)
                        .key("vaccreServe").value(vaccreServe + "").key("childId").value(childId + "")
                        .endObject().toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // This keeps level in step with the open instances, and the guard stops it going below 0.
        if (level > 0)
            level--;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The list is shown once regionId is 0, which covers instances returned to after the
        // descent ended and those created with fgShow 1.
        if (regionId == 0) {
            listView.setVisibility(View.VISIBLE);
        }
        if (level > 1) {
        }
        super.onResume();
    }


}
