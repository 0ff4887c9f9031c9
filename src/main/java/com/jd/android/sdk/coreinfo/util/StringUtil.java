/*
 * Returns a fallback for null or empty strings, e.g. orDefault(null, "x") gives "x".
 */
package com.jd.android.sdk.coreinfo.util;

import android.text.TextUtils;

public final class StringUtil {
    /** The value, or the default when it is null or empty. */
    public static String orDefault(String value, String def) {
        return TextUtils.isEmpty(value) ? def : value;
    }

    private StringUtil() {
    }
}
