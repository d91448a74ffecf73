/*
 * Shows a relocation-confirmation notice for one message, lets the user pick one of four residence
 * statuses and reports that choice to the server. initViews reads the message from the intent
 * extras and loads the local record for it by message id. If that record already holds a status
 * from 0 to 3, the status is selected and the screen is locked as submitted. Until submission,
 * taps on the four option rows change selectedIndex and redraw the radio icons through
 * updateIcons; afterwards, taps on the rows or the next button show the saved status through
 * showStatus. submitFeedback maps the screen index to the server's code and posts it; on success
 * it saves the screen index locally and closes the screen.
 */
package com.welvezo.cvp.activity.profile;

import cz.msebera.android.httpclient.Header;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.db.DatabaseFactory;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.message.MessageBase;
import com.welvezo.cvp.message.MessageDat;
import com.welvezo.cvp.message.MessageSys2;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;

import java.util.HashMap;
import java.util.Map;

public class GooutActivity extends BaseActivity {
	/**
	 * Local database record for this message; its fggoout holds a previously saved screen index
	 * and timegoout its date, and both initViews and showStatus read them.
	 */
	private MessageSys2 sysMessage;
	private MessageBase message;
	private MessageDat gooutData;

	private int selectedIndex = -1; // 选择的序号：0-3，-1为未选
	/**
	 * Set only when the stored record holds a valid index; once true, option taps and the next
	 * button show the saved status instead of changing or resending the choice.
	 */
	private boolean alreadySubmitted = false;
	private Button nextButton;
	private TextView gooutText;
	private TextView timeText;

	private LinearLayout noLayout;			// 仍留在本院接种
	private ImageView noIcon;
	private LinearLayout provinceLayout;	// 已迁往省外
	private ImageView provinceIcon;
	private LinearLayout cityLayout;		// 已迁往市外
	private ImageView cityIcon;
	private LinearLayout hospitalLayout;	// 已更换接种医院
	private ImageView hospitalIcon;

	@Override
	public int getLayoutId() {
		return R.layout.activity_goout;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initViews() {
		// Both extras are dereferenced below, so the launching code must supply them under the
		// keys msgBase and goout.
		message = (MessageBase) getIntent().getSerializableExtra("msgBase");
		gooutData = (MessageDat) getIntent().getSerializableExtra("goout");

		showTitle("迁入迁出确认通知");
		gooutText = (TextView) findViewById(R.id.tv_goout);
		timeText = (TextView) findViewById(R.id.tv_time);

		noLayout = (LinearLayout) findViewById(R.id.ll_goout_no);
		noIcon = (ImageView) findViewById(R.id.iv_goout_no);
		hospitalLayout = (LinearLayout) findViewById(R.id.ll_goout_hosipital);
		hospitalIcon = (ImageView) findViewById(R.id.iv_goout_hosipital);
		provinceLayout = (LinearLayout) findViewById(R.id.ll_goout_province);
		provinceIcon = (ImageView) findViewById(R.id.iv_goout_province);
		cityLayout = (LinearLayout) findViewById(R.id.ll_goout_city);
		cityIcon = (ImageView) findViewById(R.id.iv_goout_city);

		nextButton = (Button) findViewById(R.id.next_step);

		gooutText.setText(gooutData.getContent());
		// Keeps the first 10 characters of the creation date; a string shorter than 10 throws
		// StringIndexOutOfBoundsException.
		timeText.setText(message.getCreateDate().substring(0, 10));

		TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sysMessage = DatabaseFactory.createUserDb(context).findById(message.getId(), MessageSys2.class);
		// A missing record, an empty or non-numeric fggoout, or a value outside 0 to 3 leaves
		// nothing selected and the screen open for submission; the exception is swallowed so the
		// screen still opens.
		try {
			int status = Integer.valueOf(sysMessage.getFggoout());
			if (status >= 0 && status < 4) {
				selectedIndex = status;
				alreadySubmitted = true;
			}
		} catch (Exception e) {
		}
		// Runs after the stored status is applied, so a saved choice appears selected on entry.
		updateIcons();
		// 更新消息为已读。
		MessageUtil.updateMsgReaded(message.getId(), context);
	}

	/** 根据selectedIndex，调整按钮的设置。与服务器的类型值不同，详见函数submitFeedback */
	private void updateIcons() {
		// Each index lights exactly one row (0 stay, 1 province, 2 city, 3 hospital) and clears
		// the other three; -1 clears all four, and any other value leaves the icons as they are.
		if (selectedIndex == -1) {
			provinceIcon.setImageResource(R.drawable.icon_radio_unselect);
			noIcon.setImageResource(R.drawable.icon_radio_unselect);
			cityIcon.setImageResource(R.drawable.icon_radio_unselect);
			hospitalIcon.setImageResource(R.drawable.icon_radio_unselect);
		} else if (selectedIndex == 0) {
			noIcon.setImageResource(R.drawable.icon_exchage_select);
			provinceIcon.setImageResource(R.drawable.icon_radio_unselect);
			cityIcon.setImageResource(R.drawable.icon_radio_unselect);
			hospitalIcon.setImageResource(R.drawable.icon_radio_unselect);
		} else if (selectedIndex == 1) {
			provinceIcon.setImageResource(R.drawable.icon_exchage_select);
			noIcon.setImageResource(R.drawable.icon_radio_unselect);
			cityIcon.setImageResource(R.drawable.icon_radio_unselect);
			hospitalIcon.setImageResource(R.drawable.icon_radio_unselect);
		} else if (selectedIndex == 2) {
			cityIcon.setImageResource(R.drawable.icon_exchage_select);
			provinceIcon.setImageResource(R.drawable.icon_radio_unselect);
			noIcon.setImageResource(R.drawable.icon_radio_unselect);
			hospitalIcon.setImageResource(R.drawable.icon_radio_unselect);
		} else if (selectedIndex == 3) {
			hospitalIcon.setImageResource(R.drawable.icon_exchage_select);
			provinceIcon.setImageResource(R.drawable.icon_radio_unselect);
			noIcon.setImageResource(R.drawable.icon_radio_unselect);
			cityIcon.setImageResource(R.drawable.icon_radio_unselect);
		}
	}

	@Override
	public void initData() {
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The -1 check comes first, so submitFeedback is never reached with -1 as an index
				// into its mapping array.
				if (selectedIndex == -1) {
					DialogUtil.showToastWithDuration(context, "请选择该宝宝当前居住地状态");
				} else if (alreadySubmitted) {
					// 已提交。显示最终处理结果
					showStatus();
				} else {
					// 未提交。准备提交数据到服务器
					submitFeedback();
				}
			}
		});

		noLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 如果已经提交，显示最终处理结果
				if (alreadySubmitted) {
					showStatus();
				} else {
					// Tapping the row that is already chosen skips the redraw.
					if (selectedIndex != 0) {
						selectedIndex = 0;
						updateIcons();
					}
				}
			}
		});

		provinceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 如果已经提交，显示最终处理结果
				if (alreadySubmitted) {
					showStatus();
				} else {
					if (selectedIndex != 1) {
						selectedIndex = 1;
						updateIcons();
					}
				}
			}
		});
		cityLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 如果已经提交，显示最终处理结果
				if (alreadySubmitted) {
					showStatus();
				} else {
					if (selectedIndex != 2) {
						selectedIndex = 2;
						updateIcons();
					}
				}
			}
		});
		hospitalLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 如果已经提交，显示最终处理结果
				if (alreadySubmitted) {
					showStatus();
				} else {
					if (selectedIndex != 3) {
						selectedIndex = 3;
						updateIcons();
					}
				}
			}
		});
	}

	private void showStatus() {
		String[] texts = { "仍留在本院接种", "已迁往省外", "已迁往市外", "已更换本市其他医院接种" };
		// Reads the index from the local record rather than from selectedIndex; alreadySubmitted
		// is set only when that value is 0 to 3, which matches the four texts above.
		int index = Integer.valueOf(sysMessage.getFggoout());
		// Fills the msg_goout_format string with the saved date and the chosen status text.
		String text = String.format(getResources().getString(R.string.msg_goout_format), sysMessage.getTimegoout(), texts[index]);
		DialogUtil.showToastWithDuration(context, text);
	}

	// 提交反馈信息
	public void submitFeedback() {
		Map<String, String> mapParams = new HashMap<String, String>();
		// Fixed fields sent with every feedback; only times and objectId change between
		// submissions.
		mapParams.put("context", "");
		mapParams.put("name", "1");
		// Maps the screen index to the server code by position, swapping province and city: screen
		// 1 (province) sends 2, screen 2 (city) sends 1, and 0 and 3 pass through unchanged.
		int[] arr = { 0, 2, 1, 3 };
		mapParams.put("times", "" + arr[selectedIndex]);
		mapParams.put("objectId", message.getObjectId());
		Gson gson = new Gson();
		String json = gson.toJson(mapParams);
		MyAsyncHttpResponseHandler httpHandler = new MyAsyncHttpResponseHandler(context, "/message/outFeedback", json) {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] resqonce) {
				AppLogger.info("GooutActivity", "Success" + new String(resqonce));
				String resStr = new String(resqonce);
				if (TextTool.isNotEmpty(resStr)) {
					if (ApiManagerUtil.getCommonApiResult(context, resStr).isSuccess()) {
						// Stores the screen index, not the server code, together with today's
						// date, since initViews and showStatus read the screen index back.
						MessageUtil.updateMsgGoout(message.getId(), context, selectedIndex + "", DateUtil.getToday());
						DialogUtil.showToastWithDuration(context, "您提交的资料已收到。\n感谢您的配合！");
						finish();
					} else {
						// An unsuccessful API result or an empty body only dismisses the current
						// dialog; the choice stays editable and the user can tap next again.
						DialogManager.dismissCurrent();
					}
				} else {
					AppLogger.error("GooutActivity", "resqonce is null");
					DialogManager.dismissCurrent();
				}
			}
		};
		// Posts the same path and JSON that were given to the handler, using a new AsyncHttpClient
		// for each submission.
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/message/outFeedback", json, httpHandler);
	}
}
