/*
 * Checks the own channel (id 7) on a device with no vendor: the service logs in with the device
 * token and registers it. A register refused for a wrong secret is counted and retried through the
 * SDK's single worker thread, and the test runs that retry by hand.
 */
package com.jd.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jd.push.common.util.CommonUtil;
import com.jd.push.common.util.PushSPUtil;
import com.jd.push.common.util.SingleThreadPool;

import org.json.JSONObject;
import java.util.concurrent.BlockingQueue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The own channel on a phone of no vendor. */
@RunWith(RobolectricTestRunner.class)
public class OwnChannelRegisterTest extends PushTestBase {

    @Test
    public void serviceLogsInAndRegistersTheToken() throws Exception {
        String dt = registerOwnChannel();

        assertEquals(1, JDPushManager.getChannels().size());
        assertEquals(dt, server.frames(2001).get(0).getString("deviceToken"));
        JSONObject register = server.frames(1001).get(0);
        assertEquals(APP_ID, register.getInt("appid"));
        assertEquals(SECRET, register.getString("appSecret"));
        assertEquals(dt, register.getString("deviceToken"));
        // Source 7 is the own channel, and it is also the key under which PushSPUtil stores the
        // token checked below.
        assertEquals(7, register.getInt("deviceTokenSrc"));
        assertTrue(server.tokens.containsKey(dt));
        // the status reaches the app before the token
        int statusIndex = callback.events.indexOf("status false true " + dt);
        assertTrue(statusIndex >= 0 && statusIndex < callback.events.indexOf("onToken " + dt + " 7"));
        assertEquals(dt, PushSPUtil.getToken(app, 7));
    }

    @Test
    public void wrongSecretIsRefusedAndRetried() throws Exception {
        JDPushManager.init(app, config("wrong"), callback);
        registerAndStartService();
        // the retry is scheduled once the failed attempt is counted (only the delayed retry is left queued)
        waitFor("retry", () -> JDPushManager.getChannel(7).getRetryRegisterDtTimes() == 1
                && SingleThreadPool.getInstance().getExecutor().getQueue().size() == 1);

        // Only the first attempt reached the server, and the empty strings show that nothing was
        // saved for channel 7 after the refusal.
        assertEquals(1, server.frames(1001).size());
        assertTrue(server.tokens.isEmpty());
        assertEquals("", PushSPUtil.getRegisteredDtConfig(app, 7));
        assertEquals("", PushSPUtil.getToken(app, 7));
        assertFalse(callback.has("onToken " + CommonUtil.getJdChannelDt(app) + " 7"));
        // the retry waits on the worker; run it now: it sends 1001 again
        BlockingQueue<Runnable> queue = SingleThreadPool.getInstance().getExecutor().getQueue();
        // The queue holds only the delayed retry, so taking its head and running it on the test
        // thread fires that retry now instead of after its delay.
        Runnable retry = queue.iterator().next();
        queue.remove(retry);
        retry.run();
        assertEquals(2, server.frames(1001).size());
        // The counter moves from 1 to 2 because the rerun attempt is refused again with the same
        // wrong secret.
        assertEquals(2, JDPushManager.getChannel(7).getRetryRegisterDtTimes());
    }
}
