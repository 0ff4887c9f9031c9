/*
 * Asks NotificationManagerCompat whether notifications are enabled for this app.
 */
package com.jd.push.common.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the user lets this app show notifications.
 */
public final class NotificationUtil {
    public static boolean isNotificationOpen(Context context) {
        try {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Throwable t) {
            PushLog.e(t);
            // On error the check reports notifications as on, so a failed check never reads as
            // turned off.
            return true;
        }
    }

    private NotificationUtil() {
    }
}
