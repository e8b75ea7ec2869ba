package com.alvotix.stalker.task.common.monitor;

import com.alvotix.stalker.task.model.AppInfo;
import com.alvotix.stalker.task.model.Position;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * This class will utilize the 'top' command and basically get us the stats similar that of a top
 * shell command. It runs and parses the command itself, parses out the data and keeps the
 * relevant process info in a list.
 */
public class CpuMonitor {

    //string buffer will be used to parse the data we get when the top command is run.
    StringBuffer buffer;

    //the list of process stats filled by refreshProcesses.
    ArrayList processes;

    //will be used to run processes.
    Runtime runtime = Runtime.getRuntime();
    Process topProcess;

    //keep a record of the total cpu being used.
    private float totalCpu;

    /**
     * private helper method meant to parse out the memory string in the 6th column of the top
     * shell command.
     *
     * @param str the data pulled from the top command that represents the memory usage of the
     * given process.
     *
     * @return a float representation of the above limited data.
     */
    private float parseMemory(String str) {
        buffer = new StringBuffer(str);
        // Drops the last character (the unit suffix), divides by 1024 and truncates to two
        // decimals, e.g. "1000K" gives 0.97 and "20480K" gives 20.0.
        return (((int) ((Float.parseFloat(buffer.substring(0, buffer.length() - 1)) / 1024) * 100))
                / 100f);
    }

    /**
     * private helper method meant to parse out the CPU percentage value from the second
     * column in the top shell command.
     *
     * @param str the representation of the data pulled from the top command, representing
     * CPU percentage.
     *
     * @return the about data in int format, to represent the CPU percentage value as an integer.
     */
    private int parsePercent(String str) {
        buffer = new StringBuffer(str);
        // Drops the trailing '%', so "12%" gives 12; anything else left over throws
        // NumberFormatException.
        return Integer.parseInt(buffer.substring(0, buffer.length() - 1));
    }

    /**
     * This method will be used to refresh the processes currently in the arraylist.
     */
    public void refreshProcesses() {
        // The list is replaced on every refresh, so earlier results are gone even if the command
        // then fails.
        processes = new ArrayList();

        try {
            topProcess = runtime.exec("top -n 1");
            final InputStream is = topProcess.getInputStream();
            final InputStreamReader ir = new InputStreamReader(is);
            final BufferedReader br = new BufferedReader(ir);

            String line = "";
            while ((line = br.readLine()) != null) {
                String[] columns = line.trim().split("[ ]+");
                // Only rows with exactly nine columns count as process rows, and the header row is
                // the one whose first column is "PID".
                if (columns.length == 9) {
                    if (!columns[0].equalsIgnoreCase("PID")) {
                        // Column order assumed: pid at 0, CPU percent at 1, memory at 5.
                        ProcessStats info = new ProcessStats(this, parseMemory(columns[5]),
                                parsePercent(columns[1]), Integer.parseInt(columns[0]));
                        processes.add(info);
                    }
                }
            }
            topProcess.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (java.lang.NumberFormatException e) {
            // A bad number ends the whole read; rows added before it stay in the list.
            e.printStackTrace();
        }
    }

    /**
     * sets the total cpu
     *
     * @param total the total cpu
     */
    public void setTotalCpu(float total) {
        totalCpu = total;
    }

    /**
     * Fill in the cpu and memory usage for a process by reading the proc file.
     *
     * @param process to update
     */
    public void fillUsage(AppInfo process) {
        // A new reader is made per call, so uptime is read fresh each time.
        ProcStatReader reader = new ProcStatReader();
        Position memCpu = reader.readUsage(process.getPid());
        process.setMemoryUsage(memCpu.getY());
        process.setCpuUsage(memCpu.getX());

        // The total keeps growing across calls until setTotalCpu replaces it.
        totalCpu += memCpu.getX();
        setTotalCpu(totalCpu);
    }

    /**
     * gets the total cpu
     *
     * @return the total cpu
     */
    public float getTotalCpu() {
        return totalCpu;
    }

}
