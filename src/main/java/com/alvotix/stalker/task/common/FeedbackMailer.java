/*
 * Builds a feedback email from the app version name, the OS release with its API level, and the
 * device model, then sends it through ACTION_SENDTO to a fixed mailto address. If the version
 * lookup fails, the version reads "Unknown". If no app handles the intent, the exception is
 * printed and nothing is shown to the user.
 */
package com.alvotix.stalker.task.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.alvotix.stalker.task.R;

/**
 * The FeedbackMailer utility class for sending email
 *
 */
public class FeedbackMailer {
    public static void sendFeedback(Context context) {

        // Kept as the version when getPackageInfo throws.
        String versionName = "Unknown";

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Each of the three resource format strings is filled with one value and appended in this
        // order.
        String emailBody = "";

        // Get application version
        emailBody += String.format(context.getString(R.string.app_version),
                versionName);

        // Get android version & API version
        emailBody += String.format(context.getString(R.string.os_version),
                Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")");

        // Get android device information
        emailBody += String.format(context.getString(R.string.device),
                Build.MODEL);

        // Mail subject
        String emailSubject = context.getString(R.string.mail_subject);

        String mailTo = "mailto:" + "feedback@mailhost.example";

        Uri uri = Uri.parse(mailTo);
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);

        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

        // Required because the context may not be an Activity, and starting an activity from a
        // non-Activity context needs a new task.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
