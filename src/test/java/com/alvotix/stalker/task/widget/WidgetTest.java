/*
 * Checks the Widget provider. A new widget shows the default frame, an update shows the stored
 * level in the stored skin, and a tap starts KillAppService. An enable schedules a 30 s repeating
 * alarm that starts WidgetUpdateService, a delete passes the single id to onDeleted, and a disable
 * cancels the alarm.
 */
package com.alvotix.stalker.task.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alvotix.stalker.task.HomeScreen;
import com.alvotix.stalker.task.R;
import com.alvotix.stalker.task.common.AppPreferences;
import com.alvotix.stalker.task.common.KillAppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void updateShowsStoredFrameOfSkinAndTapStartsKill() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(Widget.class, R.layout.widget);
        // A new widget shows frame 1 of the default skin, matching the default level 1 and skin
        // skin_androboy.
        assertEquals("skin_androboy_1", HomeScreen.frameOf(widgets.getViewFor(id)));

        new AppPreferences().setPastMemory(context, 4);
        new AppPreferences().setWidgetSkin(context, "skin_moon");
        // Calls onReceive directly with the ids extra, so the update runs synchronously without a
        // broadcast.
        widgets.getAppWidgetProviderFor(id).onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // The frame name combines stored skin and level: skin_moon with level 4 gives skin_moon_4.
        assertEquals("skin_moon_4", HomeScreen.frameOf(widgets.getViewFor(id)));

        // The click runs the image's pending intent, which starts the kill service rather than an
        // update.
        widgets.getViewFor(id).findViewById(R.id.TaskStalker_Widget_AnimationView).performClick();
        assertEquals(new ComponentName(context, KillAppService.class),
                shadowOf(context).getNextStartedService().getComponent());
    }

    @Test
    public void enabledSetsRepeatingAlarmDeletedReachesOnDeletedDisabledCancels() {
        // A one-slot array lets the anonymous subclass record the ids, since a lambda or inner
        // class can only capture effectively final variables.
        final int[][] deleted = new int[1][];
        Widget widget = new Widget() {
            @Override
            public void onDeleted(Context context, int[] appWidgetIds) {
                deleted[0] = appWidgetIds;
            }
        };
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        widget.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The alarm repeats every 30000 ms and its saved intent names WidgetUpdateService.
        assertEquals(30000, alarm.interval);
        assertEquals(new ComponentName(context, WidgetUpdateService.class),
                shadowOf(alarm.operation).getSavedIntent().getComponent());

        // DELETED carries a single id under EXTRA_APPWIDGET_ID, yet onDeleted receives it wrapped
        // in an array, {7}.
        widget.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        assertArrayEquals(new int[] {7}, deleted[0]);

        widget.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // Disabling removes the only scheduled alarm, leaving none.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
