/*
 * Plain mutable holder filled through setters; createAck reads appId, msgId, echo, flowId, msgType
 * and callbackParam back into the acknowledgement.
 */
package com.weltetia.jdpush_new.entity.dbEntity;

/**
 * A push message received on the long connection.
 */
public final class PushMsg {
    private String appId;
    private String title;
    private String payload;
    private String packageName;
    /**
     * Returned unchanged under the acknowledgement's echo key.
     */
    private String echo;
    /**
     * Returned unchanged under the acknowledgement's flowId key.
     */
    private String flowId;
    private String extras;
    private String msgId;
    /**
     * Stays 0 when never set, and the acknowledgement then reports 0.
     */
    private int msgType;
    private int deviceTokenSrc;
    /**
     * Copied as-is into the acknowledgement; when it is null, the key is left out.
     */
    private String callbackParam;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getEcho() {
        return echo;
    }

    public void setEcho(String echo) {
        this.echo = echo;
    }

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setDeviceTokenSrc(int deviceTokenSrc) {
        this.deviceTokenSrc = deviceTokenSrc;
    }

    public String getCallbackParam() {
        return callbackParam;
    }

    public void setCallbackParam(String callbackParam) {
        this.callbackParam = callbackParam;
    }
}
