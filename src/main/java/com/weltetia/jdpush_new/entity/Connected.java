/*
 * Single-method listener that receives the connection flag as a boolean.
 */
package com.weltetia.jdpush_new.entity;

/**
 * Hears the long connection's state (MixPushManager.mConnected).
 */
public interface Connected {
    void isConnected(boolean connected);
}
