/*
 * Base64-encodes bytes on a single line, without the line breaks Base64.DEFAULT inserts.
 */
package com.fenrelin.fcsdk.utils;

import android.util.Base64;

public class FsImageUtils {

    public static String toBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
