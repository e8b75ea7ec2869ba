/*
 * Reports device memory in kilobytes and maps how much is in use to a widget level from 1 to 6.
 * Total memory comes from /proc/meminfo and available memory from ActivityManager, so
 * getUsedMemory and getUsedPercent subtract values in the same unit. The constructor's Context is
 * used only for the ActivityManager lookup.
 */
package com.alvotix.stalker.task.common.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class MemoryMonitor {

    long lastTotalMemory;
    long lastUsedMemory;

    float lastUsage;

    private android.content.Context context;

    public MemoryMonitor(android.content.Context cont) {
        lastTotalMemory = 0;
        lastUsedMemory = 0;
        lastUsage = 0;
        context = cont;
    }

    // Counts down from level 6 while the threshold, lowered by stepSize each step, stays at or
    // above the used memory percentage.
    public int computeLevel(long freeMemory, long totalMemory, int stepSize) {
        long usedMemory = totalMemory - freeMemory;
        // Example: free 1000, total 4000, step 10 gives 75% used; threshold goes 100, 90, 80 while
        // level drops 6, 5, 4, 3, then 70 < 75 stops at 3. Result is 1 to 6, higher for more use. A
        // total of zero throws ArithmeticException.
        int usedMemoryPercent = (int) ((usedMemory * 100) / totalMemory);
        int maxLevel = 6;
        int threshold = 100;
        int level = maxLevel;
        for (; level > 1; level--) {
            if (threshold >= usedMemoryPercent) {
                threshold = threshold - stepSize;
            } else {
                break;
            }
        }
        Log.w("DeviceInfo", "Average Memory : " + usedMemoryPercent + ", Level " + level);
        return level;
    }

    /**
     * Used memory in kB, computed as total minus available; each call reads both sources again.
     */
    public long getUsedMemory() {
        return getTotalMemory() - getAvailableMemory();
    }

    /**
     * Example: a total of 4000000 kB and 1000000 kB available give 3000000 * 100 / 4000000 = 75.
     * Integer division drops any fraction.
     */
    public int getUsedPercent() {
        long totalMem = getTotalMemory();
        long usedMem = totalMem - getAvailableMemory();
        return (int)(usedMem * 100 / totalMem);
    }

    public long getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // availMem is in bytes, so dividing by 1024 gives kB, the same unit getTotalMemory
        // returns.
        return memoryInfo.availMem / 1024;
    }

    public long getTotalMemory() {
        String path = "/proc/meminfo";
        String line;
        String[] parts = null;
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(path)), 1000);
            // Only the first line is read, which in /proc/meminfo is the MemTotal entry.
            line = reader.readLine();

            reader.close();
            parts = line.split(":");

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The text after the colon ends in " kB", so cutting the last three characters leaves the
        // number: "MemTotal: 3912000 kB" yields 3912000.
        StringBuffer memory = new StringBuffer(parts[1].trim());
        return Long.parseLong(memory.substring(0, memory.length() - 3));
    }
}
