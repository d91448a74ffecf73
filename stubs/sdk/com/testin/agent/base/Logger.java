// Stand-in for the Testin crash agent's Logger: writes to the Android log.
package com.testin.agent.base;

import android.util.Log;

public class Logger {

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
}
