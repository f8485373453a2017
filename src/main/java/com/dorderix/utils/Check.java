/*
 * Holds static helpers that check whether a package is installed, launch a package, post or cancel
 * the app's single ongoing notification, and set the light typeface on text views. The
 * notification always uses one fixed id, so each post replaces the previous one and a cancel
 * removes it.
 */
package com.dorderix.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.widget.TextView;

import com.dorderix.callblocker.R;
import com.dorderix.callblocker.screen.InitActivity;

public class Check {
    /**
     * Shared by notify and cancel, so there is never more than one of these notifications.
     */
    private static final int NOTIFICATION_ID = 1;

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Flags 0 ask for no extra package details; a missing package throws
            // NameNotFoundException, which gives false below.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Launches that app, when it has a launcher screen.
     */
    public static void openPackageName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Posts the app's ongoing status notification, which opens InitActivity, or with show false
     * cancels it. The second flag is false at every call and changes nothing.
     */
    public static void notification(boolean show, boolean alert, Context context, String title, String content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!show) {
            // Cancels by the fixed id and returns before any notification is built.
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and updates it, rather
        // than making a new one on each post.
        PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(context, InitActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // setOngoing keeps the notification from being swiped away, so only a call with show false
        // removes it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(true)
                .setContentIntent(intent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void setTypefaceLight(TextView... textViews) {
        for (TextView textView : textViews) {
            // Sets the same shared typeface on each view; with no views passed, nothing happens.
            textView.setTypeface(PaddyApplication.MY_TYPEFACE_LIGHT);
        }
    }
}
