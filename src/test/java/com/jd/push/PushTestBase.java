/*
 * Shared base for the push tests: each test gets a fresh stub PushServer on a free loopback port,
 * an SDK config aimed at it without SSL, and a Recorder that turns every callback into a
 * searchable text line. Helpers start the push service by hand, wait for the own-channel token,
 * poll conditions while pumping the main looper, and flush the SDK's single worker. stopAll tears
 * down the connection, the worker queue, the static hooks and the server, in that order.
 */
package com.jd.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jd.push.common.util.CommonUtil;
import com.jd.push.common.util.SingleThreadPool;
import com.jd.push.lib.MixPushManager;
import com.solriren.stubserver.PushServer;
import com.weltetia.jdpush_new.JDSPushService;
import com.weltetia.jdpush_new.connect.ConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared set-up: a PushServer on loopback, the SDK pointed at it (no SSL), a recording callback. */
public abstract class PushTestBase {
    protected static final int APP_ID = 4321;
    protected static final String SECRET = "s3cret";
    protected PushServer server;
    protected Application app;
    protected final Recorder callback = new Recorder();

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server pick a free port, which config reads back through getPort.
        server = new PushServer(0, APP_ID, SECRET);
    }

    @After
    public void stopAll() throws Exception {
        // The connection is stopped and pending worker tasks are dropped before the server closes,
        // so delayed retries left by one test are discarded instead of running later.
        ConnectionManager.Holder.INSTANCE.stop();
        SingleThreadPool.getInstance().getExecutor().getQueue().clear();
        drainWorker();
        // These static hooks outlive the test instance, so they are reset by hand.
        JDPushManager.longConnStateCallback = null;
        MixPushManager.mConnected = null;
        server.close();
    }

    protected JDPushConfig config(String secret) {
        // The long and short connections both go to the same stub server port.
        return new JDPushConfig(APP_ID, secret).setLongConn("127.0.0.1", server.getPort())
                .setShortConn("127.0.0.1", server.getPort()).setUseSSL(false);
    }

    /** register(), then starts the service the own channel asked for, as the system would. */
    protected void registerAndStartService() {
        JDPushManager.register();
        // Robolectric does not run a started service on its own, so the test takes the intent that
        // register() asked to start, checks that it targets JDSPushService, and drives create and
        // onStartCommand itself.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(JDSPushService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(JDSPushService.class, intent).create().startCommand(0, 1);
    }

    /** init + register + service, until the own channel's token is registered; returns it. */
    protected String registerOwnChannel() {
        JDPushManager.init(app, config(SECRET), callback);
        registerAndStartService();
        String dt = CommonUtil.getJdChannelDt(app);
        waitFor("own token", () -> callback.has("onToken " + dt + " 7"));
        return dt;
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 10 ms for up to 10 s, idling the main looper each round so that posted
        // callbacks run; one more idle after success flushes anything posted by the last step.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the SDK's worker has run what is queued now (not the delayed tasks). */
    protected static void drainWorker() throws Exception {
        // Waiting on the future of an empty task returns once the worker reaches it, so tasks
        // queued earlier without a delay have already run; the main looper is then idled for
        // anything they posted.
        SingleThreadPool.getInstance().getExecutor().submit(() -> { }).get(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    /** Records the callbacks as "name arg..." lines. */
    protected static final class Recorder implements JDPushCallback {
        /**
         * Synchronized, because callbacks may arrive on other threads while the test thread
         * searches the list. Tests match whole lines, so the formats below must stay as they are.
         */
        public final List<String> events = Collections.synchronizedList(new ArrayList<>());

        public boolean has(String event) {
            return events.contains(event);
        }

        @Override
        public void onRegisterStatus(boolean isRomChannel, RegisterStatus status) {
            // For example, "status false true <token>" records a successful own-channel register.
            events.add("status " + isRomChannel + " " + status.success + " " + status.value);
        }

        @Override
        public void onCurrencyMessage(Context context, String message) {
            events.add("currency " + message);
        }

        @Override
        public void onStationMessage(Context context, String message) {
            events.add("station " + message);
        }

        @Override
        public void onMessageArrived(Context context, String message) {
            events.add("arrived " + message);
        }

        @Override
        public void onPushMessage(Context context, String message) {
            events.add("push " + message);
        }

        @Override
        public void onClickMessage(Context context, String message, int notifyId) {
            events.add("click " + notifyId + " " + message);
        }

        @Override
        public void onToken(Context context, String token, int pushType) {
            events.add("onToken " + token + " " + pushType);
        }
    }
}
