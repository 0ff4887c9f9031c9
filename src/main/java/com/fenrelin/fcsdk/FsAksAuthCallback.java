/*
 * Defines the callback that receives the licence registration outcome: one result code plus a
 * Bundle with the active id and a message.
 */
package com.fenrelin.fcsdk;

import android.os.Bundle;

public interface FsAksAuthCallback {

    /** resultCode: FsEngineConstantsImpl AUTH_CODE_AKS_* (3001-3005); result holds "aks_activeID" and "msg" */
    void onAuthResult(int resultCode, Bundle result);
}
