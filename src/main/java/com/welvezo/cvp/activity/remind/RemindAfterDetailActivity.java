/*
 * Shows the post-vaccination reminder for the first message passed in the intent, and switches the
 * screen between a countdown state and an ended state. initViews reads the extras, binds the views
 * and restores state from the static flag and the fgEnd extra. initData makes the remind button
 * start ServiceAfterRemind and marks the message read. onNewIntent moves a live screen to the
 * ended state. The countdown text, end text, flag and music choice are static, so they outlive any
 * one instance of the screen.
 */
package com.welvezo.cvp.activity.remind;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.message.MessageBase;
import com.welvezo.cvp.message.MessageConstant;
import com.welvezo.cvp.message.MessageDatMust;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.util.BackgroundSoundPlayer;
import com.welvezo.cvp.util.TitleBarUtil;

import java.util.ArrayList;

/**
 * 接种后提示的界面
 */
public class RemindAfterDetailActivity extends BaseActivity {
	private CheckBox musicCheckbox;
	private TextView remindText;
	/**
	 * Reassigned on every initViews, so it always refers to the view of the most recently built
	 * screen.
	 */
	public static TextView curMinuteText = null;
	public static TextView endText = null; // 倒计时结束后显示的提示
	private Button remindButton;
	public static String defaultCountdown = "30:00"; // 默认值为"30:00"

	private ImageButton backButton;
	private MessageBase messageBase;
	private ArrayList<MessageDatMust> messageList;

	/**
	 * Static and only overwritten when a non-empty list arrives, so a launch without messages
	 * shows the previous message's text.
	 */
	private static MessageDatMust aftermsg = null;

	private boolean finished = false; // 当前计时器是否结束的标志，为false的时候表示还没倒计时完毕
	/**
	 * Static so that a recreated screen still knows a countdown was started and keeps the button
	 * hidden.
	 */
	private static boolean flag = false; // 当前是否点击倒计时按钮的标志，为true的时候表示已点击，已经在倒计时当中
	public static boolean musicEnabled = true;

	@Override
	public int getLayoutId() {
		return R.layout.activity_remind_after_detail;
	}

	/**
	 * Any new intent is treated as the end of the countdown, whatever extras it carries; this
	 * relies on initViews having already bound the views.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		finished = true;
		flag = false;
		curMinuteText.setText("00:00");
		remindButton.setVisibility(View.GONE);
		endText.setVisibility(View.VISIBLE);
	}

	@Override
	public void initViews() {
		// Defaults to false, so a plain launch shows the countdown state rather than the ended
		// one.
		finished = getIntent().getBooleanExtra("fgEnd", false);
		messageBase = (MessageBase) getIntent().getSerializableExtra("msgBase");
		messageList = (ArrayList<MessageDatMust>) getIntent()
				.getSerializableExtra("msgList");
		if (messageList != null && !messageList.isEmpty()) {
			aftermsg = messageList.get(0);
		}
		TitleBarUtil.setTitle(activity, MessageConstant.TypeName[4]);
		backButton = TitleBarUtil.setLeftImageButton(activity,
				R.drawable.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		remindText = (TextView) this.findViewById(R.id.tv_remind);
		endText = (TextView) this.findViewById(R.id.tv_end);
		remindButton = (Button) this.findViewById(R.id.btn_remind_appt);
		curMinuteText = (TextView) this.findViewById(R.id.tv_curminute);
		musicCheckbox = (CheckBox) this.findViewById(R.id.cb_music);
		musicCheckbox.setChecked(musicEnabled);
		if (aftermsg != null)
			remindText.setText(aftermsg.getTitle() + "\n接种时间："
					+ aftermsg.getTime());

		// A countdown started earlier shows the default text instead of live progress; the
		// finished branch below overrides this when both are set.
		if (flag) {
			curMinuteText.setText(defaultCountdown); // 默认是30:00
			remindButton.setVisibility(View.GONE);
		}

		// The ended state wins over a running countdown and clears the flag, so a later reopening
		// shows the remind button again.
		if (finished) {
			flag = false;
			curMinuteText.setText("00:00");
			remindButton.setVisibility(View.GONE);
			endText.setVisibility(View.VISIBLE);
		} else {
			endText.setVisibility(View.GONE);
		}

		musicCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						musicEnabled = isChecked;
						// The choice is always stored, but background music is started or stopped
						// only while a countdown is running.
						if (isChecked) {
							if (flag) {
								BackgroundSoundPlayer.init(RemindAfterDetailActivity.this);
								BackgroundSoundPlayer.startBgm();
							}
						} else {
							if (flag) {
								BackgroundSoundPlayer.stopBgm();
							}
						}
					}
				});

	}

	@Override
	public void initData() {
		remindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ServiceAfterRemind.class);
				context.startService(intent);
				// Set only after the service start call, so the button is hidden on this and any
				// later recreated screen.
				flag = true;
				remindButton.setVisibility(View.GONE);
			}
		});
		// Marking read needs the message id, so nothing happens when no msgBase extra was passed.
		if (messageBase != null)
			MessageUtil.updateMsgReaded(messageBase.getId(), context);
	}
}
