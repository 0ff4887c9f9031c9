// Stand-in for the Honor push SDK client: supported on HONOR-branded devices; the token is kept in
// SharedPreferences until deletePushToken. Callbacks run synchronously on the caller's thread.
package com.hihonor.push.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class HonorPushClient {
    public static final int ERROR_NOT_INITIALIZED = 8001;
    public static final int ERROR_NOT_SUPPORTED = 8002;
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private Context context;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean autoInitToken) {
        this.context = context.getApplicationContext();
    }

    public boolean checkSupportHonorPush(Context context) {
        return "HONOR".equalsIgnoreCase(Build.BRAND) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The token here is a random value made on the device, whereas the Honor SDK obtains it from
     * Honor's push service.
     */
    public void getPushToken(HonorPushCallback<String> callback) {
        SharedPreferences sp = prefs(callback);
        if (sp != null) {
            String token = sp.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("token", token).apply();
            }
            callback.onSuccess(token);
        }
    }

    public void deletePushToken(HonorPushCallback<Void> callback) {
        SharedPreferences sp = prefs(callback);
        if (sp != null) {
            sp.edit().remove("token").apply();
            callback.onSuccess(null);
        }
    }

    private SharedPreferences prefs(HonorPushCallback<?> callback) {
        if (context == null) {
            callback.onFailure(ERROR_NOT_INITIALIZED, "not initialized");
        } else if (!checkSupportHonorPush(context)) {
            callback.onFailure(ERROR_NOT_SUPPORTED, "honor push not supported");
        } else {
            return context.getSharedPreferences("honor_push_token", Context.MODE_PRIVATE);
        }
        return null;
    }
}
