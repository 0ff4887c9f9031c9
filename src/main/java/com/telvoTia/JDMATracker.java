/*
 * Wraps the JDMA analytics SDK behind one lazily created shared instance. init must run first: it
 * stores the context, gathers version and id values, builds a JDMAConfig and starts the SDK. Each
 * tracking method fills one SDK parameter object, attaches the current user pin where the object
 * has one, and forwards it; until init has stored a context these methods return without sending.
 * The remaining methods pass their arguments straight to static SDK calls, and several of them do
 * not check for a context.
 */
package com.telvoTia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.webkit.WebView;

import com.weltetia.jdma.JDMA;
import com.weltetia.jdma.JDMAConfig;
import com.weltetia.jdma.JDMaInterface;
import com.weltetia.jdma.common.utils.LogUtil;
import com.weltetia.jdma.minterface.ClickInterfaceParam;
import com.weltetia.jdma.minterface.CustomInterfaceParam;
import com.weltetia.jdma.minterface.ExposureInterfaceParam;
import com.weltetia.jdma.minterface.OrderInterfaceParam;
import com.weltetia.jdma.minterface.PropertyInterfaceParam;
import com.weltetia.jdma.minterface.PvInterfaceParam;
import com.weltetia.sdk.uuid.Request;

import java.util.HashMap;
import java.util.UUID;

public class JDMATracker {
    public static final boolean DEBUG = true;

    public static final String APPLICATION_ID = "com.weltetia.jdma.quickstart";
    public static final String BUILD_TYPE = "debug";
    public static final String VERSION_NAME = "1.0";
    public static final int VERSION_CODE = 1;
    /**
     * Shared instance, created on the first getInstance call and never replaced.
     */
    private static JDMATracker jdAnalytics;

    private static final String TAG = "JDMATracker";

    /**
     * User pin copied into each page, click, exposure, order and custom event. It is volatile so
     * that a pin set on one thread is seen by senders on another. It stays empty until
     * setAppUserPin is called, and becomes empty again after clearAppUserPinInfo.
     */
    private volatile String pin = "";

    /**
     * Set only by init; null also serves as the not-yet-initialised flag that the senders check.
     */
    private Context mContext;

    private JDMATracker() {
    }

    /**
     * Double-checked locking: the first null test skips the lock once the instance exists, and the
     * second test inside the lock stops two racing threads from both constructing one.
     */
    public static JDMATracker getInstance() {
        if (jdAnalytics == null) {
            synchronized (JDMATracker.class) {
                if (jdAnalytics == null) {
                    jdAnalytics = new JDMATracker();
                }
            }
        }
        return jdAnalytics;
    }

    public void init(Context context) {
        mContext = context;
        String versionName = "";
        int versionCode = 0;
        // If the package lookup fails, the stack trace is printed and the SDK still starts with
        // versionName empty and versionCode 0.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 获取独立于deviceUUID的id，同一个APP下保持为同一个id
        String installationId = SharePreferenceUtil.getInstance(context).getString("installationId", "");
        // The first run on an install stores a new id and later runs reuse it, so the id stays
        // fixed until the preferences are cleared.
        if (TextUtils.isEmpty(installationId)) {
            // A random UUID such as 123e4567-e89b-12d3-a456-426614174000 loses its four hyphens,
            // leaving a 32-character hex string.
            installationId = UUID.randomUUID().toString().replaceAll("-", "");
            SharePreferenceUtil.getInstance(context).putString("installationId", installationId);
        }

        // Read synchronously, so init blocks the calling thread until the device UUID comes back;
        // that value becomes the config uid.
        String deviceUUID = com.weltetia.sdk.uuid.UUID.readDeviceUUIDBySync(new Request.Builder()
                .setContext(mContext)
                .setLogEnabled(true)
                .setWifiMacReadable(false)//是否需要获取WIFI MAC地址
                .setImeiReadable(false)//是否读取IMEI
                .setFileCacheEnabled(false)//是否启用文件缓存
                .build());
        // versionCode is turned into text by concatenation, so 1 becomes "1".
        JDMAConfig jdmaConfig = new JDMAConfig.JDMAConfigBuilder()
                .uid(deviceUUID)
                .siteId("YOUR_SITE_ID")
                .appDevice("ANDROID")
                .channel("channel")
                .projectId("1")
                .appVersionName(versionName)
                .appVersionCode(versionCode + "")
                .appBuildId("0")
                .installationId(installationId)
                .build();


        // Only the three SDK setup calls below are timed, and the difference in milliseconds is
        // logged.
        long startTime = System.currentTimeMillis();

        JDMA.setShowLog(DEBUG);
        JDMA.acceptPrivacyProtocol(true);
        JDMA.startWithConfig(context, jdmaConfig);

        long endTime = System.currentTimeMillis();
        LogUtil.d(TAG, "-----jdmasdk init waste time=" + (endTime - startTime) + "毫秒");
    }


    /**
     * The page id is sent as both page_id and page_name, with an empty extra map.
     */
    public void trackPageEvent(String page_id, String page_param) {
        if (mContext == null) {
            return;
        }
        PvInterfaceParam param = new PvInterfaceParam();
        param.page_id = page_id;
        param.page_name = page_id;
        param.page_param = page_param;
        param.pin = pin;
        param.map = new HashMap<>();
        JDMA.sendPvData(mContext, param);
    }

    public void trackClickEvent(String event_id, String event_param) {
        if (mContext == null) {
            return;
        }
        ClickInterfaceParam clickParam = new ClickInterfaceParam();
        clickParam.event_id = event_id;
        clickParam.event_param = event_param;
        clickParam.pin = pin;

        JDMA.sendClickData(mContext, clickParam);
    }

    public void sendExposureData(String eventId, String eventParam) {
        if (mContext == null) {
            return;
        }
        ExposureInterfaceParam param = new ExposureInterfaceParam();
        param.eventId = eventId;
        param.eventParam = eventParam;
        param.pin = pin;

        JDMA.sendExposureData(mContext, param);
    }

    /**
     * Unlike the other senders, the property event carries no pin.
     */
    public void trackPropertyEvent(String page_name, String page_param, String end_ts) {
        if (mContext == null){return;}
        PropertyInterfaceParam propertyInterfaceParam = new PropertyInterfaceParam();
        propertyInterfaceParam.page_name = page_name;
        propertyInterfaceParam.page_param = page_param;
        propertyInterfaceParam.end_ts = end_ts;

        JDMA.sendPropertyData(mContext, propertyInterfaceParam);
    }

    /**
     * The order timestamp is the time of this call in milliseconds since the epoch, as a decimal
     * string.
     */
    public void sendOrderData(String sale_ord_id) {
        if (mContext == null) {return;}
        OrderInterfaceParam orderInterfaceParam = new OrderInterfaceParam();
        orderInterfaceParam.order_ts = System.currentTimeMillis()+"";
        orderInterfaceParam.sale_ord_id = sale_ord_id;
        orderInterfaceParam.pin = pin;

        JDMA.sendOrderData(mContext, orderInterfaceParam);
    }

    public void sendCustomData(String eid, String ela) {
        if (mContext == null) {return;}
        CustomInterfaceParam customInterfaceParam = new CustomInterfaceParam();
        customInterfaceParam.eid = eid;
        customInterfaceParam.ela = ela;
        customInterfaceParam.pin = pin;

        JDMA.sendCustomData(mContext, customInterfaceParam);
    }


    /**
     * Affects only events built after this call; events already handed to the SDK keep the pin
     * they were built with.
     */
    public void setAppUserPin(String app_user_pin) {
        this.pin = app_user_pin;
    }

    /**
     * 用户退出登录后清空
     */
    public void clearAppUserPinInfo() {
        this.pin = "";
    }

    /**
     * 设置外取数
     * @param mtaContent
     */
    public void setMtaContent(String mtaContent) {
        // Returns only when the context is missing and the content is also empty. With no context
        // but non-empty content, the SDK value is still set, while setSessionInfo then skips its
        // own call.
        if (mContext == null && TextUtils.isEmpty(mtaContent)){
            return;
        }
        JDMA.setMtaContent4Inside(mtaContent);
        setSessionInfo(mtaContent);
    }

    public void setMtaContent4OpenApp(String url){
        // Returns early until init has stored a context, as the SDK needs one; with a context, an
        // empty url is still forwarded.
        if (mContext == null){
            return;
        }
        JDMA.setMtaContent4OpenApp(mContext,url);
    }

    /**
     * 清除外取数
     */
    public void clearMtaContent() {
        JDMA.clearMtaSource();
    }

    /**
     * Needs the stored context, so session info is not written before init.
     */
    private void setSessionInfo(String content) {
        if (mContext == null){
            return;
        }
        JDMA.setSessionInfo(mContext, content);
    }

    /**
     * Uses the context passed in, not the one stored by init, and does no null check.
     */
    public String getSessionInfo(Context context) {
        return JDMA.getSessionInfo(context);
    }


    /**
     * 设置外部数据
     *
     * @param sourceKey
     * @param sourceValue
     */
    public void setSourceData(String sourceKey, String sourceValue) {
        // Calls made before init, and calls with an empty key or value, are dropped without error.
        if (mContext == null || TextUtils.isEmpty(sourceKey) || TextUtils.isEmpty(sourceValue)) {
            return;
        }

        JDMA.setSourceData(sourceKey, sourceValue, mContext);
    }

    /////////////////////////////////更新unpl
    public void updateUnpl(String p, String siteId, String expId) {
        JDMA.updateUnpl(p, siteId, expId);
    }

    public String getUnpl() {
        return JDMA.getUnpl();
    }

    public void setJdv(String jdv) {
        JDMA.setJdv(jdv);
    }

    /**
     * Static, unlike setJdv, so it can be called without the shared instance.
     */
    public static String getJdv() {
        return JDMA.getJdv();
    }

    public void setExternalMPageParam(String data) {
        JDMA.setExternalMPageParam(data);
    }

    public void openWebView(WebView webView) {
        JDMA.openWebView(webView);
    }

    public void openX5WebView(com.tencent.smtt.sdk.WebView webView) {
        JDMA.openX5WebView(webView);
    }

    public void setModeTag(String modeTag) {
        JDMA.setModeTag(modeTag);
    }

    public void parseTextOnMobileCheckMode(String uri) {
        JDMA.parseTextOnMobileCheckMode(uri);
    }

    public void setOAID(String oaid) {
        JDMaInterface.setOAID(oaid);
    }

    /**
     * Static, so it leaves the shared instance, its stored context and its pin in place.
     */
    public static void destroy() {
        JDMA.destroy();
    }

}
