/*
 * Caches device and build facts in static fields, filling each one on the first call that finds it
 * unset. A string field is unset while empty, so an empty result is queried again on every call
 * and a non-empty one is kept for the life of the process. Permission checks, installed-package
 * lookups and elapsed time are never cached. The time zone, country and language getters swallow
 * exceptions and return whatever is stored, possibly the empty string.
 */
package com.jd.android.sdk.coreinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jd.android.sdk.coreinfo.identity.UniqueIdProvider;
import com.jd.android.sdk.coreinfo.util.StringUtil;
import com.jd.android.sdk.coreinfo.util.SystemApiHelper;

import java.util.List;
import java.util.TimeZone;

final class DeviceInfoCache {
    /**
     * The empty string marks "not read yet"; every string getter here tests with TextUtils.isEmpty
     * rather than null.
     */
    private static String buildDisplay = "";
    private static String buildType = "";
    private static String buildTags = "";
    private static String buildFingerprint = "";

    /**
     * The four build getters share one pattern: read the Build constant through
     * StringUtil.orDefault with an empty default, store it, and return the stored copy afterwards.
     */
    static String getBuildDisplay() {
        if (TextUtils.isEmpty(buildDisplay)) {
            buildDisplay = StringUtil.orDefault(Build.DISPLAY, "");
        }
        return buildDisplay;
    }

    static String getBuildType() {
        if (TextUtils.isEmpty(buildType)) {
            buildType = StringUtil.orDefault(Build.TYPE, "");
        }
        return buildType;
    }

    static String getBuildTags() {
        if (TextUtils.isEmpty(buildTags)) {
            buildTags = StringUtil.orDefault(Build.TAGS, "");
        }
        return buildTags;
    }

    static String getBuildFingerprint() {
        if (TextUtils.isEmpty(buildFingerprint)) {
            buildFingerprint = StringUtil.orDefault(Build.FINGERPRINT, "");
        }
        return buildFingerprint;
    }

    private static String uniqueId = "";

    static String getUniqueId() {
        if (TextUtils.isEmpty(uniqueId)) {
            // UniqueIdProvider is asked again on each call while it returns an empty id; the first
            // non-empty id is kept.
            uniqueId = UniqueIdProvider.getUniqueId();
        }
        return uniqueId;
    }

    private static String osVersion = "";

    static String getOsVersion() {
        if (TextUtils.isEmpty(osVersion)) {
            osVersion = StringUtil.orDefault(Build.VERSION.RELEASE, "");
        }
        return osVersion;
    }

    /**
     * Zero stands for unset; SDK_INT is never zero on a device, so after the first call this is a
     * plain field read.
     */
    private static int sdkInt = 0;

    static int getSdkInt() {
        if (sdkInt == 0) {
            sdkInt = Build.VERSION.SDK_INT;
        }
        return sdkInt;
    }

    static boolean hasPermission(Context context, String permission) {
        // SystemApiHelper.prepare() runs before each helper call here, so callers need not set the
        // helper up themselves.
        SystemApiHelper.prepare();
        return SystemApiHelper.checkPermission(context, permission);
    }

    static List<PackageInfo> getInstalledPackages(Context context, int flag) {
        SystemApiHelper.prepare();
        return SystemApiHelper.getInstalledPackages(context, flag);
    }

    static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    private static String timeZoneId = "";

    static String getTimeZoneId() {
        // Any Throwable is swallowed; the caller then gets the earlier value or the empty string.
        try {
            if (TextUtils.isEmpty(timeZoneId)) {
                TimeZone timeZone = TimeZone.getDefault();
                if (timeZone != null) {
                    timeZoneId = timeZone.getID();
                }
            }
        } catch (Throwable th) {
        }
        return timeZoneId;
    }

    private static String countryCode = "";

    static String getCountryCode(Context context) {
        try {
            // A null context skips the lookup and returns the stored value, which stays empty
            // until a call with a context succeeds.
            if (TextUtils.isEmpty(countryCode) && context != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    Configuration config = resources.getConfiguration();
                    if (config != null) {
                        // From API 24 the configuration holds a LocaleList and only its first
                        // locale is used; an empty list leaves the field empty. Older releases
                        // expose the single config.locale.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            LocaleList localeList = config.getLocales();
                            if (localeList != null && localeList.size() > 0) {
                                // getCountry() is empty for a locale such as plain "en", so the
                                // lookup then repeats on the next call.
                                countryCode = localeList.get(0).getCountry();
                            }
                        } else {
                            countryCode = config.locale.getCountry();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return countryCode;
    }

    private static String languageCode = "";

    /**
     * Same steps as getCountryCode, storing the language instead, e.g. "en" for en_US; the two
     * fields are filled independently.
     */
    static String getLanguageCode(Context context) {
        try {
            if (TextUtils.isEmpty(languageCode) && context != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    Configuration config = resources.getConfiguration();
                    if (config != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            LocaleList localeList = config.getLocales();
                            if (localeList != null && localeList.size() > 0) {
                                languageCode = localeList.get(0).getLanguage();
                            }
                        } else {
                            languageCode = config.locale.getLanguage();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return languageCode;
    }
}
