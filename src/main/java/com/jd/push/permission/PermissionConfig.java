/*
 * Holds the options shared by NotificationPermissionManager and PermissionDialog, plus a weak
 * reference to the activity that asked for the prompt.
 */
package com.jd.push.permission;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class PermissionConfig {
    /**
     * Weak, so this config does not keep the activity alive; getActivity may return null.
     */
    public WeakReference<Activity> activityRef;
    public Drawable confirmButtonDrawable;
    /**
     * Minimum milliseconds between prompts; it defaults to 0, which means no wait.
     */
    public long interval;
    /**
     * 只在>=33时弹窗
     */
    public boolean onlyEnableAbove33 = false;
    /**
     * 是否在OPPO和VIVO上关闭
     */
    public boolean disableOnOV = false;
    /**
     * 文案前缀
     */
    public String contentPrefix = "";
    /**
     * 请求权限文案的后缀
     */
    public String requestPermissionSuffix = "\n请在接下来的弹窗中选择\"允许\"";
    /**
     * 打开通知文案的后缀
     */
    public String openNotificationSuffix = "\n请在\"应用设置\"的\"通知管理\"里打开通知";

    /**
     * When true, the in-app dialog is skipped and the system request or settings screen opens
     * directly.
     */
    public boolean skipFirstDialog = false;

    public PermissionConfig(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }


    public Activity getActivity() {
        return activityRef.get();
    }

}
