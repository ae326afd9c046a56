/*
 * Observes a lifecycle and, on each ON_START, sends the APP_FOREGROUND broadcast through the
 * context field, while ON_STOP only logs. The context starts null and must be assigned from
 * outside; until then nothing is broadcast.
 */
package com.norlazo.clientLibrary.Services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.norlazo.clientLibrary.Managers.AppUtils;

import res.Actions;

public class MainLifecycleListener implements LifecycleObserver {
    public Context context = null;

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // app moved to foreground
        Log.d("ActivityLifecycleCallbacks",
                "onMoveToForeground");
        if(context != null){
            // A match on this one activity name adds only a log line; the broadcast below is sent
            // either way.
            if(AppUtils.getTopActivityName(context).equals("com.belleto.limousine.TripCreator.Activities.CarmelGoogleMapActivity")) {
                Log.d("ActivityLifecycleCallbacks",
                        "AppNotify Request -> Send NOW!");
            }
            this.context.sendBroadcast(new Intent().setAction(Actions.APP_FOREGROUND));
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        // app moved to background
        Log.d("ActivityLifecycleCallbacks",
                "onMoveToBackground");
    }
}
