package com.alvotix.stalker.task.common.monitor;

import android.app.ActivityManager;
import android.content.Context;

import com.alvotix.stalker.task.model.AppInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class uses the ActivityManager to get a list of the processes currently running in the
 * Android Operating System, leaving out this app's own process.
 */
public class ProcessLister {
    //generate list for processes.
    private ArrayList processes = new ArrayList();

    //reference for getting the running processes.
    private ActivityManager activityManager;
    private android.content.Context context;

    private ActivityManager.RunningAppProcessInfo currentProcess;

    /**
     * default constructor for the ProcessLister class, will use the context passed in.
     *
     * @param cont the context object to be used for the list of processes.
     */
    public ProcessLister(android.content.Context cont) {
        context = cont;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    //method used for listing processes.
    public ArrayList listProcesses() {
        // Each entry is cast to RunningAppProcessInfo; only its name and pid are kept.
        List procInfos = activityManager.getRunningAppProcesses();
        processes = new ArrayList();
        Iterator iter = procInfos.iterator();

        while (iter.hasNext()) {
            currentProcess = (ActivityManager.RunningAppProcessInfo) iter.next();

            // Only an exact, case-insensitive match with the package name is left out; a process
            // named after the package plus a suffix such as ":remote" is still listed.
            if (!currentProcess.processName.equalsIgnoreCase(context.getPackageName())) {
                //create the process instance that represents an entry into the list.
                AppInfo newAppInfo = new AppInfo(currentProcess.processName, currentProcess.pid);

                //place the Application instance into the list.
                processes.add(newAppInfo);
            }
        }

        //return the generated list of processes.
        return processes;
    }
}
