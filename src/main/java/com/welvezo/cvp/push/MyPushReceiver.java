package com.welvezo.cvp.push;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import me.leolin.shortcutbadger.ShortcutBadger;

import com.welvezo.cvp.AppController;
import com.welvezo.cvp.HomeActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.SplashActivity;
import com.welvezo.cvp.activity.forum.ChatsActivity;
import com.welvezo.cvp.activity.profile.WebViewFeedBackActivity;
import com.welvezo.cvp.entity.MsgCustom;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.NetworkUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles JPush broadcasts by action. msgCustom is one field shared by every broadcast:
 * handleReceivedMessage fills it, and showNotification and the refresh callbacks read it later. A
 * message that arrives before a callback runs overwrites what that callback sees.
 */
public class MyPushReceiver extends BroadcastReceiver {
	private MsgCustom msgCustom = new MsgCustom();

	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();

		if ("cn.jpush.android.intent.REGISTRATION".equals(action)) {
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			// The registration id is stored under the channelId preference. Later reads of
			// channelId get the JPush id.
			PrefsUtil.putStringRes(context, R.string.channelId, regId);
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
			//消息推送
			String msgTitle = bundle.getString("cn.jpush.android.TITLE");
			String msgContent = bundle.getString("cn.jpush.android.MESSAGE");
			String msgExtras = bundle.getString("cn.jpush.android.EXTRA");
			String msgID = bundle.getString("cn.jpush.android.MSG_ID");
			// Only custom messages post a local notification here. NOTIFICATION_RECEIVED only
			// reads the extras and acts on none of them.
			handleReceivedMessage(context, msgTitle, msgContent, msgExtras);
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
			//通知推送
			String notificationTitle = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
			String notificationAlert = bundle.getString("cn.jpush.android.ALERT");
			String notificationExtras = bundle.getString("cn.jpush.android.EXTRA");
			String notificationId = bundle.getString("cn.jpush.android.NOTIFICATION_ID");
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
			//打开通知栏
			String notificationTitle = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
			String notificationAlert = bundle.getString("cn.jpush.android.ALERT");
			String notificationExtras = bundle.getString("cn.jpush.android.EXTRA");
			String notificationId = bundle.getString("cn.jpush.android.NOTIFICATION_ID");
			// Where an opened notification leads is decided only by its extras JSON.
			openExtraUrl(context, notificationExtras);
		} else if ("cn.jpush.android.intent.CONNECTION".equals(action)) {
			//极光连接状态变化
			boolean connected = bundle.getBoolean("cn.jpush.android.CONNECTION_CHANGE", false);
		}
	}

	/**
	 * Opens WebViewFeedBackActivity only when extras has type "web". Other types do nothing. Any
	 * exception, such as malformed JSON or a missing "type" or "url", falls back to
	 * SplashActivity. NEW_TASK is required because the receiver's context is not an Activity.
	 */
	private void openExtraUrl(Context context,String jsonstr){
		try {
			JSONObject json = new JSONObject(jsonstr);
			Intent intentFrom = new Intent();
			if(json.getString("type").equals("web")) {
				intentFrom.setClass(context, WebViewFeedBackActivity.class);
				String url = json.getString("url");
				if (url != null && !url.isEmpty()) {
					// Parameters are appended only to a non-empty url. An empty url is passed
					// through unchanged.
					url = InitAsyncHttp.addUrlPrameterSafe(url, context);
				}
				intentFrom.putExtra("url", url);
				intentFrom.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentFrom);
			}
		} catch (Exception e) {
			Intent intentFrom = new Intent();
			intentFrom.setClass(context, SplashActivity.class);
			intentFrom.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentFrom);
			e.printStackTrace();
		}
	}

	private void handleReceivedMessage(final Context context, String msgTitle, String msgContent, String msgExtras) {
		// Without a logged-in user nothing happens: no flag, no notification, no refresh.
		if(PrefsUtil.getUser(context)==null) return;
		//默认走应用程序内的消息
		msgCustom.setType("native");
		msgCustom.setUrl(MsgCustom.urlNative[0]);

		try {
			msgCustom.setTitle(msgTitle);
			msgCustom.setContent(msgContent);
			JSONObject json = new JSONObject(msgExtras);
			msgCustom.setType(json.getString("type"));
			msgCustom.setUrl(json.getString("url"));
			// Type "119" only sets a preference flag; the message is still shown and refreshed
			// like any other.
			if("119".equals(msgCustom.getType())){
				PrefsUtil.putBoolean(context,"TemperatureWarm",true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set before the network check, so the new-message flag is raised even offline.
		PrefsUtil.putBooleanRes(context,R.string.nonewMessage,false);
		// The notification is skipped without network, but both refresh requests below are still
		// issued.
		if (NetworkUtil.isNetworkAvailable(context)) {
			showNotification(context);
		}
		//刷新消息中心
		final Handler refreshHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1:
						//按类型刷新红点
						refreshUnreadCount(context);
						break;

					default:
						break;
				}
			}
		};
		MessageUtil.getMsgSys("", context, -1, new MessageUtil.AfterSuceessListener() {
			@Override public void afterSuceessDo() { refreshHandler.sendEmptyMessage(1); }
		}, false);
		//刷新我的问题中的消息条数
		MessageUtil.getMsgSysMyQuestion("", context, new MessageUtil.AfterSuceessListener() {
			@Override
			public void afterSuceessDo() {
				checkCurrentActivity(context);
			}
		}, false);
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showNotification(final Context context) {
		PendingIntent back_intent = null;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();
		Intent backIntent = new Intent();
		if(msgCustom.getType().equals("web")){
			backIntent.setClass(context, WebViewFeedBackActivity.class);
			String url = msgCustom.getUrl();
			if (url != null && !url.isEmpty()) {
				url = InitAsyncHttp.addUrlPrameterSafe(url, context);
			}
			backIntent.putExtra("url", url);
		}else {
			backIntent.setClass(context, HomeActivity.class);
			backIntent.putExtra("enterType", msgCustom.getType());
			backIntent.putExtra("enterUrl", msgCustom.getUrl());
			AppLogger.error("BINDCHANEL", "msgCustom.getType():"+msgCustom.getType());
			AppLogger.error("BINDCHANEL", "msgCustom.getUrl():"+msgCustom.getUrl());
		}
			// A random request code gives each notification its own PendingIntent. With
			// FLAG_UPDATE_CURRENT, a shared code would overwrite the extras of earlier
			// notifications still in the tray.
			back_intent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), backIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
						.setContentTitle(msgCustom.getTitle())
						.setContentText(msgCustom.getContent()).setSmallIcon(
								R.drawable.logo_about).setDefaults(
						Notification.DEFAULT_ALL)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(msgCustom.getContent()))
						.setContentIntent(back_intent);
		// The id is the current time cut to int, so each message adds an entry instead of
		// replacing the last. Two posts in the same millisecond share an id.
		nm.notify((int) (System.currentTimeMillis()), mBuilder.build());
	}

	/**
	 * 收到消息后根据条件刷新界面
	 */
	private void refreshUnreadCount(final Context context){
		try {
			Activity curAct = AppController.currentActivity();
			// Matches by simple class name before casting. Any exception here is swallowed and the
			// refresh is skipped.
			if (curAct.getClass().getSimpleName().equals("HomeActivity")) {
				HomeActivity homeAct=(HomeActivity) curAct;
				if(homeAct!=null){
					homeAct.refreshUnreadState();
				}
			} else {
				// The list is filled with unread counts per type, and the badge shows their sum.
				// For example, [2, 0, 3] gives a badge of 5.
				List<Integer> mLtUnreadByType = new ArrayList<>();
				MessageUtil.getMessageNoticeUnreadNum(context, mLtUnreadByType);
				int totleUnreadCount = 0;
				//计算总未读数
				for (int unreadCnt : mLtUnreadByType) {
					totleUnreadCount += unreadCnt;
				}

				//更新桌面图标
				ShortcutBadger.applyCount(context, totleUnreadCount);

				if (msgCustom.getType().equals("message_doctor")) {
					PrefsUtil.putBoolean(curAct, "fgDoctorUnreadChange", true);//刷新医生列表
				}

				// Chat messages reload only for type "42" while ChatsActivity is in front.
				if (msgCustom.getType().equals("42") && curAct.getClass().getSimpleName().equals("ChatsActivity")) {
					ChatsActivity chatsActivity = (ChatsActivity) curAct;
					if (chatsActivity != null) {
						chatsActivity.refreshChatMessages();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 收到消息后根据条件刷新界面
	 */
	private void checkCurrentActivity(final Context context){
		try {
			Activity curAct = AppController.currentActivity();
			if (curAct.getClass().getSimpleName().equals("HomeActivity")) {
				HomeActivity homeAct=(HomeActivity) curAct;
			}
		} catch (Exception e) {
			AppLogger.error("BINDCHANEL","onMessage erro" + e.getMessage());
		}
	}

}
