package com.alvotix.stalker.task.common.monitor;

/**
 * Holds the values generated from the 'top' command for one process: memory usage, CPU
 * percentage and process id.
 */
public class ProcessStats {
    private int pid;
    /**
     * The monitor that created this entry, set once.
     */
    final CpuMonitor monitor;
    private float memory;
    private int cpuPercent;

    /**
     * Default constructor to be used for Process class - required data outlined below.
     *
     * @param monitor is the monitor that generated this process instance.
     * @param memUse is the memory used by this process.
     * @param cpuUse is the amount of cpu time being used.
     * @param pid is the process id.
     */
    public ProcessStats(CpuMonitor monitor, float memUse, int cpuUse, int pid) {
        // Set given data to fields.
        this.monitor = monitor;
        // Memory is in the units parseMemory returns: the top value divided by 1024, truncated to
        // two decimals.
        memory = memUse;
        cpuPercent = cpuUse;
        this.pid = pid;
    }
}
