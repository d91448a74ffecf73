package com.welvezo.cvp.widget.webview;

/**
 * Client for a {@link WVJBWebView}: handlers are registered on the view itself.
 */
public class JsWebViewClient2 extends JsWebViewClient {

	public JsWebViewClient2(WVJBWebView webView) {
		super(webView);
	}
}
