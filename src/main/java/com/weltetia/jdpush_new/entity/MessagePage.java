/*
 * Mutable value object passed between the reader, the dispatcher and the writer; the no-argument
 * constructor leaves the command at 0 and the body null.
 */
package com.weltetia.jdpush_new.entity;

/**
 * One frame of the push protocol: a command and its JSON body.
 */
public final class MessagePage {
    private short command;
    private String msgBody;

    public MessagePage() {
    }

    public MessagePage(short command, String msgBody) {
        this.command = command;
        this.msgBody = msgBody;
    }

    public short getCommand() {
        return command;
    }

    public void setCommand(short command) {
        this.command = command;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    @Override
    public String toString() {
        // Connection.send logs this text, so the whole body appears in the log.
        return "MessagePage{command=" + command + ", msgBody=" + msgBody + "}";
    }
}
