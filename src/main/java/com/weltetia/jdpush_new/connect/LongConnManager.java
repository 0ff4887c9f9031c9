/*
 * Entry point for commands on the long connection. The only action it carries out is
 * ACTION_RECONNECT with a bundle, which replaces the current connection through
 * ConnectionManager.connect; anything else is only logged.
 */
package com.weltetia.jdpush_new.connect;

import android.content.Context;
import android.os.Bundle;

import com.jd.push.common.util.PushLog;

/**
 * Actions on the long connection from outside the service.
 */
public enum LongConnManager {
    INSTANCE;

    /** Action 3: reconnect to the bundle's "host" and "port". */
    public static final int ACTION_RECONNECT = 3;

    public void sendAction(Context context, int action, Bundle bundle) {
        if (action == ACTION_RECONNECT && bundle != null) {
            ConnectionManager.Holder.INSTANCE.connect(context, bundle.getString("host"), bundle.getInt("port"));
        } else {
            PushLog.e("unknown long connection action " + action);
        }
    }
}
