/*
 * Applies the app's chosen locale to every activity built on this class and keeps shared static
 * state up to date: the last active context, the pause time, and dialogs held by DataManager.
 * onCreate checks DataManager's isAppJustCreated flag together with the saved state, and either
 * restarts the whole process or clears the flag and continues normally. Each onResume removes the
 * launcher badge, cancels every notification, and calls GlobalFunctionManager's background check.
 * startActivity and finish clear DataManager dialogs before they hand off to the framework.
 */
package com.norlazo.clientLibrary.BaseObjects;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.Managers.ConnectionManager;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.RequestModules.Credentials;
import com.norlazo.clientLibrary.R;
import com.github.arturogutierrez.Badges;
import com.github.arturogutierrez.BadgesNotSupportedException;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    public static String TAG = "BaseActivity";
    private boolean mPause = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale must go into the configuration before super.attachBaseContext, because
        // resources resolve through the context passed there. The language code is also stored in
        // the Credentials app data so the rest of the client can read it.
        Locale locale = GlobalFunctionManager.LocalizationManger.getApplicationLocal();
        Credentials.getInstance().getAppData().setLanguage(locale.getLanguage());
        Configuration config = newBase.getResources().getConfiguration();
        config.setLocale(locale);
        super.attachBaseContext(newBase.createConfigurationContext(config));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: " + this.toString());
        Constatns.LAST_CONTEXT = this;
        // A saved state while the flag is still set means the system rebuilt this activity in a
        // fresh process. resetApplication then ends the process with System.exit, so
        // super.onCreate is never reached.
        if (DataManager.getInstance().isAppJustCreated && savedInstanceState != null) {
            resetApplication();
        } else {
            // Clearing the flag here stops later activities in the same process that carry saved
            // state from triggering a reset.
            DataManager.getInstance().isAppJustCreated = false;
            super.onCreate(savedInstanceState);
            // This sets a 20000 ms timeout on the default options of the Glide request manager
            // tied to this activity.
            Glide.with(this)
                    .applyDefaultRequestOptions(new RequestOptions().timeout(20000));
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart: " + this.toString());
        super.onStart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onRestoreInstanceState: ");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: " + this.toString());
        // isPaused reports this flag. It is true from onPause until the next onResume.
        mPause = false;
        super.onResume();
        try {
            // Launchers without badge support throw BadgesNotSupportedException; the message is
            // only logged.
            Badges.removeBadge(this);
        } catch (BadgesNotSupportedException badgesNotSupportedException) {
            Log.d(TAG, badgesNotSupportedException.getMessage());
        }
        // This is set again on resume, because going back to an earlier activity in the stack
        // would otherwise leave LAST_CONTEXT pointing at the activity that was on top.
        Constatns.LAST_CONTEXT = this;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        GlobalFunctionManager.resetIfInBackgroundOverFiveMinutes(this);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: " + this.toString());
        mPause = true;

        super.onPause();
        // Stores the pause moment in epoch milliseconds in a static field shared by all
        // activities.
        Constatns.APP_TIME_PAUSED = System.currentTimeMillis();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState: " + this.toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop: " + this.toString());
        super.onStop();
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart: " + this.toString());
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: " + this.toString());
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.return_right_in, R.anim.return_left_out);
    }

    @Override
    public void startActivity(Intent intent) {

        // The update popup flag is reset and dialogs are removed before launching. If the launch
        // throws any exception, GlobalFunctionManager.resetMapActivity runs instead.
        ConnectionManager.instance.isUpdateRequiredPopUpIsOn = false;
        DataManager.getInstance().removeAllDialogs();

        try {
            super.startActivity(intent);
        } catch (Exception e) {
            GlobalFunctionManager.resetMapActivity(this);
        }

    }

    @Override
    public void finish() {
        DataManager.getInstance().removeAllDialogs();
        super.finish();
    }

    public boolean isPaused() {
        return mPause;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged: " + newConfig.toString());
        super.onConfigurationChanged(newConfig);
    }

    public void resetApplication() {
        Log.d(TAG, "resetApplication: ");
        String PackageName = getPackageName();
        Intent mStartActivity = getPackageManager()
                .getLaunchIntentForPackage(PackageName);
        if (mStartActivity != null) {
            // CLEAR_TOP plus NEW_TASK starts the launcher activity in a new task. The call goes
            // through the overridden startActivity, so dialogs are cleared too.
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mStartActivity);
        }
        // The process exits even when the package has no launch intent.
        System.exit(0);
    }


}
