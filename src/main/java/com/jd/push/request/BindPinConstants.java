/*
 * Holds the log tag that BindPinCallback reports bind results under.
 */
package com.jd.push.request;

/**
 * 绑定pin常量<br>
 */
public final class BindPinConstants
{
    static final String TAG = "BindPin";
}
