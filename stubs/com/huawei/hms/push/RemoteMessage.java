// Stand-in for the Huawei HMS push message type (no members are read).
package com.huawei.hms.push;

/**
 * Empty here, whereas the HMS RemoteMessage carries the pushed data, read through getData.
 */
public class RemoteMessage {
}
