/*
 * Runs KillAppService against a faked process list, launcher set and free-memory level. It checks
 * which packages are killed and in what order, the toast, the follow-up start of
 * WidgetUpdateService, stopSelf, and the interval written on destroy. Vibration on create follows
 * the preference, and repeated ProcessLister calls don't accumulate entries.
 * ShadowHostActivityManager is installed so kills are recorded rather than acted on.
 */
package com.alvotix.stalker.task.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Vibrator;

import com.alvotix.stalker.task.HomeScreen;
import com.alvotix.stalker.task.common.monitor.MemoryMonitor;
import com.alvotix.stalker.task.common.monitor.ProcessLister;
import com.alvotix.stalker.task.widget.WidgetUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HomeScreen.ShadowHostActivityManager.class})
public class KillAppServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    @Test
    public void killsLaunchableUnflaggedAppsButOwnThenStoresIntervalOnDestroy() {
        // Five processes cover each case: the app itself, a process with no launcher, a launchable
        // package flagged false, and two launchable unflagged packages.
        shadowOf(activityManager).setProcesses(Arrays.asList(
                new RunningAppProcessInfo(context.getPackageName(), 1, null),
                new RunningAppProcessInfo("com.example.service", 2, null),
                new RunningAppProcessInfo("com.example.kept", 3, null),
                new RunningAppProcessInfo("com.example.mail", 4, null),
                new RunningAppProcessInfo("com.example.game", 5, null)));
        // The app's own package gets a launcher too, so it survives for being the app itself, not
        // for lacking a launcher.
        for (String name : new String[] {context.getPackageName(), "com.example.kept", "com.example.mail", "com.example.game"}) {
            HomeScreen.addLauncher(context, name);
        }
        new AppPreferences().setBoolean(context, "com.example.kept", false);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Sets available memory to 60 percent of the monitor's total, scaled by 1024. That is the
        // level that leads to the interval 13 checked on destroy.
        memory.availMem = new MemoryMonitor(context).getTotalMemory() * 1024 * 60 / 100;
        shadowOf(activityManager).setMemoryInfo(memory);

        ServiceController<KillAppService> service = Robolectric.buildService(KillAppService.class).create();
        // The 100 ms vibration happens in create(), before any start command.
        assertEquals(100, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        service.startCommand(0, 1);

        // Kills follow the process list order. The no-launcher process, the flagged package and
        // the app itself are absent.
        assertEquals(Arrays.asList("com.example.mail", "com.example.game"), HomeScreen.ShadowHostActivityManager.killed);
        assertEquals("2 apps killed", ShadowToast.getTextOfLatestToast());
        assertEquals(new ComponentName(context, WidgetUpdateService.class),
                shadowOf(context).getNextStartedService().getComponent());
        // The service stops itself after one start, and destroy is run only after that.
        assertEquals(true, shadowOf(service.get()).isStoppedBySelf());

        service.destroy();
        // The interval is written on destroy, changing from the default 12 to 13 for this memory
        // level.
        assertEquals(13, new AppPreferences().getMemoryInterval(context));
    }

    @Test
    public void noVibrationWhenPreferenceOff() {
        new AppPreferences().setVibrationOnKill(context, false);
        Robolectric.buildService(KillAppService.class).create();
        // With the preference off, create() vibrates for 0 ms.
        assertEquals(0, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void listingTwiceListsEachProcessOnce() {
        shadowOf(activityManager).setProcesses(Arrays.asList(new RunningAppProcessInfo("com.example.game", 5, null)));
        ProcessLister lister = new ProcessLister(context);
        lister.listProcesses();
        // A second call still returns one entry for one running process, so earlier results are
        // not appended to.
        assertEquals(1, lister.listProcesses().size());
    }
}
