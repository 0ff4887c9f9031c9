/*
 * Holds the log tag that UnbindPinCallback reports its unbind results under.
 */
package com.jd.push.request;

/**
 * 解绑pin常量<br>
 */
public final class UnbindPinConstants
{
    static final String TAG = "UnbindPin";
}
