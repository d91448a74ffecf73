/*
 * Receives each message that a WeakMessageHandler dispatches on the main thread.
 */
package com.welvezo.cvp.util.callback;

import android.os.Message;

public interface MessageCallback {
	void handleMessage(Message msg);
}
