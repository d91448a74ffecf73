/*
 * Child health home screen with four tiles; each tile opens a web page through WebViewLauncher,
 * using a title from string resources and a fixed numeric id. initViews finds the tiles and the
 * back button, and initData then attaches listeners to them, with the activity itself acting as
 * the listener for the tiles. onClick chooses the page by the clicked view's id.
 */
package com.welvezo.cvp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.WebViewLauncher;

/**
 * 儿童保健首页
 */
public class ChildRearingActivity extends BaseActivity implements View.OnClickListener{
	
    private LinearLayout knowledgeLayout;  //宝宝知识
    private LinearLayout courseLayout;     //护理课程
    private LinearLayout dietLayout;       //育婴饮食
    /**
     * Kept as a plain View, unlike the other three, because only its click listener is needed.
     */
    private View birthLayout;       	   //产前准备
	private ImageButton backButton;        //返回键

	
	@Override
	public int getLayoutId() {
		return R.layout.activity_child_rearing;
	}

	@Override
	public void initViews() {
		TitleBarUtil.setTitleResource(activity, R.string.main_func_5);
		// Stored so that initData can attach the finish handler to it.
		backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
		
		knowledgeLayout = (LinearLayout) findViewById(R.id.ll_child_knowledge);
		courseLayout = (LinearLayout) findViewById(R.id.ll_child_course);
		dietLayout = (LinearLayout) findViewById(R.id.ll_child_diet);
		birthLayout = (LinearLayout) findViewById(R.id.ll_before_birth);
		
	}

	@Override
	public void initData() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		knowledgeLayout.setOnClickListener(this);
		courseLayout.setOnClickListener(this);
		dietLayout.setOnClickListener(this);
		birthLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context,ChildRearingItemActivity.class);
		// Each case pairs a title resource with a fixed id for WebViewLauncher; a view id not
		// listed here does nothing.
		switch (v.getId()) {
		case R.id.ll_child_knowledge:
			WebViewLauncher.openWebViewWithId(context, getResources().getString(R.string.main_func_5_childrearing),4);
			break;
		case R.id.ll_child_course:
			WebViewLauncher.openWebViewWithId(context, getResources().getString(R.string.main_func_5_childrearing2),8);
			break;
		case R.id.ll_child_diet:
			WebViewLauncher.openWebViewWithId(context, getResources().getString(R.string.main_func_5_childrearing3),9);
			break;
		case R.id.ll_before_birth:
			WebViewLauncher.openWebViewWithId(context, getResources().getString(R.string.main_func_5_childrearing4),15);
			break;
		}
	}
}
