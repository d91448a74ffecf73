/*
 * Hosts a web page in CustomWebView with title-bar buttons for back navigation, sharing, and
 * adding or removing a favorite. loadArguments picks the page URL, title and share URL from the
 * intent; initViews wires the buttons and page callbacks, then loads the page only when a network
 * is available. Page-load and title callbacks keep articleUrl and articleTitle current, and the
 * favorite and share paths read them. Sharing and favoriting pull the page title, first image and
 * article text through chained evaluateJavascript calls. The collected state lives in
 * collectButton's tag and favoriteId, updated by FavoriteUtil listeners and by a
 * "share_collect_success" broadcast.
 */
package com.welvezo.cvp.activity.momschool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.sharesdk.onekeyshare.OnMomShareListener;
import cn.sharesdk.onekeyshare.UtilShare;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil;
import com.welvezo.cvp.util.NetworkUtil;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.widget.CustomWebView;

/**
 * 文章webview界面(原来用来做妈妈学堂进去的文章界面)
 */
public class MomSchoolWebViewActivity extends BaseActivity {
    /**
     * pageUrl is the address loaded at start; title is the bar title and is non-empty once
     * loadArguments has run.
     */
    private String pageUrl,title;
    private ImageButton backButton,shareButton,collectButton;
    private ProgressBar progressBar;
    private CustomWebView webView;
    /**
     * Filled step by step in the share click chain; each early exit shares whatever has been
     * gathered so far.
     */
    private String shareTitle,shareUrl,shareText,shareImageUrl;
    private boolean hasCollected = false;
    private LinearLayout errorLayout;
    private Button errorBackButton;
    private RelativeLayout webLayout;
    /**
     * Taken from the "articleId" extra and passed on in the page-load addFavorite call.
     */
    private String articleId;
    /**
     * Holds the cleaned page title from the title callback; articleUrl holds the web view's URL at
     * the last finished page load, and both feed sharing and favorites.
     */
    private String articleTitle = null;
    private String articleUrl = null;
    /**
     * Compared against 1 to decide whether the page counts as already collected and whether a
     * removal closes the screen.
     */
    private int fromFavorites = 0;
    /**
     * Identifier used to delete the favorite; set by FavoriteUtil's id and add listeners and by
     * the share broadcast.
     */
    private String favoriteId = null;
    private FavoriteUtil favoriteUtil = null;
    /**
     * Fallback thumbnail for a new favorite; overwritten with the page's first image when one is
     * found, and that value is kept for later taps.
     */
    private String imageUrl = "http://www.momapp.example/app/download_pic_b.jpg";
    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initViews() {
        AppLogger.info("MomActivity","initView1");
        loadArguments();
        errorLayout = (LinearLayout) findViewById(R.id.ll_web_error);
        webLayout = (RelativeLayout) findViewById(R.id.rl_web);
        errorBackButton = (Button) findViewById(R.id.btn_web_error_back);
        TitleBarUtil.setTitle(activity, title);
        backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.error(getClassName(), "browser.getOriginalUrl():" + webView.getOriginalUrl());
                AppLogger.error(getClassName(), "browser.getUrl():" + webView.getUrl());
                // Inside web history, a page whose URL contains "cat=" closes the screen instead
                // of stepping back; any other page steps back. With no history the screen closes.
                if (webView.canGoBack()) {
                    if(webView.getUrl().contains("cat=")) {
                        finish();
                        AppLogger.info("flowdo", "onBackPressed5 finish():");
                    }else{
                        webView.goBack();
                    }

                } else {
                    finish();
                    AppLogger.info("flowdo", "onBackPressed6 finish():");
                }
            }
        });
        shareButton = TitleBarUtil.setRightImageButton(activity, R.drawable.share_white_line);
        shareButton.setPadding(DensityUtil.dp2px(context,6f),0,DensityUtil.dp2px(context,14f),0);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.error(getClassName(), "browser.getUrl():" + webView.getUrl());

                // Sharing needs a loaded page; with no URL the tap does nothing.
                if (TextTool.isNotEmpty(webView.getUrl())) {
                    shareTitle = articleTitle;
                    //分享的URL
                    shareUrl = getIntent().getStringExtra("shareUrl");
                    // Falls back to the page's current URL when the "shareUrl" extra is missing or
                    // empty.
                    if (shareUrl==null || shareUrl.isEmpty()) {
                        shareUrl = webView.getUrl();
                    }
                    shareText = "";
                    shareImageUrl = "http://www.momapp.example/app/download_pic_b.jpg";
                    // Starts a chain of three evaluateJavascript calls (document.title, then the
                    // first img src, then the text of .single-content); each runs inside the
                    // previous callback, so they happen strictly in order.
                    webView.evaluateJavascript("document.title", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            onTitleValue(value);

                        }

                        public void onTitleValue(String valueTitle) {
                            AppLogger.info("evaluateJavascript", "valueTitle:" + valueTitle);
                            // A null result shares at once with articleTitle as the title, the
                            // default image and empty text.
                            if(valueTitle==null){
                                UtilShare.showShare(context, shareTitle, shareUrl, shareText, shareImageUrl, shareTitle, 2, -1, "");
                            }else {
                                // 去掉JS返回值两端的引号
                                int ss = valueTitle.length();
                                // evaluateJavascript returns a JSON value, so a string arrives
                                // wrapped in double quotes and dropping the first and last
                                // characters unwraps it.
                                if (ss > 0) {
                                    valueTitle = valueTitle.substring(1, ss - 1);
                                }
                                shareTitle = valueTitle;
                                // Drops a trailing " |" from the page title, so "Tips |" becomes
                                // "Tips"; the length check leaves titles of two characters or
                                // fewer untouched.
                                if(shareTitle.length()>2 && shareTitle.endsWith(" |")){
                                    shareTitle = shareTitle.substring(0,shareTitle.length()-2);
                                }
                                webView.evaluateJavascript("document.querySelector('img').src", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        onImageValue(value);
                                    }

                                    public void onImageValue(String valueImage) {
                                        AppLogger.info("evaluateJavascript", "valueImage:" + valueImage);
                                        // With no image (a Java null or the JSON text "null"),
                                        // sharing goes ahead with the title gathered so far and
                                        // the default image.
                                        if (valueImage == null || "null".equals(valueImage)) {
                                            UtilShare.showShare(context, shareTitle, shareUrl, shareText, shareImageUrl, shareTitle, 2, -1, "", new OnMomShareListener(context));
                                        } else {
                                            int ll = valueImage.length();
                                            if (ll > 0) {
                                                // The quoted src is unwrapped and becomes the share
                                                // image before the article text is requested.
                                                valueImage = valueImage.substring(1, ll - 1);
                                            }
                                            shareImageUrl = valueImage;
                                            webView.evaluateJavascript("document.querySelector('.single-content').innerText", new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String value) {
                                                    onContentValue(value);
                                                }

                                                public void onContentValue(String valueContent) {
                                                    // With no article text, the share goes out with
                                                    // title, URL and image and an empty text.
                                                    if (valueContent == null || "null".equals(valueContent)) {
                                                        UtilShare.showShare(context, shareTitle, shareUrl, shareText, shareImageUrl, shareTitle, 2, -1, "", new OnMomShareListener(context));
                                                    } else {
                                                        int ll = valueContent.length();
                                                        if (ll > 0) {
                                                            valueContent = valueContent.substring(1, ll - 1);
                                                        }
                                                        // The unwrapped text goes through UtilShare.decode
                                                        // and is then cut to its first 128 characters.
                                                        valueContent = UtilShare.decode(valueContent);
                                                        if (valueContent.length() > 128) {
                                                            valueContent = valueContent.substring(0, 128);
                                                        }
                                                        // The JSON result carries line breaks as backslash-n
                                                        // pairs; these become real newlines, and leading
                                                        // newlines are stripped so the text starts with
                                                        // content. The 128-character cut happens before this
                                                        // step, so each pair counts as two characters.
                                                        shareText = valueContent.replace("\\n", "\n");
                                                        while (shareText.startsWith("\n")) {
                                                            shareText = shareText.replaceFirst("\n", "");
                                                        }
                                                        AppLogger.info("evaluateJavascript", "valueTitlePart:" + shareText);

                                                        UtilShare.showShare(context, shareTitle, shareUrl, shareText, shareImageUrl, shareTitle, 2, -1, "", new OnMomShareListener(context));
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
        collectButton.setPadding(DensityUtil.dp2px(context,6f),0,DensityUtil.dp2px(context,6f),0);
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays unclickable until a FavoriteUtil listener re-enables it, which blocks
                // repeat taps while a request is in flight.
                collectButton.setClickable(false);
                // The tag is a Boolean set to false during setup and updated on page load and by
                // the broadcast; true means the page is collected, so this tap removes it.
                if((Boolean)collectButton.getTag()){
                    AppLogger.info("Test","favoriteId:" + favoriteId);
                    if (favoriteUtil == null)
                        favoriteUtil = new FavoriteUtil();
                    // Deletion needs the favorite's id; without it no request is made.
                    if(favoriteId!=null) {
                        favoriteUtil.setDelFavoriteListener(new FavoriteUtil.DelFavoriteListener() {
                            @Override
                            public void doAfterDel(boolean isRemoved) {
                                collectButton.setClickable(true);
                                // A removal while fromFavorites is 1 returns RESULT_OK and closes
                                // the screen.
                                if (isRemoved && fromFavorites==1) {
                                    setResult(RESULT_OK);
                                    finish();
                                    AppLogger.info("flowdo", "onBackPressed7 finish():");
                                }
                            }
                        });
                        favoriteUtil.delFavorite(context, favoriteId, collectButton);
                    }
                }else{
                        if(favoriteUtil==null) {
                            favoriteUtil = new FavoriteUtil();
                        }
                        favoriteUtil.setAddFavoriteListener(new FavoriteUtil.AddFavoriteListener() {
                            @Override
                            public void doAfterAdd(String id) {
                                // Keeps the new favorite's id so a later tap can delete it.
                                favoriteId = id;
                                collectButton.setClickable(true);
                            }
                        });
                        // The thumbnail is read from the page's first img before adding;
                        // addFavorite runs inside this callback, after imageUrl is updated.
                        webView.evaluateJavascript("document.querySelector('img').src", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                onImageValue(value);
                            }

                            public void onImageValue(String valueImage) {
                                AppLogger.info("evaluateJavascript", "valueImage 2 :" + valueImage);
                                // The JSON text "null" keeps the previous imageUrl; any other
                                // value is unwrapped from its quotes and stored.
                                if (!"null".equals(valueImage)) {
                                int ll = valueImage.length();
                                if (ll > 0) {
                                    valueImage = valueImage.substring(1, ll - 1);
                                }

                                imageUrl = valueImage;
                                }
                        favoriteUtil.addFavorite(context, articleTitle, articleUrl, FavoriteUtil.TYPE_FAVORITE_ARTICLE, collectButton, "", imageUrl);
                            }
                        });


                }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.pb);
        webView = (CustomWebView) findViewById(R.id.webView);
        //默认没有进行过 关注或收藏
        collectButton.setTag(false);
        webView.setTitle(title);
        webView.setListenerLinkJump(new CustomWebView.PageLoadListener() {
            @Override
            public void onPageLoaded(WebView view, String url) {
                AppLogger.error(getClassName(), "doLink url:" + url);
                // Recorded on every finished page load, so favorites and shares refer to the page
                // now shown.
                articleUrl = webView.getUrl();
                // fromFavorites 1 marks the page collected without a lookup; otherwise the state
                // resets to not collected and isFavorite checks it, with the IdListener storing
                // the returned id.
                if(fromFavorites==1) {
                    collectButton.setTag(true);
                    collectButton.setImageResource(R.drawable.icon_collection_on);
                }else{
                    collectButton.setTag(false);
                    collectButton.setImageResource(R.drawable.icon_collection);
                    if(favoriteUtil==null) {
                        favoriteUtil = new FavoriteUtil();
                    }
                    favoriteUtil.setIdListener(new FavoriteUtil.IdListener() {
                        @Override
                        public void set(String id,boolean isCollect) {
                            favoriteId = id;
                        }
                    });
                    favoriteUtil.isFavorite(context, articleTitle,  articleUrl, FavoriteUtil.TYPE_FAVORITE_ARTICLE, collectButton, "");
                }
                shareButton.setVisibility(View.VISIBLE);
                collectButton.setVisibility(View.VISIBLE);
                // favoriteUtil is non-null here, because the else branch above creates it in
                // exactly this case; the page is recorded through addFavorite with type code 99
                // and articleId.
                if(fromFavorites!=1) {
                    favoriteUtil.addFavorite(context, articleTitle, articleUrl, 99, -1, articleId, "");
                }
            }
        });
        webView.setListenerListenerGetTitle(new CustomWebView.TitleListener() {
            @Override
            public void onTitleReceived(WebView view, String title) {
                // Strips a trailing " |" as the share path does; the bar title changes only while
                // the screen has no title, while articleTitle always takes the cleaned value.
                AppLogger.info("Query", "title:" + title + " title.length:" + title.length());
                if(title.length()>2 && title.endsWith(" |")){
                    title = title.substring(0,title.length()-2);
                }
                if(MomSchoolWebViewActivity.this.title == null || MomSchoolWebViewActivity.this.title.isEmpty()){
                    TitleBarUtil.setTitle(activity, title);
                    MomSchoolWebViewActivity.this.title = title;
                }
                articleTitle = title;
            }
        });

        // Offline, the error layout replaces the web layout and no page is loaded.
        if (NetworkUtil.isNetworkAvailable(context)) {
            errorLayout.setVisibility(View.GONE);
            webLayout.setVisibility(View.VISIBLE);
            // 加载进度条
            webView.setProgressBar(progressBar);
            // 加载对应的URL
            webView.loadUrl(pageUrl);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            webLayout.setVisibility(View.GONE);
        }
        backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
        registerShareReceiver();
        // A default result of RESULT_OK with isAgree false is set up front; the removal path later
        // replaces it with RESULT_OK and no data.
        Intent intent = new Intent();
        intent.putExtra("isAgree", false);
        setResult(RESULT_OK, intent);

    }


    @Override
    public void initData() {
        //web error back
        errorBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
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
        super.onBackPressed();
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is hidden and destroyed, then the share receiver registered in initViews is
        // unregistered.
        webView.setVisibility(View.GONE);
        webView.destroy();
        AppLogger.info("flowdo", "onDestroy():");
        if(shareReceiver!=null)
            unregisterReceiver(shareReceiver);
    }

    private void loadArguments() {
        title = getIntent().getStringExtra("title");
        pageUrl = getIntent().getStringExtra("url");
         articleId = getIntent().getStringExtra("articleId");
        AppLogger.info("webview", "mUrl:" + pageUrl);
        // Without a "url" string extra, the address is a fixed category page whose cat= value is
        // the int extra "url", 6 by default; with no extra at all it ends in cat=6.
        if (pageUrl == null) {
            pageUrl = "http://fit.momapp.example:81/info/?cat=" + getIntent().getIntExtra("url", 6);
        }
        AppLogger.info("webview", "mUrl:" + pageUrl);
        // Missing or empty titles fall back to the default bar title.
        title = getIntent().getStringExtra("title");
        if (title == null || title.equals("")) {
            title = "妈妈学堂";
        }
        shareUrl = getIntent().getStringExtra("shareUrl");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back closes the screen directly, without stepping through web history as the
        // title-bar button does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    private void registerShareReceiver(){
        IntentFilter filter =new IntentFilter();
        filter.addAction("share_collect_success");
        // Listens for "share_collect_success"; onDestroy unregisters the receiver.
        context.registerReceiver(shareReceiver,filter);
    }
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks the page collected and takes the favorite id from the broadcast's "id" extra,
            // so a later collect tap can delete it.
            switch (intent.getAction()) {
                case "share_collect_success":
                    collectButton.setImageResource(R.drawable.icon_collection_on);
                    collectButton.setTag(true);
                    favoriteId = intent.getStringExtra("id");
                    break;
            }
        }
    };
}
