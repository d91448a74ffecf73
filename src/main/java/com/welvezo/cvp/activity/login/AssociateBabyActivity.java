/*
 * Links babies to the signed-in user's account by one of five lookups: baby name, mother name or
 * father name (each with birth date and gender), a scanned bar code, or a typed child code (each
 * with a birth date). On start, loadBabies asks the server for babies tied to the user's mobile
 * number. Handler message 1 then either prefills the form from a single match or opens a selection
 * dialog, and message 2 copies the baby at selectedIndex into every mode's fields. The OK button
 * runs submitAssociation; on success it stores the returned baby and sends message 3, which either
 * offers the next selected baby or leaves the screen. validityFlags is shared by the text
 * watchers, the date picker and setBirthDate, and after each change it is handed with the OK
 * button to ButtonEnabler.updateButtonState.
 */
package com.welvezo.cvp.activity.login;

import cz.msebera.android.httpclient.Header;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.AppController;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.HomeActivity;
import com.welvezo.cvp.PermissionRequester;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.profile.BabyInfoActivity;
import com.welvezo.cvp.adapter.BabySelectableAdapter;
import com.welvezo.cvp.db.DatabaseFactory;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.Baby;
import com.welvezo.cvp.entity.MyBaby;
import com.welvezo.cvp.entity.MyBabyBitmap2;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.ButtonEnabler;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.ViewUtils;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.image.PicturePopupWindow;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.qr_codescan.MipcaActivityCapture;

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

public class AssociateBabyActivity extends BaseActivity implements
		android.view.View.OnClickListener {
    
    private LinearLayout fatherDateLayout;
	private TextView fatherDateView;
	private EditText fatherNameEdit;
	private RadioGroup fatherGenderGroup;
	private RadioButton fatherMaleButton;
	private RadioButton fatherFemaleButton;
	
	private LinearLayout motherDateLayout;
	private TextView motherDateView;
	private EditText motherNameEdit;
	private RadioGroup motherGenderGroup;
	private RadioButton motherMaleButton;
	private RadioButton motherFemaleButton;
	
	private LinearLayout babyDateLayout;
	private TextView babyDateView;
	private EditText babyNameEdit;
	private RadioGroup babyGenderGroup;
	private RadioButton babyMaleButton,babyFemaleButton;
	private EditText barCodeEdit;
	private EditText childCodeEdit;
	private TextView childCodeDateView;
	private LinearLayout childCodeDateLayout;
	private TextView barCodeDateView;
	private LinearLayout barCodeDateLayout;
	private ImageView barCodeScanIcon;
	
	private LinearLayout modeLayout;
	private TextView modeView;
	private EditText familyPhoneEdit;
	private EditText verifyCodeEdit;
	private TextView getVerifyView;
	private LinearLayout verifyLayout;
	private LinearLayout rootLayout;
	private TextView telView;
	private Button okButton;
	private Button skipButton;
	
	//弹出框
    private PopupWindow callPopup;
	
	/**
	 * Built on the first successful verify-code request by initCountDown and reused; each later
	 * success calls start on the same instance.
	 */
	CountDownTimer countDownTimer;
	
	/**
	 * Indexed by the mode constants, so itemLayoutIds[mode] is the input block that showModeFields
	 * makes visible.
	 */
	private int[] itemLayoutIds;
	
	private User currentUser;
	
	/**
	 * These values index modeNames, itemLayoutIds and the first five entries of dateViews, so the
	 * arrays must keep the order baby 0, mother 1, father 2, bar code 3, child code 4.
	 */
	private final int MODE_CHILD_CODE = 4;
	private final int MODE_BARCODE = 3;
	private final int MODE_BABY = 0;
	private final int MODE_MOTHER = 1;
	private final int MODE_FATHER = 2;
	private String[] modeNames = null;
	private int mode = MODE_BABY;
	/**
	 * Read from the "from" intent extra; 1 makes goBack and the final success step close every
	 * activity and open HomeActivity instead of just finishing.
	 */
	private int fromSource = 0;
	/**
	 * Overwritten in submitAssociation with "2" when the female button is checked and "1"
	 * otherwise, before it goes into the request.
	 */
	private String genderValue = " ";
	/**
	 * Ends up holding ten entries: the five date views added during setup, then the same five
	 * inserted at indices 0–4 in mode order, so dateViews.get(mode) returns the current mode's
	 * date view.
	 */
	private List<TextView> dateViews = new ArrayList<TextView>();
	
	//对话框宝宝
	private ListView babyListView;
	private FrameLayout dividerLine;
	private BabySelectableAdapter babyAdapter;
	/**
	 * One wrapper per fetched baby, carrying the fgSel selection flag and an icon, and shared with
	 * the selection dialog's adapter.
	 */
	private List<MyBabyBitmap2> babyItems = new ArrayList<MyBabyBitmap2>();
	/**
	 * Filled from the /user/getBaby response and read by handler message 1.
	 */
	private List<Baby> fetchedBabies = new ArrayList<Baby>();
	/**
	 * Babies chosen for association, processed one at a time; selectedIndex points at the one
	 * currently prefilled, and message 3 advances it.
	 */
	private List<Baby> selectedBabies = new ArrayList<Baby>();
	private int selectedIndex = 0;
	private BitmapLoader bitmapLoader;
	
	// 本地没有当前用户的宝宝时返回true
	public static boolean hasBoundBaby(Context context){
		// Returns true when the local user database has no MyBaby row whose userId matches the
		// saved user's id, and false when at least one exists.
		return DatabaseFactory.createUserDb(context)
				.findAllByWhere(MyBaby.class, " userId=\""+PrefsUtil.getUser(context).getUserInfo().getId()+"\"").isEmpty();
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_associate_baby;
	}

	private void setupTitleBar(String title){
		AppLogger.info("AssociateBabyActivity", "MycommonTitle");
		TitleBarUtil.setTitle(activity, title); //设置标题
		TitleBarUtil.setLeftImageButton(activity,
				R.drawable.back_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		// The skip button opens HomeActivity without finishing this screen; initViews and
		// configureSkip hide it unless "from" is 1 and "flag" is not 1.
		skipButton = TitleBarUtil.setRightButtonTextString(activity, "跳过");
		skipButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(skipButton.getVisibility() == View.VISIBLE){
					Intent intent = new Intent();
					intent.setClass(context, HomeActivity.class);
					startActivity(intent);
				}
				
			}
		});
	}
	
	private void goBack(){
		// With "from" 1, every activity is closed through AppController, and HomeActivity is
		// started again only when the local database already holds a baby for this user
		// (hasBoundBaby false).
		if(fromSource == 1){
			AppController.finishAllActivity();
			if(!hasBoundBaby(context)){
				Intent intent = new Intent(context, HomeActivity.class);
				startActivity(intent);
			}
		}else{
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   
	    // Back runs goBack, and the key is still passed on to the superclass afterwards.
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	      goBack();
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}
	
    @Override
	public void initViews() {
    	// Keeps the soft keyboard hidden when the screen opens, so the first edit field does not
    	// pop it up.
    	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    	//组件初始化
    	fromSource = getIntent().getIntExtra("from", 0);
    	// currentUser must be set before initAssociateViews, which reads its mobile number to
    	// decide whether the verify fields and flags 2 and 3 are needed.
    	currentUser = PrefsUtil.getUser(context);
    	
    	initAssociateViews();
    	setupTitleBar(getString(R.string.assoc_title));
    	configureSkip();
    	if(fromSource != 1){
			skipButton.setVisibility(View.GONE);
    	}
    	
		// mode starts as MODE_BABY, so only the baby-name block is visible at first.
		showModeFields(mode);
	}

	private void configureSkip() {
		Intent intent = getIntent();
		// A "flag" extra of 1 hides skip even when "from" is 1.
		if(intent.getIntExtra("flag", -1) == 1){
			skipButton.setVisibility(View.GONE);
		}
		
		// Gives the father's male label the white checked colour, matching setGender("1") which
		// checks the male buttons during setup.
		fatherMaleButton.setTextColor(getResources().getColor(R.color.textWhite));
	}
	
	private void initAssociateViews(){
		// Order must follow the mode constants: the popup returns a position that becomes mode
		// directly.
		modeNames = new String[]{"宝宝姓名关联","妈妈姓名关联","爸爸姓名关联","扫描条形码关联","输入儿童编码关联"};
    	
    	itemLayoutIds = new int[]{R.id.ll_assoc_baby_name,R.id.ll_assoc_mother_name,R.id.ll_assoc_father_name,R.id.ll_assoc_scan_qr,R.id.ll_assoc_child_code};
    	
    	bitmapLoader = new BitmapLoader(context);
    	//验证相关
    	verifyLayout = (LinearLayout) findViewById(R.id.ll_associ_verify);
    	familyPhoneEdit = (EditText) findViewById(R.id.et_associ_family_phone);
    	verifyCodeEdit = (EditText) findViewById(R.id.et_associ_verify_code);
    	getVerifyView = (TextView) findViewById(R.id.tv_associ_get_verify);
    	okButton = (Button) findViewById(R.id.btn_ok);
    	okButton.setOnClickListener(this);
    	
		//儿童编码关联
		childCodeDateLayout = (LinearLayout) findViewById(R.id.ll_associ_childcode_date);
		childCodeDateView = (TextView) findViewById(R.id.tv_assoc_childcode_date);
		childCodeEdit = (EditText) findViewById(R.id.et_childcode);
		childCodeDateLayout.setOnClickListener(this);
		dateViews.add(childCodeDateView);
    	
    	//字符序列条码关联
		barCodeDateLayout = (LinearLayout) findViewById(R.id.ll_associ_barcode_date);
		barCodeDateView = (TextView) findViewById(R.id.tv_assoc_barcode_date);
		barCodeEdit = (EditText) findViewById(R.id.et_barcode);
		barCodeScanIcon = (ImageView) findViewById(R.id.iv_barcode);
		barCodeDateLayout.setOnClickListener(this);
		barCodeScanIcon.setOnClickListener(this);
		dateViews.add(barCodeDateView);
		
    	//宝宝姓名关联
		babyDateLayout = (LinearLayout) findViewById(R.id.ll_associ_baby_date);
		babyDateView = (TextView) findViewById(R.id.tv_assoc_baby_date);
		babyNameEdit = (EditText) findViewById(R.id.et_associ_baby_name);
		babyGenderGroup = (RadioGroup) findViewById(R.id.rg_associ_baby_gender);
		babyMaleButton = (RadioButton) findViewById(R.id.rb_associ_baby_male);
		babyFemaleButton = (RadioButton) findViewById(R.id.rb_associ_baby_female);
		
		babyDateLayout.setOnClickListener(this);
		dateViews.add(babyDateView);
    	
    	//妈妈姓名关联
		motherDateLayout = (LinearLayout) findViewById(R.id.ll_associ_mother_date);
		motherDateView = (TextView) findViewById(R.id.tv_assoc_mother_date);
		motherNameEdit = (EditText) findViewById(R.id.et_associ_mother_name);
		motherGenderGroup = (RadioGroup) findViewById(R.id.rg_associ_mother_gender);
		motherMaleButton = (RadioButton) findViewById(R.id.rb_associ_mother_male);
		motherFemaleButton = (RadioButton) findViewById(R.id.rb_associ_mother_female);
		
		motherDateLayout.setOnClickListener(this);
		dateViews.add(motherDateView);
		
    	//爸爸姓名关联
		fatherDateLayout = (LinearLayout) findViewById(R.id.ll_associ_father_date);
		fatherDateView = (TextView) findViewById(R.id.tv_assoc_father_date);
		fatherNameEdit = (EditText) findViewById(R.id.et_associ_father_name);
		fatherGenderGroup = (RadioGroup) findViewById(R.id.rg_associ_father_gender);
		fatherMaleButton = (RadioButton) findViewById(R.id.rb_associ_father_male);
		fatherFemaleButton = (RadioButton) findViewById(R.id.rb_associ_father_female);
		
		fatherDateLayout.setOnClickListener(this);
		dateViews.add(fatherDateView);
		
		//关联方式
		modeLayout = (LinearLayout) findViewById(R.id.ll_assoc_mode);
		modeView = (TextView) findViewById(R.id.tv_assoc_mode);
		
		modeLayout.setOnClickListener(this);
		modeView.setText(modeNames[0]);

		// After these inserts, index 0 is the baby date view, 1 mother, 2 father, 3 bar code and 4
		// child code, matching the mode constants that modeItemClickListener uses to read the
		// current date.
		dateViews.add(0,babyDateView);
		dateViews.add(1,motherDateView);
		dateViews.add(2,fatherDateView);
		dateViews.add(3,barCodeDateView);
		dateViews.add(4,childCodeDateView);
		
		// No mobile on file: the phone and code fields are shown and four flags are kept (mode
		// field, birth date, phone, code). Otherwise only the first two are kept, so flag indices
		// 2 and 3 exist only while the verify layout is visible.
		if(currentUser.getUserInfo().getMobile() == null || currentUser.getUserInfo().getMobile().isEmpty()){//没有设置手机号//显示验证
			verifyLayout.setVisibility(View.VISIBLE);
			requiredCount = 4;
		}else{//已设置手机号//隐藏验证
			verifyLayout.setVisibility(View.GONE);
			requiredCount = 2;
		}
		
		// All flags start false, so OK stays disabled until every required input is filled.
		for(int i=0;i<requiredCount;i++){
			validityFlags.add(false);
		}
		
		// Sets flag 0 from the baby-name field and attaches its watcher, since mode is MODE_BABY
		// at this point.
		bindModeInputs(0);
		// These watchers write flags 2 and 3, which exist only in the four-flag case; in the
		// two-flag case their fields are inside the hidden verify layout.
		watchInput(familyPhoneEdit, okButton, 2);
		watchInput(verifyCodeEdit, okButton, 3);
		ButtonEnabler.updateButtonState(validityFlags, okButton);
		
		// Clears every date view and sets flag 1 to false.
		setBirthDate("");
		setGender("1");
		//联系客服
    	telView = (TextView) findViewById(R.id.tv_tel);
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		
		// Starts the fetch of server-side babies for this user's mobile; the result arrives
		// through handler message 1.
		loadBabies();
	}
	
	@Override
	public void initData() {
		
		telView.setOnClickListener(this);
		getVerifyView.setOnClickListener(this);
		
		// Each gender group recolours its two labels when the checked button changes: white for
		// the checked one, gray for the other. This also runs when setGender changes the check
		// from code.
		babyGenderGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == babyMaleButton.getId()){
					babyMaleButton.setTextColor(getResources().getColor(R.color.textWhite));
					babyFemaleButton.setTextColor(getResources().getColor(R.color.textNewGray));
				}else if(checkedId == babyFemaleButton.getId()){
					babyMaleButton.setTextColor(getResources().getColor(R.color.textNewGray));
					babyFemaleButton.setTextColor(getResources().getColor(R.color.textWhite));
				}
			}
		});
		
		motherGenderGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == motherMaleButton.getId()){
					motherMaleButton.setTextColor(getResources().getColor(R.color.textWhite));
					motherFemaleButton.setTextColor(getResources().getColor(R.color.textNewGray));
				}else if(checkedId == motherFemaleButton.getId()){
					motherMaleButton.setTextColor(getResources().getColor(R.color.textNewGray));
					motherFemaleButton.setTextColor(getResources().getColor(R.color.textWhite));
				}
			}
		});
		
		fatherGenderGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			    
				if(checkedId == fatherMaleButton.getId()){
					fatherMaleButton.setTextColor(getResources().getColor(R.color.textWhite));
					fatherFemaleButton.setTextColor(getResources().getColor(R.color.textNewGray));
				}else if(checkedId == fatherFemaleButton.getId()){
					fatherMaleButton.setTextColor(getResources().getColor(R.color.textNewGray));
					fatherFemaleButton.setTextColor(getResources().getColor(R.color.textWhite));
				}
			}
		});
	}

	private void setGender(String gender) {
	    
		// "1" checks male in all three groups; any other value, including "2", checks female.
		if(gender.equals("1")){
			babyGenderGroup.check(babyMaleButton.getId());
			motherGenderGroup.check(motherMaleButton.getId());
			fatherGenderGroup.check(fatherMaleButton.getId());
		}else{
			babyGenderGroup.check(babyFemaleButton.getId());
			motherGenderGroup.check(motherFemaleButton.getId());
			fatherGenderGroup.check(fatherFemaleButton.getId());
		}
	}

	private void setBirthDate(String date) {

	    // Writes the same date into every entry of dateViews, so all five modes share one birth
	    // date until the picker changes a single view.
	    for(TextView textview : dateViews){
			 AppLogger.info("BirthDate", "textview:"+textview);
			 AppLogger.info("BirthDate", "date:"+date);
		     textview.setText(date);
		}
		// Flag 1 follows whether the date is non-empty, and the button state is refreshed right
		// after.
		if(date == null || date.isEmpty()){
			validityFlags.set(1, false);
		}else{
			validityFlags.set(1, true);
		}
		
		ButtonEnabler.updateButtonState(validityFlags, okButton);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 is the bar-code scanner started from the scan icon; its "result" extra
		// becomes the bar-code text, with the cursor placed at the end.
		case 1:
			if(resultCode == RESULT_OK){
				 Bundle bundle = data.getExtras();
				 String resultStr =bundle.getString("result");
				 if (TextTool.isNotEmpty(resultStr)) {
					 AppLogger.error(getClassName(), bundle.getString("result"));
					 barCodeEdit.setText(bundle.getString("result"));
					 barCodeEdit.setSelection(bundle.getString("result").length());
					 
					 // Flag 0 is set from the scanned text, and another watcher is attached to the
					 // bar-code field; that watcher only acts while bar code is the current mode.
					 updateFieldFlag(barCodeEdit);
					 watchInput(barCodeEdit, okButton, 0);
				 } else {
					 DialogUtil.showToast(context, "条形码为空", Toast.LENGTH_SHORT);
				 }
			}
			break;
        case 15://地址
			// Any result code other than 1 for request 15 only shows an invalid-address toast.
			if (resultCode != 1) {
				DialogUtil.showToast(context, "无效地址", Toast.LENGTH_SHORT);
			}
            break;
		default:
			break;
		} 
	}

	@Override
	public void onClick(View v) {
	    
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.ll_assoc_mode:
			// Created on first use and kept for later openings; handler message 4 shares the same
			// instance.
			if (modePopup == null) {
				modePopup = new PicturePopupWindow(activity, modeItemClickListener,modeNames,mode);
			}
			modePopup.showAtLocation(rootLayout, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			break;
			//手机验证码
		case R.id.tv_associ_get_verify:
			requestVerifyCode();
			break;
		case R.id.btn_ok:
			// Passes false when the user has no mobile, so submitAssociation reads the phone and
			// code fields; with a mobile on file, neither is sent.
			if(currentUser.getUserInfo().getMobile() == null || currentUser.getUserInfo().getMobile().isEmpty()){
				submitAssociation(null, null,false);
			}else{
				submitAssociation(null, null,true);
			}
			break;
		case R.id.tv_tel:
			showServicePopup();//显示关于客服的弹出框
	 		// showServicePopup builds a fresh popup into callPopup each time, which is then shown
	 		// centered on the root layout.
	 		callPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
	 		break;
		case R.id.ll_associ_childcode_date:
			hideKeyboard(context);
			//时间选择器(轮转)
			Calendar selectedDate = Calendar.getInstance();//系统当前时间
			Calendar startDate = Calendar.getInstance();
			// Calendar months are zero-based, so (1900, 0, 1) is 1 January 1900 and (2100, 11, 31)
			// below is 31 December 2100.
			startDate.set(1900, 0, 1);
			Calendar endDate = Calendar.getInstance();
			endDate.set(2100, 11, 31);
			showDatePicker(childCodeDateView, context, startDate, endDate, selectedDate);
			// showDatePicker has just replaced timePicker with a picker bound to this mode's date
			// view, so the selection lands only there.
			timePicker.show();
			break;
		case R.id.ll_associ_baby_date:
			hideKeyboard(context);
			//时间选择器(轮转)
			Calendar selectedDate1 = Calendar.getInstance();//系统当前时间
			Calendar startDate1 = Calendar.getInstance();
			startDate1.set(1900, 0, 1);
			Calendar endDate1 = Calendar.getInstance();
			endDate1.set(2100, 11, 31);
			showDatePicker(babyDateView, context, startDate1, endDate1, selectedDate1);
			timePicker.show();
			break;
		case R.id.ll_associ_father_date:
			hideKeyboard(context);
			//时间选择器(轮转)
			Calendar selectedDate2 = Calendar.getInstance();//系统当前时间
			Calendar startDate2 = Calendar.getInstance();
			startDate2.set(1900, 0, 1);
			Calendar endDate2 = Calendar.getInstance();
			endDate2.set(2100, 11, 31);
			showDatePicker(fatherDateView, context, startDate2, endDate2, selectedDate2);
			timePicker.show();
			break;
		case R.id.ll_associ_mother_date:
			hideKeyboard(context);
			//时间选择器(轮转)
			Calendar selectedDate3 = Calendar.getInstance();//系统当前时间
			Calendar startDate3 = Calendar.getInstance();
			startDate3.set(1900, 0, 1);
			Calendar endDate3 = Calendar.getInstance();
			endDate3.set(2100, 11, 31);
			showDatePicker(motherDateView, context, startDate3, endDate3, selectedDate3);
			timePicker.show();
			break;
		case R.id.ll_associ_barcode_date:
			hideKeyboard(context);
			//时间选择器(轮转)
			Calendar selectedDate4 = Calendar.getInstance();//系统当前时间
			Calendar startDate4 = Calendar.getInstance();
			startDate4.set(1900, 0, 1);
			Calendar endDate4 = Calendar.getInstance();
			endDate4.set(2100, 11, 31);
			showDatePicker(barCodeDateView, context, startDate4, endDate4, selectedDate4);
			timePicker.show();
			break;
		case R.id.iv_barcode:
			// Opens the scanner; the result comes back through onActivityResult with request code
			// 1.
			intent.setClass(this, MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 1);
			break;
		}
	}

	private void loadBabies(){
		Map<String, String> map11 = new HashMap<String, String>();
		// The lookup key is the user's saved mobile number, serialized to JSON with Gson.
		map11.put("mobileNumber", currentUser.getUserInfo().getMobile());

		//调用获得宝宝信息接口
		/* 创建Gson类 */
		Gson gson11 = new Gson();
		/* 使用Gson将对象转换为json字符串 */
		String jsonStr11 = gson11.toJson(map11);
		AppLogger.info("AssociateBabyActivity","jsonStr : " + jsonStr11);
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/user/getBaby", jsonStr11, new MyAsyncHttpResponseHandler(
				context, "/user/getBaby", jsonStr11) {
			@Override
			public void onStart() {
				AppLogger.info("AssociateBabyActivity","post is Starting");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				AppLogger.info("AssociateBabyActivity","Success" + new String(responseBody));
				String responseStr = new String(responseBody);
				if (TextTool.isNotEmpty(responseStr)) {
					ApiCallResult<Object> callResult = ApiManagerUtil
							.getCommonApiResult(context, responseStr);
					if (callResult.isSuccess()) {
					    try {
						    JSONObject json = new JSONObject(callResult.getDataString());
							String result = json.getString("data");
							AppLogger.info("data", "result:" + result);
							
						    // 创建一个JSON解析器
						    JSONArray jsonArray = new JSONArray(result);

							// Cleared before parsing, so a repeated fetch replaces the list rather
							// than appending to it; each array element is parsed as a Baby.
							fetchedBabies.clear();
						    // 根据下标取
						    for (int i = 0; i < jsonArray.length(); i++) {
						    	Baby baby = new Gson().fromJson(jsonArray.optString(i), new TypeToken<Baby>(){}.getType());
						    	fetchedBabies.add(baby);
						    }
						    
						    // Hands the parsed list to the handler; a JSON error skips this, and
						    // nothing is prefilled.
						    handler.sendEmptyMessage(1);
							       
					    } catch (JSONException e) {
							e.printStackTrace();
			            }  
					}
				}else{
    	        	AppLogger.error("AssociateBabyActivity","resqonce is null");
    	        	// The progress dialog is dismissed only on an empty response; an unsuccessful
    	        	// result leaves the screen unchanged.
    	        	DialogManager.dismissCurrent();
    	  	    }
			}
		});
	}
	
	private void submitAssociation(String birthDate,String cardNo,boolean hasVeiryfy){
		Map<String, String> map = new HashMap<String, String>();
		// Both stay null when hasVeiryfy is true, and putRequestParams then leaves "mobile" and
		// "code" out of the request.
		String phone = null;
		String code = null;
		if(!hasVeiryfy){
			phone = familyPhoneEdit.getText().toString();
			code = verifyCodeEdit.getText().toString();
		}
		// Format is checked only for a non-empty phone; an empty one passes here and is sent as an
		// empty "mobile".
		if(phone != null && !phone.isEmpty() && !AppUtil.isPhoneNumber(phone)){
			DialogUtil.showToastWithDuration(context, "请输入正确的手机号码");
			return;
		}
		
		// Both call sites in onClick pass null for birthDate and cardNo, so the request is built
		// from the current mode's fields below.
		if(birthDate != null && cardNo != null){
			putRequestParams(map, cardNo, null, birthDate, null, null, "1", phone, code);
			
		}else if(mode == MODE_CHILD_CODE){//儿童编码关联
			String date = childCodeDateView.getText().toString().trim();
			String content = childCodeEdit.getText().toString().trim();
			if(date.isEmpty()){
				DialogUtil.showToastWithDuration(context, "出生日期不能空");
				return;
			}else if(content.isEmpty()){
				DialogUtil.showToastWithDuration(context, "儿童编码不能空");
				return;
			}else{
				putRequestParams(map, content, null, date, null, null, "1", phone, code);
			}
		}else if(mode == MODE_BARCODE){//扫描条形码关联
			String date = barCodeDateView.getText().toString().trim();
			String content = barCodeEdit.getText().toString().trim();
			if(date.isEmpty()){
				DialogUtil.showToastWithDuration(context, "出生日期不能空");
				return;
			}else if(content.isEmpty()){
				DialogUtil.showToastWithDuration(context, "条码不能空");
				return;
			}else{
				putRequestParams(map, null, content, date, null, null, "1", phone, code);
			}
		}else if(mode ==  MODE_BABY){
			String date = babyDateView.getText().toString().trim();
			String name = babyNameEdit.getText().toString().trim();
			
			// Gender is read from the radio group at submit time: "2" for female, "1" for anything
			// else.
			if(babyGenderGroup.getCheckedRadioButtonId() == R.id.rb_associ_baby_female){
				genderValue = "2";
			}else{
				genderValue = "1";
			}
			
			if(date.isEmpty()){
				DialogUtil.showToastWithDuration(context, "出生日期不能空");
				return;
			}else if(name.isEmpty()){
				DialogUtil.showToastWithDuration(context, "宝宝姓名不能空");
				return;
			}else{
				putRequestParams(map, null, null, date, name, genderValue, "1", phone, code);
			}
		}else if(mode == MODE_MOTHER){
			String date = motherDateView.getText().toString().trim();
			String name = motherNameEdit.getText().toString().trim();
			
			if(motherGenderGroup.getCheckedRadioButtonId() == R.id.rb_associ_mother_female){
				genderValue = "2";
			}else{
				genderValue = "1";
			}
			
			if(date.isEmpty()){
				DialogUtil.showToastWithDuration(context, "出生日期不能空");
				return;
			}else if(name.isEmpty()){
				DialogUtil.showToastWithDuration(context, "妈妈姓名不能空");
				return;
			}else{
				putRequestParams(map, null, null, date, name, genderValue, "1", phone, code);
			}
		}else if(mode == MODE_FATHER){
			String date = fatherDateView.getText().toString().trim();
			String name = fatherNameEdit.getText().toString().trim();
			
			if(fatherGenderGroup.getCheckedRadioButtonId() == R.id.rb_associ_father_female){
				genderValue = "2";
			}else{
				genderValue = "1";
			}
			
			if(date.isEmpty()){
				DialogUtil.showToastWithDuration(context, "出生日期不能空");
				return;
			}else if(name.isEmpty()){
				DialogUtil.showToastWithDuration(context, "爸爸姓名不能空");
				return;
			}else{
				putRequestParams(map, null, null, date, name, genderValue, "1", phone, code);
			}
		}else{
			// Any mode outside 0–4 is logged and nothing is sent.
			AppLogger.info("associate", "mPosition = " + mode);
			return;
		}
		
		
		/* 创建Gson类 */
		Gson gson = new Gson();
		/* 使用Gson将对象转换为json字符串 */
		String jsonStr = gson.toJson(map);
		AppLogger.info("AssociateBabyActivity","jsonStr : " + jsonStr);
		
		// The progress message appears in onStart and is dismissed first thing in onSuccess,
		// before the response is checked.
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/staffrelation/associatedBaby", jsonStr, new MyAsyncHttpResponseHandler(
				context, "/staffrelation/associatedBaby", jsonStr) {
			@Override
			public void onStart() {
				AppLogger.info("AssociateBabyActivity","post is Starting");
				DialogManager.showMessage(context, "关联中...");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				AppLogger.info("AssociateBabyActivity","Success" + new String(responseBody));
				String responseStr = new String(responseBody);
				
				DialogManager.dismissCurrent();
				
				if (TextTool.isNotEmpty(responseStr)) {
					ApiCallResult<Object> callResult = ApiManagerUtil
							.getCommonApiResult(context, responseStr);
					if (callResult.isSuccess()) {
					    try {
						    JSONObject json = new JSONObject(callResult.getDataString());
							String result = json.getString("data");
							AppLogger.info("data", "result:" + result);
							
						    // 创建一个JSON解析器
						    JSONArray jsonArray = new JSONArray(result);
						    
						    AppLogger.info("data", "result2:" + jsonArray.optString(jsonArray.length()-1));
						    // Only the last element of the returned "data" array is taken as the
						    // associated baby. For a three-element array, index 2 is used.
						    Baby baby = new Gson().fromJson(jsonArray.optString(jsonArray.length()-1), new TypeToken<Baby>(){}.getType());
						    
						    // A nameless baby gets "宝宝" plus DateUtil.toMonthDayCode of its birth
						    // date, so later lists show a non-empty name.
						    if(baby.getName() == null || baby.getName().isEmpty()){
						    	baby.setName("宝宝"+ DateUtil.toMonthDayCode(baby.getBirthDate()));
						    }
						    
						    // The baby is stored through BabyInfoActivity.addRealBaby. The saved
						    // user is then updated: the typed phone becomes the mobile when
						    // verification was used, and the baby is appended.
						    BabyInfoActivity.addRealBaby(baby, context);
						    User user = PrefsUtil.getUser(context);
						    if(!hasVeiryfy){
						    	user.getUserInfo().setMobile(familyPhoneEdit.getText().toString().trim());
						    }
						    
						    user.getBaby().add(baby);
							// The updated user is written back as JSON under "user", and
							// "babyChange" is set to true.
							PrefsUtil.putString(context, "user", AppUtil.toJson(user));
							PrefsUtil.putBoolean(context, "babyChange", true);
						    
						    // Message 3 either moves to the next selected baby or leaves the
						    // screen.
						    handler.sendEmptyMessage(3);
						    
					    } catch (JSONException e) {
							e.printStackTrace();
			            }  
					} else {
						// A server-side failure only shows the returned message; the form stays as
						// it was, so the user can correct it and press OK again.
						DialogUtil.showToastWithDuration(context, callResult.getMsg());
			        }
				}
			}
		});
	
	}

	/**
	 * Only non-null values become keys, so callers pick the lookup by which of cardNo, barCode and
	 * nickName they pass. nickName is sent as "householderName", and babyPossession as "relation"
	 * (always "1" here).
	 */
	private void putRequestParams(Map<String, String> map,String cardNo,String barCode,String birthDate,String nickName,
			String gender,String babyPossession,String mobile,String code){
		
		if(cardNo != null){
			map.put("cardNo", cardNo);
		}
		if(barCode != null){
			map.put("barCode", barCode);
		}
		if(nickName != null){
			map.put("householderName", nickName);
		}
		if(gender != null){
			map.put("gender", gender);
		}
		if(babyPossession != null){
			map.put("relation", babyPossession);
		}
		if(birthDate != null){
			// Dashes become slashes, so "2019-06-01" is sent as "2019/06/01".
			map.put("birthDate", birthDate.replaceAll("-", "/"));
		}
		if(mobile != null){
			map.put("mobile", mobile);
		}
		if(code != null){
			map.put("code", code);
		}
	}
	
	/**
	 * 显示相应方式的视图
	 */
	private void showModeFields(int position) {
	    
		// Hides all five blocks and then shows the one at position, which must be 0–4.
		for(int i=0;i<itemLayoutIds.length;i++){
			(findViewById(itemLayoutIds[i])).setVisibility(View.GONE);	
		}
		(findViewById(itemLayoutIds[position])).setVisibility(View.VISIBLE);		
	}
	
	/**
	 * The only shown call passes code 0, whose continue action sends message 2 to prefill the next
	 * selected baby. Code 300103 would do nothing, and any other code would reopen the mode popup
	 * via message 4.
	 */
	private void showResultDialog(Context context,String pm,final int code){
		final Dialog msgDialog = new Dialog(context, R.style.MyDialog);
		msgDialog.setCancelable(false);
		View view = View.inflate(context, R.layout.msg_dialog2, null);
		
		TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		tv_msg.setTextColor(context.getResources().getColor(R.color.textNewGray));
		tv_msg.setPadding(DensityUtil.dp2px(context, 40), 0, DensityUtil.dp2px(context, 40), 0);
		tv_msg.setText("关联成功");
		
		Button cancelButton = (Button) view.findViewById(R.id.bt_ok);
		cancelButton.setTextColor(context.getResources().getColor(R.color.app_theme_green_color));
		
		// The button with id bt_cancle is the continue action, and bt_ok below is relabeled as
		// cancel and only closes the dialog.
		Button continueButton = (Button) view.findViewById(R.id.bt_cancle);
		continueButton.setText("继续关联宝宝");
		continueButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    
				msgDialog.dismiss();
				if(code == 0){
					handler.sendEmptyMessage(2);
				}else if(code == 300103){
					
				}else{
					handler.sendEmptyMessage(4);
				}
				
			}
		});
		
		cancelButton.setText("取消");
		cancelButton.setTextColor(context.getResources().getColor(R.color.textNewGray));
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				msgDialog.dismiss();
			}
		});
		
		msgDialog.setContentView(view);
		
		// setDialogWidth gets a 32dp value converted to pixels here, whereas the selection dialog
		// passes a raw 40.
		AppUtil.setDialogWidth(context, msgDialog, DensityUtil.dp2px(context,32));
		//显示对话框
		msgDialog.show();
	}
	
	/**
	 * Lists babyItems with a selection toggle per row; OK copies the checked babies into
	 * selectedBabies in list order and starts prefilling with message 2.
	 */
	private void showBabySelectDialog(Context context) {
		final Dialog msgDialog = new Dialog(context, R.style.MyDialog);
		
		View view = View.inflate(context, R.layout.babysel_dialog, null);
		babyListView = (ListView) view.findViewById(R.id.lv_babysetting);
		dividerLine = (FrameLayout) view.findViewById(R.id.fl_line);
		
        babyAdapter = new BabySelectableAdapter(context, babyItems);
        babyListView.setAdapter(babyAdapter);
        
        // The divider line is hidden when there are more than two babies and shown otherwise.
        if(babyItems.size() > 2){
        	dividerLine.setVisibility(View.GONE);
        }else{
        	dividerLine.setVisibility(View.VISIBLE);
        }
		
		final Button sureButton = (Button) view.findViewById(R.id.bt_ok);
		sureButton.setTextColor(Color.WHITE);
		// OK starts disabled with a gray background; the row click handler enables it once
		// selectedCount is above zero.
		sureButton.setEnabled(false);
		sureButton.setBackgroundResource(R.drawable.bg_corners_gray_solid);
		sureButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Rebuilt from the flags on each press, so earlier selections don't pile up; with
				// none checked, a toast asks for a choice and the dialog stays open.
				selectedBabies.clear();
				
				for (int i=0; i<babyItems.size();i++){
					if(babyItems.get(i).isFgSel()){
						selectedBabies.add(babyItems.get(i).getBaby());
					}
	        	}
				
				if(selectedBabies.size() > 0){
					msgDialog.dismiss();
					selectedIndex = 0;
					handler.sendEmptyMessage(2);
				}else{
					DialogUtil.showToastWithDuration(context, "请选择关联的宝宝");
				}
				
			}
		});
		
		msgDialog.setContentView(view);
		
		AppUtil.setDialogWidth(context, msgDialog, 40);
		//显示对话框
		msgDialog.show();
		
		babyListView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// A tap flips the row's fgSel flag and redraws the list.
				boolean gone = false;
				
				if(!babyItems.get(position).isFgSel()){
					gone = true;
				}else{
					gone = false;
				}
				
				babyItems.get(position).setFgSel(gone);
				babyAdapter.notifyDataSetChanged();
				
				// selectedCount rises or falls with each flip. The OK button is enabled and themed
				// while it is above zero, and grayed and disabled at zero.
				if(gone){
					selectedCount++;
				}else{
					selectedCount--;
				}
				
				if(selectedCount>0){
					sureButton.setEnabled(true);
					sureButton.setBackgroundResource(R.drawable.theme_btn_bg);
				}else{
					sureButton.setEnabled(false);
					sureButton.setBackgroundResource(R.drawable.bg_corners_gray_solid);
				}
				
			}
		});
	}
	
	/* 把http的数据转化成程序中需要的数据 */
	private void loadBabyItems(List<Baby> result) {
		
		// Rebuilds babyItems in the same order as result, each starting unselected.
		babyItems.clear();
		
		for (final Baby baby : result) {
			final MyBabyBitmap2 item = new MyBabyBitmap2();
			item.setFgSel(false);
			item.setBaby(baby);
			
			babyItems.add(item);
			
			final String url = baby.getImageUrl();
			AppLogger.info("user_i", "url=" + url);
			
			// A cached bitmap, if present, is shown at once. An async load is still started, and
			// on a non-null result it replaces the icon and refreshes the adapter.
			if (url != null && !url.isEmpty()) {
				Bitmap bmp = bitmapLoader.getCachedBitmap(url, context);
				
				AppLogger.info("user_i", "bitmap=" + bmp);
				
				if (bmp != null) {
					item.setIcon(bmp);
				}
				
				bitmapLoader.loadAsync(url, new BitmapLoader.BitmapCallback() {
					
					@Override
					public void onBitmapLoaded(Bitmap bitmap, String url) {
						if (bitmap != null) {
							// 用户头像
							item.setIcon(bitmap);
							babyAdapter.notifyDataSetChanged();
							AppLogger.info("user_i", "notifyDataSetChanged");
						}
					}
				});
			}
		}
	}
	
	// 创建一个Handler实例
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after the activity starts finishing are dropped, so late network
			// callbacks don't touch a closing screen.
			if(!isFinishing()){
				super.handleMessage(msg);
				
				switch (msg.what) {
				case 1:
					// Zero babies does nothing. One baby is prefilled directly through message 2.
					// Several open the selection dialog.
					if(fetchedBabies.size() != 0){
						if(fetchedBabies.size() == 1){
							selectedBabies.clear();
							selectedBabies.addAll(fetchedBabies);
							selectedIndex = 0;
							sendEmptyMessage(2);
						}else{
							loadBabyItems(fetchedBabies);
							
							showBabySelectDialog(context);
						}
					}
					break;
				case 2://逐个关联
					// Copies every field of the current baby into all modes, so whichever mode the
					// user picks is already filled.
					if(selectedIndex < selectedBabies.size()){
						Baby baby = selectedBabies.get(selectedIndex);
						
						AppLogger.info("BirthDate", "listDateView:" + dateViews.size());
						AppLogger.info("BirthDate", "getBirthDate:" + baby.getBirthDate());
						// Keeps the first ten characters of the birth date, so a value beginning
						// "2019-06-01" shows as that date; this needs at least ten characters.
						setBirthDate(baby.getBirthDate().substring(0, 10));
						setGender(baby.getGender());
						fatherNameEdit.setText(baby.getFatherName());
						motherNameEdit.setText(baby.getMotherName());
						babyNameEdit.setText(baby.getName());
						barCodeEdit.setText(baby.getBarCode());
						childCodeEdit.setText(baby.getCardno());
					}
					break;
				case 3://关联结束
					// After a success, selectedIndex moves on. If babies remain, the result dialog
					// offers to continue, and the screen stays open.
					if(selectedBabies.size() != 0){
						selectedIndex++;
						// 还有待关联的宝宝时提示继续
						if(selectedIndex < selectedBabies.size()){
							showResultDialog(context, "",0);
							break;
						}
					}
					
					// When nothing is left: from source 1 closes everything and opens
					// HomeActivity; otherwise the screen finishes with RESULT_OK.
					if(fromSource == 1){
						AppController.finishAllActivity();
						Intent intent = new Intent(context,HomeActivity.class);
						startActivity(intent);
					}else{
						setResult(RESULT_OK);
						AppLogger.info("zyjdone", "RESULT_OK");
						finish();
					}
					break;
				case 4:
					// Reuses or lazily creates the same mode popup that the mode row opens.
					if (modePopup == null ) {
						modePopup = new PicturePopupWindow(activity, modeItemClickListener,modeNames,mode);
					}
					modePopup.showAtLocation(rootLayout, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
					break;
				default:
					break;
				}
			}
		}
	};
	
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	/**
	 * Builds a new picker each call and stores it in timePicker. Only year, month and day wheels
	 * are shown, the range is startDate..endDate, and the initial wheel position is selectedDate.
	 */
	private void showDatePicker(final TextView dateView,Context context,Calendar startDate,Calendar endDate,Calendar selectedDate) {
		
		timePicker = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
            	// Formats as yyyy-MM-dd, the form that putRequestParams later converts to slashes.
            	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            	dateView.setText(format.format(date));
				// Flag 1 turns true once a date is chosen, even though the other modes' date views
				// are left as they were.
				if(date != null){
					validityFlags.set(1, true);
				}else{
					validityFlags.set(1, false);
				}
				
				ButtonEnabler.updateButtonState(validityFlags, okButton);
            }
        })
                .setDate(selectedDate)//系统时间
                .setRangDate(startDate,endDate)//设置可选最大时间跟最小时间
                .setLayoutRes(R.layout.pickerview_custom_time, new com.bigkoo.pickerview.listener.CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // The custom layout's cancel icon is hidden. The finish text hands the
                        // wheel date to the select listener through returnData and then closes the
                        // picker.
                        final TextView tvFinish = (TextView) v.findViewById(R.id.tv_finish);
                        ImageView ivCancel = (ImageView)v.findViewById(R.id.iv_cancel);
                        ivCancel.setVisibility(View.GONE);
                        tvFinish.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								timePicker.returnData();
                                timePicker.dismiss();
							}
						});
                        
                        ivCancel.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								timePicker.dismiss();
							}
						});
                    }
                })
                .setType(new boolean[]{true,true,true,false,false,false})
                .isCenterLabel(false)
                .build();
	}
	
	private void showServicePopup(){
		// Requests the call permission each time the popup opens; if it is still missing when the
		// call starts, the SecurityException below is caught.
		PermissionRequester.requestPermissions(this, Manifest.permission.CALL_PHONE);
		int screenWidth =  ScreenUtil.getScreenWidth(context);
	    // Popup width is the screen width less 80dp.
	    final int width = screenWidth - DensityUtil.dp2px(context,80);
	    
		LayoutInflater inflater = LayoutInflater.from(context);  

		View view = inflater.inflate(R.layout.pop_forum_chats_del_group, null);
		
		// The last argument makes the popup focusable, so touches outside reach it and can dismiss
		// it.
		callPopup = new PopupWindow(view,width, LayoutParams.WRAP_CONTENT, true);
 		
 		/* 获取控件对象 */
 		TextView pm_TextView = (TextView) view.findViewById(R.id.pop_window_hint);
		// Labels are swapped from the ids: pop_window_cancel becomes the call action, and
		// pop_window_confirm becomes cancel.
		Button cancelButton = (Button)view.findViewById(R.id.pop_window_cancel);
		Button deleteButton = (Button) view.findViewById(R.id.pop_window_confirm);
		
		pm_TextView.setText("400-555-0100");
		
		pm_TextView.setTextSize(18);
		deleteButton.setText("取消");
		cancelButton.setText("呼叫");
		
		
 		/* 在显示PopupWindow之前先设置属性 */
 		callPopup.setTouchable(true);
 		callPopup.setOutsideTouchable(true);
 		// A background drawable is set along with outside touch, so tapping outside closes the
 		// popup.
 		callPopup.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap)null));
 		
 		/* 调暗背景 */
 		ViewUtils.setWindowAlpha(activity, 0.4f);
 		
 		/* PopupWindow 更新 */
 		callPopup.update();
 		
 		// Dismissal restores full window opacity, undoing the 0.4 dimming applied before the popup
 		// is shown.
 		callPopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				ViewUtils.setWindowAlpha(activity, 1f);
			}
 			
		});
 		
 		cancelButton.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				
 				if("4005550100" != null && !"4005550100".isEmpty()){
 					// Spaces and dashes are removed before building the tel: URI, so
 					// "400-555-0100" dials as "4005550100".
 					Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4005550100".replace(" ", "").replace("-", "")));
 					try {
 						startActivity(i);
 					} catch (SecurityException e) {
 						AppLogger.info("call", "call permission not granted");
 					}
 					 
 				}
 				
 				callPopup.dismiss();
 			}
 		});
 		
 		deleteButton.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				callPopup.dismiss();
 			}
 		});
	}
	
	/**
	 * Hides the keyboard for the focused view before a date picker opens. If nothing has focus,
	 * the null focus throws, and the catch logs it and carries on.
	 */
	private void hideKeyboard(Context context) {
		try {
			((InputMethodManager) this.context
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
							((Activity) context).getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			AppLogger.errorWithThrowable("AssociateBabyActivity", "hideInputManager Catch error,skip it!",e);
		}
	}
	
	/**
	 * Created once with the mode current at that time and reused afterwards.
	 */
	private PicturePopupWindow modePopup = null;
	/**
	 * Count of rows with fgSel set, kept in step with the toggles in the selection dialog; the
	 * dialog's OK is enabled only above zero.
	 */
	private int selectedCount = 0;
	/**
	 * Index 0 is the current mode's main text field, 1 the birth date, and 2 and 3 the phone and
	 * verify code (present only when requiredCount is 4).
	 */
	private List<Boolean> validityFlags = new ArrayList<Boolean>();
	OnItemClickListener modeItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		    
			// Copies the outgoing mode's date into every date view before switching, so a date
			// already picked carries over to the new mode.
			String originalDate = dateViews.get(mode).getText().toString();
			for(TextView tv : dateViews){
				tv.setText(originalDate);
			}
			mode = position;
			showModeFields(mode);
			AppLogger.info("AssociateBabyActivity", "mPosition:" + mode
					+ " methodStrings[mPosition]:" + modeNames[mode]);
			modeView.setText(modeNames[mode]);
			
			// Recomputes flag 0 from the new mode's field and attaches a watcher to it. Older
			// watchers stay attached but return early, because they no longer match modeEdit.
			bindModeInputs(position);
			ButtonEnabler.updateButtonState(validityFlags, okButton);
			modePopup.dismiss();
		}
	};
	
	/**
	 * Replaced by each showDatePicker call; the finish and cancel handlers reach the current
	 * picker through this field.
	 */
	private TimePickerView timePicker;
	/**
	 * Number of entries in validityFlags, reset in initAssociateViews to 4 with verification or 2
	 * without.
	 */
	private int requiredCount = 2;
	
	//请求短信验证码
	private void requestVerifyCode() {
		// Empty or malformed numbers stop with a toast and nothing is sent. A valid one disables
		// the get-code view before the request goes out.
		final String phone = familyPhoneEdit.getText().toString().trim();
		if (phone.isEmpty()) {
			DialogUtil.showToastWithDuration(context,"请输入11位手机号码");
		} else if (!AppUtil.isPhoneNumber(phone)) {
			DialogUtil.showToastRes(context, R.string.error_phone_number);
		} else {
			setVerifyEnabled(false);
			Map<String, String> map11 = new HashMap<String, String>();
			map11.put("mobile", phone);
			
			// 创建Gson类
			Gson gson11 = new Gson();
			/* 使用Gson将对象转换为json字符串 */
			String jsonStr11 = gson11.toJson(map11);
			AppLogger.info("AssociateBabyActivity", "jsonStr : " + jsonStr11);
			
			InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/register/mobile/register/reset", jsonStr11, new MyAsyncHttpResponseHandler(
					context, "/register/mobile/register/reset", jsonStr11) {
				
				@Override
				public void onStart() {
					AppLogger.error("AssociateBabyActivity", "post is Starting");
					DialogManager.showMessage(context,"正在获取验证码...");
				
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					AppLogger.info("AssociateBabyActivity","Success" + new String(responseBody));
					String responseStr = new String(responseBody);
					
					if (TextTool.isNotEmpty(responseStr)) {
						ApiCallResult<Object> callResult = ApiManagerUtil
								.getCommonApiResult(context, responseStr);
						// The progress message is dismissed once the response is parsed, whichever
						// way the result went.
						DialogManager.dismissCurrent();
						if (callResult.isSuccess()) {
							try {
								new JSONObject(callResult.getDataString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// Success starts the 60-second countdown. The get-code view stays
							// disabled until onFinish re-enables it.
							initCountDown();
							countDownTimer.start();
						} else {
							// Every failure path re-enables the get-code view (server refusal,
							// empty response, transport failure), so the user can retry.
							setVerifyEnabled(true);
			            }
						
					}else{
	    	        	AppLogger.error("AssociateBabyActivity","resqonce is null");
			        	DialogManager.dismissCurrent();
			        	setVerifyEnabled(true);
		  	       }
				}
				
				@Override
				public void onFailure(int failureCode, Header[] header,
						byte[] errorResponse, Throwable e) {
					super.onFailure(failureCode, header, errorResponse, e);
					setVerifyEnabled(true);
				}
			});

		}
	}
	
	private void setVerifyEnabled(boolean enable){
		getVerifyView.setEnabled(enable);
	}
	
	private void initCountDown(){
		if(countDownTimer == null){
			// Sixty seconds, ticking every second.
			countDownTimer = new CountDownTimer(60*1000, 1000) {
			    
				@Override
				public void onTick(long millisUntilFinished) {
					// Shows only the seconds within the current minute. For example, 59500 ms
					// gives sec 59, min 0, su 59 and shows "59秒", while 5000 ms shows "05秒".
					long sec = millisUntilFinished/1000;
					long min = sec / 60;
					
					long su = sec - min*60;
					
					getVerifyView.setText((su < 10 ? "0"+su : ""+su)+"秒");
				}
				
				@Override
				public void onFinish() {
					// Restores the original label and re-enables the view.
					getVerifyView.setText(R.string.register_get_verify_code);
					setVerifyEnabled(true);
				}
			};
		}
		
	}
	
	// 监听输入
	private void watchInput(final EditText editText,final Button mButton,final int i) {
	    
		// Only afterTextChanged acts: it sets flag i to whether the field is non-empty and
		// refreshes OK.
		editText.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							// Flag 0 belongs to the current mode's field, so a watcher for flag 0
							// on any other field does nothing. This matters because switching
							// modes leaves earlier watchers attached.
							if (i == 0 && editText != modeEdit()) {
								return;
							}
							if (!editText.getText().toString()
									.equals("")) {
								validityFlags.set(i, true);
							} else {
								validityFlags.set(i, false);
							}
							ButtonEnabler.updateButtonState(
									validityFlags, mButton);
						}
					});
     }
	
	/**
	 * Each case first syncs flag 0 with the field's current text, then adds a watcher. Revisiting
	 * a mode adds another watcher to the same field, and each copy writes the same value.
	 */
	private void bindModeInputs(int position){
		switch (position) {
		case MODE_BABY:
			updateFieldFlag(babyNameEdit);
			watchInput(babyNameEdit, okButton, 0);
			break;
		case MODE_MOTHER:
			updateFieldFlag(motherNameEdit);
			watchInput(motherNameEdit, okButton, 0);
			break;
		case MODE_FATHER:
			updateFieldFlag(fatherNameEdit);
			watchInput(fatherNameEdit, okButton, 0);
			break;
		case MODE_BARCODE:
			updateFieldFlag(barCodeEdit);
			watchInput(barCodeEdit, okButton, 0);
			break;
		case MODE_CHILD_CODE:
			updateFieldFlag(childCodeEdit);
			watchInput(childCodeEdit, okButton, 0);
			break;
		}
	}
	
	/**
	 * Flag 0 is true exactly when the given field has any text, whitespace included.
	 */
	private void updateFieldFlag(EditText editText){
		if(editText.getText().toString().equals("")){
			validityFlags.set(0, false);
		}else{
			validityFlags.set(0, true);
		}
	}
	
	/**
	 * Any mode outside 1–4 falls back to the baby-name field.
	 */
	private EditText modeEdit(){
		switch (mode) {
		case MODE_MOTHER:
			return motherNameEdit;
		case MODE_FATHER:
			return fatherNameEdit;
		case MODE_BARCODE:
			return barCodeEdit;
		case MODE_CHILD_CODE:
			return childCodeEdit;
		default:
			return babyNameEdit;
		}
	}
}
