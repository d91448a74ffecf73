/*
 * Posts a blank notification that carries a launcher badge count, read from the starting intent's
 * badgeCount extra, which defaults to 0. onStart caches the NotificationManager. IntentService
 * then runs onHandleIntent for each intent on its worker thread, which cancels the previous
 * notification and posts a new one under the next id.
 */
package com.welvezo.cvp;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

public class BadgeIntentService extends IntentService {

	private NotificationManager notificationManager;
	private int notificationId = 0;

	public BadgeIntentService() {
		super("BadgeIntentService");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Set before super.onStart hands the intent to the worker thread, which reads it.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		super.onStart(intent, startId);
	}

	// 如果没有使用intent启动就获取不到badge值
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			int badgeCount = intent.getIntExtra("badgeCount", 0);
			
			// Cancelling the last id before incrementing leaves at most one badge notification
			// from this instance; because the field starts at 0, ids run 1, 2, 3 as intents
			// arrive.
			notificationManager.cancel(notificationId);
			notificationId++;
			
			Notification notification = new Notification.Builder(getApplicationContext())
			.setContentTitle("")
			.setContentText("")
			.setSmallIcon(R.drawable.ic_launcher)
			.build();
			me.leolin.shortcutbadger.ShortcutBadger.applyNotification(getApplicationContext(), notification,
					badgeCount);

			notificationManager.notify(notificationId, notification);
		}
	}

}
