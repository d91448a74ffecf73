/*
 * Sends a booking query for one user and reports the outcome through ApptCallback.
 * requestAppointments checks userId and token, posts through InitAsyncHttp, and hands the response
 * to an anonymous MyAsyncHttpResponseHandler that either calls parseResult or fires onError.
 * parseResult uses Gson to turn the "data" array into ApptResultInfoModel objects, and
 * storeAppointments copies them into filteredList, the list the caller keeps and reads. When the
 * failure path still carries a result, collectBabyNames reads the user's babies from the local
 * user database so that filteredList can be cut down to their names.
 */
package com.welvezo.cvp.activity.profile;

import cz.msebera.android.httpclient.Header;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.welvezo.cvp.db.DatabaseFactory;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.ApptResultInfoModel;
import com.welvezo.cvp.entity.Baby;
import com.welvezo.cvp.entity.MyBaby;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a booking query and puts the results into the caller's filteredList in place. The
 * appointments list passed in is never filled, because the field is replaced by the parsed list.
 */
public class AppointmentRequest {
    public static int INITIAL_PAGE = 1;

    private ApptCallback callback = null;
    private Context context;
    private List<ApptResultInfoModel> appointments;
    private Map<String, ApptResultInfoModel> appointmentsByBaby;
    /**
     * Mutated in place and never reassigned, so a caller holding the same reference sees each
     * change. storeAppointments clears and refills it, and the failure path may shrink it further.
     */
    private List<ApptResultInfoModel> filteredList;

    /**
     * At most one of these runs per requestAppointments call, and an empty body on the success
     * path runs neither. Every call site checks for a null callback first.
     */
    public interface ApptCallback {
        void onError();

        void onSuccess();
    }

    /**
     * The lists and map are kept by reference, not copied, and callback may be null.
     */
    public AppointmentRequest(Context context,
                              List<ApptResultInfoModel> appointments,
                              Map<String, ApptResultInfoModel> appointmentsByBaby,
                              List<ApptResultInfoModel> filteredList,
                              ApptCallback callback) {
        this.context = context;
        this.appointments = appointments;
        this.appointmentsByBaby = appointmentsByBaby;
        this.filteredList = filteredList;
        this.callback = callback;
    }

    /**
     * Returns before any response arrives, and results come later through the handler. When
     * TextTool.isNotEmpty rejects userId or token, no request is sent and onError fires before
     * this method returns.
     */
    public void requestAppointments(String userId, String token) {
        if (!TextTool.isNotEmpty(userId) || !TextTool.isNotEmpty(token)) {
            AppLogger.error("MyApptRequest", "init:用户Id或者token为空");
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        String url = "/vaccreServe/queryBooking";
        String parameter = buildRequestParams(userId, token);
        AsyncHttpClient client = new AsyncHttpClient();
        InitAsyncHttp.post(client, context, url, parameter, new MyAsyncHttpResponseHandler(context, url, parameter) {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // A failure that still carries a parsed result is handled like a success. The list
                // is then narrowed to appointments whose baby name matches one of the user's
                // stored babies. onSuccess fires inside parseResult, before this narrowing runs.
                if (getApiCallResult() != null) {
                    List<String> babyNames = new ArrayList<>();
                    // Names are gathered before parseResult runs, and they come from the database
                    // rather than from the response.
                    collectBabyNames(babyNames, context);
                    parseResult(getApiCallResult());
                    List<ApptResultInfoModel> temps = new ArrayList<>();
                    for (ApptResultInfoModel model : filteredList) {
                        if (babyNames.contains(model.getBabyName())) {
                            temps.add(model);
                        }
                    }
                    // temps keeps the matching entries in list order. For example, filteredList [A
                    // for Tom, B for Amy] with babyNames [Tom] gives temps [A]; since 2 > 1, the
                    // list becomes [A]. Equal sizes mean every entry matched, so the list is left
                    // alone. If parseResult hit a JSONException, onError has already fired and
                    // this still narrows whatever filteredList held before.
                    if (filteredList.size() > temps.size()) {
                        filteredList.clear();
                        filteredList.addAll(temps);
                    }
                } else {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                AppLogger.info("MyApptRequest", "Success" + new String(responseBody));
                // new String(byte[]) decodes with the platform default charset, the same as the
                // log line above.
                String resqonce = new String(responseBody);
                if (TextTool.isNotEmpty(resqonce)) {
                    ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, resqonce);
                    // Only a result that reports success is parsed, and its message is shown as a
                    // tip before parsing.
                    if (result.isSuccess()) {
                        DialogManager.showTipAndDismiss(result.getMsg());
                        parseResult(result);
                    } else {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                } else {
                    // On an empty body the dialog is dismissed, but neither callback method is
                    // called.
                    AppLogger.error("MyApptRequest", "resqonce is null");
                    DialogManager.dismissCurrent();
                }

            }

            // Expects the data string to be an object holding a "data" array. A non-empty result
            // replaces the list's entries, so repeated calls do not accumulate. On a JSONException
            // onError fires. onSuccess also fires for an empty array.
            private void parseResult(ApiCallResult<Object> result) {
                try {
                    JSONObject js = new JSONObject(result.getDataString());
                    JSONArray list = js.getJSONArray("data");
                    Gson gson = new Gson();
                    // Gson maps each array element onto ApptResultInfoModel by field name. An
                    // element that does not fit throws a Gson exception, which is not a
                    // JSONException and so is not caught below.
                    appointments = gson.fromJson(list.toString(),
                            new TypeToken<List<ApptResultInfoModel>>() {
                            }.getType());
                    if (appointments.size() > 0) {
                        storeAppointments(appointments);
                    }
                    if (filteredList.size() == 0) {
                        //TODO 接口返回的预约为0
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }
        });
    }

    /**
     * clear then addAll keeps the caller's list object while swapping its entries, so the caller
     * reading that same reference sees the new data.
     */
    private void storeAppointments(List<ApptResultInfoModel> appointments) {
        AppLogger.error("MyApptRequest", "数据解析开始");
        filteredList.clear();
        filteredList.addAll(appointments);
    }

    private String buildRequestParams(String userId, String token) {
        return "";
    }

    /**
     * Clears babyNames and adds one name per MyBaby row whose userId equals the current user's id.
     * That id comes from PrefsUtil and is put in double quotes in the where clause. Each row's
     * baby field holds JSON that is decoded into Baby, and duplicate names are kept.
     */
    private void collectBabyNames(List<String> babyNames, Context context) {
        List<MyBaby> byBabies = DatabaseFactory.createUserDb(context).findAllByWhere(MyBaby.class,
                " userId=\"" + PrefsUtil.getUser(context)
                        .getUserInfo().getId() + "\"");
        babyNames.clear();
        for (MyBaby baby : byBabies) {
            Gson gson = new Gson();
            Baby bean = gson.fromJson(baby.getBaby(),
                    new TypeToken<Baby>() {
                    }.getType());
            babyNames.add(bean.getName());
        }
    }

}
