/*
 * Shows the logged-in user's company cold-chain equipment as a list of boxes, each holding
 * temperature points. initViews titles the screen with the company name and binds the adapter to
 * the shared iceBoxes list. It then calls loadIceBoxes with the company id. If a network fetch
 * succeeded less than 60 minutes ago and a cached response exists, that cached response is
 * rendered. Otherwise the list is requested from "/platform/queryColeEquipent". Every success path
 * runs parseIceBoxPoints, then buildIceBoxes, then notifyDataSetChanged, so the adapter always
 * redraws from the list that buildIceBoxes has just refilled.
 */
package com.welvezo.cvp.activity.iamdoctor;

import cz.msebera.android.httpclient.Header;

import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.IceBox;
import com.welvezo.cvp.entity.IceBoxPoint;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.manager.CachUtil;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpClient;

public class LenLianListActivity extends BaseActivity {

	private ListView listView;
	private IceBoxAdapter adapter;

	private final String TAG = "LenLianListActivity";
	/**
	 * The adapter holds this same list instance, so buildIceBoxes clears and refills it in place;
	 * assigning a new list here would leave the adapter showing stale data.
	 */
	private List<IceBox> iceBoxes = new ArrayList<IceBox>();

	@Override
	public int getLayoutId() {
		return R.layout.lenlian_list_activity;
	}

	@Override
	public void initViews() {
		User user = PrefsUtil.getUser(this);
		String companyName = user.getCompany().getName();

		TitleBarUtil.setTitle(activity, companyName);
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				ActivityTransitionUtil.overridePageTransition(2, activity);
			}
		});

		listView = (ListView) findViewById(R.id.lv_list);// 列表主视图
		adapter = new IceBoxAdapter(context, iceBoxes);
		listView.setAdapter(adapter);

		loadIceBoxes(user.getCompany().getId());
	}

	@Override
	public void initData() {

	}

	/**
	 * 加载冷链数据
	 */
	private void loadIceBoxes(String companyId) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("companyId", companyId);

		Gson gson = new Gson();
		String json = gson.toJson(maps);
		// Time in milliseconds of the last successful network fetch; the default 0 means no fetch
		// has succeeded yet, so the cache check is skipped.
		long lastTime = PrefsUtil.getLong(context, "timeIceBoxGet", 0L);
		AppLogger.error(TAG, "lastTime:" + lastTime);
		if (lastTime != 0) {// 一小时内请求过则先使用缓存
			long curTime = System.currentTimeMillis();
			AppLogger.error(TAG, "curTime:" + curTime);
			// Elapsed whole minutes, truncated by integer division: 59 min 59 s gives 59 and the
			// cache is used, while exactly 60 min gives 60 and a request is sent.
			long lengthTime = (curTime - lastTime) / (1000 * 60);
			AppLogger.error(TAG, "lengthTime:" + lengthTime);
			if (lengthTime < 60) {
				// The cache is looked up with the same path and JSON body the network handler
				// below is built with.
				String cache = CachUtil.getCachedResponse(context, "/platform/queryColeEquipent", json);
				if (cache != null) {
					ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context, cache);
					if (apiResult.isSuccess()) {
						DialogManager.dismissCurrent();
						List<IceBoxPoint> iceBoxPoints = parseIceBoxPoints(apiResult.getDataString());
						// 首先构建冷链信息
						buildIceBoxes(iceBoxPoints);
						adapter.notifyDataSetChanged();
						// Returning here skips the request; a missing cache entry or an
						// unsuccessful cached result falls through to the network call.
						return;
					}
				}
			}
		}
		AsyncHttpClient params = new AsyncHttpClient();
		InitAsyncHttp.post(params, context, "/platform/queryColeEquipent", json,
				new MyAsyncHttpResponseHandler(context, "/platform/queryColeEquipent", json) {
					@Override
					public void onStart() {
						AppLogger.info(TAG, "post is Starting");
						DialogManager.showMessage(context, "数据查询中...");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						AppLogger.info(TAG, "Success" + new String(responseBody));
						String responce = new String(responseBody);
						if (TextTool.isNotEmpty(responce)) {
							ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context, responce);
							if (apiResult.isSuccess()) {
								DialogManager.dismissCurrent();
								List<IceBoxPoint> iceBoxPoints = parseIceBoxPoints(apiResult.getDataString());
								// 首先构建冷链信息
								buildIceBoxes(iceBoxPoints);
								adapter.notifyDataSetChanged();
								// The timestamp is written only after a successful response, so
								// failures never start a new 60-minute cache window.
								PrefsUtil.putLong(context, "timeIceBoxGet", System.currentTimeMillis());
							}
						} else {
							AppLogger.error(TAG, "resqonce is null");
							DialogManager.dismissCurrent();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
						super.onFailure(statusCode, headers, errorResponse, e);
						// The base handler may still supply a result after a failure; a successful
						// one is rendered the same way, but the timestamp is not updated.
						ApiCallResult<Object> apiCallResult = this.getApiCallResult();
						if (apiCallResult != null) {
							ApiCallResult<Object> apiResult = apiCallResult;
							if (apiResult.isSuccess()) {
								DialogManager.dismissCurrent();
								List<IceBoxPoint> iceBoxPoints = parseIceBoxPoints(apiResult.getDataString());
								// 首先构建冷链信息
								buildIceBoxes(iceBoxPoints);
								adapter.notifyDataSetChanged();
							}
						}
					}

				});
	}

	/**
	 * Expects a JSON object with a "data" array of points; on a JSONException the empty list is
	 * returned, which buildIceBoxes turns into two placeholder boxes.
	 */
	private List<IceBoxPoint> parseIceBoxPoints(String msg) {
		List<IceBoxPoint> iceBoxPointsModels = new ArrayList<IceBoxPoint>();
		try {
			JSONObject json = new JSONObject(msg);// json为json格式的字符串.
			JSONArray mArray = json.getJSONArray("data");
			Gson gson = new Gson();
			iceBoxPointsModels = gson.fromJson(mArray.toString(), new TypeToken<List<IceBoxPoint>>() {
			}.getType());
			AppLogger.info(TAG, "initJsonData.vaccineInfoModels.size()" + iceBoxPointsModels.size());
		} catch (JSONException e) {
			AppLogger.info(TAG, "initJsonData解析数据出错：" + e.toString());
		}
		return iceBoxPointsModels;
	}

	/**
	 * 按设备分组构建冰箱，不足两台或每台不足四个测点时补空项
	 * 
	 * @param iceBoxPointModels
	 */
	private void buildIceBoxes(List<IceBoxPoint> iceBoxPointModels) {
		iceBoxes.clear();
		IceBox iceBox = null;
		List<IceBoxPoint> points = null;
		// Groups consecutive points that share an equipment id into one box, so points of one
		// device must arrive adjacent; an id that reappears later starts a second box.
		for (IceBoxPoint iceBoxPointModel : iceBoxPointModels) {
			if (iceBox == null) {
				iceBox = new IceBox();
				iceBox.setId(iceBoxPointModel.getEquipmentid());
				points = new ArrayList<IceBoxPoint>();
				iceBox.setName(iceBoxPointModel.getEquipmentname());
				points.add(iceBoxPointModel);
			} else {
				if (iceBox.getId().equals(iceBoxPointModel.getEquipmentid())) {
					points.add(iceBoxPointModel);
				} else {
					iceBox.setPoints(points);
					iceBoxes.add(iceBox);

					iceBox = new IceBox();
					iceBox.setId(iceBoxPointModel.getEquipmentid());
					points = new ArrayList<IceBoxPoint>();
					iceBox.setName(iceBoxPointModel.getEquipmentname());
					points.add(iceBoxPointModel);
				}
			}
		}
		// Adds the last open group, which the loop only closes when a different id appears.
		if (iceBox != null && points != null) {
			iceBox.setPoints(points);
			iceBoxes.add(iceBox);
		}

		// The size is taken before any placeholder is added: 0 real boxes adds both "1" and "2", 1
		// real box adds only "2", and 2 or more adds none.
		int iceboxSize = iceBoxes.size();
		if (iceboxSize < 1) {
			IceBox b1 = new IceBox();
			b1.setId("1");
			b1.setName("普通冰箱/冷柜");
			b1.setPoints(new ArrayList<IceBoxPoint>());
			iceBoxes.add(b1);
		}
		if (iceboxSize < 2) {
			IceBox b2 = new IceBox();
			b2.setId("2");
			b2.setName("低温冰箱/冷柜");
			b2.setPoints(new ArrayList<IceBoxPoint>());
			iceBoxes.add(b2);
		}

		// Pads every box to at least four points with blank temperature and check name; a box with
		// 1 real point gets 3 blanks, and a box with 5 is left unchanged.
		for (IceBox iceBox1 : iceBoxes) {
			int size = iceBox1.getPoints().size();
			for (; size < 4; size++) {
				IceBoxPoint p = new IceBoxPoint();
				p.setTemperature("");
				p.setCheckname("");
				iceBox1.getPoints().add(p);
			}
		}
	}

}
