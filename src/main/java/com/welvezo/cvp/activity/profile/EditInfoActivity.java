/*
 * Edits one text value for a caller. The flag extra (1 name, 2 phone, 3 baby name) picks the
 * title, keyboard type and result code, and the EXTRA_PARAM extra supplies the starting text.
 * Saving sends the text back in a Bundle under "Key" with the entry "Region".
 */
package com.welvezo.cvp.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;

public class EditInfoActivity extends BaseActivity {
	private String titleText = null;
	private EditText inputEdit;

	/**
	 * Defaults to 1 when the flag extra is missing.
	 */
	private int editType = 1;
	
	//结果码：1.用户名，2.电话，3.宝宝小名
	public static int RESULT_NAME = 1;

	private String initialValue = " ";

	/**
	 * Stays 0 when flag is not 1, 2 or 3, and the title then stays null.
	 */
	private int resultCode;

	@Override
	public int getLayoutId() {
		return R.layout.activity_editinfo;
	}

	private void loadArguments() {
		Intent intent = getIntent();
		editType = intent.getIntExtra("flag", 1);
		// Null when the caller sends no param, which leaves the field empty.
		initialValue = intent.getStringExtra(EditAccountActivity.EXTRA_PARAM);

		if (editType == 1) {
			resultCode = RESULT_NAME;
			titleText = getResources().getString(R.string.editInfo_mo_name);
		} else if (editType == 2) {
			resultCode = 2;
			titleText = getResources().getString(R.string.editInfo_mo_phone);
		} else if (editType == 3) {
			resultCode = 3;
			titleText = getResources().getString(R.string.editInfo_mo_baby_name);
		}
	}

	@Override
	public void initViews() {
		loadArguments();
		inputEdit = (EditText) findViewById(R.id.et_editinfo_param);
		inputEdit.setText(initialValue);

		initTitleBar();
		applyInputType();
	}

	private void initTitleBar() {
		TitleBarUtil.setTitle(activity, titleText);
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				ActivityTransitionUtil.overridePageTransition(2, activity);
			}
		});
		TextView saveText = TitleBarUtil.setRightButtonText(activity, R.string.save);
		saveText.setTextSize(TitleBarUtil.centerGravity);
		saveText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input does nothing. Otherwise the launching intent itself is returned, so
				// its original extras travel back together with the Bundle.
				if (TextTool.isNotEmpty(inputEdit.getText().toString())) {
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					bundle.putString("Region", inputEdit.getText().toString());
					intent.putExtra("Key", bundle);
					setResult(resultCode, intent);
					finish();
					ActivityTransitionUtil.overridePageTransition(2, activity);
				}
			}
		});
	}

	private void applyInputType() {
		if (editType == 1) {
			inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (editType == 2) {
			// Phone editing gets a phone keypad; the name and baby-name types get plain text.
			inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (editType == 3) {
			inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}

	@Override
	public void initData() {
	}
}
