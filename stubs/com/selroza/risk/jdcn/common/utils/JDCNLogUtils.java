// Stand-in for the common utils' JDCNLogUtils: logs through android.util.Log.
package com.selroza.risk.jdcn.common.utils;

import android.util.Log;

public class JDCNLogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
