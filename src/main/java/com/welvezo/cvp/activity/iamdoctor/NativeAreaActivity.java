/*
 * Lets the user pick a residence region one level at a time, with each level handled by a new
 * instance of this activity started for a result. The static navDepth counts the stacked
 * instances. It is raised before a child is launched and lowered in onDestroy, and
 * buildRegionQuery uses it to query either the top level or the children of currentRegion.
 * Choosing a leaf returns result code 2 with a "District" extra; each parent's onActivityResult
 * passes that intent up and finishes, so the whole chain closes back to the caller. When the first
 * instance gets a nonzero regionId, loadRegionById stores that region at the front of the static
 * regionStack. The handler then runs loadRegions, which may open the next level automatically with
 * the list hidden.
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

import com.loopj.android.http.AsyncHttpClient;

/**
 * 区域查询界面
 */
public class NativeAreaActivity extends BaseActivity {

	/**
	 * Rebuilt on every loadRegions call and handed to the adapter once parsing finishes.
	 */
	private List<VacRegionModel> regions;
	protected ListView listView;
	protected VacRegionAdapter adapter;
	/**
	 * Static, so it is shared by every instance in the process; 0 means the top level and the
	 * query asks for levels = navDepth + 1.
	 */
	public static int navDepth = 0;
	protected ImageView backButton;
	private VacRegionModel rootRegion;
	/**
	 * Static; while nonzero the screen is in preselection mode and keeps the list hidden, and it
	 * is reset to 0 once a list is shown for the user.
	 */
	private static long regionId;

	private VacRegionModel currentRegion;
	/**
	 * Static region path used for automatic descent; it is cleared whenever a top-level instance
	 * starts.
	 */
	private static List<VacRegionModel> regionStack = new ArrayList<VacRegionModel>();
	/**
	 * A value of 1 keeps the list hidden right after creation; this is used for levels opened
	 * automatically.
	 */
	private int fgShow = 0;// 默认显示
	private String childId;
	/**
	 * Defaults to 1 and is forwarded unchanged in every query and intent.
	 */
	private int vaccreServe;

	@Override
	public int getLayoutId() {
		return R.layout.activity_region;
	}

	@Override
	public void initViews() {
		fgShow = getIntent().getIntExtra("fgShow", 0);
		childId = getIntent().getStringExtra("childId");
		vaccreServe = getIntent().getIntExtra("vaccreServe", 1);
		if (childId == null)
			childId = "0";
		// Only the top-level instance reads regionId; deeper instances receive their parent
		// region, which buildRegionQuery turns into parentId.
		if (navDepth == 0) {
			regionStack.clear();
			regionId = getIntent().getLongExtra("regionId", 0);
		} else {
			currentRegion = (VacRegionModel) getIntent().getSerializableExtra("RegionModel");
		}
		TitleBarUtil.setTitle(activity, "户籍地址");
		backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
		listView = (ListView) this.findViewById(R.id.list);
		adapter = new VacRegionAdapter(this.getApplicationContext());
		listView.setAdapter(adapter);

		LinearLayout titleBar = (LinearLayout) activity.findViewById(R.id.titlebar);

		// In preselection mode the list stays hidden until loadRegions decides whether to descend
		// automatically.
		if (navDepth == 0 && regionId != 0) {
			listView.setVisibility(View.INVISIBLE);
			loadRegionById(regionId);
		} else {
			loadRegions();
		}

		if (fgShow == 1) {
			listView.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void initData() {
		// Finishing without setResult leaves the parent with a result code other than 2, so the
		// parent stays open on its own level.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NativeAreaActivity.this.finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 列表项点击：非末级区域进入下一级，末级区域返回结果
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A non-leaf raises navDepth before launching, so the child's query uses the
				// parentId branch; the request code is not checked on return, only the result
				// code.
				currentRegion = adapter.getRegion(position);
				AppLogger.error(getClassName(), "mRegionModel" + currentRegion.toString());
				if (!currentRegion.getIsLast()) {
					navDepth++;
					Intent intent = new Intent(NativeAreaActivity.this, NativeAreaActivity.class);
					intent.putExtra("RegionModel", currentRegion);
					intent.putExtra("childId", childId);
					intent.putExtra("vaccreServe", vaccreServe);
					NativeAreaActivity.this.startActivityForResult(intent, 2);
				} else {
					Intent intent = new Intent();
					intent.putExtra("District", currentRegion);
					intent.putExtra("childId", childId);
					intent.putExtra("vaccreServe", vaccreServe);
					NativeAreaActivity.this.setResult(2, intent);
					NativeAreaActivity.this.finish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A returned "District" means a leaf was chosen deeper down; this instance forwards the
		// same intent and finishes, and each ancestor repeats the step.
		if (resultCode == 2) {
			VacRegionModel mDistrict = null;
			mDistrict = (VacRegionModel) data.getSerializableExtra("District");
			AppLogger.info("Valacation", "mDistrict:" + mDistrict);
			if (mDistrict != null) {// 表明已经选到末级区域
				setResult(2, data);
				this.finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 消息处理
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

	/**
	 * 加载可选区域信息
	 */
	private void loadRegions() {
		// A null query, produced when building it fails, skips the request and only logs.
		regions = new ArrayList<VacRegionModel>();
		String json = buildRegionQuery(null);
		if (TextTool.isNotEmpty(json)) {

			AsyncHttpClient params = new AsyncHttpClient();
			InitAsyncHttp.post(params, context, "/region/query", json,
					new MyAsyncHttpResponseHandler(context, "/region/query", json) {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							Gson gson = new Gson();
							String responce = new String(responseBody);
							ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context, responce);
							if (apiResult.isSuccess()) {
								String dataString = apiResult.getDataString();
								try {
									JSONObject jsonDatas = new JSONObject(dataString);
									JSONArray mArray = jsonDatas.getJSONArray("data");
									for (int i = 0; i < mArray.length(); i++) {
										VacRegionModel info = new VacRegionModel();
										AppLogger.error(getClassName(), "mArray.get(i).toString() = " + mArray.get(i).toString());
										info = gson.fromJson(mArray.getJSONObject(i).toString(), VacRegionModel.class);
										AppLogger.error(getClassName(),
												"" + mArray.getJSONObject(i).getBoolean("isLeaf"));
										// isLeaf is read from the raw JSON and assigned
										// explicitly; if it or any element is missing, the
										// JSONException branch shows a toast.
										info.setIsleaf(mArray.getJSONObject(i).getBoolean("isLeaf"));
										AppLogger.error(getClassName(), "data = " + info.toString());
										regions.add(info);
									}
									adapter.setRegions(regions);
									// Descends only while regionStack holds an entry past navDepth
									// + 1. For example, with 3 entries and navDepth 0, entry 0 is
									// opened as a hidden child with request code 1. With 1 entry
									// the condition is 0 <= -1, which is false, so the list is
									// shown instead.
									if (regionId != 0) {
										if (navDepth <= (regionStack.size() - 2)) {
											currentRegion = regionStack.get(navDepth);
											// 这几个区域不再自动向下一级展开
											if (currentRegion.getId() == 28643L || currentRegion.getId() == 28661L
													|| currentRegion.getId() == 28669L
													|| currentRegion.getId() == 28642L) {
												listView.setVisibility(View.VISIBLE);
												regionId = 0;
											} else {
												navDepth++;
												Intent intent = new Intent(NativeAreaActivity.this, NativeAreaActivity.class);

												intent.putExtra("RegionModel", currentRegion);
												intent.putExtra("childId", childId);
												intent.putExtra("fgShow", 1);
												intent.putExtra("vaccreServe", vaccreServe);
												NativeAreaActivity.this.startActivityForResult(intent, 1);
											}
										} else {
											listView.setVisibility(View.VISIBLE);
											regionId = 0;
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// A parse failure ends preselection so the list is not left
									// hidden.
									if (regionId != 0) {
										listView.setVisibility(View.VISIBLE);
										regionId = 0;
									}
									DialogUtil.showToastWithDuration(context, "获取不到信息...");
								}
								AppLogger.error(getClassName(), "datas.size" + regions.size());
							} else {
								// The dialog's button finishes this level; an empty message shows
								// nothing.
								if (!apiResult.getMsg().isEmpty()) {
                                    DialogUtil.showMessageDialog(context, apiResult.getMsg(), "确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            	finish();
                                            }

                                        }
                                    );
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
							if (errorResponse != null) {
								String param = new String(errorResponse);
								AppLogger.error(getClassName(), "param" + param);
							}
							// The toast appears only when a throwable is present; an error body
							// alone is just logged.
							if (e != null) {
								String param2 = e.toString();
								AppLogger.error(getClassName(), "param2" + param2);
								DialogUtil.showToastWithDuration(context, "获取不到信息...");
							}
						}
					});
		} else {
			AppLogger.error(getClassName(), "json is null");
		}
	}

	/**
	 * 根据地址id查询详细信息
	 */
	private void loadRegionById(long id) {
		// All values are sent as strings, including the numeric id.
		Map<String, String> m = new HashMap<String, String>();
		m.put("id", id + "");
		m.put("vaccreServe", vaccreServe + "");
		m.put("childId", childId + "");
		Gson gson = new Gson();
		String json = gson.toJson(m);
		AsyncHttpClient params = new AsyncHttpClient();
		InitAsyncHttp.post(params, context, "/region/query", json,
				new MyAsyncHttpResponseHandler(context, "/region/query", json) {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String responce = new String(responseBody);
						if (TextTool.isNotEmpty(responce)) {
							ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context, responce);
							if (apiResult.isSuccess()) {
								String dataString = apiResult.getDataString();
								AppLogger.info("province", "dataString: " + dataString);
								try {
									Gson gson = new Gson();
									JSONObject jsonDatas = new JSONObject(dataString);
									JSONArray mArray = jsonDatas.getJSONArray("data");
									// The first element of "data" is taken as the root region and
									// inserted at index 0 of the shared stack.
									rootRegion = gson.fromJson(mArray.getJSONObject(0).toString(), VacRegionModel.class);
									regionStack.add(0, rootRegion);
									Message msg = Message.obtain();
									msg.what = 1;
									handler.sendMessage(msg);
								} catch (JSONException e) {
									e.printStackTrace();
									AppLogger.info("province", "erro: " + e.getMessage());
									// On a parse failure preselection is dropped and the normal
									// first-level list is loaded instead.
									regionId = 0;
									listView.setVisibility(View.VISIBLE);
									handler.sendEmptyMessage(1);
								}
							} else {
								if (!apiResult.getMsg().isEmpty()) {
                                    DialogUtil.showMessageDialog(context, apiResult.getMsg(), "确定", new View.OnClickListener() {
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

	/**
	 * @param code 构造失败时返回的值
	 * @return json对象
	 * @Description: 构造JSon主数据查询对象
	 */
	private String buildRegionQuery(String code) {
		String json = null;
		// For example, at navDepth 0 the body is {"levels":"1","vaccreServe":"1","childId":"0"}
		// with the default extras.
		int lev = NativeAreaActivity.navDepth + 1;
		try {
			if (NativeAreaActivity.navDepth == 0) {
				JSONStringer josnStringer = new JSONStringer().object();
				josnStringer.key("levels").value(lev + "");
				josnStringer.key("vaccreServe").value(vaccreServe + "");
				josnStringer.key("childId").value(childId + "");
				josnStringer.endObject();
				json = josnStringer.toString();
			} else {
				// The parent id is sent as a JSON number cast to int, unlike the other values,
				// which are strings.
				int parentid = (int) currentRegion.getId();
				JSONStringer josnStringer = new JSONStringer().object();
				josnStringer.key("parentId").value(parentid);
				josnStringer.key("vaccreServe").value(vaccreServe + "");
				josnStringer.key("childId").value(childId + "");
				josnStringer.endObject();
				json = josnStringer.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			json = code;
		}
		return json;
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	@Override
	protected void onDestroy() {
		// Keeps navDepth equal to the number of open instances; the guard stops it from going
		// below 0.
		if (navDepth > 0)
			navDepth--;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Shows the list whenever preselection has ended, including for instances that were
		// created with fgShow set to 1.
		if (regionId == 0)
			listView.setVisibility(View.VISIBLE);
		if (navDepth > 1) {
		}
		super.onResume();
	}
}
