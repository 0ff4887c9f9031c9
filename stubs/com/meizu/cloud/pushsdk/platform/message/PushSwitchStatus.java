// Stand-in for the Meizu push SDK status type PushSwitchStatus (no members are read).
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {
}
