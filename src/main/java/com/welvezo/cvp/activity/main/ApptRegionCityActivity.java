/*
 * Lists the child regions of the region passed in as the "RegionModel" extra and returns the
 * user's pick to the caller. initViews calls loadRegions, which posts an asynchronous
 * /region/query request; the adapter gets the parsed list only inside the success callback.
 * Tapping a non-leaf entry opens ApptRegionTownActivity for a result, and tapping a leaf returns
 * it under "city". A result code 1 from the town screen is passed on under "location". Both paths
 * end with result code 1 and finish, so the caller sees one result code either way.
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
import com.welvezo.cvp.entity.ApiCallResult;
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

public class ApptRegionCityActivity extends BaseActivity {

    /**
     * Parent region read from the launching intent; its id becomes parentId in the request, and
     * its name decides whether four slots are reserved at the top of the list.
     */
    private VacRegionModel regionModel;
    protected ListView listView;
    protected VacRegionAdapter adapter;
    protected ImageView backButton;
    /**
     * Parsed children in display order; a new list is made on each loadRegions call and handed
     * whole to the adapter.
     */
    private List<VacRegionModel> regions;

    @Override
    public int getLayoutId() {
        return R.layout.activity_region;
    }

    @Override
    public void initViews() {
        // loadRegions also reads regionModel from the intent, which buildRequestJson needs before
        // any request can be sent.
        loadRegions();
        TitleBarUtil.setTitleResource(activity, R.string.title_region_city);
        backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
        listView = (ListView) findViewById(R.id.list);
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into the adapter's current list, so reserved slots that
                // were never filled give a null here.
                VacRegionModel municipal =  adapter.getRegion(position);
                // A region the server did not mark isLeaf has sub-regions, so the user drills
                // down; a leaf ends the selection on this screen.
                if (!municipal.getIsleaf()){
                    Intent intent = new Intent(context,ApptRegionTownActivity.class);
                    intent.putExtra("RegionModel",municipal);
                    // onActivityResult ignores the request code and acts on the result code alone.
                    startActivityForResult(intent,1);
                }else{
                    Intent data = new Intent();
                    data.putExtra("city",municipal);
                    // Result code 1 with the key "city" tells the caller a leaf was picked
                    // directly on this screen.
                    setResult(1,data);
                    finish();
                }

            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 counts as a finished selection; any other code, such as a plain back
        // from the town screen, leaves this screen open.
        if (resultCode == 1){
            // The town screen's pick is put back under the same "location" key, so it reaches the
            // caller unchanged as this screen closes too.
            VacRegionModel municipal = (VacRegionModel)data.getSerializableExtra("location")   ;
            Intent data1 = new Intent();
            data1.putExtra("location",municipal);
            setResult(1,data1);
            finish();
        }
    }

    private void loadRegions() {
        regions = new ArrayList<VacRegionModel>();
        regionModel = (VacRegionModel) getIntent().getSerializableExtra("RegionModel");
        // regionModel must be present in the intent, because toString is called on it here before
        // the request is built.
        AppLogger.error(getClassName(),"mRegionModel"+regionModel.toString());
        String json = buildRequestJson();
        // buildRequestJson returns an empty string when JSON building fails; then no request is
        // sent and the list stays empty.
        if (TextTool.isNotEmpty(json)) {
            InitAsyncHttp.post(new AsyncHttpClient(), context, "/region/query", json, new MyAsyncHttpResponseHandler(context, "/region/query", json) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String result = new String(responseBody);

                    Gson gson = new Gson();
                    ApiCallResult<Object> fullResult = ApiManagerUtil.getCommonApiResult(context, result);
                    String dataString = fullResult.getDataString();
                    AppLogger.error(getClassName(), "dataString: " + dataString);
                    try {
                        JSONObject dataObject = new JSONObject(dataString);
                        // The payload's data object must hold a "data" array; if it does not, the
                        // catch below leaves regions with whatever was added before the error.
                        JSONArray mArray = dataObject.getJSONArray("data");

                        // the four major cities of this province take the first four slots
                        if (regionModel.getName().equals("广东省")){
                            // Four null placeholders let the four city names matched below go to
                            // fixed indexes 0 to 3 with set, whatever order the server uses; for
                            // example, if the response lists the index-3 city first, it still
                            // lands at index 3.
                            regions.add(null);
                            regions.add(null);
                            regions.add(null);
                            regions.add(null);
                        }
                        for (int i = 0; i < mArray.length(); i++) {
                            VacRegionModel  mVacRegionModel = new VacRegionModel();
                            mVacRegionModel = gson.fromJson(mArray.get(i).toString(), VacRegionModel.class);
                            AppLogger.error(getClassName(), ""+mArray.getJSONObject(i).getBoolean("isLeaf"));
                            // The leaf flag is set explicitly from the raw isLeaf key instead of
                            // being left to Gson's field mapping.
                            mVacRegionModel.setIsleaf(mArray.getJSONObject(i).getBoolean("isLeaf"));
                            if (mVacRegionModel.getName().equals("珠海市")){
                                regions.set(3, mVacRegionModel);
                            }else if (mVacRegionModel.getName().equals("广州市")){
                                regions.set(0, mVacRegionModel);
                            }else if (mVacRegionModel.getName().equals("深圳市")){
                                regions.set(1, mVacRegionModel);
                            }else if (mVacRegionModel.getName().equals("佛山市")){
                                regions.set(2, mVacRegionModel);
                            }else {
                                // Every other region is appended after the reserved slots, in
                                // server order.
                                regions.add(mVacRegionModel);
                            }


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    AppLogger.error(getClassName(), "datas.size" + regions.size());
                    AppLogger.error(getClassName(), "datas.toString" + regions.toString());
                    // The adapter also gets the list after a parse error, so it shows whatever was
                    // added before the failure.
                    adapter.setRegions(regions);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (responseBody != null) {
                        String param = new String(responseBody);
                        AppLogger.error(getClassName(), "param" + param);
                    }
                    if (error != null) {
                        String param2 = error.toString();
                        AppLogger.error(getClassName(), "param2" + param2);
                        // A toast appears only when the failure carries an error object; a failure
                        // with only a body is just logged.
                        Toast.makeText(context, param2, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    private String buildRequestJson() {
        String json = "";
        // The region id is narrowed to int before it is written as parentId.
        int id = (int) regionModel.getId();
        try {
            // Builds a request for level 2 children, for example {"levels":"2","parentId":N}, with
            // levels as a string and parentId as a number.
            json = new JSONStringer().object().key("levels").value("" + 2).key("parentId").value(id).endObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stays empty when JSONStringer throws, and loadRegions treats that as nothing to send.
        return json;
    }
}
