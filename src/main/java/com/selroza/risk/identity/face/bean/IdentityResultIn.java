/*
 * Holds a code, a message and an optional Data part with a verify id and a prompt text; there are
 * only getters.
 */
package com.selroza.risk.identity.face.bean;

import java.io.Serializable;

/** The identity server's answer to a verify request. */
public class IdentityResultIn implements Serializable {
    /**
     * An instance whose code is never filled reports -1 rather than 0.
     */
    private int code = -1;
    private String msg;
    /**
     * May be null; check it before reading verifyId or promptMsg.
     */
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private String verifyId;
        private String promptMsg;

        public String getVerifyId() {
            return verifyId;
        }

        public String getPromptMsg() {
            return promptMsg;
        }
    }
}
