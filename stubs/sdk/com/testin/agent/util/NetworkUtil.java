// Stand-in for the Testin crash agent's NetworkUtil: network check and the crash collector's URL.
// The collector is reached on the app's own backend host (mapped to the local server stand-in).
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	private static final String BASE_URL = "http://cloud.example:8081";

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getUrl(String path) {
		return BASE_URL + path;
	}
}
