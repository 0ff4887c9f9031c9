// Stand-in for the Xiaomi push SDK message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * In this stub the message carries only content and a notify id.
 */
public class MiPushMessage implements Serializable {
    private final String content;
    private final int notifyId;

    public MiPushMessage(String content, int notifyId) {
        this.content = content;
        this.notifyId = notifyId;
    }

    public String getContent() {
        return content;
    }

    public int getNotifyId() {
        return notifyId;
    }

    @Override
    public String toString() {
        return "notifyId={" + notifyId + "}, content={" + content + "}";
    }
}
