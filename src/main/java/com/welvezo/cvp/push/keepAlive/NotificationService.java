/*
 * Keeps the app visible as a foreground service: each start posts a fixed high-priority
 * notification, and onDestroy starts the service again.
 */
package com.welvezo.cvp.push.keepAlive;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.welvezo.cvp.R;

public class NotificationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * 创建一个前台通知
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle("快乐疫苗")
                .setPriority(Notification.PRIORITY_MAX)
                .setContentText("快乐疫苗守护您的健康").build();

        // Every start call uses the same notification id, so one notification is replaced rather
        // than more being stacked.
        startForeground(123, notification);
        return START_STICKY;
    }

    /**
     * 销毁时重新启动本service
     */
    @Override
    public void onDestroy() {
        // Sends a new start request from onDestroy, so the service is brought back up after this
        // instance is destroyed.
        startService(new Intent(getApplicationContext(), NotificationService.class));
        super.onDestroy();
    }
}
