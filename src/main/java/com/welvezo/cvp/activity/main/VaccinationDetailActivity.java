/*
 * Shows one vaccination site's name, address, phone and working hours, taking the site from the
 * "District" extra as a CompanyModel. initViews prepares fields, binds the text views and calls
 * bindCompanyInfo, which fills name, address and phone at once and then starts loadWorkTime.
 * loadWorkTime posts the site id to /worker/query and, from the first returned schedule, appends a
 * mode prefix, the day text and the opening time to timeSpan, the buffer already holding the
 * working-hours label.
 */
package com.welvezo.cvp.activity.main;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.CompanyModel;
import com.welvezo.cvp.entity.WorkModel;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.widget.DialogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 接种点详情界面
 */
public class VaccinationDetailActivity extends BaseActivity {

    private CompanyModel company;
    private String companyName;
    private String addressText;
    private String phoneText;

    private TextView nameView;
    private TextView addressView;
    private TextView phoneView;
    private TextView timeView;

    /**
     * Replaced wholesale by the parsed reply; if parsing fails it keeps its earlier contents,
     * initially empty, so the size check then only logs.
     */
    private List<WorkModel> mList;
    private WorkModel mWorkModel;

    /**
     * Entries split from the company's contact string; they are only logged.
     */
    private String[] contact;
    /**
     * Shared buffer for the hours line: bindCompanyInfo writes the label and loadWorkTime appends
     * after it, each append adding to what is already there.
     */
    private StringBuffer timeSpan = new StringBuffer();

    /**
     * Screen width in pixels and a 10dp margin converted to pixels, both set in initFields.
     */
    private int screenWidth;
    private int marginDP;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vaccination_detail;
    }

    @Override
    public void initViews() {
        // Must run before bindCompanyInfo, which relies on contact, mList and the other fields set
        // here.
        initFields();
        showTitle("接种点");
        Intent intent = getIntent();
        // Callers such as the site list put a CompanyModel under "District".
        company = (CompanyModel) intent.getSerializableExtra("District");
        nameView = (TextView) findViewById(R.id.tv_vl_name);
        addressView = (TextView) findViewById(R.id.tv_vl_add);
        phoneView = (TextView) findViewById(R.id.tv_vl_phone);
        timeView = (TextView) findViewById(R.id.tv_vl_time);
        bindCompanyInfo();
    }

    private void initFields() {
        loadingDialog = new BitmapLoader(context);
        mList = new ArrayList<WorkModel>();
        contact = new String[]{};

        screenWidth = ScreenUtil.getScreenWidth(context);
        marginDP = DensityUtil.dp2px(context, 10);
    }

    private void bindCompanyInfo() {
        if (company != null) {
            AppLogger.error(getClassName(), "model " + company.toString());
            if (TextTool.isNotEmpty(company.getName())) {
                // Left at its previous value, initially null, when the name is empty.
                companyName = company.getName() + "";
            }
            if (TextTool.isNotEmpty(company.getAddrs())) {
                // Address and phone always get their label, with the value appended only when
                // present.
                addressText = "地址：" + company.getAddrs();
            } else {
                addressText = "地址：";
            }
            if (TextTool.isNotEmpty(company.getTelephone())) {
                phoneText = "电话：" + company.getTelephone();
            } else {
                phoneText = "电话：";
            }
            if (TextTool.isNotEmpty(company.getContact())) {
                try {
                    // Splits on semicolons, so "x;y" yields two entries.
                    contact = company.getContact().split(";");
                    for (int i = 0; i < contact.length; i++) {
                        AppLogger.error(getClassName(), "loadView:" + i + " " + contact[i]);
                    }
                } catch (Exception e) {
                    AppLogger.error(getClassName(), "loadView:数组解析错误");
                }
            } else {
                AppLogger.error(getClassName(), "loadView:没有图片");
            }
        }
        nameView.setText(companyName);
        addressView.setText(addressText);
        phoneView.setText(phoneText);
        // The label goes in first so the asynchronous reply can append the schedule text after it.
        timeSpan.append("工作时间:");
        timeView.setText(timeSpan);
        // Working hours are asked for only when the id's text form is non-empty; Integer.valueOf
        // turns it into the request id.
        if (!(company.getId() + "").equals("")) {
            loadWorkTime(Integer.valueOf(company.getId()));
        }
    }

    @Override
    public void initData() {
    }

    /**
     * 显示工作时间
     */
    private void loadWorkTime(int companyId) {
        // isApp false gives a body of just {"companyId":N}.
        String jsonStr = buildInitJson(false, companyId);
        InitAsyncHttp.post(new AsyncHttpClient(), context,
                "/worker/query", jsonStr,
                new MyAsyncHttpResponseHandler(context,
                        "/worker/query", jsonStr) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String param = new String(responseBody);
                        if (TextTool.isNotEmpty(param)) {
                            AppLogger.info(getClassName(), "successParam:" + param);
                            ApiCallResult<Object> apiCallR = ApiManagerUtil
                                    .getCommonApiResult(context, param);
                            //解析参数
                            try {
                                // Expects the wrapper's data string to be an object holding a
                                // "data" array of schedules.
                                JSONObject json = new JSONObject(apiCallR.getDataString());
                                JSONArray jsArray = json.getJSONArray("data");
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<WorkModel>>() {
                                }.getType();
                                mList = gson.fromJson(jsArray.toString(), type);
                            } catch (JSONException e) {
                                AppLogger.error(getClassName(), "displayWorkTime:解析错误" + e.toString());
                            }
                            if (mList.size() > 0) {
                                // Only the first schedule is shown.
                                mWorkModel = mList.get(0);
                                //显示时间
                                if (!(mWorkModel.getMods() + "").equals("") && TextTool.isNotEmpty(mWorkModel.getOpenTime())) {
                                    // Modes 1 to 4 add a daily, weekly, monthly or custom prefix;
                                    // 2, 3 and 4 also add the day text when present, and any other
                                    // mode adds nothing.
                                    if (mWorkModel.getMods() == 1) {
                                        timeSpan.append("每日:");
                                    } else if (mWorkModel.getMods() == 2) {
                                        timeSpan.append("每周:");
                                        if (TextTool.isNotEmpty(mWorkModel.getModTimeSubstitute())) {
                                            timeSpan.append(mWorkModel.getModTimeSubstitute());
                                        }
                                    } else if (mWorkModel.getMods() == 3) {
                                        timeSpan.append("每月:");
                                        if (TextTool.isNotEmpty(mWorkModel.getModTimeSubstitute())) {
                                            timeSpan.append(mWorkModel.getModTimeSubstitute());
                                        }
                                    } else if (mWorkModel.getMods() == 4) {
                                        timeSpan.append("自定义:");
                                        if (TextTool.isNotEmpty(mWorkModel.getModTimeSubstitute())) {
                                            timeSpan.append(mWorkModel.getModTimeSubstitute());
                                        }
                                    } else {
                                        timeSpan.append("");
                                    }
                                    // Example: mode 2, day text "1,3" and open time "08:00-12:00"
                                    // give the label, the weekly prefix, "1,3 08:00-12:00" and the
                                    // note excluding public holidays.
                                    timeSpan.append(" " + mWorkModel.getOpenTime());
                                    timeSpan.append("(国家法定假日除外)");
                                    timeView.setText(timeSpan);
                                } else {
                                    AppLogger.error(getClassName(), "displayWorkTime:部分数据为空，无法显示工作时间");
                                }
                                AppLogger.info(getClassName(), "displayWorkTime:mWorkModel" + mWorkModel.toString());
                            } else {
                                AppLogger.error(getClassName(), "list is null");
                            }
                        }
                    }

                    // 失败，调用
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        String param;
                        // The body and error are only logged and the error text is toasted; the
                        // hours line keeps its bare label.
                        if (responseBody != null) {
                            param = new String(responseBody);
                            AppLogger.error(getClassName(), "param" + param);
                        }
                        if (error != null) {
                            param = error.toString();
                            AppLogger.error(getClassName(), "param2" + param);
                            DialogUtil.showToast(context, param,
                                    Toast.LENGTH_SHORT);
                        }
                    }

                });
    }

    /**
     * Builds the /worker/query body; isApp true adds "isApp": true. Returns null if JSONStringer
     * throws.
     */
    private String buildInitJson(Boolean isApp, int companyId) {
        String jsonStr = null;
        if (!(companyId + "").equals("")) {
            try {
                if (isApp) {
                    JSONStringer jsonArray1 = new JSONStringer()
                            .object().key("companyId").value(companyId)
                            .key("isApp").value(true).endObject();
                    jsonStr = jsonArray1.toString();
                } else {
                    JSONStringer jsonArray1 = new JSONStringer()
                            .object().key("companyId").value(companyId)
                            .endObject();
                    jsonStr = jsonArray1.toString();
                }

                AppLogger.error(getClassName(), "init json " + jsonStr);
            } catch (JSONException e) {
                AppLogger.error(getClassName(), "initJson:" + e.toString());
            }
        } else {
            AppLogger.error(getClassName(), "还没选择接种地点");
            DialogUtil.showToast(context, "还没选择接种地点", Toast.LENGTH_SHORT);
        }
        return jsonStr;
    }


}
