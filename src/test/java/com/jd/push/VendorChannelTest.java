/*
 * Fakes the device maker with ShadowBuild so that init picks a vendor channel, then checks what
 * reaches the stub server and the callback. With maker "Xiaomi", the token is registered under
 * source 5 and a pass-through broadcast reaches onPushMessage as is. On a HUAWEI device, a stored
 * source-12 token is unregistered first, and the new source-3 token is registered with it as
 * oldToken.
 */
package com.jd.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jd.push.common.util.PushSPUtil;
import com.solriren.stubserver.PushServer;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The vendor channel of the phone. */
@RunWith(RobolectricTestRunner.class)
public class VendorChannelTest extends PushTestBase {

    @Test
    public void xiaomiTokenIsRegisteredWithItsChannelId() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setBrand("Xiaomi");
        JDPushManager.init(app, config(SECRET), callback);
        // Checked right after init and before register(), showing that the channel is chosen from
        // the faked build alone.
        assertEquals(5, JDPushManager.getChannels().get(0).channelId);
        JDPushManager.register();
        // No registerAndStartService here: the vendor path reaches the server without the own
        // channel's service being started by hand.
        waitFor("xiaomi register", () -> !server.frames(1001).isEmpty());
        JSONObject register = server.frames(1001).get(0);
        String token = register.getString("deviceToken");
        assertEquals(5, register.getInt("deviceTokenSrc"));
        waitFor("onToken", () -> callback.has("onToken " + token + " 5"));
        assertTrue(callback.has("status true true " + token));
        assertEquals(token, PushSPUtil.getToken(app, 5));
    }

    @Test
    public void xiaomiPassThroughMessageReachesOnPushMessageUnchanged() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setBrand("Xiaomi");
        JDPushManager.init(app, config(SECRET), callback);
        String content = "{\"msgId\":\"pt-1\",\"title\":\"T\",\"payload\":\"P\",\"extras\":{}}";
        // Sent to the app's own package with the receiver's action and its type and message
        // extras, the shape PushMessageReceiver reads.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_PASS_THROUGH)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(content, 3)));
        waitFor("onPushMessage", () -> callback.events.stream().anyMatch(e -> e.startsWith("push ")));
        assertTrue(callback.events.toString(), callback.has("push " + content));
    }

    @Test
    public void huaweiReplacesAStoredHonorToken() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowBuild.setBrand("HUAWEI");
        // Saved before init, so the channel set-up finds a source-12 token on a device now treated
        // as source 3.
        PushSPUtil.saveToken(app, 12, "honor-token");
        JDPushManager.init(app, config(SECRET), callback);
        assertEquals(3, JDPushManager.getChannels().get(0).channelId);
        JDPushManager.register();
        waitFor("huawei register", () -> !server.frames(1001).isEmpty());

        assertEquals("honor-token", server.frames(1009).get(0).getString("deviceToken"));
        JSONObject register = server.frames(1001).get(0);
        assertEquals(3, register.getInt("deviceTokenSrc"));
        assertEquals("honor-token", register.getString("oldToken"));
        int unregister = -1;
        int registered = -1;
        // Keeps the index of the last 1009 frame and the last 1001 frame in arrival order, so the
        // check below proves that the old token was unregistered before the new one was
        // registered.
        for (int i = 0; i < server.received.size(); i++) {
            PushServer.Frame f = server.received.get(i);
            unregister = f.command == 1009 ? i : unregister;
            registered = f.command == 1001 ? i : registered;
        }
        assertTrue(unregister < registered);
        waitFor("onToken", () -> callback.has("onToken " + register.optString("deviceToken") + " 3"));
    }
}
