/*
 * Shows the More screen: a title bar with a back button, an account row that opens
 * RecExchangeActivity, and a grid of feature entries. initViews fills moreList by calling
 * afterInitViews. The grid gets its adapter only when the window gains focus, and each focus gain
 * builds a new MoreModeAdapter over the same list.
 */
package com.welvezo.cvp.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.MoreModeAdapter;
import com.welvezo.cvp.entity.MoreMode;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TitleBarUtil;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends BaseActivity {
	
	private GridView gridView;
	private MoreModeAdapter adapter;
	private List<MoreMode> moreList = new ArrayList<>();
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_more;
	}

	@Override
	public void initViews(){
		// From API 19 the status and navigation bars become translucent, and a tint view colours
		// the status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(0xFF3E454F);
		}
		TitleBarUtil.setTitleDefaultColor(activity, "更多");

		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						// The closing animation is applied right after finish, with transition
						// code 2.
						ActivityTransitionUtil.overridePageTransition(
								2,
								activity);
					}
				});
		
		LinearLayout accout = (LinearLayout) findViewById(R.id.ll_accout);
		accout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, RecExchangeActivity.class);
				startActivity(intent);
			}
		});
		
		gridView = (GridView) findViewById(R.id.gview);
		afterInitViews();
	}
	
	@Override
	public void initData() {
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, so the adapter is rebuilt each time; the visible frame is only
		// logged.
		if (hasFocus) {

	          Rect outRect= new Rect();  
	          activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);   
	          AppLogger.info("Poistest","after outRect.height():" + outRect.height() + " outRect.top:" + outRect.top + " outRect.bottom:" + outRect.bottom);  
	          adapter = new MoreModeAdapter(MoreActivity.this, moreList);
			  gridView.setAdapter(adapter);
		}
	}

	@Override
	public void afterInitViews(){
		// Clearing first keeps repeated calls from stacking entries. The list ends with one gift
		// entry flagged true and eight more (i from 1 to 8) flagged false, nine in all.
		moreList.clear();
		MoreMode mode = new MoreMode(R.drawable.gift_icon,"礼品兑换", true);
		moreList.add(mode);
		for (int i = 1; i < 9; i++) {
			MoreMode model = new MoreMode(R.drawable.my_linear_setting,"礼品兑换", false);
			moreList.add(model);
		}
	}
	
}
