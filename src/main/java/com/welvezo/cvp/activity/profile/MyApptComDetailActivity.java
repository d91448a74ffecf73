/*
 * Shows the result of a vaccination appointment, and of a linked health-check appointment when one
 * exists, and lets the user cancel them. initViews first reads the appointment model from the
 * launching Intent, then fills two parallel sets of views: the unsuffixed views for the main
 * appointment and the "2" views for the linked check. The shared cancelButton opens a popup
 * listing numbered reasons. Confirming a reason posts a cancel request that sends the ids and
 * versions of both appointments. On success the screen returns RESULT_CHANGED together with the
 * list position it was opened with.
 */
package com.welvezo.cvp.activity.profile;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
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
import android.widget.TextView.BufferType;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.remind.RemindBabyActivity;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.AppValue;
import com.welvezo.cvp.entity.ApptResultInfoModel;
import com.welvezo.cvp.manager.AppValueManager;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.SysApplication;
import com.welvezo.cvp.util.SharedPrefUtil;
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
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.LoadingDialog;
import com.welvezo.cvp.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Detail screen for one booking. mInfoModel is the main appointment and examInfoModel is its
 * nested health-check appointment, which may be null; both cancelling and the second panel depend
 * on that nesting.
 */
public class MyApptComDetailActivity extends BaseActivity implements OnClickListener {

	private TextView encodeText;
	private ImageView encodeImage;
	/**
	 * QR payload last rendered. showApptInfo writes it and showExamInfo then overwrites it, so it
	 * ends up holding the code of whichever panel was filled last.
	 */
	private String encodeCode;
	private TextView resultText;
	private ImageView resultIcon;
	private TextView dateText;
	private TextView timeText;
	private TextView locationText;
	private TextView attentionText;
	private TextView encodeText2;
	private ImageView encodeImage2;
	private TextView resultText2;
	private ImageView resultIcon2;
	private TextView dateText2;
	private TextView timeText2;
	private TextView locationText2;
	private TextView attentionText2;
	private TextView apptTab;
	private TextView inoculationTab;
	private TextView observingTab;
	private LinearLayout apptProgress;
	private LinearLayout inoculationProgress;
	private LinearLayout observingProgress;
	private Button cancelButton;
	private PopupWindow mCancelPopup;
	private LinearLayout parentLayout;
	private ListView cancelListView;
	private TextView cancelCloseText;
	private TextView cancelSureText;
	/**
	 * Built once in loadIntentData and kept for the activity's life. Each new popup adapter wraps
	 * this same list, so a reason picked earlier is still selected when the popup is reopened.
	 */
	private List<CancelReason> cancelReasons;
	private RelativeLayout rl_my_appt_detail;
	private ApptResultInfoModel examInfoModel;
	private TextView tv_title_cus_right;
	private ImageButton iv_title_cus_right;
	/**
	 * List index passed in by the caller under "position", -1 when absent. It is handed back
	 * unchanged in the result Intent after a successful cancel.
	 */
	private int position;
	/**
	 * Result code set after a successful cancel; callers compare against 1.
	 */
	public static int RESULT_CHANGED = 1;
	private static int TAB_APPT = 0;
	private static int TAB_INOCULATION = 1;
	private static int TAB_OBSERVING = 2;
	/**
	 * Both extra keys hold the same string, so every branch of loadIntentData reads the same
	 * Intent extra.
	 */
	public static String EXTRA_APPT_MODEL = "successGetEncode";
	public static String EXTRA_SAVED_APPT = "successGetEncode";
	public static String EXTRA_FLAG = "flag";
	/**
	 * Only the value "home" changes how the model is read; null or any other value takes the
	 * flag-based path.
	 */
	private String fromSource;// 其他界面跳转的时候标记来源

	private List<ApptResultInfoModel> lstModels = new ArrayList<ApptResultInfoModel>();
	private ApptResultInfoModel mInfoModel;

	@Override
	public int getLayoutId() {
		return R.layout.activity_myapptcom_detail;
	}

	@Override
	public void initData() {
		// 数据在 initViews 开头由 loadIntentData 读取
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 显示接种须知，服务端有配置时使用配置的内容
	 */
	private void showLetMeKnow() {
		String[] tips = { "接种前保证宝宝有充足休息，并提前为宝宝洗澡或洗净手臂，换上柔软宽大的衣服。",
				"接种后请留观30分钟。", "接种时携带《预约接种证》。" };
		// Picks the config key in priority order: a consolidated booking (isconsolidate "1") wins
		// over type. Otherwise type "0" selects the vaccination text and any other type selects
		// the health text. Both getters are dereferenced, so a null value there throws.
		String key = mInfoModel.getIsconsolidate().equals("1") ? "AppointLetMeKnowMulti"
				: mInfoModel.getType().equals("0") ? "AppointLetMeKnow"
						: "AppointLetMeKnowHealth";
		AppValue value = AppValueManager.getAppValue(activity, key);
		if (value != null && !value.getParamMdesc().isEmpty()) {
			// The regex matches a literal backslash followed by n, so configured text stored with
			// "\n" escapes becomes separate tips. The built-in three tips are used only when the
			// config is missing or its text is empty.
			String[] configured = value.getParamMdesc().split("\\\\n");
			if (configured != null) {
				tips = configured;
			}
		}
		LinearLayout root = (LinearLayout) findViewById(R.id.ll_root_letmeknow);
		// Adds one horizontal row per tip to ll_root_letmeknow, made of a number label and the tip
		// text. The rows are appended, not replaced, so a second call would list the tips twice.
		for (int i = 0; i < tips.length; i++) {
			LinearLayout row = new LinearLayout(this);
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			row.setOrientation(LinearLayout.HORIZONTAL);
			TextView index = new TextView(this);
			LinearLayout.LayoutParams indexParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Integer addition runs before string concatenation, so i = 0 gives "1、" and the list
			// is numbered from one.
			index.setText(i + 1 + "、");
			index.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
			// 设置行间距
			index.setLineSpacing(2.0F, 1.0F);
			index.setTextColor(getResources().getColor(R.color.zyj_textmain_color));
			row.addView(index, indexParams);
			TextView content = new TextView(this);
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			content.setText(tips[i]);
			content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
			content.setLineSpacing(2.0F, 1.0F);
			content.setTextColor(getResources().getColor(R.color.zyj_textmain_color));
			row.addView(content, contentParams);
			root.addView(row, rowParams);
		}
	}

	@Override
	public void initViews() {
		// Must run first: it sets mInfoModel, which examInfoModel and every show method below
		// read.
		loadIntentData();
		rl_my_appt_detail = (RelativeLayout) findViewById(R.id.rl_my_appt_detail);
		parentLayout = (LinearLayout) findViewById(R.id.ll_myappt_detail_parent);
		cancelButton = (Button) findViewById(R.id.btn_myappt_cancel);
		apptTab = (TextView) findViewById(R.id.tv_myappt_appt);
		inoculationTab = (TextView) findViewById(R.id.tv_myappt_inoculation);
		observingTab = (TextView) findViewById(R.id.tv_myappt_observing);
		apptProgress = (LinearLayout) findViewById(R.id.ll_myappt_appt);
		inoculationProgress = (LinearLayout) findViewById(R.id.ll_myappt_inoculation);
		observingProgress = (LinearLayout) findViewById(R.id.ll_myappt_observing);
		encodeText = (TextView) findViewById(R.id.tv_my_appt_detail_encode);
		encodeImage = (ImageView) findViewById(R.id.iv_my_appt_detail_encode);
		resultText = (TextView) findViewById(R.id.tv_myappt_result);
		resultIcon = (ImageView) findViewById(R.id.iv_myappt_result);
		dateText = (TextView) findViewById(R.id.tv_my_appt_detail_date);
		timeText = (TextView) findViewById(R.id.tv_my_appt_detail_time);
		locationText = (TextView) findViewById(R.id.tv_my_appt_detail_location);
		attentionText = (TextView) findViewById(R.id.tv_atention);

		encodeText2 = (TextView) findViewById(R.id.tv_my_appt_detail_encode2);
		encodeImage2 = (ImageView) findViewById(R.id.iv_my_appt_detail_encode2);
		resultText2 = (TextView) findViewById(R.id.tv_myappt_result2);
		resultIcon2 = (ImageView) findViewById(R.id.iv_myappt_result2);
		dateText2 = (TextView) findViewById(R.id.tv_my_appt_detail_date2);
		timeText2 = (TextView) findViewById(R.id.tv_my_appt_detail_time2);
		locationText2 = (TextView) findViewById(R.id.tv_my_appt_detail_location2);
		attentionText2 = (TextView) findViewById(R.id.tv_atention2);
		// The health-check booking travels nested inside the main model. When it is null, the
		// second panel is left unfilled.
		examInfoModel = mInfoModel != null ? mInfoModel.getTijian() : null;

		if (mInfoModel != null) {
			showLetMeKnow();
		}

		TitleBarUtil.setTitle(activity, "我的预约");
		// 设置后退按钮点击事件
		TitleBarUtil.setLeftButton(activity, R.drawable.back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Calls the application-wide exit helper before finishing this screen.
						SysApplication.getInstance().exit();
						finish();
					}
				});
		if (mInfoModel != null) {
			// Views must already be looked up here, because showApptInfo and showExamInfo write to
			// them directly.
			showApptInfo(mInfoModel);
		}
		if (examInfoModel != null) {
			showExamInfo(examInfoModel);
		}
		tv_title_cus_right = (TextView) findViewById(R.id.tv_title_cus_right);
		iv_title_cus_right = (ImageButton) findViewById(R.id.iv_title_cus_right);
		iv_title_cus_right.setVisibility(View.GONE);
		// Raises the stored version value to at least 229 and never lowers it.
		if (AppConfig.getVersion(activity) < 229) {
			AppConfig.setVersion(activity, 229);
		}
	}

	private void loadIntentData() {

		// A new empty model is the default, but each branch below replaces it with the Intent
		// extra. If that extra is missing, mInfoModel becomes null.
		fromSource = "";
		mInfoModel = new ApptResultInfoModel();
		int flag = getIntent().getIntExtra(EXTRA_FLAG, -1);
		fromSource = getIntent().getStringExtra("from");
		if (fromSource != null && fromSource.equals("home")) {// 从首页快速预约跳转
			mInfoModel = (ApptResultInfoModel) getIntent()
					.getSerializableExtra(EXTRA_APPT_MODEL);

		} else {
			if (flag == 1) {
				mInfoModel = (ApptResultInfoModel) getIntent()
						.getSerializableExtra(EXTRA_APPT_MODEL);
			} else {
				// Reached after a fresh booking, when the caller sent no flag (-1) or any flag
				// other than 1. It stores the pre-booking selections before the result is read.
				saveBookingRecord();
				try {
					// If the extra is missing, the assignment leaves null and the toString call
					// below throws. The catch only logs, so mInfoModel stays null and initViews
					// skips filling the views.
					mInfoModel = (ApptResultInfoModel) getIntent()
							.getSerializableExtra(EXTRA_SAVED_APPT);
					AppLogger.error(getClassName(),
							"init():mInfoModels:" + mInfoModel.toString());
				} catch (Exception e) {
					AppLogger.error(getClassName(), "init():getIntent():ApptResultInfoModel:解析错误"
							+ e.toString());
				}
			}
		}
		position = getIntent().getIntExtra("position", -1);
		cancelReasons = new ArrayList<CancelReason>();
		String[] items = getResources().getStringArray(
				R.array.appt_cansel_reason);
		for (int i = 0; i < items.length; i++) {
			CancelReason cr = new CancelReason();
			// Prefixes each reason with its 1-based number, e.g. the second array entry gets "2"
			// in front. cancelBooking later sends the same 1-based index as the reason code.
			cr.setReason(i + 1 + items[i]);
			cr.setIsSelect(0);
			cancelReasons.add(cr);
		}
	}

	// 预约成功后，把预约前的信息转换为json保存
	private void saveBookingRecord() {
		// Runs only when both pre-booking objects in ApptHolder are present. They are stored as
		// Gson JSON in shared preferences under two separate save calls.
		if (ApptHolder.getTreeBeanBeforeBooking() != null
				&& ApptHolder.getApptResultInfoModelBeforeBooking() != null) {

			try {
				Gson gson = new Gson();
				String info = gson.toJson(ApptHolder.getTreeBeanBeforeBooking());
				String info2 = gson.toJson(ApptHolder.getApptResultInfoModelBeforeBooking());
				SharedPrefUtil.saveLastTreeBean(context, info);
				SharedPrefUtil.saveLastAppt(context, info2);
			} catch (Exception e) {
				AppLogger.error(getClassName(), "预约成功后，保存记录失败" + e.toString());
			}
		} else {
			AppLogger.error(getClassName(), "预约成功后,信息为空。无法保存记录");
		}

	}

	private void showApptInfo(ApptResultInfoModel mInfoModel) {
		switchTab(TAB_APPT);
		// An optional "title" extra replaces the default title and also reveals rl_my_appt_detail,
		// which otherwise keeps its layout visibility.
		String title = getIntent().getStringExtra("title");
		if (TextTool.isNotEmpty(title)) {
			TitleBarUtil.setTitle(activity, title);
			rl_my_appt_detail.setVisibility(View.VISIBLE);
		} else {
			TitleBarUtil.setTitle(activity, "我的预约");
		}
		// Isstatus is a Boolean that may be null, and null is treated as failure, showing "预约失败"
		// in orange with the result icon hidden.
		if (mInfoModel.getIsstatus() != null
				&& mInfoModel.getIsstatus() == true) {
			if (TextTool.isNotEmpty(mInfoModel.getCode())) {
				encodeText.setText("预约号:" + mInfoModel.getCode());
			} else {
				encodeText.setText("预约号:");
			}
			if (TextTool.isNotEmpty(mInfoModel.getStarttime1())) {
				dateText.setText("预约日期："
						+ DateUtil.reformatDate(DateUtil.minutePattern, mInfoModel
						.getStarttime1()));
				if (TextTool.isNotEmpty(mInfoModel.getEndtime1())) {
					String format2 = DateUtil.reformatDate(DateUtil.minutePattern, mInfoModel
							.getEndtime1());
					// Keeps only the characters from index 11 onward of the reformatted end time.
					// For a 16-character value, the last 5 characters are appended after "~" while
					// the start is shown in full. A value of 11 characters or fewer is used whole.
					String format2t = format2.length() > 11 ? format2.substring(
							11, format2.length()) : format2;
					timeText.setText("预约时间："
							+ DateUtil.reformatDate(DateUtil.minutePattern, mInfoModel
							.getStarttime1())
							+ "~"
							+ format2t);
					showVaccineTip(mInfoModel.getStarttime1());
				} else {
					timeText.setText("预约时间："
							+ DateUtil.reformatDate(DateUtil.minutePattern, mInfoModel
							.getStarttime1()));
					showVaccineTip(mInfoModel.getStarttime1());
				}
			}
			if (TextTool.isNotEmpty(mInfoModel.getName())) {
				locationText.setText("接种医院：" + mInfoModel.getName());
			}
		} else {
			resultText.setText("预约失败");
			resultText.setTextColor(getResources().getColor(R.color.bgOrange));
			resultIcon.setVisibility(View.INVISIBLE);
		}
		// Runs whether or not the booking succeeded, so a failed booking that still has a code
		// gets the QR image. The label is rewritten here with a full-width colon.
		encodeCode = mInfoModel.getCode();
		if (TextTool.isNotEmpty(encodeCode)) {
			encodeText.setText("预约号：" + encodeCode);
			encodeImage = (ImageView) findViewById(R.id.iv_my_appt_detail_encode);
			DensityUtil.dp2px(context, 280);
			// QR size: width is the screen width minus 30 dp and height is 92 dp. On a 1080 px
			// screen at 3x density that gives 990 × 276 px.
			int windowH = DensityUtil.dp2px(context, 92);
			int queryW = DensityUtil.dp2px(context, 30);
			AppLogger.debug(getClassName(), "loadView:w" + (ScreenUtil.getScreenWidth(context) - queryW) + ",h" + windowH);
			Bitmap bmp = QrCodeUtil.createQrBitmap(context, encodeCode, ScreenUtil.getScreenWidth(context) - queryW, windowH, false);
			encodeImage.setImageBitmap(bmp);
		}

		// The cancel request needs both id and version, so the button is hidden when either one is
		// empty.
		if (!TextTool.isNotEmpty(mInfoModel.getId())
				|| !TextTool.isNotEmpty(mInfoModel.getVersion())) {
			cancelButton.setVisibility(View.GONE);
		}
	}

	private void showExamInfo(ApptResultInfoModel mInfoModel) {
		// Fills the "2" views the same way showApptInfo fills the main ones, labelling the place
		// as the check hospital and ending in showExamTip.
		switchTab(TAB_APPT);
		if (mInfoModel.getIsstatus() != null
				&& mInfoModel.getIsstatus() == true) {
			if (TextTool.isNotEmpty(mInfoModel.getCode())) {
				encodeText2.setText("预约号:" + mInfoModel.getCode());
			} else {
				encodeText2.setText("预约号:");
			}
			if (TextTool.isNotEmpty(mInfoModel.getStarttime1())) {
				dateText2.setText("预约日期："
						+ DateUtil.reformatDate(DateUtil.minutePattern, mInfoModel
						.getStarttime1()));
				if (TextTool.isNotEmpty(mInfoModel.getEndtime1())) {
					String format2e = DateUtil.reformatDate(DateUtil.minutePattern, mInfoModel
							.getEndtime1());
					String format2et = format2e.length() > 11 ? format2e
							.substring(11, format2e.length()) : format2e;
					timeText2.setText("预约时间："
							+ DateUtil.reformatDate(DateUtil.minutePattern, mInfoModel
							.getStarttime1())
							+ "~"
							+ format2et);
					showExamTip(mInfoModel.getStarttime1());
				} else {
					timeText2.setText("预约时间："
							+ DateUtil.reformatDate(DateUtil.minutePattern, mInfoModel
							.getStarttime1()));
					showExamTip(mInfoModel.getStarttime1());
				}
			}
			if (TextTool.isNotEmpty(mInfoModel.getName())) {
				locationText2.setText("体检医院：" + mInfoModel.getName());
			}
		} else {
			resultText2.setText("预约失败");
			resultText2.setTextColor(getResources().getColor(R.color.bgOrange));
			resultIcon2.setVisibility(View.INVISIBLE);
		}

		encodeCode = mInfoModel.getCode();
		if (TextTool.isNotEmpty(encodeCode)) {
			encodeText2.setText("预约号：" + encodeCode);
			encodeImage2 = (ImageView) findViewById(R.id.iv_my_appt_detail_encode2);
			DensityUtil.dp2px(context, 280);
			int windowH = DensityUtil.dp2px(context, 92);
			int queryW = DensityUtil.dp2px(context, 30);
			AppLogger.debug(getClassName(), "loadView:w" + (ScreenUtil.getScreenWidth(context) - queryW) + ",h" + windowH);
			Bitmap bmp = QrCodeUtil.createQrBitmap(context, encodeCode, ScreenUtil.getScreenWidth(context) - queryW,
					windowH, false);
			encodeImage2.setImageBitmap(bmp);
		}

		// Checks the health-check booking's own id and version against the shared cancelButton. An
		// empty id or version here hides cancelling for the whole screen, even when the main
		// booking is complete.
		if (!TextTool.isNotEmpty(mInfoModel.getId())
				|| !TextTool.isNotEmpty(mInfoModel.getVersion())) {
			cancelButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示接种预约的到达提示
	 * */
	private void showVaccineTip(String infoModel) {
		// The warning is the same fixed sentence whatever start time is passed. TextAppearanceSpan
		// style33 covers its full length, from 0 to style.length().
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append("为避免预约过号被取消，请于预约时间前5分钟到达医院。");
		TextAppearanceSpan styleSpan = new TextAppearanceSpan(context,
				R.style.style33);
		style.setSpan(styleSpan, 0, style.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		attentionText.setText(style, BufferType.SPANNABLE);
	}

	/**
	 * 显示体检预约的到达提示
	 * */
	private void showExamTip(String infoModel) {

		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append("为避免预约过号被取消，请于预约时间前5分钟到达医院。");
		TextAppearanceSpan styleSpan = new TextAppearanceSpan(context,
				R.style.style33);
		style.setSpan(styleSpan, 0, style.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		attentionText2.setText(style, BufferType.SPANNABLE);
	}

	@Override
	public void afterInitViews() {
		apptTab.setOnClickListener(this);
		inoculationTab.setOnClickListener(this);
		observingTab.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_myappt_appt:
				switchTab(TAB_APPT);
				break;
			case R.id.tv_myappt_inoculation:
				switchTab(TAB_INOCULATION);
				break;
			case R.id.tv_myappt_observing:
				switchTab(TAB_OBSERVING);
				break;
			case R.id.btn_myappt_cancel:
				// A new popup is built on every tap and must exist before showAtLocation, which
				// centres it over parentLayout.
				showCancelPopup();
				mCancelPopup.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
				break;
			default:
				break;
		}
	}

	/**
	 * Any index other than the three tab constants leaves panels and tab styles unchanged.
	 */
	private void switchTab(int inx) {
		if (inx == TAB_APPT) {
			showProgressPanel(apptProgress);
			selectTab(apptTab);
		} else if (inx == TAB_INOCULATION) {
			showProgressPanel(inoculationProgress);
			selectTab(inoculationTab);
		} else if (inx == TAB_OBSERVING) {
			showProgressPanel(observingProgress);
			selectTab(observingTab);
		}
	}

	/**
	 * 选择选项卡
	 *
	 * @param tab
	 */
	private void selectTab(TextView tab) {
		// All three tabs are reset before the chosen one is styled. Reversing the order would
		// un-highlight the selected tab.
		setTabStyle(apptTab, false);
		setTabStyle(inoculationTab, false);
		setTabStyle(observingTab, false);
		setTabStyle(tab, true);
	}

	/**
	 * 设置tab的样式
	 *
	 * @param tab
	 * @param selected
	 *            是否选中
	 */
	private void setTabStyle(TextView tab, Boolean selected) {
		if (selected) {
			tab.setBackgroundResource(R.drawable.shape_appt_progress_green);
			tab.setTextColor(getResources().getColor(R.color.white));
		} else {
			tab.setBackgroundResource(R.drawable.shape_appt_progress_white);
			tab.setTextColor(getResources().getColor(
					R.color.app_theme_green_color));
		}
	}

	/**
	 * 选项卡显示
	 *
	 * @param tab
	 */
	private void showProgressPanel(LinearLayout tab) {
		// Hides every progress panel and then shows the one passed in, so exactly one panel is
		// visible after the call.
		apptProgress.setVisibility(View.GONE);
		inoculationProgress.setVisibility(View.GONE);
		observingProgress.setVisibility(View.GONE);
		tab.setVisibility(View.VISIBLE);
	}

	/**
	 * 取消预约对话框
	 */
	private void showCancelPopup() {
		// Popup width is the screen width minus 40 dp, and its height wraps the reason list. The
		// true argument makes the popup focusable.
		int winW = ScreenUtil.getScreenWidth(context)
				- DensityUtil.dp2px(context, 40.0F);
		View view = getLayoutInflater().inflate(
				R.layout.ppw_myappt_cancel, null);
		mCancelPopup = new PopupWindow(view, winW,
				LayoutParams.WRAP_CONTENT, true);
		cancelListView = (ListView) view
				.findViewById(R.id.lv_ppw_myappt_cancel);
		final BaseListAdapter<CancelReason> adapter = new BaseListAdapter<CancelReason>(
				context, cancelReasons, R.layout.adapter_ppw_myappt_cancel) {

			@Override
			public void convert(ViewHolder holder, CancelReason item) {
				holder.setText(R.id.tv_adapter_ppw_appt_content,
						item.getReason());
				// isSelect is a 0/1 flag; 0 shows the empty radio icon and any other value shows
				// the filled one.
				if (item.getIsSelect() == 0) {
					holder.setImageRes(R.id.iv_adapter_ppw_appt_icon,
							R.drawable.icon_radio_unselect);
				} else {
					holder.setImageRes(R.id.iv_adapter_ppw_appt_icon,
							R.drawable.icon_radio_select);
				}
			}
		};
		cancelListView.setAdapter(adapter);
		cancelCloseText = (TextView) view
				.findViewById(R.id.tv_ppw_myappt_cancel);
		cancelSureText = (TextView) view
				.findViewById(R.id.tv_ppw_myappt_sure);
		cancelSureText.setBackgroundResource(R.drawable.theme_btn_bg);
		cancelSureText.setTextColor(context
				.getResources().getColor(R.color.white));
		mCancelPopup.setTouchable(true);
		mCancelPopup.setOutsideTouchable(true);
		mCancelPopup.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		// Dims the activity window while the popup is open. The dismiss listener below restores
		// full opacity, so every way of closing the popup, including outside touches, undoes the
		// dimming.
		ViewUtils.setWindowAlpha(activity, 0.4f); // 背景变黑
		mCancelPopup.update();
		mCancelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override public void onDismiss() {
				ViewUtils.setWindowAlpha(activity, 1f);

			}
		});
		cancelListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Single choice: tapping an unselected row selects it and clears the others.
				// Tapping the row that is already selected leaves it selected, so a choice can be
				// changed but not cleared.
				if (cancelReasons.get(position).getIsSelect() == 0) {
					for (int i = 0; i < cancelReasons.size(); i++) {
						if (i == position) {
							cancelReasons.get(i).setIsSelect(1);
						} else {
							cancelReasons.get(i).setIsSelect(0);
						}
					}
				}
				adapter.setData(cancelReasons);
			}
		});
		cancelCloseText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCancelPopup.dismiss();
			}
		});
		cancelSureText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// j counts from 1 in list order, so picking the third reason sends reason 3. That
				// matches the number prefixed to its label in loadIntentData.
				int j = 0;
				for (CancelReason c : cancelReasons) {
					j++;
					if (c.getIsSelect() == 1) {
						// Disables the confirm text once a request is sent, to stop repeat
						// submissions from this popup. A later popup gets a new, clickable view.
						v.setClickable(false);
						cancelBooking(false, j);
						return;
					}
				}
				// Shown when no reason is selected; nothing is sent.
				ToastUtil.show(context, "请选择取消原因！");
			}
		});
	}

	// 取消预约操作
	private void cancelBooking(Boolean isCoercion, int reason) {
		// Mirrors the cancelButton visibility checks, because buildCancelJson needs a model with
		// both id and version.
		if (mInfoModel == null) {
			AppLogger.error(getClassName(),
					"initPopWindow:ppwSureTextView:mInfoModel is null");
			return;
		}
		if (!TextTool.isNotEmpty(mInfoModel.getId())
				|| !TextTool.isNotEmpty(mInfoModel.getVersion())) {
			AppLogger.error(
					getClassName(),
					"initPopWindow:ppwSureTextView:mInfoModel is empty /n"
							+ mInfoModel.toString());
			return;
		}
		String json = buildCancelJson(false, isCoercion, reason);

		InitAsyncHttp.post(new AsyncHttpClient(), context,
				"/vaccreServe/cancelBooking", json,
				new MyAsyncHttpResponseHandler(context,
						"/vaccreServe/cancelBooking", json) {
					@Override
					public void onStart() {
						super.onStart();
						DialogManager.showMessage(MyApptComDetailActivity.this.context, "取消预约中...");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						String jsonStr = new String(responseBody);
						// Set on any HTTP success, before the server's error code is checked, so a
						// rejected cancel also marks the reminder screen for refresh.
						RemindBabyActivity.needRefresh = true;// 有取消预约进来
						AppLogger.error(MyApptComDetailActivity.this.getClassName(), "取消预约成功:" + jsonStr);

						ApiCallResult<Object> commonApi = ApiManagerUtil
								.getCommonApiResult(MyApptComDetailActivity.this.context, jsonStr);
						// Only error code 0 counts as a cancel. Every other code shows the
						// server's message and closes the popup, leaving the screen open.
						if (commonApi.getErrorCode() == 0) {
							logCancelledInfo();

							AppLogger.error(MyApptComDetailActivity.this.getClassName(), "取消预约成功:" + jsonStr);
							DialogManager.showTipAndDismiss("取消预约成功");
							// Waits 2500 ms so the success tip stays visible, then closes the
							// popup, returns RESULT_CHANGED with position and finishes.
							new Handler().postDelayed(
									new Runnable() {
										@Override
										public void run() {
											mCancelPopup.dismiss();
											Intent intent = new Intent();
											intent.putExtra("position",
													position);
											MyApptComDetailActivity.this
													.setResult(RESULT_CHANGED,
															intent);
											AppLogger.debug("setResult",
													"setResult");
											finish();
										}
									}, 2500);
						} else if (commonApi.getErrorCode() == 5) {

							AppLogger.error(MyApptComDetailActivity.this.getClassName(), "取消预约失败:" + jsonStr);
							DialogManager.showTipAndDismiss(commonApi.getMsg());
							mCancelPopup.dismiss();
						} else {
							AppLogger.error(MyApptComDetailActivity.this.getClassName(), "取消预约失败:" + jsonStr);
							DialogManager.showTipAndDismiss(commonApi.getMsg());
							mCancelPopup.dismiss();
						}
					}

					// Only builds and logs a summary from the start time, code and name when all
					// three are non-empty. Exceptions are caught so logging cannot break the
					// success path.
					private void logCancelledInfo() {
						try {
							if (mInfoModel != null) {
								if (TextTool.isNotEmpty(mInfoModel.getCode())
										&& TextTool.isNotEmpty(mInfoModel.getName())
										&& TextTool.isNotEmpty(mInfoModel
										.getStarttime1())) {
									String dataString = DateUtil
											.reformatDate(
													DateUtil.minutePattern,
													mInfoModel.getStarttime1())
											+ mInfoModel.getCode()
											+ mInfoModel.getName();
									AppLogger.error(
											MyApptComDetailActivity.this.getClassName(),
											"InitAsyncHttp:onSuccess:getErrorCode==0:dataString = "
													+ dataString);
								} else {
									AppLogger.error(
											MyApptComDetailActivity.this.getClassName(),
											"InitAsyncHttp:onSuccess:getErrorCode==0:参数为空无法赋值");
								}

							}
						} catch (Exception e) {
							AppLogger.error(MyApptComDetailActivity.this.getClassName(),
									"InitAsyncHttp:onSuccess:getErrorCode==0:未知异常 e"
											+ e.toString());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// Network or HTTP failure: reports a generic failure and closes the popup.
						// The activity stays open and the result is left unset.
						AppLogger.error(MyApptComDetailActivity.this.getClassName(), "取消预约失败:" + error.toString());
						DialogManager.showTipAndDismiss("取消预约失败");
						mCancelPopup.dismiss();
					}
				});

	}

	/**
	 * json数组组装
	 *
	 * @return
	 */
	private String buildCancelJson(Boolean isStatus, Boolean isCoercion,
								   int reason) {
		String json = "";
		// Builds bracketed, comma-joined lists in the same order: main booking first, then the
		// health check if present. For example, ids 12 and 34 with versions 3 and 1 become
		// "[12,34]" and "[3,1]".
		StringBuilder id = new StringBuilder("[" + mInfoModel.getId());
		StringBuilder versin = new StringBuilder("[" + mInfoModel.getVersion());
		if (mInfoModel.getTijian() != null) {
			id.append("," + mInfoModel.getTijian().getId());
			versin.append("," + mInfoModel.getTijian().getVersion());
		}
		id.append("]");
		versin.append("]");
		try {
			JSONStringer stringer;
			// isCoercion true sends coercionCancel=true instead of a reason code. The only caller
			// in this class passes false, so requests carry reason.
			if (isCoercion) {
				// JSONStringer writes a StringBuilder as a quoted string, so the result looks like
				// {"id":"[12,34]","isStatus":false,"version":"[3,1]","reason":2}, with the lists
				// sent as text.
				stringer = new JSONStringer().object().key("id").value(id)
						.key("isStatus").value(isStatus).key("version")
						.value(versin).key("coercionCancel").value(true)
						.endObject();
			} else {
				stringer = new JSONStringer().object().key("id").value(id)
						.key("isStatus").value(isStatus).key("version")
						.value(versin).key("reason").value(reason)
						.endObject();
			}

			json = stringer.toString();
		} catch (JSONException e) {
			// On a JSON error the method logs and returns the empty string it started with, and
			// cancelBooking still posts it.
			AppLogger.error(getClassName(), "json数组组装出错" + e.toString());
		}
		AppLogger.error(getClassName(), "initJson()=" + json);
		return json;
	}

	/**
	 * 取消原因
	 *
	 */
	public class CancelReason {
		String reason;
		int isSelect;

		public String getReason() {
			return reason;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}

		public int getIsSelect() {
			return isSelect;
		}

		public void setIsSelect(int isSelect) {
			this.isSelect = isSelect;
		}

		@Override
		public String toString() {
			return "CancelReason [reason=" + reason + ", isSelect=" + isSelect
					+ "]";
		}

	}

}
