// Stand-in for the Baidu push SDK's PushManager: there is no push service here, so starting work
// binds nothing. A bind result or a message reaches the app only when a broadcast is sent to its
// PushMessageReceiver (see that class).
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void setNotificationBuilder(Context context, int notificationBuilderId, CustomPushNotificationBuilder builder) {
	}
}
