package com.fenrelin.fcsdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The licence (AKS) check. A licence is what the licence server issued for this app and active id;
 * actionAuthRegister asks for it and stores it, checkAuth accepts only that stored licence for the
 * active id last registered.
 */
class FsAuthStrategyAks implements FsEngineConstantsImpl {

    private static final String TAG = "FsAuthStrategyAks";
    static final String LICENCE_FILE = "fs_aks.lic";
    private static final int TIMEOUT_MS = 10000;
    /** the licence server's register address (a setting; system property "fcsdk.aks.url") */
    static volatile String serverUrl = System.getProperty("fcsdk.aks.url", "https://aks.fenrelin.com/aks/register");

    boolean checkAuth(Context context) {
        String activeID = FsEngine.getInstance().getAskAuthActiveID();
        File file = new File(context.getFilesDir(), LICENCE_FILE);
        if (TextUtils.isEmpty(activeID) || !file.isFile()) {
            Log.e(TAG, "checkAuth: no licence");
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            JSONObject licence = new JSONObject(read(in));
            return activeID.equals(licence.optString("activeID"))
                    && context.getPackageName().equals(licence.optString("packageName"))
                    && !TextUtils.isEmpty(licence.optString("licence"))
                    && licence.optLong("expire") > System.currentTimeMillis();
        } catch (Exception e) {
            Log.e(TAG, "checkAuth: bad licence file", e);
            return false;
        }
    }

    /** Asks the licence server on a worker thread and reports AUTH_CODE_AKS_* through FsEngine. */
    static void actionAuthRegister(Context context, final String activeID) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        FsEngine.getInstance().saveAskAuthActiveID(activeID);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle result = new Bundle();
                result.putString("aks_activeID", activeID);
                int code = register(app, activeID, result);
                FsEngine.getInstance().aksAuthAllCallBack(code, result);
            }
        }, TAG).start();
    }

    private static int register(Context context, String activeID, Bundle result) {
        JSONObject reply;
        try {
            JSONObject request = new JSONObject().put("activeID", activeID)
                    .put("packageName", context.getPackageName())
                    .put("sdkName", FACE_SDK_NAME).put("sdkVersion", FACE_SDK_VERSION);
            HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                InputStream err = conn.getErrorStream();
                result.putString("msg", "licence refused: HTTP " + status + (err == null ? "" : " " + read(err)));
                conn.disconnect();
                return AUTH_CODE_AKS_REGISTER_FAIL;
            }
            try (InputStream in = conn.getInputStream()) {
                reply = new JSONObject(read(in));
            }
        } catch (SocketTimeoutException e) {
            result.putString("msg", "licence server timeout");
            return AUTH_CODE_AKS_TIMEOUT;
        } catch (Exception e) {
            result.putString("msg", "licence request failed: " + e);
            return AUTH_CODE_AKS_REGISTER_FAIL;
        }
        result.putString("msg", reply.optString("msg"));
        if (reply.optInt("code", -1) != 0) {
            return AUTH_CODE_AKS_REGISTER_FAIL;
        }
        if (TextUtils.isEmpty(reply.optString("licence")) || !activeID.equals(reply.optString("activeID"))) {
            return AUTH_CODE_AKS_CHECK_ERROR;
        }
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), LICENCE_FILE))) {
            JSONObject licence = new JSONObject().put("activeID", activeID)
                    .put("packageName", context.getPackageName())
                    .put("licence", reply.getString("licence")).put("expire", reply.optLong("expire"));
            out.write(licence.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            result.putString("msg", "licence not stored: " + e);
            return AUTH_CODE_AKS_FILE_ERROR;
        }
        return AUTH_CODE_AKS_SUCCESS;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }
}
