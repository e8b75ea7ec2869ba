/*
 * Background thread that moves the widget's shown memory level one step per second toward the
 * level worked out from current memory use. It starts from the level saved in AppPreferences and
 * redraws every instance of Widget after each step. It then saves the level it settles on, so the
 * next run and Widget.onUpdate begin from there.
 */
package com.alvotix.stalker.task.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.alvotix.stalker.task.R;
import com.alvotix.stalker.task.common.KillAppService;
import com.alvotix.stalker.task.common.monitor.MemoryMonitor;
import com.alvotix.stalker.task.common.AppPreferences;
import com.alvotix.stalker.task.common.SkinManager;

public class WidgetAnimationThread extends Thread {

    private android.content.Context context;
    private AppPreferences preferences;

    public WidgetAnimationThread(android.content.Context cont) {
        context = cont;
        preferences = new AppPreferences();
    }

    /**
     * Builds a new MemoryMonitor on each call so free and total memory are read fresh. The
     * interval preference is passed to computeLevel as the step size.
     */
    private int getTargetLevel() {
        MemoryMonitor mm = new MemoryMonitor(context);
        int interval  = preferences.getMemoryInterval(context);
        long freeMemory = mm.getAvailableMemory();
        long totalMemory = mm.getTotalMemory();
        return mm.computeLevel(freeMemory, totalMemory, interval);
    }

    @Override
    public void run() {
        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.widget);

        String skin = preferences.getWidgetSkin(context);
        int current = preferences.getPastMemory(context);

        android.content.ComponentName cmp = new android.content.ComponentName(this.context,
                Widget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);

        // Step the shown level by one per second until it reaches the current memory level.
        int target;
        while (true) {
            // The target is worked out again on every pass, so the animation follows memory
            // changes while it runs. Example: a saved level of 2 and a steady target of 5 draw 3,
            // 4 and 5, sleeping one second after 3 and after 4, and stopping right after 5 is
            // drawn.
            target = getTargetLevel();
            if (target > current) {
                current += 1;
            } else if (target < current) {
                current -= 1;
            }
            SkinManager.applySkin(views, context, skin, current);

            Intent killappIntent = new Intent(context, KillAppService.class);
            views.setOnClickPendingIntent(R.id.TaskStalker_Widget_AnimationView,
                    PendingIntent.getService(context, 0, killappIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT));

            // Updating by ComponentName redraws all placed instances of Widget at once.
            appWidgetManager.updateAppWidget(cmp, views);

            if (target == current){
                break;
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The loop only ends when target equals current, so this saves the level that was just
        // drawn.
        preferences.setPastMemory(context, target);

    }
}
