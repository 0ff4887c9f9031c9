/*
 * Static helpers that read package, manifest and build data and derive per-install identifiers.
 * getUuid creates a random id once and keeps it in PushSPUtil under "uuid". getJdChannelDt hashes
 * the package name with that id, so the own channel's token stays fixed for an install and changes
 * once stored data is gone. Lookups catch their own errors and return "" or null instead of
 * throwing.
 */
package com.jd.push.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * App, package and device helpers of the SDK.
 */
public final class CommonUtil {
    /**
     * This value goes into the DT config string in JDPushManagerInner, so changing it makes every
     * channel register again.
     */
    private static final String PUSH_SDK_VERSION = "7.1.4";

    /** versionName of an installed app; "" when it is not installed. */
    public static String getAppVersion(Context context, String pkg) {
        try {
            String name = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
            // A package without a versionName also yields "", so callers cannot tell it apart from
            // a package that is not installed.
            return name == null ? "" : name;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getAppVersionName(Context context) {
        return getAppVersion(context, context.getPackageName());
    }

    /** Class name of the app's launcher activity; "" when it has none. */
    public static String getMainActivity(Context context) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null && intent.getComponent() != null) {
                return intent.getComponent().getClassName();
            }
        } catch (Throwable e) {
            PushLog.e(e);
        }
        return "";
    }

    public static String getPushSdkVersion() {
        return PUSH_SDK_VERSION;
    }

    public static int getAndroidSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** A random id made once per install and kept. */
    public static synchronized String getUuid(Context context) {
        String uuid = (String) PushSPUtil.getInstance().get(context, "uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PushSPUtil.getInstance().put(context, "uuid", uuid);
        }
        return uuid;
    }

    /** The own channel's device token: MD5 of the package name and the install's uuid. */
    public static String getJdChannelDt(Context context) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest((getPackageName(context) + "|" + getUuid(context)).getBytes("UTF-8"));
            // %032x keeps leading zeros: BigInteger(1, ...) reads the 16 bytes as a positive
            // number, and a digest starting with byte 0x0a still prints all 32 hex digits,
            // beginning "0a".
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            PushLog.e(e);
            return "";
        }
    }

    public static String getMiuiAppId(Context context) {
        return getMetaData(context, "MIUI_APPID");
    }

    public static String getMiuiAppKey(Context context) {
        return getMetaData(context, "MIUI_APPKEY");
    }

    public static String getFlymeAppId(Context context) {
        return getMetaData(context, "FLYME_APPID");
    }

    public static String getFlymeAppKey(Context context) {
        return getMetaData(context, "FLYME_APPKEY");
    }

    /** A manifest meta-data value as text (numbers too); null when absent. */
    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            // bundle.get is used instead of a typed getter because a numeric manifest value is
            // stored as a number; toString turns it into text either way.
            Object value = bundle == null ? null : bundle.get(key);
            return value == null ? null : value.toString();
        } catch (Throwable e) {
            PushLog.e("read meta-data " + key + " failed", e);
            return null;
        }
    }

    private CommonUtil() {
    }
}
