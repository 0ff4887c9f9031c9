/*
 * Single-method listener, usable as a lambda, for the connection flag.
 */
package com.weltetia.jdpush_new.connect;

/**
 * Hears the long connection's state (broadcast 10): true = connected.
 */
public interface LongConnStateCallback {
    void onReceiveConnectionState(boolean connected);
}
