// Stand-in for the Huawei HMS availability check: HMS counts as present on a HUAWEI-made device.
package com.huawei.hms.api;

import android.content.Context;
import android.os.Build;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 when HMS is available, 1 (service missing) otherwise. */
    public int isHuaweiMobileServicesAvailable(Context context) {
        // The Huawei SDK checks for an installed HMS Core, not the device brand.
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HUAWEI".equalsIgnoreCase(Build.BRAND) ? 0 : 1;
    }
}
