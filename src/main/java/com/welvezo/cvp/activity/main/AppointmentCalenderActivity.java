/*
 * Drives the vaccination booking screen for one child: it resolves the child id, fetches the
 * user's credits and the list of vaccination companies, and makes the first returned company the
 * current site. checkLocation then either asks the user to change site or starts a chain of posts,
 * queryWorkers then queryVaccreServeDate, whose bookable dates fill the month grid for a window of
 * slotState months starting at today's month. Tapping a bookable day fetches its time slots, which
 * the morning and afternoon tabs filter from newdata1 into newdata. The two-entry flag list (day
 * chosen, slot chosen) enables next_step, whose confirmation posts the booking and then opens the
 * appointment detail.
 */
package com.welvezo.cvp.activity.main;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.AppController;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.PermissionRequester;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.profile.MyApptDetailActivity;
import com.welvezo.cvp.activity.remind.RecentPlaceActivity;
import com.welvezo.cvp.activity.remind.RemindBabyActivity;
import com.welvezo.cvp.adapter.AppointDateAdapter;
import com.welvezo.cvp.adapter.AppointmentCalendarAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.AppointmentCalenderAdapterDataModel;
import com.welvezo.cvp.entity.AppointmentCalenderModel;
import com.welvezo.cvp.entity.ApptResultInfoModel;
import com.welvezo.cvp.entity.CityRegionsList;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.RegionList;
import com.welvezo.cvp.entity.VacLocationModel;
import com.welvezo.cvp.entity.VaccreServeInfo1;
import com.welvezo.cvp.entity.WorkModel;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.manager.AppValueUtil;
import com.welvezo.cvp.map.VacLocationMap;
import com.welvezo.cvp.util.CalendarUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.ButtonEnabler;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.schedule.WorkModeHelper;
import com.welvezo.cvp.widget.DeleteGroupDialog;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.GridViewForScrollView;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 *
 * @describe 预约接种
 *
 */
public class AppointmentCalenderActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnClickListener {

	/**
	 * Set by loadChildId only for a real-name verified baby; otherwise it stays null, and the
	 * string concatenations that send it turn it into the text null.
	 */
	private String childId;
	/**
	 * Displayed year and month (month runs 1 to 12, parsed without padding); changed by
	 * switchMonth_new and reset to today by initCalendarDate.
	 */
	private int year;
	private int month;
	/**
	 * Today's day of month; the day picked in the grid is a separate local variable in the item
	 * click handler.
	 */
	private int day;
	private TextView tv_month;
	private GridView gridView;
	private LinearLayout btn_next_month;
	private LinearLayout btn_prev_month;
	private Button next_step;
	private WorkModeHelper monthSchedule;
	private GestureDetector gestureDetector = null;
	private WorkModel workModel;
	private List<WorkModel> workers = new ArrayList<WorkModel>();
	/**
	 * Today's year and month, the fixed base against which calcMonthStatus measures the browsing
	 * window.
	 */
	private int currentYear;
	private int currentMonth;
	/**
	 * Day entries of the displayed month only, rebuilt from listData by fillDayData each time the
	 * month changes.
	 */
	private List<AppointmentCalenderAdapterDataModel> list1 = new ArrayList<AppointmentCalenderAdapterDataModel>();
	/**
	 * Number of months, counting today's month, the user may browse; 1 until the bookable dates
	 * arrive, then 3.
	 */
	private int slotState = 1;
	private static String TAG = "AppointmentCalenderActivity";
	private GridViewForScrollView gv_listview;
	private AppointDateAdapter apAdapter;// 接种时段适配器
	private List<VaccreServeInfo1> newdata = new ArrayList<VaccreServeInfo1>();// 当前上/下午的时段
	private List<VaccreServeInfo1> newdata1 = new ArrayList<VaccreServeInfo1>();// 当天全部时段
	/**
	 * True when the afternoon tab is selected; filterSlotsByPeriod uses it to pick which slots
	 * reach newdata.
	 */
	private boolean isNoon = false;
	/**
	 * Index 0 marks a chosen day and index 1 a chosen slot; ButtonEnabler derives next_step's
	 * state from the whole list.
	 */
	private List<Boolean> flag = new ArrayList<Boolean>();// 流程完成状态
	private int flagCount = 2;
	private TextView tv1;
	private TextView tv2;
	private ScrollView sv;
	/**
	 * Gate for month switching; set true in initCalendarDate and again once the bookable dates are
	 * loaded.
	 */
	private Boolean hasFinished;
	/**
	 * Every company returned by queryCompanyForInoculation, handed to RecentPlaceActivity so the
	 * user can pick another site; entries are appended, never cleared here.
	 */
	private List<VacLocationModel> mVacLocationModel = new ArrayList<>();
	private List<CityRegionsList> mCityList = new ArrayList<>();
	/**
	 * Credit balance as text, null until parseIntegral succeeds; a day tap compares it with the
	 * base sum and re-queries it if it cannot be parsed.
	 */
	private String credits;
	private ImageView img_map;
	private TextView company_name;
	private LinearLayout ll_change;
	/**
	 * Site whose checks govern day taps; replaced by the first returned company or by the site
	 * chosen in RecentPlaceActivity.
	 */
	private VacLocationModel mLocationModel = new VacLocationModel();
	/**
	 * Bookable dates of the current company across all months, as returned by getVaccreServeDate;
	 * fillDayData cuts the displayed month out of it.
	 */
	private List<AppointmentCalenderModel> listData = new ArrayList<AppointmentCalenderModel>();
	private AppointmentCalendarAdapter cAdapter;

	/**
	 *
	 * @desc 计算使用GridView的高度
	 */
	public static void fitGridViewHeight(GridView gridView, int itemHeight) {

		// Without an adapter there are no cells to measure, so the height is left unchanged.
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		Class<? extends GridView> aClass = gridView.getClass();
		int columnCounts = 0;
		int horizontalSpacing = 0;
		try {
			// 获取列数
			Field mRequestedColumnWidth = aClass.getDeclaredField("mRequestedNumColumns");
			mRequestedColumnWidth.setAccessible(true);
			columnCounts = (int) mRequestedColumnWidth.get(gridView);
			// 获取列之间的间距
			Field mRequestedHorizontalSpacing = aClass.getDeclaredField("mRequestedHorizontalSpacing");
			mRequestedHorizontalSpacing.setAccessible(true);
			horizontalSpacing = (int) mRequestedHorizontalSpacing.get(gridView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 获取 item 的总行数
		int size = (adapter.getCount() % columnCounts) > 0 ? (adapter.getCount() / columnCounts + 1)
				: (adapter.getCount() / columnCounts);

		// 累加每行的高度，即每个 item 的高度
		int height = 0;
		// Measures one sample item per row, taking adapter positions 0 to size minus 1, so all
		// rows are treated as equal in height.
		for (int i = 0; i < size; i++) {
			View listItem = adapter.getView(i, null, gridView);
			// Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so each item reports its
			// natural height.
			listItem.measure(0, 0);
			height += listItem.getMeasuredHeight();
		}

		// 给 gridView 设置最终的 layoutParams
		android.view.ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
		// Total is the row heights plus the extra itemHeight plus one spacing per gap between
		// rows, e.g. 5 rows of 100px with spacing 2 and itemHeight 3 give 500 + 3 + 8 = 511.
		layoutParams.height = height + itemHeight + horizontalSpacing * (size - 1);
		gridView.setLayoutParams(layoutParams);
	}

	/**
	 * 获取界面布局id
	 */

	@Override
	public int getLayoutId() {
		return R.layout.activity_appoint_calender;
	}

	private void loadChildId() {
		int babyCur;
		MyBabyExt myBabyExt = null;
		// A babyCur extra of -1, or none at all, means no baby was chosen by index, so the current
		// baby is used.
		if (getIntent().getIntExtra("babyCur", -1) != -1) {
			babyCur = getIntent().getIntExtra("babyCur", -1);
			myBabyExt = MainFragment.getBabyByIndex(context, babyCur);
		} else {
			myBabyExt = MainFragment.getCurrentBaby(context);
		}
		// 判断是否实名成功
		if (myBabyExt != null) {
			// Only a baby whose fgReal is 1 gets its trimmed id stored; any other baby leaves
			// childId unset.
			if (myBabyExt.getFgReal() == 1) {
				String s = myBabyExt.getBaby().getId().trim();
				try {
					childId = s;
				} catch (Exception e) {
					AppLogger.info(TAG, "childId解析错误");
				}
			}
		}
	}

	@Override
	public void initViews() {

		this.showTitle("预约接种");
		// Must run before loadInoculationCompany, which sends childId in its request body.
		loadChildId();
		// Sets year and month to today, which the calendar adapter and the month title below read.
		initCalendarDate();
		// Started early because a day tap refuses to select until credits holds a number.
		queryUserIntegral();
		img_map = (ImageView) this.findViewById(R.id.iv_map_location);
		company_name = (TextView) this.findViewById(R.id.tv_hospital_name);
		ll_change = (LinearLayout) this.findViewById(R.id.ll_change);
		// 初始化日历的显示数据
		gridView = (GridView) findViewById(R.id.gridview);
		cAdapter = new AppointmentCalendarAdapter(context, year, month);
		// Three -1 values mean no day is selected yet.
		cAdapter.setSelectedDate(-1, -1, -1);
		gridView.setAdapter(cAdapter);

		fitGridViewHeight(gridView, DensityUtil.dp2px(context, 1));

		tv_month = (TextView) findViewById(R.id.tv_month);
		btn_next_month = (LinearLayout) findViewById(R.id.btn_next_month);
		btn_prev_month = (LinearLayout) findViewById(R.id.btn_prev_month);
		// Needs tv_month, both month buttons and cAdapter assigned first.
		updateMonthView(year, month);

		tv1 = (TextView) this.findViewById(R.id.tv_morning);
		tv2 = (TextView) this.findViewById(R.id.tv_afternoon);

		// Clears any appointment time interval left in the shared controller from an earlier
		// booking.
		appController.setApptTimeInterval("");
		gv_listview = (GridViewForScrollView) this.findViewById(R.id.elv_appoint_date);
		next_step = (Button) this.findViewById(R.id.next_step);

		// 初始化流程
		for (int n = 0; n < flagCount; n++) {
			flag.add(false);
		}

		ButtonEnabler.updateButtonStateIgnoreBg(flag, next_step);

		apAdapter = new AppointDateAdapter(context, newdata);
		gv_listview.setAdapter(apAdapter);
		gv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 只有剩余名额大于0的时段可以选中
				if (apAdapter != null
						&& (apAdapter.getServeInfo(position).getCount() != null
								&& !apAdapter.getServeInfo(position).getCount().isEmpty()
								&& 0 < Integer.parseInt(apAdapter.getServeInfo(position).getCount()))) {
					apAdapter.setSelectedPosition(position);
					apAdapter.notifyDataSetChanged();

					// 改变流程
					if (flag.size() > 1) {
						flag.set(1, true);
						ButtonEnabler.updateButtonStateIgnoreBg(flag, next_step);
					}

				}
			}
		});

		sv = (ScrollView) this.findViewById(R.id.sv_root);
		// Starts the page at the top; scrollToView later moves it down once slots arrive.
		sv.smoothScrollTo(0, 0);
		// Starts the site lookup, which through checkLocation leads to the worker and date
		// queries.
		this.loadInoculationCompany();
		// Location permission is requested for the map and site screens reached from here.
		PermissionRequester.requestPermissions(this, "android.permission.ACCESS_FINE_LOCATION");
	}

	/**
	 * 获取接种公司对象
	 */
	private void loadInoculationCompany() {
		AppLogger.error("queryCompanyForInoculation", "queryCompanyForInoculation");
		Map<String, String> paramMap = new HashMap<String, String>();
		// The child id is sent as userId; an unset id is sent as the text null.
		paramMap.put("userId", "" + childId);
		String jsonStr = new Gson().toJson(paramMap);
		AppLogger.info(TAG, "jsonStr : " + jsonStr);
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/company/queryCompanyForInoculation", jsonStr,
			new MyAsyncHttpResponseHandler(context, "/company/queryCompanyForInoculation", jsonStr) {

			@Override
			public void onStart() {
				AppLogger.error(TAG, "post is Starting");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody2) {
				AppLogger.error("queryCompanyForInoculation","Success queryCompanyForInoculation:" + new String(responseBody2));
				String responce = new String(responseBody2);
				if (TextTool.isNotEmpty(responce)) {
					ApiCallResult<Object> ret = ApiManagerUtil.getCommonApiResult(AppointmentCalenderActivity.this.context, responce);
					if (ret.isSuccess()) {
						JSONArray jsonArray;
						try {
							JSONObject obj = new JSONObject(ret.getDataString());
							// Each regionlist entry becomes a CityRegionsList with its regions
							// parsed by Gson; the result feeds the site picker.
							jsonArray = new JSONArray(obj.getString("regionlist"));
							for (int i = 0; i < jsonArray.length(); i++) {
								CityRegionsList cityRegionsList = new CityRegionsList();
								JSONObject obj1 = jsonArray.getJSONObject(i);
								cityRegionsList.setCityId(obj1.getString("cityId"));
								cityRegionsList.setCityName(obj1.getString("cityName"));
								JSONArray regions = new JSONArray(obj1.getString("regions"));
								List<RegionList> regionLists = new Gson().fromJson(regions.toString(),new TypeToken<List<RegionList>>() {}.getType());
								cityRegionsList.setRegionLists(regionLists);
								mCityList.add(cityRegionsList);
							}
							// The companies sit in a nested data object of the response, read as a
							// second JSON level.
							AppLogger.error("getCompanyId", "obj.data:" + obj.getString("data"));
							VacLocationModel model = null;
							obj = new JSONObject(obj.getString("data"));
							jsonArray = new JSONArray(obj.getString("company"));
							// Every company is kept for the picker, and the first one becomes the
							// default site.
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									String jsonStr = jsonArray.optString(i);
									VacLocationModel vm = new Gson().fromJson(jsonStr,new TypeToken<VacLocationModel>() {}.getType());
									mVacLocationModel.add(vm);
								}
								model = new Gson().fromJson(jsonArray.optString(0),new TypeToken<VacLocationModel>() {}.getType());
								if (model != null) {
									mLocationModel = model;
									// Only a named company is shown, stored in the controller and
									// saved under a key made of vacLocationModel plus childId.
									if (model.getName() != null && !model.getName().equals("")) {
										company_name.setText(model.getName());
										appController.setVacLocationModel(model);
										model.setMyRegionIdLocalHost(0L);
										PrefsUtil.putString(AppointmentCalenderActivity.this.context,"vacLocationModel" + childId,AppUtil.toJson(model));
									}
								}
							}
							// Runs even when no company came back, in which case model is null and
							// the user is asked to set a site.
							checkLocation(model, 0);
						} catch (JSONException e) {
							AppLogger.error(getClassName(), "行政区域信息解析失败:" + e.toString());
						}
					}
				} else {
					AppLogger.error(TAG, "resqonce is null");
				}
			}
		});
	}

	@Override
	public void initData() {
		gridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Feeds grid touches to the gesture detector so a horizontal fling can change the
				// month.
				return gestureDetector.onTouchEvent(event);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				try {
					// A day is selectable only when credits reach the base sum, e.g. credits 5
					// against a base of 10 shows the not-enough toast.
					if (Integer.parseInt(credits) < AppValueUtil.getBaseSum0(AppointmentCalenderActivity.this)) {
						DialogUtil.showToastRes(AppointmentCalenderActivity.this, R.string.credits_not_enough);
						return;
					}
				} catch (Exception e) {
					// credits is null or not a number (the query has not answered or failed), so
					// it is fetched again and the tap is dropped.
					queryUserIntegral();
					return;
				}
				// Status 1 marks a day with a schedule; taps on other cells do nothing.
				if (cAdapter.getStatus(position) == 1) { // 只能选中现有排班的日期

					// A site marked out of hospital only accepts local children, so the warning
					// dialog replaces selection.
					if (mLocationModel != null && "out of hospital".equals(mLocationModel.getCommets())) {
						checkLocation(mLocationModel, 1);
					} else {
						// Clears the old slot choice because the slots about to load belong to the
						// new day.
						apAdapter.setSelectedPosition(-1);
						Intent i = new Intent();
						int day = cAdapter.dayOfCell(position);
						// Date sent to the server: full year, two-digit month and two-digit day
						// joined by dashes.
						String dpayra = String.format("%d-%02d-%02d", year, month, day);
						cAdapter.setSelectedDate(year, month, day);
						cAdapter.notifyDataSetChanged();
						// Re-fits the grid, since the selection redraw may change cell heights.
						fitGridViewHeight(gridView, DensityUtil.dp2px(context, 1));
						// The worker model is stored by queryWorkers; without it no slots can be
						// queried.
						workModel = appController.getWorkModel();
						if (workModel != null) {
							queryCanBooking("" + workModel.getCompanyId(), dpayra);
						} else {
							AppLogger.error(getClassName(), "initView:信息不够 ");
						}
						// 改变流程
						if (flag.size() > 0) {
							flag.set(0, true);
							ButtonEnabler.updateButtonStateIgnoreBg(flag, next_step);
						}
					}
				}
			}
		});

		btn_next_month.setOnClickListener(this);
		btn_prev_month.setOnClickListener(this);
		img_map.setOnClickListener(this);
		company_name.setOnClickListener(this);
		ll_change.setOnClickListener(this);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		next_step.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2, the code the site picker returns with a District extra, is handled;
		// the request code is not checked.
		if (resultCode == 2) {
			VacLocationModel t = (VacLocationModel) data.getSerializableExtra("District");
			if (t != null) {
				mLocationModel = t;
				company_name.setText(t.getName());
				appController.setVacLocationModel(t);
				// Resets to today's month and clears all date and slot lists before loading the
				// new site's data; slotState keeps its value.
				initCalendarDate();
				cAdapter.setSelectedDate(-1, -1, -1);
				// Setting the adapter again makes the grid rebuild its cells for the reset month.
				gridView.setAdapter(cAdapter);
				// Status 0 checks that the new site offers booking; if it does, the worker and
				// date chain runs again.
				checkLocation(t, 0);
				apAdapter.notifyDataSetChanged();
				fitGridViewHeight(gridView, DensityUtil.dp2px(activity, 1));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.next_step:
				String company = company_name.getText().toString();
				String date = cAdapter.getSelectedDate();
				int position = apAdapter.getSelectedPosition();

				// Checks run in screen order: site, then day, then slot, stopping at the first
				// missing one with a toast.
				if (company.isEmpty()) {
					DialogUtil.showToastWithDuration(this, "请选择接种医院");
					return;
				}
				if (date == null) {
					DialogUtil.showToastWithDuration(this, "请选择接种日期");
					return;
				}

				if (position == -1) {
					DialogUtil.showToastWithDuration(this, "请选择接种时间");
					return;
				}
				final DeleteGroupDialog dialog = new DeleteGroupDialog(this);
				dialog.setConfirmAction(new Runnable() {

					@Override
					public void run() {
						// The slot is sent as start and end joined by a dash; buildBookingJson
						// splits it there and rejoins it with a tilde.
						bookVaccine(date, newdata.get(position).getStartTime()+"-"+newdata.get(position).getEndTime());
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			case R.id.iv_map_location:
			case R.id.tv_hospital_name:
				VacLocationModel vacLocationModel = appController.getVacLocationModel();
				Intent maps = new Intent(this, VacLocationMap.class);
				maps.putExtra("VacLocation", vacLocationModel);
				startActivity(maps);
				break;
			case R.id.ll_change:
				openRecentPlace();
				break;
			case R.id.btn_prev_month:
				// Month change invalidates both choices, so both steps reset and next_step is
				// disabled.
				switchMonth_new(true);
				// 改变流程
				for (int i = 0; i < flag.size(); i++) {
					flag.set(i, false);
				}
				ButtonEnabler.updateButtonStateIgnoreBg(flag, next_step);
				break;
			case R.id.btn_next_month:
				switchMonth_new(false);
				// 改变流程
				for (int i = 0; i < flag.size(); i++) {
					flag.set(i, false);
				}
				ButtonEnabler.updateButtonStateIgnoreBg(flag, next_step);
				break;
			case R.id.tv_morning:
				// Acts only when the tab actually changes, refiltering the slots and dropping the
				// selection because positions now refer to a different list.
				if (isNoon == true) {
					isNoon = false;
					tv1.setBackgroundResource(R.drawable.sel_noon);
					tv2.setBackgroundResource(R.drawable.unsel_noon);
					tv1.setTextColor(0xff333333);
					tv2.setTextColor(0xff999999);
					filterSlotsByPeriod(isNoon);
					apAdapter.setSelectedPosition(-1);
					apAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.tv_afternoon:
				if (isNoon == false) {
					isNoon = true;
					tv1.setBackgroundResource(R.drawable.unsel_noon);
					tv2.setBackgroundResource(R.drawable.sel_noon);
					tv2.setTextColor(0xff333333);
					tv1.setTextColor(0xff999999);
					filterSlotsByPeriod(isNoon);
					apAdapter.notifyDataSetChanged();
					apAdapter.setSelectedPosition(-1);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 跳转到更换接种地点
	 */
	private void openRecentPlace() {
		VacLocationModel vm = appController.getVacLocationModel();
		Intent i = new Intent(AppointmentCalenderActivity.this, RecentPlaceActivity.class);
		// A site without a name is treated as no site, so the picker starts at region 0.
		if (vm != null && (vm.getName() == null || vm.getName().isEmpty())) {
			vm = null;
		}
		if (vm != null) {
			i.putExtra("regionId", vm.getRegionId());
		} else {
			i.putExtra("regionId", 0);
		}
		i.putExtra("childId", childId);
		// Both lists are ArrayLists, which lets them travel as Serializable extras.
		i.putExtra("cityList", (Serializable) mCityList);
		i.putExtra("mVacLocationModel", (Serializable) mVacLocationModel);
		// Request code 2; the result arrives in onActivityResult.
		startActivityForResult(i, 2);
	}

	/**
	 * 设置滑动事件
	 */
	@Override
	public boolean onDown(MotionEvent e) {

		// Returning false on down keeps ordinary taps working as item clicks.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean ret = false;
		AppLogger.error(TAG, "e1.getX() - e2.getX():" + (e1.getX() - e2.getX()));
		// A leftward swipe of more than 120px moves to the next month, and only when
		// calcMonthStatus allows forward (bit 0x02).
		if (e1.getX() - e2.getX() > 120) {
			AppLogger.error(TAG, "向左滑动");
			// 向左滑动
			int ret_flip = calcMonthStatus(year, month);
			AppLogger.info("btn_prev_month", "ret" + ret_flip + "ret&0x01:" + (ret_flip & 0x01));
			if ((ret_flip & 0x02) != 0x0) {
				switchMonth_new(false);
			}
			ret = true;
		} else if (e1.getX() - e2.getX() < -120) {
			AppLogger.error(TAG, "向右滑动");
			// 向右滑动
			int ret_flip = calcMonthStatus(year, month);
			AppLogger.info("btn_prev_month", "ret" + ret_flip + "ret&0x01:" + (ret_flip & 0x01));
			if ((ret_flip & 0x01) != 0x0) {
				switchMonth_new(true);
			}
			ret = true;
		} else if (Math.abs(e1.getX() - e2.getX()) > 20) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 初始化日历界面数据
	 */

	private void initCalendarDate() {
		isNoon = false;
		hasFinished = true;
		listData.clear();
		newdata.clear();
		newdata1.clear();
		list1.clear();
		workers.clear();
		Date date = new Date();
		// Unpadded pattern, so splitting on dashes gives plain numbers such as 3 rather than 03
		// for the month.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		String currentDate = sdf.format(date);
		year = Integer.parseInt(currentDate.split("-")[0]);
		month = Integer.parseInt(currentDate.split("-")[1]);
		currentYear = year;
		currentMonth = month;
		day = Integer.parseInt(currentDate.split("-")[2]);
		AppLogger.error(TAG, "currentDate :" + currentDate);
		AppLogger.error(TAG, "year_c :" + year);
		AppLogger.error(TAG, "month_c :" + month);
		AppLogger.error(TAG, "day_c :" + day);
		AppLogger.error(TAG, "first_day_of_week = " + new CalendarUtil().getFirstDayOfWeek(year, month));
		// The activity serves as both context and listener; each reset creates a new detector.
		gestureDetector = new GestureDetector(this);
	}

	/**
	 *
	 * @desc 查询可以选择的接种日期
	 */
	private void queryWorkers() {
		// Returns null when no site is set, after a toast.
		String jsonString = buildWorkerQueryJson(false);
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/worker/query", jsonString, new MyAsyncHttpResponseHandler(context,"/worker/query", jsonString) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String successParam = new String(responseBody);
					if (TextTool.isNotEmpty(successParam)) {
						AppLogger.error(getClassName(), "successParam:" + successParam);
						ApiCallResult<Object> mApiCallResult = ApiManagerUtil.getCommonApiResult(AppointmentCalenderActivity.this.context, successParam);
						JSONArray obj1;
						try {
							JSONObject obj = new JSONObject(mApiCallResult.getDataString());
							obj1 = obj.getJSONArray("data");
							// Replaces the worker list; if parsing fails the previous list stays.
							workers = new Gson().fromJson(obj1.toString(),new TypeToken<List<WorkModel>>() {}.getType());
						} catch (JSONException e) {
							AppLogger.error(getClassName(), "运转方式:" + e.toString());
						}
						// 查询可以选择的接种日期
						if (workers.size() > 0) {
							workModel = workers.get(0);
							appController.setWorkModel(workModel);
							monthSchedule = new WorkModeHelper(workModel, year, month);
						}
						// Bookable dates are fetched after workers both on success and on failure,
						// so the calendar still fills when the worker query fails.
						queryVaccreServeDate();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (responseBody != null) {
						String param = new String(responseBody);
						AppLogger.error(getClassName(), "param" + param);
					}
					if (error != null) {
						String param2 = error.toString();
						AppLogger.error(getClassName(), "param2" + param2);
						DialogUtil.showToast(AppointmentCalenderActivity.this.context, "网络加载失败", 0);
					}
					queryVaccreServeDate();
				}

			});
	}

	/**
	 *
	 * @desc 初始化请求接口参数
	 */
	private String buildWorkerQueryJson(boolean isApp) {
		String jsonString = null;
		VacLocationModel vacLocationModel = appController.getVacLocationModel();
		if (vacLocationModel != null) {
			try {
				// The site id is converted to int by going through its string form.
				int companyId = Integer.valueOf("" + vacLocationModel.getId());
				// isApp adds an isApp true field; the only call here passes false.
				if (isApp) {
					jsonString = new JSONStringer().object().key("companyId").value(companyId).key("isApp").value(true).endObject().toString();
				} else {
					jsonString = new JSONStringer().object().key("companyId").value(companyId).endObject().toString();
				}
				AppLogger.error(getClassName(), "init json " + jsonString);
			} catch (JSONException e) {
				AppLogger.error(getClassName(), "initJson:" + e.toString());
			}
		} else {
			AppLogger.error(getClassName(), "还没选择接种地点");
			DialogUtil.showToast(this.context, "还没选择接种地点", 0);
		}
		return jsonString;
	}

	/****************************** 切换月份相关方法 ****************************************************************/

	/**
	 *
	 * @desc 更新月视图
	 */
	private void updateMonthView(int year, int month) {
		// The adapter needs the month set explicitly before it redraws its cells.
		cAdapter.setMonth(year, month); // 必须手动重新设置当前月
		tv_month.setText(year + "年" + month + "月");
		int ret = calcMonthStatus(year, month);
		AppLogger.info("btn_prev_month", "ret" + ret + "ret&0x01:" + (ret & 0x01));
		if ((ret & 0x01) == 0x0) {
			btn_prev_month.setVisibility(View.VISIBLE);
		} else {
			btn_prev_month.setVisibility(View.VISIBLE);
		}
		if ((ret & 0x02) == 0x0) {
			btn_prev_month.setVisibility(View.VISIBLE);
		} else {
			btn_next_month.setVisibility(View.VISIBLE);
		}
	}

	/**
	 *
	 * @desc 计算翻月按钮状态：0x01 可向前翻月，0x02 可向后翻月
	 */
	private int calcMonthStatus(int year, int month) {
		// Bit 0x01 allows going back and bit 0x02 going forward, within slotState months from
		// today. With currentMonth 5 and slotState 3: month 5 gives 0x02, month 6 gives 0x03,
		// month 7 gives 0x01. Across the new year, with currentMonth 11, month 12 gives 0x03 and
		// next January 0x01 (11 + 2 > 13 fails). A month in an earlier year gives 0x02.
		int ret = 0x01;
		if (currentYear < year) { // 目标月在下一年
			if (currentMonth + slotState - 1 > (month + 12)) {
				ret = 0x03;
			}
		} else if (currentYear == year) {
			if (currentMonth >= month) {
				ret = (slotState == 1 ? 0x00 : 0x02);
			} else if (currentMonth + slotState - 1 > month) {
				ret = 0x03;
			}
		} else {
			ret = 0x02;
		}
		return ret;
	}

	private void loadMonthAppointments(int year, int month) {
		// A new helper is built for each displayed month from the current worker, which may still
		// be null.
		monthSchedule = new WorkModeHelper(workModel, year, month);

		// Month key is year and two-digit month, matched as a prefix of each date.
		fillDayData(list1, String.format("%d-%02d", year, month));
		// 加载接种月份
		if (list1 != null && list1.size() > 0)
			cAdapter.setAppointments(list1);
	}

	/**
	 * 月份切换
	 */
	private void switchMonth_new(boolean prev_month) {
		// Blocks switching until the current load has finished.
		if (hasFinished) {
			AppLogger.error(getClassName(), "switchMonth:数据加载完毕可以点击");
			if (prev_month) {
				// Months wrap at the year edge, e.g. previous from month 1 gives month 12 of the
				// previous year.
				if (month != 1) {
					month = month - 1;
				} else {
					month = 12;
					year = year - 1;
				}
			} else {
				if (month != 12) {
					month = month + 1;
				} else {
					month = 1;
					year = year + 1;
				}
			}
			// 更新视图
			updateMonthView(year, month);
			loadMonthAppointments(year, month);
			// Clears the day and slot choices and both slot lists, since they belonged to the old
			// month.
			apAdapter.setSelectedPosition(-1);
			cAdapter.setSelectedDate(-1, -1, -1);
			newdata.clear();
			newdata1.clear();
			apAdapter.notifyDataSetChanged();
			fitGridViewHeight(gridView, DensityUtil.dp2px(context, 1));
		} else {
			AppLogger.error(getClassName(), "switchMonth:数据未加载完毕不可以点击");
		}
	}

	/**
	 *
	 * @desc 查询用户接种开通月份和接种月日期
	 */

	private void queryVaccreServeDate() {
		Map<String, String> paramMap = new HashMap<String, String>();
		VacLocationModel vm = appController.getVacLocationModel();
		if (vm == null) {
			DialogUtil.showToast(context, "还没选择接种地点", 0);
		} else {
			// Sent as the text form of the site id.
			paramMap.put("companyId", "" + vm.getId());
			String jsonStr = new Gson().toJson(paramMap);
			InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/systemUtil/getVaccreServeDate", jsonStr,
				new MyAsyncHttpResponseHandler(context, "/systemUtil/getVaccreServeDate", jsonStr) {

				@Override
				public void onStart() {
					AppLogger.info(TAG, "post is Starting");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					AppLogger.info(TAG,"Success" + new String(responseBody));
					String responce = new String(responseBody);
					if (TextTool.isNotEmpty(responce)) {
						ApiCallResult<Object> mApiCallResult = ApiManagerUtil.getCommonApiResult(AppointmentCalenderActivity.this.context, responce);
						if (mApiCallResult.isSuccess()) {
							// Closes the loading dialog once the dates arrive.
							DialogManager.dismissCurrent();
							JSONArray obj1;
							try {
								JSONObject obj = new JSONObject(mApiCallResult.getDataString());
								obj1 = obj.getJSONArray("data");
								listData = new Gson().fromJson(obj1.toString(),new TypeToken<List<AppointmentCalenderModel>>() {}.getType());
								// Widens the browsing window from one month to three now that
								// dates are known.
								slotState = 3;// 可预约的期限
								// Recomputes the month state with the new window before filling
								// the grid.
								updateMonthView(year, month);
								// 加载接种月份
								loadMonthAppointments(year, month);
								hasFinished = true;
								fitGridViewHeight(gridView, DensityUtil.dp2px(activity, 1));
								AppLogger.info(getClassName(),"dayAppointment : " + listData.toString());
							} catch (Exception e) {
								AppLogger.error(getClassName(),"dayAppointment erro"+ e.getMessage());
							}
						}
					} else {
						AppLogger.error(TAG, "resqonce is null");
						DialogManager.dismissCurrent();
					}
				}
			});
		}
	}

	/***
	 * 根据返回的约种信息获取当前月份的可约种日期
	 */
	private void fillDayData(List<AppointmentCalenderAdapterDataModel> list2, String dayParam) {
		list2.clear();
		for (AppointmentCalenderModel data : listData) {
			if (data != null) {
				// Dates are expected to start with year and two-digit month and carry the day from
				// character 8, e.g. an ending of 07 gives day 7.
				if (data.getDate().startsWith(dayParam)) {
					AppointmentCalenderAdapterDataModel adapterModel = new AppointmentCalenderAdapterDataModel();
					adapterModel.setDay(Integer.parseInt(data.getDate().substring(8)));
					adapterModel.setIsstatus(data.getIsstatus());
					list2.add(adapterModel);
				}
			} else {
				// 遇到空项时，若已收集到本月数据则停止
				if (!list2.isEmpty()) {
					break;
				}
			}
		}
	}

	/** A failed slot query empties the slots and their selection and says so. */
	private void showNoSlots() {
		newdata1.clear();
		newdata.clear();
		apAdapter.setSelectedPosition(-1);
		apAdapter.notifyDataSetChanged();
		DialogUtil.showToast(context, "网络加载失败", 0);
	}

	/**
	 * 带参数查询可预约的时间
	 */
	private void queryCanBooking(String companyId, String date) {
		String jsonString = buildCanBookingJson(companyId, date);
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/worker/queryCanBooking", jsonString, new MyAsyncHttpResponseHandler(context, "/worker/queryCanBooking", jsonString) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String successString = new String(responseBody);
					AppLogger.error(getClassName(), "getServerInfo:onSuccess:successString = " + successString);
					ApiCallResult<Object> mApiCallResult = ApiManagerUtil.getCommonApiResult(AppointmentCalenderActivity.this.context, successString);
					// Only error code 0 is handled; any other code leaves the current slots on
					// screen.
					if (mApiCallResult.getErrorCode() == 0) {
						try {
							JSONObject obj = new JSONObject(mApiCallResult.getDataString());
							JSONObject array = obj.getJSONObject("data");
							// Slots sit under data.vaccreServeInfo3 of the response.
							JSONArray obj1 = array.getJSONArray("vaccreServeInfo3");
							if (obj1 != null) {
								// Fills newdata1 with all of the day's slots, filters the current
								// tab into newdata, redraws and scrolls the slots into view.
								parseSlots(obj1);
								filterSlotsByPeriod(isNoon);
								apAdapter.notifyDataSetChanged();
								scrollToView(sv, gridView);
							}
						} catch (Exception e) {
							AppLogger.error(getClassName(), "queryCanBooking:" + e.toString());
							showNoSlots();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (error != null) {
						AppLogger.error(getClassName(), "queryCanBooking:" + error.toString());
					}
					showNoSlots();
				}
			});
	}

	/**
	 * 获取上下午的数据
	 *
	 * @param obj1
	 */
	private void parseSlots(JSONArray obj1) {
		AppLogger.info("getMorning", "mJsonArray.length():" + obj1.length());
		// A malformed entry stops the loop silently, keeping the slots parsed before it.
		newdata1.clear();
		try {
			for (int i = 0; i < obj1.length(); i++) {
				JSONObject obj2 = (JSONObject) obj1.get(i);
				// 获取接种时段及接种人数
				VaccreServeInfo1 dat = new VaccreServeInfo1();
				// Each slot needs start_time, end_time and count fields; count stays text and is
				// parsed at selection.
				dat.setStartTime(obj2.getString("start_time"));
				dat.setEndTime(obj2.getString("end_time"));
				dat.setCount(obj2.getString("count"));
				newdata1.add(dat);
			}
		} catch (Exception e) {

		}
	}

	private void filterSlotsByPeriod(boolean afternoon) {
		newdata.clear();
		for (VaccreServeInfo1 s : newdata1) {
			AppLogger.info("getMorning", "dat.getStartTime():" + s.getStartTime());
			if(afternoon){
				// Times are compared as text, which orders correctly for zero-padded 24-hour
				// values: 08:30 is morning and 14:00 afternoon, while a slot starting exactly at
				// 12:00 lands in neither tab.
				if(s.getStartTime().compareTo("12:00") > 0){
					newdata.add(s);
				}
			}else{
				if(s.getStartTime().compareTo("12:00") < 0){
					newdata.add(s);
				}
			}
		}
	}

	/**
	 * 拼装请求接口参数，可预约日期
	 */
	private String buildCanBookingJson(String companyId, String date) {
		// Falls back to an empty JSON object if building fails; companyId goes out as text here.
		String jsonString = "{}";
		try {
			jsonString = new JSONStringer().object().key("companyId").value(companyId)
				.key("date").value(date).endObject().toString();
		} catch (JSONException e) {
			AppLogger.error(getClassName(), "initJson:jsonString:" + jsonString);
		}
		AppLogger.error(getClassName(), "initJson:jsonString = " + jsonString);
		return jsonString;
	}

	/**
	 * 拼装请求接口参数
	 */

	private String buildBookingJson(String date, String bespeakTime) {
		String jsonString = "";
		String startTime = "";
		String endTime = "";
		String[] time1 = null;
		try {
			String userId = childId;
			// A slot such as 08:00-08:30 splits into start and end, sent as 08:00~08:30.
			time1 = bespeakTime.split("-");
			startTime = time1[0] != null ? time1[0] : startTime;
			endTime = time1[1] != null ? time1[1] : endTime;
			int companyId = Integer.valueOf("" + appController.getVacLocationModel().getId());
			jsonString = new JSONStringer().object().key("userId").value("" + userId).key("date").value(date).key("bespeakTime").value(startTime + "~" + endTime)
				.key("companyId").value("" + companyId).endObject().toString();
		} catch (JSONException e) {
			AppLogger.info(getClassName(), "json数组组装出错" + e.toString());
		}
		return jsonString;
	}

	/**
	 *
	 * @desc 查询用户积分
	 */
	private void queryUserIntegral() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// The body is an empty JSON object.
		String jsonStr = new Gson().toJson(paramMap);
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/staffinfo/queryUserIntegral", jsonStr,
			new com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler(context, "/staffinfo/queryUserIntegral", jsonStr, false) {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed call may still carry a parsed result, from which credits are read.
				super.onFailure(statusCode, headers, responseBody, error);
				if (this.getApiCallResult() != null) {
					parseIntegral(this.getApiCallResult().getDataString());
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String responce = new String(responseBody);
				if (TextTool.isNotEmpty(responce)) {
					ApiCallResult<Object> ret = ApiManagerUtil.getCommonApiResult(AppointmentCalenderActivity.this.context, responce);
					if (ret.isSuccess()) {
						parseIntegral(ret.getDataString());
					}
				}
			}
		});
	}

	/**
	 * 数据解析
	 */
	private void parseIntegral(String dataString) {
		try {
			// Credits sit at data, first array element, integral field; e.g. a data list holding
			// one object with integral 30 sets credits to 30.
			JSONObject obj = new JSONObject(dataString);
			String data = obj.getString("data");
			JSONArray array = new JSONArray(data);
			String data0 = array.optString(0);
			JSONObject obj2 = new JSONObject(data0);
			String credits = obj2.getString("integral");
			if (credits != null) {
				this.credits = credits;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void bookVaccine(String date, String bespeakTime) {
		String jsonString = buildBookingJson(date, bespeakTime);
		if (jsonString != null) {
			InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/vaccreServe/booking", jsonString, new MyAsyncHttpResponseHandler(context, "/vaccreServe/booking", jsonString) {
					@Override
					public void onStart() {
						// Shows the loading dialog and blocks repeat taps while the booking is
						// pending.
						DialogManager.showLoading(AppointmentCalenderActivity.this.context, "预约中...");
						next_step.setClickable(false);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody2) {
						String param2 = new String(responseBody2);
						AppLogger.error(getClassName(), "agreeVacButton:successString = " + param2);
						ApiCallResult<Object> mApiCallResult = ApiManagerUtil.getCommonApiResult(AppointmentCalenderActivity.this.context, param2);
						AppLogger.error(getClassName(), "agreeVacButton:mApiCallResult = " + mApiCallResult.toString());
						// Error code 0 means the server accepted the request; its message, or a
						// fallback text, is shown as a tip.
						if (mApiCallResult.getErrorCode() == 0) {
							AppLogger.error(getClassName(), "onSuccess " + DateUtil.formatNow("yyyy-MM-dd  HH:mm:ss"));
							if (TextTool.isNotEmpty(mApiCallResult.getMsg())) {
								DialogManager.showTipAndDismiss(mApiCallResult.getMsg());
							} else {
								AppLogger.info(getClassName(), "AsyncHttpResponseHandler:onSuccess:msg is null");
								DialogManager.showTipAndDismiss("预约无响应");
							}
							// A non-empty data string holds the new appointment records, each
							// copied field by field into ApptResultInfoModel.
							if (mApiCallResult.getDataString() != null && !mApiCallResult.getDataString().equals("")) {
								// 最新预约信息
								List<ApptResultInfoModel> list = new ArrayList<ApptResultInfoModel>();
								JSONArray jArray;
								JSONObject obj1;
								try {
									obj1 = new JSONObject(mApiCallResult.getDataString());
									jArray = obj1.getJSONArray("data");
									// 添加数据
									for (int i = 0; i < jArray.length(); i++) {
										ApptResultInfoModel model = new ApptResultInfoModel();
										obj1 = jArray.getJSONObject(i);
										model.setId(obj1.getString("id"));
										model.setCode(obj1.getString("code"));
										model.setEndtime1(obj1.getString("endtime1"));
										model.setIscompelte(obj1.getBoolean("iscompelte"));
										model.setIsstatus(obj1.getBoolean("isstatus"));
										model.setName(obj1.getString("name"));
										model.setStarttime1(obj1.getString("starttime1"));
										model.setBabyName(obj1.getString("babyName"));
										model.setCreatedate(obj1.getString("createdate"));
										model.setVersion(obj1.getString("version"));
										list.add(model);
									}
									AppLogger.info(TAG, "initJsonData.list.size()" + list.size());
									AppLogger.info(TAG, "initJsonData.vaccineInfoModels" + list.toString());
								} catch (JSONException e) {
									AppLogger.error(TAG, "initJsonData解析数据出错：" + e.toString());
								}
								AppLogger.info(getClassName(), "list" + list.size());
								// Navigates only when at least one record came back and the result
								// reports success; next_step stays unclickable on this path.
								if (list.size() > 0 && mApiCallResult.isSuccess()) {
									// Tells the reminder screen to reload and closes any open
									// detail screen so only the new one is shown.
									RemindBabyActivity.needRefresh = true;
									AppController.finishActivity(MyApptDetailActivity.class);// 关闭已打开的预约详情界面
									PrefsUtil.putString(AppointmentCalenderActivity.this.context, "getNoticeTime", "");
									final Intent intent = new Intent(AppointmentCalenderActivity.this.context, MyApptDetailActivity.class);
									// The first record is the one passed to the detail screen.
									intent.putExtra(MyApptDetailActivity.extraEncodeInfo, (Serializable) list.get(0));
									Handler handler = new Handler();
									// Waits 2000 ms so the tip stays readable, then opens the
									// detail and closes this screen.
									handler.postDelayed(new Runnable() {
										public void run() {
											AppLogger.info(getClassName(), "agreeVacButton:延时跳转2s");
											startActivity(intent);
											finish();
										}
									}, 2000);
								}
							}
						} else {
							DialogManager.showTipAndDismiss(mApiCallResult.getMsg());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						String failuereString = error.toString();
						AppLogger.error(getClassName(), "agreeVacButton:failuereString = " + failuereString);
						// Unblocks next_step so the user can retry.
						next_step.setClickable(true);
						DialogManager.showTipAndDismiss(failuereString);
					}
				});
		}
	}

	private void scrollToView(final ScrollView scrollView, final View targetView) {
		Handler handler = new Handler();
        // Posted so it runs after the pending layout pass has given the views their positions.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 获取目标View在ScrollView中的位置
                if (scrollView != null && targetView != null) {
                    // Target is the view's top relative to the scroll view's top plus 48dp, e.g.
                    // top 400px, scroll top 0 and 48dp at density 3 give 544px.
                    int targetY = targetView.getTop() - scrollView.getTop() + DensityUtil.dp2px(activity, 48);
                    // 滚动到目标View的位置
                    if (targetY < 0) {
                        targetY = 0;
                    }
                    // Scrolls only downward, never back up past where the user already is.
                    if (scrollView.getScrollY() < targetY) {
                        scrollView.scrollTo(0, targetY);
                    }
                }
            }
        });
	}

	/**
	 * 检验接种医院状态,0 初次加载检验 1 非初次加载检验
	 */
	private void checkLocation(VacLocationModel data, int status) {
		if (data != null){
		String tips = "";
		boolean problem = false;
			// Status 0 checks whether the site offers booking at all; status 1 checks whether it
			// only serves local children.
			if(status == 0){
				//初次设置接种单位
				if(!data.getIsVaccreServe()){
					tips = "该院暂未开通预约请更换其他医院";
					problem = true;
				}
			}else if(("out of hospital").equals(data.getCommets())){
				//手动设置接种单位
				tips = "该院只接受本辖区内儿童预约";
				problem = true;
			}
			if(problem){
				// Either problem shows a dialog whose change button opens the site picker; no data
				// is queried for this site.
				DialogUtil.showStyledDialog(this.context, tips,"取消", "更换", true, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openRecentPlace();
					}
				},"yyjz");
			}else{
				 // No problem found, so the worker and bookable date chain starts.
				 queryWorkers();
			}

		}else{
			// No site at all: the user is asked to set one through the picker.
			DialogUtil.showStyledDialog(this.context, "请设置接种单位", "取消", "更换", true, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openRecentPlace();
				}
			},"yyjz");
		}
	}
}
