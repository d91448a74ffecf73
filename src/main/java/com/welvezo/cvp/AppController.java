/*
 * Acts as the process-wide Application: onCreate starts the SDKs and publishes the instance
 * through getInstance, and a static stack records live activities so any code can read the top one
 * or finish them by instance, by class or all at once. BaseActivity pushes each instance in
 * onCreate and removes it in onDestroy, so the stack holds only BaseActivity screens. The instance
 * also carries start-up pop-up flags and getter/setter fields through which screens pass
 * appointment, location, work, vaccine and region data to one another, held in memory for the life
 * of the process.
 */
package com.welvezo.cvp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;

import com.baidu.mapapi.SDKInitializer;
import com.mob.MobSDK;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.welvezo.cvp.entity.RegionList;
import com.welvezo.cvp.entity.VacLocationModel;
import com.welvezo.cvp.entity.VacRegionModel;
import com.welvezo.cvp.entity.VaccineInfoModel;
import com.welvezo.cvp.entity.WorkModel;
import com.welvezo.cvp.util.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class AppController extends Application {
    public Bitmap bitmap;
    public static final String TAG = AppController.class.getSimpleName();
    public static final String DATA = "data";

    // 活动队列容器
    public static Stack<Activity> activityStack = new Stack<Activity>();

    private static AppController mInstance;
    /**
     * The two cold-boot flags start false and only onCreate in the main process sets them true;
     * BaseActivity.onStart resets hotBootPopUser to true each time its start count rises from
     * zero.
     */
    public Boolean coolBootPopSys=false;
    public Boolean coolBootPopUser=false;
    public Boolean hotBootPopUser=true;


    /**
     * Returns null until onCreate has assigned mInstance, so a call made before that point in
     * onCreate gets null.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    // 加入到活动栈
    public static void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    // 获取当前活动Activity
    public static Activity currentActivity() {
        // Stack.lastElement throws NoSuchElementException on an empty stack, so callers need at
        // least one registered activity.
        return activityStack.lastElement();
    }

    // 结束当前活动Activity
    public static void finishActivity() {
        Activity activity = activityStack.lastElement();

        finishActivity(activity);
    }

    // 结束指定的Activity
    public static void finishActivity(Activity activity) {
        if (activity != null) {
            // When BaseActivity.onDestroy later calls this for the same instance, remove finds
            // nothing and the stack is left unchanged.
            activityStack.remove(activity);
            activity.finish();
        }
    }

    // 结束指定类的Activity
    public static void finishActivity(Class<?> cls) {
        // 查找出活动(遍历副本,结束时会从栈中移除)
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            // Exact class match, so subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    // 获取活动Activity数量
    public static int getActivitySize() {
        if (activityStack == null) {
            return 0;
        } else {
            return activityStack.size();
        }
    }


    // 结束全部活动Activity
    public static void finishAllActivity() {
        // The loop only calls finish and clear drops every entry afterwards, so indices stay
        // stable while iterating.
        for(int i=0;i<activityStack.size();i++){
            if(null!=activityStack.get(i))
                activityStack.get(i).finish();        }
        activityStack.clear();

    }
    /**
     * Returns the oldest registered activity of exactly class cls, scanning from the bottom of the
     * stack, or null when none matches.
     */
    public static Activity getDesignationActivity(Class<?>cls){
        // 查找出活动
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;

    }



    @Override
    public void onCreate() {
        super.onCreate();
        // Set-up order is CvpEnv, the Baidu map SDK, MobSDK, then mInstance, then Bugly; any step
        // that needs getInstance must come after the assignment.
        CvpEnv.init(this);
        SDKInitializer.initialize(this);
        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        // 初始化全局 context(类似整个应用的背景)
        mInstance = this;
        // Bugly初始化
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
        // 过滤进程
        String processName = getCurProcessName(this);
        // Only the process named exactly com.welvezo.cvp turns on the cold-boot pop-ups; other
        // processes, or the empty name returned when the pid is not found, leave both false.
        if ("com.welvezo.cvp".equals(processName)) {
            coolBootPopSys=true;
            coolBootPopUser=true;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate; MultiDex must be installed before classes from
        // secondary dex files load, and Tinker is installed after it.
        MultiDex.install(base);
        Beta.installTinker();
    }

    @Override
    public void onTerminate() {
        AppLogger.debug(TAG, "程序终止的时候执行onTerminate");
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        AppLogger.debug(TAG, "低内存的时候执行onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        AppLogger.debug(TAG, "程序在内存清理的时候执行onTrimMemory");
        super.onTrimMemory(level);
    }

    /**
     * Finds the running process whose pid equals this process's pid and returns its name, or an
     * empty string when none matches.
     */
    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    /**
     * Appointment-change selections are kept here so the screen choosing a slot and the screen
     * using it share them; both stay null until set.
     */
    private String apptTimeNumber;
    /**
     * 修改预约时间所选时间段的
     *
     * @return
     */
    public String getApptTimeNumber() {
        return apptTimeNumber;
    }

    public void setApptTimeNumber(String apptTimeNumber) {
        this.apptTimeNumber = apptTimeNumber;
    }

    /**
     * 修改预约时间所选时间段的时间段
     */
    private String apptTimeInterval;
    public String getApptTimeInterval() {
        return apptTimeInterval;
    }

    public void setApptTimeInterval(String apptTimeInterval) {
        this.apptTimeInterval = apptTimeInterval;
    }

    /**
     * 用在接种地点中首页区域所选中的位置信息
     */
    private VacRegionModel vacRegionLocation;

    public VacRegionModel getVacRegionLocation() {
        return vacRegionLocation;
    }

    public void setVacRegionLocation(VacRegionModel vacRegionLocation) {
        this.vacRegionLocation = vacRegionLocation;
    }

    private VacLocationModel vacLocationModel;

    public VacLocationModel getVacLocationModel() {
        return vacLocationModel;
    }

    public void setVacLocationModel(VacLocationModel vacLocationModel) {
        this.vacLocationModel = vacLocationModel;
    }

    /**
     * 保存工作信息
     */
    private WorkModel workModel;
    public WorkModel getWorkModel() {

        return workModel;
    }
    public void setWorkModel(WorkModel workModel) {
        this.workModel = workModel;
    }

    /**
     * 保存所有疫苗信息
     */
    private List<VaccineInfoModel> vaccineInfoModels;
    public List<VaccineInfoModel> getVaccineInfoModels() {

        return vaccineInfoModels;
    }
    public void setVaccineInfoModels(List<VaccineInfoModel> vaccineInfoModels) {
        this.vaccineInfoModels = vaccineInfoModels;
    }

    /**
     * 保存行政区域信息
     */
    private RegionList region;

    public RegionList getRegion() {
        return region;
    }

    public void setRegion(RegionList region) {
        this.region = region;
    }
}
