/*
 * Checks that onTerminate runs each queued task once, in queue order, and carries on past a task
 * that throws.
 */
package com.alvotix.stalker.task.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskStalkerApplicationTest {
    @Test
    public void terminateRunsQueuedTasksInOrderPastOneThatThrows() {
        TaskStalkerApplication application = (TaskStalkerApplication) RuntimeEnvironment.getApplication();
        List<String> ran = new ArrayList<>();
        // This task records itself and then throws, so "second" is only recorded if the exception
        // does not stop the queue.
        application.addPendingTask(() -> {
            ran.add("first");
            throw new IllegalStateException("first fails");
        });
        application.addPendingTask(() -> ran.add("second"));

        application.onTerminate();
        // Calling onTerminate a second time would add entries again if tasks were kept after
        // running. The two-entry assertion rules that out.
        application.onTerminate();

        assertEquals(Arrays.asList("first", "second"), ran);
    }
}
