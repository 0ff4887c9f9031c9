package com.solriren.pushlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.jd.push.JDPushManager;
import com.solriren.stubserver.PushServer;
import com.solriren.testing.RecordingEmitter;
import com.telvoTia.JDMATracker;
import com.telvoTia.JDPrivacyHelper;
import com.telvoTia.MyToastModule;
import com.telvoTia.PrivacyModule;
import com.weltetia.jdma.JDMA;
import com.weltetia.jdma.minterface.ClickInterfaceParam;
import com.weltetia.jdma.minterface.ExposureInterfaceParam;
import com.weltetia.jdma.minterface.PvInterfaceParam;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app as it starts from the manifest, its native modules taken from its React Native host, against the push server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private BaseApplication app;
    private PushServer server;
    private ReactApplicationContext reactContext;
    private RecordingEmitter js;
    private final List<NativeModule> modules = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        server = new PushServer(app.getResources().getInteger(R.integer.push_long_port), 1001, app.getString(R.string.push_app_secret));
        reactContext = new ReactApplicationContext(app);
        js = new RecordingEmitter().attachTo(reactContext);
        ReactNativeHost host = ((ReactApplication) app).getReactNativeHost();
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        for (Object p : (List<?>) getPackages.invoke(host)) {
            if (p instanceof MainRNPackage) {
                modules.addAll(((ReactPackage) p).createNativeModules(reactContext));
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        app.stopService(new Intent(app, com.weltetia.jdpush_new.JDSPushService.class));
        server.close();
    }

    @SuppressWarnings("unchecked")
    private <T extends NativeModule> T module(String jsName) {
        for (NativeModule m : modules) {
            if (m.getName().equals(jsName)) return (T) m;
        }
        throw new AssertionError("no module " + jsName);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the app again the way the system does, after the consent given here. */
    private void restart(boolean consent) {
        if (consent) JDPrivacyHelper.acceptPrivacy(app); else JDPrivacyHelper.rejectPrivacy(app);
        app.onCreate();
    }

    @Test
    public void startInitialisesPushAndAnalyticsAndRegistersOnlyWithConsent() throws Exception {
        restart(false);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("push_channel_id"));
        assertTrue(JDPushManager.isInitializedSdk());
        assertFalse(JDPushManager.isRegistered());
        module("MyToast");
        JDMATracker.getInstance().trackClickEvent("start", "");
        assertEquals(1, JDMA.getEvents().size());

        restart(true);
        assertTrue(JDPushManager.isRegistered());
    }
}
