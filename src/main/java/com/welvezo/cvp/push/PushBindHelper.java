/*
 * Sets up and tracks push binding. startPush registers a custom notification layout, found in
 * resources by name, and starts the push service with the api_key from manifest meta-data; the
 * result arrives later in the receiver's onBind. saveBindState records the bind flag and clears
 * the stored ids on unbind. bindLog keeps in memory the text the receiver appends.
 */
package com.welvezo.cvp.push;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;

public class PushBindHelper {
	/**
	 * Static and in memory only, so it is lost when the process ends. The receiver's appendBindLog
	 * writes it.
	 */
	public static String bindLog = "";
	/**
	 * Returns null for a null context or key, an unknown package, absent meta-data or a missing
	 * key.
	 */
	public static String readMetaData(Context context, String key) {
		if (context != null && key != null) {
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				return ai != null && ai.metaData != null ? ai.metaData.getString(key) : null;
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	public static void saveBindState(Context context, boolean isBinded) {
		String binded = "not";
		if (isBinded) {
			binded = "ok";
		} else {
			// On unbind the error code becomes -1 and every id becomes empty, so later reads of
			// channelId return an empty string.
			PrefsUtil.putIntRes(context, R.string.onBind_errorCode, -1);// errorCode为0时代表绑定成功
			PrefsUtil.putStringRes(context, R.string.appid, "");
			PrefsUtil.putStringRes(context, R.string.push_userid, "");
			PrefsUtil.putStringRes(context, R.string.channelId, "");
			PrefsUtil.putStringRes(context, R.string.requestId, "");
			AppLogger.error("BINDCHANEL", "setBind channelId:" + PrefsUtil.getStringRes(context, R.string.channelId));
		}

		PrefsUtil.putString(context, "bind_flag", binded);
	}


	public static void startPush(Context context) {
		AppLogger.error("BINDCHANEL", "bindPush call");
		Resources resource = context.getResources();

		String pkgName = context.getPackageName();

		// getIdentifier returns 0 for any resource name that does not exist in the package.
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(resource.getIdentifier("notification_custom_builder", "layout", pkgName), resource.getIdentifier("notification_icon",
				"id", pkgName), resource.getIdentifier("notification_title", "id", pkgName), resource.getIdentifier("notification_text", "id", pkgName));
		// The notification clears itself when tapped and shows lights, with default sound and
		// vibration set below.
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(context.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier("simple_notification_icon", "drawable", pkgName));
		// The builder is registered under id 1.
		PushManager.setNotificationBuilder(context, 1, cBuilder);

		AppLogger.error("BINDCHANEL", "PushManager.startWork");
		PushSettings.enableDebugMode(context, true);
		// The api key comes from manifest meta-data. If the key is missing, readMetaData returns
		// null and that null is passed on.
		PushManager.startWork(context.getApplicationContext(), 0, PushBindHelper.readMetaData(context, "api_key"));
		PushSettings.enableDebugMode(context, true);

	}
}
