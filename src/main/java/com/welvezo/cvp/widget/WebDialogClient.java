/*
 * Drives the page shown by DialogUtil.showWebDialog. It extends JsWebViewClient with two
 * page-callable handlers, close and openWebView, closes the dialog when a load error is reported,
 * and decides which navigations leave the WebView. close also marks the announcement in pop as
 * read when its JSON asks for it, and openWebView opens a URL in WebViewFeedBackActivity. The
 * context, dialog and navigation count are kept in fields for these callbacks.
 */
package com.welvezo.cvp.widget;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.profile.WebViewFeedBackActivity;
import com.welvezo.cvp.entity.AppValuePop;
import com.welvezo.cvp.entity.ParamGoodNews;
import com.welvezo.cvp.manager.AppValueUtil;
import com.welvezo.cvp.util.WebViewLauncher;
import com.welvezo.cvp.widget.webview.JsWebViewClient;

class WebDialogClient extends JsWebViewClient {
	private Context context;
	private Dialog dialog;
	private int loadCount;

	public WebDialogClient(WebView webView, final Dialog dialog, final AppValuePop pop, final Context context, int loadCount) {
		// The handler given to the superclass does nothing with its parameters or callback.
		super(webView, new JsHandler() {
			@Override
			public void handle(Object params, JsCallback callback) {
			}
		});
		this.context = context;
		this.loadCount = loadCount;
		this.dialog = dialog;
		registerHandler("close", new JsHandler() {
			@Override
			public void handle(Object params, JsCallback callback) {
				// Dismisses first; from showWebDialog the dialog is a DismissCallbackDialog, so
				// its listener fires before the read check below.
				dialog.dismiss();
				Gson gson = new Gson();
				// paramMdesc is parsed as ParamGoodNews JSON. A null or 0 type marks pop as read,
				// and any other type leaves it unread.
				ParamGoodNews pent = gson.fromJson(pop.getParamMdesc(), new TypeToken<ParamGoodNews>(){}.getType());
				if(pent.getType()==null||pent.getType().intValue()==0){
					// 若是新公告，标记公告已读
					AppValueUtil.markPopRead(pop, context);
				}
			}
		});
		registerHandler("openWebView", new JsHandler() {
			@Override
			public void handle(Object params, JsCallback callback) {
				Intent intent2 = new Intent(context, WebViewFeedBackActivity.class);
				intent2.putExtra("title", "");
				// params is cast to String, so the page must pass the URL as a plain string; the
				// activity opens with an empty title.
				intent2.putExtra("url", (String) params);
				context.startActivity(intent2);
			}
		});
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Any reported load error closes the whole dialog instead of leaving an error page on
		// screen.
		dialog.dismiss();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result = true;
		// Counts each navigation on top of the value from showWebDialog. Starting from 0, the
		// first link makes it 1 and keeps the transparent background, and the second makes it 2
		// and turns the page white.
		loadCount++;
		if(loadCount > 1){
			view.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		//判断要打开的是哪个应用程序  
        if(url.startsWith("weixin:")){  
            //微信  
            Intent intent = new Intent();  
            // URLs with the weixin: scheme go to whatever app handles them through ACTION_VIEW; if
            // none is installed the exception is printed and nothing opens.
            intent.setAction(Intent.ACTION_VIEW);  
            Uri uri = Uri.parse(url);  
            intent.setData(uri);  
            try {
                context.startActivity(intent);  
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (WebViewLauncher.isExternalLink(url)) {  
            //其它外部应用  
            try {//防止找不到第三方应用或第三方应用找不到activity  
                try {  
                	// Parsed as an intent: URI. Adding BROWSABLE and clearing the component and
                	// selector limits it to activities that accept browsable links, not one named
                	// in the URL. Any failure is swallowed by the outer catches.
                	Intent intent = Intent.parseUri(url,  
                            Intent.URI_INTENT_SCHEME);  
                    intent.addCategory("android.intent.category.BROWSABLE");  
                    intent.setComponent(null);  
                    intent.setSelector(null);  
                    context.startActivity(intent);  
              }catch (Exception e){  
                   e.printStackTrace();  
              }  
            }catch (Throwable e){  
            }  
        } else {  
        		// Other URLs go to JsWebViewClient, whose return value decides whether the WebView
        		// loads them. Both external branches above return true, so the WebView never loads
        		// those URLs itself.
        		result = super.shouldOverrideUrlLoading(view, url);
        }  
        return result;  
    }
}
