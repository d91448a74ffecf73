/*
 * Extends the JS-bridge WebView. On construction it sets up JavaScript, zoom, caching and media
 * playback, then installs a chrome client and a bridge-aware web view client. Pages call named
 * bridge handlers that are registered when the client is built. Each listener-backed handler reads
 * its listener field at call time and skips it when null, so hosts may set listeners at any point
 * after construction. Progress, title and page-finished events flow from the two clients into the
 * progress bar, the swipe-refresh layout and the title and page-load listeners. Several paths cast
 * the stored context to Activity, so the view must live in an activity.
 */
package com.welvezo.cvp.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.welvezo.cvp.activity.profile.WebViewFeedBackActivity;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.NetworkUtil2;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.WebViewLauncher;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.widget.webview.JsWebViewClient2;
import com.welvezo.cvp.widget.webview.WVJBWebView;

import java.util.Map;

import org.json.JSONObject;

public class CustomWebView extends WVJBWebView {
	private ProgressBar progressBar;
	private Context context;
	/**
	 * False only when the context's simple class name is WebViewActivity or MomActivity; decided
	 * once in configure and read by the getAppParams handler to withhold user data.
	 */
	private boolean isExternalPage;

	/**
	 * Notified from onPageFinished of the bridge client; set through setListenerLinkJump.
	 */
	private PageLoadListener linkJumpListener = null;
	private TitleListener titleListener = null;
	private String title= "";
	private String noShare="";
	
	private PushAssociateBabyListener pushAssociateBabyListener = null;

    private ShareListener shareListener = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ShareWithParamsListener shareWithParamsListener = null;
    
    private OpenShareDialogListener openShareDialogListener = null;

    private ShowStatusAlertListener showStatusAlertListener = null;
    
    private CloseListener closeListener = null;

	public CustomWebView(Context context) {
		super(context);
		this.configure(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.configure(context);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.configure(context);
	}

    /**
     * Tries to append the app's parameters through InitAsyncHttp before loading; if that throws,
     * the error is logged and the unmodified url is loaded, so a load happens either way.
     */
    @Override
	public void loadUrl(String url) {

		try {
			url = InitAsyncHttp.addUrlPrameterSafe(url,context);

		} catch (Exception e) {

			AppLogger.info("CustomWebView", "err:" + e.toString());
		}
		
		AppLogger.info("CustomWebView", "url:" + url);
		super.loadUrl(url);

	}

	@Override
	public void loadUrl(String url, Map<String, String> extraHeaders) {

		// A null header map falls back to the superclass's single-argument load, called directly,
		// so this path skips the parameter-appending override above.
		if(extraHeaders == null) 
		{
			super.loadUrl(url);
		}
		else {
			super.loadUrl(url, extraHeaders);
		}

		
	}
    
	public void setTitle(String title) {
		 this.title= title;
			
	}
	
	public void setNoShare(String noShare) {
		 this.noShare= noShare;
			
	}

	/**
	 * Runs from every constructor before any load, because it stores the context that the clients
	 * and bridge handlers later cast and use.
	 */
	public void configure(Context context) {
		this.context = context;
		AppLogger.info("CustomWebView", "Name:" + context.getClass().getName());

		// The match uses the simple class name only, so a context whose class is named, for
		// example, FooActivity gives isExternalPage true.
		if ("WebViewActivity".equals(context.getClass().getSimpleName()) || "MomActivity".equals(context.getClass().getSimpleName())) {
			this.isExternalPage = false;
		} else {
			this.isExternalPage = true;
		}

		WebSettings settings = this.getSettings();
		settings.setSupportZoom(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setBuiltInZoomControls(true);
		// setMediaPlaybackRequiresUserGesture exists only from API 17, so older devices keep the
		// default gesture requirement.
		if(Build.VERSION.SDK_INT >= 17) {
			settings.setMediaPlaybackRequiresUserGesture(false);
		}
		
		// Chosen once from connectivity at construction: online always fetches fresh, offline
		// serves cached copies and goes to the network only when nothing is cached; later
		// connectivity changes do not update it.
		if (NetworkUtil2.isNetworkAvailable(context)) {
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);

		// The client is built with this view, so its constructor registers every bridge handler on
		// this instance.
		this.setWebViewClient(new JsBridgeWebViewClient(this));
		this.setWebChromeClient(new CustomChromeClient());

	}

	/**
	 * Feeds page progress into the optional progress bar and swipe-refresh layout, forwards titles
	 * to the title listener, and forces landscape while the page shows a custom view.
	 */
	private class CustomChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {

			AppLogger.error("CustomWebView", "newProgress--" + newProgress);
			if (progressBar != null) {
				progressBar.setProgress(newProgress);
			}

			// Refreshing stops only at 100, so a swipe-triggered reload keeps its spinner until
			// the page is fully loaded.
			if (swipeRefreshLayout != null && newProgress == 100) {
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
			}

			super.onProgressChanged(view, newProgress);
		}
		
		
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (titleListener != null)
			{
				titleListener.onTitleReceived(view, title);
			}
		}
		
		/**
		 * Orientation in force before a custom view was shown, restored by onHideCustomView;
		 * starts as unspecified.
		 */
		private int previousOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

		/**
		 * 告诉主程序显示自定义view
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
            previousOrientation = ((Activity) context).getRequestedOrientation();
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            super.onShowCustomView(view, callback);
		}
        @Override
        public void onHideCustomView() {
            ((Activity) context).setRequestedOrientation(previousOrientation);
            super.onHideCustomView();
        }
	}

	/**
	 * Registers the named handlers pages can call, hands some link clicks to other apps, declines
	 * SSL errors and HTTP auth, and reports page completion.
	 */
	public class JsBridgeWebViewClient extends JsWebViewClient2 {

		public JsBridgeWebViewClient(WVJBWebView webView) {
			super(webView);
			// Sends no reply through the callback; it only sets the hosting activity's result to
			// OK with isAgree true, which the caller sees once that activity finishes.
			CustomWebView.this.registerHandler("likePost", new MessageHandler() {

                @Override
                public void handle(Object data, ResponseCallback callback) {
                    Intent intent = new Intent();
                    intent.putExtra("isAgree", true);
                    ((Activity)context).setResult(Activity.RESULT_OK, intent);
                }

            });

			// The payload is ignored; only the call reaches the listener.
			webView.registerHandler("pushAssociateBaby", new MessageHandler() {

			    @Override
			    public void handle(Object data, ResponseCallback callback) {
			        if (pushAssociateBabyListener != null) {
                        pushAssociateBabyListener.onPushAssociateBaby();
                    }
			    }
			});

            webView.registerHandler("showShareActionButton", new MessageHandler() {

                @Override
                public void handle(Object data, ResponseCallback callback) {
                    if (shareListener != null) {
                        // The payload is turned into text and parsed with Boolean.valueOf, which
                        // ignores case: "true" or "TRUE" give true, while "1" or "yes" give false.
                        shareListener.onShare(Boolean.valueOf(data.toString()));
                    }
                }
            });

            webView.registerHandler("showShareActionButtonWithParams", new MessageHandler() {

                @Override
                public void handle(Object data, ResponseCallback callback) {
                    if (shareWithParamsListener != null) {
                        // The raw payload object is passed on unchanged for the listener to
                        // interpret.
                        shareWithParamsListener.onShareWithParams(data);
                    }
                }
            });
            
            
            webView.registerHandler("openShareDialog", new MessageHandler() {

                @Override
                public void handle(Object data, ResponseCallback callback) {
                    if (openShareDialogListener != null) {
                    	openShareDialogListener.onOpenShareDialog(data);
                    }
                }
            });

            // Like close and pushAssociateBaby, this ignores both the payload and the reply
            // callback.
            webView.registerHandler("showStatusAlert", new MessageHandler() {

                @Override
                public void handle(Object data, ResponseCallback callback) {
                    if (showStatusAlertListener != null) {
                        showStatusAlertListener.onShowStatusAlert();
                    }
                }
            });
            
            webView.registerHandler("close", new MessageHandler() {

                @Override
                public void handle(Object data, ResponseCallback callback) {
                    if (closeListener != null) {
                    	closeListener.onClose();
                    }
                }
            });
            
            webView.registerHandler("openWebView", new MessageHandler() {

                @Override
                public void handle(Object data, ResponseCallback callback) {
                	 Intent intent = new Intent(context, WebViewFeedBackActivity.class);
                	 intent.putExtra("title", "");
 			       // The payload must be a String url; it opens in WebViewFeedBackActivity with an
 			       // empty title, started from the stored context.
 			       intent.putExtra("url",   (String)data);
 			        context.startActivity(intent);
                }
            });
            
            
            // Replies with a JSON object of session and version fields; for external pages, with
            // no saved user or no package info, the reply is an empty object.
            webView.registerHandler("getAppParams", new MessageHandler() {

                @Override
                public void handle(Object data, ResponseCallback callback) {
                   try{
                	   JSONObject jsonObject = new JSONObject();
                	   User user = PrefsUtil.getUser(context);
                	   
                	   PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                	   // Outside pages get no user parameters.
                	   if(user != null && packageInfo != null && !isExternalPage) {
                		  jsonObject.put("token", user.getToken());
                		  jsonObject.put("username", user.getUserInfo().getUserName());
                		  jsonObject.put("user_id", user.getUserInfo().getId());
                		  jsonObject.put("login_name", user.getUserInfo().getLoginName());
                		  // baby_id comes from the first entry of the user's baby list and is left
                		  // out when that list is null or empty.
                		  if (user.getBaby() != null && user.getBaby().size() > 0) {
                		  jsonObject.put("baby_id", user.getBaby().get(0).getId());
                		  }
                		  // api_version is a fixed literal, while app_version is the installed
                		  // versionCode as a string, so versionCode 42 becomes "42".
                		  jsonObject.put("api_version", "v4.0.5");
		                  jsonObject.put("app_version", packageInfo.versionCode + "");
                	   }
                   callback.send(jsonObject);
                   }catch(Exception e) {
                	   e.printStackTrace();
                   }
                }
            });

		}

		/**
		 * Returning true keeps the WebView from navigating itself; only urls that are neither
		 * weixin: nor external links go to the superclass, whose answer is returned.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String overrideUrl) {
			AppLogger.info("CustomWebView", "shouldOverrideUrlLoading");
			// weixin: urls open as a plain ACTION_VIEW intent; if no app handles them, the
			// exception is logged and the WebView stays on the current page.
			if (overrideUrl.startsWith("weixin:")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(overrideUrl));
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				
				 if (WebViewLauncher.isExternalLink(overrideUrl)) {
					
					try {
	                        try {
	                            // Parsed as intent URIs so intent: schemes work; the browsable
	                            // category and the cleared component and selector limit delivery
	                            // to activities that accept browsable links rather than a
	                            // component named inside the URI.
	                            Intent intent = Intent.parseUri(overrideUrl, Intent.URI_INTENT_SCHEME);
	                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
	                            intent.setComponent(null);
	                            intent.setSelector(null);
	                            context.startActivity(intent);
	                        } catch (Exception e) {
	                        	e.printStackTrace();
	                        }
					} catch (Throwable e) {
					    }

				} else {
					return super.shouldOverrideUrlLoading(webView, overrideUrl);
				}
			}

			return true;
		}
        @Override
        public void onLoadResource(WebView view, String url) {
        	super.onLoadResource(view, url);
        	AppLogger.info("CustomWebView", url);

        }
        @Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AppLogger.info("CustomWebView", failingUrl);

		}

        
		/**
		 * Any certificate error cancels the load, so pages with invalid certificates are never
		 * shown.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
				
		{
            handler.cancel();
		}
		/**
		 * HTTP authentication challenges are declined without prompting for credentials.
		 */
		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			handler.cancel();
		}

		/**
		 * Hides the progress bar rather than resetting it, then passes the finished url to the
		 * page-load listener.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			AppLogger.info("CustomWebView", "onPageFinished");
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			
			if (linkJumpListener != null)
			{
				linkJumpListener.onPageLoaded(view, url);
			}
		}

	}

	public void setListenerLinkJump(PageLoadListener listener)
	{
		this.linkJumpListener = listener;
	}
	
	public void setListenerListenerGetTitle(TitleListener listener)
	{
		this.titleListener = listener;
	}
	
	public interface PageLoadListener {
		void onPageLoaded(WebView webView, String url);
	}

	public interface TitleListener {
		void onTitleReceived(WebView webView, String title);
	}
	
	/**
	 * The maximum of 100 matches the 0 to 100 values from onProgressChanged; the bar passed in
	 * must not be null.
	 */
	public void setProgressBar(ProgressBar progress) {
		this.progressBar = progress;
		this.progressBar.setMax(100);
	}
	
	/**
	 * Clears any running spinner when attached; the layout must not be null, and onProgressChanged
	 * stops later refreshes at 100.
	 */
	public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
		 this.swipeRefreshLayout = swipeRefreshLayout;
         swipeRefreshLayout.setRefreshing(false);
	}
	public void setPushAssociateBabyListener(PushAssociateBabyListener listener) {
		this.pushAssociateBabyListener = listener;
	}

    public void setShareListener(ShareListener listener) {
        this.shareListener = listener;
    }

    public void setShareListenerWithParams(ShareWithParamsListener listener) {
        this.shareWithParamsListener = listener;
    }
    
    public void setOpenShareDialogListener(OpenShareDialogListener listener) {
        this.openShareDialogListener = listener;
    }
    
    public void setShowStatusAlertListener(ShowStatusAlertListener listener) {
        this.showStatusAlertListener = listener;
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }
    
	public interface PushAssociateBabyListener {
		void onPushAssociateBaby();
	}

    public interface ShareListener {
        void onShare(boolean showable);
    }

    public interface ShareWithParamsListener {
        void onShareWithParams(Object showable);
    }

    public interface OpenShareDialogListener{
    	void onOpenShareDialog(Object data);	
    }
    
    public interface ShowStatusAlertListener {
        void onShowStatusAlert();
    }
    
    public interface CloseListener {
        void onClose();
    }
}
