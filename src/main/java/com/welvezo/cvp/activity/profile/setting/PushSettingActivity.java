/*
 * Push-notification settings screen. initViews sets the title bar, wires the back button to close
 * with transition code 2 and looks up the two SwitchButtons. initData then attaches a change
 * listener to each switch.
 */
package com.welvezo.cvp.activity.profile.setting;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.widget.switchbutton.SwitchButton;

/**
 * 推送设置界面
 */
public class PushSettingActivity extends BaseActivity{
	
	/**
	 * Filled in initViews and dereferenced in initData, so initViews must run before initData or
	 * the listener calls fail on null.
	 */
	private SwitchButton pushInfoSwitch, pushTopSwitch; 
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_push_setting;
	}

	@Override
	public void initViews() {
		TitleBarUtil.setTitleResource(activity, R.string.push_title);
		View btnBack = TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PushSettingActivity.this.finish();
				ActivityTransitionUtil.overridePageTransition(2, activity);
			}
		});
		pushInfoSwitch = (SwitchButton)findViewById(R.id.swich_push_info);
		pushTopSwitch = (SwitchButton)findViewById(R.id.swich_push_top);
	}

	@Override
	public void initData() {
		// The listener callbacks receive the switch and its new checked state.
		pushInfoSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				
			}
		});
		pushTopSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				
			}
		});
	}
}
