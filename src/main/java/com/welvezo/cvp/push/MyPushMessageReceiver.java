/*
 * Handles callbacks from the push service. A successful bind stores the returned ids in
 * preferences, marks the bind state through PushBindHelper, and posts the channel id to the server
 * if a user is logged in. A pass-through message is parsed into the shared static pendingMsg.
 * showNotification then reads pendingMsg to build a notification whose tap opens either a web view
 * or the home screen, and two message fetches follow that refresh unread markers. Tag and unbind
 * callbacks append timestamped lines to PushBindHelper.bindLog, so onMessage must fill pendingMsg
 * before anything that reads it runs.
 */
package com.welvezo.cvp.push;

import cz.msebera.android.httpclient.Header;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.Gson;
import com.welvezo.cvp.AppController;
import com.welvezo.cvp.HomeActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.profile.WebViewFeedBackActivity;
import com.welvezo.cvp.entity.MsgCustom;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在用户点击了通知后触发； onUnbind是stopWork接口的返回值回调
 */
public class MyPushMessageReceiver extends PushMessageReceiver {


	/**
	 * Shared by every message and callback in the process. Title and content are overwritten only
	 * when the new message has non-empty values, so a message without them shows the previous
	 * message's text. Type and url are reset to defaults at the start of each logged-in onMessage.
	 */
	public static MsgCustom pendingMsg = new MsgCustom();

	/**
	 * Builds the notification from pendingMsg alone, so callers must update it first. Each call
	 * posts a new notification rather than replacing an earlier one.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) @SuppressWarnings("deprecation") public static void showNotification(Context context) {

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();
		// 跳转压入通知，同时获取点击参数给跳到相应的界面
		Intent intent = null;
		// Only the exact type "web" opens WebViewFeedBackActivity with the url. Every other type,
		// including the "native" default, goes to HomeActivity, which receives type and url as
		// enterType and enterUrl.
		if (pendingMsg.getType().equals("web")) {
			intent = new Intent();
			intent.setClass(context, WebViewFeedBackActivity.class);
			intent.putExtra("url", pendingMsg.getUrl());
		} else {// 跳转到主页后解析
			intent = new Intent();
			intent.setClass(context, HomeActivity.class);
			intent.putExtra("enterType", pendingMsg.getType());
			intent.putExtra("enterUrl", pendingMsg.getUrl());
			AppLogger.error("BINDCHANEL", "msgCustom.getType():" + pendingMsg.getType());
			AppLogger.error("BINDCHANEL", "msgCustom.getUrl():" + pendingMsg.getUrl());
		}

		// 使用随机 requestCode 保证PendingIntent唯一
		PendingIntent contentIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 创建通知

		Notification.Builder builder = new Notification.Builder(context).setContentTitle(pendingMsg.getTitle()).setContentText(pendingMsg.getContent()).setSmallIcon(R.drawable.logo_about)
				.setContentIntent(contentIntent);

		// 发出通知
		int notifyId = (int) System.currentTimeMillis();
		// The id comes from the current millisecond, cast to int. The cast keeps only the low 32
		// bits, so the id may be negative. Posts made in different milliseconds get different ids
		// and stay side by side.
		nm.notify(notifyId, builder.build());
	}

	/**
	 * onBind 方法是用来获取渠道信息。
	 * 
	 * @param context
	 * @param errorCode
	 *            错误码，0表示绑定成功
	 * @param appId
	 *            百度推送平台 push service 端分配的appId
	 * @param userId
	 *            百度推送平台 push service 端分配的userId
	 * @param channelId
	 *            百度推送平台 push service 端分配的channelId
	 * @param requestId
	 *            通常与errorCode一同使用
	 */
	@Override public void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId) {
		// All values are logged whatever the error code. Preferences change only on success.
		String msg = "onBind errorCode=" + errorCode + " appid=" + appId + " userId=" + userId + " channelId=" + channelId + " requestId=" + requestId;
		AppLogger.error("BINDCHANEL", msg);
		if (errorCode == 0) {// errorCode为0时代表绑定成功
			// Writes "ok" under bind_flag before the ids below are stored.
			PushBindHelper.saveBindState(context, true);
			PrefsUtil.putIntRes(context, R.string.onBind_errorCode, errorCode);
			PrefsUtil.putStringRes(context, R.string.appid, appId);
			PrefsUtil.putStringRes(context, R.string.push_userid, userId);
			PrefsUtil.putStringRes(context, R.string.channelId, channelId);
			PrefsUtil.putStringRes(context, R.string.requestId, requestId);
			// Must follow the channelId write above, because bindChannelId reads the id back from
			// preferences rather than taking it as an argument.
			bindChannelId(context);
		}
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override public void onMessage(final Context context, String message, String customContentString) {
		AppLogger.error("BINDCHANEL", "透传消息" + " message=\"" + message + "\" customContentString=" + customContentString);
		// With no logged-in user the message is dropped: pendingMsg, the unread flag and
		// notifications all stay untouched.
		boolean isUserLogin = PrefsUtil.getUser(context) != null;
		if (!isUserLogin) {
			return;
		}
		if (message != null) {
			// 默认类型与地址，再解析标题、内容、type、url
			pendingMsg.setType("native");
			// Defaults are set before parsing. If custom_content is missing or malformed, the
			// notification falls back to type "native" and urlNative[0].
			pendingMsg.setUrl(MsgCustom.urlNative[0]);
			try {

				// getString throws JSONException when a key is absent, which ends parsing at that
				// point. For example, a message with a title but no content updates the title
				// only, and type and url keep their defaults.
				JSONObject json = new JSONObject(message);
				String title = json.getString("title");
				if (title != null && (!title.isEmpty())) {
					pendingMsg.setTitle(title);
				}
				String content = json.getString("content");
				if (content != null && (!content.isEmpty())) {
					pendingMsg.setContent(content);
				}
				String customContent = json.getString("custom_content");
				// custom_content holds a JSON object encoded as a string, so it is parsed a second
				// time. For example, "custom_content":"{\"type\":\"web\",\"url\":\"u\"}" yields
				// type web and url u.
				JSONObject objCustom = new JSONObject(customContent);
				String type = objCustom.getString("type");
				String url = objCustom.getString("url");
				// Both setters run only after both keys were read, so type and url change together
				// or not at all.
				pendingMsg.setType(type);
				pendingMsg.setUrl(url);
				AppLogger.error("BINDCHANEL", "type:" + pendingMsg.getType());
				AppLogger.error("BINDCHANEL", "url:" + pendingMsg.getUrl());
			} catch (JSONException e) {
				// A parse failure is only printed. The code still marks unread messages and may
				// notify, using whatever fields were set before the failure.
				e.printStackTrace();

			}
		}

		// 保存有未读消息设置
		PrefsUtil.putBooleanRes(context, R.string.nonewMessage, false);
		// 根据应用状态决定是否弹出可跳转的通知
		boolean isForeground = AppUtil.isAppBackground(context);
		// The notification is posted here only while the app is in the background.
		if (isForeground) {
			showNotification(context);
		}
		// 判断系统消息是否有新消息
		MessageUtil.getMsgSys("", context, -1, new MessageUtil.AfterSuceessListener() {
			@Override public void afterSuceessDo() {
				// Runs through the listener handed to getMsgSys, after which the current screen's
				// unread markers are updated.
				refreshUnreadState(context);
			}
		}, false);
		// msgType=Question
		MessageUtil.getMsgSysMyQuestion("", context, new MessageUtil.AfterSuceessListener() {
			@Override public void afterSuceessDo() {
				refreshHomeAfterQuestion(context);
			}
		}, false);
	}

	/**
	 * Updates the unread display in HomeActivity if it is the foreground activity; otherwise it
	 * records a flag for doctor messages. Any exception, such as a missing current activity, is
	 * caught and logged.
	 */
	private void refreshUnreadState(Context context) {
		try {
			Activity currentActivity = AppController.currentActivity();
			// The check uses the simple class name, so only a class named exactly HomeActivity
			// matches.
			if (currentActivity.getClass().getSimpleName().equals("HomeActivity")) {
				HomeActivity homeActivity = ((HomeActivity) currentActivity);
				if (homeActivity != null) {
					homeActivity.refreshMsgUnread();
				}
				if (homeActivity.currentTabId.equals("home")) {

				} else {

				}

			} else {// 不在首页时，医生消息置 fgDoctorUnreadChange=true
				// Reads pendingMsg when the callback fires, and a later message may have replaced
				// it by then.
				if (pendingMsg.getType().equals("message_doctor")) {
					PrefsUtil.putBoolean(currentActivity, "fgDoctorUnreadChange", true);
				}
			}
		} catch (Exception e) {
			AppLogger.error("BINDCHANEL", "onMessage erro" + e.getMessage());
		}
	}

	/**
	 * Looks up whether HomeActivity is in front. Any exception is logged rather than thrown.
	 */
	private void refreshHomeAfterQuestion(Context context) {
		try {
			Activity currentActivity = AppController.currentActivity();
			if (currentActivity.getClass().getSimpleName().equals("HomeActivity")) {
				HomeActivity homeActivity = ((HomeActivity) currentActivity);
			}
		} catch (Exception e) {
			AppLogger.error("BINDCHANEL", "onMessage erro" + e.getMessage());
		}
	}

	/**
	 * 接收通知到达的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override public void onNotificationArrived(Context context, String title, String description, String customContentString) {

	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		// Title, description and custom content are only logged; none of them reach the activity
		// started below.
		String notifyString = "通知点击 title=\"" + title + "\" " + "description=\"" + description + "\" " + "customContent=" + customContentString;
		AppLogger.error("BINDCHANEL", notifyString);

		// Closes the activities tracked by AppController, so HomeActivity starts as the only
		// screen.
		AppController.finishAllActivity();

		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), HomeActivity.class);
		// 从非 Activity 的 Context 启动需要新任务标记
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId=" + requestId;
		AppLogger.error("BINDCHANEL", responseString);
		// Tag results are appended to the log whatever the error code.
		appendBindLog(context, responseString);
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId=" + requestId;
		AppLogger.error("BINDCHANEL", responseString);
		appendBindLog(context, responseString);
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		// Unlike the other tag callbacks, this log line omits requestId.
		String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
		AppLogger.error("BINDCHANEL", responseString);
		appendBindLog(context, responseString);
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示解绑定成功
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
		AppLogger.error("BINDCHANEL", responseString);
		if (errorCode == 0) {// errorCode为0时代表解绑成功
			// Only a successful unbind clears the stored ids and writes "not" to bind_flag.
			PushBindHelper.saveBindState(context, false);
		}
		// Appended whether or not the unbind succeeded.
		appendBindLog(context, responseString);
	}

	/**
	 * Builds the log by adding a newline only when text already exists, then prefixing an HH-mm-ss
	 * timestamp. For example, if bindLog is empty at 10:05:07, it becomes "10-05-07: onUnbind
	 * errorCode=0 requestId = r1". The next entry starts on a new line.
	 */
	private void appendBindLog(Context context, String responseString) {
		AppLogger.error("BINDCHANEL", "updateContent");
		// Concatenating with "" turns a null bindLog into the text "null" rather than throwing.
		String logText = "" + PushBindHelper.bindLog;
		if (!logText.equals("")) {
			logText += "\n";
		}
		// The format has no date, so entries from different days cannot be told apart.
		SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss");
		logText += sdf.format(new Date()) + ": ";
		logText += responseString;
		PushBindHelper.bindLog = logText;
	}

	/**
	 * Sends the stored channel id to the server when a user is logged in; otherwise it returns
	 * without a request.
	 */
	private void bindChannelId(final Context context) {
		boolean isUserLogin = PrefsUtil.getUser(context) != null;
		if (!isUserLogin) {
			return;
		}
		com.loopj.android.http.AsyncHttpClient params = new com.loopj.android.http.AsyncHttpClient();
		final String urlTarget = "/systemUtil/bindChannelId";
		// Reads the value that onBind wrote just before calling this method.
		String channelId = PrefsUtil.getStringRes(context, R.string.channelId);
		Map<String, String> map = new HashMap<String, String>();
		map.put("channelId", channelId);
		AppLogger.error("BINDCHANEL", "channelId:" + channelId);
		Gson gson = new Gson();
		// Gson turns the single-entry map into a body like {"channelId":"123"}.
		String paramsDecrypt = gson.toJson(map);

		InitAsyncHttp.post(params, context, urlTarget, paramsDecrypt,
				new MyAsyncHttpResponseHandler(context, urlTarget, paramsDecrypt) {
			@Override public void onStart() {
			}

			@Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The response bytes are decoded with the platform default charset.
				AppLogger.error("BINDCHANEL", "Success" + new String(responseBody));
				String responceString = new String(responseBody);
				if (TextTool.isNotEmpty(responceString)) {

					if (ApiManagerUtil.getCommonApiResult(context, responceString).isSuccess()) {

					}
				} else {
					// An empty body is only logged.
					AppLogger.error("BINDCHANEL", "resqonce is null");
				}
			}
			});
	}
}
