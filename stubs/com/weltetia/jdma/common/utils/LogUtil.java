// Stand-in for the analytics SDK's log helper (the SDK is not served by any registry).
package com.weltetia.jdma.common.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) { Log.d(tag, msg); }
}
