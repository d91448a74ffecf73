/*
 * Gives every screen a fixed onCreate sequence: register on AppController's stack, drop the title
 * bar, tint the status bar, set the subclass layout, then run the view and data hooks. A static
 * start counter spanning all subclasses detects a return from the background and re-arms the
 * hot-boot pop-up flag. onDestroy undoes the registration and releases the image loader and any
 * current dialog, and helpers build a title bar whose left button finishes the screen.
 */
package com.welvezo.cvp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;

/**
 * activity 基类
 */
public abstract class BaseActivity extends FragmentActivity {
    private static String TAG = "BaseActivity";

    public static String PARAM_KEY = "PARAM";
    public AppController appController;
    /**
     * Both refer to this activity itself; the title helpers pass activity.
     */
    public Context context = this;
    public Activity activity=this;
    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    // 保存当前内存中的 Drawable 对象
    protected BitmapLoader loadingDialog = null;
    //状态栏颜色
    protected int statusBarColor = R.color.app_theme_green_color;
    protected int whiteColorRes = R.color.white;


    /**
     * Shared by all BaseActivity instances and raised in onStart, lowered in onStop, so it is zero
     * only while none is started; when switching screens the next onStart runs before the previous
     * onStop, so it stays above zero.
     */
    private static int startedCount = 0;
    @Override
    protected void onStart() {
        super.onStart();
        if (startedCount == 0) {
            //从后台回来
            AppController.getInstance().hotBootPopUser=true;
        }
        startedCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The guard keeps the counter from going negative.
        if (startedCount > 0) {
            startedCount--;
        }
        if (startedCount == 0) {
            //切到后台
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.info("pathtest", "onCreate:"+toString());
        super.onCreate(savedInstanceState);
        AppController.addActivity(this);
        // requestWindowFeature must run before setContentView, after which Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        appController = ((AppController) getApplication());
        initStatusBar();
        setContentView(getLayoutId());
        initViews();
        // Hook order is initViews, afterInitViews, afterInitData, then initData, so afterInitData
        // runs before initData.
        afterInitViews();
        afterInitData();
        initData();

    }

    protected void initStatusBar(){
        // Tinting relies on the translucent status flag, available from API 19; below that the bar
        // keeps its default look.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintResource(statusBarColor);
        }
    }
    @TargetApi(19)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit, leaving every other window flag as
            // it was.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(loadingDialog!=null)
            loadingDialog.shutdown();
        // Removes this instance from the shared stack; after finishAllActivity has cleared the
        // stack, this finds nothing.
        AppController.finishActivity(this);
        System.gc();
       DialogManager.dismissCurrent();
    }

    public void afterInitViews() {

    }

    public void afterInitData() {

    }

    public void startActivityOf(Class<?> clazz) {
        if (clazz != null)
            startActivity(new Intent(this, clazz));
    }

    @Override
    protected void onPause() {
        // Cancels any toast shown through DialogUtil before the screen pauses.
        DialogUtil.cancelToast();
        super.onPause();
    }

    /**
     * 设置标题和返回按钮
     *
     * @param title
     */
    public void showTitle(String title) {
        TitleBarUtil.setTitle(activity,title);
        // The left button finishes only this screen, acting as back.
        TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    /**
     * 设置标题和返回按钮
     *
     * @param title
     */

    public void showTitle(int title) {
        TitleBarUtil.setTitleResource(activity,title);
        TitleBarUtil.setLeftImageButton(activity,
                R.drawable.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public TextView setTextById(int id, String title) {
        TextView tv = (TextView) findViewById(id);
        TextTool.setTextOrLog(tv,title);
        return tv;
    }

    public String getClassName() {
        // context is this, so the runtime subclass name is returned rather than BaseActivity.
        return context.getClass().getName();
    }
}
