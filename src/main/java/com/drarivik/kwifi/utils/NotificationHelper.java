/*
 * Cancels a tagged notification and collapses the status bar, each choosing its call by the
 * running API level.
 */
package com.drarivik.kwifi.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public final class NotificationHelper {
    @TargetApi(Build.VERSION_CODES.ECLAIR)
	public static void cancelNotification(Context context, String tag) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 5 on, the notification is cancelled by tag with id 0, so it must have been
        // posted with that tag and id 0; older releases use the tag's hashCode as the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            mNotificationManager.cancel(tag, 0);
        else
            mNotificationManager.cancel(tag.hashCode());

    }

    @SuppressLint("NewApi")
	public static void collapseStatusBar(Context context) {
        try {
            // The status bar service is reached by reflection: its method is called collapse up to
            // API 16 and collapsePanels after; any failure, such as a missing method, is only
            // printed.
            Object statusBarService = context.getSystemService("statusbar");
            Method method;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
                method = statusBarService.getClass().getMethod("collapse");
            else
                method = statusBarService.getClass().getMethod("collapsePanels");
            method.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
