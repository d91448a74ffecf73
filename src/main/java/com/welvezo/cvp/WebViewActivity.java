/*
 * Shows one web page in a WebView under a title bar with back, share and favorite buttons, set up
 * from intent extras that are read before any view is wired. initViews attaches two WebView
 * callbacks: each finished load decides from the URL whether share and favorite are offered and
 * checks the page's favorite state, and each received title updates pageTitle, which sharing and
 * favoriting then use. Sharing and adding a favorite read the page through chained
 * evaluateJavascript calls and act in the last callback. Back handling follows one rule in the
 * title bar, the error screen, onBackPressed and onKeyDown: when the current URL contains "cat=",
 * the activity closes instead of stepping back. A broadcast receiver, registered in initViews and
 * removed in onDestroy, marks the page as favorited when a share flow reports success.
 */
package com.welvezo.cvp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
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
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.NetworkUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil;
import com.welvezo.cvp.widget.CustomWebView;
import com.welvezo.cvp.widget.DialogUtil;

public class WebViewActivity extends BaseActivity {
    /**
     * When this extra equals "no", every loaded page hides the share and favorite buttons and is
     * locked to portrait, the same as a list page.
     */
    private String noShare;//特殊入口，没有分享和收藏的入口 使用
    private LinearLayout errorLayout;
    private RelativeLayout webLayout;
    private Button errorBackButton;

    private ImageButton backButton;
    private ImageButton shareButton;
    private ImageButton collectButton;	
    
    private ProgressBar progressBar;
    private CustomWebView webView;
    private String pageUrl;
    private String title;
    private String shareTitle;
    private String shareUrl;
    private String shareContent;
    private String shareImageUrl;
    /**
     * Any URL that sets this also contains "cat=", so that page itself stays portrait. The
     * orientation is unlocked, with a toast, only on later pages opened from it whose URL has no
     * "cat=".
     */
    private boolean isVideoPage = false;
    /**
     * Latest page title with a trailing " |" removed. It seeds the share title and is the title
     * stored with a favorite.
     */
    private String pageTitle = null;//网页的标题
    /**
     * Refreshed on each load of a shareable page. The favorite calls read it, so it holds the
     * previous qualifying page until the next such load finishes.
     */
    private String currentUrl = null;//链接
    /**
     * With 1, the page counts as already favorited: the button starts on, no isFavorite query or
     * type-99 add is made, and a successful removal returns RESULT_OK and closes.
     */
    private int fromSource = 0;//展示webview的来源，1：我的收藏，0，原来的链接
    /**
     * Starts from the intent and is replaced by the isFavorite id listener, the add listener or
     * the broadcast receiver. A removal is attempted only while it is non-null.
     */
    private String favoriteId = null;//从收藏来的页面会带这个
    /**
     * Created lazily by whichever of the add, remove or load paths runs first, then reused, so
     * every listener is set on this one instance.
     */
    private FavoriteUtil favoriteUtil = null;

    /**
     * Image sent with an added favorite. It starts as the default picture and is replaced whenever
     * a page's first image is found.
     */
    private  String imageUrl = "http://www.vaccine-app.example/app/download_pic_b.jpg";


    @Override
	public int getLayoutId() {
		return R.layout.activity_webview;
	}

	@Override
	public void initViews() {
		AppLogger.info("MomActivity" ,"initView1");
        // Must run first, because the title bar and the page load below read title and pageUrl,
        // which it fills.
        initIntentData();

        errorLayout = (LinearLayout) findViewById(R.id.ll_web_error);
        webLayout = (RelativeLayout) findViewById(R.id.rl_web);
        errorBackButton = (Button) findViewById(R.id.btn_web_error_back);
        TitleBarUtil.setTitle(activity, title);
        // webView is read when the button is clicked, so it is set by then even though it is
        // looked up further down. With history on ".../info/?cat=6" the activity closes, with
        // history on an article page it steps back, and with no history it closes.
        TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                AppLogger.error(getClassName(), "browser.getOriginalUrl():" + webView.getOriginalUrl());
                AppLogger.error(getClassName(), "browser.getUrl():" + webView.getUrl());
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
        shareButton.setPadding(DensityUtil.dp2px(context, 6.0f), 0, DensityUtil.dp2px(context, 14.0f), 0);
        shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                AppLogger.error(getClassName(), "browser.getUrl():" + webView.getUrl());

                // A blank URL does nothing. The defaults are set first, so any later callback that
                // gets no value can share at once with what it has.
                if (TextTool.isNotEmpty(webView.getUrl())) {
                    shareTitle = pageTitle;
                    shareUrl = webView.getUrl();
                    shareContent = "";
                    shareImageUrl = "http://www.vaccine-app.example/app/download_pic_b.jpg";//先默认1个图片

                    // evaluateJavascript delivers the result as JSON, so a string arrives wrapped
                    // in double quotes, which the substring calls strip. A missing element arrives
                    // as the bare text null, which the later checks compare against.
                    webView.evaluateJavascript("document.title", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                           handleValue(value);
                        }

                        public void  handleValue(String value) {
                            AppLogger.info("evaluateJavascript", "valueTitle:" + value);

                            if (value == null) {
                                UtilShare.showShare(context, shareTitle, shareUrl, shareContent, shareImageUrl, shareTitle, 2, -1, "");
                            } else {
                                        int stringLength = value.length();
                                        if (stringLength > 0) {
                                            value = value.substring(1, stringLength - 1);
                                        }

                                        shareTitle = value;
                                        // Drops a trailing " |", e.g. "Flu vaccine |" becomes "Flu
                                        // vaccine". Titles of two characters or fewer are kept as
                                        // they are.
                                        if (shareTitle.length() > 2 && shareTitle.endsWith(" |")) {
                                            shareTitle = shareTitle.substring(0, shareTitle.length() - 2);
                                        }

                                        // Each read starts only inside the previous callback, so
                                        // title, image and text are collected in order. Each
                                        // step's fallback shares whatever fields are set so far.
                                        webView.evaluateJavascript("document.querySelector('img').src", new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String value) {
                                                handleValue(value);
                                            }

                                            public void handleValue(String value) {
                                                AppLogger.info("evaluateJavascript", "valueImage:" + value);

                                                // A page without an image shares with the default
                                                // picture set before the chain began.
                                                if (value == null || "null".equals(value)) {
                                                    UtilShare.showShare(context, shareTitle, shareUrl, shareContent, shareImageUrl, shareTitle, 2, -1, "");
                                                } else {
                                                    int stringLength = value.length();
                                                    if (stringLength > 0) {
                                                        value = value.substring(1, stringLength - 1);
                                                    }
                                                    shareImageUrl = value;

                                                    webView.evaluateJavascript("document.querySelector('.single-content').innerText", new ValueCallback<String>() {
                                                        @Override
                                                        public void onReceiveValue(String s) {
                                                            handleValue(s);
                                                        }
                                                        public void handleValue(String s) {
                                                            if (s == null || "null".equals(s)) {
                                                                UtilShare.showShare(context, shareTitle, shareUrl, shareContent, shareImageUrl, shareTitle, 2, -1, "");
                                                            } else {
                                                                int stringLength = s.length();
                                                                if (stringLength > 0) {
                                                                    s = s.substring(1, stringLength - 1);
                                                                }

                                                                //将信息解码
                                                                String sharePrivate = UtilShare.decode(s);
                                                                String shareSplit = sharePrivate;
                                                                // The text is cut to 128 characters before escapes
                                                                // become line breaks, so each two-character
                                                                // backslash-n counts as two toward the limit.
                                                                if (shareSplit.length() > 128) {
                                                                    shareSplit = shareSplit.substring(0, 128);
                                                                }
                                                                // Turns each backslash-n pair left from the JSON
                                                                // text into a real line break.
                                                                shareContent = shareSplit.replace("\\n", "\n");

                                                                //如果第1个字符是\n那么去掉
                                                                while (shareContent.startsWith("\n")) {
                                                                    // Removes leading line breaks one at a time. Text
                                                                    // made only of line breaks ends up empty.
                                                                    shareContent = shareContent.replaceFirst("\n","");
                                                                }

                                                                AppLogger.info("evaluateJavascript", "valueTitlePart:" + shareContent);
                                                                // Only on this path are all three values taken from
                                                                // the page.
                                                                UtilShare.showShare(context, shareTitle, shareUrl, shareContent, shareImageUrl, shareTitle, 2, -1, "");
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
        collectButton.setPadding(DensityUtil.dp2px(context, 6.0f), 0, DensityUtil.dp2px(context, 6.0f), 0);
        collectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The tag is unboxed, so it must hold a Boolean before the first click. It is set
                // to false further down and changed later by the load callback and the broadcast
                // receiver.
                boolean isCollect = (boolean) collectButton.getTag();//是否收藏过
                if (isCollect == true) {//点击取消收藏的情况下
                    AppLogger.info("Test", "favoriteId:" + favoriteId);
                    if (favoriteUtil == null) {
                        favoriteUtil = new FavoriteUtil();
                    }
                    // Without a known id, nothing is removed and the button stays as it is.
                    if (favoriteId != null) {
                        favoriteUtil.setDelFavoriteListener(new FavoriteUtil.DelFavoriteListener() {
                            @Override
                            public void doAfterDel(boolean isDelSuccess) {
                                // Only a page opened from the favorites list (fromSource 1) closes
                                // after a successful removal. Other pages stay open.
                                if (isDelSuccess == true) {
                                    if (fromSource == 1) {
                                        setResult(RESULT_OK);//取消收藏的情况下通知上次页面
                                        finish();
                                        AppLogger.info("flowdo", "onBackPressed7 finish():");
                                    }
                                }
                            }
                        });
                        favoriteUtil.delFavorite(context, favoriteId, collectButton);
                    }
                } else {//点击添加收藏的情况下
                    if (favoriteUtil == null) {
                        favoriteUtil = new FavoriteUtil();
                    }
                    // Stores the id the new favorite receives, so a later removal has an id to
                    // send.
                    favoriteUtil.setAddFavoriteListener(new FavoriteUtil.AddFavoriteListener() {
                        @Override
                        public void doAfterAdd(String favoriteId1) {
                            favoriteId = favoriteId1;
                        }
                    });

                    // The favorite is saved with the page's first image, which overwrites the
                    // imageUrl default; a page without one (the script answers null) keeps it.
                    webView.evaluateJavascript("document.querySelector('img').src", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            handleValue(value);
                        }

                        public void handleValue(String value) {
                            AppLogger.info("evaluateJavascript", "valueImage 2 :" + value);
                            int stringLength = value.length();
                            // The opening quote separates a JSON string from the bare null text. A
                            // quoted result of one character or less is also ignored.
                            if (stringLength > 1 && value.startsWith("\"")) {
                                value = value.substring(1, stringLength - 1);
                                imageUrl = value;
                            }

                            // Called inside the callback so the favorite carries the image found
                            // on this page.
                            favoriteUtil.addFavorite(context, pageTitle, currentUrl, FavoriteUtil.TYPE_FAVORITE_ARTICLE, collectButton, "", imageUrl);
                        }
                    });
                }
			}
		});
        
        progressBar = (ProgressBar) findViewById(R.id.pb);
        webView = (CustomWebView) findViewById(R.id.webView);

        // Both buttons start hidden and unfavorited. The load callback shows them only on pages
        // that qualify.
        collectButton.setTag(false);
        shareButton.setVisibility(View.GONE);
        collectButton.setVisibility(View.GONE);

        webView.setTitle(title);

        //处理打开链接跳转
        webView.setListenerLinkJump(new CustomWebView.PageLoadListener() {
            @Override
            public void onPageLoaded(WebView view, String url) {
                AppLogger.error(getClassName(), "doLink url:" + url);
                // For example, ".../info/?cat=6" hides both buttons and locks portrait, while an
                // article opened from it shows them. The noShare extra forces the hidden case on
                // every page.
                if (!(url.contains("cat=") || (noShare != null && (noShare.equals("no"))))) {
                    if (isVideoPage) {
                        DialogUtil.showToastWithDuration(context, "视频较大，请在wifi环境下观看”");
                        //视频页面允许横屏播放
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        AppLogger.error(getClassName(), "SCREEN_ORIENTATION_UNSPECIFIED:");
                    }

                    currentUrl = webView.getUrl();//链接
                    if (fromSource == 1) {
                        collectButton.setTag(true);
                        collectButton.setImageResource(R.drawable.icon_collection_on);
                    } else {
                        collectButton.setTag(false);
                        collectButton.setImageResource(R.drawable.icon_collection);
                        // Created here if needed, which also ensures it exists for the addFavorite
                        // call at the end of this branch.
                        if (favoriteUtil == null) {
                            favoriteUtil = new FavoriteUtil();
                        }
                        favoriteUtil.setIdListener(new FavoriteUtil.IdListener() {
                            @Override
                            public void set(String id, boolean isCollect) {
                                favoriteId = id;
                            }
                        });
                        // The button is passed along, and the id comes back through the listener
                        // set just above.
                        favoriteUtil.isFavorite(context, pageTitle, currentUrl, FavoriteUtil.TYPE_FAVORITE_ARTICLE, collectButton, "");
                    }
                    shareButton.setVisibility(View.VISIBLE);
                    collectButton.setVisibility(View.VISIBLE);

                    // Every qualifying load of a page not opened from the favorites list also
                    // makes a second addFavorite call, with type 99 and no image.
                    if (fromSource != 1) {
                        favoriteUtil.addFavorite(context, pageTitle, currentUrl, 99, -1, "", "");
                    }
                } else {

                    shareButton.setVisibility(View.GONE);
                    collectButton.setVisibility(View.GONE);
                    // Non-shareable pages return to portrait, which undoes any unlock granted on a
                    // video page.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    AppLogger.error(getClassName(), "SCREEN_ORIENTATION_PORTRAIT:");
                }
            }
        });

		webView.setListenerListenerGetTitle(new CustomWebView.TitleListener(){
			@Override
			public void onTitleReceived(WebView view, String title){
                String title1 = title;
                AppLogger.info("Query", "title:" + title1 + " title.length:" + title1.length());

                // Uses the same " |" trim as the share path, so the share title and pageTitle
                // match.
                if (title1.length() > 2 && title1.endsWith(" |")) {
                    title1 = title1.substring(0, title1.length() - 2);
                }

			if(WebViewActivity.this.title == null || WebViewActivity.this.title.isEmpty()){
                        TitleBarUtil.setTitle(activity, title1);
                        WebViewActivity.this.title = title1;
                }

                // Updated on every title callback, even while the bar keeps the title that came
                // from the intent.
                pageTitle = title1;//将标题写入变量，公用
			}
		});
		
		// The network is checked only once here. When offline, the error layout is shown and
		// nothing is loaded.
		if(NetworkUtil.isNetworkAvailable(context)) {
			errorLayout.setVisibility(View.GONE);
			webLayout.setVisibility(View.VISIBLE);
			// The progress bar is attached before loadUrl so the first load reports progress.
			webView.setProgressBar(progressBar);
			webView.loadUrl(pageUrl);
		} else {
			errorLayout.setVisibility(View.VISIBLE);
			webLayout.setVisibility(View.GONE);
		}
		
		backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);

        //注册广播
        registerShareReceiver();
	}
	
	@Override
	public void initData() {
		// Follows the same back rule as the title bar. When offline no page was loaded, so
		// canGoBack is false and the activity closes.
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
        webView.onResume();
		
		AppLogger.error(getClassName(), "onResume");
	}
	
	//点击手机返回键，返回上一页面而不是应用主界面
	@Override
	public void onBackPressed() {
        // Unlike the other handlers, with no history this falls through to the default back
        // behavior instead of calling finish directly.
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
		// The WebView is hidden before it is destroyed. Unregistering afterwards removes the
		// receiver added in initViews, so no broadcast touches the views once the activity is
		// gone.
		webView.setVisibility(View.GONE);
		webView.destroy();
		AppLogger.info("flowdo", "onDestroy():");
        if (collectReceiver != null) {
            unregisterReceiver(collectReceiver);
        }
	}

    /**
     * Without "urlPath", the URL is built from the int extra "url", which defaults to 6 and gives
     * a URL ending "?cat=6". A value of 12 gives "?cat=12", which marks a video page. An absent or
     * empty "title" falls back to a fixed title.
     */
    private void initIntentData() {
        noShare = getIntent().getStringExtra("noShare");//特殊入口，没有分享和收藏的入口 使用
        favoriteId = getIntent().getStringExtra("favoriteId");
        fromSource = getIntent().getIntExtra("from", 0);
        AppLogger.info("webview" ,"from:" + fromSource);

        pageUrl = getIntent().getStringExtra("urlPath");
        AppLogger.info("webview" ,"mUrl:" + pageUrl);

        if(pageUrl == null) {
            pageUrl = "http://fit.vaccine-app.example:81/info/";
            pageUrl += "?cat=" + getIntent().getIntExtra("url", 6);
        }

        AppLogger.info("webview" ,"mUrl:" + pageUrl);
        title = getIntent().getStringExtra("title");

        if (title == null || title.equals("")) {
            title = "疫苗百科";
        }

        // 设定当前页面为竖屏
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppLogger.error(getClassName(), "SCREEN_ORIENTATION_PORTRAIT:" + pageUrl);


        // Matches the built URL for 12, and also any "urlPath" that ends with the same suffix.
        if (pageUrl.endsWith("?cat=12")) {
            isVideoPage = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true for the back key, so the event is consumed here. Other keys take the result
        // of super.
        boolean ifPass = true;

        // Only the first back event steps back in history. Repeats of a held back key are
        // ignored while there is history.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            if (event.getRepeatCount() > 0) {
                return true;
            }
            // Same rule as the other back handlers: a URL containing "cat=" closes the activity
            // even when there is history.
            if (webView.getUrl().contains("cat=")) {
                finish();
                AppLogger.info("flowdo", "onBackPressed3 finish():");
            } else {
                webView.goBack();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {//只有一个页面存在的时候点击后退键，关闭页面
            finish();
            AppLogger.info("flowdo", "onBackPressed4 finish():");
        } else {
            ifPass = super.onKeyDown(keyCode, event);
        }
        return ifPass;
    }

    /**
     * 收藏成功的广播接收器
     */
    private BroadcastReceiver collectReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter below registers only "share_collect_success", so that is the case
            // handled. Any other action falls to default and is ignored.
            switch (intent.getAction()) {
                case "share_collect_success":
                    //接收从点击收藏成功后传递过来的信息
                    collectButton.setImageResource(R.drawable.icon_collection_on);
                    // Marks the page as favorited and keeps the id, so the next click on the
                    // favorite button removes the favorite instead of adding one.
                    collectButton.setTag(true);
                    favoriteId = intent.getStringExtra("id");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registers on context, and the matching unregisterReceiver call is in onDestroy.
     */
    private void registerShareReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("share_collect_success");
        context.registerReceiver(collectReceiver, intentFilter);
    }
}
