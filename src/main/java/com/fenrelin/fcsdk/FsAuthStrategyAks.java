/*
 * Fetches and checks the AKS licence. actionAuthRegister runs register on a new thread. register
 * POSTs the active id, package name and SDK name and version as JSON to serverUrl, verifies the
 * signed reply, writes it to fs_aks.lic in the app's files directory, and only then has FsEngine
 * keep the active id before reporting. checkAuth later rereads that file against FsEngine's active
 * id and this package, with no network call. Both paths share verifySign and read, so a stored
 * licence is always judged by the same signature rule it was accepted under.
 */
package com.fenrelin.fcsdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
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
import java.security.Signature;
import java.security.cert.CertificateFactory;

/**
 * The licence (AKS) check. A licence is what the licence server issued for this app and active id;
 * actionAuthRegister asks for it and stores it, checkAuth accepts only that stored licence for the
 * active id last registered. A licence counts only with its "sign" (Base64 SHA256withRSA over
 * activeID|packageName|expire|licence) made with the AKS certificate's key.
 */
class FsAuthStrategyAks implements FsEngineConstantsImpl {

    private static final String TAG = "FsAuthStrategyAks";
    /**
     * The file is relative to the app's private files directory; register writes it and checkAuth
     * reads it, so both must use this one name.
     */
    static final String LICENCE_FILE = "fs_aks.lic";
    /**
     * Used for both the connect and the read timeout, so each of the two waits can last up to 10 s
     * before SocketTimeoutException ends the request.
     */
    private static final int TIMEOUT_MS = 10000;
    /** the licence server's register address (a setting; system property "fcsdk.aks.url") */
    static volatile String serverUrl = System.getProperty("fcsdk.aks.url", "https://aks.fenrelin.com/aks/register");
    // the AKS certificate, same as FsEngine's
    private static final String AKS_CERT = "MIIEXjCCA0agAwIBAgIUVtW4N/L0PPnM368rLpZpocYDBiIwDQYJKoZIhvcNAQEFBQAwXjEYMBYGA1UEAwwPV2FuZ1lpbiBVc2VyIENBMR8wHQYDVQQLDBZXYW5nWWluIFNlY3VyaXR5Q2VudGVyMRQwEgYDVQQKDAtXYW5nWWluLmNvbTELMAkGA1UEBhMCQ04wHhcNMTcxMjA2MDgyNTA4WhcNMTgxMjA2MDgyNTA4WjA6MQ8wDQYDVQQLDAZqciB0b3AxCzAJBgNVBAoMAmpkMRowGAYDVQQDDBFqcmNuKEFLUzAwMDAwQUtTKTCCASAwDQYJKoZIhvcNAQEBBQADggENADCCAQgCggEBAMps8+P0SvjGTOxVo2gbi/tVbMuAi1UvdSIKzvFNJYfiIMuquYBvJyzqGQpel308C6gQCI94K1NH4WMsh7nlg1yXRHHTZbVnNzXRjpM55jVglgj7+ri+59BV3yvO5PA+GUHNhOSIyw3L5Qubx06LzqeZtr6gsiYzC37bFnvt1RmkgyeVeZEXCFr793MS0oBVCjrOhzPli22yZvBdviuiE0IuxjH+UUVS6CL5a04dYoHN2nCveI0hPTI7QIlvyMDc8FTu1aLlPTT4CTJsbtt5fe99T/GRMTnDavtwaF72DFFO+8ynkyIyVRCR/y6lusNC0OJ6Hffx6mbTPjgXX5ilBR8CAQOjggE4MIIBNDAJBgNVHRMEAjAAMAsGA1UdDwQEAwIE8DBsBgNVHS4EZTBjMGGgX6BdhltodHRwOi8vdG9wY2EuZC5jaGluYWJhbmsuY29tLmNuL3B1YmxpYy9pdHJ1c2NybD9DQT0xRUU0NUI3MTZEMDlBNDkyODJCMTM0NkEyQ0MzQzYyNzMxMTM4MEVCMGwGA1UdHwRlMGMwYaBfoF2GW2h0dHA6Ly90b3BjYS5kLmNoaW5hYmFuay5jb20uY24vcHVibGljL2l0cnVzY3JsP0NBPTFFRTQ1QjcxNkQwOUE0OTI4MkIxMzQ2QTJDQzNDNjI3MzExMzgwRUIwHwYDVR0jBBgwFoAUCKxvAe67vsOUVzpp1dx/r34ctOAwHQYDVR0OBBYEFKm0fRMGL3RaDX4BFjkiZx/9BgksMA0GCSqGSIb3DQEBBQUAA4IBAQAohxhIzjj9PgIZD5yDFbJVYrRIeYIHcFxdwx7WUrqrNfPcgXWmYBhc7EAuxDytyjqVtf7xNMuvSXtu9KWC80F19Nmuiie/d2JxaO/hPKzxG5XBiJ2a0NwffjNve0UkfhHcl0U0YXQ3Nt/eci1SSO+rwnoiz+ggH7ow46jT1xa1/0a70VTZdpnzqGun46NP3gneP7vo/rGSsS6VymrSXKPMe/qtIb36a9stR1s+Y/2JW04UQFJ8r1bOX6Be+w98+VZor40oWffYeuOaVYu+zA52pdCAc44yIOSCCoOga9iQHrLc/Ja9ndruov+E9+zsdB8Nl4AQvUM0P/m8qdKZFfjG";

    /**
     * Returns true only when every test passes: a stored active id, a licence file naming that id
     * and this package, a non-empty licence, an expire time in milliseconds later than now, and a
     * signature verifySign accepts. Any missing or unreadable piece gives false rather than an
     * exception.
     */
    boolean checkAuth(Context context) {
        String activeID = FsEngine.getInstance().getAskAuthActiveID();
        File file = new File(context.getFilesDir(), LICENCE_FILE);
        // No active id means no registration ever succeeded; no file means none was stored. Both
        // count as unlicensed.
        if (TextUtils.isEmpty(activeID) || !file.isFile()) {
            Log.e(TAG, "checkAuth: no licence");
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            JSONObject licence = new JSONObject(read(in));
            // The tests short-circuit so the signature check runs last. A missing activeID or
            // packageName never equals the real value, and a missing expire reads as 0, which
            // always fails the time test.
            return activeID.equals(licence.optString("activeID"))
                    && context.getPackageName().equals(licence.optString("packageName"))
                    && !TextUtils.isEmpty(licence.optString("licence"))
                    && licence.optLong("expire") > System.currentTimeMillis()
                    && verifySign(activeID, context.getPackageName(), licence.optLong("expire"),
                    licence.optString("licence"), licence.optString("sign"));
        } catch (Exception e) {
            // A file that is not valid JSON, or any read error, is treated the same as having no
            // licence.
            Log.e(TAG, "checkAuth: bad licence file", e);
            return false;
        }
    }

    /** Asks the licence server on a worker thread and reports AUTH_CODE_AKS_* through FsEngine. */
    static void actionAuthRegister(Context context, final String activeID) {
        // The application context keeps the worker thread from holding an Activity; the given
        // context is the fallback when there is none.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The network request must stay off the caller's thread, so each call starts its own named
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle result = new Bundle();
                // The requested active id goes into every result, success or failure, so the
                // callback can tell which request it answers.
                result.putString("aks_activeID", activeID);
                int code = register(app, activeID, result);
                // Only a fully stored licence changes the kept active id; any failed attempt
                // leaves the previous id in place.
                if (code == AUTH_CODE_AKS_SUCCESS) {
                    FsEngine.getInstance().saveAskAuthActiveID(activeID);
                }
                // Every outcome is reported exactly once per call, whichever branch register
                // returned from.
                FsEngine.getInstance().aksAuthAllCallBack(code, result);
            }
        }, TAG).start();
    }

    /**
     * Returns one AUTH_CODE_AKS_* code and sets "msg". TIMEOUT is for a socket timeout;
     * REGISTER_FAIL is for any other I/O failure, a non-200 status or a reply code other than 0.
     * CHECK_ERROR covers an empty licence, a different active id or a bad signature; FILE_ERROR a
     * failed write. Otherwise the result is SUCCESS.
     */
    private static int register(Context context, String activeID, Bundle result) {
        JSONObject reply;
        try {
            JSONObject request = new JSONObject().put("activeID", activeID)
                    .put("packageName", context.getPackageName())
                    .put("sdkName", FACE_SDK_NAME).put("sdkVersion", FACE_SDK_VERSION);
            HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            // Reaching either limit throws SocketTimeoutException, which the first catch below
            // turns into AUTH_CODE_AKS_TIMEOUT.
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            // Must be set before getOutputStream so the JSON body can be sent.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the stream completes the request body before the response is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // Any status other than 200, even another 2xx, counts as refused. The error body is
            // appended when present, e.g. "licence refused: HTTP 403" followed by the body.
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
            // Caught before the general handler because SocketTimeoutException is itself an
            // Exception. A connect or read that runs past TIMEOUT_MS ends here.
            result.putString("msg", "licence server timeout");
            return AUTH_CODE_AKS_TIMEOUT;
        } catch (Exception e) {
            // Covers a bad URL, an unreachable host and a reply that is not JSON; the exception's
            // text becomes the message.
            result.putString("msg", "licence request failed: " + e);
            return AUTH_CODE_AKS_REGISTER_FAIL;
        }
        // The server's msg is passed on for every outcome from here on, success included.
        result.putString("msg", reply.optString("msg"));
        // A missing code reads as -1, so only an explicit 0 means the server accepted the request.
        if (reply.optInt("code", -1) != 0) {
            return AUTH_CODE_AKS_REGISTER_FAIL;
        }
        // The same signature rule checkAuth applies later is used here, so a licence checkAuth
        // would reject on signature is never stored. Expiry is not part of this check; checkAuth
        // tests it on each use.
        if (TextUtils.isEmpty(reply.optString("licence")) || !activeID.equals(reply.optString("activeID"))
                || !verifySign(activeID, context.getPackageName(), reply.optLong("expire"),
                reply.optString("licence"), reply.optString("sign"))) {
            return AUTH_CODE_AKS_CHECK_ERROR;
        }
        // FileOutputStream truncates an existing file, so a new registration replaces the previous
        // licence.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), LICENCE_FILE))) {
            // The record keeps exactly what verifySign needs, plus packageName, so checkAuth can
            // recheck it without the server.
            JSONObject licence = new JSONObject().put("activeID", activeID)
                    .put("packageName", context.getPackageName())
                    .put("licence", reply.getString("licence")).put("expire", reply.optLong("expire"))
                    .put("sign", reply.getString("sign"));
            out.write(licence.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            result.putString("msg", "licence not stored: " + e);
            return AUTH_CODE_AKS_FILE_ERROR;
        }
        return AUTH_CODE_AKS_SUCCESS;
    }

    /**
     * Rebuilds the signed text as activeID|packageName|expire|licence, with expire in decimal. For
     * example, id A1, package pkg, expire 5000 and licence L give "A1|pkg|5000|L". It then checks
     * sign against the certificate's public key. Any error, including bad Base64, gives false.
     */
    private static boolean verifySign(String activeID, String packageName, long expire, String licence, String sign) {
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            // The certificate is decoded and parsed again on every call; initVerify takes the
            // public key from it.
            verifier.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Base64.decode(AKS_CERT, Base64.DEFAULT))));
            verifier.update((activeID + "|" + packageName + "|" + expire + "|" + licence).getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "licence sign not verified: " + e);
            return false;
        }
    }

    /**
     * Reads the stream to its end and decodes it as UTF-8; closing the stream is left to the
     * caller.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        // The bytes are decoded once at the end, so a multibyte character split across two
        // 4096-byte reads still decodes correctly.
        return buf.toString("UTF-8");
    }
}
