/*
 * Checks that sendFeedback starts a mailto SENDTO intent with a fixed subject and a body giving
 * the app version, Android release and device model. It also checks that nothing crashes and
 * nothing starts when no activity can handle the intent.
 */
package com.alvotix.stalker.task.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackMailerTest {
    @Test
    public void opensMailComposerWithVersionOsAndDevice() {
        Application context = RuntimeEnvironment.getApplication();
        FeedbackMailer.sendFeedback(context);

        Intent mail = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // NEW_TASK is needed here because the activity is started from the application context
        // rather than from an activity.
        assertTrue((mail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("Task Stalker feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Each body line ends with a newline, including the last, and the release is followed
        // directly by the parenthesized number with no space.
        assertEquals("App version: 1.0\nAndroid version: " + Build.VERSION.RELEASE + "(35)\nDevice: "
                + Build.MODEL + "\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noMailAppDoesNotCrash() {
        Application context = RuntimeEnvironment.getApplication();
        // With activity checking on, Robolectric's startActivity throws when nothing resolves the
        // intent, so the test passes only if sendFeedback handles that failure and no activity is
        // recorded.
        shadowOf(context).checkActivities(true);
        FeedbackMailer.sendFeedback(context);
        assertNull(shadowOf(context).getNextStartedActivity());
    }
}
