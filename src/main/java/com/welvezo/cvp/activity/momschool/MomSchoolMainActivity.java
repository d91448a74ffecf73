/*
 * Shows a parenting-article screen made of a web-page banner, a grid of article categories, three
 * fixed category tabs and a paged, pull-to-refresh list of articles. initViews sizes the banner
 * from the screen width, loads banner data from stored app values (fetching them first when none
 * are stored, with the handler finishing the work) and opens the banner page. initData wires
 * clicks and requests page 1. loadArticles shows a cached first page at once, then always posts
 * the request, and parseArticleJson either replaces or extends the articles list that the adapter
 * displays. Results from the opened article page and a "share_collect_success" broadcast update
 * entries of that list in place, by index.
 */
package com.welvezo.cvp.activity.momschool;

import cz.msebera.android.httpclient.Header;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.SplashActivity;
import com.welvezo.cvp.activity.profile.WebViewFeedBackActivity;
import com.welvezo.cvp.adapter.MomArticleAdapter;
import com.welvezo.cvp.adapter.MomMainTypeAdapter;
import com.welvezo.cvp.entity.AdvBar;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.AppValue;
import com.welvezo.cvp.entity.MomArticle;
import com.welvezo.cvp.entity.MomArticleBitmap;
import com.welvezo.cvp.entity.MomMainType;
import com.welvezo.cvp.entity.MomSchoolAdrBarModel;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.PageParam;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.manager.AppValueUtil;
import com.welvezo.cvp.util.CvpPreferences;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PullRefreshHelper;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.cache.PageCacheDao;
import com.welvezo.cvp.widget.CustomWebView;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.MyListView2;
import com.welvezo.cvp.widget.PullToRefreshViewUD;
import com.welvezo.cvp.widget.webview.JsWebViewClient2;
import com.welvezo.cvp.widget.webview.WVJBWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the three category tabs and as both header and footer refresh
 * listener of the pull-to-refresh view.
 */
public class MomSchoolMainActivity extends BaseActivity 
implements View.OnClickListener,
PullToRefreshViewUD.OnHeaderRefreshListener,
PullToRefreshViewUD.OnFooterRefreshListener {

	private TextView vaccineTab;
	private TextView parentingTab;
	private TextView dietTab;
	private MyListView2 articleList;

	private final int STATE_IDLE = 0;
	private final int STATE_LOADING = 1;
	private final int STATE_FAILED = 2;
	/**
	 * Added to an article's click count each time the user returns from reading it.
	 */
	private final int CLICK_BONUS = 10;
	/**
	 * Backing list shared with articleAdapter; indexes here are list positions minus one, because
	 * the list carries a header view.
	 */
	private List<MomArticleBitmap> articles = new ArrayList<MomArticleBitmap>();
	private List<MomArticle> rawArticles = new ArrayList<MomArticle>();
	private View headView;
	private MomArticleAdapter articleAdapter;
	private int loadCount = 0;
	private int startPage = 1;
	private TextView emptyText;
	/**
	 * Index into articles of the article last opened from the list, read again in
	 * onActivityResult; -1 until a list item is tapped.
	 */
	private int selectedPosition = -1;
	private List<AdvBar> advBars = new ArrayList<AdvBar>();
	private List<ImageView> bannerViews = new ArrayList<ImageView>();
	private List<String> bannerTitles = new ArrayList<String>();
	/**
	 * Filled by loadBanners with one model parsed from each banner value's description JSON.
	 */
	private List<MomSchoolAdrBarModel> adrBarModels = new ArrayList<MomSchoolAdrBarModel>();
	private com.welvezo.cvp.util.cache.BitmapLoader loader;
	private LinearLayout typeMenu;
	private TextView recommendTab;
	/**
	 * Starts as a default instance and is replaced by loadConfig when any app config is stored.
	 */
	private com.welvezo.cvp.config.BannerPicIsScrollModel momSchoolConfig = new com.welvezo.cvp.config.BannerPicIsScrollModel();
	private PullRefreshHelper pageLoader = new PullRefreshHelper();
	/**
	 * One-based page number sent as "currentPage"; footer refresh raises it before loading, header
	 * refresh resets it to 1, and pageLoader.updateRefreshState returns the value to keep after
	 * each load.
	 */
	private int currentPage=1; 
	private PullToRefreshViewUD refreshView;
	private int pageSize = 20;
	/**
	 * Passed to SplashActivity.fetchAppValue; a message with what 0 builds the banners, other
	 * codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loadBanners();
				break;

			default:
				break;
			}
		}
	};

	private GridView typeGrid;
	private ArrayList<MomMainType> mainTypes = new ArrayList<MomMainType>();
	private MomMainTypeAdapter typeAdapter;
	private int lastClickIndex = 0;
	/**
	 * Raised by an error-looking page title or onReceivedError, cleared when a page starts, and
	 * read in onPageFinished to switch to the offline page.
	 */
	private boolean loadError = false;
	private CustomWebView bannerWebView;
	/**
	 * Blocks the banner's JavaScript handlers from opening a second screen; set when a handler
	 * navigates and reset in onResume.
	 */
	private Boolean navigating;
	/**
	 * Default banner page, replaced in initViews by the configured banner URL when that one is
	 * non-empty.
	 */
	private String bannerUrl = "http://203.0.113.28/fit-integration/app-web/index.html#/v1/montherBanner";
	private MyBabyExt myBaby;
	@Override
	public int getLayoutId() {
		return R.layout.momschool_main_activity;
	}

	@Override
	public void initViews() {
		loadConfig();
		emptyText = (TextView) findViewById(R.id.tv_nodata);

		typeGrid = (GridView) findViewById(R.id.gv_main_type);
		typeAdapter = new MomMainTypeAdapter(this, mainTypes, typeGrid);
		typeGrid.setAdapter(typeAdapter);

		headView = View.inflate(this,
				R.layout.mom_school_main_head,
				null);
		bannerWebView = (CustomWebView)headView.findViewById(R.id.webview_banner);
		    // Banner height keeps a 1080:430 ratio to the screen width, e.g. width 1080 gives 430
		    // px, while width 480 on a screen 800 px tall gives 480*430/1080 = 191 by integer
		    // division, minus 3 = 188 px.
		    int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth(); //使用弃用方法
		    int screenHeight =  activity.getWindowManager().getDefaultDisplay().getHeight(); //使用弃用方法
		    Log.e("getDefaultDisplay","screenWidth="+screenWidth+"; screenHeight="+screenHeight);
		    // 用来控制横幅显示
		    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)bannerWebView.getLayoutParams();
		    Log.e("getDefaultDisplay","lp.height="+lp.height);
			int h_px = 0;
			if( screenHeight <= 800 ){
				h_px = 3;
			}
			lp.height = screenWidth * 430 / 1080 - h_px;
			bannerWebView.setLayoutParams(lp);
            bannerWebView.setVerticalScrollBarEnabled(false);
            
        	Log.e("getDefaultDisplay","lp.height="+lp.height);
			
		typeMenu = (LinearLayout)findViewById(R.id.ll_mom_school_type_menu);
		recommendTab = (TextView)findViewById(R.id.tv_mom_school_recommend);
		vaccineTab = (TextView) findViewById(R.id.tv_mom_school_vaccine);
		parentingTab = (TextView) findViewById(R.id.tv_mom_school_parenting);
		dietTab = (TextView) findViewById(R.id.tv_mom_school_diet);

		// Without stored app values, banners are built only after the fetch reports back through
		// handler; otherwise they are built right away.
		if(CvpPreferences.getString(context, "AppValue").isEmpty()){
			SplashActivity.fetchAppValue(context, handler);
		}
		else{
			loadBanners();
		}

		// 设置刷新数据
		articleList = (MyListView2) findViewById(
				R.id.lv_ask_doctor);
		// The header takes list position 0, which is why item clicks subtract one to index
		// articles.
		articleList.addHeaderView(headView);

		TitleBarUtil.setLeftImageButton(activity,
				R.drawable.back_btn).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						});
		articleAdapter = new MomArticleAdapter(context,
				articles, articleList);
		articleList.setAdapter(articleAdapter);

		refreshView = (PullToRefreshViewUD) findViewById(R.id.pull_refresh_list);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		myBaby = MainFragment.getCurrentBaby(context);
		registerShareReceiver();
		// The client's constructor registers the JavaScript handlers on this web view; the second
		// argument is not used by it.
		bannerWebView.setWebViewClient(new BannerWebViewClient(bannerWebView, null));  
        bannerWebView.setListenerListenerGetTitle(new CustomWebView.TitleListener() {
			@Override
			public void onTitleReceived(WebView arg0, String arg1) {
				if(arg1 != null && arg1.toLowerCase().contains("error")){
					loadError = true;
				}
			}
		});	

		// The banner URL is overridden only when a config entry exists and its description is
		// non-empty.
		AppValue bannerCfg = AppValueUtil.getMamaXuetangBanner(context);
		if(bannerCfg != null){
			if(!bannerCfg.getParamMdesc().isEmpty()){
				bannerUrl = bannerCfg.getParamMdesc();
			}
		}
		bannerWebView.loadUrl(bannerUrl);
	}
	
	/**
	 * Parses the first stored config entry's description JSON into the banner model; keeps the
	 * default when the list is null or empty.
	 */
	private void loadConfig(){
		List<AppValue> configs = AppValueUtil.getAppConfigs(context);
		if(configs != null && configs.size() > 0){
			Gson gson = new Gson();
			momSchoolConfig = gson.fromJson(configs.get(0).getParamMdesc(),
					new TypeToken<com.welvezo.cvp.config.BannerPicIsScrollModel>() {
					}.getType());
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshViewUD view) {

		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				currentPage++; 
				AppLogger
				.info("MomSchoolMainActivity", "currentPage = " + currentPage);
				if(articles.size() >0){
					loadArticles(1,false);
				}
			}
		}, 300);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewUD view) {
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				currentPage =1;
				AppLogger
				.info("MomSchoolMainActivity", "currentPage = " + currentPage);
				loadArticles(0,false);

			}
		}, 500);

	}

	@Override
	public void initData() {
		vaccineTab.setOnClickListener(this);
		parentingTab.setOnClickListener(this);
		dietTab.setOnClickListener(this);

		articleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header, so it is ignored; e.g. position 3 opens articles index
				// 2.
				if (position > 0) {
					PrefsUtil.getUser(context);
						selectedPosition = position-1;
							String articleId = "";
							articleId = articles.get(position-1).getMomArticle().getId() + "";
							String linkurl = articles.get(position-1).getMomArticle().getLinkurl();
							// The link is stripped of its query parameters and rebuilt with the
							// app's own; the stripped form is passed on as the share URL.
							String baseLinkUrl = InitAsyncHttp.delUrlPrameterSafe(linkurl, context);
							String url = InitAsyncHttp.addUrlPrameterSafe(baseLinkUrl, context);
							Intent intent = new Intent();
							intent.putExtra("url", url);
							intent.putExtra("shareUrl", baseLinkUrl);
							intent.setClass(context,MomSchoolWebViewActivity.class);

							// Request code 0 is the one onActivityResult matches to update this
							// article's counts.
							startActivityForResult(intent, 0);

				}
			}
		});
		typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The grid has no header, so its position indexes mainTypes directly.
				MomMainType item = mainTypes.get(arg2);
				openTypeList(item);
			}});
		// First load: page 1, replace mode, with a progress dialog unless a cached page is found.
		loadArticles(0,true);
	}
	@Override
    protected void onResume() {
        super.onResume();
        // Re-enables the banner's JavaScript navigation once the user is back on this screen.
        navigating = false;
    }
	/**
	 * Recycles the icon bitmap of each article that has one not yet recycled; called from
	 * onDestroy.
	 */
	private void recycleBitmaps() {
		for (MomArticleBitmap mark : articles) {
			Bitmap iconHead = mark.getIconHead();
			if (iconHead != null && !iconHead.isRecycled()) {
				iconHead.recycle();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 0 changes anything, and each such branch adds CLICK_BONUS to
		// the clicks of the article at selectedPosition.
		if ((resultCode == this.RESULT_OK)) { //RESULT_OK
			switch (requestCode) {
			case 0: //从webView页面传过来的结果

				if (data != null) { //判断受否传进来了数据
					boolean isAgree = data.getBooleanExtra("isAgree", false); //获取是否点赞回传boolean变量
					// A like counts once: with flag 0, 5 likes and 40 clicks the result is flag 1,
					// 6 likes and 50 clicks; with the flag already 1 only the clicks rise.
					if (isAgree) {
						int isThumbsup = articles.get(selectedPosition).getMomArticle().getIsThumbsup();
						int thumbsupNum = articles.get(selectedPosition).getMomArticle().getThumbsupNum(); //获取文章点赞数量
						int clicknum = articles.get(selectedPosition).getMomArticle().getClicknum(); //获取文章点击量
						int newThumbsupNum = thumbsupNum;
						clicknum += CLICK_BONUS; //计算新点击量

						if(isThumbsup < 1){
							isThumbsup += 1;
							newThumbsupNum +=1; //计算新点赞数
						}

						articles.get(selectedPosition).getMomArticle().setIsThumbsup(isThumbsup);  //设置文章点赞标识
						articles.get(selectedPosition).getMomArticle().setThumbsupNum(newThumbsupNum);  //设置文章点赞数量
						articles.get(selectedPosition).getMomArticle().setClicknum(clicknum);  //设置文章点击数量

						// Hands the same list back to the adapter so the changed counts are
						// redrawn.
						articleAdapter.setArticles(articles);
					} else {
						int clicknum = articles.get(selectedPosition).getMomArticle().getClicknum(); //获取文章点击量
						clicknum += CLICK_BONUS; //计算新点击量
						articles.get(selectedPosition).getMomArticle().setClicknum(clicknum);  //设置文章点击数量

						articleAdapter.setArticles(articles);
					}
				} else {
					int clicknum = articles.get(selectedPosition).getMomArticle().getClicknum(); //获取文章点击量
					clicknum += CLICK_BONUS; //计算新点击量
					articles.get(selectedPosition).getMomArticle().setClicknum(clicknum);  //设置文章点击数量

					articleAdapter.setArticles(articles);
				}

				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_mom_school_vaccine:
			intent = new Intent(MomSchoolMainActivity.this,MomSchoolTypeListActivity.class);
			intent.putExtra("title", "疫苗");
			intent.putExtra("from", "325");
			startActivity(intent);
			break;
		case R.id.tv_mom_school_parenting:
			intent = new Intent(MomSchoolMainActivity.this,MomSchoolTypeListActivity.class);
			intent.putExtra("title", "育儿");
			intent.putExtra("from", "326");
			startActivity(intent);
			break;
		case R.id.tv_mom_school_diet:
			intent = new Intent(MomSchoolMainActivity.this,MomSchoolTypeListActivity.class);
			intent.putExtra("title", "饮食");
			intent.putExtra("from", "370");
			startActivity(intent);
			break;
		}
	}
	/**
	 * Passes the category's term id, name and level number to the sub-category screen.
	 */
	private void openTypeList(MomMainType type){
		Intent intent = new Intent();;
		intent.putExtra("from", type.getTermid());
		intent.putExtra("title", type.getName());
		intent.putExtra("levelNum", type.getLevelnum());
		intent.setClass(context,MomSchoolSubActivity.class);
		startActivity(intent);
	}

	/**
	 * On "share_collect_success", marks the article at the "position" extra as a favorite with the
	 * received id; a missing position reads as -1 and is ignored, and any other position is used
	 * as an index into articles.
	 */
	private BroadcastReceiver shareReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			switch(action) {
			case "share_collect_success":

				String favoriteId = intent.getStringExtra("id");
				int position = intent.getIntExtra("position", -1);
				if(position != -1){
					articles.get(position).getMomArticle().setFavorite(true);
					articles.get(position).getMomArticle().setFavoriteId(favoriteId);
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Registered on context at setup and unregistered in onDestroy.
	 */
	private void registerShareReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("share_collect_success");
		context.registerReceiver(shareReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		// Icons are recycled, the receiver unregistered and the bitmap loader shut down when one
		// was set, before the base class teardown.
		recycleBitmaps();
		if(shareReceiver != null){
			this.unregisterReceiver(shareReceiver);
		}

		if(loader != null){
			loader.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * Connects the banner page's JavaScript calls to native navigation, and swaps in a bundled
	 * offline page when loading fails.
	 */
	public class BannerWebViewClient extends JsWebViewClient2 {
		public BannerWebViewClient(WVJBWebView webView, WVJBWebView.JsHandler handler) {
			super(webView);
			// The payload is parsed as a banner model before navigating is set, so a payload that
			// fails to parse leaves taps enabled; exceptions here are caught and dropped.
			webView.registerHandler("openParenting", new WVJBWebView.JsHandler() {
				@Override
				public void handle(Object data, WVJBWebView.ResponseCallback responseCallback) {
					if(!navigating){
						try{
							Gson gson = new Gson();
							MomSchoolAdrBarModel adrBarModel = gson.fromJson(data.toString(),
									new TypeToken<MomSchoolAdrBarModel>() {
									}.getType());
							navigating = true;
							handleAdrBarClick(adrBarModel);
						}
						catch(Exception ex){
							
						}
						
					}

				}
			});
			
			// The payload is used as the URL of a feedback web view opened with an empty title.
			webView.registerHandler("openWebView", new WVJBWebView.JsHandler() {
				@Override
				public void handle(Object data, WVJBWebView.ResponseCallback responseCallback) {
						if(!navigating){
							navigating = true;
							Intent intent = new Intent(MomSchoolMainActivity.this,WebViewFeedBackActivity.class);
							intent.putExtra("title", "");
							intent.putExtra("url", (String) data);
							
							startActivity(intent);
						}

					}
				});
		}
		
		/**
		 * Loading the offline page fires onPageStarted, which clears loadError, so the swap
		 * happens once per failed load.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(loadError){
				view.loadUrl("file:///android_asset/offline.html");
			}
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			loadError = true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loadError = false;
		}	

	}
	/**
	 * Rebuilds the banner lists from the stored parenting bar values, one AdvBar, image view and
	 * empty title per value, then starts the pop-up message sync on a background thread.
	 */
	private void loadBanners(){
		int index = 0;
		 bannerViews.clear();
		 bannerTitles.clear();
		 advBars.clear();
		List<AppValue> bannerValues = AppValueUtil.getParentingBarImages(context);
		try {
			
			
			for (int i=0; i<bannerValues.size(); i++) {
				AdvBar b = new AdvBar();
				AppValue banner = bannerValues.get(i);
				b.setAppValue(banner);
				b.setTitle("");
				// A name such as "abc:Summer" keeps "abc" as the name and takes "Summer" as the
				// title; without a colon the title stays empty.
				String[] data = banner.getParamName().split(":");
				if(data.length > 1){
					b.getAppValue().setParamName(data[0]);
					b.setTitle(data[1]);
				}
				advBars.add(b);

				ImageView pic = new ImageView(context);
				pic.setScaleType(ImageView.ScaleType.FIT_XY);
	            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);  
	            pic.setLayoutParams(lp2);
				bannerViews.add(pic);
				bannerTitles.add("");

				Gson gson = new Gson();
				MomSchoolAdrBarModel adrBarModel = gson.fromJson(bannerValues.get(i).getParamMdesc(),
						new TypeToken<MomSchoolAdrBarModel>() {
						}.getType());
				adrBarModels.add(adrBarModel);
			}
			// Indexes go 0, 1, 2 in the order the bars were added.
			for (AdvBar b:advBars
					) {
				loadBannerItem(b.getAppValue().getParamValue(), index++);
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}


		// syncPopMessages runs off the main thread, followed by a 500 ms sleep.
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
	private void loadBannerItem(String url, final int index){
	}

	/**
	 * Opens a screen chosen by the banner model's type, with the default title when the model has
	 * none; types other than 1 to 4 do nothing.
	 */
	private void handleAdrBarClick(MomSchoolAdrBarModel adrBarModel){
		Intent intent = null;
		int type = adrBarModel.getType();
		String title = adrBarModel.getTitle();
		String url = "";
		if(title == null || title.isEmpty()){
			title = "妈妈学堂";
		}
		switch(type)
		{
		case 1:
			intent = new Intent(MomSchoolMainActivity.this,MomSchoolTypeListActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("from", ""+type);
			this.startActivity(intent);
			break;
		// Builds the article URL the same way as a list tap: the stripped link becomes the share
		// URL and the rebuilt one is loaded.
		case 2:
			String baseUrl = adrBarModel.getLinkurl();
			String newBaseUrl = InitAsyncHttp.delUrlPrameterSafe(baseUrl, context);
			url = InitAsyncHttp.addUrlPrameterSafe(newBaseUrl, context);
			if (url != null && !url.isEmpty()) {
				PrefsUtil.getUser(context);
				intent = new Intent(activity,MomSchoolWebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("shareUrl", newBaseUrl);
				AppLogger.info("urldebug", "url:" + intent.getStringExtra("url"));
				startActivity(intent);
			}
			break;
		case 3:
			// Here the app's parameters are added to the raw link without stripping it first.
			url = InitAsyncHttp.addUrlPrameterSafe(adrBarModel.getLinkurl(), context);
			if (url != null && !url.isEmpty()) {
				PrefsUtil.getUser(context);
				intent = new Intent(activity,WebViewFeedBackActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("url", url);
				startActivity(intent);
			}
			break;
		case 4:
			intent = new Intent(MomSchoolMainActivity.this,MomSchoolAriticleListActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("from", "MomSchoolMainActivity");
			intent.putExtra("type", ""+adrBarModel.getTermId());
			this.startActivity(intent);
			break;
		}
	}
	@Override
	public void onPause()
	{
		AppLogger.info("pathtest","onPause:"+toString());
		super.onPause();
	}

	/**
	 * actionMode 0 replaces the list and 1 appends to it; the cache is checked only for mode 0 on
	 * page 1, and the network request is sent in every case, so a cached page is shown and then
	 * refreshed.
	 */
	private void loadArticles(final int actionMode,boolean showAlert){


		Map<String, String> params = buildArticleParams(actionMode);
		Gson gson = new Gson();
		String jsonStr = gson.toJson(params);
		AppLogger.info("MomSchoolMainActivity", "jsonStr:" + jsonStr);
		
		if(actionMode == 0 && currentPage ==1){
			PageParam pageParam = new PageParam();
			pageParam.setRequestParam(jsonStr);
			
			pageParam.setRequest("/momSchool/queryArticleList");
			pageParam = PageCacheDao.findPageParam(pageParam,context);
			if(pageParam != null){
				final ApiCallResult<Object> apiCallResult =  ApiManagerUtil.getCommonApiResult(context, pageParam.getReponse());
				handleArticleResult(apiCallResult,actionMode);
				// With cached data on screen, the progress dialog is not shown.
				showAlert = false;
			}
		}
		if(showAlert){
			DialogManager.showMessage(context, "数据查询中...");
		}
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(),context, "/momSchool/queryArticleList", jsonStr,new MyAsyncHttpResponseHandler(context,"/momSchool/queryArticleList",jsonStr){

			@Override
			public void onStart() {
				// called before request is started
				AppLogger.info("MomSchoolMainActivity", "post is Starting");

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// The refresh state is updated with no data; a result the handler kept for this
				// request is then parsed like a normal answer.
				currentPage = pageLoader.updateRefreshState(context, actionMode, null, articles, refreshView, currentPage);
				updateEmptyState(articles);
				if(getApiCallResult() != null){

					handleArticleResult(getApiCallResult(),actionMode);
				}
			}


			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				AppLogger.info("MomSchoolMainActivity", "Success" + new String(responseBody));

				String resqonce = new String(responseBody);
				if(TextTool.isNotEmpty(resqonce)){
					final ApiCallResult<Object> apiCallResult =  ApiManagerUtil.getCommonApiResult(context, resqonce);
					DialogManager.dismissCurrent();
					// Only successful answers are parsed, and only a successful mode 0, page 1
					// answer is saved to the cache.
					if (apiCallResult.isSuccess()) {
						handleArticleResult(apiCallResult,actionMode);
						if(actionMode == 0 && currentPage ==1){
							// The key is rebuilt the same way as in loadArticles so the next first
							// load finds this saved response.
							Map<String, String> mapParams = buildArticleParams(actionMode);
							Gson gson = new Gson();
							String params = gson.toJson(mapParams);
							PageParam pageParam = new PageParam();
							pageParam.setRequestParam(params);
							pageParam.setRequest("/momSchool/queryArticleList");
							pageParam.setReponse(resqonce);
							PageCacheDao.savePageParam(pageParam,context);
						}
					}
				}
				else{
					AppLogger.error("MomSchoolMainActivity", "resqonce is null");

					DialogManager.dismissCurrent();
				}

			}

		});


	}
	private void handleArticleResult(ApiCallResult<Object> apiCallResult,int actionMode){
		String result = apiCallResult.getDataString();
		parseArticleJson(result, actionMode); 
	}
	/**
	 * actionMode is not used; e.g. with currentPage 2 the map holds typeids "350", pageSize "20"
	 * and currentPage "2".
	 */
	private Map<String, String> buildArticleParams(int actionMode){
		Map<String, String> params = new HashMap<String, String>();
		params.put("typeids", "350");
		params.put("pageSize", "" + pageSize);
		params.put("currentPage", "" + currentPage);
		return params;
	}

	/**
	 * The text holds a "data" field whose value is itself a JSON array string; each element
	 * becomes one MomArticle wrapped in a MomArticleBitmap.
	 */
	private void parseArticleJson(String json, int mode) {
		JSONArray itemArray = null;
		if(json != null && !json.isEmpty()){
			try {
				JSONObject jsonObj = new JSONObject(json);
				String result = jsonObj.getString("data");
				AppLogger.info("MomSchoolMainActivity", "result:"+result);
				itemArray = new JSONArray(result);
				// Replace mode empties the list only after the array has parsed.
				if(mode == 0){
					articles.clear();
				}
				for(int i = 0;i< itemArray.length();i++){
					String json1 = itemArray.optString(i);
					AppLogger.info("MomSchoolMainActivity", "result1:"+json1);
					Gson gson = new Gson();
					MomArticle article = gson.fromJson(json1,
							new TypeToken<MomArticle>() {
					}.getType());
					MomArticleBitmap m = new MomArticleBitmap();
					m.setMomArticle(article);;
					articles.add(m);
				}
				
				articleAdapter.notifyDataSetChanged();
				// pageLoader gets the JSON when items arrived and an empty string when the page
				// was empty; its return value becomes currentPage.
				if(itemArray.length()>0){
					currentPage = pageLoader.updateRefreshState(context, mode, json, articles, refreshView, currentPage);
					
				}else{
					currentPage = pageLoader.updateRefreshState(context, mode, "", articles, refreshView, currentPage);
					
				}
				updateEmptyState(articles);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else{
		
			// Null or empty text skips parsing, but the refresh state and the empty view are still
			// updated.
			currentPage = pageLoader.updateRefreshState(context, mode, json, articles, refreshView, currentPage);
			updateEmptyState(articles);
		}

	}
	

	/**
	 * Shows the no-data text in place of the list when the given list is empty, and the list
	 * otherwise.
	 */
	private void updateEmptyState(List<MomArticleBitmap> ds){
		if (ds.size() > 0) {
			emptyText.setVisibility(View.GONE);
			articleList.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.VISIBLE);
			articleList.setVisibility(View.GONE);
		}
	}

}
