package com.selroza.risk.identity.face.utils;

import android.system.Os;

import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

/**
 * Switches off the OpenMP thread binding of the face engine (some phones stall when its threads
 * are pinned to cores) by setting the environment variables the OpenMP runtimes read, and
 * removes them again.
 */
public class OMPAffinityOperator {
    private static final String[][] ENV = {{"KMP_AFFINITY", "disabled"}, {"OMP_PROC_BIND", "false"}};

    public static void performSetDisableAffinity() {
        try {
            for (String[] kv : ENV) {
                Os.setenv(kv[0], kv[1], true);
            }
        } catch (Throwable e) {
            JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "performSetDisableAffinity: " + e);
        }
    }

    public static void performUnsetAffinity() {
        try {
            for (String[] kv : ENV) {
                Os.unsetenv(kv[0]);
            }
        } catch (Throwable e) {
            JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "performUnsetAffinity: " + e);
        }
    }
}
