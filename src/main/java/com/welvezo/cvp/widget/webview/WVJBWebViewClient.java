package com.welvezo.cvp.widget.webview;

/**
 * Client for a {@link WVJBWebView}: handlers are registered on the view itself.
 */
public class WVJBWebViewClient extends JsWebViewClient2 {

	public WVJBWebViewClient(WVJBWebView webView) {
		super(webView);
	}
}
