/*
 * Home screen widget provider that shows a memory level through a skin and starts KillAppService
 * when tapped. Enabling the widget turns its component on and starts a repeating alarm that
 * launches WidgetUpdateService, which animates the level; disabling cancels that alarm. onReceive
 * routes the four widget broadcasts to the matching callbacks itself, and onUpdate redraws each
 * given widget from the level last stored in AppPreferences.
 */
package com.alvotix.stalker.task.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.alvotix.stalker.task.R;
import com.alvotix.stalker.task.common.KillAppService;
import com.alvotix.stalker.task.common.AppPreferences;
import com.alvotix.stalker.task.common.SkinManager;

public class Widget extends AppWidgetProvider {
    /**
     * sets a repeating alarm that starts the service updating the widget animation,
     * first after one second and then every 30 seconds.
     */
    void startAlarm(android.content.Context context) {
        // The alarm uses the elapsed-time clock, so the first start comes one second from now
        // whatever the wall clock does, and the WAKEUP type lets it fire while the device sleeps.
        long timems = SystemClock.elapsedRealtime();
        timems += 1000;

        android.content.Intent intent = new Intent(context, WidgetUpdateService.class);
        android.app.PendingIntent pendingIntent =
                PendingIntent.getService(context, 0, intent, 0);

        android.app.AlarmManager alarmManager =
                (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                timems, 30*1000, pendingIntent);
    }

    /**
     * Builds a PendingIntent equal to the one in startAlarm, with the same service and request
     * code 0, so that AlarmManager.cancel matches it and removes that alarm.
     */
    void cancelAlarm(android.content.Context context) {
        android.content.Intent intent = new Intent(context, WidgetUpdateService.class);
        android.app.PendingIntent pendingIntent =
                PendingIntent.getService(context, 0, intent, 0);

        android.app.AlarmManager alarmManager =
                (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);

    }

    @Override
    public void onDisabled(Context context) {
        Log.d("TaskStalker", "Widget - onDisabled()");

        super.onDisabled(context);
        cancelAlarm(context);
    }

    @Override
    public void onEnabled(Context context) {
        Log.d("TaskStalker", "Widget - onEnabled()");

        // The component is set to enabled without killing the app before the alarm starts. If that
        // call fails, the error is logged and the alarm still starts.
        PackageManager pm = context.getPackageManager();
        android.content.ComponentName cn =
                new android.content.ComponentName(context, Widget.class);

        try {
            pm.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            Log.e("TaskStalker", e.getMessage());
        }

        startAlarm(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TaskStalker", "Widget - onReceive()");

        // Each branch checks for the extras it needs, so an update without widget ids or a delete
        // without an id is ignored. Any other action does nothing, because super.onReceive is not
        // called.
        String action = intent.getAction();

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            Bundle extras = intent.getExtras();
            if(extras != null) {
                int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
                }
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                int[] appWidgetIds = { extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID) };
                this.onDeleted(context, appWidgetIds);
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
            this.onEnabled(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
            this.onDisabled(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("TaskStalker", "Widget - onUpdate()");
        AppPreferences preferences = new AppPreferences();

        for (int i = 0; i < appWidgetIds.length; ++i) {
            int appWidgetId = appWidgetIds[i];

            int level;
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget);

            // The level is the value WidgetAnimationThread saves after each animation, so an
            // update draws the last settled level without reading memory.
            level = preferences.getPastMemory(context);

            // applySkin draws that level in the chosen skin. Tapping the animation view then
            // starts KillAppService through a PendingIntent built with FLAG_UPDATE_CURRENT.
            SkinManager.applySkin(views, context, preferences.getWidgetSkin(context), level);

            //kill intent
            views.setOnClickPendingIntent(R.id.TaskStalker_Widget_AnimationView,
                    PendingIntent.getService(context, 0, new Intent(context, KillAppService.class),
                        PendingIntent.FLAG_UPDATE_CURRENT));

            // Each widget id gets the RemoteViews built for it in this pass of the loop.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
