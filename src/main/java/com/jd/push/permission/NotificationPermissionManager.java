/*
 * Decides whether and how to ask the user to turn on notifications, and records the outcome. A
 * caller gets an instance from with(activity), adjusts the PermissionConfig through the chained
 * setters, then calls requestNotificationPermission. That method runs its skip checks, enforces a
 * minimum interval kept in shared preferences, and then either shows PermissionDialog or goes
 * straight to the system request or the settings screen. The app reports the user's answer through
 * setRequestNotificationPermissionResult. The rejected flag stored there later decides between the
 * runtime request and the settings screen.
 */
package com.jd.push.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.jd.push.JDPushManager;
import com.jd.push.common.util.PushLog;
import com.jd.push.common.util.PushSPUtil;
import com.weltetia.sdk.baseinfo.BaseInfo;

import java.sql.Date;
import java.sql.Time;
import java.util.Locale;

public class NotificationPermissionManager {

    /**
     * Holds the weak activity reference and all options; the setters write into it, and
     * PermissionDialog reads the same object.
     */
    private PermissionConfig config;

    /**
     * Stores the epoch milliseconds of the last prompt; 0 means no prompt was ever recorded.
     */
    private static final String SP_KEY_LAST_POPUP_TIME = "lastRequestNotificationPermissionTime";
    /**
     * Set to true when the user declines; nothing in this class clears it.
     */
    private static final String SP_KEY_REJECTED = "rejected";


    /**
     * On API 33+ with shouldRequestPermission true, the runtime permission dialog is shown with
     * request code 1. In every other case the app's notification settings screen opens instead.
     */
    public static void requestPermissionOrJump(Activity activity, boolean shouldRequestPermission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && shouldRequestPermission) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        } else {
            String packageName = activity.getPackageName();
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            // API 26+ reads the package from the APP_PACKAGE extra, while older versions read
            // app_package and app_uid.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // android 8.0引导
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
            } else { // android 5.0-7.0
                intent.putExtra("app_package", packageName);
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            }
            activity.startActivity(intent);
        }
    }


    private NotificationPermissionManager(Activity activity) {
        this.config = new PermissionConfig(activity);
    }


    /**
     * The app calls this with the user's answer. A grant is forwarded to JDPushManager; a denial
     * only sets the rejected flag, after which a new runtime request depends on the rationale
     * check.
     */
    public static void setRequestNotificationPermissionResult(Application appContext, boolean result) {
        PushLog.i("receive RequestNotificationPermissionResult callback : " + result);
        if (result) {
            JDPushManager.noticeNotificationPermissionGranted();
        } else {
            PushSPUtil.putBoolean(appContext, SP_KEY_REJECTED, true);
        }
    }

    public static NotificationPermissionManager with(Activity activity) {
        return new NotificationPermissionManager(activity);
    }

    /**
     * 请求通知权限
     *
     * @return 是否请求
     */
    public boolean requestNotificationPermission() {
        // Stays false on every early return and on any exception, so true means a dialog or
        // request was actually started.
        boolean hasRequestPermission = false;
        try {
            //only >= 33, enable skip
            if (config.onlyEnableAbove33 && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                return false;
            }
            // On API 27 to 32 with disableOnOV set, a manufacturer of "oppo" or "vivo", compared
            // in lower case, skips the prompt.
            if (config.disableOnOV && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                String manufacturer = BaseInfo.getDeviceManufacture().toLowerCase(Locale.ROOT);
                if ("oppo".equals(manufacturer) || "vivo".equals(manufacturer)) {
                    PushLog.i("OPPO和VIVO跳过弹窗");
                    return false;
                }
            }
            // The activity is held weakly and may already be gone; nothing is shown then.
            Activity activity = config.activityRef.get();
            if (activity == null) {
                return false;
            }
            //如果通知权限已经打开，就不再弹出弹窗
            if (NotificationManagerCompat.from(activity.getApplication()).areNotificationsEnabled()) {
                return false;
            }
            //旧弹窗还在显示中
            if (PermissionDialog.showing) {
                PushLog.d("旧弹窗还在显示中");
                return false;
            }

            Application applicationContext = activity.getApplication();

            long lastRequestTime = PushSPUtil.getLong(applicationContext, SP_KEY_LAST_POPUP_TIME, 0L);
            PushLog.d("last request notification permission time: " + new Date(lastRequestTime) + " " + new Time(lastRequestTime));
            // With interval 86400000 and a last prompt 3600000 ms ago, 3600000 < 86400000, so
            // nothing happens. The default interval of 0 lets every call through once the checks
            // above pass.
            if (lastRequestTime == 0 || System.currentTimeMillis() - lastRequestTime >= config.interval) {

                // Below API 33 this stays false, so both the dialog and the direct jump lead to
                // the settings screen there.
                boolean shouldRequestPermission = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { //high version, check permission
                    // if the user rejected before, only request again when the system still allows showing the rationale
                    shouldRequestPermission = !PushSPUtil.getBoolean(applicationContext, SP_KEY_REJECTED, false) || activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
                }
                PushLog.d("requestNotificationPermission, shouldRequestPermission:" + shouldRequestPermission);
                if (config.skipFirstDialog) {
                    PushLog.d("SkipFirstDialog is true");
                    // Skips the in-app dialog and goes straight to the system request or the
                    // settings screen, reading the weak reference again.
                    Activity act = config.getActivity();
                    if (act != null) {
                        requestPermissionOrJump(act, shouldRequestPermission);
                    }
                } else {
                    PermissionDialog dialog = new PermissionDialog(config, shouldRequestPermission);
                    dialog.show();
                }
                // The time is saved when the prompt starts, not when the user answers, so even a
                // dismissed dialog starts the interval.
                hasRequestPermission = true;
                PushSPUtil.putLong(applicationContext, SP_KEY_LAST_POPUP_TIME, System.currentTimeMillis());
            }
        } catch (Throwable e) {
            // A failure is only logged, and the method returns whatever hasRequestPermission held
            // at that point.
            PushLog.e("", e);
        }
        return hasRequestPermission;
    }

    /**
     * 设置弹窗确认按钮的背景
     *
     * @param drawable 确认按钮的Drawable
     * @return NotificationPermissionManager
     */
    public NotificationPermissionManager setConfirmButtonDrawable(Drawable drawable) {
        this.config.confirmButtonDrawable = drawable;
        return this;
    }

    /**
     * 设置弹窗文案的前缀
     *
     * @param prefix 前缀文本
     * @return NotificationPermissionManager
     */
    public NotificationPermissionManager setContentPrefix(String prefix) {
        this.config.contentPrefix = prefix;
        return this;
    }

    /**
     * 设置是否在OPPO和VIVO上关闭弹窗
     *
     * @param disableOnOV 是否关闭
     * @return NotificationPermissionManager
     */
    public NotificationPermissionManager setDisableOnOV(boolean disableOnOV) {
        this.config.disableOnOV = disableOnOV;
        return this;
    }

    /**
     * 设置两次弹窗的最小时间间隔
     *
     * @param interval 最小时间间隔，单位为毫秒
     * @return NotificationPermissionManager
     */
    public NotificationPermissionManager setInterval(long interval) {
        // The check is now minus last >= interval, so zero or a negative value lets every call
        // past the time check.
        this.config.interval = interval;
        return this;
    }

    /**
     * 设置是否只在>=33时弹窗
     *
     * @param onlyEnableAbove33 是否只在>=33时弹窗
     * @return NotificationPermissionManager
     */
    public NotificationPermissionManager setOnlyEnableAbove33(boolean onlyEnableAbove33) {
        this.config.onlyEnableAbove33 = onlyEnableAbove33;
        return this;
    }

    /**
     * 设置打开通知文案的后缀
     *
     * @param openNotificationSuffix 打开通知文案的后缀
     * @return NotificationPermissionManager
     */
    public NotificationPermissionManager setOpenNotificationSuffix(String openNotificationSuffix) {
        this.config.openNotificationSuffix = openNotificationSuffix;
        return this;
    }

    /**
     * 设置请求权限文案的后缀
     *
     * @param requestPermissionSuffix 请求权限文案的后缀
     * @return NotificationPermissionManager
     */
    public NotificationPermissionManager setRequestPermissionSuffix(String requestPermissionSuffix) {
        this.config.requestPermissionSuffix = requestPermissionSuffix;
        return this;
    }

    /**
     * 设置是否跳过自研弹窗
     *
     * @param skipFirstDialog 是否跳过自研弹窗
     * @return NotificationPermissionManager
     */
    public NotificationPermissionManager setSkipFirstDialog(boolean skipFirstDialog) {
        this.config.skipFirstDialog = skipFirstDialog;
        return this;
    }
}
