/*
 * Drives a scripted run of the widget under Robolectric and prints each stage instead of
 * asserting. It plays the home screen, the alarm and the activity manager. The widget manager
 * shadow passes provider-wide updates to every placed widget and records the frame each update
 * shows. The activity manager shadow records killed packages and drops them from the running list.
 * start() seeds processes, launchers, per-package flags, skin, vibration and free memory from
 * system properties. It then places, updates, taps and removes the widget in that order. The
 * static lists shown and killed are shared with other test classes and are cleared by their
 * resetters between tests.
 */
package com.alvotix.stalker.task;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.alvotix.stalker.task.common.AppPreferences;
import com.alvotix.stalker.task.widget.Widget;
import com.alvotix.stalker.task.widget.WidgetAnimationThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Start driver: does the home screen's, the alarm service's and the activity manager's part for
 * the widget under Robolectric, reading its input from system properties (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HomeScreen.ShadowHostWidgetManager.class, HomeScreen.ShadowHostActivityManager.class})
public class HomeScreen {

    /** Applies views sent to a provider to each of its widgets, as the home screen does. */
    @Implements(AppWidgetManager.class)
    public static class ShadowHostWidgetManager extends ShadowAppWidgetManager {
        /** The frame shown by each such update, in order. */
        public static final List<String> shown = new ArrayList<>();

        /**
         * Looks up every id placed for the provider and hands the views to the id-array overload,
         * so all of them change, but records only the first widget's resulting frame.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            int[] ids = getAppWidgetIds(provider);
            updateAppWidget(ids, views);
            // With no widget placed for the provider, ids[0] would throw, so nothing is recorded.
            if (ids.length > 0) shown.add(frameOf(getViewFor(ids[0])));
        }

        /**
         * Robolectric calls resetter methods of configured shadows between tests, so frames from
         * one test never reach another test's assertions on shown.
         */
        @Resetter
        public static void resetShown() {
            shown.clear();
        }
    }

    /** Records each package killed and takes its process out of the running list. */
    @Implements(ActivityManager.class)
    public static class ShadowHostActivityManager extends ShadowActivityManager {
        /**
         * Package names in the order they were killed; a package killed twice appears twice.
         */
        public static final List<String> killed = new ArrayList<>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            // Removal works on a fresh ArrayList, so the list the shadow returned is never
            // modified in place.
            List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<>(getRunningAppProcesses());
            // Only exact name matches go, so a process named like "pkg:remote" stays when "pkg" is
            // killed.
            left.removeIf(process -> process.processName.equals(packageName));
            // Replacing the process list means later listings by the app no longer see the killed
            // package.
            setProcesses(left);
        }

        @Resetter
        public static void resetKilled() {
            killed.clear();
        }
    }

    /** The resource name, or else the Uri, of the frame that a widget's image shows. */
    public static String frameOf(View widget) {
        // The frame is set either from a resource or from a uri, so both private fields of the
        // ImageView are read by reflection.
        ImageView image = widget.findViewById(R.id.TaskStalker_Widget_AnimationView);
        // mResource stays 0 when the frame came from a uri.
        int resId = ReflectionHelpers.getField(image, "mResource");
        // A resource gives its entry name, such as "skin_moon_3"; otherwise this gives the uri's
        // string form, which is "null" when no uri was set either.
        return resId != 0 ? widget.getResources().getResourceEntryName(resId)
                : String.valueOf(ReflectionHelpers.<Object>getField(image, "mUri"));
    }

    /** Gives a package a launcher activity, labelled with the last part of its name. */
    public static void addLauncher(Context context, String packageName) {
        // Registers a MAIN/LAUNCHER resolve entry, so package manager queries for launchable apps
        // return this package.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = new ApplicationInfo();
        // "com.example.game" is labelled "game"; with no dot, lastIndexOf gives -1 and the whole
        // name is used.
        launcher.activityInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** Runs the animation threads that a service start launched, to their end. */
    public static void awaitAnimation() throws InterruptedException {
        // Joins every live WidgetAnimationThread and blocks until each ends. Threads started after
        // this scan are missed, so call it only once the service start that launches them has
        // returned.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof WidgetAnimationThread) thread.join();
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private final AppPreferences preferences = new AppPreferences();

    // Reads a comma-separated property: a missing property gives an empty list, and " a, ,b" gives
    // [a, b].
    private static List<String> list(String property) {
        List<String> values = new ArrayList<>();
        for (String value : System.getProperty(property, "").split(",")) {
            if (!value.trim().isEmpty()) values.add(value.trim());
        }
        return values;
    }

    @Test
    public void start() throws Exception {
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        // The app's own process comes first, with its real pid, so the app sees itself as running.
        running.add(new ActivityManager.RunningAppProcessInfo(context.getPackageName(), Process.myPid(), null));
        for (String name : list("running")) {
            // Each named process gets pid 10000 plus its position: the first gets 10001 and the
            // second gets 10002, so the pids stay distinct.
            running.add(new ActivityManager.RunningAppProcessInfo(name, 10000 + running.size(), null));
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(running);
        for (String name : list("launcher")) addLauncher(context, name);
        // A false flag under a package name spares it from killing, as KillAppServiceTest shows
        // for com.example.kept.
        for (String name : list("keep")) preferences.setBoolean(context, name, false);
        if (System.getProperty("skin") != null) preferences.setWidgetSkin(context, System.getProperty("skin"));
        if (System.getProperty("vibrate") != null) {
            preferences.setVibrationOnKill(context, Boolean.parseBoolean(System.getProperty("vibrate")));
        }
        if (System.getProperty("freeMb") != null) {
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            // Converts mebibytes to bytes: freeMb=512 gives 536870912. Without the property, the
            // shadow's default memory info stays.
            memory.availMem = Long.parseLong(System.getProperty("freeMb")) * 1024 * 1024;
            shadowOf(activityManager).setMemoryInfo(memory);
        }

        System.out.println("1. Placing the widget");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int widgetId = widgets.createWidget(Widget.class, R.layout.widget);
        System.out.println("   widget " + widgetId + " shows " + frameOf(widgets.getViewFor(widgetId)));
        // The enable broadcast is what schedules the repeating alarm. If no alarm was scheduled,
        // the next line gives null and the run stops with an exception.
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        Intent alarmIntent = shadowOf(alarm.operation).getSavedIntent();
        // The first delay is measured from the current elapsed realtime, the clock the alarm's
        // trigger time uses.
        System.out.println("   alarm starts " + alarmIntent.getComponent().getShortClassName() + " first in "
                + (alarm.triggerAtTime - SystemClock.elapsedRealtime()) + " ms, then every " + alarm.interval + " ms");

        System.out.println("2. The alarm fires");
        // Starts the service the alarm targets directly instead of waiting for the alarm to
        // trigger.
        runUpdate(alarmIntent);

        System.out.println("3. Tapping the widget");
        // The click runs the image's pending intent, and Robolectric records the service it
        // starts.
        widgets.getViewFor(widgetId).findViewById(R.id.TaskStalker_Widget_AnimationView).performClick();
        Intent tap = shadowOf(context).getNextStartedService();
        // Vibration happens in create(), before any start command, so it is printed before the
        // kill runs.
        ServiceController<? extends Service> kill = Robolectric.buildService(
                Class.forName(tap.getComponent().getClassName()).asSubclass(Service.class), tap).create();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        System.out.println("   vibrated " + shadowOf(vibrator).getMilliseconds() + " ms");
        kill.startCommand(0, 1);
        for (String name : ShadowHostActivityManager.killed) System.out.println("   killed " + name);
        System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        // The interval is written on destroy, so destroy must run before the next line reads it.
        // It only runs when the service stopped itself.
        if (shadowOf(kill.get()).isStoppedBySelf()) kill.destroy();
        System.out.println("   memory interval stored: " + preferences.getMemoryInterval(context));
        // The kill service starts the widget update service. Running that start shows the frames
        // that follow a kill.
        runUpdate(shadowOf(context).getNextStartedService());

        System.out.println("4. Removing the widget");
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // DELETED for the one id reaches onDeleted, and DISABLED cancels the alarm, so 0 alarms
        // should be left.
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        System.out.println("   alarms left: " + shadowOf(alarmManager).getScheduledAlarms().size());
    }

    private void broadcast(Intent intent) {
        // An explicit component makes only the Widget provider receive the broadcast. Idling the
        // main looper delivers it before this returns.
        context.sendBroadcast(intent.setComponent(new ComponentName(context, Widget.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runUpdate(Intent start) throws Exception {
        // Cleared first so that the printout lists only frames from this start.
        ShadowHostWidgetManager.shown.clear();
        // Builds whichever service class the intent names, then creates and starts it once.
        Robolectric.buildService(Class.forName(start.getComponent().getClassName()).asSubclass(Service.class), start)
                .create().startCommand(0, 1);
        awaitAnimation();
        for (String frame : ShadowHostWidgetManager.shown) System.out.println("   widget shows " + frame);
        System.out.println("   level stored: " + preferences.getPastMemory(context));
    }
}
