// Stand-in for the Baidu push SDK's PushSettings (no push service here).
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

	public static void enableDebugMode(Context context, boolean debugEnabled) {
	}
}
