/*
 * Static entry points that move device tokens and user pins between the push channels and the
 * server. Token work is queued on SingleThreadPool with the application context, so a caller's
 * activity is never held by a queued task. makeSureRegisterDtStatus compares a config string built
 * from DtRegistrar's fields with the one stored in PushSPUtil. It calls register() only when they
 * differ, and unregisters a channel that is no longer in JDPushManager.getChannels(). Pin bind and
 * unbind share sendPinRequest, which sends one ShortConnection message whose callback depends on
 * the command. onBackToForeground walks every channel, but only after JDPushManager reports it is
 * registered.
 */
package com.jd.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jd.push.channel.ChannelUtil;
import com.jd.push.channel.PushChannel;
import com.jd.push.common.constant.Constants;
import com.jd.push.common.util.CommonUtil;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.PushSPUtil;
import com.jd.push.common.util.SingleThreadPool;
import com.jd.push.request.BindPinCallback;
import com.jd.push.request.DtRegistrar;
import com.jd.push.request.ShortConnection;
import com.jd.push.request.UnbindPinCallback;
import com.weltetia.jdpush_new.entity.MessagePage;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Registration and binding work of the SDK. The network work runs on SingleThreadPool.
 */
public final class JDPushManagerInner {
    private static final String TAG = "JDPushManagerInner";

    public static void registerDeviceToken(Context context, int channel, String token, String oldToken) {
        final Context app = context.getApplicationContext();
        // Like the three-argument form, but DtRegistrar also receives the previous token; the
        // lambda captures the application context, not the caller's.
        SingleThreadPool.getInstance().execute(() -> new DtRegistrar(app, channel, token, oldToken).register());
    }

    public static void registerDeviceToken(Context context, int channel, String token) {
        final Context app = context.getApplicationContext();
        SingleThreadPool.getInstance().execute(() -> new DtRegistrar(app, channel, token).register());
    }

    public static void unRegisterDeviceToken(Context context, int channel, String token) {
        final Context app = context.getApplicationContext();
        SingleThreadPool.getInstance().execute(() -> ChannelUtil.unregister(app, channel, token));
    }

    /**
     * A channel's (new) token: kept as the channel's token, and registered unless the server
     * already has it with the same settings.
     */
    public static void onNewDeviceToken(Context context, int channel, String token) {
        if (TextUtils.isEmpty(token)) {
            LogUtils.getInstance().e(TAG, ChannelUtil.getChannelName(channel) + " empty token");
            return;
        }
        final Context app = context.getApplicationContext();
        SingleThreadPool.getInstance().execute(() -> {
            // Channel 7's token is derived from the package name and the install uuid by
            // CommonUtil.getJdChannelDt on each call, so it is never stored under token_7;
            // makeSureRegisterDtStatus reads it the same way.
            if (channel != 7) {
                PushSPUtil.saveToken(app, channel, token);
            }
            // Runs on the pool thread after saveToken; apply() updates the in-memory preferences
            // at once, so the getToken inside already sees the new token.
            makeSureRegisterDtStatus(app, channel);
        });
    }

    /**
     * Registers the channel's token when the stored registered config differs from the current
     * one (token, secret, versions, notification switch...). A channel this phone does not use
     * (e.g. after a failed 1009) gets its still registered token unregistered instead. Runs on the
     * calling thread.
     */
    public static void makeSureRegisterDtStatus(Context context, int channel) {
        String token = channel == 7 ? CommonUtil.getJdChannelDt(context) : PushSPUtil.getToken(context, channel);
        if (TextUtils.isEmpty(token)) {
            LogUtils.getInstance().e(TAG, ChannelUtil.getChannelName(channel) + " no token yet");
            return;
        }
        // For a channel JDPushManager did not set up, the token is sent to ChannelUtil.unregister
        // only when a config is stored, meaning it was registered before; an empty config leaves
        // nothing to undo.
        if (!JDPushManager.getChannels().contains(JDPushManager.getChannel(channel))) {
            if (!TextUtils.isEmpty(PushSPUtil.getRegisteredDtConfig(context, channel))) {
                ChannelUtil.unregister(context, channel, token);
            }
            return;
        }
        DtRegistrar registrar = new DtRegistrar(context, channel, token);
        // Any change in these eight fields gives a different string and forces a new registration,
        // e.g. an app upgrade changes appVersion and turning notifications off changes
        // pushEnabled. The stored value must be built with this same format and field order, or
        // the equality check below never matches.
        String config = String.format(Locale.getDefault(), "%d-%s-%s-%d-%s-%s-%d-%s",
                registrar.appId,
                registrar.appSecret,
                registrar.deviceToken,
                Build.VERSION.SDK_INT,
                CommonUtil.getPushSdkVersion(),
                registrar.appVersion,
                registrar.pushEnabled,
                registrar.osName);
        // On a match nothing is sent, and the channel's retry counter goes back to 0 so later
        // failures count from the start.
        if (config.equals(PushSPUtil.getRegisteredDtConfig(context, channel))) {
            LogUtils.getInstance().i(TAG, ChannelUtil.getChannelName(channel) + " DT already registered");
            PushChannel pushChannel = JDPushManager.getChannel(channel);
            if (pushChannel != null) {
                pushChannel.setRetryRegisterDtTimes(0);
            }
            return;
        }
        // register() runs synchronously, on whatever thread called this method.
        registrar.register();
    }

    /** Binds the pin to the channel's token; runs on the calling thread. */
    public static void bindPin(Context context, int channel, String pin, String dt) {
        sendPinRequest(context, Constants.CMD_BIND_PIN, channel, pin, dt);
    }

    static void unbindPin(Context context, int channel, String pin, String dt) {
        sendPinRequest(context, Constants.CMD_UNBIND_PIN, channel, pin, dt);
    }

    /**
     * command chooses both the message type and the callback: CMD_BIND_PIN gets BindPinCallback,
     * which also receives the pin, and any other command gets UnbindPinCallback.
     */
    private static void sendPinRequest(Context context, short command, int channel, String pin, String dt) {
        // Any failure while building or sending the request, a JSON error or a missing config
        // included, is logged and swallowed; the caller gets no signal.
        try {
            JSONObject body = new JSONObject();
            body.put("appid", JDPushManager.getConfig().getAppId());
            body.put("appSecret", JDPushManager.getConfig().getAppSecret());
            body.put("deviceToken", dt);
            body.put("deviceTokenSrc", channel);
            body.put("pin", pin);
            new ShortConnection(context, new MessagePage(command, body.toString()),
                    command == Constants.CMD_BIND_PIN ? new BindPinCallback(context, channel, dt, pin)
                            : new UnbindPinCallback(context, channel, dt)).sendRequest();
        } catch (Throwable t) {
            LogUtils.getInstance().e(TAG, "pin request " + command + " failed", t);
        }
    }

    /** Back in the foreground: each channel resumes, once register() (the user's consent) started them. */
    public static void onBackToForeground(Context context) {
        // Until register() has run nothing resumes, so coming back to the foreground never starts
        // channel work by itself.
        if (!JDPushManager.isRegistered()) {
            return;
        }
        for (PushChannel channel : JDPushManager.getChannels()) {
            // Each channel is guarded on its own, so one throwing onResume does not stop the rest.
            try {
                channel.onResume(context);
            } catch (Throwable t) {
                LogUtils.getInstance().e(TAG, "resume " + channel.channelId + " failed", t);
            }
        }
    }

    private JDPushManagerInner() {
    }
}
