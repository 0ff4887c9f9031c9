/*
 * Frames MessagePage values onto a socket's output stream: each packet is a two-byte big-endian
 * length, a two-byte command, then the body bytes, flushed on every write. The length counts the
 * four header bytes too, and close() closes the wrapped stream.
 */
package com.weltetia.jdpush_new.connect;

import android.text.TextUtils;

import com.weltetia.jdpush_new.entity.MessagePage;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
* 消息输出流
*/
public final class PacketWriter implements Closeable {

    //输出流
    public final DataOutputStream out;

    /**
      * 根据socket的输出流创建包发送工具
      * @param sock socket
      * @throws IOException
      */
    public PacketWriter(final Socket sock) throws IOException {
        out = new DataOutputStream(sock.getOutputStream());
    }

    /**
      * 将数据包发送到长连接
      * @param p 要发送的消息包
      * @throws IOException
      */
    public final void writePage(final MessagePage p) throws IOException {
        final String msgBody = p.getMsgBody();
        int length = 0;
        if (!TextUtils.isEmpty(msgBody)) {
            // The length counts encoded bytes in the platform default charset, not characters, so
            // multibyte text gives a larger value than msgBody.length().
            length = msgBody.getBytes().length;
        }
        // 长度包含4字节的包头(长度+命令)
        length += 4;
        // writeShort keeps only the low 16 bits, so a total above 65535 wraps; an empty or null
        // body writes length 4.
        out.writeShort(length);
        /** 写命令*/
        out.writeShort(p.getCommand());
        /** 写正文*/
        if (!TextUtils.isEmpty(msgBody)) {
            out.write(msgBody.getBytes());
        }
        // Flushing on each call pushes the whole frame through to the socket stream before
        // returning.
        out.flush();
    }

    @Override
    public final void close() throws IOException {
        out.close();
    }
}
