/*
 * Shows parenting pages in a web view, chosen through a two-level category menu, with share and
 * favorite buttons shown only on article pages. initViews reads the intent extras, builds the
 * title bar, picks a start category from the baby's age via getAgeGroup and calls loadPage. The
 * page-load listener then switches the title-bar buttons between list-page and article-page
 * states. initViews, the filter click and showCategoryMenu share the selection state in
 * selectedGroup, selectedChild and ageIndex. The title-bar back button, the error back button,
 * onBackPressed and onKeyDown all follow one rule: a URL containing "cat=" closes the activity
 * instead of stepping back in history.
 */
package com.welvezo.cvp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.sharesdk.onekeyshare.UtilShare;

import com.welvezo.cvp.adapter.YuerItemAdapter;
import com.welvezo.cvp.adapter.YuerMenuAdapter;
import com.welvezo.cvp.adapter.YuerMenuCheckAdapter;
import com.welvezo.cvp.entity.AppValue;
import com.welvezo.cvp.manager.AppValueUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.NetworkUtil;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil;
import com.welvezo.cvp.widget.CustomWebView;
import com.welvezo.cvp.widget.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 育儿天下
 *
 */
public class YuerWebViewActivity extends BaseActivity {
    /**
     * 是否为视频栏目
     */
    private boolean isVideo = false;
    /**
     * Page title from the web view's title callback with its last two characters removed; used as
     * the share title and as the favorite's name.
     */
    private String articleTitle = null;
    /**
     * URL of the last article page (not list page) that finished loading; the favorite lookup and
     * add use it, not the live web view URL.
     */
    private String currentUrl = null;
    /**
     * Value of the "from" extra, default 0. When it is 1, the article starts marked as collected,
     * and a successful delete returns RESULT_OK and closes the activity.
     */
    private int fromSource = 0;
    /**
     * Server id of this article's favorite, taken from the intent, the isFavorite lookup, an add,
     * or the share broadcast; a delete is only sent while it is non-null.
     */
    private String favoriteId = null;
    /**
     * Created lazily by whichever handler needs it first, then reused for lookup, add and delete.
     */
    private FavoriteUtil favoriteUtil = null;

    private LinearLayout errorLayout;
    private RelativeLayout webLayout;
    private Button errorBackButton;
    private ProgressBar progressBar;
    private CustomWebView webView;
    private FrameLayout webContainer;
    private ImageButton backButton;
    private ImageButton shareButton;
    private ImageButton collectButton;
    private LinearLayout ageLayout;
    private LinearLayout filterLayout;
    /**
     * Category table from AppValueUtil: row 0 holds the group entries, and row g+1 holds the child
     * entries of group g, whose ParamMdesc values are the URLs that get loaded.
     */
    ArrayList<ArrayList<AppValue>> menuData;	
    private String title;
    private PopupWindow popupWindow;
    private ListView popupListView;
    private LinearLayout titleBar;
    private ListView groupListView;
    private ListView childListView;
    private View bottomMask;
    private View filterBar;
    private String url;
    private View popupView;

    /**
     * Committed menu position, meaning the group and child whose page is loaded. Group 0 loads the
     * URL of row 0 item 0 and shows the fixed fallback title.
     */
    private int selectedGroup = 0;
    private int selectedChild = 0;
    /**
     * Group shown in the open menu, which can differ from selectedGroup until a child is tapped;
     * it is also set from getAgeGroup.
     */
    private int ageIndex = 0;

    /**
     * 获取年龄段
     */
    private static int getAgeGroup(Context context){
        // The birth date must be in yyyy-MM-dd form. A parse failure, or any other exception
        // inside the try, yields group 1.
        String birthDate = MainFragment.getCurrentBaby(context).getBaby().getBirthDate();
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
        int ageGroup = 1;
        try {
            //返回对应的日期对象
            Date birthDateDate = sdFormat.parse(birthDate);
            Date date = new Date();
            // Whole days since birth, truncated; for example, a baby born 100 days ago gives 100.
            long diffDays=(date.getTime()-birthDateDate.getTime())/(24*60*60*1000);
            // Months are counted as 30-day blocks and years as 12 such months. So 100 days is 3
            // months and year 0, giving group 2, while 400 days is 13 months and year 1, giving
            // group 4.
            int month = (int)(diffDays/30L);
            int olds = month/12;
            /************
             * 1：新生儿（0-1个月）
             * 2：一月至三个月
             * 3：四月至十二月
             * 4：一岁至三岁
             * 5：三岁至六岁
             */
            if(olds==0){
                // Under a year: month 0 is group 1, months 1 to 3 are group 2, and months 4 to 11
                // are group 3. One or two years is group 4, and three or more is group 5.
                if(month<1){
                    ageGroup = 1;
                }else if(month<4){
                    ageGroup = 2;
                }else{
                    ageGroup = 3;
                }
            }else{
                if(olds<3){
                    ageGroup = 4;
                }else{
                    ageGroup = 5;
                }
            }
        }catch (Exception e){
            // An unreadable date falls back to group 1 instead of failing the screen.
            ageGroup = 1;
        }
        return ageGroup;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview_yuer;
    }
    @Override
    public void initViews() {
        AppLogger.info("MomActivity", "initView1");
        // Loaded before any view work because the start title and URL below depend on it; a null
        // or empty table selects the fallback branch further down.
        menuData = AppValueUtil.getCatEduGroups(context);
        // Must run before the title bar is built, since it supplies title, url, favoriteId,
        // fromSource and isVideo.
        readIntentExtras();
        errorLayout = (LinearLayout) findViewById(R.id.ll_web_error);
        webLayout = (RelativeLayout) findViewById(R.id.rl_web);
        errorBackButton = (Button) findViewById(R.id.btn_web_error_back);
        webContainer = (FrameLayout) findViewById(R.id.fl_web);
        bottomMask = findViewById(R.id.v_buttom_mask);
        // The centered title layout doubles as the trigger for the category menu; its click
        // listener is attached further down.
        filterLayout = TitleBarUtil.setTitleLayoutCentered(activity, title,R.drawable.xiala);

        backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.error(getClassName(), "browser.getOriginalUrl():" + webView.getOriginalUrl());
                AppLogger.error(getClassName(), "browser.getUrl():" + webView.getUrl());
                // History alone is not enough to go back. A URL containing "cat=" is a list page,
                // so the activity closes; otherwise the web view steps back. Without history it
                // always closes.
                if (webView.canGoBack()) {
                    if (webView.getUrl().contains("cat=")) {
                        finish();
                        AppLogger.info("flowdo", "onBackPressed5 finish():");
                    } else {
                        webView.goBack();
                    }

                } else {
                    finish();
                    AppLogger.info("flowdo", "onBackPressed6 finish():");
                }
            }
        });
        shareButton = TitleBarUtil.setRightImageButton(activity, R.drawable.share_white_line);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppLogger.error(getClassName(), "browser.getUrl():" + webView.getUrl());
                if(TextTool.isNotEmpty(webView.getUrl())){
                    // Shares only when the web view has a non-empty URL. The live web view URL is
                    // shared, with articleTitle as both title and text.
                    UtilShare.showShare(context, articleTitle, webView.getUrl(), "", articleTitle, 2, -1, "", null);
                }
            }
        });
        collectButton = TitleBarUtil.setSecondRightImageButton(activity, R.drawable.icon_collection);
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Disabled until the add or delete callback re-enables it, so a second tap cannot
                // send a duplicate request.
                collectButton.setClickable(false);
                // The tag holds a Boolean collected flag, and true means the article is already a
                // favorite. The cast needs the tag set, which initViews does right after finding
                // the web view.
                if ((Boolean) collectButton.getTag()) {
                    AppLogger.info("Test", "favoriteId:" + favoriteId);
                    if (favoriteUtil == null) {
                        favoriteUtil = new FavoriteUtil();
                    }
                    if (favoriteId != null) {
                        favoriteUtil.setDelFavoriteListener(new FavoriteUtil.DelFavoriteListener() {
                            @Override
                            public void doAfterDel(boolean result) {
                                collectButton.setClickable(true);
                                if (result) {
                                    // When opened with from=1, removing the favorite returns
                                    // RESULT_OK and closes the activity, so the caller can react.
                                    if (fromSource == 1) {
                                        setResult(RESULT_OK);
                                        finish();
                                        AppLogger.info("flowdo", "onBackPressed7 finish():");
                                    }
                                }
                            }
                        });
                        favoriteUtil.delFavorite(context, favoriteId, collectButton);
                    }
                } else {
                    if (favoriteUtil == null) {
                        favoriteUtil = new FavoriteUtil();
                    }
                    favoriteUtil
                            .setAddFavoriteListener(new FavoriteUtil.AddFavoriteListener() {
                                @Override
                                public void doAfterAdd(String id) {
                                    favoriteId = id;
                                    collectButton.setClickable(true);
                                }
                            });
                    // Reads the first image's src so the favorite can carry a thumbnail. The
                    // callback runs after the script finishes, and only then is the favorite
                    // added.
                    webView.evaluateJavascript(
                            "document.querySelector('img').src",
                            new ValueCallback() {
                                @Override
                                public void onReceiveValue(Object value) {
                                    handleImageUrl((String) value);
                                }

                                public void handleImageUrl(String value) {
                                    AppLogger.info("evaluateJavascript", "valueImage 2 :" + value);
                                    // evaluateJavascript returns a JSON value, so a string arrives
                                    // wrapped in quotes; for example, a 12-character quoted value
                                    // becomes its 10 inner characters. A value such as null, with
                                    // no leading quote, leaves imageUrl at its previous value.
                                    int len = value.length();
                                    // 去掉脚本返回值两端的引号
                                    if(len>1 && value.startsWith("\"")){
                                        value = value.substring(1, len - 1);
                                        imageUrl = value;
                                    }
                                    // The favorite is keyed by currentUrl, the last loaded article
                                    // page, together with articleTitle.
                                    favoriteUtil.addFavorite(context,
                                            articleTitle, currentUrl,
                                            FavoriteUtil.TYPE_FAVORITE_ARTICLE,
                                            collectButton, "", imageUrl);
                                }
                            });
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.pb);
        webView = (CustomWebView) findViewById(R.id.webView);
        // Starts as not collected, with both buttons hidden; onPageLoaded below shows them and
        // sets the real state on article pages.
        collectButton.setTag(false);
        shareButton.setVisibility(View.GONE);
        collectButton.setVisibility(View.GONE);
        webView.setTitle(title);
        webView.setListenerLinkJump(new CustomWebView.PageLoadListener() {
            @Override
            public void onPageLoaded(WebView view, String urlStr) {
                AppLogger.error(getClassName(), "doLink url:" + urlStr);
                // List pages, whose URL contains "cat=", hide share and collect and lock the
                // screen to portrait.
                if (urlStr.contains("cat=")) {
                    shareButton.setVisibility(View.GONE);
                    collectButton.setVisibility(View.GONE);
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    AppLogger.error(getClassName(), "SCREEN_ORIENTATION_PORTRAIT:");
                } else {
                    // The video column shows a wifi warning toast and lets the screen rotate
                    // freely for playback.
                    if (isVideo) {
                        DialogUtil.showToastWithDuration(context,"视频较大，请在wifi环境下观看”");
                        activity.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        AppLogger.error(getClassName(), "SCREEN_ORIENTATION_UNSPECIFIED:");
                    }
                    currentUrl = webView.getUrl();
                    // from=1 marks the page as collected without a lookup. Otherwise the tag is
                    // reset and isFavorite queries the status, while the IdListener stores any id
                    // it reports.
                    if (fromSource == 1) {
                        collectButton.setTag(true);
                        collectButton
                                .setImageResource(R.drawable.icon_collection_on);
                    } else {
                        collectButton.setTag(false);
                        collectButton
                                .setImageResource(R.drawable.icon_collection);
                        if (favoriteUtil == null) {
                            favoriteUtil = new FavoriteUtil();
                        }
                        favoriteUtil.setIdListener(new FavoriteUtil.IdListener() {
                            @Override
                            public void set(String id, boolean hasCollect) {
                                favoriteId = id;
                            }
                        });
                        favoriteUtil.isFavorite(context, articleTitle, currentUrl,
                                FavoriteUtil.TYPE_FAVORITE_ARTICLE,
                                collectButton, "");
                    }
                    // Both buttons appear only once an article page has loaded.
                    shareButton.setVisibility(View.VISIBLE);
                    collectButton.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.setListenerListenerGetTitle(new CustomWebView.TitleListener() {

            @Override
            public void onTitleReceived(WebView view, final String arg1) {
                AppLogger.info("Query", "title:" + arg1 + " title.length:"
                        + arg1.length());
                // Drops the last two characters of each received title, so a 12-character title
                // keeps its first 10. Titles of two characters or fewer leave articleTitle
                // unchanged.
                if (arg1.length() > 2) {
                    articleTitle = arg1.substring(0, arg1.length() - 2);
                }
            }
        });

        // With a category table, the start group comes from the baby's age and child 0 of that
        // group is loaded, replacing the intent's title and URL. Without one, a fixed title is
        // used and the intent URL is loaded.
        if (menuData != null && !menuData.isEmpty()) {
            ageIndex = getAgeGroup(context);
            selectedGroup = ageIndex;
            selectedChild = 0;
            // Row 0 gives the group title. For example, age group 2 shows the title of row 0 item
            // 2 and loads row 3 item 0.
            title = menuData.get(0).get(selectedGroup).getParamValue();
            TitleBarUtil.setTitleLayoutCentered(activity, title,R.drawable.xiala);
            webView.setTitle(title);
            url = menuData.get(selectedGroup+1).get(selectedChild).getParamMdesc();
            loadPage();
        }else{
            title = "育儿宝典";
            TitleBarUtil.setTitleLayoutCentered(activity, title,R.drawable.xiala);
            webView.setTitle(title);
            loadPage();
        }

        backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);

        ageLayout = (LinearLayout) findViewById(R.id.ll_age);
        filterBar = findViewById(R.id.v_buttom_filter);
        titleBar = (LinearLayout)findViewById(R.id.titlebar);
        // Opens the age picker: an "all" label followed by five age-range labels, matching
        // getAgeGroup's five groups.
        ageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> date = new ArrayList<>();
                date.add("全部");
                date.add("新生儿");
                date.add("1-3个月") ;
                date.add("4-12个月");
                date.add("1岁-3岁");
                date.add("3岁-6岁");
                showAgePopup(view, date);
            }
        });
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(menuData!=null && !menuData.isEmpty()){
                    // A committed non-zero group reopens the menu with its child highlighted.
                    // Group 0 recomputes the age group and opens on it with no child highlighted,
                    // by passing -1.
                    if(selectedGroup!=0){
                        showCategoryMenu(view, menuData.get(0),selectedGroup,menuData.get(selectedGroup+1), selectedChild);
                    }else{
                        int age = getAgeGroup(context);
                        ageIndex = age;
                        showCategoryMenu(view, menuData.get(0),age,menuData.get(age+1),-1);
                    }
                }
            }
        });
        registerCollectReceiver();

    }
    /**
     * Default thumbnail sent with a new favorite when the page's first image src cannot be read.
     * As an instance field it is set at construction, before any callback runs.
     */
    private String imageUrl = "http://www.parenting.example/app/download_pic_b.jpg";
    private void loadPage(){
        // Loads the url field, so callers must set it first. When offline, the error layout
        // replaces the web area and nothing is loaded.
        if (NetworkUtil.isNetworkAvailable(context)) {
            AppLogger.info("loadUrl", "have net");
            errorLayout.setVisibility(View.GONE);
            webLayout.setVisibility(View.VISIBLE);
            webContainer.setVisibility(View.VISIBLE);
            webView.setProgressBar(progressBar);
            AppLogger.info("loadUrl", "net:" + url);
            webView.loadUrl(url);
        } else {
            AppLogger.info("loadUrl", "not net");
            errorLayout.setVisibility(View.VISIBLE);
            webLayout.setVisibility(View.GONE);
            webContainer.setVisibility(View.GONE);
        }
    }
    @Override
    public void initData() {
        // Wires the error-page back button with the same list-page rule as the title-bar back
        // button.
        errorBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    if (webView.getUrl().contains("cat=")) {
                        finish();
                        AppLogger.info("flowdo", "onBackPressed1 finish():");
                    } else {
                        webView.goBack();
                    }

                } else {
                    finish();
                    AppLogger.info("flowdo", "onBackPressed2 finish():");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.error(getClassName(), "onResume");
    }

    @Override
    public void onBackPressed() {
        // Same list-page rule, but with no history it defers to the default back handling.
        if (webView.canGoBack()) {
            if (webView.getUrl().contains("cat=")) {
                finish();
                AppLogger.info("flowdo", "onBackPressed1 finish():");
            } else {
                webView.goBack();
            }
        } else {
            super.onBackPressed();
            AppLogger.info("flowdo", "onBackPressed2 finish():");
        }
    }
    /**
     * Handles "share_collect_success" by marking the article as collected and storing the "id"
     * extra, so a later tap on collect deletes it.
     */
    private BroadcastReceiver collectReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {

                case "share_collect_success":
                    collectButton.setImageResource(R.drawable.icon_collection_on);
                    collectButton.setTag(true);
                    favoriteId = intent.getStringExtra("id");

                    break;

                default:

                    break;
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed after super.onDestroy, and the receiver registered in
        // registerCollectReceiver is unregistered here too.
        webView.destroy();
        AppLogger.info("flowdo", "onDestroy():");
        if (collectReceiver != null)
            unregisterReceiver(collectReceiver);
    }

    private void readIntentExtras() {
        favoriteId = getIntent().getStringExtra("favoriteId");
        fromSource = getIntent().getIntExtra("from", 0);
        AppLogger.info("webview", "from:" + fromSource);
        url = getIntent().getStringExtra("urlPath");
        AppLogger.info("webview", "mUrl:" + url);
        // Without a "urlPath" extra, a list-page URL is built with the int extra "url" as its cat
        // value, default 6.
        if (url == null) {
            url = "http://fit.parenting.example:81/parentinfo/?cat="
                    + getIntent().getIntExtra("url", 6);
        }
        AppLogger.info("webview", "mUrl:" + url);
        title = getIntent().getStringExtra("title");
        // A null or empty title gets a fixed fallback title.
        if(title == null || title.equals("")) {
            title = "疫苗百科";
        }
        activity.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppLogger.error(getClassName(), "SCREEN_ORIENTATION_PORTRAIT:" + url);
        // Only a URL ending exactly in "?cat=12" marks the video column.
        if(url.endsWith("?cat=12")){
            isVideo = true;
        }
    }


    // 设置返回键功能
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back keys are handled here and return true, so super.onKeyDown never runs for them.
        boolean flag = true;
        // This branch is taken on a back event when the WebView has history; repeats of a held
        // key are ignored. A list page still closes the activity rather than going back.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if (event.getRepeatCount() > 0) {
                return true;
            }
            if (webView.getUrl().contains("cat=")) {
                finish();
                AppLogger.info("flowdo", "onBackPressed3 finish():");
            } else {
                webView.goBack();
            }
        }else if (keyCode==KeyEvent.KEYCODE_BACK){
            finish();
            AppLogger.info("flowdo", "onBackPressed4 finish():");
        }else {
            // Other keys keep the default handling.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 按钮点击后弹出的年龄段选项
     * @param parent 被点击的view
     * @param date   需要呈现的年龄段数据
     */
    private void showAgePopup(View parent , List<String> date) {
            //用于PopupWindow的View
            popupView =
                    ( (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate(R.layout.pop_yuer , null);
            popupListView = (ListView)popupView.findViewById(R.id.lv_dat);
            // Each label in date becomes one row, so the six labels from the age button give six
            // rows.
            YuerItemAdapter adapter = new YuerItemAdapter( this , date );
            popupListView.setAdapter(adapter);
            //创建PopupWindow对象，其中：
            //第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
            //第三个参数是PopupWindow的高度
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT );
            //设置PopupWindow的背景
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A background drawable is set together with focus and outside touch so the popup can
            // be dismissed by touching outside it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int[] location = new int[2];
        filterBar.getLocationOnScreen(location);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Shown at the filter bar's screen position, offset by its height so the list sits just
        // below the bar.
        popupWindow.showAtLocation(filterBar, Gravity.NO_GRAVITY , location[0] , location[1] + filterBar.getHeight());
        /**
         * ListView列表中item的单击事件
         */
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        } );

    }

    private void showCategoryMenu(View parent , List<AppValue> group, int index,List<AppValue> child, int secondIndex) {

        popupView =
                ( (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate(R.layout.pop_yuer_menu , null);
        groupListView = (ListView) popupView.findViewById(R.id.lv_dat1);
        childListView = (ListView) popupView.findViewById(R.id.lv_dat2);
        View others = popupView.findViewById(R.id.v_other);
        LinearLayout ll = (LinearLayout) popupView.findViewById(R.id.ll_pop);
        final YuerMenuAdapter adapter = new YuerMenuAdapter( this , group, index );
        final YuerMenuCheckAdapter adapter2 = new YuerMenuCheckAdapter( this , child, secondIndex );
        groupListView.setAdapter(adapter);
        childListView.setAdapter(adapter2);
        // The popup is sized for six rows, so a highlighted child at index 6 or later is scrolled
        // into view.
        if(secondIndex>5){
            childListView.setSelection(secondIndex);
        }

        //创建PopupWindow对象，其中：
        //第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
        //第三个参数是PopupWindow的高度
        AppLogger.info("YuerWebViewActivity", "ScreenHeight:" + ScreenUtil.getScreenHeight(context));
        AppLogger.info("YuerWebViewActivity", "titlebar:" + titleBar.getHeight());
        AppLogger.info("YuerWebViewActivity", "height:" + (ScreenUtil.getScreenHeight(context) - titleBar.getHeight()));
        // Height is six 50dp rows plus 5 pixels; for example, if dp2px gives 100 pixels, the popup
        // is 605 pixels tall.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(context,50.0f)*6+5);
        //设置PopupWindow的背景
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 0xb0000000 is black with alpha 0xb0 (176 of 255), dimming what lies behind the lists.
        ColorDrawable drawable = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(drawable);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int[] location = new int[2];
        titleBar.getLocationOnScreen(location);
        // The bottom mask stays visible while the menu is open and is hidden again by the dismiss
        // listener.
        bottomMask.setVisibility(View.VISIBLE);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Placed just under the title bar, at its screen y plus its height.
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0 , location[1] + titleBar.getHeight());

        /**
         * ListView列表中item的单击事件
         */
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popupWindow != null) {
                    // Records the browsed group; nothing is committed until a child is tapped,
                    // except for group 0.
                    ageIndex = position;
                    // Group 0 commits at once, resets the child to 0 and loads row 0 item 0 with
                    // the fixed title.
                    if(position==0){
                        popupWindow.dismiss();
                        selectedGroup = position;
                        selectedChild = 0;
                        title = "育儿宝典";
                        TitleBarUtil.setTitleLayoutCentered(activity, title, R.drawable.xiala);
                        webView.setTitle(title);
                        url = menuData.get(0).get(0).getParamMdesc();
                        loadPage();
                    }else {
                        adapter.setSelected(position);
                        adapter.notifyDataSetChanged();
                        // Any other group swaps in its child row, position+1, and keeps the popup
                        // open.
                        adapter2.setValues(menuData.get(position + 1));
                        // The child highlight appears only while browsing the committed group; any
                        // other group passes -1 to clear it.
                        if(ageIndex==selectedGroup){
                            adapter2.setSelected(selectedChild);
                        }else{
                            adapter2.setSelected(-1);
                        }
                        adapter2.notifyDataSetChanged();
                    }
                }
            }
        } );

        /**
         * ListView列表中item的单击事件
         */
        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popupWindow != null) {
                    // Tapping a child commits the browsed group and that child, then updates the
                    // title and loads the child's URL.
                    selectedGroup = ageIndex;
                    selectedChild = position;
                    adapter.setDefault(selectedGroup);
                    popupWindow.dismiss();
                    title = menuData.get(0).get(selectedGroup).getParamValue();
                    TitleBarUtil.setTitleLayoutCentered(activity,
                            title, R.drawable.xiala);
                    webView.setTitle(title);
                    // For example, group 3 and child 1 load row 4 item 1.
                    url = menuData.get(selectedGroup + 1).get(selectedChild).getParamMdesc();
                    loadPage();
                }
            }
        } );
        others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // Hides the mask however the popup closes, whether by a child or group 0 click, by a tap
        // on the area below the lists, or by an outside touch.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bottomMask.setVisibility(View.GONE);
            }
        });

    }

    private void registerCollectReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("share_collect_success");
        // Registered on context during initViews; the matching unregister is in onDestroy.
        context.registerReceiver(collectReceiver, filter);
    }



}
