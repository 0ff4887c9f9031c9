package com.selroza.risk.identity.face.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/** Lights the face with a full-brightness screen while the camera runs, and restores it. */
public class BrightnessTools {
    private float oldBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
    private boolean changed;

    /** Returns false when the window's brightness could not be raised. */
    public boolean setOpenBackgroundLight(Activity activity) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            if (!changed) {
                oldBrightness = lp.screenBrightness;
            }
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
            window.setAttributes(lp);
            changed = true;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void resetOldScreenBright(Activity activity) {
        if (changed) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = oldBrightness;
            window.setAttributes(lp);
            changed = false;
        }
    }
}
