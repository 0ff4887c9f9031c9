/*
 * Android started service that ties the shared ConnectionManager to its own lifetime. Every start
 * command asks the manager to start, which does nothing while a connection already exists, and
 * onDestroy stops it, which also cancels any pending reconnect.
 */
package com.weltetia.jdpush_new;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jd.push.common.util.PushLog;
import com.weltetia.jdpush_new.connect.ConnectionManager;

/**
 * The own channel's service: it keeps the long connection while it runs.
 */
public class JDSPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushLog.i("JDSPushService start");
        ConnectionManager.Holder.INSTANCE.start(getApplicationContext());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        PushLog.i("JDSPushService stop");
        ConnectionManager.Holder.INSTANCE.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
