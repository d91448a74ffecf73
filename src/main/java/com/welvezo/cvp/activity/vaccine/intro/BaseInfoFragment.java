/*
 * Shows a vaccine's name and use on the base-info tab, using the two Serializable models in the
 * fragment arguments. initViews loads both models first and then picks one of three sources. With
 * both models it shows the info model's Chinese name and the amount model's effect. With only the
 * amount model it shows that model's name and effect. With no amount model it shows fixed BCG
 * text. Charge badges change only in the first case.
 */
package com.welvezo.cvp.activity.vaccine.intro;

import android.os.Bundle;
import android.widget.TextView;

import com.welvezo.cvp.BaseFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.VaccineAmountModel;
import com.welvezo.cvp.entity.VaccineInfoModel;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TextTool;

public class BaseInfoFragment extends BaseFragment{

    private TextView nameView;
    private TextView useView;
    private VaccineInfoModel infoModel;
    private VaccineAmountModel amountModel;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_baseinfo;
    }

    @Override
    public void initViews() {
        loadArguments();
        nameView=(TextView) getView().findViewById(R.id.vacc_name);
        useView=(TextView) getView().findViewById(R.id.vacc_use);
        if(infoModel!=null&&amountModel!=null){
            TextTool.setTextOrLog(nameView,infoModel.getNamecn());
            TextTool.setTextOrLog(useView,amountModel.getEffect());
            // Any property value other than exactly 免费 marks the vaccine as chargeable.
            boolean isChosenable=!infoModel.getProperty().equals("免费");
            if(isChosenable){
                // Both badges are relabelled optional and charged and get the red shape
                // background; free vaccines keep the layout's own labels and backgrounds.
                setTextById(R.id.tv_frag_base_free, "可选").setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_appt_text_red));
                setTextById(R.id.tv_frag_base_must, "收费").setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_appt_text_red));
            }
        }else  if(amountModel!=null){
            AppLogger.error(getClass().getName(),"mVaccineAmountModel"+amountModel.toString());
            TextTool.setTextOrLog(nameView,amountModel.getVaccineName());
            TextTool.setTextOrLog(useView,amountModel.getEffect());
        }else{
            nameView.setText("卡介苗");
            useView.setText("接种后，可使机体产生细胞免疫应答，用于预防结核病");
        }
        
    }
    /**
     * Needs arguments to be set before the view is built. A missing extra leaves its field null,
     * and initViews picks its branch from which fields are null.
     */
    private void loadArguments() {
        Bundle arguments = getArguments();
        infoModel=(VaccineInfoModel) arguments.getSerializable(VaccineIntroductionActivity.EXTRA_VACCINE_INFO_MODEL);
        amountModel=(VaccineAmountModel) arguments.getSerializable(VaccineIntroductionActivity.EXTRA_VACCINE_AMOUNT_MODEL);
    }
    @Override
    public void initData() {
        
    }

    @Override
    public void releaseViews() {
        
    }

}
