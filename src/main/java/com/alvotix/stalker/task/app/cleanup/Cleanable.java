/*
 * Cleanup action that the application queues and runs at termination.
 */
package com.alvotix.stalker.task.app.cleanup;

public interface Cleanable {
    void run();
}
