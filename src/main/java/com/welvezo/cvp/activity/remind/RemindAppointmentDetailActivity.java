/*
 * Shows an appointment reminder built from the first message in the msgList extra, and its button
 * opens MyApptActivity. The title is fixed to entry 3 of MessageConstant.TypeName.
 */
package com.welvezo.cvp.activity.remind;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.profile.MyApptActivity;
import com.welvezo.cvp.message.MessageBase;
import com.welvezo.cvp.message.MessageConstant;
import com.welvezo.cvp.message.MessageDatMust;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.TitleBarUtil;

import java.util.ArrayList;

/**
 * 预约提示的界面
 */
public class RemindAppointmentDetailActivity extends BaseActivity {

	private TextView remindText;
	private Button appointButton;

	private ImageButton backButton;
	private MessageBase messageBase;
	private ArrayList<MessageDatMust> messageList;

	@Override
	public int getLayoutId() {
		return R.layout.activity_remind_appoint_detail;
	}

	@Override
	public void initViews() {
		messageBase = (MessageBase) getIntent().getSerializableExtra("msgBase");
		messageList = (ArrayList<MessageDatMust>) getIntent()
				.getSerializableExtra("msgList");
		AppLogger.info("data", "msgBase:" + messageBase);
		// msgList must be non-null and hold at least one element; size() here and get(0) below
		// throw otherwise.
		AppLogger.info("data", "msgList:" + messageList.size());
		TitleBarUtil.setTitle(activity, MessageConstant.TypeName[3]);
		backButton = TitleBarUtil.setLeftImageButton(activity,
				R.drawable.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		remindText = (TextView) this.findViewById(R.id.tv_remind);
		appointButton = (Button) this.findViewById(R.id.btn_remind_appt);
		// After AppUtil.toHalfWidth, each ':' and ',' gets a trailing space, e.g. "a:b,c" becomes
		// "a: b, c"; a colon that already has a space ends up with two.
		remindText.setText(AppUtil.toHalfWidth(messageList.get(0).getTitle()).replaceAll(":",": ").replaceAll(",", ", "));

	}

	@Override
	public void initData() {
		appointButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyApptActivity.class);
				startActivity(intent);
			}
		});
	}



}
