/*
 * Lets the user pick a school from a list fetched for one region and school type, or type in a new
 * name, and hands the choice back with setResult as the string extras name and id. initViews reads
 * the intent extras, starts the POST through loadSchools and binds the adapter to filteredList.
 * initData then wires the add button, row clicks and the search box. The server reply fills
 * schoolList and copies it into filteredList, which the adapter holds by reference, and each
 * search rebuilds filteredList from schoolList.
 */
package com.welvezo.cvp.schoolcheck;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.VacLocationModel;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.CharacterParser;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 学校选择界面
 *
 */
public class SchoolSelListActivity extends BaseActivity {
	
	private	String							TAG					=	"SchoolSelListActivity";
	private EditText                        searchEdit;
	private ListView                        listView;
	private SchoolListAdapter               adapter;
	
	private int								schoolType;
	private long							areaId;
	private String							addTitle;
	private String							selectTitle;
	private String							searchHint;
	private Button							addButton;
	/**
	 * The full server reply, replaced only in onSuccess and read as the source for every filter
	 * pass.
	 */
	private List<VacLocationModel>			schoolList;
	/**
	 * The same list object the adapter holds, so it is cleared and refilled in place rather than
	 * reassigned.
	 */
	private List<VacLocationModel>			filteredList;
	
	/**
	 * Hanzi become their pinyin (CharacterParser, pinyin4j), other chars stay as they are. The
	 * result is lowercased, so queries and names compare without regard to case.
	 */
	public static String toPinyin(String inputString) {
		String output = CharacterParser.getInstance().getSpelling(inputString);
		AppLogger.info("SchoolList","tokens" + output);
		return output.toLowerCase();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_school_sel;
	}

	@Override
	public void initViews() {
		//获取传参数
		areaId = getIntent().getLongExtra("areaId", 0);
		schoolType = getIntent().getIntExtra("typeSchool", 0);

		// Must run before the adapter is built, because it creates filteredList; the list starts
		// empty and the asynchronous reply fills it later.
		loadSchools();

		listView = (ListView) findViewById(R.id.lv_vac_location);
		adapter = new SchoolListAdapter(context,filteredList);
		listView.setAdapter(adapter);

		// typeSchool 6, 1 and 3 select kindergarten, primary and secondary wording. Any other
		// value, including the default 0, gets the generic school wording.
		if(schoolType ==6){
			addTitle =	"添加幼儿园";
			searchHint =	"请输入幼儿园名称";
			selectTitle =	"选择幼儿园";
		}else if(schoolType ==1){
			addTitle =	"添加小学";
			searchHint =	"请输入小学名称";
			selectTitle =	"选择小学";
		}else if(schoolType == 3){
			addTitle =	"添加中学";
			searchHint =	"请输入中学名称";
			selectTitle =	"选择中学";
		}else{
			addTitle =	"添加学校";
			searchHint =	"请输入学校名称";
			selectTitle =	"选择学校";
		}
		showTitle(selectTitle);
		addButton = TitleBarUtil.setRightButtonTextString(activity, addTitle);
	}

	@Override
	public void initData() {

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//输入名称
				DialogUtil.showOneLineInputDialog(activity, searchHint, "",
						new DialogUtil.InputCallback() {
							@Override
							public void onInput(String cardid) {
								Intent intent = new Intent();
								intent.putExtra("name", cardid);
								// A typed name goes back with the fixed id "0" in place of a
								// server id.
								intent.putExtra("id", "0");
								SchoolSelListActivity.this.setResult(RESULT_OK, intent);
								finish();
							}
						}, searchHint);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position indexes the adapter's current sorted and filtered list, not schoolList.
				VacLocationModel model = adapter.getModel(position);

				Intent intent = new Intent();
				intent.putExtra("name", model.getName());
				intent.putExtra("id", "" + model.getId());
				setResult(RESULT_OK, intent);

				finish();
			}
		});


				searchEdit = (EditText) findViewById(R.id.sh);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query restores every school instead of filtering.
                if(s.toString() == null || "".equals(s.toString())){
                    filteredList.clear();
                    filteredList.addAll(schoolList);
                    adapter.updateModels(filteredList);
                } else {
                    filterSchools(s.toString());
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
	}

	/**
	 * Matches are built in two passes. The first keeps names whose lowercased pinyin contains the
	 * query's lowercased pinyin, so pinyin typed in any case finds hanzi names. The second adds
	 * names that contain the raw query as a case-sensitive substring and skips schools already
	 * added, using equals. updateModels then re-sorts the result by name.
	 */
	private void filterSchools(String filterStr) {
		filteredList.clear();

		String query = toPinyin(filterStr);
		if (!query.isEmpty()) {
			for (VacLocationModel school : schoolList) {
				String name = toPinyin(school.getName());
				if (name.contains(query)) {
					filteredList.add(school);
				}
			}
		}
		for (VacLocationModel school : schoolList) {
			if (school.getName().contains(filterStr) && !filteredList.contains(school)) {
				filteredList.add(school);
			}
		}
		adapter.updateModels(filteredList);
	}

	private void loadSchools() {
		String jsonParameter = buildRequestBody();
		com.loopj.android.http.AsyncHttpClient params = new com.loopj.android.http.AsyncHttpClient();
		String url = "/company/querySchool";
		// Both lists exist before the request is sent, so the adapter and the filters work on
		// empty lists until a reply arrives, or if none does.
		schoolList = new ArrayList<>();
		filteredList = new ArrayList<>();
		InitAsyncHttp.post(params,context, url, jsonParameter, new MyAsyncHttpResponseHandler(context,
				url,jsonParameter) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String param = new String(bytes);
				if (TextTool.isNotEmpty(param)) {
					AppLogger.error(getClassName(),"successParam:" + param);
					ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(SchoolSelListActivity.this.context,param);
					JSONObject dataJson = null;
					JSONArray dataArray = null;
					if (apiResult.isSuccess()) {
						try {
							// The result's data string is parsed as an object, and its data array
							// is turned into VacLocationModel instances by Gson.
							dataJson = new JSONObject(apiResult.getDataString());
							AppLogger.error(getClassName(),"object = " + dataJson.toString());
							dataArray = dataJson.getJSONArray("data");
							Gson gson = new Gson();
							java.lang.reflect.Type type = new TypeToken<List<VacLocationModel>>(){}.getType();
							schoolList = gson.fromJson(dataArray.toString(), type);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// An empty reply, or a parse error that leaves schoolList empty, changes
						// nothing, and the adapter is not refreshed.
						if (schoolList.size() > 0) {
							filteredList.clear();
							filteredList.addAll(schoolList);

							adapter.updateModels(filteredList);
						}
					} else {
						DialogUtil.showConfirmDialog(SchoolSelListActivity.this.context, apiResult.getMsg());
					}
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,Throwable throwable) {

				// Both the body and the exception are only logged. The toast appears only when a
				// throwable is present.
				if(bytes!=null){
					String param1 = new String(bytes);
					AppLogger.error(getClassName(),"param"+param1);
				}
				if(throwable!=null){
					String param2 = throwable.toString();
					AppLogger.error(getClassName(),"param2"+param2);
					DialogUtil.showToastWithDuration(SchoolSelListActivity.this.context, "获取不到信息...");
				}
			}
		});
	}

	private String buildRequestBody() {
		String json = "";
		// With areaId 0, the extra's default, a toast says no province or city has been chosen.
		// The body stays empty, and loadSchools still posts it.
		if(areaId!=0){
			try {
				// type is sent as the string "2", while regionId and character go as numbers.
				JSONStringer jsonCons = new JSONStringer().object()
						.key("regionId").value(areaId)
						.key("character").value(schoolType)
						.key("type").value("2")
						.endObject();
				json = jsonCons.toString();
				AppLogger.error(getClassName(),"json:" + json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}else{
			DialogUtil.showToast(context,"还没有选择所在省市",0);
			return json;
		}

		return json;
	}

}
