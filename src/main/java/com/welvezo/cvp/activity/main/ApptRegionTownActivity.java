/*
 * Shows the towns under a parent region and passes the user's choice back to the caller. initViews
 * reads the parent VacRegionModel from the "RegionModel" extra, sets up the list and adapter, then
 * calls loadTowns. loadTowns posts {"levels":"3","parentId":id} to /region/query and builds one
 * model per entry of the reply's "data" array, setting its leaf flag from the raw JSON. Tapping a
 * row returns it as "location" with result code 1. A result with code 1 from a screen started here
 * is forwarded upward unchanged, so a choice made deeper in the chain reaches this screen's
 * caller.
 */
package com.welvezo.cvp.activity.main;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.VacRegionAdapter;
import com.welvezo.cvp.entity.VacRegionModel;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ApptRegionTownActivity extends BaseActivity {

	protected ImageView backButton;
	protected ListView listView;
	protected VacRegionAdapter adapter;
	
	/**
	 * Recreated empty on each loadTowns call; the success callback fills it and passes it whole to
	 * the adapter.
	 */
	private List<VacRegionModel> townList;
	/**
	 * Parent region from the launching intent; it must be set before loadTowns runs, because
	 * buildTownQuery reads its id.
	 */
	private VacRegionModel regionModel;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_region;
	}

	@Override
	public void initViews() {
		regionModel = (VacRegionModel)getIntent().getSerializableExtra("RegionModel");
		// A missing "RegionModel" extra makes this toString call throw.
		AppLogger.error(getClassName(), "mRegionModel" + regionModel.toString());
		TitleBarUtil.setTitleResource(activity, R.string.title_region_city).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
		});
		backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
		listView = (ListView)findViewById(R.id.list);
		adapter = new VacRegionAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		// Called only after the adapter is assigned, so the success callback can hand its rows to
		// the adapter.
		loadTowns();
		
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's model goes back to the caller under "location" with result code 1, the
				// same code that onActivityResult forwards.
				VacRegionModel model=adapter.getRegion(position);
				Intent intent=new Intent();
				intent.putExtra("location",model);
		        setResult(1, intent);
				finish();
			}
		});
	}

	
	
	
	/**
	 * 加载乡镇信息
	 * */
	private void loadTowns() {
		townList = new ArrayList<VacRegionModel>();
		// The null argument is only a starting value: buildTownQuery overwrites it on success and
		// returns it unchanged (null) if building the JSON throws.
		String param = buildTownQuery(null);
		if(TextTool.isNotEmpty(param)){
			AppLogger.error(getClassName(), "json:"+param);
			InitAsyncHttp.post(new AsyncHttpClient(), context, "/region/query", param, new MyAsyncHttpResponseHandler(context, "/region/query", param){

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					Gson gson = new Gson();
					String responseBody = new String(arg2);
					String dataString = ApiManagerUtil.getCommonApiResult(context, responseBody).getDataString();
					try {
						// The unwrapped data string must be a JSON object whose "data" key holds
						// the array of towns.
						JSONArray data=new JSONObject(dataString).getJSONArray("data");
						AppLogger.error(getClassName(), data.toString());
						for (int i=0;i<data.length();i++) {
							
							VacRegionModel model=new VacRegionModel();
							// Gson builds the model from the element's JSON; the empty model made
							// on the line above is discarded.
							model=gson.fromJson(data.get(i).toString(), VacRegionModel.class);
							AppLogger.error(getClassName(), data.getJSONObject(i).getBoolean("isLeaf")+"");
							// The leaf flag is read straight from the element's "isLeaf" key and
							// stored with setIsleaf. getBoolean throws if that key is missing,
							// which ends the loop; the rows added so far are kept and shown.
							model.setIsleaf(data.getJSONObject(i).getBoolean("isLeaf"));
							townList.add(model);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					AppLogger.error(getClassName(), "datas.size" + townList.size());
					AppLogger.error(getClassName(), "datas.toString" + townList.toString());
					adapter.setRegions(townList);
				}
				
			    @Override
			    public void onFailure(int statusCode, Header[] headers,
		                      byte[] bodyBytes,
		                      Throwable error) {
			        if(bodyBytes != null) {
			            String param = new String(bodyBytes);
			            AppLogger.error(getClassName(), "param" + param);
			        }
			        if(error != null) {
			            String param = error.toString();
			            AppLogger.error(getClassName(), "param2" + param);
			            Toast.makeText(context, param, Toast.LENGTH_SHORT).show();
			        }
			    }

			});
		}else{
			// Reached when no query string could be built; nothing is sent and the list stays
			// empty.
			AppLogger.error(getClassName(), "json is null");
		}
	}
	
	/**
	 * 构造查询条件
	 */
	private String buildTownQuery(String param) {
		 // The parent id is narrowed to int before it is written into the query.
		 int mParentId=(int)regionModel.getId();
		 try {
				// The level goes out as a string and the id as a number, e.g. parent id 5 gives
				// {"levels":"3","parentId":5}.
				param = new JSONStringer().object().key("levels").value(""+3).key("parentId").value(mParentId).endObject().toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return param;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			 Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only code 1 is handled. The returned intent's "location" is copied into a new result
		// with the same code, and this screen closes; any other code leaves it open.
		if(resultCode == 1){
			//获取参数
			VacRegionModel location=(VacRegionModel) data.getSerializableExtra("location");
			//构造intent
			Intent intent=new Intent();
			intent.putExtra("location",location);
			setResult(resultCode, intent);
			finish();
		}
	}
	
	
}
