/*
 * Checks the default each getter gives on fresh storage: past memory 1, interval 12, vibration on,
 * skin skin_androboy, and per-package flag true. It also checks that values written through one
 * AppPreferences are read back by another instance.
 */
package com.alvotix.stalker.task.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void eachPreferenceHasItsDefaultAndKeepsItsValue() {
        AppPreferences preferences = new AppPreferences();
        assertEquals(1, preferences.getPastMemory(context));
        assertEquals(12, preferences.getMemoryInterval(context));
        assertEquals(true, preferences.isVibrationOnKill(context));
        assertEquals("skin_androboy", preferences.getWidgetSkin(context));
        // A package name never set reads as true, so every package starts out unflagged.
        assertEquals(true, preferences.getBoolean(context, "com.example.mail"));

        preferences.setPastMemory(context, 5);
        preferences.setMemoryInterval(context, 9);
        preferences.setVibrationOnKill(context, false);
        preferences.setWidgetSkin(context, "skin_cell");
        preferences.setBoolean(context, "com.example.mail", false);

        // Reading through a separate instance shows the values live in storage, not in fields of
        // the object that wrote them.
        AppPreferences later = new AppPreferences();
        assertEquals(5, later.getPastMemory(context));
        assertEquals(9, later.getMemoryInterval(context));
        assertEquals(false, later.isVibrationOnKill(context));
        assertEquals("skin_cell", later.getWidgetSkin(context));
        assertEquals(false, later.getBoolean(context, "com.example.mail"));
    }
}
