/*
 * Reads the Heytap app key and secret from the application's manifest meta-data, returning each as
 * a string or null when it is absent or unreadable.
 */
package com.jd.push.oppo.broadcast;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.jd.push.common.util.LogUtils;

public class OppoMetaDataUtils {

    /**
     * Returns null when the application info, its meta-data bundle or the key is missing, or when
     * the lookup throws; errors are logged, not rethrown.
     */
    public static Object readMetaData(Context context, String key) {
        Object object = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo != null ? appInfo.metaData : null;
            if (null != bundle) {
                object = bundle.get(key);
            }
        } catch (Exception | Error e) {
            LogUtils.getInstance().e("", "getApplicationInfo异常了");
        }
        return object;
    }

    public static String getAppKey(Context context) {
        Object object = readMetaData(context,"OPPO_APPKEY");
        if(object == null){
            return null;
        }
        Log.e("OppoCommonUtils", object.toString());
        // toString lets a numeric meta-data value such as 12345 come back as the string "12345".
        return object.toString();
    }

    public static String getAppSecret(Context context) {
        Object object = readMetaData(context,"OPPO_SECRET");
        if(object == null){
            return null;
        }
        return object.toString();
    }
}
