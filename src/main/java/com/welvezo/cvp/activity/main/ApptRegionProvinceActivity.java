/*
 * Lets the user walk down a region hierarchy with one screen per level. Each level is a new
 * instance of this same activity, stacked above the last, until a region marked last opens
 * VacLocationActivity. The static level records the depth: it goes up before each child launch,
 * goes down in onDestroy when an instance finishes, and decides whether the request asks for the
 * top level or for the children of a parentId. When a nonzero regionId is given at level 0,
 * loadRegionById fetches that region into the static regionStack, and loadRegions then may open
 * hidden child screens from that stack. A result code 2 that carries a "District" is handed back
 * down the stack, closing each screen.
 */
package com.welvezo.cvp.activity.main;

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

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.VacRegionAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.RegionList;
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

public class ApptRegionProvinceActivity extends BaseActivity {

    private VacRegionModel currentRegion;
    /**
     * Shared by every instance and holds the depth of the current screen, 0 for the first one;
     * being static, it outlives any single screen and changes only through the increments before
     * launches and the decrement in onDestroy.
     */
    public static int level = 0;

    protected ListView listView;
    protected VacRegionAdapter adapter;
    protected ImageView backButton;
    private List<VacRegionModel> regions;

    /**
     * Origin tag passed on to every deeper screen and to the location screen; the value
     * "VacDetailActivity" changes what back does at level 0.
     */
    private String from = "";
    /**
     * Passed on unchanged to every launched screen and into each request as text.
     */
    private String childId;
    private int showFlag = 0;
    /**
     * Region to restore; nonzero only while a restore is in progress, and set back to 0 once the
     * list is shown or parsing fails.
     */
    private static long regionId = 0;
    /**
     * Static stack filled by loadRegionById, cleared whenever a level-0 screen initializes, and
     * indexed by level during a restore.
     */
    private static List<VacRegionModel> regionStack = new ArrayList<VacRegionModel>();
    private int vaccineServe;
    private VacRegionModel parentRegion;
    /**
     * Message 1 reloads the list after loadRegionById has pushed its region, so loadRegions runs
     * on this handler's looper after the stack is updated.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadRegions();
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
        from = getIntent().getStringExtra("from");
        showFlag = getIntent().getIntExtra("fgShow", 0);
        childId = getIntent().getStringExtra("childId");
        // The service value defaults to 1, and fgShow defaults to 0 when the extra is absent.
        vaccineServe = getIntent().getIntExtra("vaccreServe", 1);
        // Only the first screen clears the static stack and reads regionId; deeper screens instead
        // read the parent region whose children they list.
        if (level == 0) {
            regionStack.clear();
            regionId = getIntent().getLongExtra("regionId", 0);
        } else {
            currentRegion = (VacRegionModel) getIntent().getSerializableExtra("RegionModel");
        }
        TitleBarUtil.setTitle(activity, "选择城市");
        backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
        listView = (ListView) findViewById(R.id.list);
        adapter = new VacRegionAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        LinearLayout mLinearLayout = (LinearLayout) activity.findViewById(R.id.titlebar);
        // A restore at the first level hides the list until the stored region has been fetched;
        // otherwise the children load at once.
        if (level == 0 && regionId != 0) {
            listView.setVisibility(View.INVISIBLE);
            loadRegionById(regionId);

        } else {
            loadRegions();
        }

        // Screens launched during a restore get fgShow 1 and start hidden; onResume shows them
        // once regionId is back to 0.
        if (showFlag == 1) {
            listView.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first screen, unless it was opened from VacDetailActivity, back opens
                // AppointmentCalenderActivity instead of closing; onKeyDown applies the same rule
                // to the hardware back key.
                if (level == 0 && !"VacDetailActivity".equals(from)) {
                    Intent intent = new Intent(ApptRegionProvinceActivity.this, AppointmentCalenderActivity.class);
                    startActivity(intent);
                } else {
                    finish();
                }

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentRegion = adapter.getRegion(position);
                AppLogger.error(getClassName(), "mRegionModel" + currentRegion.toString());
                // A region not marked last opens another instance one level deeper; level goes up
                // before the launch, so the child's initViews sees the new depth and builds a
                // parentId query.
                if (!currentRegion.getIsLast()) {

                    level++;
                    Intent intent = new Intent(ApptRegionProvinceActivity.this, ApptRegionProvinceActivity.class);
                    intent.putExtra("from", from);
                    intent.putExtra("RegionModel", currentRegion);
                    intent.putExtra("childId", childId);
                    intent.putExtra("vaccreServe", vaccineServe);
                    startActivityForResult(intent, 2);
                } else {
                    // A last region is stored in appController twice, as the location and as a
                    // RegionList whose id is text; then the location screen opens with the city
                    // name.
                    appController.setVacRegionLocation(currentRegion);
                    RegionList region = new RegionList();
                    region.setId(currentRegion.getId() + "");
                    region.setName(currentRegion.getName());
                    appController.setRegion(region);
                    Intent data = new Intent();
                    Intent intent = new Intent(ApptRegionProvinceActivity.this, VacLocationActivity.class);
                    intent.putExtra("from", from);
                    intent.putExtra("cityName", currentRegion.getName());
                    intent.putExtra("childId", childId);
                    intent.putExtra("vaccreServe", vaccineServe);
                    startActivityForResult(intent, 2);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 with a non-null District is passed on, and the same data intent is
        // returned, so the pick moves down through every stacked instance to the first caller.
        if (resultCode == 2) {
            VacLocationModel mlocationModel = (VacLocationModel) data.getSerializableExtra("District");
            AppLogger.info("Valacation", "mDistrict:" + mlocationModel);
            if (mlocationModel != null) {
                setResult(2, data);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && level == 0 && !"VacDetailActivity".equals(from)) {
            startActivity(new Intent(this, AppointmentCalenderActivity.class));
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void loadRegions() {
        regions = new ArrayList<VacRegionModel>();
        // The argument is only the fallback when JSON building fails; with null, a failure returns
        // null, and the else branch below logs it.
        String json = buildRequestJson(null);
        if (TextTool.isNotEmpty(json)) {
            InitAsyncHttp.post(new AsyncHttpClient(), context, "/region/query", json, new MyAsyncHttpResponseHandler(context, "/region/query", json) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String result = new String(responseBody);

                    Gson gson = new Gson();
                    ApiCallResult<Object> fullResult = ApiManagerUtil.getCommonApiResult(context, result);
                    // A failed call with a non-empty message shows a dialog whose button closes
                    // this screen; an empty message leaves the screen open with an empty list.
                    if (fullResult.isSuccess()) {
                        String dataString = fullResult.getDataString();

                        AppLogger.error(getClassName(), "dataString1: " + dataString);

                        try {
                            JSONObject dataObject = new JSONObject(dataString);
                            JSONArray mArray = dataObject.getJSONArray("data");
                            for (int i = 0; i < mArray.length(); i++) {
                                VacRegionModel mVacRegionModel = new VacRegionModel();
                                AppLogger.error(getClassName(), "mArray.get(i).toString() = " + mArray.get(i).toString());
                                mVacRegionModel = gson.fromJson(mArray.getJSONObject(i).toString(), VacRegionModel.class);
                                AppLogger.error(getClassName(), "" + mArray.getJSONObject(i).getBoolean("isLeaf"));
                                // isLeaf is copied from the raw JSON; the tap handler decides
                                // using getIsLast, which this code never sets.
                                mVacRegionModel.setIsleaf(mArray.getJSONObject(i).getBoolean("isLeaf"));
                                AppLogger.error(getClassName(), "data = " + mVacRegionModel.toString());
                                regions.add(mVacRegionModel);

                            }
                            adapter.setRegions(regions);
                            // while a saved region is being restored, open the next stored level automatically
                            if (regionId != 0) {
                                // Moves ahead automatically only while a stored region lies beyond
                                // this level. With a stack of three at level 0, 0 <= 1 holds and
                                // the region at index 0 is opened. With a stack of one, 0 <= -1
                                // fails and the list is shown at once.
                                if (level <= regionStack.size() - 2) {
                                    currentRegion = regionStack.get(level);
                                    // These four ids stop the walk at this screen and show its
                                    // list instead of going deeper.
                                    if(currentRegion.getId()==28643||currentRegion.getId()==28661||currentRegion.getId()==28669||currentRegion.getId()==28642){
                                        listView.setVisibility(View.VISIBLE);
                                        regionId = 0;
                                    }else{
                                        // The same pre-launch increment as a tap; the child starts
                                        // hidden through fgShow 1 and uses request code 1, while
                                        // onActivityResult acts only on result code 2.
                                        level++;
                                        Intent intent = new Intent(ApptRegionProvinceActivity.this, ApptRegionProvinceActivity.class);
                                        intent.putExtra("RegionModel", currentRegion);
                                        intent.putExtra("childId", childId);
                                        intent.putExtra("fgShow", 1);
                                        intent.putExtra("vaccreServe", vaccineServe);
                                        startActivityForResult(intent, 1);
                                    }
                                } else {
                                    listView.setVisibility(View.VISIBLE);
                                    regionId = 0;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure during a restore ends it, so the list becomes
                            // visible and later resumes keep it shown.
                            if (regionId != 0) {
                                listView.setVisibility(View.VISIBLE);
                                regionId = 0;
                            }
                            Toast.makeText(context, "获取不到信息...", Toast.LENGTH_SHORT).show();
                        }

                        AppLogger.error(getClassName(), "datas.size" + regions.size());
                    } else {
                        if (!fullResult.getMsg().isEmpty()) {
                            DialogUtil.showMessageDialog(context, fullResult.getMsg(), "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
     * Fetches one region by id, sending id, vaccreServe and childId all as strings; a null childId
     * becomes the text "null" through concatenation.
     */
    private void loadRegionById(long regionId) {
        String json;
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", regionId + "");
        param.put("vaccreServe", vaccineServe + "");
        param.put("childId", childId + "");
        Gson gson = new Gson();
        json = gson.toJson(param);

        InitAsyncHttp.post(new AsyncHttpClient(), context, "/region/query", json, new MyAsyncHttpResponseHandler(context, "/region/query", json) {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                if (TextTool.isNotEmpty(result)) {
                    ApiCallResult<Object> callResult = ApiManagerUtil.getCommonApiResult(context, result);
                    if (callResult.isSuccess()) {
                        String dataString = callResult.getDataString();
                        AppLogger.info("province", "dataString: " + dataString);
                        try {
                            Gson gson = new Gson();
                            JSONObject dataObj = new JSONObject(dataString);
                            JSONArray array = dataObj.getJSONArray("data");
                            // Only the first array element is used, and it goes in at index 0 of
                            // the static stack, ahead of anything already there.
                            parentRegion = gson.fromJson(array.getJSONObject(0).toString(), VacRegionModel.class);
                            regionStack.add(0, parentRegion);

                            // loadRegions runs in a later pass of the main loop, after this
                            // callback has returned.
                            Message msg = Message.obtain();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppLogger.info("province", "erro: " + e.getMessage());
                            // On a parse error the restore is dropped: regionId is cleared, the
                            // list is shown, and the normal list for the current level is loaded.
                            ApptRegionProvinceActivity.regionId = 0;
                            listView.setVisibility(View.VISIBLE);
                            Toast.makeText(context, "获取不到信息...", Toast.LENGTH_SHORT).show();
                            loadRegions();
                        }

                    } else {
                        if (!callResult.getMsg().isEmpty()) {
                            DialogUtil.showMessageDialog(context, callResult.getMsg(), "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        }
                    }
                }
            }

        });

    }

    private String buildRequestJson(String param) {
        String json = param;
        try {
            // levels is sent only at level 0, so its value is always "1"; deeper screens query by
            // the chosen region's id instead.
            int levelValue = level + 1;
            if (level == 0) {
                json = new JSONStringer().object().key("levels").value("" + levelValue).key("vaccreServe").value("" + vaccineServe).key("childId").value("" + childId).endObject().toString();
            } else {
                // currentRegion must already be set, either from the RegionModel extra or by a
                // restore step.
                int id = (int) currentRegion.getId();
                json = new JSONStringer().object().key("parentId").value(id).key("vaccreServe").value("" + vaccineServe).key("childId").value("" + childId).endObject().toString();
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
        // This undoes the increment made before each child launch, including launches made during
        // a restore, and never drops below 0. A copy destroyed only to be recreated, as on rotation,
        // keeps its depth.
        if (level > 0 && isFinishing()) {
            level--;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Shows the list on every resume once no restore is pending, including screens that
        // started hidden through fgShow.
        if (regionId == 0)
            listView.setVisibility(View.VISIBLE);
        if (level > 1) {
        }

        super.onResume();
    }
}
