/*
 * Shows the vaccination sites available for the child, plus a list of cities for choosing a site
 * elsewhere. Both lists start from the "mVacLocationModel" and "cityList" extras and are then
 * replaced by a /company/queryCompanyForInoculation response. Picking a site posts
 * /vaccreServe/setVaccCompany and, on success, moves the "1" flag to that site. Picking a district
 * or pressing next opens VacLocationActivity or ChangeCityActivity with request code 2. A code-2
 * result carrying "District" is passed to this screen's caller and triggers a reload.
 */
package com.welvezo.cvp.activity.remind;

import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.main.VacLocationActivity;
import com.welvezo.cvp.adapter.CityRegionAdapter;
import com.welvezo.cvp.adapter.VacLocationAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.CityRegionsList;
import com.welvezo.cvp.entity.RegionList;
import com.welvezo.cvp.entity.VacLocationModel;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.map.VacLocationMap;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentPlaceActivity extends BaseActivity {

	
    private ListViewForScrollView placeListView;
    private VacLocationAdapter placeAdapter;
    private Intent resultIntent;
    private long regionId;
    private LinearLayout rootLayout;
	private View divider1, divider2;
	private ListViewForScrollView cityListView;
	private CityRegionAdapter cityAdapter;
	private ScrollView scrollView;
	/**
	 * Copy of locationsList that the adapter shows at start and after each reload, so the adapter
	 * holds a list separate from the one the response refills.
	 */
	List<VacLocationModel> locationsListTemp = new ArrayList<VacLocationModel>();
	private List<VacLocationModel> locationsList = new ArrayList<VacLocationModel>();
	private String childId = "0";// 孩子ID
	private List<CityRegionsList> cityList = new ArrayList<CityRegionsList>();
    @Override
    public int getLayoutId() {
        return R.layout.activity_recent_place;
    }

    @Override
    public void initViews() {

    	// Both list extras are read before the adapters are built, because the adapters are
    	// created over these lists.
    	regionId = getIntent().getLongExtra("regionId", 0);
		childId = getIntent().getStringExtra("childId");
		cityList = (List<CityRegionsList>) getIntent().getSerializableExtra("cityList");
		locationsList = (List<VacLocationModel>) getIntent().getSerializableExtra("mVacLocationModel");
		resultIntent = new Intent();
		
		//设置头部
		TitleBarUtil.setTitle(activity, "更换接种医院");
        // Back closes the screen and applies transition 2 after finish.
        TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				ActivityTransitionUtil.overridePageTransition(2, activity);
			}
		});
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		scrollView = (ScrollView) findViewById(R.id.sv_recent_place);
		
		//设置下一步按钮。
	    Button next = (Button) findViewById(R.id.next_step);
	    next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the city picker in its nearby-site mode, which queries only Beijing
				// regions and uses the "history_city" key that saveToHistory here also writes.
				Intent intent = new Intent(getApplicationContext(), ChangeCityActivity.class);
				intent.putExtra("regionId", regionId);
				intent.putExtra("childId", childId);
				intent.putExtra("from", "RecentPlaceActivity");
				startActivityForResult(intent,2);
			}
		});
	    
	    //就近地点
		placeListView = (ListViewForScrollView) findViewById(R.id.lv_place);
		initData12();
		placeAdapter = new VacLocationAdapter(context, "RecentPlaceActivity", rootLayout, activity);
		placeListView.setAdapter(placeAdapter);

		//设置选择医院的回调。
		placeAdapter.setListener(new VacLocationAdapter.OnSelectionChangeListener() {

			@Override
			public void onSelectionChanged(int newPosition, int oldPosition) {

				// The chosen site becomes this screen's result at once, before the server answers.
				// submitCompanySelection posts the choice and updates the flags later.
				VacLocationModel temp = placeAdapter.getLocation(newPosition);
				String companyId = "" + temp.getId();
				submitCompanySelection(companyId, newPosition, oldPosition);
				Intent intent = new Intent();
				intent.putExtra("District", temp);
				setResult(2, intent);
				
				// For a site that serves vaccination and is not marked "out of hospital", the
				// current regionId is stored on it and the adapter is given the temp list again so
				// the row redraws.
				if(temp.getIsVaccreServe() == true && !"out of hospital".equals(temp.getCommets())) {
					temp.setMyRegionIdLocalHost(regionId);
					placeAdapter.setLocations(locationsListTemp);
				}
			}
		});

		//设置是否隐藏分割线
		divider1 = findViewById(R.id.view_line1);
		divider2 = findViewById(R.id.view_line2);
		cityListView = (ListViewForScrollView) findViewById(R.id.lv_city_list);
		cityAdapter = new CityRegionAdapter(context, cityList, "RecentPlaceActivity");
		cityListView.setAdapter(cityAdapter);
		// Copies the sites from the extra into the adapter's list. Dividers appear only when the
		// extras hold at least one city, and nothing hides them later.
		locationsListTemp.addAll(locationsList);
		placeAdapter.setLocations(locationsListTemp);
		cityAdapter.setCities(cityList);
		if(cityList.size()>0){
			divider1.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
		}
		// Refreshes both lists from the server; the extras fill the screen only until it answers.
		loadCompanyPlaces();
    }
   
    @Override
	public void initData() {
        
        //初始化ListView的点击事件
        placeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VacLocationModel temp = placeAdapter.getLocation(position);
				//点击显示地图。
				Intent intent = new Intent(RecentPlaceActivity.this, VacLocationMap.class);
				intent.putExtra("VacLocation", temp);
				startActivity(intent);
			}
		});

        //设置城市列表内监听事件。点击跳转到非就近地点显示。
        cityAdapter.setOnRegionSelectedListener(new CityRegionAdapter.OnRegionSelectedListener() {

			@Override
			public void onRegionSelected(View v, CityRegionsList obj) {
				// History is saved before the empty check, so a city with no districts is still
				// remembered but opens nothing.
				saveToHistory(obj);//保存到历史城市
				if (obj.getRegionLists().isEmpty()) {
					return;
				}
				if (obj.getRegionLists().size() > 0) {// 暂时传第一个
					appController.setRegion(obj.getRegionLists().get(0));
				}
				Intent intent = new Intent();
				intent = new Intent(RecentPlaceActivity.this, VacLocationActivity.class);
				intent.putExtra("cityName", obj.getRegionLists().get(0).getName());
				intent.putExtra("from", "RecentPlaceActivity");
				intent.putExtra("childId",childId);
				intent.putExtra("regionId",obj.getRegionLists().get(0).getId());
				startActivityForResult(intent, 2);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Unlike ChangeCityActivity, this screen also reloads its lists and scrolls to the top, so
		// the newly set site shows with its flag.
		if (resultCode == 2) {
			VacLocationModel mDistrict = (VacLocationModel) data.getSerializableExtra("District");
			AppLogger.info("Valacation", "mDistrict:" + mDistrict);
			if (mDistrict != null) {
				setResult(2, data);
				loadCompanyPlaces();//如果返回的请求正确，则再次请求
				scrollView.smoothScrollTo(0, 0);
			}
		}
	}
	
	private void initData12() {

	}
	//所有数据都要从服务端来。
	private void loadCompanyPlaces() {
		// The child's id is sent as "userId". The response's data string must be an object holding
		// a nested "data" JSON string with a "company" array, plus a "regionlist" array of cities
		// in the same shape ChangeCityActivity parses.
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", "" + childId);
		Gson gson = new Gson();
		final String jsonStr = gson.toJson(map);
		InitAsyncHttp.post(new AsyncHttpClient(), context, "/company/queryCompanyForInoculation", jsonStr, new MyAsyncHttpResponseHandler(context, "/company/queryCompanyForInoculation", jsonStr) {

			@Override
			public void onStart() {
				AppLogger.info("RecentPlaceActivity", "post is Starting");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				AppLogger.info("RecentPlaceActivity", "Success queryCompanyForInoculation:" +  new String(arg2));
				String responce = new String(arg2);
				if(TextTool.isNotEmpty(responce)){
					ApiCallResult<Object> reader = ApiManagerUtil.getCommonApiResult(context, responce);
					if(reader.isSuccess()){
						try {
							JSONObject dataObject = new JSONObject(reader.getDataString());
							AppLogger.info("getCompanyId",  "obj.data:" + dataObject.getString("data"));
							JSONObject Object2 = new JSONObject(dataObject.getString("data"));
							JSONArray array = new JSONArray(Object2.getString("company"));
							// Both site lists are cleared and refilled with the same items in the
							// same order, so adapter positions still index locationsList in
							// submitCompanySelection.
							locationsList.clear();
							Gson gson = new Gson();
							List<VacLocationModel> businessList = gson.fromJson(array.toString(),new TypeToken<List<VacLocationModel>>() {}.getType());
							locationsList.addAll(businessList);
							locationsListTemp.clear();
							locationsListTemp.addAll(locationsList);
							placeAdapter.setLocations(locationsListTemp);
							
							JSONArray array1 = new JSONArray(dataObject.getString("regionlist"));
							// Cleared in place because the city adapter was built over this list
							// object.
							cityList.clear();
							for (int i = 0; i < array1.length(); i++) {
								//创建每一个可选择城市
								CityRegionsList cityRegionEntity = new CityRegionsList();
								JSONObject jsonObject = array1.getJSONObject(i);
								cityRegionEntity.setCityId(jsonObject.getString("cityId"));
								cityRegionEntity.setCityName(jsonObject.getString("cityName"));
								JSONArray array2 = new JSONArray(jsonObject.getString("regions"));
								Gson regionGson = new Gson();
								List<RegionList> regions = regionGson.fromJson(array2.toString(), new TypeToken<List<RegionList>>() {
								}.getType());
								cityRegionEntity.setRegionLists(regions);
								cityList.add(cityRegionEntity);
							}
							cityAdapter.setCities(cityList);
							if(cityList.size()>0){
								divider1.setVisibility(View.VISIBLE);
								divider2.setVisibility(View.VISIBLE);
							}
							
						} catch (JSONException e) {
							// Errors are only logged; any list cleared before the failing step
							// stays empty or partly filled.
							AppLogger.error(getClassName(), "行政区域信息解析失败:" + e.toString());
						}
					}
				}else{
					AppLogger.error("RecentPlaceActivity", "resqonce is null");
				}
			}

		});
	}
	
	// 保存选择社区信息到历史界面
	private void saveToHistory(CityRegionsList city) {
		// Replaces the stored history with this one city under "history_city", the same key
		// ChangeCityActivity reads and clears when opened from this screen.
		List<CityRegionsList> historical = new ArrayList<CityRegionsList>();
		historical.add(city);
		PrefsUtil.putString(context,"history_city", AppUtil.toJson(historical));
	}
   
	/**
	 * The positions come from the adapter's selection callback and are used only if the server
	 * accepts; a progress dialog covers the request.
	 */
	private void submitCompanySelection(String companyId, final int newPosition, final int oldPosition) {

		String params = buildCompanyParams(companyId);
		AppLogger.info("", "jsonStr : " + params);

		InitAsyncHttp.post(new AsyncHttpClient(), context, "/vaccreServe/setVaccCompany", params, new MyAsyncHttpResponseHandler(context, "/vaccreServe/setVaccCompany", params) {

			@Override
			public void onStart() {
				AppLogger.error("RecentPlaceActivity", "post is Starting");
				DialogManager.showProgress(context);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String content = new String(arg2);
				DialogManager.dismissCurrent();
				if (TextTool.isNotEmpty(content)) {

					AppLogger.error(getClassName(), "Success:" + content);

					ApiCallResult<Object> reader = ApiManagerUtil.getCommonApiResult(context, content);
					// Flags change only when the server accepts the selection.
					// "1" marks the new site and "0" the previous one. A negative
					// oldPosition means no previous site. Positions index locationsList, which the
					// adapter shows from here on.
					if (reader.isSuccess()) {
						locationsList.get(newPosition).setHosflag("1");
						if (oldPosition >= 0) {
							locationsList.get(oldPosition).setHosflag("0");
						}
						placeAdapter.setLocations(locationsList);
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				DialogManager.dismissCurrent();
			}

		});
	}
	
	/**
	 * Serializes companyId and childId into a flat JSON object of strings. For example, companyId
	 * "15" and childId "7" give {"companyId":"15","childId":"7"}, and the key order may vary with
	 * the HashMap.
	 */
	private String buildCompanyParams(String companyId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("companyId", companyId);
		params.put("childId", "" + childId);
		Gson gson = new Gson();
		return gson.toJson(params);
	}
    

}
