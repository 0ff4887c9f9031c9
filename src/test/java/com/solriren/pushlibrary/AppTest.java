/*
 * Tests the push app as the manifest starts it, calling its native modules by their JS names
 * against a local PushServer on the port the app's resources name. setUp opens the server and
 * resets shared statics, meaning the stored privacy choice and the analytics tracker. It then runs
 * onCreate again and clears the service starts that both runs recorded, so each test begins with
 * no consent. Most tests call acceptAndConnect first to get a registered, logged-in device token.
 * push sends one message and waits for the JS event, and waitFor drives the main looper while
 * polling. tearDown stops the connection singleton, drops queued pool work and resets the debug
 * flag, so nothing carries into the next test.
 */
package com.solriren.pushlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.jd.push.JDPushManager;
import com.jd.push.common.util.SingleThreadPool;
import com.solriren.stubserver.PushServer;
import com.solriren.testing.JsSide;
import com.solriren.testing.RecordingEmitter;
import com.telvoTia.JDMATracker;
import com.telvoTia.MyToastModule;
import com.telvoTia.PrivacyModule;
import com.telvoTia.SharePreferenceUtil;
import com.weltetia.jdma.JDMA;
import com.weltetia.jdma.minterface.ClickInterfaceParam;
import com.weltetia.jdma.minterface.ExposureInterfaceParam;
import com.weltetia.jdma.minterface.PvInterfaceParam;
import com.weltetia.jdpush_new.JDSPushService;
import com.weltetia.jdpush_new.connect.ConnectionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The app as the manifest starts it, its native modules taken from its React Native host and called by their JS
 * names, against the push server stand-in on the port the app's settings name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The application Robolectric builds from the manifest; onCreate has already run once before
     * setUp.
     */
    private BaseApplication app;
    private PushServer server;
    /**
     * Looks up native modules by their JS names; its events field is the recorder kept in js.
     */
    private JsSide jsSide;
    private RecordingEmitter js;

    @Before
    public void setUp() throws Exception {
        // The cast holds because the manifest's application class is BaseApplication.
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Opened before onCreate runs again, so the server is listening by the time registration
        // connects.
        server = new PushServer(app.getResources().getInteger(R.integer.push_long_port),
                app.getResources().getInteger(R.integer.push_app_id), app.getString(R.string.push_app_secret));
        jsSide = new JsSide(app);
        js = jsSide.events;
        // statics outlive Robolectric's per-test application: start again with no privacy choice stored
        SharePreferenceUtil.getInstance(app).remove("isAcceptPrivacy");
        // Clears the tracker singleton so the onCreate below initialises it afresh.
        JDMATracker.destroy();
        // Runs startup again, now with no stored consent, so push must stay unregistered.
        app.onCreate();
        // Drops the service starts from both onCreate runs, so startRequestedService sees only
        // later requests.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the connection first so it cannot reconnect while the server closes below.
        ConnectionManager.Holder.INSTANCE.stop();
        // Pending tasks in the shared pool would otherwise run during the next test.
        SingleThreadPool.getInstance().getExecutor().getQueue().clear();
        // Set by the notification test; left on, it would make later pushes show toasts.
        PushEventEmitter.getInstance().setIsDebug(false);
        server.close();
    }

    private <T extends NativeModule> T module(String jsName) {
        return jsSide.module(jsName);
    }

    /**
     * Fails after 10 s; each round idles the main looper and then sleeps 10 ms. The final idle
     * runs main-thread work posted just as the condition became true.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Starts the service that push registration asked for, as the system would. */
    private boolean startRequestedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) return false;
        assertEquals(JDSPushService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(JDSPushService.class, intent).create().startCommand(0, 1);
        return true;
    }

    /** The user accepts the privacy terms on the JS side; waits until the device is registered and logged in. */
    private String acceptAndConnect() throws Exception {
        ((PrivacyModule) module("PrivacyModule")).acceptPrivacy(true);
        assertTrue(startRequestedService());
        // Exactly one token and one login, so a duplicate registration fails here.
        waitFor("token and login", () -> server.tokens.size() == 1 && server.loggedIn() == 1);
        // The one registered token, the key for later pin and registration checks.
        return server.tokens.keySet().iterator().next();
    }

    /**
     * The message carries echo "e-" and flowId "f-" prefixed to msgId, which the open report test
     * reads back. It is sent as a frame of type 2005. The wait returns as soon as any pushListener
     * event exists, so on a second push it returns at once and the caller must wait itself.
     */
    private String push(String msgId, String bannerUrl) throws Exception {
        String message = new JSONObject().put("appid", app.getResources().getInteger(R.integer.push_app_id))
                .put("msgId", msgId).put("echo", "e-" + msgId).put("flowId", "f-" + msgId)
                .put("packageName", app.getPackageName()).put("title", "Hello").put("payload", "World")
                .put("extras", new JSONObject().put("bannerUrl", bannerUrl).put("landPageUrl", "https://example.org/p"))
                .toString();
        server.send(2005, message);
        waitFor("pushListener", () -> js.names.contains("pushListener"));
        return message;
    }

    @Test
    public void startInitialisesPushAndAnalyticsAndRegistersOnlyWithConsent() throws Exception {
        // Startup creates the notification channel and sets up the SDK with AppPushReceiver as its
        // callback before any consent.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("push_channel_id"));
        assertTrue(JDPushManager.isInitializedSdk() && JDPushManager.getCallback() instanceof AppPushReceiver);
        assertFalse(JDPushManager.isRegistered());
        // With no consent, no service was requested.
        assertFalse(startRequestedService());
        JDMATracker.getInstance().trackClickEvent("started", "");
        // Analytics works without consent; the click just tracked is the only event kept.
        assertEquals(1, JDMA.getEvents().size());

        // Stores consent directly and reruns startup, which must now register and request the
        // service.
        SharePreferenceUtil.getInstance(app).putBoolean("isAcceptPrivacy", true);
        app.onCreate();
        assertTrue(JDPushManager.isRegistered());
        assertTrue(startRequestedService());
        waitFor("token at the server", () -> server.tokens.size() == 1);
    }

    @Test
    public void privacyModuleStoresTheChoiceAndRegistersOnlyOnAcceptance() throws Exception {
        PrivacyModule privacy = module("PrivacyModule");
        List<Object> answers = new ArrayList<>();
        // Each query reports the stored choice at call time: before any choice, after a refusal,
        // and after acceptance, giving false, false and true.
        privacy.isAcceptPrivacy(args -> answers.add(args[0]));
        privacy.acceptPrivacy(false);
        privacy.isAcceptPrivacy(args -> answers.add(args[0]));
        assertFalse(JDPushManager.isRegistered());
        assertFalse(startRequestedService());

        String token = acceptAndConnect();
        privacy.isAcceptPrivacy(args -> answers.add(args[0]));
        assertEquals(List.of(false, false, true), answers);
        // The token registration carries deviceTokenSrc 7.
        assertEquals(7, server.tokens.get(token).getInt("deviceTokenSrc"));
    }

    @Test
    public void aPushMessageBecomesANotificationWithItsBannerAndAJsEventAndADebugToast() throws Exception {
        acceptAndConnect();
        // With the debug flag on, each push also shows a toast of "message->" followed by the raw
        // message.
        PushEventEmitter.getInstance().setIsDebug(true);
        File banner = new File(app.getCacheDir(), "banner.png");
        // An 8 by 4 PNG in the cache dir, so bannerUrl is a local file path.
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", banner);
        String message = push("m1", banner.getPath());

        // JS receives the message string exactly as sent.
        assertEquals(message, js.payloads.get(js.names.indexOf("pushListener")));
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("World", n.extras.getString(Notification.EXTRA_TEXT));
        // The landPageUrl from extras lands in the notification's extras under "link".
        assertEquals("https://example.org/p", n.extras.getString("link"));
        assertEquals("message->" + message, ShadowToast.getTextOfLatestToast());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The banner loads asynchronously and the notification is updated with EXTRA_PICTURE only
        // later, hence the wait.
        waitFor("the banner", () -> shadowOf(nm).getAllNotifications().get(0).extras.get(Notification.EXTRA_PICTURE) != null);
    }

    @Test
    public void tappingTheOlderOfTwoNotificationsReportsItsOpenAndRemovesOnlyIt() throws Exception {
        acceptAndConnect();
        push("a-1", "");
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Captured before the second push, so it stays the older notification.
        Notification older = shadowOf(nm).getAllNotifications().get(0);
        push("b-2", "");
        // push's own wait returned at once because pushListener was already recorded, so the
        // second notification is awaited here.
        waitFor("second notification", () -> shadowOf(nm).getAllNotifications().size() == 2);
        // Sending the content intent stands for the user tapping the notification.
        older.contentIntent.send();
        // Tapping sends a 1007 frame naming the tapped message's msgId and flowId.
        waitFor("open report", () -> server.frames(1007).size() == 1);

        assertEquals("a-1", server.frames(1007).get(0).getString("msgId"));
        assertEquals("f-a-1", server.frames(1007).get(0).getString("flowId"));
        List<Notification> left = shadowOf(nm).getAllNotifications();
        assertEquals(1, left.size());
        // The one left is not the tapped one, so only the older notification was removed.
        assertNotSame(older, left.get(0));
        // The tap also starts BaseActivity.
        assertEquals(BaseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushModuleBindsUnbindsAndClears() throws Exception {
        String token = acceptAndConnect();
        PushNativeModule pushModule = module("PushNativeModule");
        pushModule.rnCallNative("bindClientId", "user-1");
        // The server keeps bound pins under the device token.
        waitFor("bound", () -> "user-1".equals(server.pins.get(token)));
        pushModule.rnCallNative("unBindClientId", "user-1");
        waitFor("unbound", () -> !server.pins.containsKey(token));

        push("m3", "");
        // Waits for the 2006 frame the app sends after the push.
        waitFor("ack", () -> server.frames(2006).size() == 1);
        // Frames counted before the next two calls; neither an unknown method nor
        // clearNotification may send anything to the server.
        int frames = server.received.size();
        pushModule.rnCallNative("noSuchMethod", "x");
        // A null argument is accepted, and every notification is removed.
        pushModule.rnCallNative("clearNotification", null);
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        // Gives any stray frame 200 ms to arrive before the count is compared.
        Thread.sleep(200);
        assertEquals(frames, server.received.size());
    }

    @Test
    public void myToastTracksEventsWithThePinOnlyAfterInit() throws Exception {
        // Sets the static jdAnalytics to null through reflection, so the tracker counts as
        // uninitialised before any event.
        Field instance = JDMATracker.class.getDeclaredField("jdAnalytics");
        instance.setAccessible(true);
        instance.set(null, null);
        MyToastModule toast = module("MyToast");
        // Sent before init, so it is not kept.
        toast.trackEvent("click", "before", "");
        JDMATracker.destroy();
        JDMATracker.getInstance().init(app);
        // The pin set here is attached to every event tracked afterwards.
        JDMATracker.getInstance().setAppUserPin("pin-9");
        toast.trackEvent("trackPage", "page", "p=1");
        toast.trackEvent("click", "button", "c=2");
        toast.trackEvent("exposure", "banner", "e=3");
        // An event type the module does not handle is dropped.
        toast.trackEvent("swipe", "ignored", "");

        List<Object> events = JDMA.getEvents();
        // Only the three events after init, in the order they were tracked; the early click and
        // "swipe" are absent.
        assertEquals(3, events.size());
        PvInterfaceParam pv = (PvInterfaceParam) events.get(0);
        assertEquals("page|p=1|pin-9", pv.page_id + "|" + pv.page_param + "|" + pv.pin);
        ClickInterfaceParam click = (ClickInterfaceParam) events.get(1);
        assertEquals("button|c=2|pin-9", click.event_id + "|" + click.event_param + "|" + click.pin);
        ExposureInterfaceParam exposure = (ExposureInterfaceParam) events.get(2);
        assertEquals("banner|e=3|pin-9", exposure.eventId + "|" + exposure.eventParam + "|" + exposure.pin);
    }
}
