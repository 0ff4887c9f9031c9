/*
 * Sets up and drives the push SDK's channels. init builds the channel list on every call: each
 * vendor channel class found is instantiated and recorded by id, the first whose isSupport returns
 * true goes first, and the own JdChannel always comes last. register then starts each listed
 * channel. bindPin, unbindPin and noticeNotificationPermissionGranted hand their per-channel work
 * to SingleThreadPool, so it runs off the caller's thread. All state is static; the volatile flags
 * let other threads see whether init and register have run.
 */
package com.jd.push;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.jd.push.channel.ChannelClassChecker;
import com.jd.push.channel.PushChannel;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.PushLog;
import com.jd.push.common.util.PushSPUtil;
import com.jd.push.common.util.RomUtil;
import com.jd.push.common.util.SingleThreadPool;
import com.jd.push.jdchannel.JdChannel;
import com.jd.push.lib.AppForegroundTracker;
import com.jd.push.request.OpenMessageReportCallback;
import com.jd.push.request.OpenMessageReporter;
import com.jd.push.request.ShortConnTask;
import com.jd.push.request.ShortConnection;
import com.weltetia.jdpush_new.connect.LongConnStateCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry of the push SDK. Call init on the main thread in Application.onCreate, then register()
 * once the user has agreed to the privacy terms.
 */
public final class JDPushManager {
    private static final String TAG = "JDPushManager";

    /**
     * Vendor channels, looked up by name so an app may leave any of them out; the first one whose
     * static isSupport(Context) says yes is used.
     */
    private static final String[] VENDOR_CHANNELS = {"com.jd.push.honor.HonorChannel",
            "com.jd.push.emui.v2.HmsChannel", "com.jd.push.miui.MiuiChannel", "com.jd.push.oppo.OppoChannel",
            "com.jd.push.vivo.VivoChannel", "com.jd.push.flyme.FlymeChannel"};

    /**
     * Reset at each init, in milliseconds since the epoch.
     */
    public static long initTime;
    public static LongConnStateCallback longConnStateCallback;

    private static Application sContext;
    private static JDPushConfig sConfig;
    private static JDPushCallback sCallback;
    /** The vendor channel (if any) first, then the own channel. */
    private static List<PushChannel> sChannels = Collections.emptyList();
    /** Every channel present in the app by id, used or not (e.g. Honor's on a Huawei phone). */
    private static Map<Integer, PushChannel> sAllChannels = Collections.emptyMap();
    /**
     * Written last in init, so a thread that reads true through this volatile also sees the
     * channel lists written before it.
     */
    private static volatile boolean sInitialized;
    /**
     * Reset to false by every init, so a re-init needs a fresh register call.
     */
    private static volatile boolean sRegistered;

    /**
     * A repeated call replaces the config, callback and channels and clears sRegistered. The
     * foreground tracker is added only when the Application differs from the last one, so repeated
     * init with the same Application doesn't add it twice.
     */
    public static synchronized void init(Application application, JDPushConfig config, JDPushCallback callback) {
        initTime = System.currentTimeMillis();
        sConfig = config;
        sCallback = callback;
        if (sContext != application) {
            application.registerActivityLifecycleCallbacks(new AppForegroundTracker());
        }
        sContext = application;
        List<PushChannel> channels = new ArrayList<>();
        Map<Integer, PushChannel> all = new HashMap<>();
        for (String name : VENDOR_CHANNELS) {
            // Skips channel classes the app doesn't contain, before any loading is attempted.
            if (!ChannelClassChecker.hasClass(application, name)) {
                continue;
            }
            try {
                Class<?> clazz = Class.forName(name);
                // Needs an accessible no-argument constructor; a failure is logged and only that
                // channel is skipped.
                PushChannel channel = (PushChannel) clazz.getDeclaredConstructor().newInstance();
                channel.context = application;
                // Every loaded channel is recorded by id even when unsupported, so getChannel can
                // still find it; a later channel with the same id replaces the earlier one.
                all.put(channel.channelId, channel);
                // Only the first supported vendor is used, in VENDOR_CHANNELS order, so Honor is
                // checked before Huawei's HMS. isSupport must be static, take a Context and return
                // a Boolean. A null return throws on unboxing; the channel is then logged as
                // failed but stays in the id map.
                if (channels.isEmpty()
                        && (Boolean) clazz.getMethod("isSupport", Context.class).invoke(null, application)) {
                    channels.add(channel);
                }
            } catch (Throwable t) {
                PushLog.e("load channel " + name + " failed", t);
            }
        }
        // The own channel is always added last, so sChannels is never empty after init.
        PushChannel jd = new JdChannel();
        jd.context = application;
        channels.add(jd);
        all.put(jd.channelId, jd);
        // Callers of getChannels cannot modify the list. The field is replaced rather than edited,
        // so a loop over the old list keeps working.
        sChannels = Collections.unmodifiableList(channels);
        sAllChannels = all;
        sRegistered = false;
        sInitialized = true;
        // More than one channel means a vendor channel was chosen, and it sits at index 0.
        LogUtils.getInstance().i(TAG, "init, channels: " + channels.size() + ", rom channel: "
                + (channels.size() > 1 ? channels.get(0).channelId : "none"));
    }

    /** Starts every channel (the own channel's service and the vendor SDK). */
    public static void register() {
        // Without init there are no channels or context to start, so the call is only logged.
        if (!sInitialized) {
            PushLog.e("register before init");
            return;
        }
        // Set before the channels start, so it reads true even when a channel's init throws
        // partway through.
        sRegistered = true;
        // Runs on the caller's thread in list order, the vendor channel before the own channel.
        for (PushChannel channel : sChannels) {
            channel.init(sContext);
        }
    }

    public static boolean isRegistered() {
        return sRegistered;
    }

    public static boolean isInitializedSdk() {
        return sInitialized;
    }

    public static JDPushConfig getConfig() {
        return sConfig;
    }

    public static JDPushCallback getCallback() {
        return sCallback;
    }

    public static PushChannel getChannel(int channelId) {
        return sAllChannels.get(channelId);
    }

    public static List<PushChannel> getChannels() {
        return sChannels;
    }

    /** Stores the pin and binds it to each channel's registered token. */
    public static void bindPin(Context context, final String pin) {
        // The pin is saved at once on the caller's thread; the binding for each channel runs later
        // on the pool, against the channel list current at that time.
        final Context app = context.getApplicationContext();
        PushSPUtil.savePin(app, pin);
        SingleThreadPool.getInstance().execute(() -> {
            for (PushChannel channel : sChannels) {
                String dt = PushSPUtil.getToken(app, channel.channelId);
                // A channel is skipped when it has no token yet, or when its stored binding
                // already equals token-pin. For example, token abc and pin p1 give "abc-p1", so
                // repeating bindPin with the same pin sends nothing.
                if (!TextUtils.isEmpty(dt)
                        && !TextUtils.equals(dt + "-" + pin, PushSPUtil.getBindDtAndPin(app, channel.channelId))) {
                    JDPushManagerInner.bindPin(app, channel.channelId, pin, dt);
                }
            }
        });
    }

    /** Forgets the pin and unbinds it from each channel's registered token. */
    public static void unbindPin(Context context, final String pin) {
        final Context app = context.getApplicationContext();
        // Clears the stored pin first. The unbind then runs for every channel that has a token,
        // whether or not this pin was bound there.
        PushSPUtil.savePin(app, "");
        SingleThreadPool.getInstance().execute(() -> {
            for (PushChannel channel : sChannels) {
                String dt = PushSPUtil.getToken(app, channel.channelId);
                if (!TextUtils.isEmpty(dt)) {
                    JDPushManagerInner.unbindPin(app, channel.channelId, pin, dt);
                }
            }
        });
    }

    /**
     * Reports that a message was opened (1007), from the click JSON: msgId, echo, flowId, msgType
     * and deviceTokenSrc (the phone's vendor channel, else the own channel, when absent).
     */
    public static void reportOpenPushMsg(Context context, String msg) {
        // All errors, malformed JSON included, are caught and logged, so a bad click payload never
        // reaches the caller.
        try {
            if (TextUtils.isEmpty(msg)) {
                PushLog.e("report open: empty msg");
                return;
            }
            JSONObject json = new JSONObject(msg);
            int device = RomUtil.getDevice();
            // Without deviceTokenSrc, the channel is RomUtil's device value, or 7 when that value
            // is 0.
            int channel = json.optInt("deviceTokenSrc", device != 0 ? device : 7);
            OpenMessageReporter reporter = new OpenMessageReporter(context.getApplicationContext(), channel,
                    json.optString("flowId"), json.optString("msgId"), json.optString("echo"),
                    json.optInt("msgType"));
            ShortConnection connection = new ShortConnection(reporter.context, reporter.page,
                    new OpenMessageReportCallback(reporter));
            SingleThreadPool.getInstance().getExecutor().execute(new ShortConnTask(connection));
        } catch (Throwable t) {
            PushLog.e("report open failed: " + msg, t);
        }
    }

    /** Removes the app's notifications and badges, on every channel. */
    public static void clearNotification(Application application) {
        // Cancels everything this app posted through the system NotificationManager; a failure
        // here is logged and the channel clearing still runs.
        try {
            NotificationManager nm = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancelAll();
            }
        } catch (Throwable t) {
            PushLog.e(t);
        }
        // Before init the list is empty, so only the system notifications are cleared.
        for (PushChannel channel : sChannels) {
            // Each channel gets its own try, so one failing vendor SDK doesn't stop the rest.
            try {
                channel.clearNotifications(application);
                channel.clearBadge(application);
            } catch (Throwable t) {
                PushLog.e(t);
            }
        }
    }

    /** Notifications are allowed now: "pushEnable" changed, so each channel re-registers. */
    public static void noticeNotificationPermissionGranted() {
        // Before init there is neither a context nor a channel list to act on.
        if (!sInitialized) {
            return;
        }
        SingleThreadPool.getInstance().execute(() -> {
            for (PushChannel channel : sChannels) {
                // Runs on the pool thread, one channel at a time in list order.
                JDPushManagerInner.makeSureRegisterDtStatus(sContext, channel.channelId);
            }
        });
    }

    private JDPushManager() {
    }
}
