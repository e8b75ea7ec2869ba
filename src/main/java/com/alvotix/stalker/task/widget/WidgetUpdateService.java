/*
 * Service started by the widget's repeating alarm. Each start launches a new WidgetAnimationThread
 * to step the widget's level, and onBind returns null, so it cannot be bound.
 */
package com.alvotix.stalker.task.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class WidgetUpdateService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d("TaskStalker", "WidgetUpdateService - onStart()");

        super.onStart(intent, startId);

        WidgetAnimationThread wa = new WidgetAnimationThread(getApplicationContext());
        wa.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("TaskStalker", "WidgetUpdateService - onStartCommand()");

        new WidgetAnimationThread(getApplicationContext()).start();
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

}
