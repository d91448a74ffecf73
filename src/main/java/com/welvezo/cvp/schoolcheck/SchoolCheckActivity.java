/*
 * Lets a parent pick the purpose of a vaccination-certificate check (kindergarten entry, school
 * entry or going abroad), then the region, school category and school that purpose needs, and
 * passes the collected data to CheckModifyActivity. At start and each time a purpose is picked,
 * requestCheck posts the baby and the current choices to the checkInoculationBefore endpoint.
 * resultHandler then either rebuilds the form through showResult(null) and resetForm, or shows the
 * server's HTML message in the WebView and turns the button into a shortcut to RemindBabyActivity.
 * The FriendGroupLayout header shows the current baby, lets the user switch babies (which clears
 * every selection) and upload a new background. Choices are shared through fields: entranceType
 * and schoolTypeIndex index fixed lookup arrays, areaId and schoolId come back through
 * onActivityResult, and stepCompleted holds one flag per visible step.
 */
package com.welvezo.cvp.schoolcheck;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.welvezo.cvp.BackgroundUpdateTool;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.profile.BabySettingActivity;
import com.welvezo.cvp.activity.remind.RemindBabyActivity;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.Baby;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.RegionList;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.BaseListAdapter;
import com.welvezo.cvp.util.ButtonEnabler;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.ViewHolder;
import com.welvezo.cvp.util.ViewUtils;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.asynchttp.UploadTaskUtil;
import com.welvezo.cvp.util.image.PicturePicker;
import com.welvezo.cvp.util.image.PicturePopupWindow;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.FriendGroupLayout;
import com.welvezo.cvp.widget.WishPopWindow3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查验接种证Activity
 */
public class SchoolCheckActivity extends BaseActivity implements View.OnClickListener {
	// 进入方式
	private int entranceType = 0;// 0: 入园，1: 入学，2：出国
	// 区域对应的Id
	private long areaId = 0;
	/**
	 * Set from the result of request 10 and cleared when a new school category is picked; sent to
	 * the server and to CheckModifyActivity only for entrance types 0 and 1.
	 */
	private String schoolId;
	/**
	 * Index into the typeSchool table {6, 1, 3} used when opening SchoolSelListActivity: 0 right
	 * after a purpose is picked, then 1 or 2 after the first or second category option.
	 */
	private int schoolTypeIndex = 0;
	/**
	 * Indexed by curBabyIndex and by the "curBaby" preference, which loadBabyList clamps to its
	 * size.
	 */
	private ArrayList<MyBabyExt> babyList;

	/**
	 * refreshBabyInfo, onClick and requestCheck dereference this without a null check, so it must
	 * be set before any of them runs.
	 */
	private MyBabyExt currentBaby;
	private FriendGroupLayout friendGroupLayout;
	private WishPopWindow3 babyPopWindow;
	private int curBabyIndex = 0;
	private boolean babyLoaded = false;

	/**
	 * Created on the first background click; onActivityResult lets it consume results before the
	 * region and school cases are tested.
	 */
	private PicturePicker imagePicker = null;
	private User user;
	/**
	 * Stays "0" unless the current baby is a real one (fgReal 1).
	 */
	private String childId = "0";
	/**
	 * Filled together with parentPhone and address from a successful check response and forwarded
	 * to CheckModifyActivity; they keep their old values if that response fails to parse.
	 */
	private String parentName = "";
	private String address = "";
	private String parentPhone = "";

	private PicturePopupWindow photoPopWindow = null;
	private List<String> babyNames = new ArrayList<String>();

	private LinearLayout rootLayout;
	private LinearLayout functionLayout;// 目的
	private TextView functionText;
	private LinearLayout areaLayout;// 区域
	private TextView areaText;
	private TextView areaMsgText;
	private LinearLayout kindLayout;// 种类
	private TextView kindText;
	private TextView kindMsgText;
	private LinearLayout nameLayout;// 学校名称
	private TextView schoolNameText;
	private TextView nameMsgText;
	/**
	 * Replaced on every showOptionPopup call, so callers show it only after that call returns.
	 */
	private PopupWindow popupWindow;
	private Button nextStepButton;

	private WebView webView;

	/**
	 * Row positions highlighted in the purpose and category lists; -1 means no category row is
	 * highlighted yet.
	 */
	private int functionSelected = 0;
	private int kindSelected = -1;

	/**
	 * One flag per visible step, rebuilt by resetForm: two for kindergarten (area, school), three
	 * for school entry (area, category, school), none for going abroad.
	 */
	private List<Boolean> stepCompleted = new ArrayList<Boolean>();
	private int stepCount = 3;

	@Override
	public int getLayoutId() {
		return R.layout.activity_school_check;
	}

	@Override
	public void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		functionLayout = (LinearLayout) findViewById(R.id.ll_function);
		functionText = (TextView) findViewById(R.id.tv_function);
		areaLayout = (LinearLayout) findViewById(R.id.ll_area);
		areaText = (TextView) findViewById(R.id.tv_area);
		areaMsgText = (TextView) findViewById(R.id.tv_area_msg);
		kindLayout = (LinearLayout) findViewById(R.id.ll_kind);
		kindText = (TextView) findViewById(R.id.tv_kind);
		kindMsgText = (TextView) findViewById(R.id.tv_kind_msg);
		nameLayout = (LinearLayout) findViewById(R.id.ll_name);
		schoolNameText = (TextView) findViewById(R.id.tv_name_school);
		nameMsgText = (TextView) findViewById(R.id.tv_name_msg);
		nextStepButton = (Button) findViewById(R.id.next_step);
		friendGroupLayout = (FriendGroupLayout) findViewById(R.id.fgl_backgroup);
		webView = (WebView) findViewById(R.id.webView);

		// The purpose label is still empty here, so the dependent rows stay hidden until resetForm
		// shows the ones the chosen purpose needs.
		if (functionText.getText().toString().isEmpty()) {
			areaLayout.setVisibility(View.GONE);
			kindLayout.setVisibility(View.GONE);
			nameLayout.setVisibility(View.GONE);

		}

		// 设置Icon栏目
		TitleBarUtil.setTitle(activity, "查验接种证");
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Fills babyNames, which showBabyPicker later offers as the picker's items.
		MainFragment.syncBabyNames(babyNames, this);
	}

	/**
	 * A non-null result is the server's message for error code -99 and replaces the form; null
	 * means the check passed, so the form for the current entranceType is rebuilt.
	 */
	private void showResult(String result) {
		if (result != null) {
			// The order matters: "&amp;" is dropped before the other replacements, so
			// "&amp;lt;p&amp;gt;" becomes "lt;pgt;" and then "<p>". Any entity still carrying its
			// "&" keeps it, so "&lt;" turns into "&<".
			String re = result.replaceAll("&amp;", "").replaceAll("quot;", "\"").replaceAll("lt;", "<").replaceAll("gt;", ">");
			webView.loadDataWithBaseURL(null, re, "text/html", "utf-8", null);
			// Zero is a fully transparent ARGB colour, so the page background shows through the
			// WebView.
			webView.setBackgroundColor(0);
			webView.setVisibility(View.VISIBLE);
			areaLayout.setVisibility(View.GONE);
			kindLayout.setVisibility(View.GONE);
			nameLayout.setVisibility(View.GONE);
			// onClick tests this label with endsWith, so from here the button opens the booking
			// screen instead of validating the form.
			nextStepButton.setText("立即预约");
		} else {
			webView.setVisibility(View.GONE);
			nextStepButton.setText("确  定");

			resetForm();
		}

	}

	@Override
	public void afterInitViews() {
		// Only a starting value; loadBabyList replaces it whenever the baby list is not empty.
		currentBaby = MainFragment.getCurrentBaby(context);
		loadBabyList();

		user = PrefsUtil.getUser(context);
		if (user != null) {
			AppLogger.info(getClassName(), "user = " + user.toString());
		}
		if (currentBaby != null) {
			AppLogger.info(getClassName(), "mybaby = " + currentBaby.toString());
			// Only real babies carry a usable id; other babies leave childId at "0".
			if (currentBaby.getFgReal() == 1) {
				// 真实宝宝
				String id = currentBaby.getBaby().getId();
				id = id.trim();

				try {

					childId = id;
					AppLogger.info(getClassName(), "initView():childId:" + childId);
				} catch (Exception e) {
					AppLogger.info("SchoolCheckActivity", "childId解析错误");
				}
			}
		}
		// Clears all selections and hides the form before the first check request is sent.
		refreshBabyInfo();
		friendGroupLayout.refreshImages();
		friendGroupLayout.setListenerAvatar(new FriendGroupLayout.AvatarListener() {
			@Override
			public void onAvatarClick() {
				showBabyPicker();
			}
		});
		friendGroupLayout.setListenerBackgroud(new FriendGroupLayout.BackgroundListener() {
			@Override
			public void onBackgroundClick() {
				// The picker and its popup are built once and reused on later clicks.
				if (imagePicker == null) {
					imagePicker = new PicturePicker(activity, 800);
				}
				if (photoPopWindow == null) {
					photoPopWindow = new PicturePopupWindow(activity, imagePicker.clickListener);
				}
				imagePicker.setPopup(photoPopWindow);
				photoPopWindow.showAtLocation((View) activity.findViewById(R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});
		// entranceType is still 0, so this first request checks kindergarten entry; the label is
		// set right away, while the response arrives later and shows the matching rows.
		requestCheck(true);
		functionText.setText("入园");
	}

	@Override
	public void afterInitData() {
		super.afterInitData();
	}

	private void loadBabyList() {
		babyList = new ArrayList<MyBabyExt>();
		babyList.clear();
		// The list is refilled from scratch, so a stale saved index is possible: with a saved
		// "curBaby" of 3 and two babies, index 0 is used.
		MainFragment.refillBabyList(context, babyList);
		if (!babyList.isEmpty()) {
			int savedIndex = PrefsUtil.getIntOrZero(context, "curBaby");
			curBabyIndex = savedIndex >= babyList.size() ? 0 : savedIndex;
			selectBaby(curBabyIndex);
		}
	}

	/**
	 * Reads curBabyIndex, not the index argument, so callers set that field first; an out-of-range
	 * index is logged and currentBaby is left unchanged.
	 */
	private void selectBaby(int index) {
		try {
			currentBaby = babyList.get(curBabyIndex);
		} catch (Exception e) {
			AppLogger.info("SchoolCheckActivity", "childId解析错误");
		}

	}

	private void showBabyPicker() {
		if (babyPopWindow == null) {
			babyPopWindow = new WishPopWindow3();
			babyPopWindow.setShowAddButton(false);
		}
		// The picker opens on the saved preference index rather than curBabyIndex, which can
		// differ after loadBabyList has clamped it.
		int savedIndex = PrefsUtil.getIntOrZero(context, "curBaby");
		babyPopWindow.setSelectedIndex(savedIndex);
		babyPopWindow.setItems(context, babyNames, new WishPopWindow3.OnItemSelectListener() {
			@Override
			public void onItemSelected(int index) {
				curBabyIndex = index;
				selectBaby(curBabyIndex);
				PrefsUtil.putInt(context, "curBaby", curBabyIndex);
				PrefsUtil.putBoolean(context, "babyChange", true);
				String id = currentBaby.getBaby().getId();
				childId = id;
				refreshBabyInfo();
			}
		}, null);
		babyPopWindow.setTitle("请选择宝宝");
		babyPopWindow.show(getSupportFragmentManager(), "pop");
	}

	/**
	 * Rebuilds the header from currentBaby and clears every selection; stepCompleted,
	 * entranceType, areaId and schoolId are not reset here.
	 */
	private void refreshBabyInfo() {
		// 头像
		String url = null;
		// Only real babies show their own image; otherwise url stays null and the gender default
		// is used.
		if (currentBaby.getFgReal() == 1) {
			url = currentBaby.getBaby().getImageUrl();
		}
		// Gender "2" selects the girl avatar, any other value the boy avatar.
		if (currentBaby.getBaby().getGender().equals("2")) {
			friendGroupLayout.setDefaultAvatar(R.drawable.baby_girl);
		} else {
			friendGroupLayout.setDefaultAvatar(R.drawable.baby_boy);
		}
		friendGroupLayout.setUrlBackgroupd(PrefsUtil.getUser(context).getUserInfo().getBabyBackgroud());
		friendGroupLayout.setUrlAvatar(url);
		friendGroupLayout.setName(currentBaby.getBaby().getName());
		friendGroupLayout.setAge(BabySettingActivity.formatAge(currentBaby.getBaby().getBirthDate()));
		friendGroupLayout.refreshImages();

		// 重置选择
		functionText.setText("");
		areaText.setText("");
		kindText.setText("");
		schoolNameText.setText("");
		areaLayout.setVisibility(View.GONE);
		kindLayout.setVisibility(View.GONE);
		nameLayout.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		nextStepButton.setText("确  定");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker gets first chance at every result; only when it declines are the region and
		// school cases checked.
		if (imagePicker == null || !imagePicker.onActivityResult(requestCode, resultCode, data, context)) {
			// This branch tests the result code, not the request code: code 2 carries a "District"
			// extra with the chosen region.
			if (resultCode == 2) {
				RegionList mDistrict = (RegionList) data.getSerializableExtra("District");
				AppLogger.info("Valacation", "mDistrict:" + mDistrict);
				if (mDistrict != null) {
					areaText.setText(mDistrict.getName());
					// A new region invalidates the chosen school's name.
					schoolNameText.setText("");
					// parseLong throws NumberFormatException if the region id is not a plain
					// decimal number.
					areaId = Long.parseLong(mDistrict.getId());
				}

				// Flag 0 is the area step; the size check covers the empty list that resetForm
				// builds for going abroad.
				if (stepCompleted.size() > 0) {
					stepCompleted.set(0, true);
					ButtonEnabler.updateButtonState(stepCompleted, nextStepButton);
				}
			} else if (resultCode == RESULT_OK) {
				// Request 10 is the school list opened from the name row; any other OK result
				// still marks a step below.
				if (requestCode == 10) {
					schoolNameText.setText(data.getStringExtra("name"));
					schoolId = data.getStringExtra("id");
				}
				// The school step is the last flag: index 2 when three steps exist (school entry),
				// index 1 when two exist (kindergarten).
				if (stepCompleted.size() > 2) {
					stepCompleted.set(2, true);
					ButtonEnabler.updateButtonState(stepCompleted, nextStepButton);
				} else if (stepCompleted.size() > 1) {
					stepCompleted.set(1, true);
					ButtonEnabler.updateButtonState(stepCompleted, nextStepButton);
				}
			}
		} else {
			// The picked image is shown at once, then uploaded; the upload reply reaches
			// resultHandler.
			friendGroupLayout.setBackgroudImage(imagePicker.bitmap);
			UploadTaskUtil.uploadPic(imagePicker.photoPath, resultHandler, context);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initData() {

		// Clicks from all five views land in onClick.
		functionLayout.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		kindLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
	}

	// 验证目的对应的entrance参数值
	private int[] entrances = new int[] { 1, 2, 3, 4 };

	@Override
	public void onClick(View v) {
		// currentBaby must be set before any click, since this runs before the switch.
		Baby baby = currentBaby.getBaby();
		switch (v.getId()) {

		case R.id.next_step:
			// The label was set by showResult when the server returned a message instead of
			// passing the check.
			if (nextStepButton.getText().toString().endsWith("立即预约")) {
				finish();
				startActivity(new Intent(context, RemindBabyActivity.class));
			} else {
				if (functionText.getText().toString().isEmpty()) {
					DialogUtil.showToastWithDuration(context, "请选择验证目的");
					return;
				}

				String schoolName = "";
				// Type 0 needs area and school, type 1 also a category; going abroad (2) needs
				// nothing beyond the purpose.
				if (entranceType == 0) {
					schoolName = schoolNameText.getText().toString().trim();
					if (areaText.getText().toString().isEmpty()) {
						DialogUtil.showToastWithDuration(context, "请选择所在区域");
						return;
					}
					if (schoolName.isEmpty()) {
						DialogUtil.showToastWithDuration(context, "请选择学校名称");
						return;
					}

				} else if (entranceType == 1) {
					schoolName = schoolNameText.getText().toString().trim();
					if (areaText.getText().toString().isEmpty()) {
						DialogUtil.showToastWithDuration(context, "请选择所在区域");
						return;
					} else if (kindText.getText().toString().isEmpty()) {
						DialogUtil.showToastWithDuration(context, "请选择学校类别");
						return;
					} else if (schoolName.isEmpty()) {
						DialogUtil.showToastWithDuration(context, "请选择学校名称");
						return;
					}

				}
				Intent checkModifyIntent = new Intent(this, CheckModifyActivity.class);
				checkModifyIntent.putExtra("babyId", baby.getId());
				checkModifyIntent.putExtra("babyName", baby.getName());
				checkModifyIntent.putExtra("parentName", parentName);
				checkModifyIntent.putExtra("parentPhone", parentPhone);
				checkModifyIntent.putExtra("address", address);
				// Going abroad sends empty school fields instead of any earlier selection.
				if (entranceType == 0 || entranceType == 1) {
					checkModifyIntent.putExtra("schoolId", schoolId);
					checkModifyIntent.putExtra("schoolName", schoolName);
				} else {
					checkModifyIntent.putExtra("schoolId", "");
					checkModifyIntent.putExtra("schoolName", "");
				}

				// entrances maps the purpose index to the server code: going abroad (index 2)
				// sends 3.
				checkModifyIntent.putExtra("entrance", entrances[entranceType]);
				startActivity(checkModifyIntent);
			}
			break;
		case R.id.ll_name:
			if (areaText.getText().toString().isEmpty()) {
				DialogUtil.showToastWithDuration(context, "请先选择区域");
				return;
			} else if (entranceType == 1 && kindText.getText().toString().isEmpty()) {
				DialogUtil.showToastWithDuration(context, "请先选择学校类别");
				return;
			}

			// areaId stays 0 until a region result arrives, and then the click does nothing.
			if (areaId != 0) {
				Intent intent = new Intent(this, SchoolSelListActivity.class);
				// Example: primary school is option 0, so schoolTypeIndex is 1 and typeSchool is
				// 1; middle school gives 3; kindergarten gives 6.
				intent.putExtra("typeSchool", new int[] { 6, 1, 3 }[schoolTypeIndex]);
				intent.putExtra("areaId", areaId);
				startActivityForResult(intent, 10);
			}

			break;

		case R.id.ll_area:

			// Region selection exists only for kindergarten and school entry; request 2 is handled
			// by the result-code-2 branch of onActivityResult.
			if (entranceType == 0 || entranceType == 1) {
				Intent intent = new Intent(this, SchoolRegionActivity.class);
				intent.putExtra("entrance", entrances[entranceType]);
				intent.putExtra("childId", baby.getId());
				AppLogger.info("SchoolCheckActivity", "childId put = " + baby.getId());
				startActivityForResult(intent, 2);
			}
			break;
		case R.id.ll_kind:
			// Categories apply only to school entry; the current label decides which option starts
			// checked.
			if (entranceType == 1) {

				List<OptionItem> optionItems = new ArrayList<OptionItem>();
				String k = kindText.getText().toString();
				if (k.equals("小学")) {
					optionItems.add(new OptionItem("小学", true));
				} else {
					optionItems.add(new OptionItem("小学", false));
				}
				if (k.equals("中学")) {
					optionItems.add(new OptionItem("中学", true));
				} else {
					optionItems.add(new OptionItem("中学", false));
				}

				// showOptionPopup creates popupWindow, so it must run before showAtLocation.
				showOptionPopup(optionItems, kindText, 2);
				popupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
			}

			break;
		case R.id.ll_function:

			// The three checked flags only decide which option the click handler applies; the
			// visible highlight comes from functionSelected.
			List<OptionItem> optionItems = new ArrayList<OptionItem>();
			String function = kindText.getText().toString();
			if (function.equals("入园")) {
				optionItems.add(new OptionItem("入园", true));
			} else {
				optionItems.add(new OptionItem("入园", true));
			}
			if (function.equals("入学")) {
				optionItems.add(new OptionItem("入学", true));
			} else {
				optionItems.add(new OptionItem("入学", false));
			}
			if (function.equals("出国")) {
				optionItems.add(new OptionItem("出国", true));
			} else {
				optionItems.add(new OptionItem("出国", false));
			}

			showOptionPopup(optionItems, functionText, 1);
			popupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * A label plus the checked flag that the click handler uses to find the option to apply.
	 */
	class OptionItem {
		String label;
		boolean checked;

		public OptionItem(String label, boolean checked) {
			this.label = label;
			this.checked = checked;
		}

		public String getLabel() {
			return label;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}

	/**
	 * type 1 lists purposes and highlights functionSelected; any other type lists categories and
	 * highlights kindSelected; tv is the label that receives the choice.
	 */
	private void showOptionPopup(final List<OptionItem> options, final TextView tv, final int type) {
		int w = ScreenUtil.getScreenWidth(context);
		int marginLeftRight = DensityUtil.dp2px(context, 80.0f);
		// The popup is the screen width less 80dp, converted to pixels by DensityUtil.dp2px.
		w = w - marginLeftRight;

		View appointPopover = getLayoutInflater().inflate(R.layout.ppw_check_function, null);
		// The last argument makes the popup focusable, so it takes input while shown.
		popupWindow = new PopupWindow(appointPopover, w, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ListView lv = (ListView) appointPopover.findViewById(R.id.lv_ppw_myappt_cancel);
		final BaseListAdapter<OptionItem> adapter = new BaseListAdapter<SchoolCheckActivity.OptionItem>(context, options, R.layout.adapter_ppw_function) {
			@Override
			public void convert(ViewHolder viewHolder, OptionItem item) {

			}

			@Override
			public void convert(ViewHolder viewHolder, OptionItem item, int position) {
				FrameLayout flLayout = (FrameLayout) viewHolder.findView(R.id.fl_choose_item);
				// Only the first and last rows get rounded backgrounds; a one-item list would get
				// only the top one.
				if (position == 0) {// 第一项
					flLayout.setBackgroundResource(R.drawable.list_view_item_selector_top);
				} else if (position == options.size() - 1) {// 最后一项
					flLayout.setBackgroundResource(R.drawable.list_view_item_selector_bottom);
				}
				if (type == 1) {
					if (functionSelected == position) {
						viewHolder.setTextAndColor(R.id.tv_adapter_ppw_appt_content, item.getLabel(), SchoolCheckActivity.this.context.getResources().getColor(R.color.app_theme_green_color));
						ImageView iv = (ImageView) viewHolder.findView(R.id.iv_adapter_ppw_appt_icon);
						iv.setVisibility(View.VISIBLE);
						viewHolder.setImageRes(R.id.iv_adapter_ppw_appt_icon, R.drawable.icon_exchage_select);

					} else {
						viewHolder.setTextAndColor(R.id.tv_adapter_ppw_appt_content, item.getLabel(), SchoolCheckActivity.this.context.getResources().getColor(R.color.textNewGray));
						ImageView iv = (ImageView) viewHolder.findView(R.id.iv_adapter_ppw_appt_icon);
						iv.setVisibility(View.INVISIBLE);
						viewHolder.setImageRes(R.id.iv_adapter_ppw_appt_icon, R.drawable.icon_exchage_select);

					}
				} else {
					if (kindSelected == position) {
						viewHolder.setTextAndColor(R.id.tv_adapter_ppw_appt_content, item.getLabel(), SchoolCheckActivity.this.context.getResources().getColor(R.color.app_theme_green_color));
						ImageView iv = (ImageView) viewHolder.findView(R.id.iv_adapter_ppw_appt_icon);
						iv.setVisibility(View.VISIBLE);
						viewHolder.setImageRes(R.id.iv_adapter_ppw_appt_icon, R.drawable.icon_exchage_select);

					} else {
						viewHolder.setTextAndColor(R.id.tv_adapter_ppw_appt_content, item.getLabel(), SchoolCheckActivity.this.context.getResources().getColor(R.color.textNewGray));
						ImageView iv = (ImageView) viewHolder.findView(R.id.iv_adapter_ppw_appt_icon);
						iv.setVisibility(View.INVISIBLE);
						viewHolder.setImageRes(R.id.iv_adapter_ppw_appt_icon, R.drawable.icon_exchage_select);
					}
				}

			}

		};
		lv.setAdapter(adapter);

		TextView sureText = (TextView) appointPopover.findViewById(R.id.tv_ppw_myappt_sure);
		sureText.setVisibility(View.GONE);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

		// 窗口弹出黑色背景
		ViewUtils.setWindowAlpha(activity, 0.4f);
		popupWindow.update();
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				ViewUtils.setWindowAlpha(activity, 1.0f);
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The index is recorded first so the adapter highlights the new row if the list is
				// redrawn.
				if (type == 1) {
					functionSelected = position;
				} else {
					kindSelected = position;
				}

				// Tapping an unchecked option makes it the only checked one; tapping an already
				// checked option leaves the flags as they are.
				if (!options.get(position).isChecked()) {
					for (int i = 0; i < options.size(); i++) {
						if (i == position) {
							options.get(i).setChecked(true);
						} else {
							options.get(i).setChecked(false);
						}
					}
				}
				adapter.setData(options);
				for (int i = 0; i < options.size(); i++) {
					if (options.get(i).isChecked()) {
						tv.setText(options.get(i).getLabel());

						// A new purpose resets the school type and sends a fresh check whose
						// response rebuilds the form for entranceType i.
						if (tv == functionText) {
							schoolTypeIndex = 0;
							entranceType = i;
							popupWindow.dismiss();
							requestCheck(true);

						} else if (tv == kindText) {
							// Example: choosing middle school (i = 1) gives schoolTypeIndex 2; the
							// school name and id are cleared because they belong to the old
							// category.
							schoolTypeIndex = i + 1;
							nameMsgText.setText("选择" + options.get(i).getLabel());
							schoolNameText.setText("");
							schoolId = null;

						}
						break;
					}
				}
				// Flag 1 is the category step for school entry; after a purpose pick this touches
				// the old list, which resetForm later replaces.
				if (stepCompleted.size() > 1) {
					stepCompleted.set(1, true);
					ButtonEnabler.updateButtonState(stepCompleted, nextStepButton);
				}
				popupWindow.dismiss();
			}

		});

		sureText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				for (int i = 0; i < options.size(); i++) {
					if (options.get(i).isChecked()) {
						tv.setText(options.get(i).getLabel());

						if (tv == functionText) {
							schoolTypeIndex = 0;
							entranceType = i;
							popupWindow.dismiss();
							requestCheck(true);

						} else if (tv == kindText) {
							schoolTypeIndex = i + 1;
							schoolNameText.setText("");
						}

						break;
					}
				}

				popupWindow.dismiss();

			}
		});

	}

	// 底部动态更新
	private void resetForm() {
		// Shows the rows the current entranceType needs, clears the typed labels and rebuilds
		// stepCompleted with all flags false before updating the button; areaId and schoolId keep
		// their values.
		if (entranceType == 0) {
			areaLayout.setVisibility(View.VISIBLE);
			kindLayout.setVisibility(View.GONE);
			nameLayout.setVisibility(View.VISIBLE);
			nameMsgText.setText("选择幼儿园");
			stepCount = 2;
		} else if (entranceType == 1) {// 入学界面
			areaLayout.setVisibility(View.VISIBLE);
			kindLayout.setVisibility(View.VISIBLE);
			nameLayout.setVisibility(View.VISIBLE);
			nameMsgText.setText("选择学校");
			stepCount = 3;
		} else {// 出国留学界面
			areaLayout.setVisibility(View.GONE);
			kindLayout.setVisibility(View.GONE);
			nameLayout.setVisibility(View.GONE);
			stepCount = 0;
		}
		areaText.setText("");
		kindText.setText("");
		schoolNameText.setText("");
		// Clearing before refilling keeps the list length equal to stepCount.
		stepCompleted.clear();
		for (int i = 0; i < stepCount; i++) {
			stepCompleted.add(false);
		}
		ButtonEnabler.updateButtonState(stepCompleted, nextStepButton);
	}

	/**
	 * 
	 * 请求接口
	 * 
	 */
	private void requestCheck(final boolean isLoading) {

		// 加载宝宝信息
		Baby baby = currentBaby.getBaby();

		// staffId is the logged-in user's id, and userId is the baby's id.
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("staffId", PrefsUtil.getUser(context).getUserInfo().getId());
		map.put("userId", baby.getId());
		// School fields are sent only when set; right after a purpose pick the name has usually
		// been cleared.
		if (schoolId != null && !schoolId.isEmpty()) {
			map.put("schoolId", schoolId);
		}
		String schoolName = schoolNameText.getText().toString().trim();
		if (schoolName != null && !schoolName.isEmpty()) {
			map.put("schoolName", schoolName);
		}
		// Sent as a string code from entrances, for example "2" for school entry.
		map.put("entrance", entrances[entranceType] + "");
		String postData = new Gson().toJson(map);

		AsyncHttpClient params = new AsyncHttpClient();

		InitAsyncHttp.post(params, context, "/inoculation/" + "checkInoculationBefore", postData, new MyAsyncHttpResponseHandler(context, "/inoculation/checkInoculationBefore", postData) {

			@Override
			public void onStart() {
				AppLogger.info("SchoolCheckActivity", "post is Starting");
				// Only the loading dialog depends on isLoading; the request is the same either
				// way.
				if (isLoading)
					DialogManager.showMessage(context, "加载中...");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				AppLogger.info("SchoolCheckActivity", "onFailure");
				super.onFailure(statusCode, headers, responseBody, error);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The loading dialog is closed before the body is parsed.
				DialogManager.dismissCurrent();
				AppLogger.info("SchoolCheckActivity", "Success" + new String(responseBody));
				String response = new String(responseBody);
				if (TextTool.isNotEmpty(response)) {
					// 获得结果
					ApiCallResult<Object> retArr = ApiManagerUtil.getCommonApiResult(context, response);
					// On success the parent details are read from the nested "data" string, then a
					// null result goes to the handler so the form is rebuilt.
					if (retArr.isSuccess()) {

						JSONObject jso;
						try {
							String jsonString = new JSONObject(retArr.getDataString()).getString("data");
							jso = new JSONObject(jsonString);
							parentName = (String) jso.get("parentName");
							address = (String) jso.get("address");
							parentPhone = (String) jso.get("parentPhone");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Message msg = resultHandler.obtainMessage();
						msg.what = 0;
						msg.obj = null;
						resultHandler.sendMessage(msg);

					} else {
						String failedMsg = null;
						// Error code -99 carries a message that is shown as HTML in place of the
						// form; other errors only open a confirm dialog and leave the screen
						// unchanged.
						if (retArr.getErrorCode() == -99) {
							failedMsg = retArr.getMsg();
							Message msg = resultHandler.obtainMessage();
							msg.what = 0;
							msg.obj = failedMsg;
							resultHandler.sendMessage(msg);
						} else {
							DialogUtil.showConfirmDialog(context, retArr.getMsg());
						}

					}
				}

			}
		});
	}

	/**
	 * 处理返回的结果消息，进行提示操作
	 */
	private Handler resultHandler = new Handler() {
		// Runs on the thread whose looper the handler was created on; what 1000 carries the
		// background-upload reply as a string, what 0 carries the check result for showResult.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:// 背景图片上传完毕
				DialogManager.dismissCurrent();
				String response = (String) msg.obj;
				AppLogger.info("SchoolCheckActivity", response);
				if (TextTool.isNotEmpty(response)) {
					// 获得结果
					ApiCallResult<Object> retArr = ApiManagerUtil.getCommonApiResult(context, response);
					if (retArr.isSuccess()) {
						DialogManager.showTipAndDismiss(retArr.getMsg());
						try {
							// The uploaded image's URL is the first entry of the reply's "files"
							// array and is saved as the baby background with flag 1.
							final JSONObject jso = new JSONObject(retArr.getDataString());
							final JSONArray files = jso.getJSONArray("files");
							String imgUrl = files.getString(0);
							BackgroundUpdateTool.updateBackground(imgUrl, context, 1, null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Shows the image that was just picked again, after the upload succeeds.
						friendGroupLayout.setBackgroudImage(imagePicker.bitmap);
					} else {
						DialogManager.dismissCurrent();
					}
				} else {
					DialogManager.dismissCurrent();
				}
				break;
			// A null obj means the check passed, a string is the server message; this case runs on
			// into default, which only breaks.
			case 0:

				String result = (String) msg.obj;
				showResult(result);

			default:
				break;
			}
		}
	};

}
