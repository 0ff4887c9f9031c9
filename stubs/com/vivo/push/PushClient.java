// Stand-in for the vivo push SDK client: supported on vivo-made devices; initialize needs the privacy
// statement agreed, turnOnPush then reports state 0, and getRegId hands out a regId kept in
// SharedPreferences. Listeners are called synchronously on the caller's thread.
package com.vivo.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

import java.util.UUID;

public class PushClient {
    public static final int STATE_NOT_INITIALIZED = 101;
    public static final int STATE_PUSH_OFF = 102;
    private static PushClient instance;
    private final Context context;
    private boolean initialized;
    private boolean pushOn;

    private PushClient(Context context) {
        this.context = context;
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER) || "vivo".equalsIgnoreCase(Build.BRAND);
    }

    public synchronized void initialize(PushConfig config) throws VivoPushException {
        if (!config.privacyAgreed) {
            throw new VivoPushException("privacy statement not agreed");
        }
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        synchronized (this) {
            pushOn = initialized;
        }
        listener.onStateChanged(pushOn ? 0 : STATE_NOT_INITIALIZED);
    }

    public void getRegId(IPushQueryActionListener listener) {
        if (!pushOn) {
            listener.onFail(STATE_PUSH_OFF);
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("vivo_push_regid", Context.MODE_PRIVATE);
        String regId = sp.getString("regId", null);
        if (regId == null) {
            // This stub makes a random id on the device and keeps it, while the real SDK gets its
            // regId from the vivo push service.
            regId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("regId", regId).apply();
        }
        listener.onSuccess(regId);
    }
}
