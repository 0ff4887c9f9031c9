// Stand-in for the Meizu push SDK device check: true on Meizu-branded devices.
package com.meizu.cloud.pushsdk.utils;

import android.os.Build;

public class MzSystemUtils {
    public static boolean isBrandMeizu() {
        return "meizu".equalsIgnoreCase(Build.BRAND) || "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
