package com.solriren.pushlibrary;

import android.app.Application;

public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // NotificationUtil is set up once per process, with the application as its context.
        NotificationUtil.INSTANCE.init(this);
    }
}
