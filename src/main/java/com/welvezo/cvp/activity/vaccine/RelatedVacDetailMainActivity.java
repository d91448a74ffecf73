/*
 * Hosts two fragments in the R.id.content container, a vaccine detail page and an appraisal page,
 * switched by the left and right radio buttons in the title bar. showFragment hides whichever
 * fragments exist, then either adds the requested one, tagged with its class name, on first use or
 * shows it later. It then commits, so at most one fragment is visible. initViews opens on the
 * detail page.
 */
package com.welvezo.cvp.activity.vaccine;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.TitleBarUtil;

@SuppressLint("CommitTransaction")
public class RelatedVacDetailMainActivity extends BaseActivity implements OnCheckedChangeListener {

	private FragmentManager fragmentManager;
	private VaccineDetailFragment detailFragment;
	private VaccineAppraisalFragment appraisalFragment;
	
	@Override
	public void initData() {
	
	}

	@Override
	public void initViews() {
		// The back button finishes the activity and then applies the shared page transition with
		// code 2, the same call RelatedVaccineListActivity makes.
		TitleBarUtil.setLeftImageButton(activity,R.drawable.title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				ActivityTransitionUtil.overridePageTransition(2,activity);
			}
		});
		
		TitleBarUtil.showTitleRadioGroup(activity);
		TitleBarUtil.setLeftRadioText(activity,R.string.vac_detail).setOnCheckedChangeListener(this);
		TitleBarUtil.setRightRadioText(activity,R.string.vac_appraisal).setOnCheckedChangeListener(this);
		
		fragmentManager = getFragmentManager();
		// Pick up fragments restored after the activity was recreated so they are hidden and shown
		// instead of new ones being added on top.
		detailFragment = (VaccineDetailFragment) fragmentManager.findFragmentByTag(VaccineDetailFragment.class.getName());
		appraisalFragment = (VaccineAppraisalFragment) fragmentManager.findFragmentByTag(VaccineAppraisalFragment.class.getName());
		showFragment(0);
	}

	@Override
	public int getLayoutId() {
		return R.layout.related_vac_detail_main;
	}
	
	/**
	 * Position 0 is the detail page and 1 is the appraisal page; any other value only hides both
	 * before committing. Example: the first switch to appraisal hides detail and adds a new
	 * appraisal fragment, and switching back shows the kept detail fragment instead of creating
	 * another.
	 */
	private void showFragment(int position){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		hideFragments(transaction);
		
		switch(position){
		case 0:
			if(detailFragment==null){
				detailFragment = new VaccineDetailFragment();
				transaction.add(R.id.content, detailFragment, VaccineDetailFragment.class.getName());
			}else
				transaction.show(detailFragment);
			break;

		case 1:
			if(appraisalFragment == null){
				appraisalFragment = new VaccineAppraisalFragment();
				transaction.add(R.id.content, appraisalFragment, VaccineAppraisalFragment.class.getName());
			}else
				transaction.show(appraisalFragment);
			break;
		}
		
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if(detailFragment!=null){
			transaction.hide(detailFragment);
		}
		
		if(appraisalFragment!=null) {
			transaction.hide(appraisalFragment);
		}
	}

	/**
	 * Both radio buttons report here. When the selection moves, the button losing its check also
	 * fires, and the isChecked test ignores it so only the newly checked side calls showFragment.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.isChecked()){
			if(buttonView.getId() == R.id.title_rb_left){
				showFragment(0);
			}else if(buttonView.getId()==R.id.title_rb_right){
				showFragment(1);
			}
		}
	}

}
