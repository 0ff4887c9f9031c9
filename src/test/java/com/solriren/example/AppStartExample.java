/*
 * Prints a walk through the push app's startup, driving the native modules the way the JS side
 * would, against a local PushServer. The steps must run in order. Accepting privacy asks for the
 * push service, starting that service registers a token and logs in, a pushed message then reaches
 * JS and the notification tray, and binding a user stores a pin under that token. Each step waits
 * with waitUntil, which idles the main looper while polling. The finally block stops the
 * connection manager singleton, so its connection does not outlive the run.
 */
package com.solriren.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.solriren.pushlibrary.PushNativeModule;
import com.solriren.pushlibrary.R;
import com.solriren.stubserver.PushServer;
import com.solriren.testing.JsSide;
import com.telvoTia.MyToastModule;
import com.telvoTia.PrivacyModule;
import com.weltetia.jdma.JDMA;
import com.weltetia.jdpush_new.JDSPushService;
import com.weltetia.jdpush_new.connect.ConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app on its host (Robolectric) with the push server stand-in on loopback, and does what the JS side
 * would: accepts the privacy terms, listens for pushes, binds a user, tracks a page. Run it with the command in
 * the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The port, app id and secret come from the app's own resources, so the server listens
        // exactly where the app connects; try-with-resources closes it when the run ends.
        try (PushServer server = new PushServer(app.getResources().getInteger(R.integer.push_long_port),
                app.getResources().getInteger(R.integer.push_app_id), app.getString(R.string.push_app_secret))) {
            System.out.println("app started: " + app.getClass().getName() + ", push server on port " + server.getPort());
            JsSide js = new JsSide(app);
            PrivacyModule privacy = js.module("PrivacyModule");
            // Asked before accepting, so it prints the stored choice from before this run.
            privacy.isAcceptPrivacy(args -> System.out.println("JS: privacy accepted before? " + args[0]));
            privacy.acceptPrivacy(true);
            // the own channel asked for its service: start it as the system would
            Intent service = shadowOf(app).getNextStartedService();
            // startCommand with flags 0 and start id 1.
            Robolectric.buildService(JDSPushService.class, service).create().startCommand(0, 1);
            // Waits until one login is recorded and at least one token is registered.
            waitUntil(() -> server.loggedIn() == 1 && !server.tokens.isEmpty());
            // The first registered token is the key for the pin check further down.
            String token = server.tokens.keySet().iterator().next();
            System.out.println("server: device token registered and logged in: " + token);

            // A frame of type 2005 whose JSON names this app's id and package.
            server.send(2005, "{\"appid\":" + app.getResources().getInteger(R.integer.push_app_id)
                    + ",\"msgId\":\"1\",\"packageName\":\"" + app.getPackageName()
                    + "\",\"title\":\"Hello\",\"payload\":\"from the push server\",\"extras\":{}}");
            // The message reaches JS as a "pushListener" event; names and payloads are parallel
            // lists, so the same index finds its payload.
            waitUntil(() -> js.events.names.contains("pushListener"));
            System.out.println("JS event pushListener: " + js.events.payloads.get(js.events.names.indexOf("pushListener")));
            // Takes the first posted notification, which is the one from this push.
            Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
            System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));

            ((PushNativeModule) js.module("PushNativeModule")).rnCallNative("bindClientId", "user-1");
            // Binding sends the user id to the server, which keeps it in pins under the device
            // token.
            waitUntil(() -> server.pins.containsKey(token));
            System.out.println("server: pin bound: " + server.pins.get(token));

            ((MyToastModule) js.module("MyToast")).trackEvent("trackPage", "home", "from=example");
            // The number of analytics events kept so far, this page view included.
            System.out.println("analytics events kept: " + JDMA.getEvents().size());
        } finally {
            ConnectionManager.Holder.INSTANCE.stop();
        }
    }

    /**
     * Runs up to 1000 rounds of idling the main looper and sleeping 10 ms, roughly 10 s. Idling is
     * needed because work the app posts to the main thread only runs when the looper is driven. A
     * final idle and check follow the loop; if the condition is still false it throws
     * AssertionError.
     */
    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) throw new AssertionError("the app did not get there in 10 s");
    }
}
