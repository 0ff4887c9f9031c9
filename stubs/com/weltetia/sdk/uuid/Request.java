// Stand-in for the device-id SDK's request (the SDK is not served by any registry).
package com.weltetia.sdk.uuid;

import android.content.Context;

public class Request {
    Context context;
    boolean logEnabled, wifiMacReadable, imeiReadable, fileCacheEnabled;

    public static class Builder {
        private final Request request = new Request();

        public Builder setContext(Context context) { request.context = context; return this; }
        public Builder setLogEnabled(boolean v) { request.logEnabled = v; return this; }
        public Builder setWifiMacReadable(boolean v) { request.wifiMacReadable = v; return this; }
        public Builder setImeiReadable(boolean v) { request.imeiReadable = v; return this; }
        public Builder setFileCacheEnabled(boolean v) { request.fileCacheEnabled = v; return this; }

        public Request build() { return request; }
    }
}
