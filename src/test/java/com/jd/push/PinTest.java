/*
 * Binds and then unbinds a pin through the stub server and reads the stored record, which is the
 * token, a dash and the pin. After a successful unbind it is the token and a dash alone, and a
 * refused unbind leaves it unchanged.
 */
package com.jd.push;

import static org.junit.Assert.assertEquals;

import com.jd.push.common.util.PushSPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** bindPin / unbindPin. */
@RunWith(RobolectricTestRunner.class)
public class PinTest extends PushTestBase {

    @Test
    public void bindAndUnbindReachTheServerAndAFailureLeavesTheRecord() throws Exception {
        String dt = registerOwnChannel();

        JDPushManager.bindPin(app, "u1");
        waitFor("bind", () -> (dt + "-u1").equals(PushSPUtil.getBindDtAndPin(app, 7)));
        assertEquals("u1", server.pins.get(dt));
        assertEquals("u1", server.frames(1003).get(0).getString("pin"));

        // the server refuses to unbind a pin that is not bound
        JDPushManager.unbindPin(app, "other");
        waitFor("refused unbind", () -> server.frames(1005).size() == 1);
        // Lets the worker finish handling the refused reply before the record is read, so an
        // unchanged value really shows that the failure kept it.
        drainWorker();
        assertEquals(dt + "-u1", PushSPUtil.getBindDtAndPin(app, 7));
        assertEquals("", PushSPUtil.getPin(app));

        JDPushManager.unbindPin(app, "u1");
        waitFor("unbind", () -> (dt + "-").equals(PushSPUtil.getBindDtAndPin(app, 7)));
        assertEquals(null, server.pins.get(dt));
    }
}
