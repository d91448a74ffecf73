/*
 * Keeps two app processes alive by checking the running-process list and restarting whichever one
 * is missing. onStartCommand schedules this same class as a persisted job with a 5000 ms interval:
 * a one-shot job with latency and deadline both 5000 ms on N and later, and a periodic job before
 * that. When the job runs, onStartJob checks the notification and push processes through
 * isProcessRunning and posts message 1 or 2 to serviceHandler. Its callback then starts
 * NotificationService or resumes JPush. On N and later the check repeats every 5000 ms on a Timer
 * instead of running once.
 */
package com.welvezo.cvp.push.keepAlive;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.welvezo.cvp.util.MessageHandlerUtil;
import com.welvezo.cvp.util.callback.MessageCallback;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class JobHandlerService extends JobService {
    /**
     * Fixed job id, so scheduling again with the same id replaces the pending job rather than
     * adding a second one.
     */
    private int jobId = 394554;
    private JobScheduler jobScheduler;
    /**
     * Maps message codes to restarts: 1 starts NotificationService, 2 resumes JPush, and any other
     * code is ignored.
     */
    private MessageHandlerUtil.WeakMessageHandler serviceHandler = new MessageHandlerUtil.WeakMessageHandler(new MessageCallback() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                //通知服务
                startService(new Intent(JobHandlerService.this, NotificationService.class));
            } else if (msg.what == 2) {
                //极光推送核心服务
                JPushInterface.resumePush(JobHandlerService.this);
            }
        }
    });

    /**
     * 这个方法用于JobScheduler的开启
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //sdk 21版本以上才有JobScheduler
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // The job's component is this same service, so the system later calls onStartJob here.
            JobInfo.Builder jobInfo = new JobInfo.Builder(jobId,
                    new ComponentName(this.getPackageName(), JobHandlerService.class.getName()));
            //android N版本以上时间最短为工作周期
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //两次的执行时间间隔
                jobInfo.setMinimumLatency(5000);
                // With latency and deadline both 5000 ms, the job is one-shot and runs about 5 s
                // after scheduling instead of repeating.
                jobInfo.setOverrideDeadline(5000);
                jobInfo.setMinimumLatency(5000);
                //败者复活的时间间隔
                jobInfo.setBackoffCriteria(5000, JobInfo.BACKOFF_POLICY_LINEAR);
            } else {
                //这里设置的是循环时间
                jobInfo.setPeriodic(5000);
            }

            //手机重启后保留任务
            jobInfo.setPersisted(true);
            jobScheduler.schedule(jobInfo.build());
        }
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and schedules the job again under the same id.
        return START_STICKY;
    }

    /**
     * 这个方法用于JobScheduler第一次开始执行
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        //定时判断进程是否存在
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later the job does not repeat, so a Timer repeats the check with delay 0
            // and period 5000 ms; each onStartJob call starts its own Timer.
            Timer timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Names are compared exactly, so a restart message is posted whenever no
                    // running entry equals this full process name.
                    if (!isProcessRunning(JobHandlerService.this, "com.welvezo.cvp:notificationService")) {
                        Message message = new Message();
                        message.what = 1;
                        serviceHandler.sendMessage(message);
                    }
                    if (!isProcessRunning(JobHandlerService.this, "com.welvezo.cvp:pushcore")) {
                        Message message = new Message();
                        message.what = 2;
                        serviceHandler.sendMessage(message);
                    }
                }
            }, 0, 5000);
        } else {
            if (!isProcessRunning(JobHandlerService.this, "com.welvezo.cvp:notificationService")) {
                Message message = new Message();
                message.what = 1;
                serviceHandler.sendMessage(message);
            }
            if (!isProcessRunning(JobHandlerService.this, "com.welvezo.cvp:pushcore")) {
                Message message = new Message();
                message.what = 2;
                serviceHandler.sendMessage(message);
            }
        }
        // Returning false reports the job as finished at once; the Timer started above keeps
        // running after the job ends.
        return false;
    }

    /**
     * 这个方法可用于判断keep alive进程是否存活
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // Called when the system stops the job early; the same two checks run once more, and
        // returning false asks not to reschedule.
        if (!isProcessRunning(JobHandlerService.this, "com.welvezo.cvp:notificationService")) {
            Message message = new Message();
            message.what = 1;
            serviceHandler.sendMessage(message);
        }
        if (!isProcessRunning(JobHandlerService.this, "com.welvezo.cvp:pushcore")) {
            Message message = new Message();
            message.what = 2;
            serviceHandler.sendMessage(message);
        }
        return false;
    }

    /**
     * Scans every entry from getRunningAppProcesses and returns true if any process name equals
     * processName; it keeps scanning after a match, so a duplicate entry changes nothing.
     */
    public boolean isProcessRunning(Context context, String processName) {
        boolean isRun = false;
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList ) {
            System.out.println(appProcess.processName);
            if ((appProcess.processName).equals(processName))
                isRun = true;
        }
        return isRun;
    }
}
