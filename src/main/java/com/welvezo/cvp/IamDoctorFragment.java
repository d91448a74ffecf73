/*
 * Drives the doctor certification screen, where authStatus picks one of three panels: the entry
 * form, a pending or failed status panel, or the menu shown once approved. initViews takes a first
 * guess from the cached user, then initData asks the server through queryAuditStatus, and
 * parseAuditResult turns the reply into authStatus, hasRecord and doctorId. The form collects name
 * and phone and a hospital and department chosen in other activities, whose answers arrive in
 * onActivityResult under request codes 0 and 1. It also takes a work-card photo, which is uploaded
 * and whose URL comes back through uploadHandler. submitAudit posts the form to insert or to
 * update, depending on whether a record already exists. On success it switches to pending.
 */
package com.welvezo.cvp;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvezo.cvp.activity.DoctorCertificationActivity;
import com.welvezo.cvp.activity.iamdoctor.DoctorDepartmentActivity;
import com.welvezo.cvp.activity.iamdoctor.DoctorProvinceActivity;
import com.welvezo.cvp.activity.iamdoctor.LenLianListActivity;
import com.welvezo.cvp.activity.iamdoctor.XiaXiangQueryActivity;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.DoctorAuthor;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.entity.VacLocationModel;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.asynchttp.UploadTaskUtil;
import com.welvezo.cvp.util.image.PicturePicker;
import com.welvezo.cvp.util.image.PicturePopupWindow;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpClient;

public class IamDoctorFragment extends BaseFragment implements View.OnClickListener{
	private Activity uActivity;
	private TextView mTitleText;
	/**
	 * Shown only when authStatus is 2; holds the entries that open the query and list activities.
	 */
	private LinearLayout mCertSuccessLl;
	/**
	 * 未认证界面
	 */
	private LinearLayout mCertInitLl;
	/**
	 * Status panel shared by the pending (1) and failed (3) states; updateViewByStatus swaps its
	 * image and title and shows or hides the recommit button.
	 */
	private LinearLayout mCertFailLl;
	
	/**
	 * Hidden while pending and shown on failure; a click resets authStatus to 0 so the form comes
	 * back.
	 */
	private Button mRecommitButton;
	private ImageView  mStatusImage;
	private TextView mCertTitleTv;
	private TextView mCertMsgTv;
	/**
	 * 编辑界面
	 */
	private Button mCommitButton;
	private EditText mNameEt;
	private EditText mPhoneEt;
	private LinearLayout mHospitalLl;
	private TextView mHospitalTv;
	private LinearLayout mGroupLl;
	private TextView mGroupTv;
	private ImageView mWorkCardIv;
	private ImageView mCertCardIv;
	/**
	 * 图片
	 */
	private PicturePopupWindow picPopup = null;
	private PicturePicker picChooser = null;
	/**
	 * 0 means work card and 1 means certificate card; set on click, then read again both when the
	 * picked bitmap returns and when the upload reply arrives.
	 */
	private int pictureTarget = 0;
	/**
	 * Filled from the upload reply; commit is refused while it is null or empty, and it is sent as
	 * the "identity" parameter.
	 */
	private String workCardUrl = null;
	/**
	 * Filled by uploadHandler when pictureTarget is 1.
	 */
	private String certCardUrl = null;
	/**
	 * 保存用户输入的内容
	 */
	private String userName;
	private String userPhone;
	private String hospitalName;
	private String departmentName;
	/**
	 * Id of the existing audit record, taken from parseAuditResult; sent as "id" only on the
	 * update path.
	 */
	private String doctorId;
	/**
	 * Becomes 1 once the server returns a record with status "1", "2" or "3"; it switches
	 * submitAudit from insert to update.
	 */
	private int hasRecord=0;
	@Override
	public int getLayoutId() {
		return R.layout.activity_iamdoctor_main;
	}

	@Override
	public void initViews() {
		// A cached user of type "3" or "5", or with doctorApproved "1", counts as approved (2), so
		// queryAuditStatus later skips the network. Anyone else starts at 0 until the server
		// answers.
		User mUser = PrefsUtil.getUser(context);
		if (mUser != null && ("3".equals(mUser.getUserInfo().getType()) || "5".equals(mUser.getUserInfo().getType()) || 
				"1".equals(mUser.getUserInfo().getDoctorApproved()))) {
			authStatus=2;
		} else {
			authStatus=0;
		}
		uActivity = getActivity();
		View titleBar = getView().findViewById(R.id.titlebar);
		titleBar.setBackgroundColor(getActivity().getResources().getColor(R.color.app_theme_green_color));
        mTitleText = (TextView) getView().findViewById(R.id.title_tv);
        mCertSuccessLl = (LinearLayout) getView().findViewById(R.id.ll_cert_success);
        mCertInitLl = (LinearLayout) getView().findViewById(R.id.ll_cert_init);
        mCertFailLl = (LinearLayout) getView().findViewById(R.id.ll_cert_fail);
        getView().findViewById(R.id.ll_xiaxiang).setOnClickListener(this);
    	getView().findViewById(R.id.ll_ruhu).setOnClickListener(this);
    	getView().findViewById(R.id.ll_vaccinerate).setOnClickListener(this);
    	getView().findViewById(R.id.ll_lenlian).setOnClickListener(this);
        
        mRecommitButton = (Button) getView().findViewById(R.id.btn_recommit);
        mRecommitButton.setOnClickListener(this);
        mStatusImage = (ImageView) getView().findViewById(R.id.iv_status);
        mCertTitleTv = (TextView) getView().findViewById(R.id.tv_cert_title);
        mCertMsgTv = (TextView) getView().findViewById(R.id.tv_cert_msg);
        
        mCommitButton = (Button) getView().findViewById(R.id.btn_commit);
        mCommitButton.setOnClickListener(this);
        mNameEt = (EditText) getView().findViewById(R.id.et_name);
        mPhoneEt = (EditText) getView().findViewById(R.id.et_phone);
        mHospitalLl = (LinearLayout) getView().findViewById(R.id.ll_hospital);
        mHospitalTv = (TextView) getView().findViewById(R.id.tv_hospital);
        mGroupLl = (LinearLayout) getView().findViewById(R.id.ll_group);
        mGroupTv = (TextView) getView().findViewById(R.id.tv_group);
        mWorkCardIv = (ImageView) getView().findViewById(R.id.iv_work_card);
        mCertCardIv = (ImageView) getView().findViewById(R.id.iv_cert_card);
        mHospitalLl.setOnClickListener(this);
        mGroupLl.setOnClickListener(this);
        mWorkCardIv.setOnClickListener(this);
        mCertCardIv.setOnClickListener(this);
        
        // Shows the panel for the status just computed; initData may change it once the server
        // replies.
        updateViewByStatus();
	}
	/**
	 * Maps authStatus onto the panels: 0 shows the form, 1 shows the status panel with the pending
	 * image and no recommit button, 2 shows the approved menu, and any other value shows the
	 * failure image with recommit. The failure message text is set by parseAuditResult before this
	 * call, so that branch only sets the title.
	 */
	private void updateViewByStatus(){
		if (authStatus==0) {//未认证
			mTitleText.setText("医生认证");
			mCertInitLl.setVisibility(View.VISIBLE);
	        mCertFailLl.setVisibility(View.GONE);
	        mCertSuccessLl.setVisibility(View.GONE);
		}else if (authStatus==1) {//审核中
			mTitleText.setText("医生认证");
			mCertInitLl.setVisibility(View.GONE);
	        mCertFailLl.setVisibility(View.VISIBLE);
	        mCertSuccessLl.setVisibility(View.GONE);
	        mRecommitButton.setVisibility(View.GONE);//不能重提
	        
	        mStatusImage.setImageResource(R.drawable.shenghe);
	        mCertTitleTv.setText(R.string.certing_title);
	        mCertMsgTv.setText(R.string.certing);
		}else if (authStatus==2) {//审核成功了
			mTitleText.setText("我是医生");
			mCertInitLl.setVisibility(View.GONE);
	        mCertFailLl.setVisibility(View.GONE);
	        mCertSuccessLl.setVisibility(View.VISIBLE);
		}else{//审核失败了，或其他状态
			mTitleText.setText("医生认证");
			mCertInitLl.setVisibility(View.GONE);
	        mCertFailLl.setVisibility(View.VISIBLE);
	        mCertSuccessLl.setVisibility(View.GONE);
	        mStatusImage.setImageResource(R.drawable.shibai);
	        mCertTitleTv.setText(R.string.cert_fail_title);
	        mRecommitButton.setVisibility(View.VISIBLE);//可以重新提交啊亲
		}
	}
	@Override
	public void initData() {
		// Refreshes the status from the server; queryAuditStatus returns at once when authStatus
		// is already 2.
		queryAuditStatus(getActivity());
	}

	

	@Override
	public void releaseViews() {

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.btn_recommit:
				// hasRecord is left as it was, so a record found earlier makes the next commit an
				// update rather than a new insert.
				authStatus=0;//重新提交的状态吧
				updateViewByStatus();
				break;
			case R.id.ll_xiaxiang:
				//下乡
				intent.setClass(getActivity(), XiaXiangQueryActivity.class);
				// The three query entries open the same activity and differ only in the "from"
				// mode extra.
				intent.putExtra("from", XiaXiangQueryActivity.MODE_CASE);
				startActivity(intent);
				break;
			case R.id.ll_ruhu:
				//入户
				intent.setClass(getActivity(), XiaXiangQueryActivity.class);
				intent.putExtra("from", XiaXiangQueryActivity.MODE_VISIT);
				startActivity(intent);
				break;
			case R.id.ll_vaccinerate:
				intent.setClass(getActivity(), XiaXiangQueryActivity.class);
				intent.putExtra("from", XiaXiangQueryActivity.MODE_VISIT_ATTENTION);
				startActivity(intent);
				break;
			case R.id.ll_lenlian:
				intent.setClass(getActivity(), LenLianListActivity.class);
				startActivity(intent);
				break;

			case R.id.ll_hospital:
				intent.setClass(getActivity(), DoctorProvinceActivity.class);
				// Request codes 0 and 1 tell the hospital and department answers apart in
				// onActivityResult, which acts on them only when the result code is 2.
				startActivityForResult(intent, 0);
				break;
			case R.id.ll_group:
				intent.setClass(getActivity(), DoctorDepartmentActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.iv_work_card:
				pictureTarget = 0;
				// The picker and its popup are built on the first tap and then shared by both card
				// images; pictureTarget alone tells them apart.
				if (picChooser == null) {
					picChooser = new PicturePicker(uActivity, 800);
				}
				picChooser.setFragment(this);
				// 初始化弹窗
				if (picPopup == null) {
					picPopup = new PicturePopupWindow(uActivity,
							picChooser.clickListener);
				}
				picChooser.setPopup(picPopup);
				// The popup is anchored to the activity's ll_root view, at the bottom centre.
				picPopup.showAtLocation((View) uActivity.findViewById(R.id.ll_root),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.iv_cert_card:
				pictureTarget = 1;
				if (picChooser == null) {
					picChooser = new PicturePicker(uActivity, 800);
				}
				// 初始化弹窗
				if (picPopup == null) {
					picPopup = new PicturePopupWindow(uActivity,
							picChooser.clickListener);
				}
				picChooser.setPopup(picPopup);
				picPopup.showAtLocation((View) uActivity.findViewById(R.id.ll_root),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;

		// Checks run in order and the first empty field shows a toast, after which break leaves
		// the switch without submitting. Hospital and department are read from the labels, so they
		// stay empty until a picker has returned. The certificate photo is not checked.
		case R.id.btn_commit:
			userName = mNameEt.getText().toString().trim();
			userPhone = mPhoneEt.getText().toString().trim();
			hospitalName = mHospitalTv.getText().toString();
			departmentName = mGroupTv.getText().toString();
			if (userName.isEmpty()) {
				DialogUtil.showToastWithDuration(context, "请输入姓名");
				break;
			}
			if (userPhone.isEmpty()) {
				DialogUtil.showToastWithDuration(context, "请输入手机号");
				break;
			}
			if (hospitalName.isEmpty()) {
				DialogUtil.showToastWithDuration(context, "请选择医院");
				break;
			}
			if (departmentName.isEmpty()) {
				DialogUtil.showToastWithDuration(context, "请选择科室");
				break;
			}
			if (workCardUrl == null || workCardUrl.isEmpty()) {
				DialogUtil.showToastWithDuration(context, "请上传工作证");
				break;
			}
			submitAudit(getActivity());
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Assumes the host is HomeActivity; any other host makes this cast throw
		// ClassCastException.
		HomeActivity activity = (HomeActivity) getActivity();
		int tabIndex= activity.tabHost.getCurrentTab();
		AppLogger.info("pathtest", "onResume:"+toString());
		if (tabIndex!=HomeActivity.tabIndexNext) {
			
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	//图片上传结果
    private Handler uploadHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				DialogManager.dismissCurrent();
				String resultString = (String) msg.obj;
	       		if (TextTool.isNotEmpty(resultString)) {
	       			ApiCallResult<Object> result=ApiManagerUtil.getCommonApiResult(context, resultString);
					if (result.isSuccess()) {
						DialogManager.showTipAndDismiss(result.getMsg());
						//成功的，返回了链接地址
						try {
							// The reply data must be an object with a "files" array, and only its
							// first URL is kept. A JSONException is only logged, leaving the
							// earlier URL in place.
							JSONObject data=new JSONObject(result.getDataString());
							JSONArray picurls=data.getJSONArray("files");
							String picUrl=picurls.getString(0);
							if (pictureTarget==0) {
								//工作证
								workCardUrl=picUrl;
							}else{
								//证书照片
								certCardUrl=picUrl;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						DialogManager.dismissCurrent();
					}
				}else {
					DialogManager.dismissCurrent();
				}
	       		break;
			default:
				break;
			}
		}
	};
	/**
	 * Set from the hospital picker's model id and empty until one is chosen; sent as "companyid".
	 */
	private String companyId="";
	private int authStatus=0;//0 未认证，1 审核中，2，通过了，3未通过
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker gets first chance at every result. If it takes the result, the bitmap goes
		// into the image chosen by pictureTarget and the upload starts, replying to uploadHandler.
		// Otherwise only result code 2 is handled: request 0 carries a hospital model, request 1 a
		// department string, and any other request code (2, from DoctorCertificationActivity)
		// re-queries the status.
		if (picChooser !=null && picChooser.onActivityResult(requestCode, resultCode, data, context)) {
			// 处理图片选择结果
			if (pictureTarget==0) {
				//工作证
				mWorkCardIv.setImageBitmap(picChooser.bitmap);
			}else{
				//证书照片
				mCertCardIv.setImageBitmap(picChooser.bitmap);
			}
			UploadTaskUtil.uploadPic(picChooser.photoPath, uploadHandler,context);
		}else if(resultCode==2){
			if (requestCode==0) {
				VacLocationModel mDistrict=(VacLocationModel) data.getSerializableExtra("District");
				AppLogger.info("Valacation", "mDistrict:"+mDistrict);
				if (mDistrict!=null) {
					mHospitalTv.setText(mDistrict.getName());
					// The numeric id is turned into a string by concatenating it with "".
					companyId=mDistrict.getId()+"";
				}
			}else if (requestCode==1) {
				String mDistrict=data.getStringExtra("District");
				AppLogger.info("Valacation", "mDistrict:"+mDistrict);
				if (mDistrict!=null) {
					mGroupTv.setText(mDistrict);
				}
			}else{
				//认证结果
				queryAuditStatus(getActivity());
			} 
		}	
	}
	/**
	 * 查询资质认证审核状态
	 * @param context
	 */
	private void queryAuditStatus(Context context) {
		// An approved user is never asked again, which also covers the status taken from the cache
		// in initViews.
		if (authStatus==2) {
			return;
		}
		String url = "/doctorAudit/querySelfInf";
		HashMap<String, String> params = new HashMap<String, String>();
		// The empty map serialises to "{}", so the request sends no fields of its own.
		String para = new Gson().toJson(params);
		AsyncHttpClient templates = new AsyncHttpClient();
		InitAsyncHttp.post(templates, context, url, para,
				new MyAsyncHttpResponseHandler(context, url, para, false) {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// The body is decoded with the platform's default charset.
						String result = new String(arg2);
						if (TextTool.isNotEmpty(result)) {
							ApiCallResult<Object> mResult = ApiManagerUtil
									.getCommonApiResult(context, result);
							if (mResult.isSuccess()) {
								// Empty or unsuccessful replies are ignored, leaving the panel
								// chosen in initViews on screen.
								parseAuditResult(mResult.getDataString());
							}
						}
					}
				});
	}

	/**
	 * The TypeToken subclass hands Gson the DoctorAuthor type to deserialise into.
	 */
	private class ValueType extends
			com.google.gson.reflect.TypeToken<DoctorAuthor> {
	}
	
	/**
	 * Expects text whose "data" field holds a JSON array. An empty array means status 0, while
	 * otherwise only the first element is read. Its auditstatus "1", "2" or "3" becomes authStatus
	 * 1, 2 or 3, and any other value falls back to 0.
	 */
	private void parseAuditResult(String msgArr) {
		try {
			JSONObject jsonObject = new JSONObject(msgArr);
			// Read with getString and parsed again, so "data" may hold the array itself or a
			// string containing it.
			String data = jsonObject.getString("data");
			JSONArray jsonArray = new JSONArray(data);
			if (jsonArray.length()==0) {
				authStatus=0;
				updateViewByStatus();
			}else{
				String jsonStr = jsonArray.optString(0);
				com.google.gson.Gson mGson = new com.google.gson.Gson();
				DoctorAuthor value = mGson.fromJson(jsonStr,
						new ValueType().getType());
				doctorId=value.getId();
				if (value.getAuditstatus().equals("1")) {
					//等待审核中
					hasRecord=1;
					authStatus=1;
					updateViewByStatus();
				}else if (value.getAuditstatus().equals("2")) {
					//审核成功
					hasRecord=1;
					authStatus=2;
					updateViewByStatus();
					// Storing doctorApproved "1" in the cached user lets a later initViews start
					// at status 2 without a server call.
					User mUser = PrefsUtil.getUser(context);
					if (mUser != null) {
						mUser.getUserInfo().setDoctorApproved("1");
						PrefsUtil.putString(context, "user", AppUtil.toJson(mUser));
					}
				}else if (value.getAuditstatus().equals("3")) {
					//审核失败
					hasRecord=1;
					authStatus=3;
					// Reasons of five characters or fewer fall back to the generic text; a
					// four-character reason, for example, shows cert_fail. The text is set before
					// updateViewByStatus, whose failure branch leaves it alone.
					if (value.getReason().length()>5) {
						mCertMsgTv.setText(value.getReason());
					}else {
						mCertMsgTv.setText(R.string.cert_fail);
					}
					updateViewByStatus();
				}else{
					//其他状态
					authStatus=0;	updateViewByStatus();
				}
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传资质认证数据
	 * @param context
	 */
	private void submitAudit(Context context) {
		// Field names are the server's; "identity" carries the uploaded work-card URL.
		Map<String, String> params = new HashMap<String, String>();
		params.put("companyid", companyId);
		params.put("companyname", hospitalName);
		params.put("name", userName);
		params.put("mobile", userPhone);
		params.put("departmentname", departmentName);
		params.put("identity", workCardUrl);
		String url = "/doctorAudit/insert";
		// After a failed audit, for example, hasRecord is 1, so the same record is sent to update
		// with its id rather than inserted again.
		if (hasRecord==1) {
			params.put("id", doctorId);
			url="/doctorAudit/update";
		}
		String para = new Gson().toJson(params);
		AsyncHttpClient templates = new AsyncHttpClient();
		InitAsyncHttp.post(templates, context, url, para,
				new MyAsyncHttpResponseHandler(context, url, para, false) {

					@Override
					public void onStart() {
						// This progress dialog is dismissed on each success-path outcome.
						DialogManager.showMessage(context, "数据提交中...");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
			        byte[] responseBody, Throwable error) {
						// Network failure, an unsuccessful result and an empty body all open
						// DoctorCertificationActivity under request code 2. When it returns with
						// result code 2, onActivityResult queries the status again.
						super.onFailure(statusCode, headers, responseBody, error);
						Intent intent = new Intent();
						intent.setClass(uActivity,
								DoctorCertificationActivity.class);
						startActivityForResult(intent, 2);
					}
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						if (TextTool.isNotEmpty(result)) {
							ApiCallResult<Object> mResult = ApiManagerUtil
									.getCommonApiResult(context, result);
							if (mResult.isSuccess()) {
								DialogManager.dismissCurrent();
								// The form moves straight to the pending panel without waiting for
								// a fresh query.
								authStatus=1;//设置审核中
								updateViewByStatus();
							} else {
								DialogManager.dismissCurrent();
								Intent intent = new Intent();
								intent.setClass(uActivity,
										DoctorCertificationActivity.class);
								startActivityForResult(intent, 2);
							}
						} else {
							DialogManager.dismissCurrent();
							Intent intent = new Intent();
							intent.setClass(uActivity,
									DoctorCertificationActivity.class);
							startActivityForResult(intent, 2);
						}
					}
				});
	}
}
