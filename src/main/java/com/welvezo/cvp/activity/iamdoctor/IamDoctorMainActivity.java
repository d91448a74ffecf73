/*
 * Shows a menu screen titled 我的医生 with a back button and four rows, each handled by this class's
 * onClick. Three rows open XiaXiangQueryActivity with a different mode constant in the "from"
 * extra, and the fourth opens LenLianListActivity with no extras.
 */
package com.welvezo.cvp.activity.iamdoctor;

import android.content.Intent;
import android.view.View;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.TitleBarUtil;

public class IamDoctorMainActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.activity_iamdoctor_main;
    }

    @Override
    public void initViews() {
        TitleBarUtil.setTitle(activity, "我的医生");
        // The page transition call comes right after finish so that it applies to this screen's
        // exit.
        TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                ActivityTransitionUtil.overridePageTransition(2, activity);
            }
        });
        findViewById(R.id.ll_xiaxiang).setOnClickListener(this);
        findViewById(R.id.ll_ruhu).setOnClickListener(this);
        findViewById(R.id.ll_lenlian).setOnClickListener(this);
        findViewById(R.id.ll_vaccinerate).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * A new Intent is built on each click. Each case sets only its target and, for the query
     * screen, the mode it opens in. Ids other than the four registered rows start nothing.
     */
    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_xiaxiang:
                intent.setClass(IamDoctorMainActivity.this, XiaXiangQueryActivity.class);
                intent.putExtra("from", XiaXiangQueryActivity.MODE_CASE);
                startActivity(intent);
                break;
            case R.id.ll_ruhu:
                intent.setClass(IamDoctorMainActivity.this, XiaXiangQueryActivity.class);
                intent.putExtra("from", XiaXiangQueryActivity.MODE_VISIT);
                startActivity(intent);
                break;
           case R.id.ll_vaccinerate:
                intent.setClass(IamDoctorMainActivity.this, XiaXiangQueryActivity.class);
                intent.putExtra("from", XiaXiangQueryActivity.MODE_VISIT_ATTENTION);
                startActivity(intent);
                break;
            case R.id.ll_lenlian:
                intent.setClass(IamDoctorMainActivity.this, LenLianListActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }

    }
}
