package com.welvezo.cvp;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.activity.AllVaccineTableActivity;
import com.welvezo.cvp.activity.MessageActivity;
import com.welvezo.cvp.activity.doctor.DoctorListActivity;
import com.welvezo.cvp.activity.forum.ForumActivity;
import com.welvezo.cvp.activity.growthrecord.babytime.BabyTimeActivity;
import com.welvezo.cvp.activity.login.AssociateBabyActivity;
import com.welvezo.cvp.activity.main.RegistrationActivity;
import com.welvezo.cvp.activity.momschool.MomSchoolMainActivity;
import com.welvezo.cvp.activity.profile.WebViewFeedBackActivity;
import com.welvezo.cvp.activity.remind.RemindBabyActivity;
import com.welvezo.cvp.db.DatabaseFactory;
import com.welvezo.cvp.entity.AdvBar;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.AppValue;
import com.welvezo.cvp.entity.AppValuePop;
import com.welvezo.cvp.entity.Baby;
import com.welvezo.cvp.entity.MainFragmentTitle;
import com.welvezo.cvp.entity.MyBaby;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.ParamGoodNews;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.entity.VaccineAmountModel;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.manager.AppValueUtil;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.config.BannerPicIsScrollModel;
import com.welvezo.cvp.util.CvpPreferences;
import com.welvezo.cvp.util.NetworkUtil;
import com.welvezo.cvp.util.VaccinePreferences;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.cache.DiskCache;
import com.welvezo.cvp.widget.CustomWebView;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.WishPopWindow3;
import com.welvezo.cvp.widget.webview.JsWebViewClient;
import com.welvezo.cvp.widget.webview.JsWebViewClient2;
import com.welvezo.cvp.widget.webview.WVJBWebView;
import com.welvezo.dao.VaccineAmountDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MainFragment extends BaseFragment implements
		View.OnClickListener {
	
	private LinearLayout mainLayout;
	private LinearLayout vaccineLayout;
	private LinearLayout remindLayout;
	private LinearLayout appointmentLayout;
	private LinearLayout growUpLayout;
	private LinearLayout doctorLayout;
	private LinearLayout momSchoolLayout;
	private LinearLayout verificationLayout;
	private LinearLayout familyLayout;
	private LinearLayout presentLayout;

	private ImageView vaccineIcon;
	private ImageView remindIcon;
	private ImageView appointmentIcon;
	private ImageView growUpIcon;
	private ImageView doctorIcon;
	private ImageView momSchoolIcon;
	private ImageView verificationIcon;
	private ImageView familyIcon;
	private ImageView presentIcon;
	
	private TextView vaccineTitle;
	private TextView remindTitle;
	private TextView appointmentTitle;
	private TextView growUpTitle;
	private TextView doctorTitle;
	private TextView momSchoolTitle;
	private TextView verificationTitle;
	private TextView familyTitle;
	private TextView presentTitle;
	
	private String[] funcTitles = new String[] { "接种证", "预约接种", "通知公告",
			"宝宝时光", "问医生", "妈妈学堂", "活动", "社区", "精彩" };
	
	private int[] funcIcons = new int[] {
		R.drawable.vaccine_list, R.drawable.remind,
		R.drawable.appointment, R.drawable.grow_up,
		R.drawable.doctor, R.drawable.mom, R.drawable.wonderful_event,
		R.drawable.community, R.drawable.wonderful
	};
	
	private List<MainFragmentTitle> mainTitles = new ArrayList<MainFragmentTitle>();
	private List<String> babyNames = new ArrayList<String>();
	private String currentBabyName = null;
	private TextView familyNumber;
	private TextView doctorNumber;
	private TextView remindNumber;
	private TextView appointmentNumber;

	private TextView redPoint;

	private WishPopWindow3 babyPopWindow = null;
	private LinearLayout titleBar;
	private View messageButton;
	
	/**
	 * 滚动广告
	 */
	private List<AdvBar> advBars = new ArrayList<AdvBar>();
	private TextView titleLeftView;
	private CustomWebView webView;
	private AppValuePop currentPopValue;
	private CustomWebView bannerWebView;
	private BannerWebViewClient bannerClient;

	/**
	 * 接种信息
	 */
	private VaccineAmountModel vaccineAmount;
	private List<VaccineAmountModel> vaccineAmounts;
	
	private com.welvezo.cvp.util.cache.DiskCache imageLoader;
	
	private LruCache<String, Bitmap> bitmapCache;
	private Set<BitmapLoadTask> loadingTasks;
	private TextView titleText;
	public static String titleKey = "title";
	public static String hasApptInfoKey = "hasApptInfo";
	private boolean shouldShowPop = true;
	private Boolean webViewOpened;
	
	private boolean mainWebError = false;
	private boolean bannerWebError = false;
	
	public static void  syncBabyNames(List<String> babyNames,Context context){
		FinalDb finalDb=DatabaseFactory.createUserDb(context);
		User user=PrefsUtil.getUser(context);
		if (user!=null) {
			
			finalDb.deleteByWhere(MyBaby.class, " fgReal=\"1\"");
			for (Baby baby:user.getBaby()) {
				MyBaby myBaby=new MyBaby();
				myBaby.setFgReal(1);
				myBaby.setUserId(user.getUserInfo().getId());
				myBaby.setBaby(AppUtil.toJson(baby));
				finalDb.save(myBaby);
			}
			List<MyBaby> babies=finalDb.findAllByWhere(MyBaby.class, " userId=\"" + user.getUserInfo().getId() + "\"");
			babyNames.clear();
			for (MyBaby baby:babies) {
				babyNames.add(((Baby) new Gson().fromJson(baby.getBaby(), new TypeToken<Baby>() {}.getType())).getName());
			}
		}
	}
	
	public static MyBabyExt getCurrentBaby(Context context) {
		int currentBabyIndex = PrefsUtil.getIntOrZero(context, "curBaby");
		return getBabyByIndex(context, currentBabyIndex);
	}
	
	public static MyBabyExt getBabyByIndex(Context context, int index) {
		FinalDb finalDb=DatabaseFactory.createUserDb(context);
		List<MyBaby> list = finalDb.findAllByWhere(MyBaby.class, " userId=\""
				+ PrefsUtil.getUser(context).getUserInfo().getId() + "\"");
		MyBabyExt myBabyExt=new MyBabyExt();
		if (index>=list.size()) {
			index=0;
		}
		if (list.size()==0) {
			myBabyExt=null;
		}else{
			MyBaby baby=list.get(index);
			myBabyExt.setFgReal(baby.getFgReal());
			myBabyExt.setId(baby.getId());
			myBabyExt.setUserId(baby.getUserId());
			myBabyExt.setBaby((Baby) new Gson().fromJson(baby.getBaby(),new TypeToken<Baby>(){}.getType()));
		}
		return myBabyExt;
	}
	
	public static void fillBabyList(Context context, List<MyBabyExt> gridItems) {
		FinalDb finalDb=DatabaseFactory.createUserDb(context);
		List<MyBaby> list = finalDb.findAllByWhere(MyBaby.class, " userId=\""
				+ PrefsUtil.getUser(context).getUserInfo().getId() + "\"");
		if (gridItems==null) {
			gridItems=new ArrayList<MyBabyExt>();
		}else {
			gridItems.clear();
		}
		for(MyBaby baby:list){
			MyBabyExt myBabyExt=new MyBabyExt();
			myBabyExt.setFgReal(baby.getFgReal());
			myBabyExt.setId(baby.getId());
			myBabyExt.setUserId(baby.getUserId());
			myBabyExt.setBaby((Baby) new Gson().fromJson(baby.getBaby(),new TypeToken<Baby>(){}.getType()));
			gridItems.add(myBabyExt);
		}
	}
	
	public static void refillBabyList(Context context, List<MyBabyExt> gridItems) {
		FinalDb finalDb=DatabaseFactory.createUserDb(context);
		List<MyBaby> list = finalDb.findAllByWhere(MyBaby.class, " userId=\""
				+ PrefsUtil.getUser(context).getUserInfo().getId() + "\"");
		if (gridItems==null) {
			gridItems=new ArrayList<MyBabyExt>();
		}else {
			gridItems.clear();
		}
		for(MyBaby baby:list){
			MyBabyExt myBabyExt=new MyBabyExt();
			myBabyExt.setFgReal(baby.getFgReal());
			myBabyExt.setId(baby.getId());
			myBabyExt.setUserId(baby.getUserId());
			myBabyExt.setBaby((Baby) new Gson().fromJson(baby.getBaby(),new TypeToken<Baby>(){}.getType()));
			gridItems.add(myBabyExt);
		}
	}
	
	public static void onFuncClick(int viewId, Activity activity) {
		switch (viewId) {
		case R.id.ll_func_vaccine:
			MyBabyExt baby = getCurrentBaby(activity);
			if (baby==null || baby.getFgReal()==0) {
				DialogUtil.showToastWithDuration(activity, "请添加宝宝");
			} else {
				Intent intent = new Intent(activity,
						AllVaccineTableActivity.class);
				activity.startActivity(intent);
			}
			break;
		case R.id.ll_func_remind:
			baby = getCurrentBaby(activity);
			if (baby==null || baby.getFgReal()==0) {
				DialogUtil.showToastWithDuration(activity, "请添加宝宝");
			} else {
				Intent intent = new Intent(activity,
						RemindBabyActivity.class);
				activity.startActivity(intent);
			}
			break;
		case R.id.ll_func_appointment:
			baby = getCurrentBaby(activity);
			if (baby!=null && baby.getFgReal()==0) {
			}
			Intent intent = new Intent(activity, NoticeActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.ll_func_grow_up:
			intent = new Intent(activity, BabyTimeActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.ll_func_doctor:
			PrefsUtil.putBoolean(activity, "fgDoctorUnreadChange", true);
			User user = PrefsUtil.getUser(activity);
			String currentRole = user.getUserInfo().getType();
				intent = new Intent(activity, DoctorListActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.ll_func_mom_school:
			intent = new Intent(activity,
					MomSchoolMainActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.ll_func_verification:
			AppValue appValue = AppValueUtil.getHuodongWidget(activity);
			if (appValue==null || appValue.getParamMdesc().isEmpty()) {
				DialogUtil.showToast(activity, "敬请期待", Toast.LENGTH_SHORT);
			}else {
				String title = "";
				String urlstr = appValue.getParamMdesc();
				if (urlstr != null && !urlstr.isEmpty()) {
					user = PrefsUtil.getUser(activity);
					intent = new Intent(activity, WebViewFeedBackActivity.class);
					intent.putExtra("title", title);
					urlstr = InitAsyncHttp.addUrlPrameterSafe(urlstr, activity);
					intent.putExtra("url", urlstr);
					activity.startActivity(intent);
				}
			}
			break;
		case R.id.ll_func_family:
			intent = new Intent(activity, ForumActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.ll_func_present:
			AppValue jingCaiValue = AppValueUtil.getJingcaiWidget(activity);
			if (jingCaiValue==null || jingCaiValue.getParamMdesc().isEmpty()) {
				DialogUtil.showToast(activity, "敬请期待", Toast.LENGTH_SHORT);
			}else {
				String title = "";
				String urlstr = jingCaiValue.getParamMdesc();
				if (urlstr != null && !urlstr.isEmpty()) {
					user = PrefsUtil.getUser(activity);
					intent = new Intent(activity, WebViewFeedBackActivity.class);
					intent.putExtra("title", title);
					urlstr = InitAsyncHttp.addUrlPrameterSafe(urlstr, activity);
					intent.putExtra("url", urlstr);
					activity.startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	private Handler splashHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				refreshBanner();
				break;
			default:
				break;
			}

		}
	};
	private String bannerUrl = "http://203.0.113.28/fit-integration/app-web/index.html#/v1/indexBanner";

	private BannerPicIsScrollModel vaccineConfig = new BannerPicIsScrollModel();

	private void refreshBanner(){
		bannerImages.clear();
		bannerUrls.clear();
		advBars.clear();
		List<AppValue> bannerList = AppValueUtil.getMainHomeBarImages(context);
		try {
			for (int i=0;i<bannerList.size();i++) {
				AdvBar bar = new AdvBar();
				AppValue value = bannerList.get(i);
				bar.setAppValue(value);
				bar.setTitle("");
				String [] paramNames=value.getParamName().split(":");
				if (paramNames.length>1) {
					bar.getAppValue().setParamName(paramNames[0]);
					bar.setTitle(paramNames[1]);
				}
				advBars.add(bar);
				ImageView view = new ImageView(context);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				bannerImages.add(view);
				bannerUrls.add("");
			}
			int i=0;
			Iterator<AdvBar> iterator = advBars.iterator();
			while (iterator.hasNext()) {
				AdvBar advBar = iterator.next();
				bindBannerSlot(advBar.getAppValue().getParamValue(), i++);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppValueUtil.syncPopMessages(context);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void bindBannerSlot(String paramValue, int i) {}

	private List<ImageView> bannerImages = new ArrayList<ImageView>();
	private List<String> bannerUrls = new ArrayList<String>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_main;
	}
	
	@Override
	public void initViews() {
		checkServerInfo();
		loadBabyConfig();
		int w =getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int h =getActivity().getWindowManager().getDefaultDisplay().getHeight();
		Log.e("getDefaultDisplay", "screenWidth=" + w + "; screenHeight="+ h);
		
		initTitleBar();
		bannerWebView= (CustomWebView) getView().findViewById(R.id.webview_banner);
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)bannerWebView.getLayoutParams();
		Log.e("getDefaultDisplay", "lp.height="+lp.height);
		int padding = h > 800 ? 0 : 3;
		lp.height = w*430/1080-padding;
		bannerWebView.setLayoutParams(lp);
		bannerWebView.setVerticalScrollBarEnabled(false);
		Log.e("getDefaultDisplay", "lp.height="+lp.height);
		
		mainLayout = (LinearLayout)getView().findViewById(R.id.ll_main);
		vaccineLayout = (LinearLayout)getView().findViewById(R.id.ll_func_vaccine);
		remindLayout = (LinearLayout)getView().findViewById(R.id.ll_func_remind);
		appointmentLayout = (LinearLayout)getView().findViewById(R.id.ll_func_appointment);
		growUpLayout = (LinearLayout)getView().findViewById(R.id.ll_func_grow_up);
		doctorLayout = (LinearLayout)getView().findViewById(R.id.ll_func_doctor);
		momSchoolLayout = (LinearLayout)getView().findViewById(R.id.ll_func_mom_school);
		verificationLayout = (LinearLayout)getView().findViewById(R.id.ll_func_verification);
		familyLayout = (LinearLayout)getView().findViewById(R.id.ll_func_family);
		presentLayout = (LinearLayout)getView().findViewById(R.id.ll_func_present);
		
		vaccineIcon = (ImageView)getView().findViewById(R.id.iv_func_vaccine);
		remindIcon = (ImageView)getView().findViewById(R.id.iv_func_remind);
		appointmentIcon = (ImageView)getView().findViewById(R.id.iv_func_appointment);
		growUpIcon = (ImageView)getView().findViewById(R.id.iv_func_grow_up);
		doctorIcon = (ImageView)getView().findViewById(R.id.iv_func_doctor);
		momSchoolIcon = (ImageView)getView().findViewById(R.id.iv_func_mom_school);
		verificationIcon = (ImageView)getView().findViewById(R.id.iv_func_verification);
		familyIcon = (ImageView)getView().findViewById(R.id.iv_func_family);
		presentIcon = (ImageView)getView().findViewById(R.id.iv_func_present);
				
		vaccineTitle = (TextView)getView().findViewById(R.id.tv_func_vaccine);
		remindTitle = (TextView)getView().findViewById(R.id.tv_func_remind);
		appointmentTitle = (TextView)getView().findViewById(R.id.tv_func_appointment);
		growUpTitle = (TextView)getView().findViewById(R.id.tv_func_grow_up);
		doctorTitle = (TextView)getView().findViewById(R.id.tv_func_doctor);
		momSchoolTitle = (TextView)getView().findViewById(R.id.tv_func_mom_school);
		verificationTitle = (TextView)getView().findViewById(R.id.tv_func_verification);
		familyTitle = (TextView)getView().findViewById(R.id.tv_func_family);
		presentTitle = (TextView)getView().findViewById(R.id.tv_func_present);
		
		imageLoader = new DiskCache(context);
		loadingTasks = new HashSet<MainFragment.BitmapLoadTask>();
		final int cacheSize = (int) Runtime.getRuntime().maxMemory()/8;  
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {  
  
			// 测量Bitmap的大小
			@Override  
            protected int sizeOf(String key, Bitmap bitmap) {  
                return sizeOfEntry(key, bitmap);
            }
  
			protected int sizeOfEntry(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
        };  
        
		doctorNumber = (TextView) getView().findViewById(R.id.tv_func_doctor_number);
		familyNumber = (TextView) getView().findViewById(R.id.tv_func_family_number);
		remindNumber = (TextView) getView().findViewById(R.id.tv_func_remind_number);
		appointmentNumber = (TextView) getView().findViewById(R.id.tv_func_appointment_number);

		redPoint = (TextView) getView().findViewById(R.id.iv_red_point);
		
		
		webView = (CustomWebView) getView().findViewById(R.id.webView);
		webView.setWebViewClient(new MainWebViewClient(webView));
		webView.setListenerListenerGetTitle(new CustomWebView.TitleListener() {
			
			@Override
			public void onTitleReceived(WebView webView, String title) {
				if (title!=null && title.toLowerCase().contains("error")) {
					mainWebError = true;
				}
			}
		});
		
		bannerClient = new BannerWebViewClient(bannerWebView, null);
		bannerWebView.setWebViewClient(bannerClient);
		bannerWebView.setListenerListenerGetTitle(new CustomWebView.TitleListener() {
			
			@Override
			public void onTitleReceived(WebView webView, String title) {
				if (title!=null && title.toLowerCase().contains("error")) {
					bannerWebError = true;
				}
			}
		});
		
		AppValue homeBanner = AppValueUtil.getHomeBanner(context);
		if (homeBanner!=null && !homeBanner.getParamMdesc().isEmpty()) {
			bannerUrl = homeBanner.getParamMdesc();
		}
		
		bannerWebView.loadUrl(bannerUrl);
		
		messageButton = getView().findViewById(R.id.title_ib_right2);
		titleLeftView = (TextView) getView().findViewById(R.id.title_tv_left);
		titleLeftView.setVisibility(View.INVISIBLE);
			
		String strAppValue = CvpPreferences.getString(context, "AppValue");
		if (strAppValue.isEmpty()) {
			SplashActivity.fetchAppValue(context, splashHandler);
		}else {
			refreshBanner();
		}
		
		mainTitles = AppValueUtil.getThemeTitles(context);
		bindFuncItems();
	}
	
	private void loadBabyConfig() {
		List<AppValue> appValues = AppValueUtil.getAppConfigs(context);
		if (appValues!=null && appValues.size()>0) {
			vaccineConfig = new Gson().fromJson(appValues.get(0).getParamMdesc(), new TypeToken<BannerPicIsScrollModel>(){}.getType());
		}
	}
	


	private void updateTitle() {
		AppLogger.info("user", "setTitle");
		int babyIndex = PrefsUtil.getInt(context, "curBaby", 0);

		syncBabyNames(babyNames, getActivity());

		if (babyIndex >= babyNames.size()) {
			babyIndex = 0;
		}
		if (babyNames.isEmpty()) {
			currentBabyName = "添加宝宝";

		} else {
			currentBabyName = babyNames.get(babyIndex);
		}
		TextView tv = (TextView) getActivity().findViewById(R.id.title_ll_tv);
		tv.setText(currentBabyName);
		AppLogger.info("user", "titleString:" + currentBabyName);
		PrefsUtil.putBoolean(context, "babyChange", false);
	}

	private void initTitleBar() {
		titleBar = (LinearLayout) getView().findViewById(R.id.titlebar);
		titleBar.setBackgroundColor(getActivity().getResources().getColor(
				R.color.bgWhite));
		TextView tv = (TextView) getView().findViewById(R.id.title_tv);
		tv.setTextColor(getActivity().getResources().getColor(R.color.app_theme_green_color));
		tv.setVisibility(View.GONE);
		ImageView iv = (ImageView) getView().findViewById(
				R.id.title_ib_right2);
		iv.setBackgroundDrawable(getActivity().getResources().getDrawable(
				R.drawable.message_green));
		
		titleText = (TextView) getActivity()
				.findViewById(R.id.title_ll_tv);
		titleText.setTextColor(getActivity().getResources().getColor(R.color.app_theme_green_color));
		TitleBarUtil.setTitleLayout(getActivity(), currentBabyName,
				R.drawable.arrow_down_green).setOnClickListener(this);
		updateTitle();
	}

	@Override
	public void initData() {
		messageButton.setOnClickListener(this);
		titleLeftView.setOnClickListener(this);
		vaccineLayout.setOnClickListener(this);
		remindLayout.setOnClickListener(this);
		appointmentLayout.setOnClickListener(this);
		growUpLayout.setOnClickListener(this);
		doctorLayout.setOnClickListener(this);
		momSchoolLayout.setOnClickListener(this);
		verificationLayout.setOnClickListener(this);
		familyLayout.setOnClickListener(this);
		presentLayout.setOnClickListener(this);
	}

	@Override
	public void releaseViews() {

	}
	
	@Override
	public void onPause() {
		AppLogger.info("pathtest", "onPause:"+toString());
		bannerWebView.loadUrl("javascript:swiperController(false)");
		super.onPause();
	}

	@Override
	public void onResume() {
		webViewOpened = false;
		if (PrefsUtil.getBoolean(getActivity(), "fgDoctorUnreadChange")) {
			PrefsUtil.putBoolean(getActivity(), "fgDoctorUnreadChange", false);
		}
		
		bannerWebView.loadUrl("javascript:swiperController(true)");
		
		HomeActivity activity = (HomeActivity) getActivity();
		int currentTab = activity.tabHost.getCurrentTab();
		AppLogger.info("pathtest", "onResume:"+toString());
		super.onResume();
		
		if (babyPopWindow != null) {
			babyPopWindow.dismiss();
		}
		if (PrefsUtil.getBoolean(context, "babyChange")) {
			updateTitle();
		}
		
		if (currentTab == HomeActivity.tabIndexBase){
			int familyUnreadNum = PrefsUtil.getIntOrZero(context, "numUnReadAboutMe");
			int chatUnreadNum = PrefsUtil.getIntOrZero(context, "numUnReadChats");
			int chatSysUnreadNum = PrefsUtil.getIntOrZero(context, "numUnReadChatsSys");
			int familyUnread = familyUnreadNum+chatUnreadNum+chatSysUnreadNum;
			setBadgeCount(familyNumber, familyUnread);
			int numUnReadDoctor = PrefsUtil.getIntOrZero(context, "numUnReadDoctor");
			setBadgeCount(doctorNumber, numUnReadDoctor);
			
			if(NetworkUtil.isNetworkAvailable(context)){
				String lastGetNoticeTime = PrefsUtil.getString(context,"getNoticeTime");
				final String nowTime = DateUtil.getNowDateTime();
				long result = 120001;
				if(TextTool.isNotEmpty(lastGetNoticeTime)){
					result = DateUtil.calculateTimeDiff(nowTime, lastGetNoticeTime);
				}
				AppLogger.info(MainFragment.class.getSimpleName(), "timeInterval:" + result);
				if (result > 1000*60*2) {
					AppLogger.info(MainFragment.class.getSimpleName(), "timeInterval > 1000*60*2");
					// 通知公告
					MessageUtil.getMsgSys2("", context,"31,42", new MessageUtil.AfterSuceessListener() {

						@Override
						public void afterSuceessDo() {
							PrefsUtil.putString(context, "getNoticeTime", nowTime);
							HomeActivity activity = (HomeActivity) getActivity();
							if (activity!=null) {
								activity.refreshMsgUnread();
							}
						}
					}, false, true);
					// 系统通知
					MessageUtil.getMsgSys2("", context, "0,1,2,3,4,5,6,7,32", new MessageUtil.AfterSuceessListener() {
						
						@Override
						public void afterSuceessDo() {
							PrefsUtil.putString(context, "getNoticeTime", nowTime);
							HomeActivity activity = (HomeActivity) getActivity();
							if (activity!=null) {
								activity.refreshMsgUnread();
							}
						}
					}, false, false);
					
					MessageUtil.getMsgSysMyQuestion("", context, new MessageUtil.AfterSuceessListener() {
						
						@Override
						public void afterSuceessDo() {
							HomeActivity activity = (HomeActivity) getActivity();
						}
					},false);
				}
			}
			HomeActivity activity1 = (HomeActivity) getActivity();
			activity1.statusBarColor = R.color.white;
			if (activity1!=null) {
				activity1.refreshMsgUnread();
				int realCount = activity1.forumUnreadCount+activity1.chatUnreadCount;
				int circleCount = realCount+activity1.forumUnreadCount;
				if (circleCount==0) {
					NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				}
			}
			
			if (AppController.getInstance().hotBootPopUser) {
				AppController.getInstance().hotBootPopUser = false;
				shouldShowPop = true;
			}
			if (shouldShowPop) {
				showGoodNewsPopup();
			}
		}
	}
	


	private void showGoodNewsPopup() {
		List<AppValuePop> appValues = AppValueUtil.getAdvertisementPops(getActivity());
		
		if (appValues==null) {
			shouldShowPop=false;
		}else {
			AppLogger.info("getPopGoodNews", "appValues.size():"+appValues.size());
			Iterator<AppValuePop> iterator = appValues.iterator();
			while (iterator.hasNext()) {
				currentPopValue = iterator.next();
				AppLogger.info("getPopGoodNews", "appValue:"+currentPopValue);
				try {
					if (!currentPopValue.getIsstatus()) {
						AppValueUtil.markPopRead(currentPopValue,getActivity());
					}else {
						String url2;
						String result = currentPopValue.getParamMdesc();
						AppLogger.info("getPopGoodNews", "result:"+result);
						ParamGoodNews ParamGoodNews = (ParamGoodNews) new Gson().fromJson(result,  new TypeToken<ParamGoodNews>(){}.getType());
						AppLogger.info("getPopGoodNews", "start time:"+ParamGoodNews.getStart_time());
						
						boolean inBackground=false;
						if (ParamGoodNews.getType()==1) {//冷启动
							if (AppController.getInstance().coolBootPopUser) {
								AppController.getInstance().coolBootPopUser = false;
								inBackground=true;
							}
						}else {
							inBackground=true;
						}
						if (inBackground) {
							String nowTime = DateUtil.getNowDateTime();
							AppLogger.info("getPopGoodNews", "cur time:"+nowTime);
							
							AppLogger.info("getPopGoodNews", "end time:"+ParamGoodNews.getEnd_time());
							
							int i1 = nowTime.compareTo(ParamGoodNews.getStart_time());
							int i2 = nowTime.compareTo(ParamGoodNews.getEnd_time());
							AppLogger.info("getPopGoodNews", "i1:"+i1);
							AppLogger.info("getPopGoodNews", "i2:"+i2);
							AppLogger.info("getPopGoodNews", "getIsReaded:"+currentPopValue.getIsReaded());
							if (i1>=0 && i2<=0) {
								url2 = ParamGoodNews.getUrl();
								if (url2!=null && !url2.isEmpty()) {
									shouldShowPop = false;
									webView.loadUrl(url2);
								}
								break;
							}else if(i2>0){
								AppValueUtil.markPopRead(currentPopValue,getActivity());
							}
						}
					}
				} catch (Exception e) {
					
				}
			}
		}
	}


	// 通知公告
	public void setMessageCount(int count) {

		if (count == 0) {
			appointmentNumber.setVisibility(View.GONE);
		} else {
			appointmentNumber.setVisibility(View.VISIBLE);
			if (count > 99) {
				appointmentNumber.setText("99+");
			} else {
				appointmentNumber.setText("" + count);
			}
		}

	}
	
	public void setDoctorUnread(int count) {
		PrefsUtil.putInt(context, "numUnReadDoctor", count);
		setBadgeCount(doctorNumber, count);
	}

	public void setUnreadCounts(int numUnReadAboutMe, int numUnReadChats, int numUnReadChatsSys) {
		PrefsUtil.putInt(context, "numUnReadAboutMe", numUnReadAboutMe);
		PrefsUtil.putInt(context, "numUnReadChats", numUnReadChats);
		PrefsUtil.putInt(context, "numUnReadChatsSys", numUnReadChatsSys);
		int familyUnread = numUnReadAboutMe+numUnReadChats+numUnReadChatsSys;
		setBadgeCount(familyNumber, familyUnread);
	}
	
	private void setBadgeCount(TextView text, int count) {
		if (count > 0) {
			text.setVisibility(View.VISIBLE);
			if (count > 99) {
				text.setText("99+");
			} else {
				text.setText("" + count);
			}
		} else {
			text.setVisibility(View.GONE);
		}
	}

	private void checkServerInfo() {
		if (VaccinePreferences.getVacInfoFlag(context) == -1) {
			AppLogger.error(this.getClass().getName(), "" + VaccinePreferences.getVacInfoFlag(context));
			requestVaccineInfo();
		} else {
			AppLogger.error(getClass().getName(), "已经获取过server信息");
		}
	}

	/**
	 * 请求查询疫苗信息
	 */
	private void requestVaccineInfo() {
		vaccineAmounts = new ArrayList<VaccineAmountModel>();
		final com.loopj.android.http.AsyncHttpClient params = new com.loopj.android.http.AsyncHttpClient();
		final String initJson = buildInitJson();
		
		InitAsyncHttp.post(params, context, "/vaccineInfo/query", initJson,
				new MyAsyncHttpResponseHandler(context, "/vaccineInfo/query", initJson) {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						super.onFailure(statusCode, headers, errorResponse, e);
						if (super.getApiCallResult() != null) {
							handleResult(super.getApiCallResult());
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						String strResponse = new String(responseBody);
						AppLogger.info("MainFragment", "Success" + strResponse);

						if (TextTool.isNotEmpty(strResponse)) {
							ApiCallResult<Object> apiResult = ApiManagerUtil.getCommonApiResult(context,
									strResponse);
							if (apiResult.isSuccess()) {
								DialogManager.showTipAndDismiss(apiResult.getMsg());
								// 处理业务逻辑
								handleResult(apiResult);
							}
						} else {
							AppLogger.error("MainFragment", "resqonce is null");
							DialogManager.dismissCurrent();
						}
					}

					// 处理返回结果
					private void handleResult(ApiCallResult<Object> apiResult) {
						if (apiResult.getErrorCode() == 0) {
							JSONObject jsonObjectt = null;
							try {
								jsonObjectt = new JSONObject(apiResult.getDataString());
								JSONArray mArray = jsonObjectt.getJSONArray("data");
								AppLogger.error(getClass().getName(), "疫苗信息mArray.size = "
										+ mArray.length());
								for (int i = 0; i < mArray.length(); i++) {
									vaccineAmount = new VaccineAmountModel();
									JSONObject object = mArray.getJSONObject(i);
									vaccineAmount.setId(object.getLong("id"));
									vaccineAmount.setTaboo(object.getString("taboo"));
									vaccineAmount
											.setVaccineCode(object.getString("vaccineCode"));
									vaccineAmount.setEffect(object.getString("effect"));
									vaccineAmount
											.setVaccineId(object.getString("vaccineId"));
									vaccineAmount.setAnnouncements(object
											.getString("announcements"));
									vaccineAmount.setVaccineName(object
											.getString("vaccineName"));
									vaccineAmount.setInjectObject(object
											.getString("injectObject"));
									vaccineAmount.setUntowardEffect(object
											.getString("untowardEffect"));
									vaccineAmount.setVaccineId1(object.getString("vaccineId1"));
									vaccineAmount.setVaccine(object.getString("vaccine"));

									vaccineAmounts.add(vaccineAmount);
								}
								AppLogger.error(getClass().getName(),"获取疫苗信息：mVaccineAmountModels.size()"
												+ vaccineAmounts.size());
						VaccineAmountDao.insertServerVaccineInfo(MainFragment.this.getActivity(),vaccineAmounts);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							AppLogger.error(getClass().getName(), "获取疫苗信息失败");

						}
					}

				});
	}
	
	private String buildInitJson() {
		String result = "";
		try {
			result = new JSONStringer().object().key("").value("").endObject()
					.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppLogger.error(this.getClass().getName(), "initJson()=" + result);
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			AppLogger.info("zyjdone", "onActivityResult");
			updateTitle();
		}
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		onFuncClick(viewId, getActivity());
		if (viewId == R.id.title_ll) {
			babyPopWindow = new WishPopWindow3();
			int babyIndex = PrefsUtil.getIntOrZero(context, "curBaby");
			babyPopWindow.setSelectedIndex(babyIndex);
			babyPopWindow.setItems(context, babyNames, new WishPopWindow3.OnItemSelectListener() {

				@Override
				public void onItemSelected(int position) {
					PrefsUtil.putInt(context, "curBaby", position);
					currentBabyName = babyNames.get(position);
					titleText.setText(currentBabyName);
				}
			}, new WishPopWindow3.OnAddClickListener() {

				@Override
				public void onAddClick() {
					AppLogger.info("zyjdone", "onAddClick");
					Intent intent = new Intent(context, AssociateBabyActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			babyPopWindow.setTitle("请选择宝宝");
			babyPopWindow.show(getActivity().getSupportFragmentManager(), "pop");
		} else if (viewId == R.id.title_ib_right2) {
			final Intent intent = new Intent(context, MessageActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.title_tv_left) {

			long currentTimeMillis = System.nanoTime();
			final Intent intent = new Intent(context,
					RegistrationActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		if (bitmapDownloader != null) {
			bitmapDownloader.shutdown();
		}
		super.onDestroy();
	}
	
	private void bindFuncItems() {
		for (int i = 0;i < funcTitles.length; i++) {

			switch (i) {
			case 0:
				bindFuncItem(i,mainTitles.get(i),vaccineIcon,vaccineTitle);
				break;
			case 1:
				bindFuncItem(i,mainTitles.get(i),remindIcon,remindTitle);
				break;
			case 2:
				bindFuncItem(i,mainTitles.get(i),appointmentIcon,appointmentTitle);
				break;
			case 3:
				bindFuncItem(i,mainTitles.get(i),growUpIcon,growUpTitle);
				break;
			case 4:
				bindFuncItem(i,mainTitles.get(i),doctorIcon,doctorTitle);
				break;
			case 5:
				bindFuncItem(i,mainTitles.get(i),momSchoolIcon,momSchoolTitle);
				break;
			case 6:
				bindFuncItem(i,mainTitles.get(i),verificationIcon,verificationTitle);
				break;
			case 7:
				bindFuncItem(i,mainTitles.get(i),familyIcon,familyTitle);
				break;
			case 8:
				bindFuncItem(i,mainTitles.get(i),presentIcon,presentTitle);
				break;

			default:
				break;
			}
		}
	}
	
	private void bindFuncItem(int i,MainFragmentTitle mainTitle, ImageView icon, TextView title) {
		String iconTag = mainTitle.getImageUrl();
		if (DateUtil.isWithinRange(mainTitle.getStart_time(),mainTitle.getEnd_time())) {
			
			if (iconTag != null && !iconTag.isEmpty()) {
				icon.setTag(iconTag);
				loadFuncImage(iconTag,icon,i);
			} else {
				loadBitmap(iconTag);
				icon.setImageResource(funcIcons[i]);
			}
		}else {
			icon.setImageResource(funcIcons[i]);
		}
		title.setText(funcTitles[i]);
	}
	
	private void loadFuncImage(String iconTag, ImageView icon,int i) {
		Bitmap bitmap = loadBitmap(iconTag);
		if (bitmap != null) {
			icon.setImageBitmap(bitmap);
		} else {
			loadBitmap(iconTag);
			icon.setImageResource(funcIcons[i]);
		}
	}
	
	  public void cacheBitmap(String key, Bitmap bitmap) {
	        if (getCachedBitmap(key) == null) {
	        	bitmapCache.put(key, bitmap);  
	        }
	    }
	    
	    public Bitmap getCachedBitmap(String key) {
	        return bitmapCache.get(key);  
	    }
	    
	    private Bitmap lookupBitmap(String url){
	    	String imageUrl = url;
	    	Bitmap bitmap;
	    	if (imageUrl.startsWith("{{{")) {
				int authorizeIndex = imageUrl.indexOf("}}}")+3;
				imageUrl = imageUrl.substring(authorizeIndex);
				bitmap =  getCachedBitmap(imageUrl);
			}else {
				bitmap = getCachedBitmap(url);
			}
	    	if (bitmap == null) {
				bitmap = imageLoader.load(imageUrl, context);
			}
	    	return bitmap;
	    }

	    private Bitmap loadBitmap(String url) {

			Bitmap bitmap = lookupBitmap(url);
			if (bitmap != null) {
				ImageView  iv = (ImageView) mainLayout.findViewWithTag(url);
				if (iv != null && bitmap != null) {
					iv.setImageBitmap(bitmap);
				}
        } else {  
         BitmapLoadTask bitmapWorkerTask = new BitmapLoadTask();
         	loadingTasks.add(bitmapWorkerTask);
         	bitmapWorkerTask.execute(url);
        }  
        return bitmap;  
    }  
	
	class BitmapLoadTask extends  AsyncTask<String, Void, Bitmap> {  
	        private String currentUrl;
			@Override
	        protected Bitmap doInBackground(String... params) {  
				return downloadBitmap(params);
	        }  
	        
	        @Override  
	        protected void onPostExecute(Bitmap bitmap) {  
	        	onBitmapLoaded(bitmap);
	        }  
	        
	        protected Bitmap downloadBitmap(String... params) {
	        	currentUrl = params[0];
				String url = currentUrl;
				if (url.startsWith("{{{")) {
					int authorizeIndex = url.indexOf("}}}") + 3;
					url = url.substring(authorizeIndex);
				}
				Bitmap bitmap ;
				AppLogger.info("loadBitmaps", "url:"+url+" imageUrl:"+currentUrl);
				if(url.startsWith("http:") || url.startsWith("https:")){
					bitmap = BitmapLoader.downloadBitmap(url, context);
				}else {
					bitmap =  BitmapLoader.downloadBitmap("http://files.example:8081/file/down/"+url, context);
				}
				if (bitmap != null) {
					cacheBitmap(url, bitmap);
				}
				return bitmap;
			}
	        
			protected void onBitmapLoaded(Bitmap bitmap) {
				super.onPostExecute(bitmap);
				String url = currentUrl;
				if (url.startsWith("{{{")) {
					int authorizeIndex = url.indexOf("}}}") + 3;
					url = url.substring(authorizeIndex);
				}
				ImageView  iv = (ImageView) mainLayout.findViewWithTag(currentUrl);
				if (iv != null && bitmap != null && iv != null && bitmap != null) {
					iv.setImageBitmap(bitmap);
					imageLoader.save(url, bitmap);
				}
				loadingTasks.remove(this);
			}  
	        
	    };  
	  
	    private BitmapLoader bitmapDownloader;
	    
	 
	 public class BannerWebViewClient extends JsWebViewClient2{

		public BannerWebViewClient(WVJBWebView webView, WVJBWebView.MessageHandler javascriptFunc) {
			super(webView);
			webView.registerHandler("openWebView", new WVJBWebView.MessageHandler() {
				
				@Override
				public void handle(Object data, WVJBWebView.ResponseCallback responseCallback) {
					if (!webViewOpened) {
						webViewOpened = true;
						Intent intent = new Intent(getActivity(),
								WebViewFeedBackActivity.class);
						intent.putExtra("title", "");
						intent.putExtra("url", (String)data);
						startActivity(intent);
					}
				}
			});
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (bannerWebError) {
				view.loadUrl("file:///android_asset/offline.html");
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			bannerWebError = true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			bannerWebError = false;
		}
		
	}
	 
	 public class MainWebViewClient extends JsWebViewClient {
		
		
		public MainWebViewClient(WebView webView) {
			super(webView);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!mainWebError) {
				DialogUtil.showWebDialog(getActivity(), url,
						currentPopValue, 0,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								bannerWebView.loadUrl("javascript:swiperController(true)");
								String result = currentPopValue.getParamMdesc();
								AppLogger.info("getPopGoodNews", "result:"+result);
								ParamGoodNews ParamGoodNews = (ParamGoodNews) new Gson().fromJson(result,  new TypeToken<ParamGoodNews>(){}.getType());
								if (ParamGoodNews.getType()== null || ParamGoodNews.getType()==0 ) {
									shouldShowPop=true;
									AppValueUtil.markPopRead(currentPopValue,getActivity());
								}
							}
						});
				bannerWebView.loadUrl("javascript:swiperController(false)");
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mainWebError = true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mainWebError = false;
		}
	}
	 

	
}
