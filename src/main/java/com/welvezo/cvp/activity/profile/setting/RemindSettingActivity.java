/*
 * Reminder settings screen with four SwitchButtons and three clickable rows. onCreate loads the
 * before-vaccination option labels after the base setup, and initViews finds the views, turns all
 * four switches on and routes the two time rows to this class's onClick. initData routes the cycle
 * row to onClick and attaches change listeners to three of the switches. onClick handles only the
 * cycle row, opening a WishPopWindow list built from the loaded labels.
 */
package com.welvezo.cvp.activity.profile.setting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.widget.WishPopWindow;
import com.welvezo.cvp.widget.switchbutton.SwitchButton;

public class RemindSettingActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Loaded from R.array.remind_setting_before in onCreate; it is read only when the cycle row is
	 * clicked, so it just has to be loaded by then.
	 */
	private String[] beforeOptions;
	private LinearLayout beforeCycleLayout,timeBeforeLayout,overdueTimeLayout;
	private SwitchButton beforeVacSwitch, afterVacSwitch, secondVacSwitch, outTimeSwitch;
	private TextView timeBeforeText,overdueTimeText;
	@Override
	public int getLayoutId() {
		return R.layout.activity_remind_setting;
	}

	@Override
	public void initViews() {
		showTitle(R.string.remind_title);
		beforeCycleLayout = (LinearLayout)findViewById(R.id.ll_remind_before_cycle);
		beforeVacSwitch = (SwitchButton)findViewById(R.id.swich_remind_before_vac);
		afterVacSwitch = (SwitchButton)findViewById(R.id.swich_remind_after_vac);
		secondVacSwitch = (SwitchButton)findViewById(R.id.swich_remind_second_vac);
		outTimeSwitch = (SwitchButton)findViewById(R.id.swich_remind_out_time);
		timeBeforeLayout = (LinearLayout)findViewById(R.id.ll_time_jiezhongqian);
		timeBeforeText = (TextView)findViewById(R.id.tv_time_jiezhongqian);
		overdueTimeLayout = (LinearLayout)findViewById(R.id.ll_time_yuqi);
		overdueTimeText = (TextView)findViewById(R.id.tv_time_yuqi);
		// All four switches start checked here, before initData attaches change listeners, so
		// setting these defaults does not reach those listeners when initViews runs first.
		beforeVacSwitch.setChecked(true);
		afterVacSwitch.setChecked(true);
		secondVacSwitch.setChecked(true);
		outTimeSwitch.setChecked(true);
		timeBeforeLayout.setOnClickListener(this);
		overdueTimeLayout.setOnClickListener(this);
	}

	@Override
	public void initData() {
		beforeCycleLayout.setOnClickListener(this);
		
		outTimeSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				
			}
		});
		beforeVacSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			}
		});
		afterVacSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only this id opens a popup. The two time rows also use this listener but fall
			// through to default.
			case R.id.ll_remind_before_cycle:
				WishPopWindow pop = new WishPopWindow();
				// The callback gets the chosen item's index within beforeOptions.
				pop.setItems(context, beforeOptions, new WishPopWindow.OnItemSelectListener() {

					@Override
					public void onItemSelected(int position) {
						
					}
				});
				pop.setTitle(getResources().getString(R.string.remind_cycle_setting));
				// Shown through the support fragment manager under the tag "pop".
				pop.show(getSupportFragmentManager(), "pop");
				break;
			default:
				break;
		}
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the labels are loaded only once the base setup has
		// finished.
		beforeOptions = getResources().getStringArray(R.array.remind_setting_before);
	}
	
}
