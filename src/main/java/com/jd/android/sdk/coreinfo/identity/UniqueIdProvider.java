/*
 * Derives a name-based UUID (MD5, version 3) from six Build fields joined with |, so one device
 * build always yields the same id.
 */
package com.jd.android.sdk.coreinfo.identity;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A device id built from the fixed Build values, so it is the same on every call on one device.
 */
public final class UniqueIdProvider {
    public static String getUniqueId() {
        // A system update changes FINGERPRINT and so changes the id.
        String seed = Build.BRAND + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.BOARD
                + "|" + Build.HARDWARE + "|" + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private UniqueIdProvider() {
    }
}
