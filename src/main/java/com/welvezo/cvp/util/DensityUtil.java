/*
 * Converts dp and sp values to whole pixels using the display metrics, rounding to the nearest
 * pixel.
 */
package com.welvezo.cvp.util;

import android.content.Context;

public class DensityUtil {

	public static int dp2px(Context context, float dpVal) {
		float density = context.getResources().getDisplayMetrics().density;
		AppLogger.info("Load", "density:" + context.getResources().getDisplayMetrics().density);
		AppLogger.info("Load", "scaledDensity:" + context.getResources().getDisplayMetrics().scaledDensity);
		AppLogger.info("Load", "densityDpi:" + context.getResources().getDisplayMetrics().densityDpi);
		AppLogger.info("Load", "xdpi:" + context.getResources().getDisplayMetrics().xdpi);
		AppLogger.info("Load", "widthPixels:" + context.getResources().getDisplayMetrics().widthPixels);
		// Adding 0.5 before truncating rounds the result, so 10 dp at density 2.75 is 27.5 and
		// gives 28 px.
		return (int) (dpVal * density + 0.5f);
	}



	public static int sp2px(Context context, float spVal) {
		// scaledDensity also reflects the user's font-size setting, so sp sizes grow with it.
		return (int) (spVal * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

}
