/*
 * Singleton that wraps each channel outcome in a RegisterStatus and forwards it with a flag that
 * separates vendor (ROM) channels from the own channel. Every on* method ends in notify.
 */
package com.jd.push;

import com.jd.push.common.util.PushLog;

/**
 * Turns channel outcomes into RegisterStatus values for JDPushCallback.onRegisterStatus.
 */
public final class RegisterStatusManager {
    private static final RegisterStatusManager INSTANCE = new RegisterStatusManager();

    public static RegisterStatusManager getInstance() {
        return INSTANCE;
    }

    public void onRomChannelErrorCode(String code) {
        notify(true, new RegisterStatus(false, code, null));
    }

    public void onRomChannelException(Throwable t) {
        notify(true, new RegisterStatus(false, null, t));
    }

    public void onJDChannelException(String error) {
        notify(false, new RegisterStatus(false, error, null));
    }

    public void onJDChannelSuccess(String token) {
        notify(false, new RegisterStatus(true, token, null));
    }

    public void onRomChannelSuccess(String token) {
        notify(true, new RegisterStatus(true, token, null));
    }

    /**
     * The callback is read from JDPushManager on each call, so one set after an outcome never
     * receives it; when none is set, the status is only logged.
     */
    private static void notify(boolean isRom, RegisterStatus status) {
        JDPushCallback callback = JDPushManager.getCallback();
        if (callback == null) {
            PushLog.e("no callback for " + status);
            return;
        }
        callback.onRegisterStatus(isRom, status);
    }
}
