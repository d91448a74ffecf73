/*
 * Lets the user pick a city or district, either as a result for a school-selection caller or as
 * the first step of choosing a vaccination site. initViews reads the caller's extras, binds the
 * views and posts /region/queryList. The parsed cities fill cityList, which the adapter shows.
 * initData wires the adapter's two click callbacks, and onResume reloads a one-entry history from
 * preferences under a key chosen by the "from" extra. Each pick is saved to that history first,
 * then either returned with result code 2 or forwarded to VacLocationActivity, whose code-2 result
 * is passed back through onActivityResult.
 */
package com.welvezo.cvp.activity.remind;

import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.main.VacLocationActivity;
import com.welvezo.cvp.adapter.CityRegionAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.CityRegionsList;
import com.welvezo.cvp.entity.RegionList;
import com.welvezo.cvp.entity.VacLocationModel;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.DynamicTagFlowLayout;
import com.welvezo.cvp.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCityActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed as the "from" extra to VacLocationActivity and as the adapter's caller tag, so it
     * names this screen to both.
     */
    private String logTag = "ChangeCityActivity";

    private ListViewForScrollView cityListView;
    private CityRegionAdapter cityAdapter;

    private ImageButton backButton, clearHistoryButton;

    private LinearLayout historyLayout;

    private DynamicTagFlowLayout historyTagLayout;

    /**
     * Filled by loadCityList; the adapter was built over this same list and is given it again
     * after parsing.
     */
    private List<CityRegionsList> cityList = new ArrayList<CityRegionsList>();
    /**
     * Replaced from preferences on every onResume and by the clear button.
     */
    private List<CityRegionsList> historyList = new ArrayList<CityRegionsList>();
    private View dividerLine;
    private long regionId;
    /**
     * Overwritten by the "childId" extra in loadIntentExtras, so this default holds only before
     * initViews runs.
     */
    private String childId = "0";// 孩子ID
    private int vaccreServe;
    /**
     * Picks the preference key for history and the branch taken after a pick:
     * "SchoolRegionActivity" returns a result, and any other value opens VacLocationActivity.
     */
    private String fromPage = "";
    private Context context12;
    private ScrollView scrollView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_city;
    }

    // 获取传递的参数
    private void loadIntentExtras() {
        Intent intent = getIntent();
        regionId = intent.getLongExtra("regionId", 0);
        childId = intent.getStringExtra("childId");
        vaccreServe = intent.getIntExtra("vaccreServe", 1);
        fromPage = intent.getStringExtra("from");
    }

    @Override
    public void initViews() {
        context12 = this;
        loadIntentExtras();

        TitleBarUtil.setTitle(activity, "选择城市");
        backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);


        clearHistoryButton = (ImageButton) findViewById(R.id.ib_city_history_clear);
        cityListView = (ListViewForScrollView) findViewById(R.id.lv_city_list);

        historyLayout = (LinearLayout) findViewById(R.id.ll_history_choose);
        historyTagLayout = (DynamicTagFlowLayout) findViewById(R.id.fl_city_history_choose);
        dividerLine = findViewById(R.id.view_line);
        // Stays hidden until the city list parses successfully.
        dividerLine.setVisibility(View.GONE);

        cityAdapter = new CityRegionAdapter(context12, cityList, logTag);
        cityListView.setAdapter(cityAdapter);

        scrollView = (ScrollView) findViewById(R.id.sv_change_city);
        // Scrolls to the top so that the history tags and the list start in view.
        scrollView.smoothScrollTo(0, 0);

        // Called after the adapter exists, because the success callback refreshes it.
        loadCityList();
    }

    //初始化数据，主要包括拿到控件的监听器的事件操作。
    @Override
    public void initData() {
        // Attached here, after initViews has created the buttons and adapter these listeners use.
        backButton.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);

        cityAdapter.setOnRegionSelectedListener(new CityRegionAdapter.OnRegionSelectedListener() {

            @Override
            public void onRegionSelected(View v, CityRegionsList obj) {
                // A district pick saves the whole city as history and then uses only its first
                // district. With no districts, temp stays an empty RegionList, so the result
                // carries its blank name and id.
                saveToHistory(obj);
                RegionList temp = new RegionList();
                if (obj.getRegionLists().size() > 0) {
                    temp = obj.getRegionLists().get(0);
                }
                // For the school caller, the district goes back as the "District" extra with
                // result code 2 and this screen closes. Otherwise the district becomes the app's
                // global region and VacLocationActivity opens with request code 2.
                if (fromPage.equals("SchoolRegionActivity")) {
                    //如果是选择学校的模块,创建intent对象
                    Intent intent = new Intent();
                    intent.putExtra("District", temp);
                    setResult(2, intent);
                    finish();
                } else {
                    //如果是选则城市的模块，设置该城市，放到app全局变量中。
                    if (obj.getRegionLists().size() > 0) {
                        appController.setRegion(obj.getRegionLists().get(0));
                    }
                    Intent intent = new Intent();
                    intent = new Intent(ChangeCityActivity.this, VacLocationActivity.class);
                    intent.putExtra("from", logTag);
                    intent.putExtra("childId", childId);
                    intent.putExtra("cityName", temp.getName());
                    intent.putExtra("regionId", temp.getId());
                    startActivityForResult(intent, 2);
                }

            }
        });

        cityAdapter.setOnEmptyAreaClickListener(new CityRegionAdapter.OnEmptyAreaClickListener() {

            @Override
            public void onEmptyAreaClick(View v, CityRegionsList obj) {
                // A click on the city itself, not on a district, builds a RegionList from the
                // city's own id and name, so callers receive city-level values in the same type.
                saveToHistory(obj);
                RegionList temp = new RegionList();
                temp.setId(obj.getCityId());
                temp.setName(obj.getCityName());
                if (fromPage.equals("SchoolRegionActivity")) {
                    //如果是选择学校的模块,创建intent对象
                    Intent intent = new Intent();
                    intent.putExtra("District", temp);
                    setResult(2, intent);
                    finish();
                } else {
                    //如果是选则城市的模块，设置该城市，放到app全局变量中。
                    appController.setRegion(temp);
                    Intent intent = new Intent();
                    intent = new Intent(ChangeCityActivity.this, VacLocationActivity.class);
                    intent.putExtra("from", logTag);
                    intent.putExtra("childId", childId);
                    intent.putExtra("cityName", obj.getCityName());
                    intent.putExtra("regionId", obj.getCityId());
                    startActivityForResult(intent, 2);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; the clear button wipes the stored history for the current
        // caller.
        switch (v.getId()) {
            case R.id.title_ib_left:
                finish();
                break;
            case R.id.ib_city_history_clear:
                //点击历史记录的清楚按钮，清楚掉记录内容。
                if(fromPage.equals("RecentPlaceActivity")) {//如果是最接近地点更换
                    // An empty string replaces the stored JSON list. The in-memory list and the
                    // tag layout are reset at once, so the screen matches before the next
                    // onResume.
                    PrefsUtil.putString(context12, "history_city", "");
                }else if(fromPage.equals("SchoolRegionActivity")){
                    PrefsUtil.putString(context12, "school_check_city", "");
                }
                historyList = new ArrayList<CityRegionsList>();
                historyTagLayout.setRemindCityChangeHistoryTag(historyList);
                historyTagLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 2 means VacLocationActivity returned a site in "District". The same intent
        // becomes this screen's result, and the caller receives it once this screen finishes.
        if (resultCode == 2) {
            VacLocationModel mDistrict = (VacLocationModel) data.getSerializableExtra("District");
            AppLogger.info("Valacation", "mDistrict:" + mDistrict);
            if (mDistrict != null) {
                // 把mDistrict传递过来
                setResult(2, data);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must match the key that saveToHistory and the clear button use for the same caller,
        // which keeps the nearby-site and school histories apart.
        String key = "";
        if(fromPage.equals("RecentPlaceActivity")) {//如果是最接近地点更换
            key = "history_city";
        }else if(fromPage.equals("SchoolRegionActivity")){//如果该模块是选择学校
            key = "school_check_city";
        }
        // Each tag view holds its CityRegionsList as its tag, which onTagClick reads back.
        historyList = PrefsUtil.getCityRegionsList(context, key);
        historyTagLayout.setRemindCityChangeHistoryTag(historyList);
        // An empty history hides the whole history block. Otherwise the tag listener is set again
        // on each resume.
        if (historyList.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            historyTagLayout.setVisibility(View.VISIBLE);
            historyTagLayout.setOnTagItemClickListener(new DynamicTagFlowLayout.TagClickListener() {

                @Override
                public void onTagClick(View tagView) {
                    // A history tag acts like a district pick: it takes the first district of the
                    // stored city and has the same two outcomes, but history is not saved again.
                    CityRegionsList temp = (CityRegionsList) ((TextView) tagView).getTag();
                    RegionList regionlist = new RegionList();
                    if (temp.getRegionLists().size() > 0) {
                        regionlist = temp.getRegionLists().get(0);
                    }
                    if (fromPage.equals("SchoolRegionActivity")) {
                        //如果是选择学校的模块,创建intent对象
                        Intent intent = new Intent();
                        intent.putExtra("District", regionlist);
                        setResult(2, intent);
                        finish();
                    } else {
                        //如果是选则城市的模块，设置该城市，放到app全局变量中。
                        if (temp.getRegionLists().size() > 0) {
                            appController.setRegion(temp.getRegionLists().get(0));
                        }
                        Intent intent = new Intent();
                        intent = new Intent(ChangeCityActivity.this, VacLocationActivity.class);
                        intent.putExtra("from", logTag);
                        intent.putExtra("childId", childId);
                        intent.putExtra("cityName", regionlist.getName());
                        intent.putExtra("regionId", regionlist.getId());
                        startActivityForResult(intent, 2);
                    }
                }
            });
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Builds a JSON body from the extras and posts it to /region/queryList, with a dialog shown
     * until the response arrives. For example, regionId 12, vaccreServe 1 and childId "5" from the
     * nearby-site screen give isBeijing "1", id "12", vaccreServe "1" and childId "5".
     */
    private void loadCityList() {
        Map<String, String> map = new HashMap<String, String>();
        if(fromPage.equals("RecentPlaceActivity")) {//如果是最接近地点更换
            map.put("isBeijing","1");
        }else if(fromPage.equals("SchoolRegionActivity")){
            map.put("isBeijing", "0");//0：获取全国城市地区，1，只获取北京城市地区
        }
        map.put("id", regionId + "");
        map.put("vaccreServe", vaccreServe + "");
        map.put("childId", childId + "");
        Gson gson = new Gson();
        final String jsonStr = gson.toJson(map);

        InitAsyncHttp.post(new AsyncHttpClient(), context, "/region/queryList", jsonStr, new MyAsyncHttpResponseHandler(context, "/region/queryList", jsonStr) {

            @Override
            public void onStart() {
                super.onStart();
                DialogManager.showMessage(context, "");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = new String(responseBody);
                AppLogger.info(logTag, "Success : " + new String(responseBody));
                DialogManager.dismissCurrent();
                if (TextTool.isNotEmpty(content)) {

                    ApiCallResult<Object> reader = ApiManagerUtil.getCommonApiResult(context, content);
                    // "data" must hold a "regionlist" array whose items carry cityId, cityName and
                    // a "regions" array, which Gson maps to RegionList objects. A JSONException
                    // stops the loop and skips setCities and the divider, leaving the cities
                    // parsed so far in cityList.
                    if (reader.isSuccess()) {

                        String data = reader.getDataString();
                        try {
                            JSONObject dataObject = new JSONObject(data);
                            JSONArray array = dataObject.getJSONArray("regionlist");

                            for (int i = 0; i < array.length(); i++) {
                                //创建每一个可选择城市
                                CityRegionsList cityRegionEntity = new CityRegionsList();
                                JSONObject jsonObject = array.getJSONObject(i);
                                cityRegionEntity.setCityId(jsonObject.getString("cityId"));
                                cityRegionEntity.setCityName(jsonObject.getString("cityName"));
                                JSONArray array2 = new JSONArray(jsonObject.getString("regions"));
                                Gson gson = new Gson();
                                List<RegionList> regions = gson.fromJson(array2.toString(), new TypeToken<List<RegionList>>() {
                                }.getType());
                                cityRegionEntity.setRegionLists(regions);
                                cityList.add(cityRegionEntity);
                            }
                            cityAdapter.setCities(cityList);
                            dividerLine.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (!reader.getMsg().isEmpty()) {
                        DialogUtil.showMessageDialog(context, reader.getMsg(), "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // A network failure only dismisses the dialog, and cityList stays empty.
                DialogManager.dismissCurrent();
            }
        });
    }

    // 保存选择社区信息到历史界面
    private void saveToHistory(CityRegionsList city) {
        if(fromPage.equals("RecentPlaceActivity")) {//如果是最接近地点更换
        }else if(fromPage.equals("SchoolRegionActivity")){
        }
        // The stored history is replaced, not appended, so it holds only the last picked city as a
        // one-element JSON list. Callers other than the two named ones store nothing.
        List<CityRegionsList> historyList = new ArrayList<CityRegionsList>();
        historyList.add(city);
        if(fromPage.equals("RecentPlaceActivity")) {//如果是最接近地点更换
            PrefsUtil.putString(context12, "history_city", AppUtil.toJson(historyList));
        }else if(fromPage.equals("SchoolRegionActivity")){//如果该模块是选择学校
            PrefsUtil.putString(context12, "school_check_city", AppUtil.toJson(historyList));
        }
    }
}
