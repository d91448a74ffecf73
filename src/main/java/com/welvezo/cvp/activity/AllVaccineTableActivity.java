/*
 * Shows a baby's vaccination certificate as a grouped table. The baby comes from the saved baby
 * list, and the plan is fetched from the server by child id, or by birth date when the baby has no
 * real id. A cached response is drawn first, then the network result. The "data" array is parsed
 * into VaccineInfoModel items, grouped by consecutive equal minimum age into monthMap and ages,
 * and flattened into tableItems rows for VaccineInfoAdapter. The header's next button cycles
 * babies and refetches. The requesting flag and the saved request string keep fetches from
 * overlapping.
 */
package com.welvezo.cvp.activity;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.profile.BabySettingActivity;
import com.welvezo.cvp.activity.profile.WebViewFeedBackActivity;
import com.welvezo.cvp.activity.vaccine.intro.VaccineIntroductionActivity;
import com.welvezo.cvp.adapter.VaccineInfoAdapter;
import com.welvezo.cvp.db.DatabaseFactory;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.Baby;
import com.welvezo.cvp.entity.MyBaby;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.entity.VaccineAmountModel;
import com.welvezo.cvp.entity.VaccineInfoModel;
import com.welvezo.cvp.entity.VaccineInfoModelShow;
import com.welvezo.cvp.entity.VaccineInfoModelSu;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.manager.CachUtil;
import com.welvezo.cvp.schoolcheck.SchoolCheckActivity;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.VaccinePreferences;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.image.PicturePicker;
import com.welvezo.cvp.util.image.PicturePopupWindow;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.HeadBackgroundLayout;
import com.welvezo.dao.VaccineAmountDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/*************************************************************************
 * <p>
 * 接种证页面
 * <p>
 * *************************************************************************
 */
public class AllVaccineTableActivity extends BaseActivity implements
                                                          View.OnClickListener {


    public static String flagKey = "AllVaccineTableActivity.flag";

    private static String tag = "AllVaccineTableActivity.this";
    private List<VaccineInfoModel> vaccineList; //接种计划列表
    /**
     * Keys are group positions as decimal strings ("0", "1", ...) in server order. They are not
     * month counts. buildTable reads them back with i + "".
     */
    private HashMap<String, List<VaccineInfoModel>> monthMap = new HashMap<String, List<VaccineInfoModel>>(); //key为第几个月龄  value 是该月龄集合
    private List<VaccineInfoModel> monthList = new ArrayList<VaccineInfoModel>();//每个月龄的接种信息列表
    /**
     * Index i holds the minage text of group i. It becomes the label of that group's first row.
     */
    private List<String> ages = new ArrayList<String>();//接种月龄 每个月龄对应key
    private List<String> shouldDates;//每个月龄对应的应种日期
    private User user;
    /**
     * -1 means no group is selected. buildTable uses showList for the group at this index.
     * fillTableRows marks groups before it as type 0 and the rest as type 1, so with -1 every row
     * gets type 1.
     */
    private int selectedMonth;//选择哪个月龄内的接种选择接种  和 未接种区分开

    /**
     * "0" stands for a baby without a real id. buildRequestJson then sends the birth date, and
     * buildTable skips the age scan.
     */
    private String childId = "0";
    private int monthCount;//月龄数目

    private List<VaccineInfoModelShow> showList;//选择月龄内的接种列表
    private List<VaccineInfoModelShow> currentList; //当前月龄接种列表

    /**
     * Created once and then cleared and refilled. The adapter is built on this same list, so it
     * sees new rows after notifyDataSetChanged.
     */
    private List<VaccineInfoModelSu> tableItems = null;
    private HeadBackgroundLayout headLayout;
    private ListView listView;

    private VaccineInfoAdapter adapter = null;

    private ArrayList<MyBabyExt> babies;
    private MyBabyExt currentBaby;
    private MyBaby myBaby;
    /**
     * Position in babies, saved under the "curBaby" preference so the choice survives restarts.
     */
    private int babyIndex = 0;
    private boolean pendingFlag = false;
    private View headView;
    private PicturePicker listener = null;
    /**
     * Filled from the response's "isNotShow" flag. When true, buildTable empties the rows after
     * building them.
     */
    private boolean notShow = false;
    /**
     * Filled from the response's "p_msg". It is toasted when a server result leaves the table
     * empty.
     */
    private String promptMsg = "";
    /**
     * Blocks overlapping fetches and is cleared only in onFinish. A refresh asked for while a
     * request is running is not started at once; onFinish fetches again if the baby changed.
     */
    private boolean requesting = false;
    private LinearLayout verifyLayout;
    private PicturePopupWindow loader = null;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    private List<String> babyIds = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_all_vaccine_table;
    }

    @Override
    public void initViews() {
        headView = View.inflate(this, R.layout.head_backgroud, null);
        headLayout = (HeadBackgroundLayout) headView.findViewById(R.id.head_background);
        listView = (ListView) findViewById(R.id.lv_vacc);
        verifyLayout = (LinearLayout) findViewById(R.id.ll_verification_post);
        // Header and footer are added here, before buildTable calls setAdapter. Older Android
        // versions refuse addHeaderView once an adapter is set.
        listView.addHeaderView(headView);
        listView.addFooterView(View.inflate(this, R.layout.foot_list3, null));
        MainFragment.syncBabyNames(babyIds, this);

        TitleBarUtil.setTitle(activity, "接种证");
        TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TitleBarUtil.setRightButtonTextString(activity, "说明").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the instructions page in the web view screen, passing the page address and
                // a "from" extra of 100.
                Intent intent = new Intent(context, WebViewFeedBackActivity.class);
                intent.putExtra("url", "http://app.example:8081/fit-integration/app-web/vaccination-instructions_v2.html");
                intent.putExtra("from", 100);
                startActivity(intent);
            }
        });

    }

    @Override
    public void afterInitViews() {

        // loadBabies overwrites this with the saved selection whenever the baby list is not empty.
        // This value remains only for an empty list.
        currentBaby = MainFragment.getCurrentBaby(this.context);
        loadBabies();
        // 默认 未接种  不接种
        selectedMonth = -1;
        user = PrefsUtil.getUser(context);
        if (user != null) {
            AppLogger.info(getClassName(), "user = " + user.toString());
        }
        shouldDates = new ArrayList<String>();

        if (currentBaby != null) {
            AppLogger.info(getClassName(), "mybaby = " + currentBaby.toString());
            // Only babies with fgReal 1 get their trimmed id as childId. Others keep "0" and are
            // requested by birth date.
            if (currentBaby.getFgReal() == 1) {
                childId = currentBaby.getBaby().getId().trim();
            }
            FinalDb fb = DatabaseFactory.createUserDb(context);
            List<MyBaby> lt = new ArrayList<MyBaby>();
            // Loads the logged-in user's MyBaby rows. Each row's baby field is JSON, decoded with
            // Gson and matched by id against the current baby. The first match is kept.
            lt = fb.findAllByWhere(MyBaby.class, " userId=\"" + PrefsUtil.getUser(context).getUserInfo().getId() + "\"");


            for (int i = 0; i < lt.size(); i++) {
                Gson gson = new Gson();
                Baby b = gson.fromJson(lt.get(i).getBaby(),
                        new com.google.gson.reflect.TypeToken<Baby>() {
                        }.getType());
                if (b.getId().equals(currentBaby.getBaby().getId())) {
                    myBaby = lt.get(i);
                    break;
                }
            }
        }
        // refreshHeader also calls refreshData, so this starts the first fetch.
        refreshHeader();
        headLayout.refreshImages();
        headLayout.setListenerNext(new HeadBackgroundLayout.NextListener() {

            @Override
            public void onNextClick() {
                // Cycles through the babies and wraps to the first after the last. With three
                // babies, index 2 becomes 0.
                babyIndex++;
                if (babyIndex >= babies.size())
                    babyIndex = 0;
                selectBaby(babyIndex);
                PrefsUtil.putInt(context, "curBaby", babyIndex);
                PrefsUtil.putBoolean(context, "babyChange", true);
                // childId must be updated before refreshHeader. The fetch it starts builds its
                // request from childId.
                childId = currentBaby.getFgReal() == 1 ? currentBaby.getBaby().getId().trim() : "0";
                // If a fetch is already running, this refresh returns at once. The running
                // request's onFinish then sees a different request string and fetches again.
                refreshHeader();
            }
        });

    }


    @Override
    public void afterInitData() {
        super.afterInitData();
    }

    private void refreshData() {
        AppLogger.info(getClassName(), "网络获取数据");
        fetchVaccinePrograms();
    }

    private void loadBabies() {
        babies = new ArrayList<MyBabyExt>();
        babies.clear();
        MainFragment.refillBabyList(context, babies);
        if (!babies.isEmpty()) {
            int idx = PrefsUtil.getIntOrZero(context, "curBaby");
            // A saved index that no longer fits falls back to 0. For example, a saved 3 with two
            // babies gives 0.
            babyIndex = idx >= babies.size() ? 0 : idx;
            selectBaby(babyIndex);
        }
    }

    /**
     * Reads the babies list at the babyIndex field, so callers set babyIndex before calling.
     */
    private void selectBaby(int index) {
        currentBaby = babies.get(babyIndex);
    }

    /**
     * Only the school-check entry is handled. It opens SchoolCheckActivity, and the method returns
     * false in every case.
     */
    private boolean handleClick(View view) {
        switch (view.getId()) {
            case R.id.ll_verification_post:// 学龄证
                Intent intent = new Intent(activity, SchoolCheckActivity.class);
                activity.startActivity(intent);
                break;
        }

        return false;
    }


    private void refreshHeader() {
        String image = null;
        // Only real babies supply an avatar URL. For the rest, null is passed and the default
        // avatar is shown.
        if (currentBaby.getFgReal() == 1) {
            image = currentBaby.getBaby().getImageUrl();
        }

        // Gender "2" picks the girl drawable. Any other value picks the boy drawable.
        if (currentBaby.getBaby().getGender().equals("2")) {
            headLayout.setDefaultAvatar(R.drawable.baby_girl);
        } else {
            headLayout.setDefaultAvatar(R.drawable.baby_boy);
        }
        headLayout.setUrlAvatar(image);

        headLayout.setName(currentBaby.getBaby().getName());
        headLayout.setAge(BabySettingActivity.formatAge(currentBaby.getBaby()
                .getBirthDate()));

        // The next-baby button is shown only when the stored user has more than one baby.
        if (PrefsUtil.getUser(context).getBaby().size() > 1) {
            headLayout.showNext();
        }
        headLayout.refreshImages();
        // Every header refresh ends in a fetch for the baby now shown.
        refreshData();
    }

    @Override
    public void initData() {
        // The click goes to onClick, which hands it to handleClick.
        verifyLayout.setOnClickListener(this);
    }

    /**
     * Rebuilds tableItems from monthMap, one pass per group from index 0 to monthCount - 1. Each
     * group is wrapped into show models and appended as rows. The adapter and its click handler
     * are created on the first build only, and later builds reuse them.
     */
    public void buildTable() {// 根据生成的接种列表生成对应的接种表格

        monthCount = monthMap.size();
        AppLogger.info("compareTime", "monthes:" + monthCount + " mIndex:"
                + selectedMonth);
        if (tableItems == null) {
            tableItems = new ArrayList<VaccineInfoModelSu>();
        } else {
            tableItems.clear();
        }

        for (int i = 0; i < monthCount; i++) {
            List<VaccineInfoModel> mListDatas = monthMap.get(i + "");
            // With selectedMonth at -1, every group is wrapped fresh by toShowModels. Otherwise
            // the selected group uses the prepared showList.
            if (selectedMonth != -1 && selectedMonth == i) {
                currentList = showList;
            } else {
                currentList = toShowModels(mListDatas);
            }

            AppLogger.info("compareTime", "i:" + i + " mListDatas.size:"
                    + currentList.size());

            fillTableRows(i);
        }

        // Rows are built first and then dropped. The list shows empty, and handleServerResult
        // shows promptMsg.
        if (notShow) {
            tableItems.clear();
        }
        // 显示表格
        if (adapter == null) {
            adapter = new VaccineInfoAdapter(context, tableItems);
            adapter.setOnVaccineClickListener(new VaccineInfoAdapter.OnVaccineClickListener() {
                @Override
                public void onVaccineClick(int position) {
                    openVaccineDetail(position);
                }
            });
        }
        listView.setAdapter(adapter);

        if (!childId.equals("0")) {

            int iAge = 0;
            String temp = "";
            // If formatting the birth date throws, the empty string makes calcAgeMonths return 0.
            // Neither "岁" nor "个月" is found, so age stays 0.
            try {
                temp = BabySettingActivity.formatAge(babies.get(babyIndex).getBaby()
                        .getBirthDate());
            } catch (Exception e) {
                temp = "";
            }

            iAge = calcAgeMonths(temp);
            AppLogger.info("compareTime", "iAge:" + iAge);

            // 查找当前应接种疫苗的位置
            for (int i = 0; i < tableItems.size(); i++) {

                String age = tableItems.get(i).getVacInfo().getMinage();
                int iAge2 = calcAgeMonths(age);
                AppLogger.info("compareTime", "iAge2:" + iAge2);
                if (iAge <= iAge2) {
                    break;
                }

            }
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 计算月龄，并以月为单位
     *
     * @param sAge
     * @return 返回以月为单位的年龄
     */
    private int calcAgeMonths(String sAge) {
        // Turns age text into months. Examples: "1岁6个月" gives 6 + 12·1 = 18, "3个月" gives 3, "2岁"
        // gives 24, and "出生24小时" gives 0. A part that is not a number makes Integer.valueOf throw
        // NumberFormatException, which is not caught here.
        int age = 0;
        if (sAge.equals("出生24小时")) {
            age = 0;
        } else {
            int i = 0;
            int i1 = 0;
            // 岁年龄
            int i2 = 0;
            i = sAge.indexOf("岁");
            i1 = sAge.indexOf("个月");
            if (i != -1) {
                i2 = Integer.valueOf(sAge.substring(0, i));
                i = i + 1;
            } else {
                i = 0;
            }
            if (i1 != -1) {
                age = Integer.valueOf(sAge.substring(i, i1));
            }
            age = age + 12 * i2;
        }

        return age;
    }

    private void openVaccineDetail(int position) {

        // The adapter's position indexes tableItems directly, because both hold the same rows.
        final VaccineInfoModel vacInfo = tableItems.get(position).getVacInfo();
        if (!(vacInfo.getId() + "").equals("")) {

            // The lookups run in order and stop at the first non-null result. They are
            // getServerVaccineInfoByVaccineId with the vaccine id, then
            // getServerVaccineInfoByVaccineBigId with the vaccine id, then the same two calls with
            // the parent id.
            VaccineAmountModel mVaccineAmountModel = VaccineAmountDao
                    .getServerVaccineInfoByVaccineId(this, vacInfo.getId()
                            + "");
            if (mVaccineAmountModel == null) {
                // 精确匹配不到再做模糊匹配
                mVaccineAmountModel = VaccineAmountDao
                        .getServerVaccineInfoByVaccineBigId(this, vacInfo.getId()
                                + "");
            }
            if (mVaccineAmountModel == null) {
                // 再用parentid精确匹配
                mVaccineAmountModel = VaccineAmountDao
                        .getServerVaccineInfoByVaccineId(this,
                                vacInfo.getParentid() + "");
            }
            if (mVaccineAmountModel == null) {
                // 再用parentid模糊匹配
                mVaccineAmountModel = VaccineAmountDao
                        .getServerVaccineInfoByVaccineBigId(this,
                                vacInfo.getParentid() + "");
            }
            if (mVaccineAmountModel != null) {
                AppLogger.info(getClassName(), "mVaccineAmountModel = "
                        + mVaccineAmountModel.toString());
                // Passes the row model and the amount model as serializable extras, with flag 2
                // under VaccineLibActivity.FLAG_KEY.
                Intent intent = new Intent(this, VaccineIntroductionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(VaccineLibActivity.ITEM_KEY, vacInfo);
                bundle.putSerializable("AllVaccineTableActivity.VaccineInfoModel", mVaccineAmountModel);
                intent.putExtras(bundle);
                intent.putExtra(VaccineLibActivity.FLAG_KEY, 2);
                startActivity(intent);
            } else {
                // On a failed lookup, a toast is shown and the vaccine info flag in
                // VaccinePreferences is set to -1.
                AppLogger.info(getClassName(), "拿不到疫苗信息模型");
                DialogUtil.showToast(context, "获取不到疫苗信息", 0);
                VaccinePreferences.setVacInfoFlag(context, -1);
            }
        } else {
            AppLogger.info(getClassName(), "拿不到预约流程的id");
            DialogUtil.showToast(context, "获取不到疫苗信息", 0);
            VaccinePreferences.setVacInfoFlag(context, -1);
        }
    }

    /**
     * Appends one row per item of currentList for group i. Only the first row carries ages.get(i)
     * and the header flag. A group of three vaccines gives three rows, and only the first is
     * labelled.
     */
    private void fillTableRows(int i) {
        for (int j = 0; j < currentList.size(); j++) {

            final VaccineInfoModelSu vi = new VaccineInfoModelSu();

            // 每个月龄的第一行显示月龄表头
            if (j == 0) {
                vi.setAge(ages.get(i));
                vi.setFgHead(true);
            } else {
                vi.setAge("");
                vi.setFgHead(false);
            }

            if (i < selectedMonth) {
                vi.setType(0);
            } else {
                vi.setType(1);
            }

            vi.setVacInfo(currentList.get(j).getVacInfo());
            tableItems.add(vi);
        }
    }


    /**
     * 接种证计划列表，解析json数据
     *
     * @param plainText
     */
    public static List<VaccineInfoModel> parseVaccines(String plainText) {
        // Expects an object holding a "data" array. Bad JSON or a missing key is logged and yields
        // an empty list. The method is static and reads no activity state.
        List<VaccineInfoModel> vaccineList = new ArrayList<VaccineInfoModel>();// 解析获得的计划列表
        try {
            JSONObject jsonObject = new JSONObject(plainText);// 最外层的json对象
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            Gson gson = new Gson();
            vaccineList = gson.fromJson(jsonArray.toString(),
                    new com.google.gson.reflect.TypeToken<List<VaccineInfoModel>>() {
                    }.getType());
        } catch (JSONException e) {
            AppLogger.info(tag, "initJsonData解析数据出错：" + e.toString());
        }

        return vaccineList;
    }


    private void fetchVaccinePrograms() {
        // Overlapping calls are dropped here. onFinish clears the flag and retries if the baby
        // changed.
        if (requesting) {
            return;
        }
        requesting = true;

        // Kept so onFinish can compare it with a freshly built request. The same string is also
        // the cache key.
        final String request = buildRequestJson();
        // 记录请求时的宝宝id，返回时宝宝未切换才处理
        final String curChildId = childId;
        // 先读一次缓存
        String cached = CachUtil.getCachedResponse(this.context, "/vaccineProgram/vaccineProgramByChild", request);
        if (cached != null) {
            ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, cached);
            applyResult(result);
        }
        com.loopj.android.http.AsyncHttpClient params = new com.loopj.android.http.AsyncHttpClient();
        InitAsyncHttp.post(params, context,
                "/vaccineProgram/vaccineProgramByChild", request,
                new MyAsyncHttpResponseHandler(context, "/vaccineProgram/vaccineProgramByChild", request) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // If the base handler still holds a parsed result after the failure, it is
                        // rendered like a success. Otherwise the rows are emptied.
                        super.onFailure(statusCode, headers, responseBody, error);
                        if (getApiCallResult() != null) {
                            handleServerResult(getApiCallResult());
                            return;
                        }

                        if (tableItems == null) {
                            tableItems = new ArrayList<VaccineInfoModelSu>();
                        } else {
                            tableItems.clear();
                        }

                        if (adapter == null) {
                            adapter = new VaccineInfoAdapter(context, tableItems);
                            adapter.setOnVaccineClickListener(new VaccineInfoAdapter.OnVaccineClickListener() {
                                @Override
                                public void onVaccineClick(int position) {
                                    openVaccineDetail(position);
                                }
                            });
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The flag is cleared before the comparison so the retry is not blocked.
                        // Switching from a baby with id "12" to one without an id changes the JSON
                        // and triggers a new fetch.
                        requesting = false;
                        if (!request.equals(buildRequestJson())) {
                            fetchVaccinePrograms();
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        String resqonce = new String(responseBody);
                        AppLogger.info(tag, "Success" + resqonce);
                        if (TextTool.isNotEmpty(resqonce)) {
                            ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, resqonce);
                            // An unsuccessful result leaves the table as it is. The requesting
                            // flag is still cleared in onFinish.
                            if (!result.isSuccess()) {
                                return;
                            }
                            DialogManager.showTipAndDismiss(result.getMsg());
                            handleServerResult(result);
                        } else {
                            AppLogger.error(tag, "resqonce is null");
                            DialogManager.dismissCurrent();
                        }

                    }

                    // Drops the result if childId changed since the request was sent. Otherwise it
                    // stores the data string, child id and refresh time in VaccinePreferences and
                    // runs the same parse, group and build steps as applyResult. It adds a toast
                    // when no rows remain.
                    private void handleServerResult(ApiCallResult<Object> result) {
                        // 返回数据
                        if (curChildId.equals(childId)) {
                            VaccinePreferences.setVaccineTableInfo(context, result.getDataString());
                            VaccinePreferences.setChildId(context, childId);

                            VaccinePreferences.setVaccineProgramByChildRefreshTime(context, DateUtil.getNowDateTime());

                            parseFlags(result.getDataString());
                            vaccineList = parseVaccines(result.getDataString());
                            groupByAge();
                            buildTable();
                            // 无接种记录时提示
                            if (tableItems.size() == 0) {
                                DialogUtil.showToastWithDuration(context, promptMsg);
                            }
                        }

                    }
                });

    }

    /**
     * Renders a result without the child-id check or preference writes. fetchVaccinePrograms uses
     * it for cached data.
     */
    private void applyResult(ApiCallResult<Object> result) {
        parseFlags(result.getDataString());
        vaccineList = parseVaccines(result.getDataString());
        groupByAge();
        buildTable();
    }

    private void parseFlags(String dataString) {
        try {
            JSONObject jsonObject = new JSONObject(dataString);

            // A missing key gives false here and an empty string below. Invalid JSON leaves both
            // earlier values in place.
            notShow = jsonObject.optBoolean("isNotShow");
            promptMsg = jsonObject.optString("p_msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 组装请求接种证计划列表的json参数
     *
     * @return
     */
    private String buildRequestJson() {
        // Produces {"childId":"<id>"} for a real baby. Otherwise it produces an empty childId plus
        // the birth date, trimmed and with all spaces removed. The birth date is empty when there
        // is no current baby or no birth date. A JSONException returns the empty string.
        String initJson = "";
        try {
            if (childId.equals("0")) {
                // 没有孩子id时用birthdate请求
                String birthdate = "";
                if (currentBaby != null && TextTool.isNotEmpty(currentBaby.getBaby().getBirthDate())) {
                    birthdate = currentBaby.getBaby().getBirthDate().trim();
                    birthdate = birthdate.replace(" ", "");
                }
                initJson = new JSONStringer().object().key("childId")
                        .value("").key("birthdate").value(birthdate)
                        .endObject().toString();
            } else {
                initJson = new JSONStringer().object().key("childId")
                        .value(childId).endObject().toString();
            }

        } catch (JSONException e) {
            AppLogger.info(getClassName(), "json数组组装出错" + e.toString());
        }
        AppLogger.info(getClassName(), "initJson()=" + initJson);
        return initJson;
    }


    /**
     * 根据接种计划，生成结构化的接种计划树表 个月龄一组
     */
    private void groupByAge() {
        // Groups consecutive items with equal minage text, so it relies on the server's order. For
        // minages "出生24小时", "出生24小时", "1个月", it gives key "0" with two items, key "1" with one,
        // and ages holding both labels. Equal ages that are not adjacent form separate groups.
        if (monthMap == null) {
            monthMap = new HashMap<String, List<VaccineInfoModel>>();
        } else {
            monthMap.clear();
        }
        if (monthList == null) {
            monthList = new ArrayList<VaccineInfoModel>();
        } else {
            monthList.clear();
        }
        if (ages == null) {
            ages = new ArrayList<String>();
        } else {
            ages.clear();
        }
        int bigMonth = 0;
        String oldMonth = null;
        if (vaccineList.size() > 0) {
            for (int i = 0; i < vaccineList.size(); i++) {
                VaccineInfoModel model = vaccineList.get(i);
                if (oldMonth == null) {
                    // 第一次添加month
                    oldMonth = model.getMinage() + "";
                    monthList.add(model);
                    // The map holds the same list object that later same-age items are appended
                    // to, so each group fills in place.
                    monthMap.put(bigMonth + "", monthList);
                    ages.add(bigMonth, oldMonth);
                    shouldDates.add(bigMonth, model.getShoulddate());
                } else {
                    if (oldMonth.equals(model.getMinage() + "")) {
                        // 同龄孩子集合内增加一条
                        monthList.add(model);
                    } else {
                        // 不同龄，初始化集合
                        oldMonth = model.getMinage() + "";
                        monthList = new ArrayList<VaccineInfoModel>();
                        monthList.add(model);
                        bigMonth++;
                        // 从零月龄开始将集合塞进map
                        monthMap.put(bigMonth + "", monthList);
                        ages.add(bigMonth, oldMonth);
                        shouldDates.add(bigMonth, model.getShoulddate());
                    }

                }

            }
        } else {
            AppLogger.info(getClassName(), "initList 没有疫苗信息");
        }
    }

    private List<VaccineInfoModelShow> toShowModels(List<VaccineInfoModel> infoModels) {
        List<VaccineInfoModelShow> mListDatas = new ArrayList<VaccineInfoModelShow>();
        for (int j = 0; j < infoModels.size(); j++) {
            VaccineInfoModelShow model = new VaccineInfoModelShow();
            // Every wrapped item starts with the no_over type.
            model.setType(VaccineInfoModelShow.no_over);
            model.setVacInfo(infoModels.get(j));
            AppLogger.info(getClassName(), "infoModels.get(" + j + ")" + infoModels.get(j).toString());
            mListDatas.add(model);
        }

        return mListDatas;
    }


    @Override
    public void onClick(View v) {
        // Delegates to handleClick, which handles only the school-check layout.
        handleClick(v);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
