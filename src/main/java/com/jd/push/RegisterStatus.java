/*
 * Immutable result built by RegisterStatusManager: when success is true, value is a token;
 * otherwise value holds an error code or text, or exception is set instead.
 */
package com.jd.push;

/**
 * Outcome of a channel's registration: a token, an error code or an exception.
 */
public final class RegisterStatus {
    public final boolean success;
    public final String value;
    public final Throwable exception;

    RegisterStatus(boolean success, String value, Throwable exception) {
        this.success = success;
        this.value = value;
        this.exception = exception;
    }

    @Override
    public String toString() {
        if (success) {
            return "RegisterStatus{success, token=" + value + "}";
        }
        // On failure the exception, when present, is printed in place of value.
        return "RegisterStatus{error=" + (exception != null ? exception.toString() : value) + "}";
    }
}
