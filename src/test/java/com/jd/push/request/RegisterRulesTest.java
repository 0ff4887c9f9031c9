/*
 * Pins down the register and unregister retry limits and when a stored token is sent again.
 * Retries are counted on the channel and queued on the SDK's single worker, so the tests read both
 * the channel counter and the worker queue.
 */
package com.jd.push.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.jd.push.JDPushManager;
import com.jd.push.JDPushManagerInner;
import com.jd.push.PushTestBase;
import com.jd.push.channel.PushChannel;
import com.jd.push.common.util.PushSPUtil;
import com.jd.push.common.util.SingleThreadPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;

/** Retry limits of registration and unregistration, and when a token is registered again. */
@RunWith(RobolectricTestRunner.class)
public class RegisterRulesTest extends PushTestBase {

    @Test
    public void retriesStopAfterTheirLimitAndTheCounterStartsOver() {
        JDPushManager.init(app, config("wrong"), callback);
        PushChannel channel = JDPushManager.getChannel(7);
        BlockingQueue<Runnable> queue = SingleThreadPool.getInstance().getExecutor().getQueue();
        DtRegistrar registrar = new DtRegistrar(app, 7, "dt", "old-dt");
        // Each of the first five retries raises the counter and queues one more task; the sixth
        // resets the counter to 0 and queues nothing, so five tasks remain.
        for (int i = 1; i <= 5; i++) {
            registrar.retryRegister();
            assertEquals(i, channel.getRetryRegisterDtTimes());
            assertEquals(i, queue.size());
        }
        registrar.retryRegister();
        assertEquals(0, channel.getRetryRegisterDtTimes());
        assertEquals(5, queue.size());

        queue.clear();
        DtRegister unregister = new DtRegister(app, APP_ID, SECRET, 7, "dt");
        // An unregister failure allows two queued retries; the third failure resets the counter
        // and adds nothing.
        unregister.onException(new Exception("1"));
        unregister.onException(new Exception("2"));
        assertEquals(2, queue.size());
        unregister.onException(new Exception("3"));
        assertEquals(0, channel.getRetryRegisterDtTimes());
        assertEquals(2, queue.size());
    }

    @Test
    public void aRegisteredTokenIsSentAgainOnlyWhenItsConfigChanges() throws Exception {
        registerOwnChannel();
        assertEquals(1, server.frames(1001).size());
        // With the token registered and nothing changed, a second check sends no new 1001 frame.
        JDPushManagerInner.makeSureRegisterDtStatus(app, 7);
        assertEquals(1, server.frames(1001).size());

        // Turning notifications off changes the registered config, so the check registers again
        // and the new frame reports pushEnable 0.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        JDPushManagerInner.makeSureRegisterDtStatus(app, 7);
        assertEquals(2, server.frames(1001).size());
        assertEquals(0, server.frames(1001).get(1).getInt("pushEnable"));
    }

    @Test
    public void aRetriedUnregisterOfAnUnusedChannelUnregistersItOnce() throws Exception {
        JDPushManager.init(app, config(SECRET), callback);
        PushSPUtil.saveToken(app, 12, "honor-token");
        PushSPUtil.saveRegisteredDtConfig(app, 12, "registered before");
        // Channel 12 is not the device's channel here, yet it has a token and a registered config;
        // running the retry task is expected to unregister it once with 1009 and clear the config.
        new RegisterDtRetryTask(new DtRegister(app, APP_ID, SECRET, 12, "honor-token"), JDPushManager.getChannel(12)).run();
        assertEquals("honor-token", server.frames(1009).get(0).getString("deviceToken"));
        assertEquals("", PushSPUtil.getRegisteredDtConfig(app, 12));
        // The second run finds the config empty and sends no further 1009 frame.
        new RegisterDtRetryTask(new DtRegister(app, APP_ID, SECRET, 12, "honor-token"), JDPushManager.getChannel(12)).run();
        assertEquals(1, server.frames(1009).size());
    }
}
