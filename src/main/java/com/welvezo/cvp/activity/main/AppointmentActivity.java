/*
 * Drives the screen where a parent books a vaccination visit for one child: pick the child,
 * service region, hospital, date and time, review the bookable vaccines, then submit. Start-up
 * runs initViews, which resolves the baby from the intent or the current one, restores the saved
 * region and hospital, and requests the appointment list. That request's callback picks a baby and
 * calls updateBabyAppointment, which chains loadWarnStatus into onBabyLoaded, where the vaccines,
 * the location and the hospital list load. The selected hospital and region live both in fields
 * and in appController, and the picker listeners and the booking read them from there. Picker
 * screens report back through onActivityResult, and bookAppointment posts the choices and then
 * opens the booking detail.
 */
package com.welvezo.cvp.activity.main;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpClient;
import com.welvezo.cvp.AppController;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.VaccineLibActivity;
import com.welvezo.cvp.activity.profile.AppointmentRequest;
import com.welvezo.cvp.activity.profile.MyApptDetailActivity;
import com.welvezo.cvp.activity.remind.RecentPlaceActivity;
import com.welvezo.cvp.activity.remind.RemindBabyActivity;
import com.welvezo.cvp.activity.vaccine.intro.VaccineIntroductionActivity;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.ApptResultInfoModel;
import com.welvezo.cvp.entity.Baby;
import com.welvezo.cvp.entity.CityRegionsList;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.RegionList;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.entity.VacLocationModel;
import com.welvezo.cvp.entity.VacRegionModel;
import com.welvezo.cvp.entity.VaccControl;
import com.welvezo.cvp.entity.VaccineAmountModel;
import com.welvezo.cvp.entity.VaccineInfoModel;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.BaseListAdapter;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.SysApplication;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.VaccinePreferences;
import com.welvezo.cvp.util.ViewHolder;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.dao.VaccineAmountDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 预约疫苗接种日期和时间
 */
public class AppointmentActivity extends BaseActivity implements OnItemClickListener {

    /**
     * Filled by parseVaccineList from the cached or fetched table and handed to
     * vaccControl.getVaccLists; the rows on screen come from vaccineList, not from this list.
     */
    private List<VaccineInfoModel> vaccineInfos;
    private List<VaccineInfoModel> tempVaccineInfos;
    private HashMap<String, List<VaccineInfoModel>> vaccineGroups;
    private TextView nextStepButton;
    private ImageButton backButton;
    private TextView babyView;
    private TextView provinceView;
    private TextView vaccinationView;
    private TextView dateView;
    private TextView timeView;
    private ListView vaccineListView;
    private BaseListAdapter<VaccineInfoModel> vaccineAdapter;
    /**
     * Server id of the selected child; set only when the baby's getFgReal() is 1, otherwise an
     * empty string. It is posted by loadCompanyList, loadWarnStatus and both request bodies, and
     * compared with the cached child id to decide whether the local vaccine table applies.
     */
    private String childId;
    private Baby baby;
    private MyBabyExt myBaby;
    boolean ready = true;
    /**
     * The list the adapter is bound to; it is passed to vaccControl.getTiXingList and cleared for
     * a non-real baby, and notifyDataSetChanged must follow each change. The next-step button
     * refuses to book while it is empty.
     */
    private List<VaccineInfoModel> vaccineList;
    private static String TAG = "AppointmentActivity";
    // CHILD_QUERY_TYPE：进入页面初始化时用到，请求疫苗列表
    private static int CHILD_QUERY_TYPE = 1;
    // BOOKING_TYPE:预约时用到，提交服务器预约请求
    private static int BOOKING_TYPE = 2;
    // 用于登记选择接种时间回调
    private int REQUST_CODE_DATE = 3;
    /**
     * Request code for the time-slot picker; like codes 2, 3 and 5 it is matched against
     * resultCode in onActivityResult.
     */
    private int REQUST_CODE_DATE2 = 4;
    // 用于登记选择接种医院回调
    private int REQUST_CODE_HOSPITAL = 2;
    // 用于登记选择服务区域回调
    private int REQUST_CODE_RGEIONLOCATION = 1;
    // 当前选择的接种单位
    private VacLocationModel vacLocation = null;
    private List<String> provinceNames;
    private List<String> cityNames;
    private ScrollView scrollView;

    /**
     * Value of p_ok from the warn query; empty until loadWarnStatus succeeds, and passed to
     * getTiXingList each time the vaccine rows are rebuilt.
     */
    private String warnOk="";
    /**
     * The same instance turns each parsed vaccine table into rows through getVaccLists followed by
     * getTiXingList, on both the local and the network path.
     */
    private VaccControl vaccControl = new VaccControl();
    public static String jsonInfoKey = "jsonInfo";

    /**
     * Vaccine ids from the work model chosen along with a date, split on ';', so "12;15" becomes
     * ["12", "15"]; null until a date is picked.
     */
    private String[] selectedVaccineIds;
    /**
     * Shared with AppointmentRequest, which fills it before its onSuccess callback reads each
     * entry's baby name; onError clears it.
     */
    private List<ApptResultInfoModel> apptResults=new ArrayList<>();
    /**
     * Baby names collected from the appointment results and sent to the baby picker; entries are
     * only ever appended here.
     */
    private ArrayList<String> babyNames=new ArrayList<>();
    /**
     * Hospital and city lists rebuilt by loadCompanyList and passed as Serializable extras to the
     * hospital picker; both stay empty until that request succeeds.
     */
    private List<VacLocationModel> vacLocations = new ArrayList<>();
    private List<CityRegionsList> cityRegions = new ArrayList<>();

    /**
     * 把数据解析接种信息
     *
     * @param jsonFromServer
     * @return
     */
    public static List<VaccineInfoModel> parseVaccineList(
            String jsonFromServer) {
        // Starts as an empty list, so a JSON error yields an empty result rather than null, and
        // callers then show no rows.
        List<VaccineInfoModel> vaccineInfoModels=new ArrayList<>();
        try {
            // Expects an object whose "data" member is an array, such as {"data":[{...},{...}]};
            // the array is re-serialized and mapped onto VaccineInfoModel by Gson in one call.
            // Only JSONException is caught, so a Gson mapping error reaches the caller.
            JSONObject object = new JSONObject(jsonFromServer);
            JSONArray mArray = object.getJSONArray("data");
            Gson gson=new Gson();
            vaccineInfoModels =gson.fromJson(mArray.toString(),new TypeToken<List<VaccineInfoModel>>(){}.getType());

            AppLogger.info(TAG, "initJsonData.vaccineInfoModels.size()"
                    + vaccineInfoModels.size());
        } catch (
                JSONException e
                ) {

            AppLogger.info(TAG, "initJsonData解析数据出错："
                    + e.toString());
        }
        return vaccineInfoModels;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_appointment;
    }

    @Override
    public void initViews() {
        AppLogger.info(getClassName(), "时间点1:"+ DateUtil.getNowDateTime());
        // All lists are created before the adapter below captures vaccineList, because the adapter
        // keeps that reference and later refreshes only redraw it.
        vaccineInfos = new ArrayList<>();
        tempVaccineInfos = new ArrayList<VaccineInfoModel>();
        vaccineGroups = new HashMap<String, List<VaccineInfoModel>>();
        cityNames = new ArrayList<String>();
        provinceNames = new ArrayList<String>();
        vaccineList = new ArrayList<VaccineInfoModel>();
        childId = "";
        babyView = (TextView) findViewById(R.id.baby);
        provinceView = (TextView) findViewById(R.id.province);
        vaccinationView = (TextView) findViewById(R.id.vaccination);
        dateView = (TextView) findViewById(R.id.date);
        nextStepButton = (TextView) findViewById(R.id.next_step);
        TitleBarUtil.setTitleResource(activity, R.string.title_appointment_inoculation);
        backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
        vaccineListView = (ListView) findViewById(R.id.lv_apptoint_vac);
        // Each row shows the vaccine name, the vaccname text only when it is non-empty, and the
        // dose number. A failure while binding one row is logged and leaves that row partly filled
        // instead of breaking the whole list.
        vaccineAdapter = new BaseListAdapter<VaccineInfoModel>(context, vaccineList, R.layout.adapter_appoint_vac) {
            @Override
            public void convert(ViewHolder holder, final VaccineInfoModel item) {
                AppLogger.info(getClassName(), "item" + item.toString());
                try {
                    ((TextView) holder.findView(R.id.tv_agree_see))
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    // The consent link opens the same introduction screen as
                                    // tapping the row through onItemClick.
                                    showVaccineIntro(item);
                                }
                            });

                    holder.setText(R.id.tv_appoint_vac_name, item.getNamecn());
                    // 接种状态
                    if (item.getVaccname() != null && !item.getVaccname().isEmpty()) {
                        holder.setVisible(R.id.tv_appoint_vac_date, true);
                        holder.setText(R.id.tv_appoint_vac_date, item.getVaccname());
                    } else {
                        holder.setVisible(R.id.tv_appoint_vac_date, false);
                    }


                    holder.setText(R.id.tv_appoint_vac_times, item.getNo());
                    if (selectedVaccineIds != null) {
                    }


                } catch (Exception ex) {
                    AppLogger.info(getClassName(), "initView:adapter2:item出错" + item.toString());
                }

            }
        };

        vaccineListView.setOnItemClickListener(this);
        vaccineListView.setAdapter(vaccineAdapter);

        scrollView = (ScrollView) findViewById(R.id.sv_appoint);
        scrollView.smoothScrollTo(0, 0);
        timeView = (TextView) findViewById(R.id.time);
        AppLogger.info(getClassName(), "时间点3:"+ DateUtil.getNowDateTime());
        // initBaby must run before showBabyName, which reads baby, and before any request that
        // posts childId.
        initBaby();

        // The saved region and hospital are applied first, so the screen has defaults before
        // queryCompany and loadCompanyList can replace the hospital.
        restoreDefaultInfo();
        AppLogger.info(getClassName(), "时间点4:"+ DateUtil.getNowDateTime());
        if (baby != null) {
            showBabyName(); // 显示姓名
        }
        // Starts the chain that picks a baby and loads its vaccines and locations; everything
        // after this point arrives through network callbacks.
        loadBabyList();

    }




    private void showVaccineIntro(VaccineInfoModel item) {
        AppLogger.info(getClassName(), "item++++:" + item.toString());
        // The row's id is first looked up as a vaccine id, then as a big id. Only when both
        // lookups return null is a toast shown and no screen opened.
        VaccineAmountModel mvacc = VaccineAmountDao.getServerVaccineInfoByVaccineId(this, item.getId() + "");
        if (mvacc == null) {
            mvacc = VaccineAmountDao.getServerVaccineInfoByVaccineBigId(this, item.getId() + "");
        }
        if (mvacc == null) {
            DialogUtil.showToastWithDuration(context, "获取不到疫苗信息");
        } else {
            // The introduction screen receives the row item, the detail record, a title and flag 2
            // under FLAG_KEY.
            Intent i = new Intent(context, VaccineIntroductionActivity.class);
            Bundle bl = new Bundle();
            bl.putSerializable(VaccineLibActivity.ITEM_KEY, item);
            bl.putSerializable("AllVaccineTableActivity.VaccineInfoModel", mvacc);
            i.putExtras(bl);
            i.putExtra("title", "知情同意书");
            i.putExtra(VaccineLibActivity.FLAG_KEY, 2);
            startActivity(i);

        }

    }

    /**
     * 初始化本地传过来的Baby信息
     * 1.myBady
     * 2.childId
     */
    private void initBaby() {

        // Registers this screen with SysApplication before the baby is resolved.
        SysApplication.getInstance().addActivity(activity);

        // -1 marks an absent babyCur extra. For example, babyCur=2 loads index 2 through
        // MainFragment.getBabyByIndex; without the extra the current baby is used.
        if (getIntent().getIntExtra("babyCur", -1) != -1) {

            int idx = getIntent().getIntExtra("babyCur", -1);
            myBaby = MainFragment.getBabyByIndex(context, idx);
        } else {

            myBaby = MainFragment.getCurrentBaby(context);
        }
        if (myBaby != null)
            baby = myBaby.getBaby();
        // Only a baby whose getFgReal() equals 1 gets a childId; otherwise it stays "" from
        // initViews, and requests then post an empty id.
        if (myBaby != null && myBaby.getFgReal() == 1) {
            childId = myBaby.getBaby().getId().trim();
        }
    }

    /**
     * 宝宝信息加载完成后调用
     * 加载疫苗信息、所在区域和接种单位
     */
    private void onBabyLoaded() {
        // The cached vaccine table is reused only when it exists and was stored for this same
        // childId by requestVaccineProgram, so switching children falls through to a network load.
        if (VaccinePreferences.getVaccineTableInfo(context) != null
                && childId.equals(VaccinePreferences.getChildId(context))) {
            AppLogger.info(getClassName(), "已关联有信息的宝宝");
            loadLocalVaccines();
        } else {
            AppLogger.info(getClassName(), "已关联没有信息的宝宝");
            loadRemoteVaccines();
        }
        // Company and region are queried independently, each only when its id is non-empty.
        if (myBaby.getBaby() != null) {
            loadBabyLocation(myBaby.getBaby());
        } else {
            AppLogger.error(getClassName(), "myBady为空,获取不到信息");
        }

        AppLogger.info("getCompanyId", "myBady.getBaby().getCompanyId():" + myBaby.getBaby().getCompanyId());
        // Sent after queryCompany; both responses can set vacLocation and the hospital in
        // appController, so whichever response arrives last decides the default hospital.
        loadCompanyList();
    }

    private void loadBabyLocation(Baby baby) {
        // 行政单位
        if (TextTool.isNotEmpty(baby.getCompanyId())) {
            AppLogger.error(getClassName(), "行政单位获取信息开始");
            queryCompany(baby.getCompanyId());
        } else {
            AppLogger.error(getClassName(), "companyId为空,不能获取行政单位信息");
        }
        // 行政区域
        if (TextTool.isNotEmpty(baby.getRegionId())) {
            AppLogger.error(getClassName(), "行政区域获取信息开始");
            queryRegion(baby.getRegionId());
        } else {
            AppLogger.error(getClassName(), "regionId为空,不能获取行政单位信息");
        }
    }

    /**
     * 根据行政单位id获取行政单位信息
     *
     * @param id
     */
    private void queryCompany(String id) {
        // The body is {"id": id}, for example {"id":"88"}, built by buildQueryJson.
        String json = buildQueryJson("company_json", id);

        InitAsyncHttp.post(new AsyncHttpClient(), context, "/company/query", json, new MyAsyncHttpResponseHandler(context, "/company/query", json) {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                Gson mGson = new Gson();
                // vacLocation is reset first. A non-zero error code leaves it null, while a
                // success whose array is empty or fails to parse leaves an empty model.
                vacLocation = null;
                String successString = new String(arg2);
                AppLogger.error(getClassName(), "行政单位:arg2" + successString);
                ApiCallResult<Object> mApiCallResult = ApiManagerUtil.getCommonApiResult(context, successString);
                if (mApiCallResult.getErrorCode() == 0) {
                    vacLocation = new VacLocationModel();
                    ApiCallResult<Object> obj = ApiManagerUtil.getCommonApiResult(context, successString);
                    JSONArray mArray;
                    try {
                        // The data string must itself be an object holding a "data" array; only
                        // element 0 is mapped.
                        mArray = new JSONObject(obj.getDataString()).getJSONArray("data");
                        if (mArray.length() > 0) {
                            vacLocation = mGson.fromJson(mArray.getJSONObject(0).toString(),
                                    VacLocationModel.class);
                            // Only a hospital with a non-empty name is stored in appController;
                            // this response never changes vaccinationView's text.
                            if (vacLocation != null && vacLocation.getName() != null
                                    && !vacLocation.getName().equals("")) {
                                appController
                                        .setVacLocationModel(vacLocation);
                            }
                        } else {
                            AppLogger.error(getClassName(), "行政单位数组为空");
                        }
                    } catch (JSONException e) {
                        AppLogger.error(getClassName(), "行政单位解析出错" + e.toString());
                    }

                    AppLogger.error(getClassName(), "vacLocationModel:" + vacLocation.toString());
                } else {
                    AppLogger.error(getClassName(), "行政单位信息获取失败：" + mApiCallResult.getMsg());
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                AppLogger.error(getClassName(), "行政单位更新失败:arg3" + arg3.toString());
            }

        });
    }

    /**
     * 根据行政id信息获取行政区域名称
     *
     * @param id
     */
    private void queryRegion(String id) {
        // Same {"id": id} body as the company query, posted to the region endpoint.
        String json = buildQueryJson("region_json", id);

        InitAsyncHttp.post(new AsyncHttpClient(), context, "/region/query", json, new MyAsyncHttpResponseHandler(context, "/region/query", json) {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                Gson mGson = new Gson();
                String successString = new String(arg2);
                AppLogger.error(getClassName(), "行政区域:arg2" + successString);
                ApiCallResult<Object> mApiCallResult = ApiManagerUtil.getCommonApiResult(context, successString);
                if (mApiCallResult.getErrorCode() == 0) {
                    String noBackData = mApiCallResult.getDataString();

                    JSONArray mArray;
                    try {
                        mArray = new JSONObject(noBackData).getJSONArray("data");
                        if (mArray.length() > 0) {
                            AppLogger.error(getClassName(), "mArray.getJSONObject(0).toString()=" + mArray.getJSONObject(0).toString());
                            VacRegionModel data = null;
                            // Element 0 is mapped by Gson, then isLeaf is copied from the raw JSON
                            // with getBoolean. That call throws JSONException when the key is
                            // missing or cannot be read as a boolean, which lands in the catch
                            // below.
                            data = mGson
                                    .fromJson(mArray.getJSONObject(0).toString(),
                                            VacRegionModel.class);
                            AppLogger.error(getClassName(), mArray.getJSONObject(0).getBoolean("isLeaf") + "");
                            data.setIsleaf(mArray.getJSONObject(0).getBoolean("isLeaf"));
                            AppLogger.error(getClassName(), "data = " + data.toString());
                            // A named region both updates the province text and becomes the region
                            // in appController.
                            if (data != null && data.getName() != null
                                    && !data.getName().equals("")) {
                                showProvince(data);
                                appController
                                        .setVacRegionLocation(data);
                            }
                        }
                    } catch (JSONException e) {
                        AppLogger.error(getClassName(), "行政区域信息解析失败:" + e.toString());
                    }


                } else {
                    AppLogger.error(getClassName(), "行政区域信息获取失败：" + mApiCallResult.getMsg());
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                AppLogger.error(getClassName(), "行政区域更新失败:arg3" + arg3.toString());
            }

        });
    }

    /**
     * 查询可预约的接种单位和区域列表，
     * 用于预约的默认选择的接种医院
     */
    private void loadCompanyList() {
        AppLogger.error("queryCompanyForInoculation", "queryCompanyForInoculation");
        // The body is {"userId": childId}, for example {"userId":"123"}; an empty childId posts an
        // empty string.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", childId + "");
        Gson gson = new Gson();
        String json2 = gson.toJson(map);
        AsyncHttpClient request = new AsyncHttpClient();
        InitAsyncHttp.post(request, context, "/company/queryCompanyForInoculation",
                json2, new MyAsyncHttpResponseHandler(context, "/company/queryCompanyForInoculation", json2) {
                    @Override
                    public void onStart() {
                        AppLogger.error(TAG, "post is Starting");
                    }


                    @Override
                    public void onSuccess(int respCode, Header[] headers, byte[] response) {
                        AppLogger.error("queryCompanyForInoculation", "Success queryCompanyForInoculation:" + new String(response));
                        String successString = new String(response);
                        if (TextTool.isNotEmpty(successString)) {
                            ApiCallResult<Object> mApiCallResult = ApiManagerUtil.getCommonApiResult(context, successString);
                            if (mApiCallResult.isSuccess()) {
                                try {
                                    //数据返回结果
                                    JSONObject obj = new JSONObject(mApiCallResult.getDataString());

                                    //取regionlist字段
                                    JSONArray array = new JSONArray(obj.getString("regionlist"));

                                    // Both lists are cleared only after the response has parsed as
                                    // JSON, so a failed request keeps the previous lists; a
                                    // JSONException partway through leaves them partly refilled.
                                    cityRegions.clear();
                                    vacLocations.clear();
                                    // 数据封装进行政区域对象
                                    for (int i = 0; i < array.length(); i++) {
                                        CityRegionsList bean = new CityRegionsList();
                                        JSONObject object = array.getJSONObject(i);
                                        bean.setCityId(object.getString("cityId"));
                                        bean.setCityName(object.getString("cityName"));
                                        JSONArray sonArray = new JSONArray(object.getString("regions"));

                                        List<RegionList> list = new ArrayList<RegionList>();
                                        // Gson maps each city's regions onto RegionList in one
                                        // call.
                                        list = gson.fromJson(sonArray.toString(), new TypeToken<List<RegionList>>() {
                                        }.getType());

                                        bean.setRegionLists(list);
                                        cityRegions.add(bean);
                                    }


                                    AppLogger.error("getCompanyId", "obj.data:" + obj.getString("data"));
                                    JSONObject mobj = new JSONObject(obj.getString("data"));

                                    JSONArray mArray = new JSONArray(mobj.getString("company"));
                                    if (mArray.length() > 0) {
                                        for (int i = 0; i < mArray.length(); i++) {
                                            String info = mArray.optString(i);
                                            VacLocationModel vacLocationModel = gson.fromJson(info, new TypeToken<VacLocationModel>() {
                                            }.getType());
                                            // Every company goes into vacLocations for the
                                            // hospital picker. The list is cleared above, so
                                            // each load replaces it.
                                            vacLocations.add(vacLocationModel);

                                        }
                                        // Element 0 is mapped again into a fresh object and
                                        // becomes the default hospital. With an empty company
                                        // array, the hospital text and appController are both
                                        // cleared, and the date picker then refuses until a
                                        // hospital is chosen.
                                        vacLocation = gson.fromJson(
                                                mArray.optString(0),
                                                new TypeToken<VacLocationModel>() {
                                                }.getType());

                                        if (vacLocation != null && vacLocation.getName() != null
                                                && !vacLocation.getName().equals("")) {
                                            vaccinationView.setText(vacLocation.getName());
                                            appController.setVacLocationModel(vacLocation);
                                        }
                                    } else {
                                        vaccinationView.setText("");
                                        appController.setVacLocationModel(null);
                                    }
                                } catch (JSONException e) {
                                    AppLogger.error(getClassName(), "行政区域信息解析失败:" + e.toString());
                                }
                            }

                        } else {
                            AppLogger.error(TAG, "resqonce is null");
                        }

                    }
                });
    }

    /**
     * 根据默认信息或者用户后来修改服务区域更新界面
     *
     * @param data
     */
    private void showProvince(VacRegionModel data) {
        AppLogger.error("SetProvince", "getName:" + data.getName());
        AppLogger.error("SetProvince", "getParentId:" + data.getParentId());
        provinceView.setText(data.getName());
    }

    /**
     * 根据业务需求组装json数组
     *
     * @param mQuery_type 数组类型
     * @param regionId    查询的id信息
     * @return
     */
    private String buildQueryJson(String mQuery_type, String regionId) {
        // Both known types produce the same body, {"id": id}. Any other type string returns "{}",
        // and so does a JSONException.
        String json = "{}";
        if (mQuery_type.equals("region_json")) {
            try {
                json = new JSONStringer().object().key("id").value(regionId).endObject().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (mQuery_type.equals("company_json")) {
            try {
                json = new JSONStringer().object().key("id").value(regionId).endObject().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AppLogger.error(getClassName(), "initJson:" + mQuery_type + ":" + json);
        return json;
    }

    /**
     * 恢复本地保存的默认区域和接种单位
     */
    private void restoreDefaultInfo() {
        // 获得本地保存疫苗接种信息
        if (TextTool.isNotEmpty(VaccinePreferences.getApptCompanyJson(context))
                && TextTool.isNotEmpty(VaccinePreferences.getApptRegionObjectJson(context))) {

            // Runs only when both saved JSON strings are non-empty. The region is shown and
            // stored; the hospital goes into vacLocation and appController without touching
            // vaccinationView's text. Any exception, including a Gson parse error, is logged and
            // keeps whatever was already set.
            try {
                Gson gson = new Gson();
                VacRegionModel vacRegionModel = gson.fromJson(VaccinePreferences.getApptRegionObjectJson(context), VacRegionModel.class);
                if (vacRegionModel != null) {
                    AppLogger.info(getClassName(), "init:setDefaultInfo:vacRegionModel = " + vacRegionModel.toString());
                    appController.setVacRegionLocation(vacRegionModel);
                    showProvince(vacRegionModel);
                } else {
                    AppLogger.info(getClassName(), "init:setDefaultInfo:vacRegionModel = null");
                }

                vacLocation = gson.fromJson(VaccinePreferences.getApptCompanyJson(context), VacLocationModel.class);
                if (vacLocation != null) {
                    appController.setVacLocationModel(vacLocation);
                    AppLogger.info(getClassName(), "vacLocationModel = " + vacLocation.toString());
                } else {
                    AppLogger.info(getClassName(), "vacLocationModel = null");
                }



            } catch (Exception ex) {
                AppLogger.info(getClassName(), "init:setDefaultInfo：设置默认信息异常："
                        + ex.toString());
            }

        }
    }

    /**
     * 加载本地疫苗信息
     */
    private void loadLocalVaccines() {
        AppLogger.info(getClassName(), "本地获取数据");
        // The cached table goes through the same parse as the network path, then through
        // getVaccLists and getTiXingList with warnOk and the adapter's own vaccineList, before the
        // adapter redraws.
        vaccineInfos = parseVaccineList(VaccinePreferences.getVaccineTableInfo(context));
        vaccControl.getVaccLists(vaccineInfos);
        vaccControl.getTiXingList(vaccineList, warnOk);
        vaccineAdapter.notifyDataSetChanged();

    }

    /**
     * 加载远程疫苗信息
     */
    private void loadRemoteVaccines() {
        AppLogger.info(getClassName(), "网络获取数据");
        // On the network path, success also caches the table under this childId, so the next load
        // for the same child takes loadLocalVaccines.
        requestVaccineProgram();
    }

    private void showBabyName() {
        // The name is set only when non-empty; initViews calls this only when baby is set.
        if (TextTool.isNotEmpty(baby.getName())) {
            AppLogger.info(getClassName(), "myBady" + myBaby.toString());
            babyView.setText(baby.getName());
        }
        AppLogger.info(getClassName(), "时间点5:"+ DateUtil.getNowDateTime());
    }

    @Override
    public void initData() {

        timeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The time picker needs a chosen date, which it receives as the data extra.
                if (!dateView.getText().toString().trim().isEmpty()) {
                    Intent intent = new Intent(context, AppointmentDateActivity2.class);
                    intent.putExtra("data", dateView.getText().toString().trim());
                    startActivityForResult(intent, REQUST_CODE_DATE2);
                } else {
                    DialogUtil.showToastWithDuration(context, "请先选择接种日期");
                }


            }
        });

        nextStepButton.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View arg0) {
                String chooseDate = dateView.getText().toString().trim();
                String chooseTime = timeView.getText().toString().trim();
                // The checks run in order: date, then time, then at least one bookable vaccine,
                // then a hospital.
                if (chooseDate.isEmpty()) {
                    DialogUtil.showToastWithDuration(context, "请先选择接种日期");
                } else if (chooseTime.isEmpty()) {
                    DialogUtil.showToastWithDuration(context, "请选择接种时间");
                } else if (vaccineList.size() == 0) {
                    DialogUtil.showToastWithDuration(context, "当前没有可接种疫苗");
                } else if (appController.getVacLocationModel() == null) {
                    DialogUtil.showToastWithDuration(context, "请先选择接种医院");
                } else {
                    // bookAppointment reads the date, time, childId and hospital from the views
                    // and appController at this moment.
                    bookAppointment();
                }

            }

        });
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                finish();

            }

        });
        babyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Request code 5 is also the result code that onActivityResult checks for the
                // chosen baby.
                Intent i = new Intent(getApplicationContext(), BabySelListActivity.class);
                i.putStringArrayListExtra("nameList", babyNames);
                startActivityForResult(i, 5);
            }

        });
        provinceView.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View arg0) {
                // A new region drops the current hospital from appController, so the date picker
                // refuses until a hospital is chosen again.
                appController.setVacLocationModel(null);
                // level is a static field on the region screen and is reset to 0 before each
                // launch.
                ApptRegionProvinceActivity.level = 0;
                Intent intent = new Intent(getApplicationContext(), ApptRegionProvinceActivity.class);
                if (vacLocation != null) {

                    AppLogger.info("SetProvince", "getName:" + vacLocation.getName());
                    AppLogger.info("SetProvince", "getParentId:" + vacLocation.getParentId());
                    AppLogger.info("SetProvince", "getRegionId:" + vacLocation.getRegionId());
                }
                // A hospital with no name counts as none, so regionId 0 is passed instead of its
                // region id.
                if (vacLocation != null && (vacLocation.getName() == null || vacLocation.getName().isEmpty())) {
                    vacLocation = null;
                }
                if (vacLocation != null) {
                    intent.putExtra("regionId", vacLocation.getRegionId());
                } else {
                    intent.putExtra("regionId", 0);
                }
                startActivityForResult(intent, REQUST_CODE_RGEIONLOCATION);
            }
        });
        vaccinationView.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AppointmentActivity.this, RecentPlaceActivity.class);

                if (vacLocation != null && (vacLocation.getName() == null || vacLocation.getName().isEmpty())) {
                    vacLocation = null;
                }
                if (vacLocation != null) {
                    intent.putExtra("regionId", vacLocation.getRegionId());
                } else {
                    intent.putExtra("regionId", 0);
                }
                // The picker gets the child id plus the city and hospital lists from
                // loadCompanyList; empty lists are sent if that request has not succeeded.
                intent.putExtra("childId", childId);
                intent.putExtra("cityList",(Serializable)cityRegions);
                intent.putExtra("mVacLocationModel",(Serializable)vacLocations);
                startActivityForResult(intent, REQUST_CODE_HOSPITAL);
            }
        });
        dateView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                VacLocationModel model=appController.getVacLocationModel();


                // Dates are offered only for a hospital with booking enabled (getIsVaccreServe)
                // whose commets text is not "out of hospital"; each of the other cases shows its
                // own toast.
                if (model != null) {
                    if (!model.getIsVaccreServe()) {
                        DialogUtil.showToast(context, "该院暂未开通预约请更换其他医院", 0);
                    } else {
                        if ("out of hospital".equals(model.getCommets())) {
                            DialogUtil.showToast(context, "该院只接受本辖区内儿童预约", 0);
                        } else {
                            Intent intent = new Intent(context, AppointmentCalenderActivity.class);
                            startActivityForResult(intent, REQUST_CODE_DATE);
                        }

                    }


                } else {
                    DialogUtil.showToastWithDuration(context, "请先选择接种医院");
                }
            }
        });

    }

    private void restoreRegion() {
        // Shows the region held in appController if it has a name, so after the region picker the
        // view follows the stored model.
        VacRegionModel regionModel = appController.getVacRegionLocation();
        if (regionModel != null && TextTool.isNotEmpty(regionModel.getName()))
            showProvince(regionModel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        AppLogger.info("province", "onActivityResult:"
                + requestCode + ":" + resultCode);

        // Only this branch checks the request code and RESULT_OK. A new region clears the
        // hospital, date and time text because they belonged to the old region. If the returned
        // model is null, restoreRegion shows the previously stored region.
        if (requestCode == REQUST_CODE_RGEIONLOCATION && resultCode == RESULT_OK) {
            vaccinationView.setText("");
            dateView.setText("");
            timeView.setText("");
            AppLogger.info("province", "onActivityResult1:");
            VacRegionModel model = (VacRegionModel) intent.getSerializableExtra("location");
            if (model != null) {
                appController.setVacRegionLocation(model);
            }
            restoreRegion();
            AppLogger.info("province", "onActivityResult1:" + model);

        }
        // The remaining branches compare resultCode with 2, 3, 4 and 5, so each picker screen
        // reports which kind of result it carries through the result code it sets.
        if (resultCode == REQUST_CODE_HOSPITAL) {
            // A non-null District replaces the hospital in both the field and appController, and
            // clears the date and time chosen for the old hospital.
            vacLocation = (VacLocationModel) intent.getSerializableExtra("District");
            if (vacLocation != null) {
                dateView.setText("");
                timeView.setText("");
                vaccinationView.setText(vacLocation.getName());
                appController.setVacLocationModel(vacLocation);
            }
        }
        if (resultCode == REQUST_CODE_DATE) {
            // 接收年月日
            String date = intent.getStringExtra("position");
            // When the date screen left a work model in appController, its vaccine ids are split
            // into selectedVaccineIds and the list is redrawn. The time text is cleared because a
            // slot belongs to a date. The date text is set either way.
            if (appController.getWorkModel() != null) {
                timeView.setText("");
                String ids = appController.getWorkModel().getVaccineIds();
                AppLogger.info(getClassName(), "onActivityResult:REQUST_CODE_DATE" + ids);
                if (TextTool.isNotEmpty(ids)) {
                    selectedVaccineIds = new String[0];
                    selectedVaccineIds = ids.split(";");

                    if (selectedVaccineIds.length > 0) {
                        for (int idx = 0; idx < selectedVaccineIds.length; idx++) {
                            AppLogger.info(getClassName(), selectedVaccineIds[idx]);
                        }
                        vaccineAdapter.notifyDataSetChanged();
                    }
                }


            }



            dateView.setText(date);
        }

        if (resultCode == REQUST_CODE_DATE2) {
            // An empty or missing ApptTimeModel string keeps the previous time text.
            String apptTimeModel = intent.getStringExtra("ApptTimeModel");
            if (TextTool.isNotEmpty(apptTimeModel)) {
                timeView.setText(apptTimeModel);

            }
        }
        if (resultCode == 5) {
            // A new baby clears every selection, since the region, hospital, date and time were
            // chosen for the previous child; curBaby defaults to 0.
            provinceView.setText("");
            vaccinationView.setText("");
            dateView.setText("");
            timeView.setText("");
            updateBabyAppointment(intent.getStringExtra("babyName"), intent.getIntExtra("curBaby", 0));

        }
    }


    /**
     * 选择其他孩子时，更新他的预约信息
     *
     * @param babyName
     * @param babyIdx
     */
    private void updateBabyAppointment(String babyName, int babyIdx) {
        AppLogger.info(TAG, "updateBabyApppoint:babyName:" + babyName + " babyIdx" + babyIdx);
        babyView.setText(babyName);
        // 获得新的接种信息
        myBaby = MainFragment.getBabyByIndex(context, babyIdx);
        AppLogger.info(TAG, "updateBabyApppoint:myBady:" + myBaby);
        // For a non-real baby, nothing is reloaded; childId and the vaccine list are cleared.
        // Exceptions from the reload are swallowed.
        if (myBaby != null && myBaby.getFgReal() == 1) {
            try {
                childId = myBaby.getBaby().getId().trim();
                loadWarnStatus();
            } catch (Exception e) {


            }
        } else {
            childId = "";
            vaccineList.clear();
            vaccineAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * 从服务器请求家长可以预约的疫苗
     */
    private void requestVaccineProgram() {
        // The body is {"childId": childId}, built by buildRequestJson.
        String json = buildRequestJson(CHILD_QUERY_TYPE);

        InitAsyncHttp.post(new AsyncHttpClient(), context, "/vaccineProgram/vaccineProgramByChild", json,
                new MyAsyncHttpResponseHandler(context, "/vaccineProgram/vaccineProgramByChild", json) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        AppLogger.info("onSuccessesss", "kaishi请求成功：");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] resp) {
                        AppLogger.info("onSuccessesss", "请求成功：" + new String(resp));
                        ApiCallResult<Object> mApiCallResult = ApiManagerUtil.getCommonApiResult(context, new String(resp));
                        // Nothing happens when the data string is null. Otherwise the raw data,
                        // childId and baby name are cached in VaccinePreferences before parsing,
                        // which makes onBabyLoaded take the local path next time for this child.
                        if (mApiCallResult.getDataString() != null) {
                            VaccinePreferences.setVaccineTableInfo(context, mApiCallResult.getDataString());
                            VaccinePreferences.setChildId(context, childId);
                            VaccinePreferences.setHasVacInfo(context, myBaby.getBaby().getName());

                            AppLogger.info(getClassName(), "TestServerData:解析网络数据开始");
                            vaccineInfos = parseVaccineList(mApiCallResult.getDataString());
                            vaccControl.getVaccLists(vaccineInfos);
                            vaccControl.getTiXingList(vaccineList, warnOk);

                            vaccineAdapter.notifyDataSetChanged();

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] resp, Throwable error) {
                        AppLogger
                                .info(getClassName(), "请求失败：" + error.toString());
                    }

                });
    }

    /**
     * 根据不同请求类型查询需要二次封装的Json对象
     *
     * @param request_code
     * @return
     */
    private String buildRequestJson(int request_code) {
        String json = "";
        // CHILD_QUERY_TYPE yields {"childId": id}, with "0" sent as an empty string: childId "0"
        // gives {"childId":""}, and "123" gives {"childId":"123"}. Any other type builds the
        // booking body.
        if (request_code == CHILD_QUERY_TYPE) {
            try {
                String c_id = "";
                if (childId.equals("0")) {
                    json = new JSONStringer().object().key("childId").value(c_id).endObject().toString();
                } else {
                    json = new JSONStringer().object().key("childId").value(childId).endObject().toString();
                }

            } catch (JSONException e) {
                AppLogger.info(getClassName(), "json数组组装出错" + e.toString());
            }
            AppLogger.info(getClassName(), "initJson()=" + json);
        } else {
            int hos_id = 0;
            String userId = "";
            String date = "";
            String starttime = "";
            String endtime = "";

            // Only JSONException is caught here. A time text without '-' or a non-integer hospital
            // id throws out of this method instead.
            try {
                userId = childId;
                date = dateView.getText().toString();
                String dateTime = timeView.getText().toString();

                // The time text is split on '-'; for example, "08:00-11:30" gives starttime
                // "08:00" and endtime "11:30", sent as bespeakTime "08:00~11:30".
                String[] timeStrings = dateTime.split("-");
                AppLogger.info(getClassName(), "initJson:timeStrings" + timeStrings.length);
                for (int i = 0; i < timeStrings.length; i++) {
                    AppLogger.info(getClassName(), "initJson:" + timeStrings[i]);
                }
                starttime = (timeStrings[0] != null ? timeStrings[0] : "");
                endtime = (timeStrings[1] != null ? timeStrings[1] : "");
                // This needs a hospital in AppController with an integer-parsable id. The booking
                // button checks that a hospital is set.
                hos_id = Integer.valueOf(appController.getVacLocationModel().getId() + "");
                // Example body: {"userId":"123","date":<date
                // text>,"bespeakTime":"08:00~11:30","companyId":"45"}; every value is sent as a
                // string.
                json = new JSONStringer().object().key("userId").value(userId + "").key("date").value(date).key("bespeakTime").value(starttime + "~" + endtime).key("companyId").value(hos_id + "").endObject().toString();
            } catch (JSONException e) {
                AppLogger.info(getClassName(), "json数组组装出错" + e.toString());
            }
            AppLogger.info(getClassName(), "initJson()=" + json);
        }
        return json;

    }

    /**
     * 预约按钮接苗请求
     */
    private void bookAppointment() {
        String json = buildRequestJson(BOOKING_TYPE);
        if (json != null) {
            InitAsyncHttp.post(new AsyncHttpClient(), context, "/vaccreServe/booking",
                    json, new MyAsyncHttpResponseHandler(context, "/vaccreServe/booking", json) {

                        @Override
                        public void onStart() {
                            // A loading dialog shows while the request runs, and each outcome
                            // below ends in showTipAndDismiss.
                            DialogManager.showLoading(context, "预约中...");
                        }

                        @Override
                        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                            String successString = new String(arg2);
                            AppLogger.error(getClassName(), "agreeVacButton:successString = " + successString);
                            ApiCallResult<Object> mApiCallResult = ApiManagerUtil.getCommonApiResult(context, successString);
                            AppLogger.error(getClassName(), "agreeVacButton:mApiCallResult = " + mApiCallResult.toString());
                            //互动的最终错误code
                            if (mApiCallResult.getErrorCode() == 0) {
                                // 如果预约成功
                                AppLogger.error(getClassName(), "onSuccess " + DateUtil.formatNow("yyyy-MM-dd  HH:mm:ss"));
                                // An error code of 0 means the server accepted the booking; its
                                // msg is shown, or a fixed fallback when msg is empty.
                                if (TextTool.isNotEmpty(mApiCallResult.getMsg())) {
                                    DialogManager.showTipAndDismiss(mApiCallResult.getMsg());
                                } else {
                                    AppLogger.info(getClassName(), "AsyncHttpResponseHandler:onSuccess:msg is null");
                                    DialogManager.showTipAndDismiss("预约无响应");
                                }
                                if (mApiCallResult.getDataString() != null && !mApiCallResult.getDataString().equals("")){
                                    List<ApptResultInfoModel> list = new ArrayList<>();
                                    try{
                                        JSONObject msonObject = new JSONObject(mApiCallResult.getDataString());
                                        JSONArray array = msonObject.getJSONArray("data");
                                        for (int i = 0; i < array.length(); i++) {
                                            // Each data entry is copied field by field into
                                            // ApptResultInfoModel. A missing or mistyped key
                                            // throws JSONException, and the entries read before it
                                            // are kept.
                                            ApptResultInfoModel model = new ApptResultInfoModel();
                                            JSONObject object =array.getJSONObject(i);
                                            model.setId(object.getString("id"));
                                            model.setCode(object.getString("code"));
                                            model.setEndtime1(object.getString("endtime1"));
                                            model.setIscompelte(object.getBoolean("iscompelte"));
                                            model.setIsstatus(object.getBoolean("isstatus"));
                                            model.setName(object.getString("name"));
                                            model.setStarttime1(object.getString("starttime1"));
                                            model.setBabyName(object.getString("babyName"));
                                            model.setCreatedate(object.getString("createdate"));
                                            model.setVersion(object.getString("version"));
                                            list.add(model);
                                        }
                                        AppLogger.info(TAG, "initJsonData.list.size()"
                                                + list.size());
                                        AppLogger.info(TAG, "initJsonData.vaccineInfoModels"
                                                + list.toString());
                                    }catch (JSONException e) {
                                        AppLogger.error(TAG, "initJsonData解析数据出错："
                                                + e.toString());
                                    }
                                    AppLogger.info(getClassName(), "list"+list.size());
                                    // Navigation happens only with at least one parsed result and
                                    // isSuccess(). The reminder refresh is then flagged, any open
                                    // MyApptDetailActivity is finished, and the getNoticeTime
                                    // preference is emptied.
                                    if (list.size()>0) {
                                        if (mApiCallResult.isSuccess()) {
                                            RemindBabyActivity.needRefresh = true;
                                            AppController.finishActivity(MyApptDetailActivity.class);
                                            PrefsUtil.putString(context, "getNoticeTime", "");
                                            final Intent mIntent = new Intent(context, MyApptDetailActivity.class);
                                            mIntent.putExtra(MyApptDetailActivity.extraEncodeInfo, (Serializable) list.get(0));
                                            // The tip stays visible for 2000 ms before the detail
                                            // screen opens with the first result and this screen
                                            // finishes.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AppLogger.info(getClassName(), "agreeVacButton:延时跳转2s");
                                                    startActivity(mIntent);
                                                    finish();
                                                }
                                            }, 2000);
                                        }
                                    }
                                }

                            } else {
                                // 预约失败
                                DialogManager.showTipAndDismiss(mApiCallResult.getMsg());
                            }
                        }


                        @Override
                        public void onFailure(int arg0, Header[] arg1,
                                              byte[] arg2, Throwable arg3) {
                            // The throwable's text is both logged and shown to the user.
                            String failuereString = arg3.toString();
                            AppLogger.error(getClassName(),
                                    "agreeVacButton:failuereString = " + failuereString);
                            DialogManager.showTipAndDismiss(failuereString);

                        }
                    }
            );
        }
    }

    private void loadWarnStatus() {
        // Posts {"childId": childId}. On success it stores p_ok in warnOk and then calls
        // onBabyLoaded, which is reached only from this path; p_msg is read but not kept. A
        // non-success result or a JSON error therefore means no vaccines or locations load for the
        // child.
        Map<String, String> map = new HashMap<String, String>();
        map.put("childId", childId + "");
        Gson gson = new Gson();
        String json2 = gson.toJson(map);
        AsyncHttpClient request = new AsyncHttpClient();
        InitAsyncHttp.post(request, context, "/vaccreServe/queryVaccreServeWarn",
                json2, new MyAsyncHttpResponseHandler(context, "/vaccreServe/queryVaccreServeWarn", json2) {
                    @Override
                    public void onStart() {
                    }


                    @Override
                    public void onSuccess(int respCode, Header[] headers, byte[] response) {
                        AppLogger.info(TAG, "Success" + new String(response));
                        String successString = new String(response);
                        ApiCallResult<Object> mApiCallResult = ApiManagerUtil.getCommonApiResult(context, successString);
                        if (mApiCallResult.isSuccess()) {
                            String jsonString = mApiCallResult.getDataString();
                            try {
                                JSONObject object = new JSONObject(jsonString);
                                object.getString("p_msg");
                                // warnOk must be set before onBabyLoaded, since both vaccine paths
                                // pass it to getTiXingList.
                                warnOk = object.getString("p_ok");

                                onBabyLoaded();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                    }
                });
    }

    /**
     * 获取用户近期预约
     */
    private void loadBabyList(){
        AppLogger.info(TAG, "getBabyList:");
        ArrayList<ApptResultInfoModel> list = new ArrayList<ApptResultInfoModel>();
        HashMap<String, ApptResultInfoModel> map = new HashMap<String, ApptResultInfoModel>();
        // apptResults is handed to the request and then read back in onSuccess.
        AppointmentRequest request = new AppointmentRequest(context, list, map, apptResults, new AppointmentRequest.ApptCallback() {
            @Override
            public void onError() {
                apptResults.clear();
            }

            @Override
            public void onSuccess() {
                String cur="";
                for (ApptResultInfoModel model:apptResults){

                    // Each appointment's baby name is appended, so a child with several
                    // appointments appears several times.
                    babyNames.add(model.getBabyName());
                }
                List<BabySelListActivity.BabySelItem> items=new ArrayList<>();
                BabySelListActivity.fillBabyList(context, items, babyNames);
                // baby is only set in initBaby, when a current or indexed baby was found. Without
                // it, cur stays empty.
                cur = baby != null ? baby.getName() : "";
                int idx=0;
                // If cur is already among babyNames, idx stays 0 and the first item is chosen.
                // Otherwise the first item whose baby name equals cur is used; for example, cur
                // "B" with items [A, B] gives 1.
                if (!babyNames.contains(cur)) {
                    for(int i=0;i<items.size();i++){
                        if (cur.equals(items.get(i).baby.getBaby().getName())){
                            idx=i;
                            break;
                        }
                    }

                }
                // items must hold at least one entry, since index 0 is read when nothing matches.
                // The chosen item's name and index then drive updateBabyAppointment.
                updateBabyAppointment(items.get(idx).baby.getBaby().getName(),items.get(idx).index);
            }
        });
        // The request needs a stored user with its info id and token.
        User sUser = PrefsUtil.getUser(context);
        request.requestAppointments(sUser.getUserInfo().getId(), sUser.getToken());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position maps directly to the adapter's item from vaccineList.
        showVaccineIntro(vaccineAdapter.getItem(position));
    }

}
