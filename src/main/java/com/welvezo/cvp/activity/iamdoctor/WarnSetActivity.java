/*
 * Shows the monitoring alarm settings screen. Its title bar back button closes the activity with
 * transition 2, and its temperature row opens PickerDialogs.showHourPicker with the row's text
 * view. initViews looks up the views that initData and onClick use, so it must run first.
 */
package com.welvezo.cvp.activity.iamdoctor;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.TitleBarUtil;

public class WarnSetActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout warnTempLayout;
	private TextView tempTextView;
	final private int warnLevel = 1;
	
    @Override
    public int getLayoutId() {
        return R.layout.activity_warn_set;
    }

    @Override
    public void initViews() {
    	warnTempLayout = (LinearLayout) findViewById(R.id.ll_warn_tempture);
		tempTextView = (TextView) findViewById(R.id.tv_warn_tempture);
        TitleBarUtil.setTitle(activity,"监测报警设置");
		TitleBarUtil.setLeftImageButton(activity,  R.drawable.title_back)
		.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						ActivityTransitionUtil.overridePageTransition(2, activity);
					}
				});

    }

    @Override
    public void initData() {
    	// Only the temperature row is registered here, so it is the one id onClick's switch can
    	// receive; any other id falls to the empty default.
    	warnTempLayout.setOnClickListener(this);
    }
   
	/**
	 * click handle
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
			case R.id.ll_warn_tempture:
				PickerDialogs.showHourPicker(tempTextView, WarnSetActivity.this);						
				break;
			default:
				break;
		}
		
	}
	
}
