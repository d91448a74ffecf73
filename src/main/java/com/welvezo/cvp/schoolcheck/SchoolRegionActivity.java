/*
 * Lets the user pick a city region and returns it to the caller with result code 2. initViews
 * reads childId, binds an adapter over cityList and requests the last valid region record for that
 * child. The response fills cityList with one CityRegionsList per city. Picking a city stores it
 * in preferences and returns its first region. The change-city button opens ChangeCityActivity and
 * forwards its District result unchanged.
 */
package com.welvezo.cvp.schoolcheck;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.remind.ChangeCityActivity;
import com.welvezo.cvp.adapter.CityRegionAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.CityRegionsList;
import com.welvezo.cvp.entity.RegionList;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolRegionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Also passed to the adapter and sent as the "from" extra to ChangeCityActivity.
     */
    private String logTag = "SchoolRegionActivity";

    private ImageButton backButton;
    private ScrollView scrollView;
    private ListViewForScrollView cityListView ;
    private CityRegionAdapter cityAdapter;
    private Button changeCityButton;

    /**
     * Shared with the adapter. The query response appends to it, and it is never cleared.
     */
    private List<CityRegionsList> cityList = new ArrayList<CityRegionsList>();
    private String childId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_school_check_region;
    }

    private void loadChildId(){
        Intent intent = getIntent();
        childId = intent.getStringExtra("childId");
    }


    @Override
    public void initViews() {
        TitleBarUtil.setTitle(activity, "选择区域");
        backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);

        loadChildId();
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        cityListView = (ListViewForScrollView) findViewById(R.id.lv_city_list);
        changeCityButton = (Button) findViewById(R.id.btn_change_city);
        cityAdapter = new CityRegionAdapter(context, cityList, logTag);
        cityListView.setAdapter(cityAdapter);

        // Started after the adapter is attached, so the response fills the list the adapter
        // already shows.
        queryLastValidRecord();
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        changeCityButton.setOnClickListener(this);
        cityAdapter.setOnRegionSelectedListener(new CityRegionAdapter.OnRegionSelectedListener() {
            @Override
            public void onRegionSelected(View v, CityRegionsList CityRegionsList) {
                saveSelectedCity(CityRegionsList);
                RegionList mDistrict = new RegionList();
                // A city with no regions returns a new, empty RegionList, so the result always
                // carries a District extra.
                if(CityRegionsList.getRegionLists().size() > 0){
                    mDistrict = CityRegionsList.getRegionLists().get(0);
                }
                Intent intent = new Intent();
                intent.putExtra("District", mDistrict);
                // Result code 2 is also the code forwarded from ChangeCityActivity, so the caller
                // gets both paths the same way.
                setResult(2, intent);
                finish();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_ib_left:
                finish();
                break;
            case R.id.btn_change_city:
                Intent intent = new Intent(getApplicationContext(), ChangeCityActivity.class);
                intent.putExtra("childId", childId);
                intent.putExtra("from", logTag);
                // Request code 2; onActivityResult checks only the result code.
                startActivityForResult(intent, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Sends childId as userId; string concatenation turns a missing childId into the text "null".
     * Each regionlist entry supplies cityId, cityName and a "regions" string. That string is
     * parsed as a JSON array and mapped by Gson into RegionList objects.
     */
    private void queryLastValidRecord() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", "" + childId);
        String json = new Gson().toJson(map);
        InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/region/queryLastValldrecrod", json, new MyAsyncHttpResponseHandler(context, "/region/queryLastValldrecrod", json) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                AppLogger.info(logTag, "Success : " + new String(responseBody));

                if (TextTool.isNotEmpty(result)) {
                    ApiCallResult<Object> commonApiResult = ApiManagerUtil.getCommonApiResult(context, result);
                    if (commonApiResult.isSuccess()) {
                        String data = commonApiResult.getDataString();
                        try{
                            JSONObject jsonObject = new JSONObject(data);
                            JSONArray regionlistJsonArray = jsonObject.getJSONArray("regionlist");
                            for(int i=0; i < regionlistJsonArray.length(); i++){
                                CityRegionsList cityRegionsList = new CityRegionsList();
                                JSONObject regionObject = regionlistJsonArray.getJSONObject(i);
                                cityRegionsList.setCityId(regionObject.getString("cityId"));
                                cityRegionsList.setCityName(regionObject.getString("cityName"));
                                String region = regionObject.getString("regions");
                                JSONArray regionJsonArray = new JSONArray(region);
                                List<RegionList> cityRegionList = new Gson()
                                        .fromJson(regionJsonArray.toString(),
                                                new TypeToken<List<RegionList>>() {
                                                }.getType());
                                cityRegionsList.setRegionLists(cityRegionList);
                                cityList.add(cityRegionsList);
                            }
                            // Called once after the loop. If a JSONException stops the loop part
                            // way, cities appended before it stay in cityList and the adapter is
                            // not refreshed.
                            cityAdapter.setCities(cityList);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    } else if (!commonApiResult.getMsg().isEmpty()) {
                        // A failed result with a message shows a dialog whose button closes this
                        // screen. A failed result with an empty message shows nothing.
                        DialogUtil.showMessageDialog(context, commonApiResult.getMsg(), "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 2 with a non-null District is passed on. The same intent becomes this
        // screen's result, so the caller reads District just as after a direct pick.
        if (resultCode == 2) {
            RegionList mDistrict = (RegionList) data.getSerializableExtra("District");
            AppLogger.info("Valacation", "mDistrict:" + mDistrict);
            if (mDistrict != null) {
                setResult(2, data);
                finish();
            }
        }
    }

    /**
     * Stores a one-element list as JSON under "school_check_city", overwriting any earlier choice.
     */
    private void saveSelectedCity(CityRegionsList cityRegionsList) {
        List<CityRegionsList> cities = new ArrayList<CityRegionsList>();
        cities.add(cityRegionsList);
        PrefsUtil.putString(context, "school_check_city", AppUtil.toJson(cities));
    }
}
