// Stand-in for the Honor push SDK data message.
package com.hihonor.push.sdk;

public class HonorPushDataMsg {
    private final String data;
    private final long msgId;
    private final int version;
    private final int type;

    public HonorPushDataMsg(String data, long msgId, int version, int type) {
        this.data = data;
        this.msgId = msgId;
        this.version = version;
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public long getMsgId() {
        return msgId;
    }

    public int getVersion() {
        return version;
    }

    public int getType() {
        return type;
    }
}
