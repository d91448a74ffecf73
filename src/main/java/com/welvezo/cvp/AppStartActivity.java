/*
 * Runs on each launch as the entry screen: until a database copy succeeds it copies the bundled
 * examination database and starts push binding, then clears the new-message preference, opens
 * SplashActivity and finishes itself. It extends Activity directly, so it is never placed on
 * AppController's stack nor counted by BaseActivity's start counter.
 */
package com.welvezo.cvp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvezo.cvp.push.PushBindHelper;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.CvpPreferences;
import com.welvezo.cvp.util.DatabaseCopyHelper;
import com.welvezo.cvp.util.PrefsUtil;

import java.io.IOException;

/**
 * 应用启动的第一个Activity
 */
public class AppStartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // The flag is stored only once the copy has run, so a failed copy is tried again on the
        // next launch, and so is push binding.
        boolean welcome = CvpPreferences.getBoolean(this, "welcomeFirst");
        if (!welcome) {
            //  copy sqlite3 database
            try {
                DatabaseCopyHelper.copyDatabaseIfNeeded(AppStartActivity.this, "examination.db");
                CvpPreferences.putBoolean(this, "welcomeFirst", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PushBindHelper.startPush(getApplicationContext());
        }
        Intent intent = new Intent(this, SplashActivity.class);
        // Reset on every launch, not only the first, before the splash screen opens.
        PrefsUtil.putBooleanRes(this, R.string.nonewMessage, false);
        startActivity(intent);
        // Finishing here takes the entry screen off the back stack, so going back from the splash
        // does not return to it.
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // The pathtest logs trace lifecycle order with the instance string, so separate instances
        // can be told apart.
        AppLogger.info("pathtest", "onResume:" + toString());
        super.onResume();
    }

    @Override
    protected void onPause() {
        AppLogger.info("pathtest", "onPause:" + toString());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AppLogger.info("pathtest", "onDestroy:" + toString());
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        AppLogger.info("pathtest", "onStop:" + toString());
        super.onStop();
    }


}
