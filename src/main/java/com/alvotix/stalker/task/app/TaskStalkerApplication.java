/*
 * Keeps a queue of Cleanable tasks that other code adds while the app runs, and runs them when the
 * application terminates. onCreate publishes this object in the static field and onTerminate
 * drains the queue and then clears it. Adding and running are both synchronized on the application
 * object, so another thread's add waits until a drain in progress has finished.
 */
package com.alvotix.stalker.task.app;

import android.app.Application;
import android.util.Log;

import com.alvotix.stalker.task.app.cleanup.Cleanable;

import java.util.LinkedList;

/**
 * Application that runs its pending cleanup tasks when it terminates.
 */
public class TaskStalkerApplication extends Application {
    private static volatile TaskStalkerApplication instance = null;
    /**
     * Raw list of Cleanable entries; poll takes from the head, so tasks run in the order they were
     * added.
     */
    private LinkedList pendingTasks = new LinkedList();

    /**
     * Queues a cleanup task to run when the application terminates.
     */
    public synchronized void addPendingTask(Cleanable task) {
        pendingTasks.add(task);
    }

    public synchronized void runPendingTasks() {
        try {
            while (!pendingTasks.isEmpty()) {
                Object obj = pendingTasks.poll();
                // LinkedList accepts null, so a null task added earlier is dropped here instead of
                // being cast and run.
                if (obj == null) continue;
                Cleanable task = (Cleanable) obj;
                try {
                    task.run();
                } catch (Exception e) {
                    // A failing task is logged and the loop goes on, so one bad task does not stop
                    // the ones queued after it.
                    Log.e("TaskStalkerApplication", e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e("TaskStalkerApplication", e.getMessage());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        runPendingTasks();

        instance = null;
    }
}
