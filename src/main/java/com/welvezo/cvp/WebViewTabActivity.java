/*
 * Hosts a WebView page under a title bar whose back, share and favorite buttons act on whichever
 * page is currently loaded. initViews reads the launch intent, wires the buttons, and installs
 * page-load and title listeners on the CustomWebView. It then loads the URL only if the network is
 * available, and otherwise shows the error layout. Pages whose URL contains "cat=" are treated as
 * list pages: back closes the activity, share and favorite buttons hide, and orientation is locked
 * to portrait. Other pages show both buttons. The favorite id and the button's Boolean tag are
 * shared state, updated by clicks, FavoriteUtil callbacks and a broadcast receiver registered at
 * the end of initViews.
 */
package com.welvezo.cvp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.sharesdk.onekeyshare.UtilShare;

import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.NetworkUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil;
import com.welvezo.cvp.widget.CustomWebView;
import com.welvezo.cvp.widget.DialogUtil;

/**
 * 显示顶部标题栏的URL文件页面，可加载内部网址和外部网址
 */
public class WebViewTabActivity extends BaseActivity {

    /**
     * Looked up in initViews; the back handlers, onKeyDown and onDestroy all dereference it, so
     * they rely on initViews having run.
     */
    private CustomWebView webView;

    /**
     * Set only when the starting URL ends with "?cat=12"; each later non-"cat=" page load then
     * shows the wifi toast and lifts the portrait lock.
     */
    private boolean isVideo = false;

    private Button errorBackButton;

    private LinearLayout errorLayout;

    private RelativeLayout webLayout;

    /**
     * Starting address, taken from the "urlPath" extra or, when that is absent, built as a "cat="
     * list URL from the "url" int extra.
     */
    private String url;

    /**
     * Never null or empty after loadIntentExtras, which falls back to a fixed label.
     */
    private String title;

    /**
     * Latest page title from the title listener, with a trailing " |" trimmed; used as the
     * favorite title and as the first share title.
     */
    private String articleTitle = null;

    /**
     * URL of the last loaded non-"cat=" page, recorded in onPageLoaded and passed to the favorite
     * lookup and add calls.
     */
    private String articleUrl = null;

    /**
     * The four share fields are rebuilt on each share click; each JavaScript callback overwrites
     * one of them, and every exit path passes their current values to UtilShare.showShare.
     */
    private String shareTitle;

    private String shareUrl;

    private String shareContent;

    private String shareImageUrl;

    private ProgressBar progressBar;

    private ImageButton backButton;

    private ImageButton shareButton;

    private ImageButton collectButton;

    /**
     * Intent extra; the string "no" keeps the share and favorite buttons hidden on every page.
     */
    private String noShare;

    /**
     * When 1, every article page is shown as already favorited, no lookup or type-99 add is made,
     * and a successful delete returns RESULT_OK and finishes.
     */
    private int from = 0;

    /**
     * Id used to delete a favorite; seeded from the intent and replaced by the lookup, add and
     * broadcast callbacks. While null, a delete click sends no request.
     */
    private String favoriteId = null;

    /**
     * Created lazily by whichever page-load or click path first needs it, then reused.
     */
    private FavoriteUtil favoriteUtil = null;

    /**
     * Overwritten by the image lookup in the favorite click path before each add.
     */
    private String imageUrl = "http://www.vaccine-app.example/app/download_pic_b.jpg";

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview_tab;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.error(getClassName(), "onResume");
    }

    @Override
    public void onBackPressed() {
        // On a page whose URL contains "cat=" the activity closes instead of stepping back in
        // history; with no history the default back handling runs.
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


    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        AppLogger.info("flowdo", "onDestroy():");
        // Pairs with registerCollectReceiver, which runs last in initViews.
        if (collectReceiver != null) {
            unregisterReceiver(collectReceiver);
        }
    }

    @Override
    public void initViews() {
        AppLogger.info("MomActivity", "initView1");
        // Must come first: it fills url, title, from and the other extras that the listeners and
        // the load below read.
        loadIntentExtras();

        errorLayout = (LinearLayout) findViewById(R.id.ll_web_error);
        webLayout = (RelativeLayout) findViewById(R.id.rl_web);
        errorBackButton = (Button) findViewById(R.id.btn_web_error_back);
        TitleBarUtil.setTitle(activity, title);

        TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.error(getClassName(), "browser.getOriginalUrl():" + webView.getOriginalUrl());
                AppLogger.error(getClassName(), "browser.getUrl():" + webView.getUrl());
                // Same back rule as onBackPressed, except that with no history it finishes
                // directly.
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
            public void onClick(View v) {
                AppLogger.error(getClassName(), "browser.getUrl():" + webView.getUrl());
                // Sharing needs a loaded page; with no URL the click does nothing.
                if (TextTool.isNotEmpty(webView.getUrl())) {
                    // These are the fallbacks if a JavaScript lookup below returns null; each
                    // later step overrides only one field.
                    shareTitle = articleTitle;
                    shareUrl = webView.getUrl();
                    shareContent = "";
                    shareImageUrl = "http://www.vaccine-app.example/app/download_pic_b.jpg";

                    // Three evaluateJavascript calls are chained: document title, then the first
                    // image src, then the text of the .single-content element. Each callback
                    // starts the next one, and the share sheet opens as soon as one lookup fails,
                    // using what was gathered so far.
                    webView.evaluateJavascript("document.title", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            handleTitleValue(value);
                        }

                        public void handleTitleValue(String valueTitle) {
                            AppLogger.info("evaluateJavascript", "valueTitle:" + valueTitle);
                            if (valueTitle == null) {
                                UtilShare.showShare(context, shareTitle,
                                        shareUrl, shareContent,
                                        shareImageUrl, shareTitle, 2, -1, "");
                            } else {
                                // strip the surrounding JSON quotes
                                int len = valueTitle.length();
                                if (len > 0) {
                                    // For the JSON result "\"Title\"", len is 7 and substring(1,
                                    // 6) gives Title.
                                    valueTitle = valueTitle.substring(1, len - 1);
                                }
                                shareTitle = valueTitle;
                                // Same trim as the title listener: "News |" (6 chars) becomes
                                // "News".
                                if (shareTitle.length() > 2 && shareTitle.endsWith(" |")) {
                                    shareTitle = shareTitle.substring(0, shareTitle.length() - 2);
                                }

                                webView.evaluateJavascript("document.querySelector('img').src", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        handleImageValue(value);
                                    }

                                    public void handleImageValue(String valueImage) {
                                        AppLogger.info("evaluateJavascript", "valueImage:" + valueImage);
                                        // Both a Java null and the JSON literal null keep the
                                        // default image.
                                        if (valueImage == null || "null".equals(valueImage)) {
                                            UtilShare.showShare(context, shareTitle,
                                                    shareUrl, shareContent,
                                                    shareImageUrl, shareTitle, 2, -1, "");
                                        } else {
                                            int len = valueImage.length();
                                            if (len > 0) {
                                                valueImage = valueImage.substring(1, len - 1);
                                            }
                                            shareImageUrl = valueImage;

                                            webView.evaluateJavascript("document.querySelector('.single-content').innerText", new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String value) {
                                                    handleContentValue(value);
                                                }

                                                public void handleContentValue(String valueContent) {
                                                    if (valueContent == null || "null".equals(valueContent)) {
                                                        UtilShare.showShare(context, shareTitle,
                                                                shareUrl, shareContent,
                                                                shareImageUrl, shareTitle, 2, -1, "");
                                                    } else {
                                                        int len = valueContent.length();
                                                        if (len > 0) {
                                                            valueContent = valueContent.substring(1, len - 1);
                                                        }
                                                        // The text is passed through UtilShare.decode, cut
                                                        // to at most 128 characters, and then any literal
                                                        // backslash-n pairs left in it become newlines.
                                                        valueContent = UtilShare.decode(valueContent);
                                                        // The cut happens before the backslash-n
                                                        // replacement, so each escape pair counts as two
                                                        // characters toward the 128 limit.
                                                        if (valueContent.length() > 128) {
                                                            valueContent = valueContent.substring(0, 128);
                                                        }
                                                        shareContent = valueContent.replace("\\n", "\n");
                                                        // Removes leading newlines one at a time, so
                                                        // "\n\nIntro" becomes "Intro".
                                                        while (shareContent.startsWith("\n")) {
                                                            shareContent = shareContent.replaceFirst("\n", "");
                                                        }

                                                        AppLogger.info("evaluateJavascript", "valueTitlePart:" + shareContent);
                                                        UtilShare.showShare(context, shareTitle,
                                                                shareUrl, shareContent,
                                                                shareImageUrl, shareTitle, 2, -1, "");
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
        collectButton = TitleBarUtil.setSecondRightImageButton(activity, R.drawable.icon_collection);

        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until a FavoriteUtil callback re-enables it, so a second request
                // is not sent while one is pending.
                collectButton.setClickable(false);
                // The tag holds the favorited state as a Boolean: true means delete, false means
                // add. initViews sets it to false before any click can arrive, so the cast never
                // sees null.
                if ((boolean) collectButton.getTag()) {
                    AppLogger.info("Test", "favoriteId:" + favoriteId);
                    if (favoriteUtil == null) {
                        favoriteUtil = new FavoriteUtil();
                    }
                    if (favoriteId != null) {
                        favoriteUtil.setDelFavoriteListener(new FavoriteUtil.DelFavoriteListener() {
                            @Override
                            public void doAfterDel(boolean delFlag) {
                                collectButton.setClickable(true);
                                // Only a page opened with from == 1 closes with RESULT_OK after a
                                // successful delete.
                                if (delFlag && from == 1) {
                                    setResult(RESULT_OK);
                                    finish();
                                    AppLogger.info("flowdo", "onBackPressed7 finish():");
                                }
                            }
                        });
                        favoriteUtil.delFavorite(context, favoriteId, collectButton);
                    }
                } else {

                    if (favoriteUtil == null) {
                        favoriteUtil = new FavoriteUtil();
                    }
                    favoriteUtil.setAddFavoriteListener(new FavoriteUtil.AddFavoriteListener() {
                        @Override
                        public void doAfterAdd(String id) {
                            // Keeps the new id so the next click on the now-favorited button can
                            // delete it.
                            favoriteId = id;
                            collectButton.setClickable(true);
                        }
                    });
                    // The favorite image is the page's first img src, read at click time.
                    webView.evaluateJavascript("document.querySelector('img').src", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            handleImageValue(value);
                        }

                        public void handleImageValue(String valueImage) {
                            AppLogger.info("evaluateJavascript", "valueImage 2 :" + valueImage);
                            if (valueImage == null || "null".equals(valueImage)) {
                                // A missing image becomes an empty string; with len 0 the quote
                                // stripping is skipped, and an empty image URL is saved.
                                valueImage = "";
                            }
                            int len = valueImage.length();
                            if (len > 0) {
                                valueImage = valueImage.substring(1, len - 1);
                            }
                            imageUrl = valueImage;
                            favoriteUtil.addFavorite(context, articleTitle, articleUrl,
                                    FavoriteUtil.TYPE_FAVORITE_ARTICLE, collectButton, "", imageUrl);
                        }
                    });
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.pb);
        webView = (CustomWebView) findViewById(R.id.webView);
        // Starts as not favorited; onPageLoaded sets the real state once an article page loads.
        collectButton.setTag(false);
        // Both buttons stay hidden until a non-"cat=" page finishes loading.
        shareButton.setVisibility(View.GONE);
        collectButton.setVisibility(View.GONE);

        webView.setTitle(title);

        // Runs after each page load; the URL decides between article mode and list mode.
        webView.setListenerLinkJump(new CustomWebView.PageLoadListener() {
            @Override
            public void onPageLoaded(WebView view, String url) {
                AppLogger.error(getClassName(), "doLink url:" + url);
                // Article mode needs a URL without "cat=" and a noShare value other than "no";
                // otherwise the else branch hides the buttons and locks portrait.
                if (!url.contains("cat=") && (noShare == null || !noShare.equals("no"))) {
                    // isVideo comes from the starting URL, so the toast and free rotation apply to
                    // every article opened from that video list.
                    if (isVideo) {
                        DialogUtil.showToastWithDuration(context, "视频较大，请在wifi环境下观看”");
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        AppLogger.error(getClassName(), "SCREEN_ORIENTATION_UNSPECIFIED:");
                    }
                    articleUrl = webView.getUrl();
                    // With from == 1 the page is marked favorited without asking; otherwise
                    // isFavorite is called, and its id callback stores favoriteId.
                    if (from == 1) {
                        collectButton.setTag(true);
                        collectButton.setImageResource(R.drawable.icon_collection_on);
                    } else {
                        collectButton.setTag(false);
                        collectButton.setImageResource(R.drawable.icon_collection);
                        if (favoriteUtil == null) {
                            favoriteUtil = new FavoriteUtil();
                        }
                        favoriteUtil.setIdListener(new FavoriteUtil.IdListener() {

                            @Override
                            public void set(String id, boolean isExist) {
                                favoriteId = id;
                            }
                        });
                        favoriteUtil.isFavorite(context, articleTitle,
                                articleUrl,
                                FavoriteUtil.TYPE_FAVORITE_ARTICLE, collectButton, "");
                    }

                    shareButton.setVisibility(View.VISIBLE);
                    collectButton.setVisibility(View.VISIBLE);
                    // Pages not opened with from == 1 also call addFavorite on every article load,
                    // with type 99 and -1 in place of the button.
                    if (from != 1) {
                        favoriteUtil.addFavorite(context, articleTitle,
                                articleUrl, 99, -1, "", "");
                    }
                } else {
                    shareButton.setVisibility(View.GONE);
                    collectButton.setVisibility(View.GONE);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    AppLogger.error(getClassName(), "SCREEN_ORIENTATION_PORTRAIT:");
                }
            }
        });

        webView.setListenerListenerGetTitle(new CustomWebView.TitleListener() {
            @Override
            public void onTitleReceived(WebView view, String titleText) {
                AppLogger.info("Query", "title:" + titleText + " title.length:" + titleText.length());
                // Trims a trailing " |" as the share path does; articleTitle takes the trimmed
                // text on every call, while the title bar changes only when no title is set.
                if (titleText.length() > 2 && titleText.endsWith(" |")) {
                    titleText = titleText.substring(0, titleText.length() - 2);
                }
                if (title == null || title.isEmpty()) {
                    TitleBarUtil.setTitle(activity, titleText);
                    title = titleText;
                }
                articleTitle = titleText;
            }
        });

        // Without a network the page is never loaded, leaving only the error layout, whose button
        // (wired in initData) goes back or closes.
        if (NetworkUtil.isNetworkAvailable(context)) {
            errorLayout.setVisibility(View.GONE);
            webLayout.setVisibility(View.VISIBLE);
            webView.setProgressBar(progressBar);
            webView.loadUrl(url);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            webLayout.setVisibility(View.GONE);
        }
        backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
        // Registered last; onDestroy unregisters it.
        registerCollectReceiver();
    }

    @Override
    public void initData() {
        errorBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same back rule as the title bar button.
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

    private void loadIntentExtras() {
        noShare = getIntent().getStringExtra("noShare");
        favoriteId = getIntent().getStringExtra("favoriteId");
        from = getIntent().getIntExtra("from", 0);
        AppLogger.info("webview", "from:" + from);
        url = getIntent().getStringExtra("urlPath");
        AppLogger.info("webview", "mUrl:" + url);
        // When no "urlPath" extra is given, a list page URL is built from the "url" int extra,
        // which defaults to 6.
        if (url == null) {
            url = "http://fit.vaccine-app.example:81/appinfo/?cat=" + getIntent().getIntExtra("url", 6);
        }
        AppLogger.info("webview", "mUrl:" + url);
        title = getIntent().getStringExtra("title");
        if (title == null || title.equals("")) {
            title = "疫苗百科";
        }
        // Starts locked to portrait; onPageLoaded may unlock it for video lists.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppLogger.error(getClassName(), "SCREEN_ORIENTATION_PORTRAIT:" + url);
        // Exact suffix match: "?cat=12" turns on video mode, but "?cat=120" or "?cat=12&x=1" does
        // not.
        if (url.endsWith("?cat=12")) {
            isVideo = true;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // Repeat events from a held back key are consumed without stepping back again.
            if (event.getRepeatCount() > 0) {
                return true;
            }
            if (webView.getUrl().contains("cat=")) {
                finish();
                AppLogger.info("flowdo", "onBackPressed3 finish():");
            } else {
                webView.goBack();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            AppLogger.info("flowdo", "onBackPressed4 finish():");
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private BroadcastReceiver collectReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "share_collect_success" is acted on: it marks the button favorited and stores
            // the id from the "id" extra, so a later click deletes that favorite.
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

    private void registerCollectReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // The filter takes only the action that collectReceiver handles.
        myIntentFilter.addAction("share_collect_success");
        // 注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the RECEIVER_NOT_EXPORTED flag keeps other apps' broadcasts from
            // reaching this receiver.
            context.registerReceiver(collectReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(collectReceiver, myIntentFilter);
        }
    }
}
