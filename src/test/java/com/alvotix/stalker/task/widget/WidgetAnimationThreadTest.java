/*
 * Checks that starting WidgetUpdateService animates the widget frame by frame from the stored
 * level to the level computed from free memory, then stores that level. It also checks
 * computeLevel's results for two fixed inputs. ShadowHostWidgetManager is installed so that every
 * frame pushed to the widget is recorded in shown.
 */
package com.alvotix.stalker.task.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.alvotix.stalker.task.HomeScreen;
import com.alvotix.stalker.task.R;
import com.alvotix.stalker.task.common.AppPreferences;
import com.alvotix.stalker.task.common.monitor.MemoryMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HomeScreen.ShadowHostWidgetManager.class})
public class WidgetAnimationThreadTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void serviceStartStepsFrameToMemoryLevelAndStoresIt() throws Exception {
        MemoryMonitor monitor = new MemoryMonitor(context);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Free memory is set to 30 percent of the monitor's total, scaled by 1024.
        memory.availMem = monitor.getTotalMemory() * 1024 * 30 / 100;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // With 12 as the third argument, this memory level gives level 3.
        int target = monitor.computeLevel(monitor.getAvailableMemory(), monitor.getTotalMemory(), 12);
        assertEquals(3, target);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(Widget.class, R.layout.widget);

        Robolectric.buildService(WidgetUpdateService.class).create().startCommand(0, 1);
        HomeScreen.awaitAnimation();

        // Starting from the default stored level 1, the thread shows frame 2 and then frame 3, one
        // update per step, and never re-shows frame 1.
        assertEquals(Arrays.asList("skin_androboy_2", "skin_androboy_3"), HomeScreen.ShadowHostWidgetManager.shown);
        assertEquals("skin_androboy_3", HomeScreen.frameOf(widgets.getViewFor(id)));
        // The level reached is stored, so the next start animates from 3.
        assertEquals(3, new AppPreferences().getPastMemory(context));
    }

    @Test
    public void levelCountsDownWhileThresholdCoversUsedPercent() {
        MemoryMonitor monitor = new MemoryMonitor(context);
        // 1000 free of 4000 gives level 3 with 10 as the third argument, and all memory free gives
        // level 1.
        assertEquals(3, monitor.computeLevel(1000, 4000, 10));
        assertEquals(1, monitor.computeLevel(4000, 4000, 10));
    }
}
