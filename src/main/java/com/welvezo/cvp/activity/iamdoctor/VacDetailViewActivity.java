/*
 * Shows an already recorded vaccination without allowing edits, reusing the vaccination form
 * layout with its button row hidden. initViews binds the views, fills defaults from the stored
 * user and reads the record from the intent. showVaccineDetails then greys every field, hides the
 * arrow icons and overwrites the texts with the record's values. No row gets a click listener, so
 * the back button is the only active control.
 */
package com.welvezo.cvp.activity.iamdoctor;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.VaccineLibActivity;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.entity.VaccineInfoModel;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TitleBarUtil;

public class VacDetailViewActivity extends BaseActivity {

   @Override
   public int getLayoutId() {
      return R.layout.activity_vacdetail;
   }

   @Override
   public void initViews() {
      currentUser = PrefsUtil.getUser(context);

      // Hides the button row of the shared layout. The mode toggles are looked up but get no
      // listeners, so the mode cannot change here.
      findViewById(R.id.ll_btn_root).setVisibility(View.GONE);
      llDoctorLevel = (LinearLayout) this.findViewById(R.id.ll_jiezhong_dengji);
      tvDoctorLevel = (TextView) this.findViewById(R.id.tv_jiezhong_dengji);
      llRecordSupplement = (LinearLayout) this.findViewById(R.id.ll_jilu_budeng);
      tvRecordSupplement = (TextView) this.findViewById(R.id.tv_jilu_budeng);

      llRoot = (LinearLayout) this.findViewById(R.id.ll_root);
      llVacName = (LinearLayout) this.findViewById(R.id.ll_vac_name);
      tvVacName = (TextView) this.findViewById(R.id.tv_vac_name);
      ivVacName = (ImageView) this.findViewById(R.id.iv_vac_name);
      llVacDose = (LinearLayout) this.findViewById(R.id.ll_vac_jici);
      tvVacDose = (TextView) this.findViewById(R.id.tv_vac_jici);
      llVacQuantity = (LinearLayout) this.findViewById(R.id.ll_vac_jiliang);
      tvVacQuantity = (TextView) this.findViewById(R.id.tv_vac_jiliang);
      llVacCompany = (LinearLayout) this.findViewById(R.id.ll_vac_company);
      tvVacCompany = (TextView) this.findViewById(R.id.tv_vac_company);
      ivVacCompany = (ImageView) this.findViewById(R.id.iv_vac_company);
      llVacBatch = (LinearLayout) this.findViewById(R.id.ll_vac_pihao);
      tvVacBatch = (TextView) this.findViewById(R.id.tv_vac_pihao);
      ivVacBatch = (ImageView) this.findViewById(R.id.iv_vac_pihao);
      llVacDate = (LinearLayout) this.findViewById(R.id.ll_vac_date);
      tvVacDate = (TextView) this.findViewById(R.id.tv_vac_date);
      ivVacDate = (ImageView) this.findViewById(R.id.iv_vac_date);
      llVacAddr = (LinearLayout) this.findViewById(R.id.ll_vac_addr);
      tvVacAddr = (TextView) this.findViewById(R.id.tv_vac_addr);
      ivVacAddr = (ImageView) this.findViewById(R.id.iv_vac_addr);
      llVacDoctor = (LinearLayout) this.findViewById(R.id.ll_vac_doctor);
      tvVacDoctor = (TextView) this.findViewById(R.id.tv_vac_doctor);
      ivVacDoctor = (ImageView) this.findViewById(R.id.iv_vac_doctor);

      // These user defaults are overwritten by showVaccineDetails with the record's address and
      // doctor name.
      tvVacAddr.setText(currentUser.getCompany().getName());
      tvVacDoctor.setText(currentUser.getUserInfo().getUserName());

      svMain = (ScrollView) this.findViewById(R.id.sv_main);

      // The record arrives as a Serializable extra under the key defined by VaccineLibActivity,
      // and showVaccineDetails reads it directly, so it must be present.
      vaccineInfo = (VaccineInfoModel) getIntent().getSerializableExtra(VaccineLibActivity.ITEM_KEY);

      TitleBarUtil.setTitle(activity, "疫苗信息");
      TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finish();
            ActivityTransitionUtil.overridePageTransition(2, activity);
         }
      });
      showVaccineDetails();

      svMain.smoothScrollTo(0, 0);
   }

   /**
    * Greys all texts and hides every arrow icon so the rows read as locked, then copies each field
    * from the record.
    */
   private void showVaccineDetails() {
      ivVacName.setVisibility(View.GONE);
      ivVacCompany.setVisibility(View.GONE);
      ivVacBatch.setVisibility(View.GONE);
      tvVacDose.setTextColor(0xff999999);
      tvVacName.setTextColor(0xff999999);
      tvVacQuantity.setTextColor(0xff999999);
      tvVacCompany.setTextColor(0xff999999);
      tvVacBatch.setTextColor(0xff999999);
      tvVacDate.setTextColor(0xff999999);
      ivVacDate.setVisibility(View.GONE);
      tvVacAddr.setTextColor(0xff999999);
      ivVacAddr.setVisibility(View.GONE);
      tvVacDoctor.setTextColor(0xff999999);
      ivVacDoctor.setVisibility(View.GONE);

      tvVacDose.setTextColor(0xff999999);
      tvVacName.setText(vaccineInfo.getNamecn());//疫苗名称
      tvVacDose.setText(vaccineInfo.getNo());//接种剂次
      tvVacQuantity.setText(vaccineInfo.getSpeccapacity());//疫苗剂量
      tvVacCompany.setText(vaccineInfo.getVaccCompanyName());//疫苗生产企业
      tvVacBatch.setText(vaccineInfo.getBatchno());//疫苗批号
      // A stored date longer than ten characters (the length of a yyyy-MM-dd string) is cut to its
      // first ten, so a value with a time part shows only the date; shorter values are shown as
      // they are.
      if (vaccineInfo.getInocdate().length() > "2015-01-01".length()) {//接种日期
         tvVacDate.setText(vaccineInfo.getInocdate().substring(0, "2015-01-01".length()));
      } else {
         tvVacDate.setText(vaccineInfo.getInocdate());
      }
      tvVacAddr.setText(vaccineInfo.getInocComapnyName());//接种单位地点
      tvVacDoctor.setText(vaccineInfo.getDocname());//接种经办人

   }

   /**
    * Nothing to load beyond what initViews already shows.
    */
   @Override
   public void initData() {}

   /**
    * Hands results straight to the base class; this screen starts no picker of its own.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }


   private final int REQ_VACCINE_NAME = 1;
   private final int REQ_DOSE = 2;
   private final int REQ_UNUSED_THIRD = 3;
   private final int REQ_QUANTITY = 4;
   private final int REQ_COMPANY = 5;
   private final int REQ_ADDRESS = 6;
   private final int REQ_DOCTOR = 7;
   private final int REQ_BATCH = 8;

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
   private ImageView ivVacName;
   private LinearLayout llVacDoctor;
   private TextView tvVacDoctor;
   private ImageView ivVacDoctor;
   private ScrollView svMain;
   private ImageView ivVacCompany;
   private ImageView ivVacBatch;

   private User currentUser;

   /**
    * The record being shown, set once in initViews.
    */
   private VaccineInfoModel vaccineInfo;

   private String[] doseNames = new String[] {"第一剂", "第二剂", "第三剂", "第四剂",};

   //0：接种登记，1：记录补登
   private int doctorType = 0;

}
