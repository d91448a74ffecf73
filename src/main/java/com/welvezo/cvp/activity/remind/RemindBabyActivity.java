/*
 * Drives a baby-vaccination reminder screen: a list header shows the selected baby, its
 * vaccination status and an appointment button, and the list below shows the reminder vaccines.
 * Selecting a baby (reloadBabies, onNewIntent or the next arrow) runs showBaby, then
 * refreshHeader, then queryVaccineWarn. A successful warn reply sets appointStatus and the header
 * panels, then calls loadVaccineData, which fills reminderList from a cached vaccine table or from
 * /vaccineProgram/vaccineProgramByChild. loadAppointments fills appointmentList separately and
 * redraws the header when it returns, and the button text picks the action onAppointClick
 * performs. The requesting flag keeps more than one warn-and-vaccine chain from running at once.
 */
package com.welvezo.cvp.activity.remind;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.AppController;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.HomeActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.VaccineLibActivity;
import com.welvezo.cvp.activity.main.AppointmentCalenderActivity;
import com.welvezo.cvp.activity.profile.AppointmentRequest;
import com.welvezo.cvp.activity.profile.BabySettingActivity;
import com.welvezo.cvp.activity.profile.MyApptDetailActivity;
import com.welvezo.cvp.activity.profile.WebViewFeedBackActivity;
import com.welvezo.cvp.activity.vaccine.intro.VaccineIntroductionActivity;
import com.welvezo.cvp.adapter.VaccineAdapter;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.ApptResultInfoModel;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.entity.VaccControl;
import com.welvezo.cvp.entity.VaccineAmountModel;
import com.welvezo.cvp.entity.VaccineInfoModel;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.SysApplication;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.VaccinePreferences;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.image.PicturePicker;
import com.welvezo.cvp.util.image.PicturePopupWindow;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.HeadBackgroundLayout;
import com.welvezo.dao.VaccineAmountDao;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RemindBabyActivity extends BaseActivity implements OnClickListener {
	private View headView;
	private ListView listView;
	private TextView dateText;
	private Button appointButton;
	private TextView vacNumText;
	private TextView mustDaysText, overdueDaysText, mustMsgText;
	private HeadBackgroundLayout headBackground;
	private LinearLayout mustLayout, overdueLayout, totalLayout;
	private ArrayList<MyBabyExt> babyList;

	/**
	 * vaccineList holds the parsed vaccine table for the current child. reminderList is the list
	 * the adapter shows, and vaccControl refills it from vaccineList and appointStatus.
	 */
	private List<VaccineInfoModel> vaccineList, pendingVaccineList, reminderList;
	private HashMap<String, List<VaccineInfoModel>> vaccineGroups;
	private List<String> vaccineIds, vaccineNames;
	private static String TAG = "RemindBabyActivity";
	/**
	 * Request code checked by buildChildJson; any other value yields an empty body.
	 */
	private static int vaccineProgramRequest = 1;

	private VaccineAdapter vaccineAdapter;
	private int babyIndexExtra;
	private int currentBabyIndex = 0;
	// 从0开始
	private MyBabyExt currentBaby = null;
	// 当前宝宝
	
	private List<ApptResultInfoModel> appointmentList = new ArrayList<ApptResultInfoModel>();
	// 预约列表

	private VaccControl vaccControl = new VaccControl();
	// 接口用变量
	private String childId = "0";
	private Boolean shouldReload = true;
	
	/**
	 * Status code taken from the "p_ok" field of the warn reply. Only its last character is
	 * checked: 0 means due today, 1 due in some days, 2 overdue, 3 all done. It stays empty until
	 * the first warn reply arrives.
	 */
	private String appointStatus = "";
	
	private List<String> babyNameList = new ArrayList<String>();
	
	/**
	 * Static, so other screens can set it; onResume reloads appointments while it is true, and
	 * loadAppointments clears it.
	 */
	public static boolean needRefresh = false;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};

	/**
	 * Rebuilds the baby list when the activity is reused, restores the saved "curBaby" index and
	 * wraps it to 0 if it is past the end, as reloadBabies does.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		AppLogger.error(getClassName(), "onNewIntent");
		babyList.clear();
		MainFragment.refillBabyList(context, babyList);
		if (!babyList.isEmpty()) {
			currentBabyIndex = PrefsUtil.getIntOrZero(context, "curBaby");
			if (currentBabyIndex >= babyList.size()) {
				currentBabyIndex = 0;
			}
			showBaby(currentBabyIndex);
		}
		super.onNewIntent(intent);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_remind_new;
	}

	/**
	 * Only MyApptDetailActivity's cancel result code is handled; other results leave the screen as
	 * it is.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogger.info("setResult", "onActivityResult");
		if(resultCode == MyApptDetailActivity.resultCancelCode){
			AppLogger.info("setResult", "MYAPPT_DETAIL_ACTIVITY_RESULT_CODE");
			// Drops the current baby's appointment from the local list so that refreshHeader no
			// longer finds it and the button offers a new booking.
			appointmentList.remove(findAppointmentIndex(currentBabyIndex));
			showBaby(currentBabyIndex);
		}
	}

	@Override
	public void initViews() {
		babyList = new ArrayList<MyBabyExt>();
		babyIndexExtra = getIntent().getIntExtra(MainFragment.hasApptInfoKey, -1);

		TitleBarUtil.setTitle(activity, "预约接种");
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The header layout is inflated once and added to the list, so every header view is found
		// through headView and not through the activity layout.
		headView = View.inflate(this, R.layout.head_remind_new, null);
		mustDaysText = (TextView) headView.findViewById(R.id.tv_days_must);
		totalLayout = (LinearLayout) headView.findViewById(R.id.ll_vacnum_total);
		mustLayout = (LinearLayout) headView.findViewById(R.id.ll_must);
		overdueLayout = (LinearLayout) headView.findViewById(R.id.ll_yuqi);
		overdueDaysText = (TextView) headView.findViewById(R.id.tv_days_yuqi);
		dateText = (TextView) headView.findViewById(R.id.tv_date);
		mustMsgText = (TextView) headView.findViewById(R.id.tv_days_must_msg);
		jinkuaiText = (TextView) headView.findViewById(R.id.tv_jinkuai);
		vacNumText = (TextView) headView.findViewById(R.id.tv_vacnum);
		appointButton = (Button) headView.findViewById(R.id.btn_appoint);

		listView = (ListView) findViewById(R.id.lv_one_viewpager);
		headBackground = (HeadBackgroundLayout) headView.findViewById(R.id.head_background);

		// Header and footer views are added before setAdapter, as older ListView versions require;
		// the header takes list position 0.
		listView.addHeaderView(headView);

		MainFragment.syncBabyNames(babyNameList, this);

		TitleBarUtil.setRightButtonTextString(activity, "说明").setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, WebViewFeedBackActivity.class);
				intent.putExtra("url", "http://help.example:8081/fit-integration/app-web/v3/guide.html");
				intent.putExtra("from", 100);
				startActivity(intent);
			}
		});

		// Loads babies and, if there are any, starts the first header refresh and warn request.
		reloadBabies();

		vaccineList = new ArrayList<VaccineInfoModel>();
		pendingVaccineList = new ArrayList<VaccineInfoModel>();
		vaccineGroups = new HashMap<String, List<VaccineInfoModel>>();

		vaccineIds = new ArrayList<String>();
		vaccineNames = new ArrayList<String>();
		reminderList = new ArrayList<VaccineInfoModel>();
		
		listView.setDivider(null);
		listView.addFooterView(View.inflate(this, R.layout.foot_list2, null));
		// The adapter keeps a reference to reminderList, so later code refills that same list
		// object and calls notifyDataSetChanged instead of replacing it.
		vaccineAdapter = new VaccineAdapter(context, reminderList);
		listView.setAdapter(vaccineAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Positions are shifted by one for the header view; a tap on the header (0) or the
				// footer (count + 1) gives an index out of range and is ignored.
				if (position - 1 < 0 || position - 1 >= vaccineAdapter.getCount()) {
					return;
				}
				VaccineInfoModel mVaccineInfoModel = (VaccineInfoModel) vaccineAdapter.getItem(position - 1);
				String vaccId = mVaccineInfoModel.getId() + "";
				if (!vaccId.equals("")) {
					// Lookup falls back to getServerVaccineInfoByVaccineBigId. If both miss, a toast is shown
					// and the vaccine info flag is set to -1.
					VaccineAmountModel mVaccineAmountModel = VaccineAmountDao.getServerVaccineInfoByVaccineId(context, vaccId);
					if(mVaccineAmountModel!=null){
						AppLogger.info(getClassName(), "mVaccineAmountModel = " + mVaccineAmountModel.toString());
						Intent intent = new Intent(context, VaccineIntroductionActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable(VaccineLibActivity.ITEM_KEY, mVaccineInfoModel);
						mBundle.putSerializable("AllVaccineTableActivity.VaccineInfoModel", mVaccineAmountModel);
						intent.putExtras(mBundle);
						intent.putExtra("title", "知情同意书");
						intent.putExtra(VaccineLibActivity.FLAG_KEY, 2);
						startActivity(intent);
					}else{
						mVaccineAmountModel=VaccineAmountDao.getServerVaccineInfoByVaccineBigId(RemindBabyActivity.this, vaccId);
						if(mVaccineAmountModel != null){
							AppLogger.info(getClassName(), "mVaccineAmountModel = " + mVaccineAmountModel.toString());
							Intent intent = new Intent(context, VaccineIntroductionActivity.class);
							Bundle mBundle = new Bundle();
							mBundle.putSerializable(VaccineLibActivity.ITEM_KEY, mVaccineInfoModel);
							mBundle.putSerializable("AllVaccineTableActivity.VaccineInfoModel", mVaccineAmountModel);
							intent.putExtras(mBundle);
							intent.putExtra("title", "知情同意书");
							intent.putExtra(VaccineLibActivity.FLAG_KEY, 2);
							startActivity(intent);
						}else{
							AppLogger.info(getClassName(), "拿不到疫苗信息模型");
							DialogUtil.showToast(context, "获取不到疫苗信息", Toast.LENGTH_SHORT);
							VaccinePreferences.setVacInfoFlag(context, -1);
						}
					}
				} else {
					AppLogger.info(getClassName(), "拿不到预约流程的id");
					DialogUtil.showToast(context, "获取不到疫苗信息", Toast.LENGTH_SHORT);
					VaccinePreferences.setVacInfoFlag(context, -1);
				}
			}
		});

		// Appointment loading runs alongside the warn request that reloadBabies may already have
		// started.
		loadAppointments();
		headBackground.refreshImages();
		
		headBackground.setListenerNext(new HeadBackgroundLayout.NextListener() {
			@Override
			public void onNextClick() {
				// Steps to the next baby and wraps at the end; with two babies, index 1 becomes 2
				// and is reset to 0.
				currentBabyIndex++;
				if (currentBabyIndex >= babyList.size()) {
					currentBabyIndex = 0;
				}

				showBaby(currentBabyIndex);
				// Saves the choice under "curBaby", the key that reloadBabies and onNewIntent
				// read, and raises "babyChange" for other screens.
				PrefsUtil.putInt(context, "curBaby", currentBabyIndex);
				PrefsUtil.putBoolean(context, "babyChange", true);
				childId = currentBaby.getBaby().getId();
			}
		});
	}

	/**
	 * Refills babyList in place and picks the saved index, wrapping to 0 if the list has shrunk.
	 * An empty list leaves currentBaby unchanged, so no warn request is sent.
	 */
	private void reloadBabies() {
		if (babyList == null) {
			babyList = new ArrayList<MyBabyExt>();
		}
		babyList.clear();
		MainFragment.refillBabyList(context, babyList);
		if (!babyList.isEmpty()) {
			currentBabyIndex = PrefsUtil.getIntOrZero(context, "curBaby");
			if (currentBabyIndex >= babyList.size()) {
				currentBabyIndex = 0;
			}
			showBaby(currentBabyIndex);
		}
	}

	/**
	 * The baby is read from currentBabyIndex and not from the argument, so callers set that field
	 * first. Any exception, such as an index out of range or a missing baby, is logged and leaves
	 * the header as it was.
	 */
	private void showBaby(int babyIndex) {
		try {
			currentBaby = babyList.get(currentBabyIndex);
			childId = currentBaby.getBaby().getId();

			refreshHeader();

		} catch (Exception e) {
			AppLogger.info(TAG, "childId解析错误");
		}
	}

	private void refreshHeader() {
		String moodUrl = null;
		// The photo URL is used only when getFgReal() is 1; otherwise null is passed and the
		// gender default avatar set below applies.
		if (currentBaby.getFgReal() == 1) {
			moodUrl = currentBaby.getBaby().getImageUrl();
		}
		// Gender "2" selects the girl avatar; any other value, including an unknown one, selects
		// the boy avatar.
		if (currentBaby.getBaby().getGender().equals("2")) {
			headBackground.setDefaultAvatar(R.drawable.baby_girl);
		} else {
			headBackground.setDefaultAvatar(R.drawable.baby_boy);
		}
		headBackground.setUrlAvatar(moodUrl);
		headBackground.setName(currentBaby.getBaby().getName());
		headBackground.setAge(BabySettingActivity.formatAge(currentBaby.getBaby().getBirthDate()));

		User mUser = PrefsUtil.getUser(context);
		// The next arrow appears only when the stored user has more than one baby.
		if (mUser != null && mUser.getBaby().size() > 1) {
			headBackground.showNext();
		}
		
		headBackground.refreshImages();
		
		// A non-timed-out appointment for this baby wins. Without one, the text becomes "book now"
		// unless the status ends with 3, in which case the "back to home" text set by the warn
		// reply stays.
		if(this.hasActiveAppointment(currentBabyIndex)){
			appointButton.setText("查看预约");
		}else if (!appointStatus.endsWith("3")) {
			appointButton.setText("立即预约");
		}

		// Every header redraw asks for fresh warn data; queryVaccineWarn returns at once if a
		// chain is already running.
		queryVaccineWarn();
	}

	/**
	 * Last step of the warn chain, reached only from a successful warn result.
	 */
	private void loadVaccineData() {
		// 缓存的疫苗表属于当前宝宝时直接用缓存，否则走网络
		if (VaccinePreferences.getVaccineTableInfo(context) != null
				&& VaccinePreferences.getChildId(context).equals(childId)) {
			AppLogger.info(getClassName(), "已关联有信息的宝宝");
			loadVaccineFromCache();
			// The cache path makes no request, so no onFinish will clear the flag, and it is
			// cleared here.
			requesting = false;
		} else {
			AppLogger.info(getClassName(), "已关联没有信息的宝宝");
			loadVaccineFromNetwork();
		}
	}

	@Override
	public void initData() {
		appointButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_appoint:
			onAppointClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The action depends on the button's current text, which refreshHeader and the warn reply set.
	 */
	private void onAppointClick() {
		if (appointButton.getText().toString().equals("立即预约")){
			Intent intent = new Intent(context, AppointmentCalenderActivity.class);
			intent.putExtra("babyCur", currentBabyIndex);
			intent.putExtra("p_ok", appointStatus);
			startActivity(intent);
		}else if(appointButton.getText().toString().equals("返回首页")){
			AppController.finishAllActivity();
			startActivity(new Intent(context, HomeActivity.class));
		}else if(appointmentList!=null&&!appointmentList.isEmpty()){
			Intent intent = new Intent(context, MyApptDetailActivity.class);
			intent.putExtra("p_ok", appointStatus);
			intent.putExtra("babyCur", currentBabyIndex);
			intent.putExtra(MyApptDetailActivity.extraModelInfo,appointmentList.get(findAppointmentIndex(currentBabyIndex)));
			intent.putExtra("from","home");
			startActivityForResult(intent, 0);
		}
	}
	/**
	 * Matches appointments to the baby by name, not by id, and skips entries whose reason is
	 * "timeout". A baby with no name never matches.
	 */
	private boolean hasActiveAppointment(int babyIndex){
		boolean active = false;
		MyBabyExt baby = babyList.get(babyIndex);
		if(baby.getBaby() != null && TextTool.isNotEmpty(baby.getBaby().getName()) ){
			for(int i=0;i<appointmentList.size();i++){
				if(appointmentList.get(i).getBabyName().equals(baby.getBaby().getName()) && !"timeout".equals(appointmentList.get(i).getReason())){
					return true;
				}
			}
		}
		return active;
	}
	
	/**
	 * Same name match as hasActiveAppointment, but timed-out entries count too. When nothing
	 * matches it returns 0, the first appointment.
	 */
	private int findAppointmentIndex(int babyIndex){
		MyBabyExt baby = babyList.get(babyIndex);
		if(baby.getBaby() != null && TextTool.isNotEmpty(baby.getBaby().getName()) ){
			for(int i=0;i<appointmentList.size();i++){
				if(appointmentList.get(i).getBabyName().equals(baby.getBaby().getName())){
					return  i;
				}
			}
		}
		return 0;
	}
	/**
	 * The request is made only when a user is stored. Both callbacks close the "querying" dialog.
	 */
	private void loadAppointments(){
		needRefresh = false;
		DialogManager.showMessage(context, "查询中...");
		User mUser = PrefsUtil.getUser(context);
		if (mUser != null) {
			String userId = mUser.getUserInfo().getId();
			String token = mUser.getToken();
			ArrayList<ApptResultInfoModel> temList = new ArrayList<ApptResultInfoModel>();
			HashMap<String, ApptResultInfoModel> currentAppMap = new HashMap<String, ApptResultInfoModel>();
			
			// appointmentList is passed to AppointmentRequest, and on success refreshHeader
			// rereads it to choose the button text.
			AppointmentRequest appointmentRequest = new AppointmentRequest(context, temList, currentAppMap, appointmentList, new AppointmentRequest.ApptCallback() {
				
				@Override
				public void onSuccess() {
					DialogManager.dismissCurrent();
					// currentBaby stays null until showBaby succeeds, so with no babies the header
					// is not redrawn.
					if (currentBaby != null) {
						refreshHeader();
					}
				}

				@Override
				public void onError() {
					DialogManager.dismissCurrent();
				}

			});
			appointmentRequest.requestAppointments(userId, token);
		}
	}

	/**
	 * Same fill steps as the network handleResult, but reading the cached table instead.
	 */
	private void loadVaccineFromCache() {
		AppLogger.info(getClassName(), "本地获取数据");
		vaccineList = parseVaccineList(VaccinePreferences.getVaccineTableInfo(context));
		vaccControl.getVaccLists(vaccineList);
		vaccControl.getTiXingList(reminderList,appointStatus);
		vaccineAdapter.notifyDataSetChanged();
	}

	private void loadVaccineFromNetwork() {
		AppLogger.info(getClassName(), "网络获取数据");
		requestVaccineProgram();
	}

	private void requestVaccineProgram() {

			// Captures the child asked for, so the cached table is tagged with that child even if
			// the user switches baby before the reply arrives.
			final String requestChildId = childId;
			String vaccineReqStr = buildChildJson(vaccineProgramRequest);
			InitAsyncHttp.post(new AsyncHttpClient(), context, "/vaccineProgram/vaccineProgramByChild", vaccineReqStr,
					new MyAsyncHttpResponseHandler(context, "/vaccineProgram/vaccineProgramByChild", vaccineReqStr) {
						@Override
						public void onStart() {
							super.onStart();
							AppLogger.info("onSuccessesss", "请求成功xxxxxxxx：");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody, error);
							// If the base handler still built a result from the failed response,
							// it is handled as data; otherwise the list is emptied and the status
							// panels and button are hidden.
							if(getApiCallResult() != null){
								handleResult(getApiCallResult());
							}else{
								reminderList.clear();
								vaccineAdapter.notifyDataSetChanged();
								overdueLayout.setVisibility(View.GONE);
								mustLayout.setVisibility(View.GONE);

								jinkuaiText.setVisibility(View.GONE);
								dateText.setVisibility(View.GONE);
								totalLayout.setVisibility(View.GONE);
								appointButton.setVisibility(View.GONE);
								appointButton.setClickable(false);
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Runs after success or failure and ends the chain started in
							// queryVaccineWarn.
							requesting = false;
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							String success = new String(responseBody);
							AppLogger.info(TAG, "Success" + success);
							if (TextTool.isNotEmpty(success)) {
								ApiCallResult<Object> res = ApiManagerUtil.getCommonApiResult(context, success);
								// A non-success result is dropped here; only onFinish then clears
								// the flag.
								if (res.isSuccess()) {
									DialogManager.showTipAndDismiss(res.getMsg());
									handleResult(res);
								}
							}else {
								AppLogger.error(TAG, "resqonce is null");	
								DialogManager.dismissCurrent();
							}
						}
						
						// Stores the raw table, its child id and the current baby's name, so
						// loadVaccineData can use the cache next time, then rebuilds reminderList.
						private void handleResult(ApiCallResult<Object> res){
							VaccinePreferences.setVaccineTableInfo(context, res.getDataString());
							VaccinePreferences.setChildId(context, requestChildId);
							VaccinePreferences.setHasVacInfo(context, currentBaby.getBaby().getName());
							vaccineList = parseVaccineList(res.getDataString());
							vaccControl.getVaccLists(vaccineList);
							vaccControl.getTiXingList(reminderList,appointStatus);
							vaccineAdapter.notifyDataSetChanged();
						}
					});
	}

	/**
	 * Builds the request body for the vaccine program call; a JSON error is logged and leaves the
	 * string empty.
	 */
	private String buildChildJson(int request) {
		String json = "";
		if (request == vaccineProgramRequest) {
			try {
				// The default child id "0" is sent as an empty value: childId "0" gives
				// {"childId":""}, and childId "42" gives {"childId":"42"}.
				if (childId.equals("0")) {
					json = new JSONStringer().object().key("childId").value("").endObject().toString();
				} else {
					json = new JSONStringer().object().key("childId").value(childId).endObject().toString();
				}
			} catch (JSONException e) {
				AppLogger.info(getClassName(), "json数组组装出错" + e.toString());
			}
			AppLogger.info(getClassName(), "initJson()=" + json);
		}

		return json;
	}

	/**
	 * Expects an object with a "data" array and maps it to models with Gson. A JSON error is
	 * logged and an empty list is returned, so callers never receive null from this path.
	 */
	public List<VaccineInfoModel> parseVaccineList(String res) {
		List<VaccineInfoModel> vaccineInfoModels = new ArrayList<VaccineInfoModel>();
		try {
			JSONObject jo = new JSONObject(res);
			JSONArray ja = jo.getJSONArray("data");
			vaccineInfoModels = new Gson().fromJson(ja.toString(), new TypeToken<List<VaccineInfoModel>>() {
			}.getType());
			AppLogger.info(TAG, "initJsonData.vaccineInfoModels.size()" + vaccineInfoModels.size());
		} catch (JSONException e) {
			AppLogger.info(TAG, "initJsonData解析数据出错：" + e.toString());
		}
		return vaccineInfoModels;
	}
	
	
	private TextView jinkuaiText;
	private boolean requesting = false;
	private PicturePopupWindow pendingTask = null;
	private PicturePicker cacheTask = null;
	/**
	 * The requesting flag lets only one warn-to-vaccine chain run at a time. It is set here and
	 * cleared by the network onFinish, the cache path in loadVaccineData, the no-result failure
	 * branch, a non-success or empty warn response, or a JSON error, so calls made in between are
	 * dropped.
	 */
	public void queryVaccineWarn() {
		// A second caller, such as loadAppointments' success redrawing the header during a running
		// chain, is dropped here and not queued.
		if(requesting){
			return;
		}else{
			requesting = true;	
		}
		
		// Gson turns the one-entry map into {"childId":"<id>"}; unlike buildChildJson, "0" is sent
		// as it is.
		Map<String,String> map = new HashMap<String, String>();
		map.put("childId", "" + childId);
		Gson gson = new Gson();
		String chidIdReqStr = gson.toJson(map);

			InitAsyncHttp.post(new AsyncHttpClient(), context, "/vaccreServe/queryVaccreServeWarn", chidIdReqStr,
					new MyAsyncHttpResponseHandler(context, "/vaccreServe/queryVaccreServeWarn", chidIdReqStr) {
						@Override
						public void onStart() {
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody, error);
							// Like the program request, a result recovered from a failure is
							// handled as data; only the hide branch ends the chain here.
							if(getApiCallResult() != null){
								handleResult(getApiCallResult());
							}else{
								reminderList.clear();
								vaccineAdapter.notifyDataSetChanged();
								overdueLayout.setVisibility(View.GONE);
								mustLayout.setVisibility(View.GONE);

								jinkuaiText.setVisibility(View.GONE);
								dateText.setVisibility(View.GONE);
								totalLayout.setVisibility(View.GONE);
								appointButton.setVisibility(View.GONE);
								appointButton.setClickable(false);
								
								requesting = false;
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							String success = new String(responseBody);
							AppLogger.info(TAG, "Success" + success);
							if (TextTool.isNotEmpty(success)) {
								ApiCallResult<Object> res = ApiManagerUtil.getCommonApiResult(context, success);
								if (res.isSuccess()) {
									DialogManager.showTipAndDismiss(res.getMsg());
									handleResult(res);
								} else{
									// A non-success reply is passed with its error code to
									// showTokenOverdueDialog and ends the chain.
									showTokenOverdueDialog(context, res.getErrorCode(), res.getMsg());
									requesting = false;
								}
							}else {
								AppLogger.error(TAG, "resqonce is null");	
								DialogManager.dismissCurrent();
								requesting = false;
							}
						}
						
						// Reads "p_msg" and "p_ok" and resets the button to visible, clickable and
						// green. Then the branch for the last character of p_ok sets the panels,
						// the text fields take "#"-separated parts of p_msg, and finally the
						// vaccine list is loaded.
						private void handleResult(ApiCallResult<Object> res){
							JSONObject jo = null;
							try {
								jo = new JSONObject(res.getDataString());
								// If either key is missing, getString throws, and the catch below
								// ends the chain before any view changes.
								String p_msg = jo.getString("p_msg");
								appointStatus = jo.getString("p_ok");
								
								AppLogger.info("data", "result:" +p_msg);
								appointButton.setVisibility(View.VISIBLE);
								appointButton.setClickable(true);
								totalLayout.setVisibility(View.GONE);
								appointButton.setBackgroundResource(R.drawable.bg_corners_green_2dp);
								// Ends with 0, due today: the first part of p_msg is the vaccine
								// count. For "2", vacNumText shows 2 and the "as soon as possible"
								// text is shown.
								if (appointStatus.endsWith("0")) {
									mustLayout.setVisibility(View.VISIBLE);
									overdueLayout.setVisibility(View.GONE);
									mustMsgText.setText("今天该打针了");
									mustDaysText.setText("");

									String[] s = p_msg.split("#");
									vacNumText.setText(s[0]);

									jinkuaiText.setVisibility(View.VISIBLE);
									dateText.setVisibility(View.GONE);
								} else if (appointStatus.endsWith("1")) {
									mustLayout.setVisibility(View.VISIBLE);
									overdueLayout.setVisibility(View.GONE);
									mustMsgText.setText("天后打针");

									String[] s = p_msg.split("#");
									mustDaysText.setText(s[0]);

									dateText.setVisibility(View.VISIBLE);
									dateText.setText(s[1]);

									vacNumText.setText(s[2]);
									jinkuaiText.setVisibility(View.GONE);
								} else if (appointStatus.endsWith("2")) {
									jinkuaiText.setVisibility(View.VISIBLE);
									overdueLayout.setVisibility(View.VISIBLE);
									mustLayout.setVisibility(View.GONE);

									String[] s = p_msg.split("#");
									overdueDaysText.setText(s[0]);

									vacNumText.setText(s[1]);
									dateText.setVisibility(View.GONE);
								} else if (appointStatus.endsWith("3")) {
									mustLayout.setVisibility(View.VISIBLE);
									overdueLayout.setVisibility(View.GONE);

									jinkuaiText.setVisibility(View.GONE);
									mustMsgText.setText("国家免疫规划疫苗\n全部接种完成");
									mustDaysText.setText("");

									jinkuaiText.setVisibility(View.GONE);
									dateText.setVisibility(View.GONE);
									totalLayout.setVisibility(View.GONE);
									appointButton.setBackgroundResource(R.drawable.bg_corners_green_2dp);
									AppLogger.info("btn_appoint", "返回首页");
									appointButton.setText("返回首页");
								}
								// Repeats refreshHeader's text rule, because this reply may arrive
								// after refreshHeader ran with an older appointStatus.
								if (hasActiveAppointment(currentBabyIndex)) {
									appointButton.setText("查看预约");
								}else if (!appointStatus.endsWith("3")) {
									appointButton.setText("立即预约");
								}
								// Continues the chain; the flag stays set until the cache path or
								// the program request's onFinish clears it.
								loadVaccineData();
								
								} catch (JSONException e) {
								e.printStackTrace();	
								// A parse error stops the chain here, so the vaccine list is not
								// reloaded and the flag is freed for the next call.
								requesting = false;
							}
						}
					});
	}


	@Override
	protected void onResume() {
		SysApplication.getInstance().exit();
		// Refreshes appointments only when needRefresh has been set since the last load.
		if (needRefresh) {
			loadAppointments();
		}
		super.onResume();
	}
}
