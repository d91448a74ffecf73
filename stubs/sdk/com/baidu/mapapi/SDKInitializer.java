// Stand-in for the Baidu map SDK's SDKInitializer: no map service here; it only keeps the
// application context that BitmapDescriptorFactory.fromResource decodes with.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
