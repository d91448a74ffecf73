package com.welvezo.cvp.activity.doctor;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.DoctorListAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.Doctor;
import com.welvezo.cvp.entity.DoctorBitmap;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.message.MessageNotice;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问医生
 * <p>
 * 展示医生列表，点击某个医生，显示其信息
 */
public class DoctorListActivity extends BaseActivity implements View.OnClickListener {

    private DoctorListAdapter adapter;
    private ListView listView;
    private TextView noDataView;
    private LinearLayout yimiaoLayout;
    private TextView yimiaoText;
    private LinearLayout zhuanlanLayout;
    private TextView zhuanlanText;
    private LinearLayout commonProblemLayout;
    private MyBabyExt myBaby;
    /**
     * doctorBitmaps is the adapter's backing list. doctors holds only the last parsed response and
     * is copied into it by refreshDoctorList.
     */
    private List<DoctorBitmap> doctorBitmaps = new ArrayList<DoctorBitmap>();
    private List<Doctor> doctors = new ArrayList<Doctor>();
    private int selectedIndex = 0;
    // 0：疫苗标签，1：专栏标签
    private int doctorType = 1;
    /**
     * Filled by fillUnreadNotices and fillReadNotices; they drive the red point in onResume.
     */
    private ArrayList<MessageNotice> unreadNotices = new ArrayList<MessageNotice>();
    private ArrayList<MessageNotice> allNotices = new ArrayList<MessageNotice>();

    private TextView redPointView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_doctor_list;
    }

    @Override
    public void initViews() {
        // Both flags are reset on open, so onResume reacts only to values written after this
        // screen started.
        PrefsUtil.putString(context, "countAttention", "");
        PrefsUtil.putString(context, "groupid", "");
        noDataView = (TextView) findViewById(R.id.tv_nodata);
        yimiaoLayout = (LinearLayout) findViewById(R.id.ll_doctor_yimiao);
        yimiaoText = (TextView) findViewById(R.id.tv_doctor_yimiao);
        zhuanlanLayout = (LinearLayout) findViewById(R.id.ll_doctor_zhuanlan);
        zhuanlanText = (TextView) findViewById(R.id.tv_doctor_zhuanlan);
        redPointView = (TextView) findViewById(R.id.iv_red_point);
        commonProblemLayout = (LinearLayout) findViewById(R.id.ll_doctor_common_problem);
        TitleBarUtil.setTitle(activity, "问医生");
        listView = (ListView) findViewById(R.id.lv_ask_doctor);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(View.inflate(this, R.layout.foot_list, null));
        TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DoctorListActivity.this.finish();
                    }
                });
        TitleBarUtil.setRightImageButton(activity, R.drawable.weiyishen).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyMessageDoctorActivity.class);

                        // Does nothing until a load has produced at least one doctor. The chat
                        // opens with the first doctor in the list.
                        if (doctorBitmaps != null && !doctorBitmaps.isEmpty()) {
                            Doctor doctor = doctorBitmaps.get(0).getDoctor();
                            intent.putExtra("doctorId", doctor.getId());
                            intent.putExtra("from", 0);
                            intent.putExtra("title", doctor.getName());
                            intent.putExtra("groupid", doctor.getGroupid());
                            intent.putExtra("toChat", doctor.getId());
                            // Request code 1 is not handled in onActivityResult, so its result is
                            // ignored here.
                            activity.startActivityForResult(intent, 1);
                        }
                    }
                });
        adapter = new DoctorListAdapter(context, doctorBitmaps, listView);
        listView.setAdapter(adapter);

        // Read before loadDoctors, because requestDoctors adds the baby id from it.
        myBaby = MainFragment.getCurrentBaby(context);
        loadDoctors();
    }

    @Override
    public void initData() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("doctor", doctorBitmaps.get(position).getDoctor());
                intent.setClass(context, DoctorDetailActivity.class);
                startActivityForResult(intent, 0);
                // The checked position is how onResume and onActivityResult find the doctor to
                // update after the detail screen returns.
                adapter.setCheckedPosition(position);
                // Cleared again so a flag left from an earlier visit is not applied to this
                // doctor.
                PrefsUtil.putString(context, "countAttention", "");
            }
        });
        commonProblemLayout.setOnClickListener(this);
        yimiaoLayout.setOnClickListener(this);
        zhuanlanLayout.setOnClickListener(this);
    }

    private void loadDoctors() {
        requestDoctors();
    }

    private void requestDoctors() {
        Map<String, String> params = new HashMap<String, String>();
        // doctorType picks the employtype sent, so the field must be set before loadDoctors is
        // called.
        if (doctorType == 0) {
            params.put("employtype", "26");
        } else {
            params.put("employtype", "25");
        }
        // 取最大值
        params.put("id", "2147483647");
        // Without a current baby, babyid is left out entirely. Assumes getBaby() is non-null
        // whenever myBaby is.
        if (myBaby != null) {
            params.put("babyid", myBaby.getBaby().getId());
        }
        //在这里将查询的数目设为999
        params.put("pageSize", "999");

        String jsonStr = new Gson().toJson(params);
        InitAsyncHttp.post(new AsyncHttpClient(), context, "/chat/queryDoctorList", jsonStr,
                new MyAsyncHttpResponseHandler(context, "/chat/queryDoctorList", jsonStr) {
                    @Override
                    public void onStart() {
                        AppLogger.info("DoctorListActivity", "post is Starting");
                        // The dialog opened here is closed in onSuccess only for a success result
                        // or an empty body.
                        DialogManager.showMessage(context, "数据查询中...");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        if (getApiCallResult() != null) {
                            handleResult(getApiCallResult());
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        AppLogger.info("DoctorListActivity", "Success" + new String(responseBody));
                        String result = new String(responseBody);
                        if (TextTool.isNotEmpty(result)) {
                            ApiCallResult<Object> fromJsonResult = ApiManagerUtil
                                    .getCommonApiResult(context, result);
                            if (fromJsonResult.isSuccess()) {
                                DialogManager.dismissCurrent();
                                handleResult(fromJsonResult);
                            }
                        } else {
                            AppLogger.error("DoctorListActivity", "resqonce is null");
                            DialogManager.dismissCurrent();
                        }
                    }

                    private void handleResult(ApiCallResult<Object> fromJsonResult) {
                        // Cleared first so a tab switch replaces the list rather than appending to
                        // it.
                        doctors.clear();
                        parseDoctors(doctors, fromJsonResult.getDataString());
                        refreshDoctorList();
                        // Posted through the handler rather than shown inline. The only message
                        // sent is what 0, and its obj is never read.
                        if (doctorType == 0
                                && doctorBitmaps.isEmpty()) { // 无区域医生时弹出提示
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            msg.obj = ("");
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Fills the caller's list from the "data" array of the response. A JSONException partway
     * through the array is only printed, and the doctors read before it stay in the list.
     */
    private void parseDoctors(List<Doctor> doctors, String result) {
        try {
            JSONObject obj = new JSONObject(result);
            String data = obj.getString("data");
            AppLogger.info("DoctorListActivity", "result:" + data);
            JSONArray jsonArray = new JSONArray(data);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                String jsonStr = jsonArray.optString(i);
                AppLogger.info("DoctorListActivity", "result1:" + jsonStr);
                Doctor doctor = new Gson().fromJson(jsonStr, new TypeToken<Doctor>() {
                }.getType());
                doctors.add(doctor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogger.info("DoctorListActivity", "msgs.size():" + doctors.size());
    }

    private void refreshDoctorList() {
        // Bitmaps must be recycled while the old entries are still reachable; after clear() the
        // references are gone.
        recycleBitmaps();
        doctorBitmaps.clear();
        if (doctors.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);

            MessageUtil.readMyQuestionMsgs(new ArrayList<>(), context);
            for (int i = 0; i < doctors.size(); i++) {
                Doctor doctor = doctors.get(i);
                DoctorBitmap doctorBitmap = new DoctorBitmap();
                doctorBitmap.setDoctor(doctor);
                doctorBitmaps.add(doctorBitmap);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        // Both updates below use this position, so it must still index doctorBitmaps.
        int position = adapter.getCheckedPosition();

        String countAttention = PrefsUtil.getString(context, "countAttention");
        // Each flag is consumed once: the update is applied and the flag reset to "", so the next
        // resume skips it.
        if (countAttention != null && !countAttention.isEmpty()) {
            String isAttention = PrefsUtil.getString(context, "isAttention");
            doctorBitmaps.get(position).getDoctor().setIsattention(isAttention);
            PrefsUtil.putString(context, "countAttention", "");

        }
        String groupid = PrefsUtil.getString(context, "groupid");
        if (groupid != null && !groupid.isEmpty()) {
            // A non-empty groupid zeroes the checked doctor's unread count. Only this branch
            // notifies the adapter.
            doctorBitmaps.get(position).getDoctor().setUnreadcount("0");
            PrefsUtil.putString(context, "groupid", "");
            adapter.notifyDataSetChanged();
        }
        // Reads the locally stored doctor messages up to the fixed end date.
        fillReadNotices(allNotices, "2099-12-30 23:59:59");

        // With nothing stored locally, messages are fetched first and the red point is set in the
        // callback once they arrive. Otherwise it is set right away from local data.
        if (allNotices.size() <= 0) {
            MessageUtil.getMsgSys2("", context, "32",
                    new MessageUtil.AfterSuceessListener() {
                        @Override
                        public void afterSuceessDo() {
                            fillUnreadNotices(unreadNotices, "2099-12-30 23:59:59");
                            if (unreadNotices.size() > 0) {
                                redPointView.setVisibility(View.VISIBLE);
                            } else {
                                redPointView.setVisibility(View.GONE);
                            }

                        }
                    }, false, false);
        }

        else {
            fillUnreadNotices(unreadNotices, "2099-12-30 23:59:59");
            if (unreadNotices.size() > 0) {
                redPointView.setVisibility(View.VISIBLE);
            } else {
                redPointView.setVisibility(View.GONE);
            }
        }

        // Called last, after the list and the red point are updated.
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Recycled before super.onDestroy, so no doctor icon outlives the screen.
        recycleBitmaps();
        super.onDestroy();
    }

    private void recycleBitmaps() {
        for (DoctorBitmap doctorBitmap : doctorBitmaps) {
            Bitmap iconBitmap = doctorBitmap.getIconHead();
            // Skips entries without an icon and icons already recycled.
            if (iconBitmap != null && !iconBitmap.isRecycled()) {
                iconBitmap.recycle();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Request 0 is the detail screen opened by an item click. Its result carries
                    // the doctor's new attention state, applied at the checked position.
                    String isAttention = data.getStringExtra("isAttention");
                    doctorBitmaps.get(adapter.getCheckedPosition()).getDoctor()
                            .setIsattention(isAttention);
                    adapter.setDoctors(doctorBitmaps);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_doctor_yimiao:
                // The guards skip a reload when the tapped tab is already selected.
                if (doctorType != 0) {
                    selectYimiaoTab();
                }
                break;
            case R.id.ll_doctor_zhuanlan:
                if (doctorType != 1) {
                    selectZhuanlanTab();
                }
                break;

            case R.id.ll_doctor_common_problem:
                startActivity(new Intent(activity, DoctorCommonQuestionsListActivity.class));
                break;
            default:
                break;
        }
    }

    private void selectZhuanlanTab() {
        // Must be set before loadDoctors, which reads it to build the request. The selected tab
        // gets green text on bg_doctor_type, the other white text on bg_doctor_type2.
        doctorType = 1;
        zhuanlanLayout.setBackgroundResource(R.drawable.bg_doctor_type);
        zhuanlanText.setTextColor(0xFF69BF3A);// 69bf3a
        yimiaoLayout.setBackgroundResource(R.drawable.bg_doctor_type2);
        yimiaoText.setTextColor(0xFFFFFFFF);
        loadDoctors();
    }

    private void selectYimiaoTab() {
        doctorType = 0;
        yimiaoLayout.setBackgroundResource(R.drawable.bg_doctor_type);
        yimiaoText.setTextColor(0xFF69BF3A);// 69bf3a
        zhuanlanLayout.setBackgroundResource(R.drawable.bg_doctor_type2);
        zhuanlanText.setTextColor(0xFFFFFFFF);
        loadDoctors();
    }

    /**
     * Reads unread doctor messages up to endDate and turns them into notices in the given list.
     */
    private void fillUnreadNotices(ArrayList<MessageNotice> unreadNotices, String endDate) {
        MessageUtil.msgsSys2Notice(MessageUtil.readMsgsDoctorUnRead(context, endDate),
                unreadNotices, context);

    }

    private void fillReadNotices(ArrayList<MessageNotice> allNotices, String endDate) {
        MessageUtil.msgsSys2Notice(MessageUtil.readMsgsDoctor(context, endDate), allNotices,
                context);
    }

    // 用于弹出无区域医生的提示框
    private Handler handler = new Handler() {
        // Created with the activity on the main thread, so messages are handled there, where the
        // dialog can be shown.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    DialogUtil.showMessageDialogCancelable(context, "暂无区域医生，请咨询特约医生",
                            "确定", false, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Confirming the hint switches to tab 1 and reloads, since tab
                                    // 0 returned no doctors.
                                    selectZhuanlanTab();
                                }

                            });
            }
        }
    };

}
