// Stand-in for the analytics SDK's entry point (the SDK is not served by any registry): it keeps, in order,
// every event sent while it is started with privacy accepted, and the session, source, unpl, jdv and mta
// values it is given; destroy stops it.
package com.weltetia.jdma;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.weltetia.jdma.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JDMA {
    private static final List<Object> events = new ArrayList<>();
    private static final Map<String, String> sources = new HashMap<>();
    private static boolean showLog, privacyAccepted;
    private static JDMAConfig config;
    private static String mtaContent = "", openAppMta = "", session = "", unpl = "", jdv = "", externalMPageParam = "", modeTag = "";

    public static void setShowLog(boolean show) { showLog = show; }

    public static void acceptPrivacyProtocol(boolean accept) { privacyAccepted = accept; }

    public static synchronized void startWithConfig(Context context, JDMAConfig jdmaConfig) { config = jdmaConfig; }

    /** The events kept so far, oldest first: the param objects as the app sent them. */
    public static synchronized List<Object> getEvents() { return new ArrayList<>(events); }

    private static synchronized void send(Object param) {
        if (config == null || !privacyAccepted) return;
        events.add(param);
        if (showLog) LogUtil.d("JDMA", "event " + param.getClass().getSimpleName() + " site " + config.siteId);
    }

    public static void sendPvData(Context c, com.weltetia.jdma.minterface.PvInterfaceParam p) { send(p); }
    public static void sendClickData(Context c, com.weltetia.jdma.minterface.ClickInterfaceParam p) { send(p); }
    public static void sendExposureData(Context c, com.weltetia.jdma.minterface.ExposureInterfaceParam p) { send(p); }
    public static void sendPropertyData(Context c, com.weltetia.jdma.minterface.PropertyInterfaceParam p) { send(p); }
    public static void sendOrderData(Context c, com.weltetia.jdma.minterface.OrderInterfaceParam p) { send(p); }
    public static void sendCustomData(Context c, com.weltetia.jdma.minterface.CustomInterfaceParam p) { send(p); }

    public static void setMtaContent4Inside(String content) { mtaContent = content; }
    public static void setMtaContent4OpenApp(Context context, String url) { openAppMta = url; }
    public static void clearMtaSource() { mtaContent = ""; openAppMta = ""; sources.clear(); }
    public static void setSessionInfo(Context context, String content) { session = content; }
    public static String getSessionInfo(Context context) { return session; }
    public static void setSourceData(String key, String value, Context context) { sources.put(key, value); }
    public static void updateUnpl(String p, String siteId, String expId) { unpl = p + "|" + siteId + "|" + expId; }
    public static String getUnpl() { return unpl; }
    public static void setJdv(String value) { jdv = value; }
    public static String getJdv() { return jdv; }
    public static void setExternalMPageParam(String data) { externalMPageParam = data; }
    public static void setModeTag(String tag) { modeTag = tag; }
    public static void parseTextOnMobileCheckMode(String uri) { if (showLog) LogUtil.d("JDMA", "check mode " + uri); }

    /** Lets the page's script send custom events through window.JDMA.send(eid, ela). */
    public static void openWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void send(String eid, String ela) {
                com.weltetia.jdma.minterface.CustomInterfaceParam p = new com.weltetia.jdma.minterface.CustomInterfaceParam();
                p.eid = eid;
                p.ela = ela;
                JDMA.send(p);
            }
        }, "JDMA");
    }

    public static void openX5WebView(com.tencent.smtt.sdk.WebView webView) { openWebView(webView); }

    public static synchronized void destroy() {
        config = null;
        events.clear();
    }
}
