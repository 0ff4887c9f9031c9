/*
 * Runs one socket session on a thread that ConnectionManager starts. run builds a plain or TLS
 * socket, connects with a 30 s timeout, checks the host name, creates the PacketWriter, sends the
 * login and then loops reading frames into the MessageDispatcher. Handlers, the heartbeat timer
 * and the manager call send and disconnect from other threads, so writer access is locked on this
 * object and socket and closed are volatile. However the loop ends, the finally block closes the
 * socket and reports the loss to the manager, which decides whether to reconnect.
 */
package com.weltetia.jdpush_new.connect;

import android.content.Context;

import com.jd.push.JDPushManager;
import com.jd.push.common.constant.Constants;
import com.jd.push.common.util.PushLog;
import com.jd.push.common.util.PushMessageUtil;
import com.jd.push.common.util.SocketHelper;
import com.weltetia.jdpush_new.entity.MessagePage;
import com.weltetia.jdpush_new.msghandler.LoginResponseHandler;
import com.weltetia.jdpush_new.msghandler.MessageDispatcher;
import com.weltetia.jdpush_new.msghandler.PushMsgHandler;
import com.weltetia.jdpush_new.msghandler.StationMsgHandler;
import com.weltetia.jdpush_new.ssl.PushHostnameVerifier;
import com.weltetia.jdpush_new.ssl.SslInitException;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * One long connection (run on its own thread): connects (TLS when configured), logs in, reads
 * frames and hands them to the dispatcher until the socket ends. It broadcasts action 10 "1" once
 * connected, and 10 "0" and 14 "0" when a connected socket ends; 13 (own-channel error) when it
 * can't connect.
 */
public final class Connection implements Runnable {
    public final Context context;
    public final String host;
    public final int port;
    /**
     * Created idle, and disconnect always stops it, so its timer never keeps firing after the
     * socket is closed.
     */
    public final Heartbeat heartbeat = new Heartbeat(this);
    private final MessageDispatcher dispatcher = new MessageDispatcher();
    /**
     * Volatile so that disconnect, running on another thread, sees the socket that run published
     * and can close it to end a blocked read.
     */
    private volatile Socket socket;
    private PacketWriter writer;
    /**
     * Set once by disconnect and never cleared, so a Connection is single-use; run reads it to end
     * the read loop and to keep a requested close from being logged as an error.
     */
    private volatile boolean closed;

    public Connection(Context context, String host, int port) {
        this.context = context;
        this.host = host;
        this.port = port;
        PushMsgHandler pushMsgHandler = new PushMsgHandler(context, this);
        // Responses arrive under the request's command plus one; the cast is needed because the
        // addition is done in int.
        dispatcher.handlers.put((short) (Constants.CMD_LOGIN + 1), new LoginResponseHandler(context, this));
        dispatcher.handlers.put(Constants.CMD_PUSH_MSG, pushMsgHandler);
        dispatcher.handlers.put(Constants.CMD_STATION_TYPE_MSG, pushMsgHandler);
        dispatcher.handlers.put(Constants.CMD_OTHER_MSG, pushMsgHandler);
        dispatcher.handlers.put(Constants.CMD_STATION_MSG, new StationMsgHandler(context, this));
        dispatcher.handlers.put((short) (Constants.CMD_HEARTBEAT + 1), p -> PushLog.d("heartbeat answered"));
    }

    @Override
    public void run() {
        boolean connected = false;
        try {
            Socket s = createSocket();
            socket = s;
            // disconnect may have run before the socket was published, and it found nothing to
            // close; returning here skips the connect, and the finally block's disconnect closes
            // this socket.
            if (closed) {
                return;
            }
            s.connect(SocketHelper.getInstance().getLongAddress(host, port), 30000);
            if (s instanceof SSLSocket) {
                ((SSLSocket) s).startHandshake();
                // A socket from this factory does not compare the certificate with the host during
                // the handshake, so the session is checked here; a mismatch throws before
                // connected is set and is reported as broadcast 13.
                if (!new PushHostnameVerifier().verify(host, ((SSLSocket) s).getSession())) {
                    throw new SSLPeerUnverifiedException("Hostname not verified.");
                }
            }
            // Published under the same lock that send uses, so another thread sees either null or
            // a complete writer.
            synchronized (this) {
                writer = new PacketWriter(s);
            }
            connected = true;
            PushLog.i("long connection to " + host + ":" + port + " open");
            PushMessageUtil.sendMsgToAppBroadcast(context, 10, 7, "1");
            // The login goes out before the first read; its answer comes back through the
            // dispatcher like any other frame.
            send(MessageFactory.createLogin(context));
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (!closed) {
                // Each frame is handled on this thread, so a slow handler delays reading; the loop
                // normally ends with an exception when the socket is closed or the stream ends.
                dispatcher.handle(readPage(in));
            }
        } catch (Throwable t) {
            // A close requested through disconnect makes the blocked read throw; closed tells that
            // case apart, so it is neither logged nor reported.
            if (!closed) {
                PushLog.e("long connection " + host + ":" + port + " ended", t);
                // Only failures before the socket was usable report 13; later failures are covered
                // by the 10 and 14 "0" broadcasts below.
                if (!connected) {
                    PushMessageUtil.sendMsgToAppBroadcast(context, 13, 7, t.toString());
                }
            }
        } finally {
            disconnect();
            // a connection the manager has already replaced stays silent: its successor reports the state
            Connection current = ConnectionManager.Holder.INSTANCE.connection;
            // Example: after a plain drop, current is still this, because onConnectionLost runs
            // afterwards; after stop it is null; after connect it is already the successor, so
            // this connection stays silent.
            if (connected && (current == this || current == null)) {
                PushMessageUtil.sendMsgToAppBroadcast(context, 10, 7, "0");
                PushMessageUtil.sendMsgToAppBroadcast(context, 14, 7, "0");
            }
            // Must run after the check above, since it may set the manager's connection field to
            // null.
            ConnectionManager.Holder.INSTANCE.onConnectionLost(this);
        }
    }

    private static Socket createSocket() throws SslInitException {
        if (!JDPushManager.getConfig().isUseSSL()) {
            return new Socket();
        }
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            tmf.init((KeyStore) null);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket();
            sslSocket.setUseClientMode(true);
            return sslSocket;
        } catch (Throwable t) {
            throw new SslInitException(t);
        }
    }

    /**
     * Reads one frame: 2-byte total length (body + 4), 2-byte command, UTF-8 body.
     */
    public static MessagePage readPage(DataInputStream in) throws IOException {
        int length = in.readUnsignedShort();
        short command = in.readShort();
        // Example: length 10 gives a 6-byte body and length 4 an empty one; anything below 4
        // cannot cover the header, so it ends the connection.
        if (length < 4) {
            throw new IOException("bad frame length " + length);
        }
        byte[] body = new byte[length - 4];
        // readFully blocks until the whole body has arrived and throws EOFException if the stream
        // ends first.
        in.readFully(body);
        return new MessagePage(command, new String(body, StandardCharsets.UTF_8));
    }

    /** Writes a frame; a write failure ends the connection. */
    public void send(MessagePage page) {
        try {
            synchronized (this) {
                // A send made before run has created the writer counts as a failed write and
                // closes this connection.
                if (writer == null) {
                    throw new IOException("not connected");
                }
                writer.writePage(page);
            }
            PushLog.e("---> " + page);
        } catch (IOException e) {
            PushLog.e("send " + page.getCommand() + " failed", e);
            // A failing send, for example from the heartbeat thread, closes the socket, so the
            // reader's blocked read fails and run ends the session.
            disconnect();
        }
    }

    public void disconnect() {
        // Set before the socket is closed, so the reader thread treats the resulting error as a
        // requested close.
        closed = true;
        heartbeat.stop();
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
