/*
 * Lists the vaccination sites under one fixed parent id and opens a site's detail screen on tap.
 * initViews starts loadCompanies, which creates the companies list and posts the id to
 * /company/queryCompanyForParent, then builds an adapter over that list. The asynchronous reply
 * parses each "data" entry into a CompanyModel, drops four sites by exact name and gives the list
 * to the adapter. Tapping a row passes its CompanyModel to VaccinationDetailActivity under
 * "District".
 */
package com.welvezo.cvp.activity.main;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.CompanyModel;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.BaseListAdapter;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.ViewHolder;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 预约界面
 */
public class VaccinationListActivity extends BaseActivity {

    private ListView listView;
    private SideBar sideBar;
    private TextView dialogText;
    private ImageButton backButton;


    private BaseListAdapter<CompanyModel> adapter;
    /**
     * Created in loadCompanies before the adapter is built, so the adapter never starts with null;
     * only the response fills it.
     */
    private List<CompanyModel> companies;

    boolean firstLoad = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vaccination_list;
    }

    @Override
    public void initViews() {
        loadCompanies();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogText = (TextView) findViewById(R.id.dialog);
        // The side bar shows its current letter in this dialog text view.
        sideBar.setTextView(dialogText);
        listView = (ListView) findViewById(R.id.district_list);

        // Rows for companies with an empty name get no title set.
        adapter = new BaseListAdapter<CompanyModel>(context, companies,
                R.layout.layout_district_item) {
            @Override
            public void convert(ViewHolder holder, CompanyModel item) {
                if (item != null && TextTool.isNotEmpty(item.getName())) {
                    holder.setText(R.id.title, item.getName());
                }
            }
        };
        listView.setAdapter(adapter);
        TitleBarUtil.setTitleResource(activity, R.string.title_appointment_vacc); // 设置标题名称
        backButton = TitleBarUtil.setLeftImageButton(activity,
                R.drawable.back_btn);
    }

    private void loadCompanies() {
        companies = new ArrayList<CompanyModel>();
        // The parent id is sent as a string value.
        String jsonStr = buildIdJson("578");
        InitAsyncHttp.post(new AsyncHttpClient(), context,
                "/company/queryCompanyForParent", jsonStr,
                new MyAsyncHttpResponseHandler(context,
                        "/company/queryCompanyForParent", jsonStr) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        Gson gson = new Gson();
                        String param = new String(responseBody);
                        ApiCallResult<Object> apiCallR = ApiManagerUtil
                                .getCommonApiResult(context, param);
                        String dataString = apiCallR.getDataString();
                        AppLogger.error(getClassName(), "dataString: " + dataString);
                        try {
                            // Expects the wrapper's data string to be an object holding a "data"
                            // array.
                            JSONObject jsonObject = new JSONObject(dataString);
                            JSONArray jsArray = jsonObject.getJSONArray("data");
                            AppLogger.error(getClassName(), "mArray.size()" + jsArray.length());
                            for (int i = 0; i < jsArray.length(); i++) {
                                CompanyModel company = new CompanyModel();
                                // Each element is parsed on its own with Gson.
                                company = gson.fromJson(jsArray.getJSONObject(i).toString(), CompanyModel.class);
                                if (TextTool.isNotEmpty(company.getName())) {
                                    // Named sites are kept unless the name equals one of four
                                    // exact strings; sites without a name are always kept.
                                    if (!company.getName().equals("珠海市疾控中心(CDC)") && !company.getName().equals("珠海市香洲区") && !company.getName().equals("珠海市斗门区") && !company.getName().equals("珠海市金湾区")) {
                                        companies.add(company);
                                    }
                                } else {
                                    companies.add(company);
                                }
                            }
                        } catch (JSONException e) {
                            // On a parse error, entries added before the failing element stay in
                            // the list and are still shown.
                            e.printStackTrace();
                            AppLogger.error(getClassName(), "json解析错误" + e.toString());
                        }
                        AppLogger.error(getClassName(), "datas.size" + companies.size());
                        // Runs after both success and a caught parse error, so the adapter shows
                        // whatever was collected.
                        adapter.setData(companies);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // Failures are only logged; the list stays empty.
                        String param;
                        if (responseBody != null) {
                            param = new String(responseBody);
                            AppLogger.error(getClassName(), "param" + param);
                        }
                        if (error != null) {
                            param = error.toString();
                            AppLogger.error(getClassName(), "param2" + param);
                            AppLogger.error(getClassName(), "获取不到行政区域信息...");
                        }
                    }

                });
    }

    @Override
    public void initData() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped company goes under "District", the key VaccinationDetailActivity
                // reads.
                CompanyModel defaultCompany = adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("District", defaultCompany);
                intent.setClass(context, VaccinationDetailActivity.class);
                startActivity(intent);
            }

        });
        // backButton is assigned in initViews, so this relies on initViews having run first.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns an object such as {"id":"578"}, or an empty string if JSONStringer throws.
     */
    private String buildIdJson(String id) {
        String jsonArr = "";
        try {
            JSONStringer jsonArray0 = new JSONStringer()
                    .object()
                    .key("id").value(id)
                    .endObject();
            jsonArr = jsonArray0.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppLogger.error(getClassName(), "initJson()=" + jsonArr);
        return jsonArr;
    }

}
