/*
 * Runs a thirty-minute countdown as a started service and broadcasts the remaining time as "mm:ss"
 * once a second within this app's package. Background sound plays during the countdown if
 * RemindAfterDetailActivity.musicEnabled was set when the service was created. onCreate builds the
 * timer, starts it and starts the sound; onFinish and onDestroy stop the sound.
 */
package com.welvezo.cvp.activity.remind;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.welvezo.cvp.util.BackgroundSoundPlayer;

public class ServiceAfterRemind extends Service {

	public static String TIME_CHANGED_ACTION = "com.welvezo.cvp.TIME_CHANGED_ACTION";

	private CountDownTimer timer = null;
	private String time = "30:00";
	private Intent intent;
	private Bundle extras;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		intent = new Intent();
		extras = new Bundle();
		startTimer();
		timer.start();
		
		if(RemindAfterDetailActivity.musicEnabled){
			BackgroundSoundPlayer.init(this);
			BackgroundSoundPlayer.startBgm();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			BackgroundSoundPlayer.stopBgm();
		}
		timer = null;
	}

	private void startTimer() {
		if (timer == null) {
			timer = new CountDownTimer(30 * 60 * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Worked example: 1,799,000 ms left gives 1799 s, which is 29 min and 59 s, so
					// the text is "29:59".
					long totalSecond = millisUntilFinished / 1000;
					long minute = totalSecond / 60;
					long second = totalSecond - minute * 60;
					time = String.format("%02d:%02d", minute, second);
					broadcastTime(time);
				}

				@Override
				public void onFinish() {
					time = "00:00";
					broadcastTime(time);
					
					BackgroundSoundPlayer.stopBgm();
				}
			};

		}
	}

	/**
	 * The same Intent and Bundle are reused for every tick, and setPackage keeps the broadcast
	 * within this app.
	 */
	private void broadcastTime(String time) {
		extras.putString("time", time);
		intent.putExtras(extras);
		intent.setAction(TIME_CHANGED_ACTION);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

}
