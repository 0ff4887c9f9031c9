/*
 * Runs the long connection end to end against the stub server: login, three kinds of server push
 * each answered by its own ack frame, heartbeats, and a dropped connection. Throughout, it records
 * what the config listener, JDPushManager.longConnStateCallback and MixPushManager.mConnected
 * hear. A second test closes the server before init and expects a failed, non-vendor register
 * status.
 */
package com.jd.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jd.push.lib.MixPushManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Messages on the long connection, their acks, and the connection state listeners. */
@RunWith(RobolectricTestRunner.class)
public class LongConnectionTest extends PushTestBase {

    @Test
    public void messagesAreDeliveredAndAckedAndListenersHearTheState() throws Exception {
        // A thread-safe list, since the callbacks add to it while the polling loop in waitFor
        // reads and the test clears it.
        List<String> heard = new CopyOnWriteArrayList<>();
        JDPushConfig config = config(SECRET).setLongConnStateListener(new JDPushConfig.LongConnStateListener() {
            @Override
            public void onConnectSuccess() {
                heard.add("listener up");
            }

            @Override
            public void onConnectionLost() {
                heard.add("listener lost");
            }
        });
        JDPushManager.init(app, config, callback);
        // Both static hooks are set after init and reset to null in PushTestBase.stopAll, so they
        // do not carry over into later tests.
        JDPushManager.longConnStateCallback = connected -> heard.add("callback " + connected);
        MixPushManager.mConnected = connected -> heard.add("connected " + connected);
        // Kept small so that a 2003 heartbeat frame appears well before waitFor's ten-second limit
        // runs out.
        server.idleTime = 2;
        registerAndStartService();
        waitFor("login", () -> heard.contains("listener up") && server.loggedIn() == 1);
        assertTrue(heard.contains("callback true") && heard.contains("connected true"));

        String pkg = app.getPackageName();
        String push = "{\"appid\":" + APP_ID + ",\"msgId\":\"m1\",\"echo\":\"e1\",\"flowId\":\"f1\",\"title\":\"t\","
                + "\"payload\":\"p\",\"packageName\":\"" + pkg + "\",\"extras\":{}}";
        server.send(2005, push);
        // Each server push is checked two ways: the callback must get the JSON text unchanged, and
        // exactly one ack frame (2006 here) must come back echoing msgId and echo.
        waitFor("push ack", () -> callback.has("push " + push) && server.frames(2006).size() == 1);
        JSONObject ack = server.frames(2006).get(0);
        assertEquals("m1", ack.getString("msgId"));
        assertEquals("e1", ack.getString("echo"));

        String stationType = "{\"appid\":" + APP_ID + ",\"msgId\":\"m2\",\"packageName\":\"" + pkg + "\"}";
        server.send(2007, stationType);
        // 2007 also goes to onStationMessage, and its ack is a single 2008 frame.
        waitFor("station-type ack", () -> callback.has("station " + stationType) && server.frames(2008).size() == 1);

        String station = "{\"appid\":" + APP_ID + ",\"msgSeq\":\"s9\",\"echo\":\"e9\",\"packageName\":\"" + pkg + "\"}";
        // 2122 is a station message too, but its 2123 ack echoes msgSeq and echo rather than
        // msgId.
        server.send(2122, station);
        waitFor("2123", () -> callback.has("station " + station) && server.frames(2123).size() == 1);
        assertEquals("s9", server.frames(2123).get(0).getString("msgSeq"));
        assertEquals("e9", server.frames(2123).get(0).getString("echo"));

        waitFor("heartbeat (every 90% of idleTime)", () -> !server.frames(2003).isEmpty());
        // Cleared so the wait below sees only the events that follow the drop.
        heard.clear();
        server.dropConnections();
        waitFor("lost", () -> heard.contains("listener lost") && heard.contains("callback false")
                && heard.contains("connected false"));
    }

    @Test
    public void aServerThatCannotBeReachedIsReportedAsAnOwnChannelError() throws Exception {
        // With the server closed before init, nothing listens on its port, so the connection fails
        // and the status callback reports isRomChannel false and success false.
        server.close();
        JDPushManager.init(app, config(SECRET), callback);
        registerAndStartService();
        waitFor("error status", () -> callback.events.stream().anyMatch(e -> e.startsWith("status false false")));
    }
}
