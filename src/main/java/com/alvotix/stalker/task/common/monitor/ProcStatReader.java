/*
 * Reads one process's CPU share and resident memory from the Linux /proc files. The constructor
 * reads system uptime from /proc/uptime once, and readCpuPercent uses that stored value, so a new
 * reader is needed for each fresh measurement. readUsage packs the results into a Position with
 * CPU as x and memory as y, which is how CpuMonitor.fillUsage reads them back.
 */
package com.alvotix.stalker.task.common.monitor;

import com.alvotix.stalker.task.model.Position;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class ProcStatReader {

    /**
     * Seconds since boot, left at 0 when /proc/uptime is empty or cannot be read.
     */
    private float uptime;

    public ProcStatReader() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/uptime"));
            String line = reader.readLine();
            if (line != null) {
                String[] tokens = line.split(" ");
                uptime = Float.parseFloat(tokens[0]);
                reader.close();
                return;
            }
            reader.close();
        } catch (IOException ioe) {
            uptime = 0.0f;
        }
    }

    public Position readUsage(int pid) {
        float cpu = readCpuPercent(pid);
        float memory = readMemoryMb(pid);
        return new Position(cpu, memory);
    }

    // CPU share since the process started, from utime, stime and starttime in /proc/<pid>/stat.
    public float readCpuPercent(int pid) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/stat"));
            String line = reader.readLine();
            reader.close();
            if (line != null) {
                // The name in parentheses may hold spaces, so it is cut down to "()" before the split.
                String[] toks = line.replaceAll("\\(.*\\)", "()").split(" ");

                // After the name is collapsed, indices 13, 14 and 21 are the utime, stime and
                // starttime fields, all counted in clock ticks.
                float utime = Float.parseFloat(toks[13]);
                float stime = Float.parseFloat(toks[14]);
                float starttime = Float.parseFloat(toks[21]);

                // Multiplying uptime by 100 converts seconds to ticks at 100 per second. Example:
                // utime 300, stime 200, uptime 1000 s and starttime 50000 give 500 * 100 / (100000
                // - 50000) = 1.0 percent.
                float temp = (float) (((utime + stime) * 100.0) / ((uptime * 100.0) - starttime));

                // Rounds to two decimal places, so 1.2345 becomes 1.23.
                return Math.round(temp * 100.0f) / 100.0f;
            }
            reader.close();
        } catch (IOException ioe) {
            // A missing stat file, as for a process that has exited, ends up here and reports 0.
            return 0.0f;
        }

        return 0.0f;
    }

    // Resident memory in MB, from the VmRSS line of /proc/<pid>/status.
    public float readMemoryMb(int pid) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/status"));
            String line = reader.readLine();
            while (line != null) {
                if (line.startsWith("VmRSS")) {
                    StringTokenizer tokens = new StringTokenizer(line, " ");
                    tokens.nextToken();
                    // The first token is the "VmRSS:" label and the next one is the size in kB.
                    float memory = Float.parseFloat(tokens.nextToken());
                    reader.close();
                    // Converts kB to MB at two decimals: 51200 kB gives 50.0.
                    return Math.round((memory / 1024.0f) * 100.0f) / 100.0f;
                }
                line = reader.readLine();
            }
            reader.close();
        } catch (IOException e) {
            return 0.0f;
        }
        return 0.0f;
    }
}
