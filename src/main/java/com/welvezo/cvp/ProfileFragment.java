/*
 * Builds the profile tab. initViews looks up the menu rows and reads the saved user, initData then
 * makes this fragment the click listener for those rows and requests the user's points, and
 * onClick sends each row id to its screen. The header avatar and name are reloaded from the stored
 * user in onResume, after the account editor returns OK, and when an "update_nick_name" broadcast
 * arrives. The points request posts to the server, and showIntegral parses the reply into the
 * points label. The bitmap cache and the broadcast receiver set up in initViews are released in
 * onDestroy.
 */
package com.welvezo.cvp;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.activity.InviteContactsActivity;
import com.welvezo.cvp.activity.MessageActivity;
import com.welvezo.cvp.activity.MomActivity;
import com.welvezo.cvp.activity.StandardVaccinationActivity;
import com.welvezo.cvp.activity.iamdoctor.IamDoctorMainActivity;
import com.welvezo.cvp.activity.main.RegistrationActivity;
import com.welvezo.cvp.activity.main.VaccinationListActivity;
import com.welvezo.cvp.activity.profile.BabySettingActivity;
import com.welvezo.cvp.activity.profile.EditAccountActivity;
import com.welvezo.cvp.activity.profile.MyApptActivity;
import com.welvezo.cvp.activity.profile.MyTalkActivity;
import com.welvezo.cvp.activity.profile.SettingActivity;
import com.welvezo.cvp.activity.profile.ShareAppActivity;
import com.welvezo.cvp.activity.profile.WebFavoriteList;
import com.welvezo.cvp.activity.profile.WebViewFeedBackActivity;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.AppValue;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.manager.AppValueUtil;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.image.PicturePicker;
import com.welvezo.cvp.util.image.PicturePopupWindow;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.HeadBackgroundLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述：个人中心
 *
 *
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * head_background、headBackground
	 */
	private HeadBackgroundLayout headBackground;
	/**
	 * Host activity, cached in initViews; onClick launches screens from it, and onResume casts it
	 * to HomeActivity, so the fragment must live inside a HomeActivity.
	 */
	private FragmentActivity activity3;
	private LinearLayout infoLayout,babySettingLayout;
	private LinearLayout settingLayout, babyStandLayout,shareLayout,collectionLayout;

	private LinearLayout talkLayout,integrationLayout,feedbackLayout,orderLayout,creditLayout,inviteLayout;
	private View  rightButtonView;
	private LinearLayout apptLayout;
	private LinearLayout locationLayout;
	

	private User user;
	private TextView redPointView;
	private LinearLayout logoutLayout;
	private LinearLayout aboutLayout;
	private LinearLayout doctorLayout;
	private View doctorView;
	// 积分
	private TextView integralView;
	
	/**
	 * Request code used when opening the account editor; onActivityResult refreshes the header
	 * only for this code.
	 */
	private final int REQUEST_CODE = 17;
	
	/**
	 * Created in initViews and shut down in onDestroy.
	 */
	private BitmapLoader resourceCache = null;
	/**
	 * Stored on the application object just before the account editor opens, so that screen can
	 * read it from there.
	 */
	private Bitmap bitmap = null;
	// 头像加载框
	private PicturePopupWindow avatarLoader = null;
	// 拍照和选择图片
	private PicturePicker imageConfig = null;
	@Override
	public int getLayoutId() {
		return R.layout.fragment_profile;
	}

	@Override
	public void initViews() {
		// initViews must run before initData, onClick and onResume, because all of them
		// dereference the fields assigned here.
		activity3 = getActivity();
		resourceCache = new BitmapLoader(context);
		setTitle("我的");
		integrationLayout = (LinearLayout) getView().findViewById(R.id.ll_my_integration);
		apptLayout = (LinearLayout) getView().findViewById(R.id.ll_my_appt);
		locationLayout = (LinearLayout) getView().findViewById(R.id.ll_vac_location);
		babyStandLayout = (LinearLayout) getView().findViewById(R.id.ll_baby_stand);
		babySettingLayout = (LinearLayout) getView().findViewById(R.id.ll_my_babysetting);
		settingLayout = (LinearLayout) getView().findViewById(R.id.ll_my_setting);
		collectionLayout = (LinearLayout) getView().findViewById(R.id.ll_my_collection);
		shareLayout = (LinearLayout) getView().findViewById(R.id.ll_share);
		inviteLayout = (LinearLayout) getView().findViewById(R.id.ll_invite_contacts);
		talkLayout = (LinearLayout) getView().findViewById(R.id.ll_my_talk);
		feedbackLayout = (LinearLayout) getView().findViewById(R.id.ll_my_feedback);
		logoutLayout = (LinearLayout) getView().findViewById(R.id.ll_logout);
		aboutLayout = (LinearLayout) getView().findViewById(R.id.ll_my_about);
		headBackground = (HeadBackgroundLayout) getView().findViewById(R.id.head_background);
		doctorLayout = (LinearLayout) getView().findViewById(R.id.ll_doctor);
		doctorView = getView().findViewById(R.id.v_doctor);
		orderLayout = (LinearLayout) getView().findViewById(R.id.ll_my_order);
		
		rightButtonView = getView().findViewById(R.id.title_ib_right2);
		redPointView = (TextView) getView().findViewById(R.id.iv_red_point);
		// Snapshot of the saved user; onResume and onActivityResult re-read it from preferences,
		// so this copy only matters until the first resume.
		user=PrefsUtil.getUser(context);
		integralView = (TextView)getView().findViewById(R.id.tv_jifen) ;
		infoLayout = (LinearLayout) getView().findViewById(R.id.ll_my_info);
		creditLayout = (LinearLayout) getView().findViewById(R.id.ll_my_credit);
		// The credit row is hidden only when this config value exists and its description is
		// non-empty; a missing value or an empty description leaves the row visible.
		AppValue value = AppValueUtil.getJingcaiWidget(getActivity());
		if(value!=null&&!value.getParamMdesc().isEmpty()){
			creditLayout.setVisibility(View.GONE);
		}
		// Registered on context here and unregistered in onDestroy, so the receiver lives as long
		// as the fragment.
		registerNickNameReceiver();
	}

	private void setTitle(String title) {
		TextView t = (TextView) getView().findViewById(R.id.title_tv);
		t.setText(title);
		t.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() {
		// None of these rows responds to taps until initData runs; creditLayout is never given a
		// listener, so tapping it does nothing.
		integrationLayout.setOnClickListener(this);
		apptLayout.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		babyStandLayout.setOnClickListener(this);
		babySettingLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		collectionLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		inviteLayout.setOnClickListener(this);
		talkLayout.setOnClickListener(this);
		rightButtonView.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		doctorLayout.setOnClickListener(this);
		getView().findViewById(R.id.ll_school_check).setOnClickListener(this);
	
		// Fires the points request once per initData call; the label keeps its layout text until a
		// reply is parsed.
		loadIntegral(activity3);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public void releaseViews() {
	}

	@Override
	public void onClick(View view) {
		// One shared intent is used by the cases that call setClass; the branches that use
		// startActivityOf or build their own intent ignore it.
		Intent intent = new Intent();
		switch (view.getId()) {

		case R.id.title_ib_right2:
			intent.setClass(activity3, MessageActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_doctor:
			intent.setClass(activity3, IamDoctorMainActivity.class);
			startActivity(intent);
			ActivityTransitionUtil.overridePageTransition(1, activity3);
			break;


		case R.id.ll_my_babysetting:
			intent.setClass(activity3, BabySettingActivity.class);
			startActivity(intent);
			ActivityTransitionUtil.overridePageTransition(1, activity3);
			break;

		case R.id.ll_my_info:
			((AppController)activity3.getApplication()).bitmap = bitmap;
			intent.setClass(activity3, EditAccountActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			
			break;
		//我的预约
		case R.id.ll_my_appt:
			startActivityOf(MyApptActivity.class);
			break;

		case R.id.ll_my_collection:
			intent.setClass(activity3, WebFavoriteList.class);
			startActivity(intent);
			break;

		case R.id.ll_my_talk:
			intent.setClass(activity3, MyTalkActivity.class);
			startActivity(intent);
			break;

		case R.id.ll_my_feedback:
			intent.setClass(activity3, WebViewFeedBackActivity.class);
			startActivity(intent);
			break;	
			
			//我的积分
		case R.id.ll_my_integration:
			startActivityOf(RegistrationActivity.class);
			break;
			
	       case R.id.ll_invite_contacts: 
		       	intent.setClass(activity3, InviteContactsActivity.class);
			startActivity(intent);
			break;	
	       case R.id.ll_school_check:
	       startActivityOf(MomActivity.class);
	       break;
	   //我的订单
	       
		case R.id.ll_my_order:
			AppValue appvalue = AppValueUtil.getWodeDingdanWidget(activity3);
			// The order row works only when the config value has a non-empty description, which is
			// used as the page URL; otherwise a toast is shown.
			if(appvalue!=null&&!appvalue.getParamMdesc().isEmpty()){
				String dingdanUrl = appvalue.getParamMdesc();
				if(dingdanUrl!=null&&!dingdanUrl.isEmpty()){
					// Reloads the user so the token and id appended below are current.
					user = PrefsUtil.getUser(activity3);
					Intent intent1 = new Intent(activity3,WebViewFeedBackActivity.class);
					intent1.putExtra("title", "");
					// Chooses the query separator: "/order" becomes "/order?zt_app_token=…", while
					// "/order?a=1" becomes "/order?a=1&zt_app_token=…". deviceType joins "Android"
					// and the OS release with no separator, for example "Android9".
					if(dingdanUrl.contains("?")){
					  intent1.putExtra("url", dingdanUrl+"&zt_app_token="+user.getToken()+
								"&userId="+user.getUserInfo().getId()+
								"&deviceType=Android"+Build.VERSION.RELEASE+
								"&interfaceVersion="+"v4.0.5");
					}else{
					  intent1.putExtra("url", dingdanUrl+"?zt_app_token="+user.getToken()+
								"&userId="+user.getUserInfo().getId()+
								"&deviceType=Android"+Build.VERSION.RELEASE+
								"&interfaceVersion="+"v4.0.5");
					}
					activity3.startActivity(intent1);
				}
			}else{
				DialogUtil.showToast(activity3, "敬请期待", 0);
			}
			
			break;
			//设置
			

		case R.id.ll_my_setting:
			
		case R.id.ll_my_about:
			intent.setClass(activity3, SettingActivity.class);
			startActivity(intent);
			ActivityTransitionUtil.overridePageTransition(1, activity3);
			break;
		case R.id.ll_share:
			intent.setClass(activity3, ShareAppActivity.class);
			startActivity(intent);
			break;
		    //疫苗实施情况
		case R.id.ll_vac_location:
			Intent i = new Intent(activity3,VaccinationListActivity.class);
			// Opened with request code 3, which onActivityResult does not handle, so its result is
			// ignored.
			startActivityForResult(i, 3);
			break;
		//标准接种程序
		case R.id.ll_baby_stand:
			intent.setClass(activity3, StandardVaccinationActivity.class);
			startActivity(intent);
			break;
			
		default:
			break;

		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip the header refresh; the super call still runs for every
		// result.
		if (resultCode == Activity.RESULT_OK) { 
			switch (requestCode) {
			case REQUEST_CODE:
				user = PrefsUtil.getUser(context);
				String imageUrl = user.getUserInfo().getImageUrl();
				// Gender "1" selects the male placeholder; any other value selects the female one.
				if(PrefsUtil.getUser(context).getUserInfo().getGender().equals("1")){
					
					headBackground.setDefaultAvatar(R.drawable.person_icon);
				} else {
					headBackground.setDefaultAvatar(R.drawable.person_icon_woman);
				
				}
				// The avatar URL is replaced only when it is non-empty and differs from the
				// current one, so an empty URL keeps the previous image.
				if(imageUrl!=null&&!imageUrl.isEmpty()){
					if(!imageUrl.equals(headBackground.getUrlAvatar())){
						headBackground.setUrlAvatar(imageUrl);
						
					}
				}
				// Applies the default avatar and URL set above, then updates the shown name.
				headBackground.refreshImages();
				headBackground.setName(user.getUserInfo().getUserName());
				break;
			default:
				break;
			}
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 为了外面界面的设置显示，这里每次重新创建都需要设置用户名和头像
		user=PrefsUtil.getUser(context);
		

			if(user.getUserInfo().getGender().equals("1")){
				headBackground.setDefaultAvatar(R.drawable.person_icon);
			} else {
				headBackground.setDefaultAvatar(R.drawable.person_icon_woman);
			}

		// Unlike onActivityResult, this sets the URL even when it is null or empty.
		headBackground.setUrlAvatar(user.getUserInfo().getImageUrl());

		headBackground.setName(user.getUserInfo().getUserName());
		headBackground.refreshImages();
		// Requires the host to be HomeActivity; any other host throws ClassCastException here.
		int indexNew  = ((HomeActivity) activity3).tabHost.getCurrentTab();
		if (indexNew != HomeActivity.tabIndexFollow) {
		}
	}

	@Override
	public void onDestroy() {
		// The cache may be null if initViews never ran.
		if(resourceCache!=null){
			resourceCache.shutdown();
		}
		if(nickNameReceiver!=null){
			// Unregisters through getActivity(), which must still return the host activity at this
			// point.
			getActivity().unregisterReceiver(nickNameReceiver);
		}
		super.onDestroy();
	}
	

	/**
	 * 功能描述：请求网络，获取积分
	 *
	 */
	public void loadIntegral(Context context) {
		// The request body is an empty JSON object, "{}"; the server identifies the user some
		// other way.
		Map<String, String> m = new HashMap<String, String>();
		String jsonStr = new com.google.gson.Gson().toJson(m);
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/staffinfo/queryUserIntegral",
				jsonStr,
				new MyAsyncHttpResponseHandler(context,"/staffinfo/queryUserIntegral", jsonStr,false) {

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] t, Throwable error) {
						super.onFailure(statusCode, headers, t, error);
						// Even on failure, the points are shown if the base handler has already
						// produced a result object.
						if(getApiCallResult()!=null){
							String str = getApiCallResult().getDataString();
							showIntegral(str);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] t) {
						String temp = new String(t);
						// An empty body or a result that is not successful leaves the label
						// unchanged.
						if (TextTool.isNotEmpty(temp)) {
							ApiCallResult<Object> result = ApiManagerUtil
									.getCommonApiResult(context, temp);

							if (result.isSuccess()) {
								String str = result.getDataString();
								showIntegral(str);
							}
						}
					}

				});
	}

	private void showIntegral(String str) {
		try {
			// Expects a "data" field holding a JSON array as text. For example,
			// {"data":"[{\"integral\":\"120\"}]"} yields the array, its first element
			// {"integral":"120"}, and the label shows 120.
			JSONObject jo = new JSONObject(str);
			String dataStr = jo.getString("data");
			JSONArray ja = new JSONArray(dataStr);
			// optString returns "" for an empty array, so the next line throws JSONException; that
			// is caught below and the label is left as it was.
			String dStr = ja.optString(0);
			JSONObject jo1 = new JSONObject(dStr);
			String integral = jo1.getString("integral"); // 积分
			if(integral!=null){
				integralView.setText(integral);
			}
		} catch (JSONException e) {
			// Any malformed or missing field ends parsing here without changing the label.
			e.printStackTrace();
		}
	}
	private void registerNickNameReceiver() {
		// 注册receiver
		IntentFilter filter = new IntentFilter();
		// Only this action is delivered to nickNameReceiver.
		filter.addAction("update_nick_name");
		context.registerReceiver(nickNameReceiver, filter);
	}
	
	private BroadcastReceiver nickNameReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			String action = intent.getAction();
			// Only "update_nick_name" changes anything: the header name is set from the "nickName"
			// extra. Other actions are ignored.
			switch (action) {
			case "update_nick_name":
				String nickName = intent.getStringExtra("nickName");
				headBackground.setName(nickName); 
			

				break;
			default:
				break;
			}
		}
	};
}
