/*
 * Receives countdown ticks from ServiceAfterRemind and copies them into
 * RemindAfterDetailActivity's static fields. When the text reaches "00:00", it stops the service
 * and the background sound, shows the end label and opens the detail screen with "fgEnd" set.
 */
package com.welvezo.cvp.activity.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvezo.cvp.util.BackgroundSoundPlayer;

/**
 * 接收倒计时更新，计时到 00:00 时停止服务并打开提醒详情页
 */

public class ReceiverRemindAfter extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		if (ServiceAfterRemind.TIME_CHANGED_ACTION.equals(action)) {
			Bundle bundle = intent.getExtras();
			String timerText = bundle.getString("time");
			// Stored before the null check, so the static field holds the latest tick even while
			// no label exists.
			RemindAfterDetailActivity.defaultCountdown = timerText;
			if(RemindAfterDetailActivity.curMinuteText!=null){
				RemindAfterDetailActivity.curMinuteText.setText(timerText);
			}
			
			if("00:00".equals(timerText)){
				Intent stopIntent = new Intent(context, ServiceAfterRemind.class);
				context.stopService(stopIntent);
				
				BackgroundSoundPlayer.stopBgm();
				
				if(RemindAfterDetailActivity.endText != null){
					RemindAfterDetailActivity.endText.setVisibility(View.VISIBLE);
				}
				
				Intent curIntent = new Intent(context, RemindAfterDetailActivity.class);
				curIntent.putExtra("fgEnd", true);
				// A receiver's context is not an activity, so Android needs the new-task flag to
				// start one.
				curIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(curIntent);
			}
		}
	}

}
