package com.welvezo.cvp.widget.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that gives any WebView the JS bridge of {@link WVJBWebView}. On a WVJBWebView it
 * shares that view's handlers; on a plain WebView it installs its own. Messages whose handler name
 * is not registered go to the handler passed to the constructor.
 */
public class JsWebViewClient extends WebViewClient {

	public interface JsCallback {
		void send(Object data);
	}

	public interface JsHandler {
		void handle(Object params, JsCallback callback);
	}

	private final WVJBWebView.Bridge bridge;

	public JsWebViewClient(WebView webView) {
		this(webView, null);
	}

	public JsWebViewClient(WebView webView, JsHandler handler) {
		bridge = webView instanceof WVJBWebView ? ((WVJBWebView) webView).bridge
				: new WVJBWebView.Bridge(webView);
		if (handler != null) {
			bridge.defaultHandler = wrap(handler);
		}
	}

	public void registerHandler(String name, JsHandler handler) {
		bridge.handlers.put(name, wrap(handler));
	}

	private static WVJBWebView.MessageHandler wrap(final JsHandler handler) {
		return new WVJBWebView.MessageHandler() {
			@Override
			public void handle(Object data, final WVJBWebView.ResponseCallback callback) {
				handler.handle(data, new JsCallback() {
					@Override
					public void send(Object response) {
						callback.send(response);
					}
				});
			}
		};
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		bridge.inject();
	}
}
