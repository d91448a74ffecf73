/*
 * Shows the streets under a parent region so the user can pick one. loadStreets reads the parent
 * VacRegionModel from the "RegionModel" extra and builds a JSON query with levels "4" and the
 * parent's id as parentId. It posts the query to /region/query and fills the adapter from the
 * "data" array of the reply. Tapping a row sends the chosen model back as the "location" extra
 * with result code 1 and closes the screen; the back button just closes it.
 */
package com.welvezo.cvp.activity.main;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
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

public class ApptRegionStreetActivity extends BaseActivity {

	protected ImageView backButton;
	protected ListView listView;
	protected VacRegionAdapter adapter;
	
	/**
	 * Rebuilt as an empty list on each loadStreets call, then filled by the success callback and
	 * handed to the adapter as a whole.
	 */
	private List<VacRegionModel> streetList;
	/**
	 * Parent region received from the launching screen; only its id is used, as parentId in the
	 * query.
	 */
	private VacRegionModel regionModel;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_region;
	}

	@Override
	public void initViews() {
		loadStreets();
		TitleBarUtil.setTitleResource(activity, R.string.title_region_city);
		backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
		listView = (ListView)findViewById(R.id.list);
		adapter = new VacRegionAdapter(getApplicationContext());
		listView.setAdapter(adapter);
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
				VacRegionModel model=adapter.getRegion(position);
				Intent intent=new Intent();
				intent.putExtra("location",model);
		        setResult(1, intent);
				finish();
			}
		});
	}

	
	
	
	/**
	 * 加载街道信息
	 * */
	private void loadStreets() {
		streetList = new ArrayList<VacRegionModel>();
		// The extra must be present: the next line calls toString on it, so a missing
		// "RegionModel" throws before any request is made.
		regionModel = (VacRegionModel)getIntent().getSerializableExtra("RegionModel");
		AppLogger.error(getClassName(), "mRegionModel" + regionModel.toString());
		String param = buildStreetQuery();
		// buildStreetQuery returns "" when building the JSON fails, so in that case no request is
		// sent and the list stays empty.
		if(TextTool.isNotEmpty(param)){
			InitAsyncHttp.post(new AsyncHttpClient(), context, "/region/query", param, new MyAsyncHttpResponseHandler(context, "/region/query", param){

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					Gson gson = new Gson();
					// The reply bytes are decoded with the platform default charset.
					String responseBody = new String(arg2);
					// getCommonApiResult unwraps the common reply; its data string must itself be
					// a JSON object holding a "data" array.
					String dataString = ApiManagerUtil.getCommonApiResult(context, responseBody).getDataString();
					try {
						JSONArray data=new JSONObject(dataString).getJSONArray("data");
						for (int i=0;i<data.length();i++) {
							VacRegionModel model=new VacRegionModel();
							// The empty model made on the line above is discarded and replaced by
							// Gson's result for this array element.
							model=gson.fromJson(data.get(i).toString(), VacRegionModel.class);
							streetList.add(model);
						}
					} catch (JSONException e) {
						// If parsing fails partway, the rows already added stay in streetList and
						// are still shown below.
						e.printStackTrace();
					}
					AppLogger.error(getClassName(), "datas.size" + streetList.size());
					AppLogger.error(getClassName(), "datas.toString" + streetList.toString());
					adapter.setRegions(streetList);
				}
				
			    @Override
			    public void onFailure(int statusCode, Header[] headers,
		                      byte[] bodyBytes,
		                      Throwable error) {
			        // Neither the body nor the error is required; each is logged only when
			        // present, and only the error text is shown to the user.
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
		}
	}
	
	/**
	 * 构造查询条件
	 */
	private String buildStreetQuery() {
		String param = "";
		// The id is narrowed to int, so the query carries the cast value.
		int mParentId=(int)regionModel.getId();
		try {
			// The level goes out as a string and the id as a number, e.g. parent id 12 gives
			// {"levels":"4","parentId":12}.
			param = new JSONStringer().object().key("levels").value(""+4).key("parentId").value(mParentId).endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return param;
	}
}
