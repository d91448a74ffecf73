/*
 * Fills the notes tab with a vaccine's adverse effects, announcements and contraindications, read
 * from the amount model in the fragment arguments. Both models are loaded, but only the amount
 * model is used; without it the three views keep the layout's text.
 */
package com.welvezo.cvp.activity.vaccine.intro;

import android.os.Bundle;

import com.welvezo.cvp.BaseFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.VaccineAmountModel;
import com.welvezo.cvp.entity.VaccineInfoModel;

public class NoteFragment extends BaseFragment{

    private VaccineInfoModel   vaccineInfo;
    private VaccineAmountModel vaccineAmount;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_note;
    }

    @Override
    public void initViews() {
        loadArguments();
        if (vaccineAmount != null) {
            setTextById(R.id.tv_note_frag_untoword, vaccineAmount.getUntowardEffect());
            setTextById(R.id.tv_note_frag_announ, vaccineAmount.getAnnouncements());
            setTextById(R.id.tv_note_frag_taboo, vaccineAmount.getTaboo());
        }
    }

    @Override
    public void initData() {
        
    }

    @Override
    public void releaseViews() {
        
    }

    /**
     * Uses the same extra keys as the other intro tabs, defined on VaccineIntroductionActivity.
     */
    private void loadArguments() {
        Bundle arguments = getArguments();
        vaccineInfo = (VaccineInfoModel) arguments
                .getSerializable(VaccineIntroductionActivity.EXTRA_VACCINE_INFO_MODEL);
        vaccineAmount = (VaccineAmountModel) arguments
                .getSerializable(VaccineIntroductionActivity.EXTRA_VACCINE_AMOUNT_MODEL);
    }
}
