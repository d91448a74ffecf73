/*
 * Collects the details of one vaccination for a baby and posts them to the server. Each form row
 * opens a picker screen through startActivityForResult, and onActivityResult writes the pick into
 * its text view and into the selected* fields that saveVaccination later reads. doctorType
 * switches between two modes. Mode 0 locks the date and address rows and resets the date to today;
 * mode 1 lets both be picked. Vaccine name must be chosen before company, and company before
 * batch. Saving checks that all three are filled, sends a JSON body and, on success, finishes with
 * RESULT_OK.
 */
package com.welvezo.cvp.activity.iamdoctor;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.main.ApptRegionProvinceActivity;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.entity.VacCompany;
import com.welvezo.cvp.entity.VacLocationModel;
import com.welvezo.cvp.entity.VacModeSecond;
import com.welvezo.cvp.entity.VaccineInfoModel;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.core.Arrays;

/**
 * Acts as its own click listener for the mode toggles and form rows, so every row tap goes through
 * the single onClick switch below.
 */
public class VacDetailActivity extends BaseActivity implements View.OnClickListener {


    @Override
    public int getLayoutId() {
        return R.layout.activity_vacdetail;
    }

    @Override
    public void initViews() {
        // The stored user supplies the initial companyId and the default address and doctor texts
        // set further down.
        currentUser = PrefsUtil.getUser(context);
        companyId = currentUser.getCompany().getId();
        llDoctorLevel = (LinearLayout) this.findViewById(R.id.ll_jiezhong_dengji);
        tvDoctorLevel = (TextView) this.findViewById(R.id.tv_jiezhong_dengji);
        llRecordSupplement = (LinearLayout) this.findViewById(R.id.ll_jilu_budeng);
        tvRecordSupplement = (TextView) this.findViewById(R.id.tv_jilu_budeng);
        llDoctorLevel.setOnClickListener(this);
        llRecordSupplement.setOnClickListener(this);
        llRoot = (LinearLayout) this.findViewById(R.id.ll_root);
        llVacName = (LinearLayout) this.findViewById(R.id.ll_vac_name);
        tvVacName = (TextView) this.findViewById(R.id.tv_vac_name);
        llVacDose = (LinearLayout) this.findViewById(R.id.ll_vac_jici);
        tvVacDose = (TextView) this.findViewById(R.id.tv_vac_jici);
        llVacQuantity = (LinearLayout) this.findViewById(R.id.ll_vac_jiliang);
        tvVacQuantity = (TextView) this.findViewById(R.id.tv_vac_jiliang);
        llVacCompany = (LinearLayout) this.findViewById(R.id.ll_vac_company);
        tvVacCompany = (TextView) this.findViewById(R.id.tv_vac_company);
        llVacBatch = (LinearLayout) this.findViewById(R.id.ll_vac_pihao);
        tvVacBatch = (TextView) this.findViewById(R.id.tv_vac_pihao);
        llVacDate = (LinearLayout) this.findViewById(R.id.ll_vac_date);
        tvVacDate = (TextView) this.findViewById(R.id.tv_vac_date);
        ivVacDate = (ImageView) this.findViewById(R.id.iv_vac_date);
        llVacAddr = (LinearLayout) this.findViewById(R.id.ll_vac_addr);
        tvVacAddr = (TextView) this.findViewById(R.id.tv_vac_addr);
        ivVacAddr = (ImageView) this.findViewById(R.id.iv_vac_addr);
        llVacDoctor = (LinearLayout) this.findViewById(R.id.ll_vac_doctor);
        tvVacDoctor = (TextView) this.findViewById(R.id.tv_vac_doctor);
        ivVacDoctor = (ImageView) this.findViewById(R.id.iv_vac_doctor);
        tvVacAddr.setText(currentUser.getCompany().getName());
        tvVacDoctor.setText(currentUser.getUserInfo().getUserName());
        svMain = (ScrollView) this.findViewById(R.id.sv_main);
        // Extras from the caller: babyId is sent as userId on save, regionId goes to the region
        // picker, and both vaccine lists go to the vaccine-name picker, whose returned idx indexes
        // vaccineList.
        babyId = getIntent().getStringExtra("babyId");
        regionId = getIntent().getStringExtra("regionId");
        vaccineList = getIntent().getParcelableArrayListExtra("listDatas");
        vaccineListUsed = getIntent().getParcelableArrayListExtra("listDatased");
        TitleBarUtil.setTitle(activity, "接种信息");
        TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                ActivityTransitionUtil.overridePageTransition(2, activity);
            }
        });
        // The save button is the only caller of saveVaccination.
        TextView rightButton = TitleBarUtil.setRightButtonTextString(activity, "保存");
        rightButton.setTextSize(TitleBarUtil.centerGravity);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVaccination();
            }
        });
        // doctorType starts at 0, so the screen opens with date, address and doctor greyed and the
        // date set to today.
        updateDoctorTypeUi(doctorType);
        svMain.smoothScrollTo(0, 0);
    }

    /**
     * Mode 0 greys the date, address and doctor rows, hides their arrow icons and writes today's
     * date. Any other mode darkens date and address and shows their arrows, but leaves the doctor
     * row as it was and keeps the date text already showing. Switching from 0 to 1 therefore
     * starts from today's date.
     */
    private void updateDoctorTypeUi(int type) {
        if (type == 0) {
            tvVacDate.setTextColor(0xff999999);
            ivVacDate.setVisibility(View.GONE);
            tvVacAddr.setTextColor(0xff999999);
            ivVacAddr.setVisibility(View.GONE);
            tvVacDoctor.setTextColor(0xff999999);
            ivVacDoctor.setVisibility(View.GONE);
            tvVacDate.setText(DateUtil.getToday());
        } else {
            tvVacDate.setTextColor(0xff666666);
            ivVacDate.setVisibility(View.VISIBLE);
            tvVacAddr.setTextColor(0xff666666);
            ivVacAddr.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Attaches the picker rows to onClick; the date and address branches there ignore taps while
     * doctorType is 0.
     */
    @Override
    public void initData() {

        llVacName.setOnClickListener(this);
        llVacCompany.setOnClickListener(this);
        llVacBatch.setOnClickListener(this);
        llVacDate.setOnClickListener(this);
        llVacAddr.setOnClickListener(this);
    }
    //==============================================================================================
    //Handle Activity Result
    //==============================================================================================

    private final int REQ_VACCINE_NAME = 1;
    /**
     * Request codes are passed to startActivityForResult and matched in onActivityResult. Name,
     * company and batch are the ones onClick starts with these constants.
     */
    private final int REQ_DOSE = 2;
    private final int REQ_UNUSED_THIRD = 3;
    private final int REQ_QUANTITY = 4;
    private final int REQ_COMPANY = 5;
    private final int REQ_ADDRESS = 6;
    private final int REQ_DOCTOR = 7;
    private final int REQ_BATCH = 8;

    /**
     * Results with RESULT_OK are routed by request code. A result code of 2, whatever the request,
     * is read as a district from the region picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_VACCINE_NAME:
                    // The picker returns the chosen vaccine mode and an index into vaccineList.
                    // idx defaults to 0 when absent, so the first list entry is used. The dose
                    // text comes from that list entry, not from the mode.
                    selectedVaccineMode = (VacModeSecond) data.getSerializableExtra("vaccMode");
                    int vaccineIdx = data.getIntExtra("idx", 0);
                    selectedVaccine = vaccineList.get(vaccineIdx);
                    tvVacName.setText(selectedVaccineMode.getAbbrev());
                    tvVacDose.setText(selectedVaccine.getNo());

                    // A new vaccine clears quantity, company and batch so values from an earlier
                    // vaccine cannot be saved with it. saveVaccination rejects the form until
                    // company and batch are picked again.
                    tvVacQuantity.setText("");
                    tvVacCompany.setText("");
                    tvVacBatch.setText("");
                    break;
                case REQ_DOSE:
                    String pointName = data.getStringExtra("name");
                    tvVacDose.setText(pointName);
                    break;
                case REQ_UNUSED_THIRD:
                    pointName = data.getStringExtra("name");
                    break;
                case REQ_QUANTITY:
                    pointName = data.getStringExtra("name");
                    tvVacQuantity.setText(pointName);
                    break;
                case REQ_COMPANY:
                    // companyList is kept to hand to the batch picker. The batch text is cleared
                    // because a batch is chosen within one company.
                    selectedCompany = (VacCompany) data.getParcelableExtra("vaccCompany");
                    companyList = data.getParcelableArrayListExtra("datas");
                    tvVacCompany.setText(selectedCompany.getCompanyname());
                    tvVacBatch.setText("");
                    break;
                case REQ_ADDRESS:
                    pointName = data.getStringExtra("name");
                    tvVacAddr.setText(pointName);
                    break;
                case REQ_DOCTOR:
                    pointName = data.getStringExtra("name");
                    tvVacDoctor.setText(pointName);
                    break;
                case REQ_BATCH:
                    // The batch object also replaces selectedCompany. From then on, the company
                    // id, breed id, capacity and company name sent on save come from the batch
                    // record, and the quantity text shows its capacity.
                    selectedBatch = (VacCompany) data.getParcelableExtra("batchNo");
                    selectedCompany = selectedBatch;
                    tvVacBatch.setText(selectedBatch.getBatchNo());
                    tvVacQuantity.setText(selectedBatch.getSpeccapacity());
                    break;
            }

        } else if (resultCode == 2) {
            VacLocationModel mDistrict = (VacLocationModel) data.getSerializableExtra("District");
            AppLogger.info("Valacation", "mDistrict:" + mDistrict);

            if (mDistrict != null) {
                tvVacAddr.setText(mDistrict.getName());
                // companyId becomes the district id as text (a district id of 12 gives "12"). That
                // value is sent as companyId on save and passed to the name and company pickers.
                companyId = "" + mDistrict.getId();
            }
        }

    }


    @Override
    public void onClick(View v) {
        // One Intent is created per click; only the branches that open a picker fill it in.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_jiezhong_dengji:
                // Each toggle acts only when the mode actually changes. It swaps which button gets
                // the highlight background and green text, then reapplies the row state; entering
                // mode 0 also resets the date to today.
                if (doctorType != 0) {
                    doctorType = 0;
                    llDoctorLevel.setBackgroundResource(R.drawable.bg_doctor_type);
                    tvDoctorLevel.setTextColor(0xff69BF3A);
                    llRecordSupplement.setBackgroundColor(0xff69BF3A);
                    tvRecordSupplement.setTextColor(0xffffffff);
                    updateDoctorTypeUi(doctorType);
                }
                break;
            case R.id.ll_jilu_budeng:
                if (doctorType != 1) {
                    doctorType = 1;
                    llRecordSupplement.setBackgroundResource(R.drawable.bg_doctor_type);
                    tvRecordSupplement.setTextColor(0xff69BF3A);
                    llDoctorLevel.setBackgroundColor(0xff69BF3A);
                    tvDoctorLevel.setTextColor(0xffffffff);
                    updateDoctorTypeUi(doctorType);
                }
                break;
            case R.id.ll_vac_name:
                // The name picker receives the mode, the current companyId and both vaccine lists;
                // its answer arrives under REQ_VACCINE_NAME.
                intent.setClass(context, VacSelListActivity.class);
                intent.putExtra("doctorType", doctorType);
                intent.putExtra("companyId", companyId);
                intent.putParcelableArrayListExtra("listDatas", vaccineList);
                intent.putParcelableArrayListExtra("listDatased", vaccineListUsed);
                startActivityForResult(intent,
                        REQ_VACCINE_NAME);
                break;
            case R.id.ll_vac_jici:
                // Lists the four fixed dose names in a popup anchored on the root layout, and the
                // pick is written straight into tvVacDose.
                PopupListHelper.showPopupList(llRoot, this, Arrays.asList(doseNames),
                        tvVacDose);
                break;
            case R.id.ll_vac_company:
                // In this screen the name text is set only in the REQ_VACCINE_NAME result,
                // together with selectedVaccineMode, so a non-empty name means getId below has an
                // object to read.
                if (tvVacName.getText().toString().isEmpty()) {
                    DialogUtil.showToastWithDuration(context, "请先选择疫苗名称！");
                } else {
                    intent.setClass(context, VacCompanySelListActivity.class);
                    intent.putExtra("idSecond", selectedVaccineMode.getId());
                    intent.putExtra("doctorType", doctorType);
                    intent.putExtra("LocalCompanyId", companyId);
                    startActivityForResult(intent,
                            REQ_COMPANY);
                }
                break;
            case R.id.ll_vac_pihao:
                // A batch needs both a vaccine and a company. The company text is set only
                // together with selectedCompany, whose company id and companyList scope the batch
                // picker.
                if (tvVacName.getText().toString().isEmpty()) {
                    DialogUtil.showToastWithDuration(context, "请先选择疫苗名称！");
                } else if (tvVacCompany.getText().toString().isEmpty()) {
                    DialogUtil.showToastWithDuration(context, "请先选择生产企业！");
                } else {
                    intent.setClass(context, VacPiHaoSelListActivity.class);
                    intent.putExtra("vaccineId", selectedVaccineMode.getId());
                    intent.putExtra("companyId", selectedCompany.getCompanyId());
                    intent.putParcelableArrayListExtra("datas", companyList);
                    startActivityForResult(intent,
                            REQ_BATCH);
                }
                break;
            case R.id.ll_vac_date:
                // Only mode 1 opens the picker. It starts on the current date and allows
                // 1900-01-01 through 2100-12-31; Calendar months are 0-based, so 0 is January and
                // 11 is December.
                if (doctorType != 0) {
                    Calendar now = Calendar.getInstance();
                    Calendar minCalendar = Calendar.getInstance();
                    minCalendar.set(1900, 0, 1);
                    Calendar maxCalendar = Calendar.getInstance();
                    maxCalendar.set(2100, 11, 31);
                    // showDatePicker builds a fresh picker on each tap and stores it in
                    // datePicker, which must be set before show() is called.
                    showDatePicker(tvVacDate, context, minCalendar, maxCalendar, now);
                    datePicker.show();
                }
                break;
            case R.id.ll_vac_addr:
                if (doctorType != 0) {
                    // Opens the region picker with request code 2; its district comes back through
                    // the resultCode == 2 branch of onActivityResult.
                    Intent fourIntent = new Intent(context, ApptRegionProvinceActivity.class);
                    fourIntent.putExtra("from", "VacDetailActivity");
                    fourIntent.putExtra("regionId", regionId);
                    fourIntent.putExtra("childId", babyId);
                    startActivityForResult(fourIntent, 2);
                }

                break;
            case R.id.ll_vac_doctor:
                if (doctorType != 0) {
                }
                break;
            default:
                break;
        }
    }


    /**
     * Starts as the user's company id and is replaced by a district id when a region is picked.
     */
    private String companyId = "";//疫苗机构或公司id


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                default:
                    break;
            }
        }
    };

    /**
     * Checks run in the order name, company, batch, and a toast names only the first missing
     * field; nothing is sent until all three texts are filled.
     */
    private void saveVaccination() {
        Map<String, Object> params = new HashMap<>();

        String vacTime = tvVacDate.getText().toString();
        String vacCompanyName = tvVacAddr.getText().toString();

        if (tvVacName.getText().toString().isEmpty()) {
            DialogUtil.showToastWithDuration(context, "请先选择疫苗名称！");
        } else if (tvVacCompany.getText().toString().isEmpty()) {
            DialogUtil.showToastWithDuration(context, "请先选择生产企业！");
        } else if (tvVacBatch.getText().toString().isEmpty()) {
            DialogUtil.showToastWithDuration(context, "请先选择批号！");
        } else {
            // vaccPriceId is sent only when the date text equals today, so a back-dated entry in
            // mode 1 carries no price. Mode 1 reads priceid from the batch record, while mode 0
            // reads vaccPriceId. Mode 0 writes today's date into the field, so it normally
            // includes a price.
            if (DateUtil.getToday().equals(vacTime)) {
                if (doctorType == 1) {
                    params.put("vaccPriceId", selectedBatch.getPriceid());
                } else {
                    params.put("vaccPriceId", selectedBatch.getVaccPriceId());
                }
            }
            // The remaining fields combine the batch and selectedCompany (the same object once a
            // batch is picked), the vaccine mode, the list entry and the signed-in user. inocDate
            // is the date text as shown, which is yyyy-MM-dd when set by the picker.
            params.put("batchNo", selectedBatch.getBatchNo());
            params.put("staffId", currentUser.getUserInfo().getId());
            params.put("inocComapnyName", vacCompanyName);
            params.put("speccapacity", selectedCompany.getSpeccapacity());
            params.put("userId", babyId);
            params.put("vaccCompanyId", selectedCompany.getCompanyId());
            params.put("inocDate", vacTime);
            params.put("docName", currentUser.getUserInfo().getUserName());
            params.put("vaccBreedId", selectedCompany.getVaccBreedId());//疫苗名称ID
            params.put("vaccineId", selectedVaccineMode.getId());
            params.put("vaccCompanyName", selectedCompany.getCompanyname());
            params.put("companyId", companyId);
            params.put("no", selectedVaccine.getNo());
            params.put("namecn", selectedVaccineMode.getAbbrev());
            // Gson turns the map into the JSON body; the same body and URL are also handed to the
            // response handler.
            String tmp = new Gson().toJson(params);

            String url = "/inoculation/insertInocEx";
            InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context,
                    url, tmp,
                    new MyAsyncHttpResponseHandler(context,
                            url, tmp) {
                        @Override
                        public void onStart() {
                            // The progress message shown here is dismissed only by the success
                            // paths below.
                            AppLogger.info("VacDetailActivity", "post is Starting");
                            DialogManager.showMessage(context, "数据查询中...");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            AppLogger.info("VacDetailActivity",
                                    "Success" + new String(responseBody));
                            String resqonce = new String(responseBody);
                            if (TextTool.isNotEmpty(resqonce)) {
                                // Only a successful API result dismisses the progress message,
                                // returns RESULT_OK to the caller and closes the screen; otherwise
                                // the screen stays open.
                                if (ApiManagerUtil.getCommonApiResult(context, resqonce).isSuccess()) {
                                    DialogManager.dismissCurrent();
                                    VacDetailActivity.this.setResult(RESULT_OK);
                                    finish();
                                }
                            } else {
                                // An empty body is logged and the progress message dismissed,
                                // leaving the form unchanged for another attempt.
                                AppLogger.error("VacDetailActivity", "resqonce is null");
                                DialogManager.dismissCurrent();
                            }
                        }
                    });
        }
    }

    private LinearLayout llDoctorLevel;
    private TextView tvDoctorLevel;
    private LinearLayout llRecordSupplement;
    private TextView tvRecordSupplement;
    private LinearLayout llRoot;
    private LinearLayout llVacName;
    private TextView tvVacName;
    private LinearLayout llVacDose;
    private TextView tvVacDose;
    private LinearLayout llVacCompany;
    private TextView tvVacCompany;
    private LinearLayout llVacQuantity;
    private TextView tvVacQuantity;
    private LinearLayout llVacBatch;
    private TextView tvVacBatch;
    private LinearLayout llVacDate;
    private TextView tvVacDate;
    private ImageView ivVacDate;
    private LinearLayout llVacAddr;
    private TextView tvVacAddr;
    private ImageView ivVacAddr;
    private LinearLayout llVacDoctor;
    private TextView tvVacDoctor;
    private ImageView ivVacDoctor;
    private ScrollView svMain;

    private String babyId;
    private String regionId;
    private User currentUser;
    private TimePickerView datePicker;

    private ArrayList<VaccineInfoModel> vaccineList;
    private ArrayList<VaccineInfoModel> vaccineListUsed;
    /**
     * Filled by the company picker and forwarded to the batch picker; starts empty.
     */
    private ArrayList<VacCompany> companyList = new ArrayList<VacCompany>();

    // 记录下用户点选下来的所有元素
    private VaccineInfoModel selectedVaccine;
    private VacModeSecond selectedVaccineMode;
    private VacCompany selectedCompany;
    private VacCompany selectedBatch;

    /**
     * Choices shown by the dose popup.
     */
    private String[] doseNames = new String[]{"第一剂", "第二剂", "第三剂", "第四剂",};

    //0：接种登记，1：记录补登
    private int doctorType = 0;

    /**
     * Builds a year-month-day picker starting at nowCalendar within the given range. The boolean
     * array enables only the first three columns. A selection is written to textView as
     * yyyy-MM-dd, so month 3 and day 5 appear as -03-05.
     */
    private void showDatePicker(final TextView textView, Context context, Calendar minCalendar, Calendar maxCalendar, Calendar nowCalendar) {
        datePicker = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                textView.setText(sdf.format(date));
            }
        })
                .setDate(nowCalendar)
                .setRangDate(minCalendar, maxCalendar)
                .setLayoutRes(R.layout.pickerview_custom_time, new com.bigkoo.pickerview.listener.CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // The custom layout hides the cancel icon, leaving the finish text as the
                        // visible control. Tapping it pushes the wheel value to onTimeSelect
                        // through returnData before closing.
                        final TextView tvDate = (TextView) v.findViewById(R.id.tv_finish);
                        final ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_cancel);
                        ivCancel.setVisibility(View.GONE);
                        tvDate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                datePicker.returnData();
                                datePicker.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                datePicker.dismiss();
                            }
                        });
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCenterLabel(false)
                .build();
    }


}
