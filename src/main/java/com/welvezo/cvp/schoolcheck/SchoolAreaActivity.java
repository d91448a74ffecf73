/*
 * Lets the user pick a region by walking a tree that the /region/query endpoint returns one level
 * at a time, with a new instance of this activity for each deeper level. Every instance on the
 * stack shares the static depth counter, rootRegionId and regionPath. A parent raises depth before
 * it starts a child, and onDestroy lowers it again, so each instance knows whether to query the
 * top level or the children of the region it was given. Picking a leaf returns it under "District"
 * with result code 2, and each parent passes that same intent up and finishes. When started with a
 * nonzero regionId, the top instance fetches that region before listing.
 */
package com.welvezo.cvp.schoolcheck;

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

import com.google.gson.Gson;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.VacRegionAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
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

public class SchoolAreaActivity extends BaseActivity {
	private ListView regionListView;
	private VacRegionAdapter regionAdapter;
	private List<VacRegionModel> regionList;

	/**
	 * Nesting level of the current instance, where 0 is the top. initViews and buildRequestParams
	 * read it, so it must be raised before a child is started.
	 */
	public static int depth=0;
	/**
	 * Nonzero while a preset region is being resolved. Every path that reveals the list resets it
	 * to 0, and onResume reveals the list only once it is 0.
	 */
	private static long rootRegionId;
	private VacRegionModel rootRegion;
	private VacRegionModel currentRegion;
	/**
	 * Regions resolved from the preset id, with the fetched root inserted at index 0. It is
	 * cleared only when a depth-0 instance starts.
	 */
	private static List<VacRegionModel> regionPath = new ArrayList<VacRegionModel>();
	private ImageView backButton;
	private String childId;
	private int entrance;

	private int showFg=0;//1 不显示listview，0显示（后台进行的比较多时候先不显示）

	@Override
	public int getLayoutId() {
		return R.layout.activity_region;
	}

	/**
	 * Runs loadRegions on the thread that created the activity, once loadRegionById has posted
	 * what=1 from its callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					loadRegions();
					break;
			}
		}
	};

	@Override
	public void initViews() {
		showFg =  getIntent().getIntExtra("fgShow",0);

		childId = getIntent().getStringExtra("childId");
		entrance = getIntent().getIntExtra("entrance",1);
		// A missing childId becomes "0", so buildRequestParams always has a string to send.
		if(childId == null)
			childId = "0";

		// The top level starts a fresh path and reads the preset id. Deeper levels query the
		// children of the region their parent passed in.
		if (depth == 0) {
			regionPath.clear();
			rootRegionId = getIntent().getLongExtra("regionId", 0L);
		} else {
			currentRegion = (VacRegionModel) getIntent().getSerializableExtra("RegionModel");
		}

		TitleBarUtil.setTitle(activity, "选择区域");
		backButton = TitleBarUtil.setLeftImageButton(activity,R.drawable.back_btn);
		regionListView = (ListView)findViewById(R.id.list);
		regionAdapter = new VacRegionAdapter(getApplicationContext());
		regionListView.setAdapter(regionAdapter);
		LinearLayout titleBar = (LinearLayout) activity
				.findViewById(R.id.titlebar);

		// The list stays hidden while the preset region is fetched. loadRegions is then reached
		// through the handler rather than called here.
		if (depth == 0 && rootRegionId != 0) {
			regionListView.setVisibility(View.INVISIBLE);
			loadRegionById(rootRegionId);
		} else {
			loadRegions();
		}

		// Levels opened automatically arrive with fgShow 1 and stay hidden. onResume reveals them
		// only after rootRegionId has been reset to 0.
		if(showFg == 1) {
			regionListView.setVisibility(View.INVISIBLE);
		}
	}
	 
	@Override
	public void initData() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentRegion = regionAdapter.getRegion(position);

				AppLogger.error(getClassName(), "mRegionModel" + currentRegion.toString());
				
				// For a non-leaf, depth is raised first so the child's initViews sees depth > 0
				// and reads the RegionModel extra. A leaf ends the selection with result code 2.
				if (currentRegion.getIsLast() == false) {
					depth++;
					Intent intent = new Intent(SchoolAreaActivity.this, SchoolAreaActivity.class);
					intent.putExtra("RegionModel", currentRegion);
					intent.putExtra("entrance", entrance);
					intent.putExtra("childId", childId);
					startActivityForResult(intent, 2);
				} else {
					Intent intent = new Intent();
					intent.putExtra("District", currentRegion);
					intent.putExtra("entrance",entrance);
					intent.putExtra("childId", childId);
					setResult(2, intent);
					finish();
				}
			}
			
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a child's code 2 that carries a non-null District is forwarded. The same intent
		// goes to this activity's caller, so a leaf picked three levels down climbs through every
		// level to the first caller.
		if (resultCode == 2) {  //用户在选择区域页面选中区域后
			VacRegionModel mDistrict = (VacRegionModel) data.getSerializableExtra("District");
			AppLogger.info("Valacation", "mDistrict:" + mDistrict);
			
			if (mDistrict != null) {
				setResult(2, data);
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fetches the regions for the current depth and fills the adapter. If a preset region is still
	 * being resolved, it then either stops and shows the list or opens the next level hidden.
	 */
	private void loadRegions() {
		regionList = new ArrayList<VacRegionModel>();
		String json = buildRequestParams(null);
		if (TextTool.isNotEmpty(json)) {
			InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/region/query",
					json, new MyAsyncHttpResponseHandler(context, "/region/query", json) {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							Gson gson = new Gson();
							String json = new String(responseBody);
							ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context, json);

							if (apiResult.isSuccess()) {
								String dataString = apiResult.getDataString();
								try {
									JSONObject mObject = new JSONObject(dataString); 
									JSONArray mArray = mObject.getJSONArray("data");
									
									// isLeaf is read directly from the JSON. If the key is
									// missing, a JSONException is thrown, and the adapter keeps
									// its old rows because setRegions comes after the loop.
									for (int i = 0; i < mArray.length(); i++) {
										VacRegionModel data = new VacRegionModel();
										AppLogger.error(getClassName(),"mArray.get(i).toString() = " + mArray.get(i).toString());
										data = gson.fromJson(mArray.getJSONObject(i).toString(), VacRegionModel.class);
										AppLogger.error(getClassName(),""+mArray.getJSONObject(i).getBoolean("isLeaf"));
										data.setIsleaf(mArray.getJSONObject(i).getBoolean("isLeaf"));
										AppLogger.error(getClassName(),"data = " + data.toString());
										regionList.add(data);
									}	
									
									regionAdapter.setRegions(regionList);

									// With regionPath holding only the root added by
									// loadRegionById, size - 2 is -1, so at depth 0 the else
									// branch shows the list and ends the preset walk.
									if (rootRegionId != 0) {
										if (depth <= (regionPath.size() - 2)) {
											currentRegion = regionPath.get(depth);
											// For these four ids the walk stops here and the list
											// is shown. Any other id opens the next level hidden,
											// with fgShow 1 and request code 1.
											if (currentRegion.getId() == 28643
													|| currentRegion.getId() == 28661
													|| currentRegion.getId() == 28669
													|| currentRegion.getId() == 28642) {
												regionListView.setVisibility(View.VISIBLE);//显示列表
												rootRegionId = 0;
											}
											else
											{
											depth++;
											Intent intent = new Intent(SchoolAreaActivity.this, SchoolAreaActivity.class);
											intent.putExtra("RegionModel", currentRegion);
											intent.putExtra("entrance", entrance);
											intent.putExtra("childId",childId);
											intent.putExtra("fgShow",1);
											startActivityForResult(intent, 1);//继续启定位activuty
											}
										} else {
											regionListView.setVisibility(View.VISIBLE);//显示列表
											rootRegionId = 0;
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// A parse failure ends the preset walk so the list is not left
									// invisible.
									if (rootRegionId != 0) {
										regionListView.setVisibility(View.VISIBLE);
										rootRegionId = 0;
									}
									DialogUtil.showToastWithDuration(context, "获取不到信息...");
								}
								AppLogger.error(getClassName(),"datas.size" + regionList.size());
							} else {
								// A dialog appears only when the server sent a message, and
								// confirming it closes this level. An empty message leaves the
								// screen as it is.
								if(!apiResult.getMsg().isEmpty()) {
									DialogUtil.showMessageDialog(context, apiResult.getMsg(), "确定", new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											finish();//退出当前界面，往前跳转
										}
									});
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if(responseBody!=null)
							{
								String sb = new String(responseBody);
								AppLogger.error(getClassName(), "param" + sb);
							}
							// The toast appears only when a Throwable was supplied; a body alone
							// is just logged.
							if(error!=null)
							{
								String ex = error.toString();
								AppLogger.error(getClassName(), "param2" + ex);
								DialogUtil.showToastWithDuration(context, "获取不到信息...");//获取不到信息
							}
						}

					}
			);
		} else {
			AppLogger.error(getClassName(), "json is null");
		}
	}
	
	
	/**
	 * Fetches one region by id, sending {"id":"<id>"} with the id as a string. Its first result
	 * becomes the root of regionPath, and the level list is then loaded through the handler.
	 */
	private void loadRegionById(long id) {
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", "" + id);
		
		Gson gson = new Gson();
		String json = gson.toJson(map);
		
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/region/query", json,
			new MyAsyncHttpResponseHandler(context, "/region/query", json) {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String responseJson = new String(responseBody);
					if (TextTool.isNotEmpty(responseJson)) {
						ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context, responseJson);
						if (apiResult.isSuccess()) {
							String dataString = apiResult.getDataString();
							AppLogger.info("province", "dataString: " + dataString);
							JSONObject mObject;
							try {
								mObject = new JSONObject(dataString);
								JSONArray mArray = mObject.getJSONArray("data");
								Gson mGson = new Gson();
								// Only the first element of "data" is used. An empty array throws
								// JSONException, which is caught, and this level's list is loaded.
								rootRegion = mGson.fromJson(mArray.getJSONObject(0).toString(), VacRegionModel.class);
								
								// The root goes to the front of the path, and what=1 then triggers
								// loadRegions for depth 0.
								regionPath.add(0, rootRegion);
								
								Message msg = Message.obtain();
								msg.what = 1;
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
								AppLogger.info("province", "erro: " + e.getMessage());
								// On a parse error the preset is dropped, the list is revealed,
								// and the ordinary top-level list is loaded instead.
								rootRegionId = 0;
								regionListView.setVisibility(View.VISIBLE);
								DialogUtil.showToastWithDuration(context, "获取不到信息...");
								loadRegions();
							}
						} else {
							if(!apiResult.getMsg().isEmpty()) {
								DialogUtil.showMessageDialog(context, apiResult.getMsg(), "确定", new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										finish();//退出当前界面，往前跳转
									}
								});
							}
						}
					}
				}
				
				@Override
				public void onStart() {
				}
				
			}
		
		);
	}
	
	/**
	 * Builds the query body for the current depth; the argument is always overwritten. Depth 0
	 * sends levels "1" with entrance and childId. Deeper levels send parentId from currentRegion.
	 * If JSONStringer throws, the null argument is returned and loadRegions logs "json is null".
	 */
	private String buildRequestParams(String params) {
		int levels = depth + 1;
		try {
			if (depth == 0) {
				params = new JSONStringer().object()
						.key("levels").value("" + levels)
						.key("entrance").value("" + entrance)
						.key("childId").value(childId)
						.endObject().toString();
			} else {
				// The region id is narrowed to int before it is sent as parentId.
				int pid = (int) currentRegion.getId();
				
				params = new JSONStringer().object()
						.key("parentId").value(pid)
						.key("entrance").value("" + entrance)
						.key("childId").value(childId)
						.endObject().toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Undoes the increment made before this instance was started. The guard keeps depth from
		// going below 0.
		if (depth > 0)
			depth--;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// An instance reached while a preset walk is still running stays hidden here, keeping the
		// hide set by fgShow.
		if( rootRegionId == 0)
			regionListView.setVisibility(View.VISIBLE);

		if (depth > 1) {
		}
		
		super.onResume();
	}
}
