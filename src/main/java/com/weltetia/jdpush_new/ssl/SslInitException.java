/*
 * Checked wrapper for any failure while building the TLS socket; because it occurs before
 * connecting, it is reported as broadcast 13.
 */
package com.weltetia.jdpush_new.ssl;

/**
 * The TLS socket could not be built.
 */
public final class SslInitException extends Exception {
    public SslInitException(Throwable cause) {
        super(cause);
    }
}
