// Stand-in for the Huawei HMS token API: one token per app id and scope, kept in SharedPreferences
// until deleteToken; refused where HMS is unavailable.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hms.api.HuaweiApiAvailability;

import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /**
     * Makes and stores a random token locally. The HMS SDK gets the token from HMS Core and
     * reports failures as ApiException, not as these runtime exceptions.
     */
    public String getToken(String appId, String scope) {
        SharedPreferences sp = prefs(appId);
        String token = sp.getString(scope, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(scope, token).apply();
        }
        return token;
    }

    public void deleteToken(String appId, String scope) {
        prefs(appId).edit().remove(scope).apply();
    }

    private SharedPreferences prefs(String appId) {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("missing app id");
        }
        if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) != 0) {
            throw new IllegalStateException("HMS not available");
        }
        return context.getSharedPreferences("hms_tokens_" + appId, Context.MODE_PRIVATE);
    }
}
