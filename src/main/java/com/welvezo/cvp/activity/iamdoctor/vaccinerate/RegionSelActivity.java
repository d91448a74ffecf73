/*
 * Lets the user pick a region by drilling down a hierarchy, with one instance of this activity per
 * level, and returns the joined names as "title". Each instance posts to /region/query: the top
 * level queries by levels, and deeper levels query by the parent region passed in the intent.
 * Tapping a region that is not last opens a child instance for a result, tapping a last one
 * returns its name, and each parent puts its own name in front on the way back. The static level,
 * regionStack and rootRegionId are shared by all instances: level tracks the open depth, and a
 * nonzero rootRegionId drives an automatic drill through regionStack while the lists stay hidden.
 */
package com.welvezo.cvp.activity.iamdoctor.vaccinerate;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class RegionSelActivity extends BaseActivity {

	/**
	 * Depth of the instance being opened. A parent increments it before starting a child and each
	 * onDestroy decrements it, so initViews reads 0 only in the top instance.
	 */
	public static int level = 0;
	/**
	 * Regions for the automatic drill; regionStack.get(level) is the region opened below that
	 * depth. Cleared whenever a top instance starts.
	 */
	private static List<VacRegionModel> regionStack = new ArrayList<VacRegionModel>();
	protected ImageView backButton;
	protected ListView listView;
	private VacRegionModel selectedRegion;
	protected VacRegionAdapter adapter;
	/**
	 * Nonzero while an automatic drill is running. It is set back to 0 wherever the list is made
	 * visible, so the user takes over from there.
	 */
	private static long rootRegionId;

	private VacRegionModel rootRegion;
	/**
	 * 1 marks a child opened by the automatic drill; its list starts hidden.
	 */
	private int fgShow = 0;
	private int childId;
	private int vaccreServe;

	@Override
	public int getLayoutId() {
		return R.layout.activity_region;
	}

	/**
	 * Message 1 runs loadRegions on the handler's looper after the lookup callback has returned,
	 * once the root region is on regionStack.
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
	public void initViews() {
		fgShow = getIntent().getIntExtra("fgShow", 0);
		childId = getIntent().getIntExtra("childId", 0);
		vaccreServe = getIntent().getIntExtra("vaccreServe", 1);
		// Only the top instance resets the shared stack and reads the start region. Deeper
		// instances take their parent region from the intent, which buildRegionQuery needs for
		// parentId.
		if (level == 0) {
			regionStack.clear();
			rootRegionId = getIntent().getLongExtra("regionId", 0);
		} else {
			selectedRegion = (VacRegionModel) getIntent().getSerializableExtra("RegionModel");
		}
		TitleBarUtil.setTitle(activity, "地址选择");
		backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);

		listView = (ListView)findViewById(R.id.list);

		adapter = new VacRegionAdapter(getApplicationContext());

		listView.setAdapter(adapter);

		LinearLayout titleLayout = (LinearLayout) activity.findViewById(R.id.titlebar);

		// 顶层且带有地区ID时，先查询该地区
		if (level == 0 && rootRegionId != 0) {
			// The list stays hidden while the start region is looked up and any automatic drill
			// runs.
			listView.setVisibility(View.INVISIBLE);
			loadRegionById(rootRegionId);
		} else {
			loadRegions();
		}
		// Children opened by the automatic drill keep their list hidden; onResume shows it again
		// once rootRegionId is 0.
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

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedRegion = adapter.getRegion(position);
				AppLogger.error(getClassName(), "mRegionModel" + selectedRegion.toString());
				Intent intent;
				// A region that is not last opens a child one level deeper. level is incremented
				// first, so the child's initViews treats that instance as a child. A last region
				// ends the chain by returning its own name.
				if (selectedRegion.getIsLast() == false) {
					level++;
					intent = new Intent(RegionSelActivity.this, RegionSelActivity.class);
					intent.putExtra("RegionModel", selectedRegion);
					intent.putExtra("childId", childId);
					intent.putExtra("vaccreServe", vaccreServe);
					startActivityForResult(intent, 0);
				} else {
					intent = new Intent();
					intent.putExtra("title", selectedRegion.getName());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so results from manual children (0) and automatic children
		// (1) are handled the same way. Names are joined from the leaf upward: a child returning
		// "B" under selected "A" sends "AB" to this instance's caller. A canceled child leaves
		// this instance open.
		if (resultCode == RESULT_OK) {
			String subName = data.getStringExtra("title");
			Intent intent = new Intent();
			intent.putExtra("title", selectedRegion.getName() + subName);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Keeps level equal to the depth of the remaining open instances as each one closes; it
		// never goes below 0.
		if (level > 0) {
			--level;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Shows the list whenever no automatic drill is running, including in a child that was
		// opened with fgShow 1.
		if (rootRegionId == 0) {
			listView.setVisibility(View.VISIBLE);
		}
		if (level > 1) {
		}
		super.onResume();
	}

	private void loadRegions() {
		// A fresh list on each call. The adapter receives it only after every entry has parsed, so
		// a JSON error leaves the previous rows in place.
		mRegions = new ArrayList<VacRegionModel>();

		String url = "/region/query";
		String json = buildRegionQuery(null);
		// buildRegionQuery returns null when the JSON cannot be built, and then no request is
		// sent.
		if (TextTool.isNotEmpty(json)) {
			InitAsyncHttp.post(new AsyncHttpClient(), context, url, json,
					new MyAsyncHttpResponseHandler(context, url, json) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							VacRegionModel mVacRegionModel;
							Gson gson = new Gson();
							String json = new String(responseBody);
							ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context, json);
							// On an API failure with a non-empty message, a dialog closes this
							// instance when it is confirmed; an empty message does nothing.
							if (apiResult.isSuccess()) {
								String dataString = apiResult.getDataString();

								JSONArray mArray = null;
								// 获取数组
								JSONObject jsonParserObject;
								try {
									jsonParserObject = new JSONObject(dataString);
									mArray = jsonParserObject.getJSONArray("data");
									for (int i = 0; i < mArray.length(); i++) {

										mVacRegionModel = new VacRegionModel();
										AppLogger.error(getClassName(),
												"mArray.get(i).toString() = " + mArray.get(i).toString());
										mVacRegionModel = gson.fromJson(mArray.getJSONObject(i).toString(),
												VacRegionModel.class);
										AppLogger.error(getClassName(), mArray.getJSONObject(i).getBoolean("isLeaf") + "");
										// isLeaf is read directly and stored with setIsleaf. A
										// missing or non-boolean isLeaf throws JSONException,
										// which sends the whole page to the catch below.
										mVacRegionModel.setIsleaf(mArray.getJSONObject(i).getBoolean("isLeaf"));
										AppLogger.error(getClassName(), "data = " + mVacRegionModel.toString());
										mRegions.add(mVacRegionModel);
									}

									adapter.setRegions(mRegions);
									// During an automatic drill, it continues only while
									// regionStack holds an entry beyond this level. With three
									// entries, levels 0 and 1 open a child and level 2 shows its
									// list. A region whose id is one of the four listed ones also
									// stops the drill here.
									if (rootRegionId != 0) {
										if (level <= regionStack.size() - 2) {
											selectedRegion = regionStack.get(level);
											if (selectedRegion.getId() != 28643 && selectedRegion.getId() != 28661
													&& selectedRegion.getId() != 28669
													&& selectedRegion.getId() != 28642) {
												// Opened with request code 1 and fgShow 1, so the
												// child loads with its list hidden. selectedRegion
												// is set as for a manual tap, so onActivityResult
												// still puts its name in front.
												level++;
												Intent intent = new Intent(RegionSelActivity.this,
														RegionSelActivity.class);
												intent.putExtra("RegionModel", selectedRegion);
												intent.putExtra("childId", childId);
												intent.putExtra("fgShow", 1);
												intent.putExtra("vaccreServe", vaccreServe);
												startActivityForResult(intent, 1);
											} else {
												listView.setVisibility(View.VISIBLE);
												rootRegionId = 0;
											}
										} else {
											listView.setVisibility(View.VISIBLE);
											rootRegionId = 0;
										}

									}
								} catch (JSONException e) {
									e.printStackTrace();
									// A parse error ends any automatic drill and shows this
									// level's list before the toast.
									if (rootRegionId != 0) {
										listView.setVisibility(View.VISIBLE);
										rootRegionId = 0;
									}
									Toast.makeText(context, "获取不到信息...", Toast.LENGTH_SHORT).show();
								}
								AppLogger.error(getClassName(), "datas.size" + mRegions.size());

							} else if (apiResult.getMsg().isEmpty() == false) {
								DialogUtil.showMessageDialog(context, apiResult.getMsg(), "确定",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												finish();
											}
										});
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// Logs the body and the error; the toast appears only when a Throwable
							// is supplied.
							if (responseBody != null) {
								String jsonData = new String(responseBody);
								AppLogger.error(getClassName(), "param" + jsonData);
							}
							if (error != null) {
								String errmsg = error.toString();
								AppLogger.error(getClassName(), "param2" + errmsg);
								Toast.makeText(context, "获取不到信息...", Toast.LENGTH_SHORT).show();
							}
						}
					});
		} else {
			AppLogger.error(getClassName(), "json is null");
		}
	}

	private List<VacRegionModel> mRegions;

	// 先查询指定地区，成功后再加载列表
	private void loadRegionById(long regionId) {

		String url = "/region/query";
		Map<String, String> params = new HashMap<String, String>();
		// Values are sent as strings. Gson turns the map into a flat JSON object with keys id,
		// vaccreServe and childId, in the map's iteration order.
		params.put("id", "" + regionId);
		params.put("vaccreServe", "" + vaccreServe);
		params.put("childId", "" + childId);
		String json = new Gson().toJson(params);
		InitAsyncHttp.post(new AsyncHttpClient(), context, url, json,
				new MyAsyncHttpResponseHandler(context, url, json) {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String dstr = new String(responseBody);
						// An empty body skips parsing entirely.
						if (TextTool.isNotEmpty(dstr)) {
							ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context, dstr);
							if (apiResult.isSuccess()) {
								String dataString = apiResult.getDataString();
								AppLogger.info("province", "dataString: " + dataString);
								try {
									Gson gson = new Gson();
									JSONObject jsonParserObject = new JSONObject(dataString);
									JSONArray mArray = jsonParserObject.getJSONArray("data");
									// Only the first element is used. An empty array throws, and
									// the catch shows this level's list instead.
									rootRegion = gson.fromJson(mArray.getJSONObject(0).toString(), VacRegionModel.class);

									// The looked-up region goes to the front of regionStack, and
									// the list itself loads through the handler message.
									regionStack.add(0, rootRegion);
									Message msg = Message.obtain();
									msg.what = 1;
									handler.sendMessage(msg);

								} catch (JSONException e) {
									e.printStackTrace();
									AppLogger.info("province", "erro: " + e.getMessage());
									// Clears the drill before loadRegions, so that call's success
									// path skips the drill branch and just shows the top level.
									rootRegionId = 0;
									listView.setVisibility(View.VISIBLE);
									Toast.makeText(context, "获取不到信息...", Toast.LENGTH_SHORT).show();
									loadRegions();
								}
							} else if (apiResult.getMsg().isEmpty() == false) {
								DialogUtil.showMessageDialog(context, apiResult.getMsg(), "确定",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												finish();
											}
										});
							}
						}
					}
				});
	}

	/**
	 * Builds the query body for the current level; the parameter is the value returned if building
	 * throws. At level 0 it sends levels "1" with vaccreServe and childId as strings, e.g.
	 * {"levels":"1","vaccreServe":"1","childId":"0"}. At deeper levels it sends parentId as a
	 * number, e.g. region id 350 gives {"parentId":350,"vaccreServe":"1","childId":"0"}.
	 */
	private String buildRegionQuery(String defValue) {
		JSONStringer stringer;
		int levels;
		int parentId;
		String json = defValue;
		levels = level + 1;
		try {
			// 顶层按级别查询
			if (level == 0) {
				stringer = new JSONStringer().object().key("levels").value(levels + "").key("vaccreServe")
						.value(vaccreServe + "").key("childId").value(childId + "").endObject();
				json = stringer.toString();
			}
			// 下级按父级ID查询
			else {
				// The cast keeps only the low 32 bits of the long id.
				parentId = (int) selectedRegion.getId();
				stringer = new JSONStringer().object().key("parentId").value(parentId).key("vaccreServe")
						.value(vaccreServe + "").key("childId").value(childId + "").endObject();
				json = stringer.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

}
