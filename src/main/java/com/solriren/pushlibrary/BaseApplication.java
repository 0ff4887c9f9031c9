/*
 * Sets up the app process: hands React Native the standard package plus MainRNPackage, and in
 * onCreate initialises notifications, configures and starts the push SDK from resource values,
 * starts the tracker and registers for push only after privacy terms are accepted. The receiver
 * passed to the SDK here is what later posts notifications and JS events.
 */
package com.solriren.pushlibrary;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.jd.push.JDPushConfig;
import com.jd.push.JDPushManager;
import com.telvoTia.JDMATracker;
import com.telvoTia.JDPrivacyHelper;

import java.util.Arrays;
import java.util.List;

public class BaseApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, React Native loads the bundled JS instead of a dev
            // server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.asList(new MainReactPackage(), new MainRNPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before JDPushManager.init, which hands the SDK an AppPushReceiver that calls
        // NotificationUtil when messages arrive.
        NotificationUtil.INSTANCE.init(this);
        String host = getString(R.string.push_host);
        // App id, secret, host, both ports and the SSL flag all come from resources; one host
        // serves both the long and short connections.
        JDPushConfig config = new JDPushConfig(getResources().getInteger(R.integer.push_app_id), getString(R.string.push_app_secret))
                .setLongConn(host, getResources().getInteger(R.integer.push_long_port))
                .setShortConn(host, getResources().getInteger(R.integer.push_short_port))
                .setUseSSL(getResources().getBoolean(R.bool.push_use_ssl));
        JDPushManager.init(this, config, new AppPushReceiver());
        JDMATracker.getInstance().init(this);
        // Until the JS side has the user accept the privacy terms (PrivacyModule), push stays unregistered.
        if (JDPrivacyHelper.isAcceptPrivacy(this)) {
            JDPushManager.register();
        }
    }
}
