/*
 * Reports through ConnectivityManager whether the device has an active network connection.
 */
package com.welvezo.cvp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 类描述： 检查网络状况
 *
 */
public class NetworkUtil2 {

    /**
     * check if the network is available(connected) 检查网络是否可用
     * @return true - 可用，其它均为不可用状态
     */
    // 需要android.Manifest.permission.ACCESS_NETWORK_STATE
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // Counts as available only when an active network exists and reports both available
            // and connected. A missing manager or no active network gives false.
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                result = true;
            }
        }

        return result;
    }

}
