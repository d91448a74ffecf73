/*
 * Shows a baby's and school's details and lets the user edit the parent name, phone and address,
 * all pre-filled from intent extras. initFromIntent, called from initViews, binds the views and
 * fills them. initData attaches the save handler to saveButton, so it depends on initViews having
 * run first. Saving trims the edits and opens SchoolCheckDetailActivity with every value plus a
 * "from" marker.
 */
package com.welvezo.cvp.schoolcheck;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.TitleBarUtil;

public class CheckModifyActivity extends BaseActivity {

	/**
	 * Read as an int with a default of 1. Values above 2 switch the school row to a fixed purpose
	 * label.
	 */
	private int entrance;
	private String schoolId;
	private String schoolName;
	private String address, babyName, parentName, parentPhone, babyId;
	private TextView babyNameView;
	private TextView schoolNameMsgView, schoolNameView;
	
	private EditText parentNameEdit, parentPhoneEdit, addressEdit;
	
	private Button saveButton;

	@Override
	public int getLayoutId() {
		return R.layout.activity_check_modify;
	}

	@Override
	public void initViews() {
		initFromIntent();
		
		//初始化标题
		TitleBarUtil.setTitle(activity, "我的基础信息");
		
		//初始化返回按钮
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				CheckModifyActivity.this.finish();
				// The activity finishes first, then the transition is applied to it.
				ActivityTransitionUtil.overridePageTransition(2, CheckModifyActivity.this.activity);
			}
		});
		
		
	}

	private void initFromIntent() {

		Intent getDataFromOutSide = getIntent();
		entrance = getDataFromOutSide.getIntExtra("entrance", 1);
		// 进入详情的数据
		schoolId = getDataFromOutSide.getStringExtra("schoolId");
		schoolName = getDataFromOutSide.getStringExtra("schoolName");
		address = getDataFromOutSide.getStringExtra("address");
		babyName = getDataFromOutSide.getStringExtra("babyName");
		parentName = getDataFromOutSide.getStringExtra("parentName");
		parentPhone = getDataFromOutSide.getStringExtra("parentPhone");
		babyId = getDataFromOutSide.getStringExtra("babyId");
		// 页面控件初始化
		babyNameView = (TextView) findViewById(R.id.tv_baby_name);
		schoolNameMsgView = (TextView) findViewById(R.id.tv_school_name_msg);
		schoolNameView = (TextView) findViewById(R.id.tv_school_name);
		parentNameEdit = (EditText) findViewById(R.id.et_parents_name);
		parentPhoneEdit = (EditText) findViewById(R.id.et_mobile);
		addressEdit = (EditText) findViewById(R.id.et_address);
		saveButton = (Button) findViewById(R.id.btn_save);
		// 页面数据初始化
		babyNameView.setText(babyName);
		schoolNameView.setText(schoolName);
		parentNameEdit.setText(parentName);
		parentPhoneEdit.setText(parentPhone);
		addressEdit.setText(address);

		// Must come after the school name is set, since it overwrites that text. For example,
		// entrance 3 shows "出国" in place of the school name.
		if (entrance > 2) {
			schoolNameMsgView.setText("验证目的 : ");
			schoolNameView.setText("出国");
		}
	}

	@Override
	public void initData() {
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				parentName = parentNameEdit.getText().toString().trim();
				parentPhone = parentPhoneEdit.getText().toString().trim();
				address = addressEdit.getText().toString().trim();
				//保存修改后点击按钮传修改后的数据回去
				Intent it = new Intent(CheckModifyActivity.this,SchoolCheckDetailActivity.class);
				it.putExtra("babyName", babyName);
				// The baby id travels under the key "userId".
				it.putExtra("userId", babyId);//babyId
				it.putExtra("schoolId", schoolId);
				it.putExtra("schoolName", schoolName);
				// Sent as a String, for example 3 becomes "3". The receiving screen must read it
				// as a string, because getIntExtra would return its default.
				it.putExtra("entrance", entrance+"");
				it.putExtra("parentName", parentName);
				it.putExtra("address", address);
				it.putExtra("parentPhone", parentPhone);
				it.putExtra("from", "CheckModifyActivity");
				// This screen is not finished, so the detail screen opens on top of it.
				startActivity(it);
			}
		});
	}

}
