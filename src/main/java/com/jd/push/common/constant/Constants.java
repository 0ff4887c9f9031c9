/*
 * Shared constants: host names and ports for the long and short connections, and the short command
 * codes carried in MessagePage.
 */
package com.jd.push.common.constant;

/**
 * 常量: default hosts and the command numbers of the own channel. A reply carries the request's
 * command + 1.
 */
public final class Constants {
    /** Default host of the long connection (whitelisted by PushHostnameVerifier). */
    public static final String PUSH_HOST_LONG_LINK = "push.jdpush.example";
    public static final String PUSH_HOST_SHORT_LINK = "report.jdpush.example";
    public static final int PUSH_PORT_LONG_LINK = 2000;
    public static final int PUSH_PORT_SHORT_LINK = 2002;

    /**
     * Following the class rule, a CMD_BIND_PIN request (1003) is answered with command 1004.
     */
    public static final short CMD_REGISTER_DT = 1001;
    /**
     * Typed as short to match MessagePage's command, as used in JDPushManagerInner.sendPinRequest.
     */
    public static final short CMD_BIND_PIN = 1003;
    public static final short CMD_UNBIND_PIN = 1005;
    public static final short CMD_REPORT_OPEN = 1007;
    public static final short CMD_UNREGISTER_DT = 1009;
    public static final short CMD_LOGIN = 2001;
    public static final short CMD_HEARTBEAT = 2003;
    public static final short CMD_PUSH_MSG = 2005;
    public static final short CMD_STATION_TYPE_MSG = 2007;
    public static final short CMD_OTHER_MSG = 2009;
    public static final short CMD_STATION_MSG = 2122;

    private Constants() {
    }
}
