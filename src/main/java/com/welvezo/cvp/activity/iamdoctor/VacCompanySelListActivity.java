/*
 * Loads the companies offering a vaccine and lets the user pick one, returning the choice to the
 * caller. The vaccine id, a local company id and a doctor type come from the launching intent. The
 * doctor type picks the service, and the request is posted as JSON. The response's "data" array is
 * parsed into allCompanies. A copy with one entry per company id fills selectedCompanies, which is
 * also the adapter's list. On a tap, selectedCompanies is rebuilt with every allCompanies entry
 * that has the tapped company id, then sent back as the result.
 */
package com.welvezo.cvp.activity.iamdoctor;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.VacCompany;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 疫苗选择  企业名称
 */
public class VacCompanySelListActivity extends BaseActivity {
    private ListView companyListView;
    private VacCompanyAdapter companyAdapter;
    /**
     * Shared by the adapter and the result intent: it backs the displayed list, then holds the
     * result entries after a tap.
     */
    private ArrayList<VacCompany> selectedCompanies=new ArrayList<>();
    /**
     * Keeps every parsed entry, including several rows with the same company id.
     */
    private ArrayList<VacCompany> allCompanies=new ArrayList<>();
    private String secondId;
    private String localCompanyId;
    private int doctorType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vac_baby_sel;
    }

    @Override
    public void initViews() {
        showTitle("企业名称");
        secondId = getIntent().getStringExtra("idSecond");
        localCompanyId=getIntent().getStringExtra("LocalCompanyId");
        doctorType= getIntent().getIntExtra("doctorType",0);
        companyListView = (ListView) findViewById(R.id.lv_vac_location);
        // The adapter gets this same list object, so clearing it or adding to it, followed by
        // notifyDataSetChanged, changes what is shown.
        companyAdapter=new VacCompanyAdapter(context,selectedCompanies);
        companyListView.setAdapter(companyAdapter);
        loadCompanies(secondId);
    }

    @Override
    public void initData() {
        companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VacCompany company= companyAdapter.getCompany(position);
                Intent intent=new Intent();
                intent.putExtra("vaccCompany", company);
                // Reuses the displayed list for the result. If the response held three rows for
                // the tapped company, "datas" carries all three. The activity finishes right
                // after, so the changed list is not shown.
                selectedCompanies.clear();
                addMatchingCompany(company.getCompanyId());

                intent.putParcelableArrayListExtra("datas",selectedCompanies);
                setResult(RESULT_OK,intent);
                finish();

            }
        });
    }

    private void loadCompanies(String id) {
        Map params=new HashMap();
        params.put("vaccineId", id);
        params.put("LocalCompanyId", localCompanyId);
        params.put("src", "app");
        final String serviceName;
        // Doctor type 0, also the default when the extra is absent, queries inventory with status
        // and overdue filters. Any other value queries batch prices.
        if(doctorType==0){
            serviceName="/vaccIn/queryInventory";
            params.put("inventoryStatus","1");
            params.put("isOverdue",  "2");
        }else{
            serviceName="/vaccBatch/queryBatchPrice";
        }

        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        AsyncHttpClient requtParams=new AsyncHttpClient();
        InitAsyncHttp.post(requtParams, context, serviceName, jsonStr, new MyAsyncHttpResponseHandler(context,serviceName,jsonStr) {
            @Override
            public void onStart() {
                AppLogger.info("VacSelListActivity", "post is Starting");
                DialogManager.showMessage(VacCompanySelListActivity.this.context,"数据查询中...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers ,responseBody);
                AppLogger.info("VacSelListActivity","Success"+ new String(responseBody));
                String resqonce = new String(responseBody);

                // An empty response is logged, and the loading dialog is dismissed.
                if(TextTool.isNotEmpty(resqonce)){

                    ApiCallResult<Object> apiCallResult=ApiManagerUtil.getCommonApiResult(context,resqonce);
                    if(apiCallResult.isSuccess()){
                        DialogManager.dismissCurrent();
                        // initJsonData expects the data string to be an object holding a "data"
                        // array.
                        List<VacCompany> vaccineInfoModels = initJsonData(apiCallResult.getDataString());
                        allCompanies.clear();
                        allCompanies.addAll(vaccineInfoModels);
                        // Cleared before de-duplication so entries from an earlier response don't
                        // linger.
                        selectedCompanies.clear();

                        addNewCompanies();

                        companyAdapter.notifyDataSetChanged();
                    }

                } else {
                    AppLogger.error("VacSelListActivity","resqonce is null");
                    DialogManager.dismissCurrent();

                }
            }

        });

    }

    /**
     * Copies allCompanies into selectedCompanies in order, keeping only the first entry for each
     * company id. For example, ids A, B, A give A, B. The flag is set when the id is already in
     * the list.
     */
    private void addNewCompanies() {
        for (VacCompany company : allCompanies) {
            boolean isNew = false;
            for (VacCompany c : selectedCompanies) {
                if (company.getCompanyId().equals(c.getCompanyId())) {
                    isNew=true;
                    break;
                }
            }

            if(!isNew) {
                selectedCompanies.add(company);
            }
        }
    }


    /**
     * Appends every entry in allCompanies whose company id equals the given one, so a tapped id
     * yields all of its rows.
     */
    private void addMatchingCompany(String companyId) {
        for (VacCompany company : allCompanies) {
            if (company.getCompanyId().equals(companyId)) {
                selectedCompanies.add(company);
            }
        }
    }

    /**
     * Parses the "data" array of a JSON object into VacCompany objects. It returns an empty list
     * when the text is not a JSON object or lacks a "data" array, because those cases raise
     * JSONException and are only logged.
     */
    private List<VacCompany> initJsonData(String jsonStr) {

        List<VacCompany> vaccineInfoModels=new ArrayList<>();
        //将json中的data解析出来
        try {
            JSONObject parseObject = new JSONObject(jsonStr);
            JSONArray jsonArray = parseObject.getJSONArray("data");
            Gson gson=new Gson();
            Type type=new TypeToken<List<VacCompany>>(){}.getType();
            // Gson maps each array element to a VacCompany by field name. The list it builds
            // replaces the empty default.
            vaccineInfoModels = gson.fromJson(jsonArray.toString(),type);


            AppLogger.info("VacSelListActivity","initJsonData.vaccineInfoModels.size()"+vaccineInfoModels.size());
        } catch (JSONException e) {
            AppLogger.info("VacSelListActivity","initJsonData解析数据出错："+e.toString());

        }

        return vaccineInfoModels;
    }
}
