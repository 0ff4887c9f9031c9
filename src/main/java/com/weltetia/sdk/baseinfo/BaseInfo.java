/*
 * Static device facts taken from android.os.Build through StringUtil.orDefault, with an empty
 * string as the fallback; getOSName returns a fixed name without reading Build.
 */
package com.weltetia.sdk.baseinfo;

import android.os.Build;

import com.jd.android.sdk.coreinfo.util.StringUtil;

/**
 * Device facts read from Build ("" when unknown).
 */
public final class BaseInfo {
    public static String getDeviceManufacture() {
        return StringUtil.orDefault(Build.MANUFACTURER, "");
    }

    public static String getOSName() {
        return "Android";
    }

    public static String getDeviceBrand() {
        return StringUtil.orDefault(Build.BRAND, "");
    }

    public static String getDeviceModel() {
        return StringUtil.orDefault(Build.MODEL, "");
    }

    private BaseInfo() {
    }
}
