/*
 * Reads and writes settings in two stores. Past memory and per-package booleans go to the private
 * "TASKSTALKER_PREFERENCES" file, while memory interval, vibration and widget skin go to the
 * default shared preferences. Every method opens its store anew, and each setter commits before
 * returning. A key only matches when it is read from the same store it was written to.
 */
package com.alvotix.stalker.task.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the application's preferences.
 *
 */
public class AppPreferences {

    public int getPastMemory(Context ctx)
    {
        SharedPreferences settings = ctx.getSharedPreferences("TASKSTALKER_PREFERENCES", Context.MODE_PRIVATE);
        // Returns 1 until setPastMemory has stored a value.
        return settings.getInt("PAST_MEMORY", 1);
    }

    public void setMemoryInterval(Context ctx, int value)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("TASKSTALKER_MEMORY_INTERVAL", value);
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }

    public void setBoolean(Context ctx, String propertyName, boolean value)
    {
        SharedPreferences settings = ctx.getSharedPreferences("TASKSTALKER_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(propertyName, value);
        editor.commit();
    }

    public void setVibrationOnKill(Context ctx, boolean value)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("PREFERENCE_VIBRATION_ON_KILL", value);

        editor.commit();
    }

    public boolean getBoolean(Context ctx, String propertyName)
    {
        SharedPreferences settings = ctx.getSharedPreferences("TASKSTALKER_PREFERENCES", Context.MODE_PRIVATE);
        // Unset keys read as true; KillAppService passes package names as keys, so a package
        // counts as selected until its flag is stored as false.
        return settings.getBoolean(propertyName, true);
    }

    public String getWidgetSkin(Context ctx)
    {
        SkinManager skinManager = new SkinManager(ctx);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Builds a full SkinManager, including its ten built-in SkinItems, on each call just to
        // get the default name when no skin is stored.
        return pref.getString("PREFERENCE_WIDGET_SKIN", skinManager.getDefaultSkin());
    }

    public void setPastMemory(Context ctx, int value)
    {
        SharedPreferences settings = ctx.getSharedPreferences("TASKSTALKER_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("PAST_MEMORY", value);
        editor.commit();
    }

    public void setWidgetSkin(Context ctx, String skin)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("PREFERENCE_WIDGET_SKIN", skin);
        editor.commit();
    }

    public int getMemoryInterval(Context ctx)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Returns 12 until KillAppService.onDestroy stores a value computed from memory use.
        return settings.getInt("TASKSTALKER_MEMORY_INTERVAL", 12);
    }

    public boolean isVibrationOnKill(Context ctx)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Defaults to true, so the kill service vibrates unless this was turned off.
        return settings.getBoolean("PREFERENCE_VIBRATION_ON_KILL", true);
    }
}
