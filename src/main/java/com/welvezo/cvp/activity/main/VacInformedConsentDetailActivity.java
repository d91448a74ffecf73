/*
 * Shows the consent details of one vaccine from two serializable intent extras. The
 * VaccineAmountModel fills the text views, and the VaccineInfoModel's property string picks the
 * labels and colour of two tags. initViews reads the extras first and fills each view only when
 * its value is non-empty; initData does nothing.
 */
package com.welvezo.cvp.activity.main;

import android.view.View;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.VaccineAmountModel;
import com.welvezo.cvp.entity.VaccineInfoModel;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.AppLogger;

/**
 * 疫苗知情同意书详情界面
 * 
 */
public class VacInformedConsentDetailActivity extends BaseActivity {
	/**
	 * Read from VAC_INFO_EXTRA; when it is null, every text view keeps its layout text.
	 */
	private VaccineAmountModel vaccineAmount;
	/**
	 * Read from VAC_TABLE_EXTRA; when it is null, both tags are hidden.
	 */
	private VaccineInfoModel vaccineInfo;

	@Override
	public int getLayoutId() {
		return R.layout.activity_vac_informed_consent_details;
	}

	@Override
	public void initViews() {
		initIntentData();
		showTitle("疫苗知情同意书");
		if (vaccineAmount != null) {
			if (TextTool.isNotEmpty(vaccineAmount.getVaccineName())) {
				setTextById(R.id.tv_inform_con_name,vaccineAmount.getVaccineName());
			}
			// The effect text fills both the intro view here and the effect view below.
			if(TextTool.isNotEmpty(vaccineAmount.getEffect())){
				setTextById(R.id.tv_inform_con_detail_intro,vaccineAmount.getEffect());
			}
			if(TextTool.isNotEmpty(vaccineAmount.getInjectObject())){
				setTextById(R.id.tv_inform_con_detail_age,vaccineAmount.getInjectObject());
			}
			if(TextTool.isNotEmpty(vaccineAmount.getEffect())){
				setTextById(R.id.tv_inform_con_detail_effect,vaccineAmount.getEffect());
			}
			if(TextTool.isNotEmpty(vaccineAmount.getUntowardEffect())){
				setTextById(R.id.tv_note_frag_untoword,vaccineAmount.getUntowardEffect());
			}
			if(TextTool.isNotEmpty(vaccineAmount.getAnnouncements())){
				setTextById(R.id.tv_note_frag_announ,vaccineAmount.getAnnouncements());
			}
			if(TextTool.isNotEmpty(vaccineAmount.getTaboo())){
				setTextById(R.id.tv_note_frag_taboo,vaccineAmount.getTaboo());
			}
		}
		// setTextById returns the TextView, kept so the branch below can relabel, recolour or hide
		// it.
		TextView freeView = setTextById(R.id.tv_inform_con_detail_free,"必打");
		TextView mustView = setTextById(R.id.tv_inform_con_detail_must,"免费");
		if (vaccineInfo != null) {
			// getProperty must not be null. The free property gives green must and free labels,
			// no_free gives red no_must and no_free labels, and any other value hides both.
			if (vaccineInfo.getProperty().equals(getResources().getString(R.string.free))) {
				freeView.setText(getResources().getString(R.string.must));
				freeView.setBackgroundResource(R.drawable.shape_appt_text_green);
				mustView.setText(getResources().getString(R.string.free));
				mustView.setBackgroundResource(R.drawable.shape_appt_text_green);
			} else if (vaccineInfo.getProperty().equals(getResources().getString(R.string.no_free))) {
				freeView.setText(getResources().getString(R.string.no_must));
				freeView.setBackgroundResource(R.drawable.shape_appt_text_red);
				mustView.setText(getResources().getString(R.string.no_free));
				mustView.setBackgroundResource(R.drawable.shape_appt_text_red);
			}else {
				freeView.setVisibility(View.INVISIBLE);
				mustView.setVisibility(View.INVISIBLE);
			}
		}else {
			freeView.setVisibility(View.INVISIBLE);
			mustView.setVisibility(View.INVISIBLE);
		}
		
	}

	@Override
	public void initData() {

	}

	/**
	 * 初始化intent传递过来的数据
	 */
	private void initIntentData() {
		// Either extra may be absent; each case is logged and then handled by the null checks in
		// initViews.
		vaccineInfo = (VaccineInfoModel) getIntent().getSerializableExtra(VacInformedConsentActivity.VAC_TABLE_EXTRA);
		vaccineAmount = (VaccineAmountModel) getIntent().getSerializableExtra(VacInformedConsentActivity.VAC_INFO_EXTRA);
		if (vaccineInfo != null) {
			AppLogger.error(getClassName(), "init；dataTable = " + vaccineInfo.toString());
		} else {
			AppLogger.error(getClassName(), "init；dataTable is null");
		}
		if (vaccineAmount != null) {
			AppLogger.error(getClassName(), "init；dataInfo = " + vaccineAmount.toString());
		} else {
			AppLogger.error(getClassName(), "init；dataInfo is null");
		}
	}

}
