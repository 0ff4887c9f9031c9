// Stand-in for the Huawei AppGallery Connect config reader: a path such as "client/app_id" is read
// from the manifest meta-data "agconnect." + path with '/' as '.' (e.g. "agconnect.client.app_id").
package com.huawei.agconnect.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AGConnectServicesConfig {
    private final Context context;

    private AGConnectServicesConfig(Context context) {
        this.context = context;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig(context);
    }

    /** The meta-data value as a string, null when absent. */
    public String getString(String path) {
        try {
            // Reads manifest meta-data here; the AppGallery Connect SDK reads these paths from the
            // agconnect-services.json file.
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = meta == null ? null : meta.get("agconnect." + path.replace('/', '.'));
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
