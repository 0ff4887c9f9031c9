/*
 * Exercises the notification-permission prompt with notifications turned off. The dialog text is a
 * prefix plus one of two config suffixes, and a cancelled prompt is not shown again within the
 * interval. Confirming asks the system for POST_NOTIFICATIONS, but when a refusal was stored
 * earlier it opens the app's notification settings page instead.
 */
package com.jd.push.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.jd.push.common.util.PushSPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The notification permission prompt. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionManagerTest {
    private Activity activity;

    @Before
    public void notificationsOff() {
        // Both tests start with notifications disabled, the state in which
        // requestNotificationPermission is expected to return true and show the dialog.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .setNotificationsEnabled(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PermissionDialog show(long interval) {
        // The main looper is idled before reading the latest dialog, so a dialog posted to it has
        // appeared by then.
        assertTrue(NotificationPermissionManager.with(activity).setContentPrefix("Allow? ").setInterval(interval)
                .requestNotificationPermission());
        ShadowLooper.idleMainLooper();
        return (PermissionDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void dialogIsThrottledAndConfirmShowsTheSystemPrompt() {
        PermissionDialog dialog = show(60_000);
        assertTrue(dialog.isShowing());
        assertEquals("Allow? " + dialog.config.requestPermissionSuffix, text(dialog, R.id.request_permission_content));
        assertEquals(activity.getString(R.string.jdpush_request_permission_agree),
                text(dialog, R.id.notification_permission_confirm));

        dialog.findViewById(R.id.notification_permission_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse("within the interval", NotificationPermissionManager.with(activity).setInterval(60_000)
                .requestNotificationPermission());

        // Moving the stored last-request time back to 1 ms after the epoch makes the interval look
        // long past, so the next request shows the dialog again.
        PushSPUtil.putLong(activity, "lastRequestNotificationPermissionTime", 1L);
        dialog = show(60_000);
        dialog.findViewById(R.id.notification_permission_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aStoredRefusalLeadsToTheSettingsPage() {
        // Storing a refusal is expected to set the "rejected" flag, which switches the dialog to
        // the settings suffix.
        NotificationPermissionManager.setRequestNotificationPermissionResult(activity.getApplication(), false);
        assertTrue(PushSPUtil.getBoolean(activity, "rejected", false));

        // An interval of 0 keeps the throttle from blocking this request.
        PermissionDialog dialog = show(0);
        assertEquals("Allow? " + dialog.config.openNotificationSuffix, text(dialog, R.id.request_permission_content));
        dialog.findViewById(R.id.notification_permission_confirm).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The settings intent names the app through the APP_PACKAGE extra.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }
}
