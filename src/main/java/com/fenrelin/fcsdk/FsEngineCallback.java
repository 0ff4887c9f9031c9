/*
 * Lets the app receive the engine's init result and each detection result. A detection delivers
 * bitmaps, raw image bytes and a result Bundle, tagged with its action and callback types.
 */
package com.fenrelin.fcsdk;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.List;

public interface FsEngineCallback {

    /** resultCode: FsEngineConstantsImpl ERRORCODE_* (2001-2004) */
    void onFaceSdkInitResult(int resultCode, String msg);

    /** callbackType: FsEngineConstantsImpl CALLBACK_TYPE_*, actionType: ACTION_TYPE_* */
    void onFaceDetectCallBack(List<Bitmap> bitmaps, List<byte[]> images, Bundle result, int actionType, int callbackType);
}
