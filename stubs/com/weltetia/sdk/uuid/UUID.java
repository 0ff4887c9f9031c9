// Stand-in for the device-id SDK (the SDK is not served by any registry): one id per device, made once and kept
// in the SDK's own preferences.
package com.weltetia.sdk.uuid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UUID {
    public static synchronized String readDeviceUUIDBySync(Request request) {
        SharedPreferences sp = request.context.getSharedPreferences("device_uuid", Context.MODE_PRIVATE);
        String id = sp.getString("uuid", null);
        if (id == null) {
            id = java.util.UUID.randomUUID().toString();
            sp.edit().putString("uuid", id).apply();
        }
        if (request.logEnabled) Log.d("UUID", "device uuid " + id);
        return id;
    }
}
