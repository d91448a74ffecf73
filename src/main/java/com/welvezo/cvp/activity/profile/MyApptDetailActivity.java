/*
 * Shows one vaccination appointment handed in through the launching Intent and lets the user
 * cancel it. initViews first reads the extras into mInfoModel and builds the cancel-reason list.
 * It then has bindApptData fill the date, time, hospital and QR-code views, and has
 * loadAppointments fetch the user's other appointments to pick the continue button's label. The
 * cancel button opens a popup whose reason list is the same list field the adapter draws.
 * Confirming posts a JSON body to the cancel endpoint and, on error code 0, returns
 * resultCancelCode with the incoming position after a 2.5 second delay.
 */
package com.welvezo.cvp.activity.profile;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvezo.cvp.AppController;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.HomeActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.main.AppointmentCalenderActivity;
import com.welvezo.cvp.activity.remind.RemindBabyActivity;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.ApptResultInfoModel;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.manager.AppValueUtil;
import com.welvezo.cvp.util.SysApplication;
import com.welvezo.cvp.util.VaccinePreferences;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.ViewHolder;
import com.welvezo.cvp.util.ViewUtils;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.QrCodeUtil;
import com.welvezo.cvp.util.AppConfig;
import com.welvezo.cvp.util.BaseListAdapter;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.widget.WishPopWindow4;
import com.welvezo.cvp.widget.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

public class MyApptDetailActivity extends BaseActivity implements OnClickListener {
	private TextView ppwCancelTextView, ppwSureTextView;
	private LinearLayout parentLayout;
	private WishPopWindow4 wishPopUp;
	private ListView reasonLV;
	private Button cancelBtn;
	private Button continueBtn;
	private RelativeLayout myapptDetailRl;

	private TextView tv_title_cus_right;
	private ImageButton mIVRight;
	private LinearLayout mLLRight;

	/**
	 * Rebuilt by showCancelPopup on every cancel tap, so the request callbacks in cancelBooking
	 * dismiss whichever popup is current.
	 */
	private PopupWindow cancelPu;

	private String apptCode;
	private TextView encodeTextview, resultTextview;
	private ImageView encodeImageview, resultImageview;
	private TextView dateTextview, timeTextview, locationTextview;
	private TextView attentionTextView;


	// 流程的各个步骤
	private static int tabAppt = 0;// 预约成功
	private static int tabInoculation = 1;// 接种成功
	private static int tabObserving = 2;// 留观成功
	/**
	 * The appointment currently on screen; it is read from the Intent, and the baby picker in
	 * onClick can replace it before bindApptData runs again.
	 */
	private ApptResultInfoModel mInfoModel;
	public static int resultCancelCode = 1;
	/**
	 * Both extra keys hold the same string, so every branch of initIntentData reads the same extra
	 * whichever constant it names.
	 */
	public static String extraEncodeInfo = "successGetEncode";
	public static String extraModelInfo = "successGetEncode";
	/**
	 * A value of 1 means the model was passed directly; any other value, including the -1 default
	 * when the extra is absent, also saves the region and location records.
	 */
	public static String extraFlag = "flag";
	private TextView hintText;
	/**
	 * Comes from the launching Intent (default -1) and is sent back unchanged in the result Intent
	 * after a successful cancel, so the caller can tell which entry was cancelled.
	 */
	private int position;
	/**
	 * Cancel reasons shown in the popup; each entry's selected flag is 0 or 1, and at most one
	 * entry is 1 after a tap.
	 */
	private List<CancelReason> list;
	private String fromSource;
	/**
	 * Appointments offered by the baby picker; loadAppointments hands this list to
	 * AppointmentRequest, and the count in its success callback is taken from it.
	 */
	private List<ApptResultInfoModel> mInfoModels = new ArrayList();

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_myappt_detail;
	}

	@Override
	public void initViews() {
		// Must run before bindApptData and before the title text below, because both read
		// mInfoModel.
		initIntentData();
		myapptDetailRl = (RelativeLayout) findViewById(R.id.rl_my_appt_detail);

		parentLayout = (LinearLayout) findViewById(R.id.ll_myappt_detail_parent);
		// btn
		cancelBtn = (Button) findViewById(R.id.btn_myappt_cancel);
		continueBtn = (Button) findViewById(R.id.btn_myappt_continue);
		// TextView tab

		appt = (TextView) findViewById(R.id.tv_myappt_appt);
		inoculation = (TextView) findViewById(R.id.tv_myappt_inoculation);
		observing = (TextView) findViewById(R.id.tv_myappt_observing);
		// LinearLayout tab
		apptLayout = (LinearLayout) findViewById(R.id.ll_myappt_appt);
		inoculationLayout = (LinearLayout) findViewById(R.id.ll_myappt_inoculation);
		observingLayout = (LinearLayout) findViewById(R.id.ll_myappt_observing);
		// appt active layout
		encodeTextview = (TextView) findViewById(R.id.tv_my_appt_detail_encode);
		encodeImageview = (ImageView) findViewById(R.id.iv_my_appt_detail_encode);
		resultTextview = (TextView) findViewById(R.id.tv_myappt_result);
		resultImageview = (ImageView) findViewById(R.id.iv_myappt_result);
		dateTextview = (TextView) findViewById(R.id.tv_my_appt_detail_date);
		timeTextview = (TextView) findViewById(R.id.tv_my_appt_detail_time);
		locationTextview = (TextView) findViewById(R.id.tv_my_appt_detail_location);
		attentionTextView = (TextView) findViewById(R.id.tv_atention);
		hintText = (TextView) findViewById(R.id.tv_hint4);
		// The hint string is a format pattern whose single placeholder takes the number from
		// AppValueUtil.getBaseSum1.
		int basleSun2 = AppValueUtil.getBaseSum1(MyApptDetailActivity.this);
		hintText.setText(String.format(getResources().getString(R.string.appt_appt_3_8_4), basleSun2));
		TitleBarUtil.setTitle(activity, "我的预约");
		// The back button calls SysApplication's exit before finishing this screen, rather than
		// simply returning to the previous one.
		TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						SysApplication.getInstance().exit();
						finish();
					}
				});

		if (mInfoModel != null) {
			bindApptData();
		}
		mLLRight = (LinearLayout) findViewById(R.id.title_ll_right_fa);
		tv_title_cus_right = (TextView) findViewById(R.id.tv_title_cus_right);
		mIVRight = (ImageButton) findViewById(R.id.iv_title_cus_right);
		// The right-hand title area starts hidden; only its text is set to the current baby's
		// name.
		mLLRight.setVisibility(View.GONE);
		mIVRight.setVisibility(View.GONE);
		tv_title_cus_right.setText(mInfoModel.getBabyName());
		tv_title_cus_right.setBackgroundColor(Color.TRANSPARENT);
 		// Seed the list with the current appointment so the baby picker and the count in
 		// onSuccess include it. onError restores this single entry.
 		mInfoModels.add(mInfoModel);
		loadAppointments();

		// Raises the stored AppConfig version to 229 when it is lower, and leaves higher values
		// untouched.
		if (AppConfig.getVersion(activity) < 229) {
			AppConfig.setVersion(activity, 229);
		}
	}


	/** 读取传入的预约信息，并初始化取消原因列表 */
	private void initIntentData() {
		// Starts from an empty model, so a failed cast in the catch below still leaves a non-null
		// mInfoModel.
		fromSource = "";
		mInfoModel = new ApptResultInfoModel();
		//判断获取预约实体类型的标记
		int mEncodeInfoFlag = getIntent().getIntExtra(extraFlag, -1);
		fromSource = getIntent().getStringExtra("from");
		// Arrivals from "home" skip the flag check and the record saving entirely.
		if (fromSource != null && fromSource.equals("home")) {
			mInfoModel = (ApptResultInfoModel) getIntent().getSerializableExtra(extraModelInfo);
		} else {
			if (mEncodeInfoFlag != 1) {
			// Only the non-flag-1 path persists the region and location held by appController.
			saveLocalRecord();
				// The cast and the toString call sit inside try, so a missing or wrong extra is
				// logged instead of crashing the screen.
				try {
					mInfoModel = (ApptResultInfoModel) getIntent().getSerializableExtra(extraEncodeInfo);
					AppLogger.error(getClassName(), "init():mInfoModels:" + mInfoModel.toString());
				} catch (Exception e) {
					AppLogger.error(getClassName(), "init():getIntent():ApptResultInfoModel:解析错误" + e.toString());
				}
			} else {
				mInfoModel = (ApptResultInfoModel) getIntent().getSerializableExtra(extraModelInfo);
			}
		}
		position = getIntent().getIntExtra("position", -1);
		list = new ArrayList<CancelReason>();
		String[] s = getResources().getStringArray(R.array.appt_cansel_reason);
		for (int i = 0; i < s.length; i++) {
			CancelReason m = new CancelReason();
			// Each reason is prefixed with its 1-based index; for example, the third array entry
			// becomes "3" followed by its text, which matches the reason code later sent by the
			// confirm button.
			m.setReason((i + 1) + s[i]);
			m.setSelected(0);
			list.add(m);
		}
	}
	/**
	 * A row of the cancel popup; selected is 0 for an unchecked radio icon and 1 for a checked
	 * one.
	 */
	public class CancelReason {
		String reason;
		int selected;

		public String getReason() {
			return reason;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}

		public int getSelected() {
			return selected;
		}

		public void setSelected(int isSelect) {
			this.selected = isSelect;
		}

		@Override
		public String toString() {
			return "CancelReason [reason=" + reason + ", isSelect=" + selected
					+ "]";
		}
	}
	/** 保存预约成功后的地区和接种单位记录 */
	private void saveLocalRecord() {
		// Both objects are needed; if either is null, nothing is written and only an error is
		// logged.
		if (appController.getVacRegionLocation() == null || appController.getVacLocationModel() == null) {
			AppLogger.error(getClassName(), "预约成功后,信息为空。无法保存记录");
		} else {
			try {
				Gson gson = new Gson();
				String vr = gson.toJson(appController.getVacRegionLocation());
				String vl = gson.toJson(appController.getVacLocationModel());
				VaccinePreferences.setApptRegionObjectJson(context, vr);
				VaccinePreferences.setApptCompanyJson(context, vl);
			} catch (Exception e) {
				AppLogger.error(getClassName(), "预约成功后，保存记录失败" + e.toString());
			}
		}
	}
	/**
	 * Rebinds all detail views from mInfoModel, and always switches back to the first tab; the
	 * picker calls it again after a new baby is chosen.
	 */
	private void bindApptData() {
		selectTab(tabAppt);
		String indent = getIntent().getStringExtra("title");
		// A non-empty "title" extra replaces the default title and also makes the detail layout
		// visible.
		if (TextTool.isNotEmpty(indent)) {
			TitleBarUtil.setTitle(activity, indent);
			myapptDetailRl.setVisibility(View.VISIBLE);
		} else {
			TitleBarUtil.setTitle(activity, "我的预约");
		}
		// A null status is treated the same as false, so the failure branch shows "预约失败" in orange
		// and hides the result icon.
		if (mInfoModel.getIsstatus() != null && mInfoModel.getIsstatus() == true) {
			if (TextTool.isNotEmpty(mInfoModel.getCode())) {
				encodeTextview.setText("预约号:" + mInfoModel.getCode());
			} else {
				encodeTextview.setText("预约号:");
			}
			if (TextTool.isNotEmpty(mInfoModel.getStarttime1())) {
				dateTextview.setText("预约日期：" + DateUtil.reformatDate(DateUtil.minutePattern, mInfoModel.getStarttime1()));
				if (TextTool.isNotEmpty(mInfoModel.getEndtime1())) {
					// For example, if minutePattern produces a 16-character "yyyy-MM-dd HH:mm"
					// text, substring(11) keeps the five-character "HH:mm", so the line reads
					// start date-time "~" end time.
					String eendTime = DateUtil.reformatDate(DateUtil.minutePattern, mInfoModel.getEndtime1());
					// 结束时间只保留第11位之后的时间部分
					if (eendTime.length() > 11) {
						eendTime = eendTime.substring(11, eendTime.length());
					}
					timeTextview.setText("预约时间：" + DateUtil.reformatDate(DateUtil.minutePattern, mInfoModel.getStarttime1()) + "~" + eendTime);
					// The arrival hint is built from the start time in both branches, whether or
					// not an end time exists.
					setHintSpan(mInfoModel.getStarttime1());
				} else {
					timeTextview.setText("预约时间：" + DateUtil.reformatDate(DateUtil.minutePattern, mInfoModel.getStarttime1()));
					setHintSpan(mInfoModel.getStarttime1());
				}
			}
			if (TextTool.isNotEmpty(mInfoModel.getName())) {
				locationTextview.setText("接种医院：" + mInfoModel.getName());
			}
		} else {
			resultTextview.setText("预约失败");
			resultTextview.setTextColor(getResources().getColor(R.color.bgOrange));
			resultImageview.setVisibility(View.INVISIBLE);
		}

		// 取得传递的确认码
		apptCode = mInfoModel.getCode();
		// When a code exists this overwrites the earlier label with a full-width colon and also
		// draws the code as a QR bitmap.
		if (TextTool.isNotEmpty(apptCode)) {
			encodeTextview.setText("预约号：" + apptCode);

			// 生成确认码的图片
			encodeImageview = (ImageView) findViewById(R.id.iv_my_appt_detail_encode);
			int picHeight = DensityUtil.dp2px(context, 280);
			int picHeight0 = DensityUtil.dp2px(context, 92);
			int picWidth = DensityUtil.dp2px(context, 30);
			AppLogger.info(getClassName(), "loadView:w" + (ScreenUtil.getScreenWidth(context) - picWidth) + ",h" + picHeight0);
			// The QR bitmap is the screen width minus 30dp wide and 92dp high.
			Bitmap bitmap = QrCodeUtil.createQrBitmap(context, apptCode, ScreenUtil.getScreenWidth(context) - picWidth, picHeight0, false);
			encodeImageview.setImageBitmap(bitmap);

		}
		// Hides the cancel button whenever id or version is empty, the same two fields
		// cancelBooking needs to build its request.
		if (!TextTool.isNotEmpty(mInfoModel.getId()) || !TextTool.isNotEmpty(mInfoModel.getVersion())) {
			cancelBtn.setVisibility(View.GONE);
		}
	}


	/**
	 * Builds the arrival hint: style2 covers the whole text and style3 overrides only the time,
	 * which is the appointment start minus five minutes.
	 */
	private void setHintSpan(String startTime) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append("请提前5分钟于 ");
		// start and end bracket exactly the reformatted time, so only that part receives style3.
		int start = builder.length();
		builder.append(DateUtil.reformatDate(DateUtil.minutePattern, DateUtil.minusFiveMinutes(mInfoModel.getStarttime1())));
		int end = builder.length();
		builder.append(" 分前到达医院\n");
		builder.length();
		builder.append("（过号预约将被取消）");
		builder.length();
		builder.setSpan(new TextAppearanceSpan(context, R.style.style2), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(new TextAppearanceSpan(context, R.style.style3), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		attentionTextView.setText(builder, TextView.BufferType.SPANNABLE);


	}

	@Override
	public void initData() {
		// Only the tabs and the two bottom buttons are wired here; the right-hand title area gets
		// no listener in this method.
		appt.setOnClickListener(this);
		inoculation.setOnClickListener(this);
		observing.setOnClickListener(this);

		cancelBtn.setOnClickListener(this);
		continueBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_myappt_appt:
				selectTab(tabAppt);
				break;
			case R.id.tv_myappt_inoculation:
				selectTab(tabInoculation);
				break;
			case R.id.tv_myappt_observing:
				selectTab(tabObserving);
				break;
			case R.id.btn_myappt_cancel:
				showCancelPopup();
				// showCancelPopup must run first, since it creates the cancelPu instance shown
				// here.
				cancelPu.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
				break;
			case R.id.btn_myappt_continue:
				// Compares against the exact label loadAppointments set; if that callback has not
				// run yet, the label differs and the else branch clears all activities and opens
				// HomeActivity.
				if (continueBtn.getText().equals("新增预约")) {
					startActivityOf(AppointmentCalenderActivity.class);
				} else {
					AppController.finishAllActivity();
					startActivity(new Intent(context, HomeActivity.class));
				}
				break;
			case R.id.title_ll_right_fa:
				wishPopUp = new WishPopWindow4();
				wishPopUp.setItems(context, mInfoModels, new WishPopWindow4.OnItemSelectListener() {
					@Override
					public void onItemSelected(int position) {
						// Replaces the displayed appointment with the picked one and rebinds every
						// view from it.
						mInfoModel = mInfoModels.get(position);
						tv_title_cus_right.setText(mInfoModel.getBabyName());
						bindApptData();
					}
				});
				String label = "请选择已预约宝宝";
				wishPopUp.setTitle(label);
				wishPopUp.show(getSupportFragmentManager(), "pop");
				break;
		}
	}
	// 读取预约信息
	private void loadAppointments() {
		// The two empty containers and mInfoModels are passed to AppointmentRequest; the callbacks
		// below only update the continue button or reset mInfoModels.
		List<ApptResultInfoModel> apptInfos = new ArrayList<ApptResultInfoModel>();
		HashMap<String, ApptResultInfoModel> firstApptInfoNew = new HashMap<String, ApptResultInfoModel>();
		AppointmentRequest appointmentRequest = new AppointmentRequest(context, apptInfos, firstApptInfoNew, mInfoModels, new AppointmentRequest.ApptCallback() {

			@Override
			public void onSuccess() {
				List<String> baby_names1 = new ArrayList<String>();
				MainFragment.syncBabyNames(baby_names1, context);
				// More babies than listed appointments means some baby has none yet; for example,
				// 3 names against 2 appointments shows "新增预约", while 2 against 2 shows "返回首页".
				if (baby_names1.size() > mInfoModels.size()) {
					continueBtn.setText("新增预约");
				} else {
					continueBtn.setText("返回首页");
				}
			}

			@Override
			public void onError() {
				// On failure, the list goes back to the current appointment alone, so the picker
				// still has one entry.
				mInfoModels.clear();
				mInfoModels.add(mInfoModel);
			}
		});
		User user = PrefsUtil.getUser(context);
		// Uses the stored user's id and token; a missing user here would throw.
		appointmentRequest.requestAppointments(user.getUserInfo().getId(), user.getToken());
	}
	private TextView appt, inoculation, observing;
	private LinearLayout apptLayout, inoculationLayout, observingLayout;

	/**
	 * Index values match the static tab constants; any other value changes nothing.
	 */
	private void selectTab(int index) {
		if (index == tabAppt) {
			showTabLayout(apptLayout);
			changeBackgroud(appt);
		} else if (index == tabInoculation) {
			showTabLayout(inoculationLayout);
			changeBackgroud(inoculation);
		} else if (index == tabObserving) {
			showTabLayout(observingLayout);
			changeBackgroud(observing);
		}
	}

	// 取决于哪个tab被点击来改变tab的背景色彩
	private void changeBackgroud(TextView textview) {
		// Resets all three tabs to the unselected style first, so exactly one tab ends up green.
		setTextBackground(appt, false);
		setTextBackground(inoculation, false);
		setTextBackground(observing, false);

		setTextBackground(textview, true);
	}

	// 设置tab的style(背景色彩)
	private void setTextBackground(TextView textview, Boolean selected) {
		if (selected) {
			textview.setBackgroundResource(R.drawable.shape_appt_progress_green);
			textview.setTextColor(getResources().getColor(R.color.white));
		} else {
			textview.setBackgroundResource(R.drawable.shape_appt_progress_white);
			textview.setTextColor(getResources().getColor(R.color.app_theme_green_color));
		}

	}

	// 根据选择哪个tab展示相对应的layout
	private void showTabLayout(LinearLayout linearLayout) {
		// Hides all three layouts, then shows only the requested one.
		apptLayout.setVisibility(View.GONE);
		inoculationLayout.setVisibility(View.GONE);
		observingLayout.setVisibility(View.GONE);

		linearLayout.setVisibility(View.VISIBLE);
	}

	// 取消预约弹窗
	private void showCancelPopup() {
		// The popup is the screen width minus 40dp, so 20dp of margin is left on each side when it
		// is centered.
		int width = ScreenUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 40.0f);

		final View layout = getLayoutInflater().inflate(R.layout.ppw_myappt_cancel, null);

		// A new layout and window are created on every call, but list keeps its selection flags
		// between popups.
		cancelPu = new PopupWindow(layout, width, LayoutParams.WRAP_CONTENT, true);

		reasonLV = (ListView) layout.findViewById(R.id.lv_ppw_myappt_cancel);
		final BaseListAdapter adapter=new BaseListAdapter<CancelReason>(context, list, R.layout.adapter_ppw_myappt_cancel) {
			@Override
			public void convert(ViewHolder helper, CancelReason item) {
				helper.setText(R.id.tv_adapter_ppw_appt_content, item.getReason());
				if (item.getSelected() == 0) {
					helper.setImageRes(R.id.iv_adapter_ppw_appt_icon,
							R.drawable.icon_radio_unselect);
				} else {
					helper.setImageRes(R.id.iv_adapter_ppw_appt_icon,
							R.drawable.icon_radio_select);
				}
			}
		};
		reasonLV.setAdapter(adapter);

		ppwCancelTextView = (TextView) layout.findViewById(R.id.tv_ppw_myappt_cancel);
		ppwSureTextView = (TextView) layout.findViewById(R.id.tv_ppw_myappt_sure);
		ppwSureTextView.setBackgroundResource(R.drawable.theme_btn_bg);
		ppwSureTextView.setTextColor(context.getResources().getColor(R.color.white));
		cancelPu.setTouchable(true);
		cancelPu.setOutsideTouchable(true);
		// Setting a background drawable, even an empty one, is what lets outside touches dismiss a
		// PopupWindow.
		cancelPu.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		// Dims the activity to 0.4 alpha while the popup is open; the dismiss listener restores
		// 1.0.
		ViewUtils.setWindowAlpha(activity, 0.4f);
		cancelPu.update();

		cancelPu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ViewUtils.setWindowAlpha(activity, 1.0f);
			}
		});
		reasonLV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// Tapping an unselected row makes it the only selected one; tapping the selected
				// row leaves it selected, so a reason cannot be cleared.
				if (list.get(arg2).getSelected() == 0) {
					for (int i = 0; i < list.size(); i++) {
						if (i == arg2) {
							list.get(i).setSelected(1);
						} else {
							list.get(i).setSelected(0);
						}
					}
				}
				adapter.setData(list);
			}
		});

		ppwCancelTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelPu.dismiss();
			}
		});

		ppwSureTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the first selected reason; with none selected, it only shows a toast
				// asking for a reason.
				for (CancelReason reason : list) {
					if (reason.getSelected() == 1) {
						// Disables this confirm view before the request to stop repeat posts; a
						// later cancel tap builds a fresh popup with a new, clickable view.
						v.setClickable(false);
						// The reason code is the 1-based list index; for example, the second entry
						// sends 2, matching the number prefixed in initIntentData.
						cancelBooking(false, list.indexOf(reason) + 1);
						return;
					}
				}
				com.welvezo.cvp.widget.DialogUtil.showToastWithDuration(context, "请选择取消原因！");
			}
		});

	}

	/* 取消宝宝确认码对应的预约 */
	private void cancelBooking(final Boolean coer, final int reason) {

		// Posts only when the model has both id and version; otherwise it logs and shows nothing
		// to the user.
		if (mInfoModel != null) {
			if (TextTool.isNotEmpty(mInfoModel.getId()) && TextTool.isNotEmpty(mInfoModel.getVersion())) {
				// isStatus is always sent as false, and coer picks between a reason code and a
				// forced-cancel flag.
				String json = buildCancelJson(mInfoModel.getId(), false, mInfoModel.getVersion(), coer, reason);
				final String cancelbookingURL = "/vaccreServe/cancelBooking";
				InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, cancelbookingURL, json, new MyAsyncHttpResponseHandler(context, cancelbookingURL, json) {

					@Override
					public void onStart() {
						super.onStart();
						DialogManager.showMessage(context, "取消预约中...");
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						final String dataString = new String(arg2);
						// Set on any HTTP success, before the response's error code is checked.
						RemindBabyActivity.needRefresh = true;
						AppLogger.error(getClassName(), "取消预约成功:" + dataString);
						ApiCallResult<Object> info = ApiManagerUtil.getCommonApiResult(context, dataString);
						// Only code 0 counts as cancelled; every other code shows the server
						// message and closes the popup.
						if (info.getErrorCode() == 0) {
							logDataString();
							AppLogger.error(getClassName(), "取消预约成功:" + dataString);
							com.welvezo.cvp.widget.DialogManager.showTipAndDismiss("取消预约成功");
							// The 2.5 second delay lets the success tip show before the popup
							// closes and the result is returned.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									cancelPu.dismiss();
									Intent intent = new Intent();
									intent.putExtra("position", position);
									setResult(resultCancelCode, intent);
									AppLogger.info("setResult", "setResult");
									finish();

								}
							}, 2500);


						} else if (info.getErrorCode() == 5) {
							// Code 5 is handled exactly like any other non-zero code.
							AppLogger.error(getClassName(), "取消预约失败:" + dataString);
							com.welvezo.cvp.widget.DialogManager.showTipAndDismiss(info.getMsg());
							cancelPu.dismiss();
						} else {
							AppLogger.error(getClassName(), "取消预约失败:" + dataString);
							com.welvezo.cvp.widget.DialogManager.showTipAndDismiss(info.getMsg());
							cancelPu.dismiss();
						}
					}

					/**
					 * 记录日期+code+预约名称
					 */
					private void logDataString() {
						// Builds formatted start time + code + hospital name for logging only; if
						// any of the three is empty, it logs that instead.
						try {
							String dataString = "";
							if (mInfoModel != null) {
								if (TextTool.isNotEmpty(mInfoModel.getCode()) && TextTool.isNotEmpty(mInfoModel.getName())
										&& TextTool.isNotEmpty(mInfoModel.getStarttime1())) {
									dataString = DateUtil.reformatDate(DateUtil.minutePattern, mInfoModel.getStarttime1()) + mInfoModel.getCode()
											+ mInfoModel.getName();
									AppLogger.error(getClassName(), "InitAsyncHttp:onSuccess:getErrorCode==0:dataString = " + dataString);
								} else {
									AppLogger.error(getClassName(), "InitAsyncHttp:onSuccess:getErrorCode==0:参数为空无法赋值");
								}
							}
						} catch (Exception e) {
							AppLogger.error(getClassName(), "InitAsyncHttp:onSuccess:getErrorCode==0:未知异常 e" + e.toString());
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						// A transport failure shows a generic failure tip and closes the popup,
						// leaving the appointment unchanged.
						AppLogger.error(getClassName(), "取消预约失败:" + arg3.toString());
						com.welvezo.cvp.widget.DialogManager.showTipAndDismiss("取消预约失败");
						cancelPu.dismiss();
					}
				});

			} else {
				AppLogger.error(getClassName(), "initPopWindow:ppwSureTextView:mInfoModel is empty /n" + mInfoModel.toString());
			}
		} else {
			AppLogger.error(getClassName(), "initPopWindow:ppwSureTextView:mInfoModel is null");
		}
	}

	// 组装取消预约的请求参数
	private String buildCancelJson(String id, Boolean isStatus, String version,
								   Boolean coer, int reason) {
		// Returns an empty string if the stringer throws, and that empty body is still posted.
		String json = "";
		try {
			// With coer set, the body carries "coercionCancel": true in place of "reason".
			if (coer) {
				json = new JSONStringer().object().key("id").value(id)
						.key("isStatus").value(isStatus).key("version")
						.value(version).key("coercionCancel").value(true)
						.endObject().toString();
			} else {
				json = new JSONStringer().object().key("id").value(id)
						.key("isStatus").value(isStatus).key("version")
						.value(version).key("reason").value(reason).endObject()
						.toString();
			}
		} catch (JSONException e) {
			AppLogger.error(getClassName(), "json数组组装出错" + e.toString());
		}
		AppLogger.error(getClassName(), "initJson()=" + json);
		return json;
	}
}
