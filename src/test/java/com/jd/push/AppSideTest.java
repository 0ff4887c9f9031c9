/*
 * Robolectric tests of app-facing behaviour built on PushTestBase's app, config, server and wait
 * helpers. They cover clearing notifications together with the launcher badge, resuming the
 * channels when the app returns to the foreground, and MixPushManager's token list, boot flag and
 * resetConnect. The nested BadgeProvider plays a launcher's content provider so that badge updates
 * can be observed.
 */
package com.jd.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.jd.push.common.util.PushSPUtil;
import com.jd.push.lib.MixPushManager;
import com.weltetia.jdpush_new.JDSPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Notifications, badges, back to the foreground, MixPushManager. */
@RunWith(RobolectricTestRunner.class)
public class AppSideTest extends PushTestBase {

    /** A launcher that answers the badge provider. */
    public static final class BadgeProvider extends ContentProvider {
        /**
         * Static so the test can read what the provider instance received; it is cleared at the
         * start of the test that uses it, and copy-on-write allows reads while calls arrive.
         */
        static final List<Bundle> calls = new CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only badge changes are recorded, and every call returns null.
            if ("change_badge".equals(method)) {
                calls.add(extras);
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Returns a fixed type; the remaining overrides do nothing, and the test does not rely
            // on them.
            return "vnd.android.cursor.item/badge";
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void clearNotificationAndBadgeOnAHuaweiLauncher() {
        // Set before init, so the SDK sees this manufacturer and brand from the start.
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowBuild.setBrand("HUAWEI");
        BadgeProvider.calls.clear();
        // Registered under the authority the badge calls go to.
        Robolectric.setupContentProvider(BadgeProvider.class, "com.huawei.android.launcher.settings");
        JDPushManager.init(app, config(SECRET), callback);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        nm.notify(1, new Notification());

        JDPushManager.getChannel(3).setBadgeNum(app, 5);
        JDPushManager.clearNotification(app);

        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // Two calls: setBadgeNum sends 5 for this package, and clearNotification then resets the
        // badge to 0.
        assertEquals(2, BadgeProvider.calls.size());
        assertEquals(5, BadgeProvider.calls.get(0).getInt("badgenumber"));
        assertEquals(app.getPackageName(), BadgeProvider.calls.get(0).getString("package"));
        assertEquals(0, BadgeProvider.calls.get(1).getInt("badgenumber"));
    }

    @Test
    public void backToForegroundAfterTwoSecondsResumesTheChannelsOnlyOnceRegistered() throws Exception {
        JDPushManager.init(app, config(SECRET), callback);
        // Moves init 3 s into the past, so the 2-second guard after init does not apply.
        JDPushManager.initTime = System.currentTimeMillis() - 3000;
        // Taking two activities through pause and stop puts the app in the background.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        drainWorker();
        assertNull("no register() (no consent): nothing resumes", shadowOf(app).getNextStartedService());
        assertTrue(server.frames(1001).isEmpty());

        JDPushManager.register();
        shadowOf(app).clearStartedServices();
        // initTime is the present again, so the next return to the foreground falls inside the
        // 2-second guard.
        JDPushManager.initTime = System.currentTimeMillis();
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        assertNull("within 2 s of init: skipped", shadowOf(app).getNextStartedService());

        JDPushManager.initTime = System.currentTimeMillis() - 3000;
        // setup starts and resumes a new activity; that return to the foreground starts
        // JDSPushService.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(JDSPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // the own channel's token was never registered: resuming registers it
        waitFor("register on resume", () -> !server.frames(1001).isEmpty());
    }

    @Test
    public void mixPushManagerTokensBootFlagAndResetConnect() {
        String dt = registerOwnChannel();
        // With only the own channel registered, both calls give its token.
        assertEquals(dt, MixPushManager.getAllTokens(app));
        assertEquals(dt, MixPushManager.getDeviceToken(app));
        ShadowBuild.setManufacturer("Xiaomi");
        PushSPUtil.saveToken(app, 5, "mi-token");
        // The token saved under channel 5 is appended after a comma and, with the manufacturer set
        // just above, becomes the device token.
        assertEquals(dt + ",mi-token", MixPushManager.getAllTokens(app));
        assertEquals("mi-token", MixPushManager.getDeviceToken(app));

        // The boot flag starts false and reads true once it has been set.
        assertFalse(MixPushManager.hasGrantBootAutomatic(app));
        MixPushManager.setGrantBootAutomatic(app, true);
        assertTrue(MixPushManager.hasGrantBootAutomatic(app));

        MixPushManager.resetConnect(app, "pin-1");
        // Finishes when the server has bound pin-1 to this token and has received a second 2001
        // frame.
        waitFor("bind and second login", () -> "pin-1".equals(server.pins.get(dt)) && server.frames(2001).size() == 2);
    }
}
