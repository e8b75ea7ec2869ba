/*
 * Plain JUnit tests that read the real /proc of the host, so they need a Linux-like system with a
 * sleep command. They check that refreshProcesses fills the process list with entries linked back
 * to the monitor. They check that fillUsage copies memory and CPU figures from ProcStatReader into
 * an app and adds its CPU to the total. They also check that reading usage opens no lasting file
 * descriptors.
 */
package com.alvotix.stalker.task.common.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvotix.stalker.task.model.AppInfo;

import org.junit.Test;

import java.io.File;

public class CpuMonitorTest {
    @Test
    public void refreshProcessesReadsTopFrame() {
        CpuMonitor monitor = new CpuMonitor();
        monitor.refreshProcesses();
        assertTrue(monitor.processes.size() > 1);
        assertEquals(monitor, ((ProcessStats) monitor.processes.get(0)).monitor);
    }

    @Test
    public void fillUsageSetsMemoryAndCpuFromProcAndAddsCpuToTotal() throws Exception {
        // A real child process gives fillUsage a pid that exists in /proc; finally destroys it
        // even when an assertion fails.
        Process sleep = new ProcessBuilder("sleep", "30").start();
        try {
            // Gives the new process time to appear in /proc before it is read.
            Thread.sleep(300);
            int pid = (int) sleep.pid();
            AppInfo app = new AppInfo("sleep", pid);
            CpuMonitor monitor = new CpuMonitor();
            monitor.fillUsage(app);

            ProcStatReader reader = new ProcStatReader();
            assertTrue(app.getMemoryUsage() > 0);
            // The expected figures come from a separate ProcStatReader, and delta 0 demands exact
            // equality.
            assertEquals(reader.readMemoryMb(pid), app.getMemoryUsage(), 0);
            assertEquals(reader.readCpuPercent(pid), app.getCpuUsage(), 0);
            // On a fresh monitor, with one app filled, the running CPU total equals that app's CPU
            // figure.
            assertEquals(app.getCpuUsage(), monitor.getTotalCpu(), 0);
        } finally {
            sleep.destroy();
        }
    }

    @Test
    public void readersCloseTheirProcFiles() {
        int pid = (int) ProcessHandle.current().pid();
        // A warm-up read comes before the count, so anything opened once and kept by the first
        // read is not counted as a leak.
        new ProcStatReader().readUsage(pid);
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            new ProcStatReader().readUsage(pid);
        }
        // An unchanged descriptor count after 20 reads means each read closes the files it opened.
        assertEquals(open, new File("/proc/self/fd").list().length);
    }
}
