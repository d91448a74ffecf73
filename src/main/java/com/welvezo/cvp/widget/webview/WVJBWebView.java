package com.welvezo.cvp.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView with a small JS bridge. Once a page has loaded, the client injects
 * window.WebViewJavascriptBridge, and the page calls
 * WebViewJavascriptBridge.callHandler(name, data, responseFunction). data reaches the Java handler
 * as a String (objects are sent as JSON text); a handler answers through callback.send(value).
 * The page may also call WVJBInterface.send(name, dataString, callbackId) directly.
 */
public class WVJBWebView extends WebView {

	public interface ResponseCallback {
		void send(Object data);
	}

	public interface WVJBResponseCallback {
		void send(Object data);
	}

	public interface MessageHandler {
		void handle(Object data, ResponseCallback callback);
	}

	public interface JsHandler extends MessageHandler {
	}

	public interface WVJBHandler {
		void handle(Object data, WVJBResponseCallback callback);
	}

	final Bridge bridge = new Bridge(this);

	public WVJBWebView(Context context) {
		super(context);
	}

	public WVJBWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WVJBWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void registerHandler(String name, MessageHandler handler) {
		bridge.handlers.put(name, handler);
	}

	public void registerHandler(String name, final WVJBHandler handler) {
		registerHandler(name, new MessageHandler() {
			@Override
			public void handle(Object data, final ResponseCallback callback) {
				handler.handle(data, new WVJBResponseCallback() {
					@Override
					public void send(Object response) {
						callback.send(response);
					}
				});
			}
		});
	}

	/**
	 * The Java side of the bridge for one WebView: the handlers by name, an optional handler for
	 * unknown names, and the object the page reaches as window.WVJBInterface.
	 */
	public static class Bridge {
		private static final String SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
				+ "var cbs={},n=0;window.WebViewJavascriptBridge={"
				+ "callHandler:function(h,d,f){if(typeof d==='function'){f=d;d=null;}var id='';"
				+ "if(f){id='cb'+(++n);cbs[id]=f;}"
				+ "WVJBInterface.send(h,d==null?null:(typeof d==='string'?d:JSON.stringify(d)),id);},"
				+ "_reply:function(id,d){var f=cbs[id];if(f){delete cbs[id];f(d);}}};"
				+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
				+ "document.dispatchEvent(e);})();";

		final Map<String, MessageHandler> handlers = new HashMap<String, MessageHandler>();
		MessageHandler defaultHandler;
		private final WebView view;
		private final Handler mainHandler = new Handler(Looper.getMainLooper());

		@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface" })
		Bridge(WebView view) {
			this.view = view;
			view.getSettings().setJavaScriptEnabled(true);
			view.addJavascriptInterface(this, "WVJBInterface");
		}

		/** Installs window.WebViewJavascriptBridge in the current page. */
		void inject() {
			view.evaluateJavascript(SCRIPT, null);
		}

		/** Called by the page on the JS thread; the handler runs on the main thread. */
		@JavascriptInterface
		public void send(final String name, final String data, final String callbackId) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dispatch(name, data, callbackId);
				}
			});
		}

		void dispatch(String name, String data, final String callbackId) {
			MessageHandler handler = name == null ? null : handlers.get(name);
			if (handler == null) {
				handler = defaultHandler;
			}
			if (handler == null) {
				return;
			}
			handler.handle(data, new ResponseCallback() {
				@Override
				public void send(Object response) {
					if (callbackId != null && !callbackId.isEmpty()) {
						view.evaluateJavascript("WebViewJavascriptBridge._reply(" + JSONObject.quote(callbackId)
								+ "," + toJs(response) + ")", null);
					}
				}
			});
		}

		private static String toJs(Object value) {
			if (value == null) {
				return "null";
			}
			if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Number
					|| value instanceof Boolean) {
				return value.toString();
			}
			return JSONObject.quote(value.toString());
		}
	}
}
