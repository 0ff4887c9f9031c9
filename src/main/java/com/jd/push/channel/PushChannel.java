/*
 * Abstract base that every push channel extends: subclasses implement start-up, unregister,
 * notification and badge handling, and version reporting. The base supplies the foreground
 * re-check, the token hand-off to the app and a retry counter. onResume queues
 * JDPushManagerInner.makeSureRegisterDtStatus for this channelId, which resets the counter when
 * the server already has the current config.
 */
package com.jd.push.channel;

import android.content.Context;

import com.jd.push.JDPushManagerInner;
import com.jd.push.common.util.PushMessageUtil;
import com.jd.push.common.util.SingleThreadPool;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the push channels (the own channel and the vendor ones). JDPushManager sets context
 * before init.
 */
public abstract class PushChannel {
    public Context context;
    public final int channelId;
    public boolean mIsSupportBadge = true;
    /**
     * Atomic, so counts changed from different threads are not lost.
     */
    private final AtomicInteger retryRegisterDtTimes = new AtomicInteger();

    public PushChannel(int channelId) {
        this.channelId = channelId;
    }

    public abstract void init(Context context);

    public abstract void unRegister(Context context);

    public abstract void clearNotifications(Context context);

    public abstract void clearBadge(Context context);

    public abstract void setBadgeNum(Context context, int num);

    public abstract String getPushEngineVersion();

    public abstract String getChannelVersion();

    /**
     * Back in the foreground: re-registers this channel's token if what the server has is stale.
     */
    public void onResume(final Context context) {
        final Context app = context.getApplicationContext();
        SingleThreadPool.getInstance().execute(() -> JDPushManagerInner.makeSureRegisterDtStatus(app, channelId));
    }

    /** A token from the vendor SDK: same route as broadcast 5. */
    public void onGetDeviceToken(Context context, String token) {
        // Action 5, with channelId as the push type and the token as the message, delivered to the
        // app's receiver.
        PushMessageUtil.sendMsgToAppBroadcast(context, 5, channelId, token);
    }

    /** @return the count after this failure */
    public int incRetryRegisterDtTimes() {
        // Starting from 0, the first failure returns 1.
        return retryRegisterDtTimes.incrementAndGet();
    }

    public void setRetryRegisterDtTimes(int times) {
        retryRegisterDtTimes.set(times);
    }

    public int getRetryRegisterDtTimes() {
        return retryRegisterDtTimes.get();
    }
}
