/*
 * Queues each tracking event onto one shared background thread. There the event is wrapped in a
 * JSON body with the event name, verify token, local session id, send time and the given data, and
 * posted to the track path through NetUtils. Events therefore go out one after another in call
 * order.
 */
package com.selroza.risk.identity.face;

import android.content.Context;

import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.identity.face.utils.NetUtils;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends tracking events to the identity server, one at a time on a background thread, so that
 * tracking never blocks or breaks the verification flow.
 */
public class IdentityTracker {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void tracker(Context context, final String event, final JSONObject data,
            final IdentitySdkParams params) {
        // Without params there is no token or session id to send, so the event is logged and
        // dropped on the calling thread.
        if (params == null) {
            JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "tracker without params, dropped: " + event);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Any failure while building or posting is logged and swallowed, so the caller
                // never sees it.
                try {
                    JSONObject body = new JSONObject();
                    body.put("event", event);
                    body.put("verifyToken", params.getVerifyToken());
                    // The session id is read when the task runs, not when tracker is called, so a
                    // buildLocalSessionId in between tags the event with the new id.
                    body.put("sessionId", params.getLocalSessionId());
                    body.put("time", System.currentTimeMillis());
                    body.put("data", data);
                    NetUtils.postJson(params, VerifyFaceContants.PATH_TRACK, body);
                } catch (Exception e) {
                    JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "tracker " + event, e);
                }
            }
        });
    }
}
