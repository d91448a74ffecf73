/*
 * Screen for creating a child's vaccination card, or for viewing and editing an existing child. It
 * is driven by the "from" mode and the optional "baby" extra read in initViews. With no baby it
 * runs in card-creation mode: the basic-info header and a two-item default-vaccine list share one
 * ListView, focus changes trigger a duplicate-child lookup, and saving posts to /user/insert,
 * whose returned record switches the screen into registration mode. With a baby it loads records
 * from /vaccineProgram/queryVaccreProgram, splits them into listed and unlisted lists, and saves
 * edits through /user/update. The UI callbacks and the asynchronous HTTP handlers share baby, the
 * two vaccine lists and querying, and hasSaved decides whether the updated baby goes back to the
 * caller on exit.
 */
package com.welvezo.cvp.activity.iamdoctor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.DefaultVacc;
import com.welvezo.cvp.entity.DoctorBaby;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.entity.VacRegionModel;
import com.welvezo.cvp.entity.VaccineInfoModel;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * @Description：登记、建卡界面
 */
public class BabyDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * 打开本界面的来源模式，取值见 XiaXiangQueryActivity 的模式常量
	 */
	private int fromType;
	/**
	 * 由服务器返回的某个用户信息。为NULL时为建卡
	 */
	private DoctorBaby baby;
	/**
	 * 已登记的疫苗课程
	 */
	private ArrayList<VaccineInfoModel> listedVaccines = new ArrayList<VaccineInfoModel>();
	/**
	 * 未登记的疫苗课程
	 */
	private ArrayList<VaccineInfoModel> unlistedVaccines = new ArrayList<VaccineInfoModel>();
	/** 正在查询儿童是否已存在 */
	protected boolean querying;

	/**
	 * Views below are bound in initViews; most of them live in the header inflated from
	 * head_babydetail, which is added to the list rather than found in the activity layout.
	 */
	private TextView hospitalText;
	private EditText babyNameEdit;
	private LinearLayout genderLayout;
	private TextView birthDateText;
	private EditText phoneEdit;
	private EditText barCodeEdit;
	private EditText addrEdit;
	private ImageView hospitalArrow;
	private ImageView birthDateArrow;
	private RadioGroup genderGroup;
	private RadioButton maleRadio;
	private RadioButton femaleRadio;
	private EditText motherNameEdit;
	private TextView addVacText;
	private LinearLayout expandAfterLayout;
	private TextView expandToggleText;
	private FrameLayout codeLayout;
	private LinearLayout birthDateLayout;
	private LinearLayout hospitalLayout;
	private EditText codeEdit;
	private TextView addVacHeadText;
	private LinearLayout head2Layout;
	private LinearLayout head0Layout;
	private LinearLayout defaultVaccLayout;
	private LinearLayout addVacLayout;
	private TextView msgText;
	private LinearLayout rootLayout;
	private View actionHeaderView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_babydetail;
	}

	/** 初始化基本信息。并根据状态设置编辑项可用性和点击事件 */
	private void initBabyInfo() {
		// Hospital and card code are read-only in every mode: the hospital arrow is hidden, and
		// both fields are dimmed to opaque grey and made non-interactive.
		hospitalArrow.setVisibility(View.GONE);
		hospitalText.setTextColor(0xff999999);
		hospitalLayout.setClickable(false);
		codeEdit.setTextColor(0xff999999);
		codeEdit.setEnabled(false);
		// Follow-up visit mode locks every basic field, including phone and address, which stay
		// editable in the other branch.
		if (fromType == XiaXiangQueryActivity.MODE_VISIT) {
			disableEditing();
			phoneEdit.setTextColor(0xff999999);
			phoneEdit.setEnabled(false);
			addrEdit.setTextColor(0xff999999);
			addrEdit.setEnabled(false);
		} else {
			// 登记、查看详情
			if (baby == null || currentUser.getCompany().getId().equals(baby.getCompanyId())) {
				genderLayout.setOnClickListener(this);
				birthDateLayout.setOnClickListener(this);
			} else {
				// 登记、不是自己的详情
				disableEditing();
			}
		}
		if (baby != null) {
			// Keeps only the first ten characters, the length of a yyyy-MM-dd date, so "2015-03-08
			// 00:00:00" shows as "2015-03-08". The stored value must have at least ten characters
			// or substring throws.
			birthDateText.setText(baby.getBirthDate().substring(0, "2015-01-01".length()));
			hospitalText.setText(baby.getManaCompany());
			babyNameEdit.setText(baby.getName());
			motherNameEdit.setText(baby.getParentName());
			phoneEdit.setText(baby.getParentPhone());
			codeEdit.setText(baby.getCode());
			barCodeEdit.setText(baby.getBarCode());
			addrEdit.setText(baby.getAddr());
			// Gender code "2" selects female and any other value selects male, matching the
			// "1"/"2" codes sent by the save requests.
			if (baby.getGender().equals("2")) {
				genderGroup.check(R.id.rb_baby_female);
			} else {
				genderGroup.check(R.id.rb_baby_male);
			}
		} else {
			// 如果是建卡
			hospitalText.setText(currentUser.getCompany().getName());
		}
	}

	/**
	 * 设置基本信息编辑项为不可编辑状态
	 */
	private void disableEditing() {
		birthDateText.setTextColor(0xff999999);
		babyNameEdit.setTextColor(0xff999999);
		motherNameEdit.setTextColor(0xff999999);
		barCodeEdit.setTextColor(0xff999999);
		babyNameEdit.setEnabled(false);
		motherNameEdit.setEnabled(false);
		barCodeEdit.setEnabled(false);
		birthDateArrow.setVisibility(View.GONE);
		// Only clickability is removed from the radios and the birth date row. In every path that
		// calls this method, the gender row's own click listener is never registered.
		maleRadio.setClickable(false);
		femaleRadio.setClickable(false);
		birthDateLayout.setClickable(false);
	}

	@Override
	public void initViews() {
		// The "from" extra defaults to MODE_CASE when absent. A missing "baby" extra leaves baby
		// null, which selects card-creation behaviour throughout the class.
		currentUser = PrefsUtil.getUser(context);
		fromType = getIntent().getIntExtra("from", XiaXiangQueryActivity.MODE_CASE);
		baby = (DoctorBaby) getIntent().getSerializableExtra("baby");
		// Two list headers are built: header1 holds the basic child info, and actionHeaderView
		// holds the default-vaccine and add-vaccine rows. Both are added to vaccineListView below,
		// so they scroll together with the records.
		View header1 = View.inflate(this, R.layout.head_babydetail, null);
		actionHeaderView = View.inflate(this, R.layout.headaction_babydetail, null);
		birthDateLayout = (LinearLayout) header1.findViewById(R.id.ll_baby_date);
		birthDateText = (TextView) header1.findViewById(R.id.tv_baby_date);
		defaultVaccLayout = (LinearLayout) actionHeaderView.findViewById(R.id.ll_default_vacc);
		addVacLayout = (LinearLayout) actionHeaderView.findViewById(R.id.ll_add_vac);
		hospitalLayout = (LinearLayout) header1.findViewById(R.id.ll_hospital);
		hospitalText = (TextView) header1.findViewById(R.id.tv_hospital);
		babyNameEdit = (EditText) header1.findViewById(R.id.et_baby_name);
		motherNameEdit = (EditText) header1.findViewById(R.id.et_mother_name);
		phoneEdit = (EditText) header1.findViewById(R.id.et_phone);
		codeEdit = (EditText) header1.findViewById(R.id.et_code);
		barCodeEdit = (EditText) header1.findViewById(R.id.et_barcode);
		addrEdit = (EditText) header1.findViewById(R.id.et_addr_live);
		hospitalArrow = (ImageView) header1.findViewById(R.id.iv_hospital);
		birthDateArrow = (ImageView) header1.findViewById(R.id.iv_baby_date);
		babyNameEdit.addTextChangedListener(new ByteLimitTextWatcher(babyNameEdit, 20));
		motherNameEdit.addTextChangedListener(new ByteLimitTextWatcher(motherNameEdit, 20));
		genderLayout = (LinearLayout) header1.findViewById(R.id.ll_baby_gender);
		genderGroup = (RadioGroup) header1.findViewById(R.id.rg_baby_gender);
		maleRadio = (RadioButton) header1.findViewById(R.id.rb_baby_male);
		femaleRadio = (RadioButton) header1.findViewById(R.id.rb_baby_female);
		// These four views are looked up in the activity layout, not in header1, so they are
		// separate from the scrolling header copies with the same ids.
		expandToggleText = (TextView) findViewById(R.id.tv_expand_before);
		expandAfterLayout = (LinearLayout) header1.findViewById(R.id.ll_expand_after);
		codeLayout = (FrameLayout) header1.findViewById(R.id.ll_code);
		head2Layout = (LinearLayout) findViewById(R.id.ll_head2);
		head0Layout = (LinearLayout) findViewById(R.id.ll_head0);
		msgText = (TextView) findViewById(R.id.tv_msg);

		OnFocusChangeListener emptyFocusListener = new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		};

		// Runs the duplicate-child check when one of the later fields gains focus. querying blocks
		// overlapping requests; it is set first and must be cleared on every path that starts no
		// request, or no later check could run. A started request clears it in onFinish. The check
		// applies only to new cards in MODE_CASE, needs a name and a birth date, and is skipped
		// when name, gender and birth date equal the last successfully checked triple.
		OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !querying) {
					querying = true;
					if (fromType == XiaXiangQueryActivity.MODE_CASE && baby == null) {
						String name = babyNameEdit.getText().toString();
						String birthDate = birthDateText.getText().toString();
						String gender = "1";
						if (femaleRadio.isChecked()) {
							gender = "2";
						}
						if (name.isEmpty() || birthDate.isEmpty()) {
							querying = false;
						} else {
							if (name.equals(lastName) && gender.equals(lastGender) && birthDate.equals(lastBirthDate)) {
								querying = false;
							} else {
								queryBabyExists(name, birthDate, gender);
							}
						}
					} else {
						querying = false;
					}
				}
			}
		};

		// The name fields and the birth date row do not trigger the check; it fires when the user
		// moves on to one of these four fields.
		motherNameEdit.setOnFocusChangeListener(onFocusChangeListener);
		phoneEdit.setOnFocusChangeListener(onFocusChangeListener);
		barCodeEdit.setOnFocusChangeListener(onFocusChangeListener);
		addrEdit.setOnFocusChangeListener(onFocusChangeListener);

		// The label text doubles as the state: "展开" means collapsed, so a tap shows
		// expandAfterLayout and switches the label to "折叠", and the reverse. The list then jumps
		// back to its first row.
		expandToggleText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (expandToggleText.getText().toString().equals("展开")) {
					expandAfterLayout.setVisibility(View.VISIBLE);
					expandToggleText.setText("折叠");
				} else {
					expandAfterLayout.setVisibility(View.GONE);
					expandToggleText.setText("展开");
				}
				vaccineListView.setSelection(0);
				adjustScroll(100);
			}
		});

		rootLayout = (LinearLayout) findViewById(R.id.ll_root);

		vaccineListView = (ListView) findViewById(R.id.lv_apptoint_vac);
		addVacText = (TextView) findViewById(R.id.tv_add_vac);
		addVacHeadText = (TextView) actionHeaderView.findViewById(R.id.tv_add_vac);

		vaccineAdapter = new VaccineAdapter(this, listedVaccines);
		// Default title is "登记". Follow-up mode uses the child's name and so needs a baby extra.
		// Creation mode ("建卡") shows the default-vaccine row, hides the card code and the head2
		// bar, and forces the extra fields open with no toggle.
		String title = "登记";
		defaultVaccLayout.setVisibility(View.GONE);
		if (fromType == XiaXiangQueryActivity.MODE_VISIT) {
			// 随访登记
			title = baby.getName();
		} else {
			if (baby == null) {
				// 建卡登记
				title = "建卡";
				defaultVaccLayout.setVisibility(View.VISIBLE);
				codeLayout.setVisibility(View.GONE);
				head2Layout.setVisibility(View.GONE);
				expandAfterLayout.setVisibility(View.VISIBLE);
				expandToggleText.setVisibility(View.GONE);
			}
		}
		TitleBarUtil.setTitle(activity, title);
		// The title back button and the hardware back key both go through finishWithResult, so a
		// saved edit is returned to the caller either way.
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishWithResult();
						ActivityTransitionUtil.overridePageTransition(2, activity);
					}
				});
		// Only MODE_CASE can change data. It wires both add-vaccine labels to onClick and adds a
		// "保存" button, which inserts a new child when baby is null and updates the existing one
		// otherwise.
		if (fromType == XiaXiangQueryActivity.MODE_CASE) {
			addVacHeadText.setOnClickListener(this);
			addVacText.setOnClickListener(this);
			TextView moreBtn = TitleBarUtil.setRightButtonTextString(activity, "保存");
			moreBtn.setTextSize(TitleBarUtil.centerGravity);
			OnClickListener onClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (baby == null) {
						saveNewBaby();
					} else {
						updateBaby();
					}
				}
			};
			moreBtn.setOnClickListener(onClickListener);
		} else {
			addVacHeadText.setVisibility(View.GONE);
			addVacText.setVisibility(View.GONE);
		}

		// Sets up the vaccine section for the current baby state; the method runs again after a
		// successful insert.
		refreshVaccineSection();

		actionHeaderView.findViewById(R.id.ll_head2).setOnClickListener(this);
		header1.findViewById(R.id.ll_head0).setOnClickListener(this);
		// Header order matters for the scroll listener below: list position 0 is header1 and
		// position 1 is actionHeaderView.
		vaccineListView.addHeaderView(header1);
		vaccineListView.addHeaderView(actionHeaderView);
		// A new card lists two default vaccines, index 0 "卡介苗" and index 1 "乙肝", which saveNewBaby
		// maps to codes 1 and 2. An existing child shows its inoculated records through
		// vaccineAdapter instead.
		if (baby == null) {
			defaultVaccs.add(new DefaultVacc(false, "卡介苗"));
			defaultVaccs.add(new DefaultVacc(false, "乙肝"));
			defaultVaccAdapter = new DefaultVaccAdapter(context, defaultVaccs);
			vaccineListView.setAdapter(defaultVaccAdapter);
		} else {
			vaccineListView.setAdapter(vaccineAdapter);
		}
		vaccineListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				AppLogger.info("BabyDetailActivity", " firstVisibleItem:" + firstVisibleItem + " visibleItemCount:"
						+ visibleItemCount + " totalItemCount:" + totalItemCount);
				// Once header1 has scrolled off (first visible position 1 or more), the activity's
				// head2 bar is shown. head0Layout is shown only while position 0 is first.
				// Example: at firstVisibleItem 2, head2Layout is visible and head0Layout is gone.
				if (firstVisibleItem >= 1) {
					head2Layout.setVisibility(View.VISIBLE);
				} else {
					head2Layout.setVisibility(View.GONE);
				}
				if (firstVisibleItem == 0) {
					head0Layout.setVisibility(View.VISIBLE);
				} else {
					head0Layout.setVisibility(View.GONE);
				}
			}
		});

		// Fills the header after all views and listeners exist; records are fetched only for an
		// existing child.
		initBabyInfo();
		if (baby != null) {
			loadVaccineRecords();
		}
		adjustScroll(100);
	}

	private void adjustScroll(int delayMillis) {
	}

	/**
	 * Switches the action header between two states. Creation mode shows the default-vaccine
	 * picker with the hint to enter the BCG and first hepatitis B dose by birth date. Record mode
	 * shows the add-vaccine row under the "接种记录" label. The bottom add label is made visible only
	 * in MODE_CASE.
	 */
	private void refreshVaccineSection() {
		if (baby == null) {
			defaultVaccLayout.setVisibility(View.VISIBLE);
			addVacLayout.setVisibility(View.GONE);
			msgText.setText("按出生日期录入卡介苗、乙肝首针");
			addVacText.setVisibility(View.GONE);
		} else {
			defaultVaccLayout.setVisibility(View.GONE);
			addVacLayout.setVisibility(View.VISIBLE);
			msgText.setText("接种记录");
			if (fromType == XiaXiangQueryActivity.MODE_CASE) {
				addVacText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Name, gender and birth date of the last duplicate check that came back successful, used by
	 * the focus listener to skip repeat queries. They start empty, and the listener never queries
	 * with an empty name or birth date, so the first real check always runs.
	 */
	private String lastName = "";
	private String lastGender = "";
	private String lastBirthDate = "";
	private VaccineAdapter vaccineAdapter;
	private User currentUser;
	/**
	 * Request code for VacDetailActivity; onActivityResult reloads the records when that screen
	 * returns RESULT_OK with it.
	 */
	private final int addVacRequestCode = 10;
	/** 修改疫苗接种记录后，刷新界面时用到 */
	private boolean vaccineListChanged = false;

	/**
	 * Puts the baby into the result with RESULT_OK only after a successful update has set
	 * hasSaved; otherwise the activity finishes with no result set here.
	 */
	private void finishWithResult() {
		if (hasSaved) {
			Intent intent = new Intent();
			intent.putExtra("baby", baby);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Name and birth date are required and are checked before any request. The other text fields
	 * are sent as typed, possibly empty. Company name and id come from the user stored in
	 * preferences.
	 */
	private void saveNewBaby() {
		Map<String, Object> param = new HashMap<String, Object>();
		String name = babyNameEdit.getText().toString();
		String motherName = motherNameEdit.getText().toString();
		String phone = phoneEdit.getText().toString();
		String barCode = barCodeEdit.getText().toString();
		String addr = addrEdit.getText().toString();
		String birthDate = birthDateText.getText().toString();
		String gender = femaleRadio.isChecked() ? "2" : "1";
		User user = PrefsUtil.getUser(context);
		if (name.isEmpty()) {
			DialogUtil.showToastWithDuration(context, "请输入儿童姓名");
			return;
		}
		if (birthDate.isEmpty()) {
			DialogUtil.showToastWithDuration(context, "请输入出生日期");
			return;
		}

		// Encodes the default-vaccine checkboxes as a comma list: both checked gives "1,2", only
		// the first "1", only the second "2", neither an empty string. It reads indexes 0 and 1,
		// so it relies on the two entries added in initViews.
		String defaultVaccString;
		if (defaultVaccs.get(0).isFgSel() && defaultVaccs.get(1).isFgSel()) {
			defaultVaccString = "1,2";
		} else if (defaultVaccs.get(0).isFgSel()) {
			defaultVaccString = "1";
		} else if (defaultVaccs.get(1).isFgSel()) {
			defaultVaccString = "2";
		} else {
			defaultVaccString = "";
		}
		param.put("defaultVacc", defaultVaccString);
		param.put("name", name);
		param.put("gender", gender);
		param.put("birthDate", birthDate);
		param.put("parentName", motherName);
		param.put("parentPhone", phone);
		param.put("barCode", barCode);
		param.put("addr", addr);
		param.put("manaCompany", user.getCompany().getName());
		param.put("manaCompanyId", user.getCompany().getId());
		Gson gson = new Gson();
		String jsonStr = gson.toJson(param);
		// A new AsyncHttpClient is created per request. The progress dialog opened in onStart is
		// dismissed here when the result reports success or the response is empty.
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/user/insert", jsonStr,
				new MyAsyncHttpResponseHandler(context, "/user/insert", jsonStr) {
					@Override
					public void onStart() {
						AppLogger.info("BabyDetailActivity", "post is Starting");
						DialogManager.showMessage(context, "数据保存中...");
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						super.onSuccess(arg0, arg1, arg2);
						AppLogger.info("BabyDetailActivity", "Success" + new String(arg2));
						String resqonce = new String(arg2);

						if (TextTool.isNotEmpty(resqonce)) {
							ApiCallResult<Object> commonApiResult = ApiManagerUtil.getCommonApiResult(context,
									resqonce);
							// On success the returned record becomes baby, and the screen switches
							// in place to registration mode: title, card code, vaccine section and
							// adapter change, and the child's records are loaded. Because baby is
							// no longer null, the save button now routes to updateBaby.
							if (commonApiResult.isSuccess()) {
								DialogManager.dismissCurrent();
								Gson gson = new Gson();
								baby = (DoctorBaby) gson.fromJson(commonApiResult.getDataString(),
										new TypeToken<DoctorBaby>() {
								}.getType());
								TitleBarUtil.setTitle(activity, "登记");
								codeLayout.setVisibility(View.VISIBLE);
								refreshVaccineSection();
								expandToggleText.setVisibility(View.VISIBLE);
								codeEdit.setText(baby.getCode());
								vaccineListView.setAdapter(vaccineAdapter);
								loadVaccineRecords();
								DialogUtil.showToastWithDuration(context, "保存成功");
							}
						} else {
							AppLogger.error("BabyDetailActivity", "resqonce is null");
							DialogManager.dismissCurrent();
						}
					}
				});
	}

	private boolean hasSaved = false;

	/**
	 * Requires an existing baby: id and version identify the record. The card code is taken from
	 * baby because its field is not editable on this screen.
	 */
	private void updateBaby() {
		Map<String, Object> param = new HashMap<String, Object>();
		String name = babyNameEdit.getText().toString();
		String motherName = motherNameEdit.getText().toString();
		String phone = phoneEdit.getText().toString();
		String barCode = barCodeEdit.getText().toString();
		String addr = addrEdit.getText().toString();
		String birthDate = birthDateText.getText().toString();
		String gender = femaleRadio.isChecked() ? "2" : "1";
		param.put("version", baby.getVersion());
		param.put("id", baby.getId());
		param.put("name", name);
		param.put("gender", gender);
		param.put("birthDate", birthDate);
		param.put("parentName", motherName);
		param.put("parentPhone", phone);
		param.put("barCode", barCode);
		param.put("code", baby.getCode());
		param.put("addr", addr);
		param.put("manaCompany", currentUser.getCompany().getName());
		param.put("manaCompanyId", currentUser.getCompany().getId());
		Gson gson = new Gson();
		String jsonStr = gson.toJson(param);
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/user/update", jsonStr,
				new MyAsyncHttpResponseHandler(context, "/user/update", jsonStr) {
					@Override
					public void onStart() {
						AppLogger.info("BabyDetailActivity", "post is Starting");
						DialogManager.showMessage(context, "数据保存中...");
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						super.onSuccess(arg0, arg1, arg2);
						AppLogger.info("BabyDetailActivity", "Success" + new String(arg2));
						String resqonce = new String(arg2);

						if (TextTool.isNotEmpty(resqonce)) {
							ApiCallResult<Object> commonApiResult = ApiManagerUtil.getCommonApiResult(context,
									resqonce);
							// The server copy replaces the local fields, including version, so the
							// next update sends the current version. hasSaved makes
							// finishWithResult hand this baby back to the caller.
							if (commonApiResult.isSuccess()) {
								DialogManager.dismissCurrent();
								DialogUtil.showToastWithDuration(context, "保存成功");
								Gson gson = new Gson();
								DoctorBaby temp = (DoctorBaby) gson.fromJson(commonApiResult.getDataString(),
										new TypeToken<DoctorBaby>() {
								}.getType());
								hasSaved = true;
								baby.setVersion(temp.getVersion());
								baby.setName(temp.getName());
								baby.setGender(temp.getGender());
								baby.setBirthDate(temp.getBirthDate());
								baby.setParentName(temp.getParentName());
								baby.setParentPhone(temp.getParentPhone());
								baby.setBarCode(temp.getBarCode());
								baby.setAddr(temp.getAddr());
								baby.setCode(temp.getCode());
								baby.setBarCode(temp.getBarCode());
								baby.setManaCompany(temp.getManaCompany());
								baby.setManaCompanyId(temp.getManaCompanyId());
							}
						} else {
							AppLogger.error("BabyDetailActivity", "resqonce is null");
							DialogManager.dismissCurrent();
						}
					}
				});
	}

	/**
	 * Choices for the creation-mode default-vaccine list; filled only when baby is null.
	 */
	private List<DefaultVacc> defaultVaccs = new ArrayList<DefaultVacc>();
	private ListView vaccineListView;
	private DefaultVaccAdapter defaultVaccAdapter;

	@Override
	public void initData() {
		// Gives the selected gender radio white text and the other black; it reacts to taps and to
		// any programmatic check made after it is registered.
		head0Layout.setOnClickListener(this);
		head2Layout.setOnClickListener(this);
		genderGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_baby_male) {
					maleRadio.setTextColor(getResources().getColor(R.color.textWhite));
					femaleRadio.setTextColor(getResources().getColor(R.color.textBlack));
				} else if (checkedId == R.id.rb_baby_female) {
					maleRadio.setTextColor(getResources().getColor(R.color.textBlack));
					femaleRadio.setTextColor(getResources().getColor(R.color.textWhite));
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 is tested regardless of request code and carries the chosen region under
		// "District"; a null region leaves the hospital text unchanged. A RESULT_OK from the
		// add-vaccine screen flags the list as changed and reloads the records.
		if (resultCode == 2) {
			VacRegionModel district2 = (VacRegionModel) data.getSerializableExtra("District");
			AppLogger.info("Valacation", "mDistrict:" + district2);
			if (district2 != null) {
				hospitalText.setText(district2.getName());
			}
		} else if (resultCode == RESULT_OK && requestCode == addVacRequestCode) {
			vaccineListChanged = true;
			loadVaccineRecords();
		}
	}

	private com.bigkoo.pickerview.TimePickerView datePicker;

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Both add-vaccine labels share this id. This branch needs an existing baby, whose id and
		// region are passed along with both the unlisted and the listed vaccine lists.
		case R.id.tv_add_vac:
			intent.setClass(context, VacDetailActivity.class);
			intent.putExtra("babyId", baby.getId());
			intent.putExtra("regionId", baby.getRegionId());
			intent.putParcelableArrayListExtra("listDatas", unlistedVaccines);
			intent.putParcelableArrayListExtra("listDatased", listedVaccines);
			startActivityForResult(intent, addVacRequestCode);
			break;
		// Tapping the gender row flips the selection; any state other than male, including no
		// selection, becomes male.
		case R.id.ll_baby_gender:
			if (genderGroup.getCheckedRadioButtonId() == R.id.rb_baby_male) {
				genderGroup.check(R.id.rb_baby_female);
			} else {
				genderGroup.check(R.id.rb_baby_male);
			}
			break;
		// Calendar months are zero-based, so the allowed range runs from 1 January 1900 to 31
		// December 2100, and the picker opens on today. showDatePicker must run first because it
		// builds the datePicker field shown here.
		case R.id.ll_baby_date: {
			Calendar selCal = Calendar.getInstance();
			Calendar startCal = Calendar.getInstance();
			startCal.set(1900, 0, 1);
			Calendar endCal = Calendar.getInstance();
			endCal.set(2100, 11, 31);
			showDatePicker(birthDateText, context, startCal, endCal, selCal);
			datePicker.show();
		}
			break;

		case R.id.ll_hospital:
			intent = new Intent(this, NativeAreaActivity.class);
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the output lists from the response: "vaccinfo" goes to the third argument and
	 * "programinfo" to the second. Both are cleared first. If parsing fails after "vaccinfo", the
	 * third list keeps its entries and the second stays empty.
	 */
	private void parseVaccineJson(String mResult, List<VaccineInfoModel> listdatas, List<VaccineInfoModel> listdatacs) {
		List<VaccineInfoModel> vaccineList = new ArrayList<VaccineInfoModel>();
		listdatas.clear();
		listdatacs.clear();
		try {
			JSONObject jsonObject = new JSONObject(mResult);
			JSONArray jsonArray = jsonObject.getJSONArray("vaccinfo");
			Gson gson = new Gson();
			vaccineList = gson.fromJson(jsonArray.toString(), new TypeToken<List<VaccineInfoModel>>() {
			}.getType());
			listdatacs.addAll(vaccineList);
			JSONArray array = jsonObject.getJSONArray("programinfo");
			Gson gson1 = new Gson();
			vaccineList = gson1.fromJson(array.toString(), new TypeToken<List<VaccineInfoModel>>() {
			}.getType());
			listdatas.addAll(vaccineList);
		} catch (JSONException e) {
			AppLogger.info("BabyDetailActivity", "initJsonData解析数据出错：" + e.toString());
		}
	}

	private void loadVaccineRecords() {
		// Sends the child's id as userId. On a non-null data string it rebuilds both lists in
		// place: "vaccinfo" becomes unlistedVaccines, and "programinfo" is filtered into
		// listedVaccines, the list handed to vaccineAdapter in initViews. A failed request is only
		// logged and leaves both lists unchanged.
		String json = buildUserIdJson(baby.getId());
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/vaccineProgram/queryVaccreProgram", json,
				new MyAsyncHttpResponseHandler(context, "/vaccineProgram/queryVaccreProgram", json) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						AppLogger.info("BabyDetailActivity", "请求成功：" + new String(response));
						ApiCallResult<Object> commonApiResult = ApiManagerUtil.getCommonApiResult(context,
								new String(response));
						String result = commonApiResult.getDataString();
						if (result != null) {
							List<VaccineInfoModel> listDatacCopy = new ArrayList<VaccineInfoModel>();
							parseVaccineJson(result, listDatacCopy, unlistedVaccines);
							filterInoculated(listDatacCopy, listedVaccines);
							vaccineAdapter.notifyDataSetChanged();
							// Only a reload triggered by returning from the add-vaccine screen
							// moves the list; the flag is reset so that later reloads do not.
							if (vaccineListChanged) {
								vaccineListChanged = false;
								vaccineListView.setSelection(vaccineListView.getBottom());
							}
							adjustScroll(100);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						AppLogger.info("BabyDetailActivity", "请求失败：" + error.toString());
					}
				});
	}

	/**
	 * 筛选出 shouldinoc 为 "2" 且有有效接种日期的记录放入目标列表中。
	 * @param from 被过滤的列表
	 * @param to 过滤后的目标列表
	 */
	private void filterInoculated(List<VaccineInfoModel> from, List<VaccineInfoModel> to) {
		// Keeps records whose shouldinoc is "2" and whose inocdate is non-empty and does not start
		// with "9100". Example: shouldinoc "2" with inocdate "2016-05-01" is kept, while the same
		// record with an empty date is dropped.
		to.clear();
		for (VaccineInfoModel model : from) {
			if (model.getShouldinoc().equals("2") && !model.getInocdate().isEmpty()
					&& !model.getInocdate().startsWith("9100")) {
				to.add(model);
			}
		}
	}

	/**
	 * Builds the one-field body {"userId":"..."}. The id is always sent as a string, and a null id
	 * becomes an empty string. If building fails, the error is logged and an empty string is
	 * returned.
	 */
	private String buildUserIdJson(String id) {
		String json = "";
		try {
			if (id == null) {
				json = new JSONStringer().object().key("userId").value("").endObject().toString();
			} else {
				json = new JSONStringer().object().key("userId").value("" + id).endObject().toString();
			}
		} catch (JSONException e) {
			AppLogger.info(getClassName(), "json数组组装出错" + e.toString());
		}
		AppLogger.info(getClassName(), "initJson()=" + json);
		return json;
	}

	/**
	 * Asks the server whether a child with this name, birth date and gender exists. On success the
	 * triple is remembered. An empty "data" array in the response offers to create a new card; a
	 * non-empty one opens QueryResultListActivity with the mode and the full data string. onFinish
	 * clears querying.
	 */
	private void queryBabyExists(final String name, final String birthDate, final String gender) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("name", name);
		param.put("birthDate", birthDate);
		param.put("gender", gender);
		Gson gson = new Gson();
		String jsonStr = gson.toJson(param);
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/user/queryUserEx", jsonStr,
				new MyAsyncHttpResponseHandler(context, "/user/queryUserEx", jsonStr) {
					@Override
					public void onStart() {
						AppLogger.info("BabyDetailActivity", "post is Starting");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						querying = false;
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						super.onSuccess(arg0, arg1, arg2);
						AppLogger.info("BabyDetailActivity", "Success" + new String(arg2));
						String resqonce = new String(arg2);

						if (TextTool.isNotEmpty(resqonce)) {
							ApiCallResult<Object> commonApiResult = ApiManagerUtil.getCommonApiResult(context,
									resqonce);
							if (commonApiResult.isSuccess()) {
								DialogManager.dismissCurrent();
								lastName = name;
								lastBirthDate = birthDate;
								lastGender = gender;
								try {
									JSONObject jsonObject = new JSONObject(commonApiResult.getDataString());
									String data = jsonObject.getString("data");
									JSONArray jsonArray = new JSONArray(data);
									if (jsonArray.length() == 0) {
										DialogUtil.showMessageDialog(context, "儿童不存在，是否新建卡？", "OK", null);
									} else {
										Intent intent = new Intent(context, QueryResultListActivity.class);
										intent.putExtra("from", fromType);
										intent.putExtra("data", commonApiResult.getDataString());
										startActivity(intent);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							AppLogger.error("BabyDetailActivity", "resqonce is null");
						}
					}
				});
	}

	/**
	 * Builds a new picker on each call, starting at mDate and limited to the given range, and
	 * writes the chosen date to textView as yyyy-MM-dd. The type flags enable only year, month and
	 * day. The custom layout hides the cancel icon, and its finish button commits the choice
	 * through returnData before dismissing.
	 */
	private void showDatePicker(final TextView textView, Context mContext, Calendar mStartDate, Calendar mEndDate,
			Calendar mDate) {
		datePicker = new com.bigkoo.pickerview.TimePickerView.Builder(mContext, new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date, View view) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				textView.setText(sdf.format(date));
			}
		}).setDate(mDate).setRangDate(mStartDate, mEndDate).setLayoutRes(R.layout.pickerview_custom_time, new com.bigkoo.pickerview.listener.CustomListener() {

			@Override
			public void customLayout(View v) {
				TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
				ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_cancel);
				ivCancel.setVisibility(View.GONE);
				tvSubmit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						datePicker.returnData();
						datePicker.dismiss();
					}
				});
				ivCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						datePicker.dismiss();
					}
				});
			}
		}).setType(new boolean[] { true, true, true, false, false, false }).isCenterLabel(false).build();

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;

			default:
				break;
			}
		}
	};
	private String[] checkLabels = new String[] { "信息正确", "信息错误" };
	private boolean pendingEdit = false;
}
