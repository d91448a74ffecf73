/*
 * Lets the user type a question with a live length counter. initViews sets the title, wires both
 * title buttons to close the screen, and finds the editor and the counter. initData needs those
 * views, and attaches a watcher that keeps the counter current.
 */
package com.welvezo.cvp.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.InputUtil;
import com.welvezo.cvp.util.TitleBarUtil;

public class SendQuestionsActivity extends BaseActivity {

	private EditText contentEdit;

	private TextView countView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_send_questions;
	}

	@Override
	public void initViews() {
		TitleBarUtil.setTitleResource(activity, R.string.ask_doctor_title);
		TextView cancel = TitleBarUtil.setLeftButtonText(activity, R.string.cancel2);
		cancel.setTextSize(TitleBarUtil.centerGravity);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();

			}
		});
		TextView sendbtn = TitleBarUtil.setRightButtonText(activity, R.string.send);
		sendbtn.setTextSize(TitleBarUtil.centerGravity);
		sendbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();

			}
		});
		contentEdit = (EditText) findViewById(R.id.et_send_qs);
		countView = (TextView) findViewById(R.id.tv_send_qs_number);
	}

	@Override
	public void initData() {
		// Only afterTextChanged acts, so the counter refreshes once per edit after the text has
		// changed.
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Shows the length from InputUtil over a fixed 800. For example, a length of 12
				// shows "12/800". The 800 is only displayed here.
				countView.setText(InputUtil.getTextLength(context, contentEdit) + "/800");
			}

		});

	}

}
