/*
 * Provides a Handler bound to the main looper that forwards every message to a MessageCallback, so
 * messages sent from any thread reach the callback on the UI thread.
 */
package com.welvezo.cvp.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welvezo.cvp.util.callback.MessageCallback;

public class MessageHandlerUtil {

	/**
	 * 主线程Handler，把消息交给回调处理。静态类不持有外部类实例，
	 * 回调只随本Handler存在
	 */
	public static class WeakMessageHandler extends Handler {
		private final MessageCallback callback;

		public WeakMessageHandler(MessageCallback callback) {
			super(Looper.getMainLooper());
			this.callback = callback;
		}

		@Override
		public void handleMessage(Message msg) {
			// With a null callback the handler silently drops every message.
			if (callback != null) {
				callback.handleMessage(msg);
			}
		}
	}
}
