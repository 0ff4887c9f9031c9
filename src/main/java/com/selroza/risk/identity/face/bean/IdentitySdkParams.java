/*
 * Carries the verify token, server URL, a local session id and a nolight flag. It is Serializable,
 * so VerityFaceEngine can pass it as an Intent extra, and IdentityTracker reads the token and
 * session id from it for every event.
 */
package com.selroza.risk.identity.face.bean;

import java.io.Serializable;
import java.util.UUID;

/**
 * What the caller hands to a verification: its verify token and the identity server's address
 * (a setting). Each attempt gets a new local session id.
 */
public class IdentitySdkParams implements Serializable {
    private String verifyToken;
    private String serverUrl = "https://identity.selroza.com";
    private String localSessionId = UUID.randomUUID().toString();
    private boolean nolight;

    /**
     * Leaves verifyToken null and keeps the default server URL.
     */
    public IdentitySdkParams() {
    }

    /**
     * Replaces the default server URL with the given one, even when that is null.
     */
    public IdentitySdkParams(String verifyToken, String serverUrl) {
        this.verifyToken = verifyToken;
        this.serverUrl = serverUrl;
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getLocalSessionId() {
        return localSessionId;
    }

    public boolean isNolight() {
        return nolight;
    }

    public void setNolight(boolean nolight) {
        this.nolight = nolight;
    }

    /**
     * Replaces the session id with a fresh random UUID and returns it; events sent after this
     * carry the new id.
     */
    public String buildLocalSessionId() {
        localSessionId = UUID.randomUUID().toString();
        return localSessionId;
    }
}
