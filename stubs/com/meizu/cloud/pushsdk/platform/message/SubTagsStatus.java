// Stand-in for the Meizu push SDK status type SubTagsStatus (no members are read).
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}
