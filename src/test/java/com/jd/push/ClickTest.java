/*
 * Checks a vendor notification click: starting MyBridgeActivity with a "msg" extra should pass the
 * message to onClickMessage with notify id 0. It should also send exactly one 1007 frame carrying
 * the message's ids, the stored token for source 3 and the app id.
 */
package com.jd.push;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.jd.push.common.util.PushSPUtil;
import com.jd.push.emui.v2.MyBridgeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A vendor notification click. */
@RunWith(RobolectricTestRunner.class)
public class ClickTest extends PushTestBase {

    @Test
    public void bridgeActivityReportsTheOpenAndCallsOnClickMessage() throws Exception {
        JDPushManager.init(app, config(SECRET), callback);
        // The token is saved under source 3 before the click because the message names
        // deviceTokenSrc 3, and the 1007 frame is expected to take its deviceToken from that
        // stored value.
        PushSPUtil.saveToken(app, 3, "hms-token");
        String msg = "{\"msgId\":\"m7\",\"flowId\":\"f7\",\"echo\":\"e7\",\"msgType\":1,\"deviceTokenSrc\":3}";
        Intent intent = new Intent(app, MyBridgeActivity.class).putExtra("msg", msg);
        Robolectric.buildActivity(MyBridgeActivity.class, intent).create();

        waitFor("open report", () -> callback.has("click 0 " + msg) && server.frames(1007).size() == 1);
        JSONObject open = server.frames(1007).get(0);
        assertEquals("m7", open.getString("msgId"));
        assertEquals("f7", open.getString("flowId"));
        assertEquals("e7", open.getString("echo"));
        assertEquals("hms-token", open.getString("deviceToken"));
        assertEquals(3, open.getInt("deviceTokenSrc"));
        assertEquals(APP_ID, open.getInt("appid"));
    }
}
