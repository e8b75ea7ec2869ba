/*
 * Started service that makes one kill pass per start. onCreate loads the launcher activities and
 * may vibrate. onStart lists processes, gives each one an icon and label from a matching launcher
 * activity, and kills those that have an icon and whose per-package flag is not false. It then
 * shows the count, starts WidgetUpdateService and stops itself. onDestroy turns current free
 * memory into an interval and stores it. killAllApps relies on settings and launcherActivities,
 * which onCreate fills first.
 */
package com.alvotix.stalker.task.common;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.alvotix.stalker.task.R;
import com.alvotix.stalker.task.model.AppInfo;
import com.alvotix.stalker.task.common.monitor.MemoryMonitor;
import com.alvotix.stalker.task.common.monitor.ProcessLister;
import com.alvotix.stalker.task.widget.WidgetUpdateService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Kills the background applications and then refreshes the widget.
 *
 */
public class KillAppService extends Service {

    /**
     * Raw list of AppInfo from ProcessLister, replaced on every kill pass.
     */
    private ArrayList apps;
    private AppPreferences settings;
    private ProcessLister processLister;
    private Intent widgetIntent;


    /**
     * Filled once in onCreate; loadAppDetails iterates it and needs it to be non-null.
     */
    private List launcherActivities;

    private void killAllApps() {

        processLister =new ProcessLister(this.getBaseContext());
        apps = processLister.listProcesses();

        ArrayList appsToBeKilled = new ArrayList();

        // Unchecked cast: every element is assumed to be an AppInfo.
        for (AppInfo app : (ArrayList<AppInfo>) apps) {

            loadAppDetails(app);

            // A package without a launcher activity never gets an icon, so it is never killed.
            // getBoolean defaults to true, so a package is killed unless its flag was set to
            // false.
            if(app.getIcon() != null && settings.getBoolean(this, app.getPackageName())){
                appsToBeKilled.add(app);
            }
        }

        killProcesses(appsToBeKilled);

        Log.d("TaskStalker", "Kill All Appications");

        Toast.makeText(
                this.getBaseContext(),
                String.format(getString(R.string.kill_all_apps_on_service),
                        appsToBeKilled.size()),
                Toast.LENGTH_SHORT).show();
    }

    private void loadLauncherActivities() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        this.launcherActivities = getPackageManager().queryIntentActivities(
                intent, 0);
    }

    /**
     * Linear scan, comparing package names case-insensitively; the first match sets icon and
     * label, and with no match both are left as they were.
     */
    public void loadAppDetails(AppInfo appInfo) {
        Iterator iterator = this.launcherActivities.iterator();
        // look up the icon and label of the package among the launcher activities
        while (iterator.hasNext()) {
            ResolveInfo resolveInfo = (ResolveInfo) iterator.next();

            if (appInfo.getPackageName().equalsIgnoreCase(
                    resolveInfo.activityInfo.packageName)) {
                appInfo.setIcon(resolveInfo.activityInfo
                        .loadIcon(getPackageManager()));
                appInfo.setLabel(resolveInfo.activityInfo
                        .loadLabel(getPackageManager()).toString());
                break;
            }
        }
    }

    public void killProcesses(ArrayList apps) {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        for(AppInfo app : (ArrayList<AppInfo>) apps){
            // Above API 7, killBackgroundProcesses is used; older releases fall back to
            // restartPackage.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
                activityManager.killBackgroundProcesses(app.getPackageName());
            else
                activityManager.restartPackage(app.getPackageName());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("TaskStalker", "KillAppService_onBind");
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("TaskStalker", "KillAppService_onCreate");
        super.onCreate();
        loadLauncherActivities();
        this.widgetIntent = new Intent(this, WidgetUpdateService.class);
        this.settings = new AppPreferences();

        // Vibrates for 100 ms once per service creation.
        if (settings.isVibrationOnKill(this)) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100L);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("TaskStalker", "KillAppService_onDestroy");

        try {
            MemoryMonitor memMon = new MemoryMonitor(this);

            int unitTask = 5;
            // Free percent divided by 5 with integer division; for example, 43% used gives 57 / 5
            // = 11.
            int memoryInterval = (100 - memMon.getUsedPercent()) / unitTask;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // Scaled up and truncated per release band: 12 becomes 12 on 4.0.x (12.84), 13 on
                // Jelly Bean to KitKat (13.44), and 13 above KitKat (13.8); releases below 4.0
                // keep 12.
                memoryInterval = (int) (memoryInterval * 1.07d);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                memoryInterval = (int) (memoryInterval * 1.12d);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                memoryInterval = (int) (memoryInterval * 1.15d);
            }

            // If MemoryMonitor or the store throws, the empty catch drops the exception and the
            // previous interval stays.
            settings.setMemoryInterval(this, memoryInterval);
            Log.w("TaskStalker", "Memory Interval: " + memoryInterval);

        } catch (Exception e) {}

        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startid) {

        Log.d("TaskStalker", "KillAppService_onStart");
        super.onStart(intent, startid);

        killAllApps();
        // Started after the kill requests, so the widget update runs once those processes have
        // been asked to stop.
        startService(this.widgetIntent);

        // Ends the service after one pass, which leads to onDestroy storing the new memory
        // interval.
        stopSelf();
    }
}
