// Stand-in for the push server (long and short connections), on loopback; see the class comment.
package com.solriren.stubserver;

import com.jd.push.common.constant.Constants;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the push server (long and short connections) on loopback, plain TCP, speaking the
 * frame format (2-byte length = body + 4, 2-byte command, UTF-8 JSON). Registers tokens (1001,
 * checking app id and secret), records opens (1007), unregisters (1009), binds and unbinds pins,
 * accepts logins and heartbeats, sends messages to logged-in devices on request, and records every
 * frame it receives.
 */
public final class PushServer implements Closeable {
    /** A received frame. */
    public static final class Frame {
        public final int command;
        public final JSONObject body;

        Frame(int command, JSONObject body) {
            this.command = command;
            this.body = body;
        }
    }

    private final int appId;
    private final String appSecret;
    private final ServerSocket serverSocket;
    /** Seconds the device may stay silent; sent in the login reply. */
    public volatile int idleTime = 300;
    public final List<Frame> received = new CopyOnWriteArrayList<>();
    /** Registered tokens -> their 1001 body; bound pins by token. */
    public final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    public final Map<String, String> pins = new ConcurrentHashMap<>();
    private final List<DataOutputStream> devices = new CopyOnWriteArrayList<>();
    private final List<Socket> longSockets = new CopyOnWriteArrayList<>();

    public PushServer(int port, int appId, String appSecret) throws IOException {
        this.appId = appId;
        this.appSecret = appSecret;
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "push-server");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                Thread t = new Thread(() -> serve(s), "push-server-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        DataOutputStream out = null;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            out = new DataOutputStream(s.getOutputStream());
            while (true) {
                int length = in.readUnsignedShort();
                int command = in.readShort();
                byte[] bytes = new byte[length - 4];
                in.readFully(bytes);
                String text = new String(bytes, StandardCharsets.UTF_8);
                JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                received.add(new Frame(command, body));
                JSONObject reply = answer(command, body);
                if (reply != null) {
                    write(out, command + 1, reply.toString());
                }
                if (command == Constants.CMD_LOGIN && reply.optInt("code") == 0 && !devices.contains(out)) {
                    devices.add(out);
                    longSockets.add(s);
                }
            }
        } catch (Exception e) {
            // the peer closed (short connections close after one reply)
        } finally {
            devices.remove(out);
            longSockets.remove(s);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The reply body to a request; null for acks and answers (2006, 2008, 2123...). */
    private JSONObject answer(int command, JSONObject body) throws Exception {
        boolean appOk = body.optInt("appid") == appId;
        boolean secretOk = appOk && appSecret.equals(body.optString("appSecret"));
        String token = body.optString("deviceToken");
        int status = secretOk ? 0 : 1;
        switch (command) {
            case Constants.CMD_REGISTER_DT:
                if (secretOk) {
                    tokens.put(token, body);
                    String old = body.optString("oldToken");
                    if (!old.isEmpty()) {
                        tokens.remove(old);
                    }
                }
                return new JSONObject().put("status", status).put("deviceToken", token);
            case Constants.CMD_UNREGISTER_DT:
                if (secretOk) {
                    tokens.remove(token);
                }
                return new JSONObject().put("status", status);
            case Constants.CMD_BIND_PIN:
                status = secretOk && tokens.containsKey(token) ? 0 : 2;
                if (status == 0) {
                    pins.put(token, body.optString("pin"));
                }
                return new JSONObject().put("status", status);
            case Constants.CMD_UNBIND_PIN:
                status = secretOk && body.optString("pin").equals(pins.get(token)) ? 0 : 2;
                if (status == 0) {
                    pins.remove(token);
                }
                return new JSONObject().put("status", status);
            case Constants.CMD_REPORT_OPEN:
                return new JSONObject().put("status", appOk ? 0 : 1);
            case Constants.CMD_LOGIN:
                return new JSONObject().put("code", appOk ? 0 : 1).put("idleTime", idleTime);
            case Constants.CMD_HEARTBEAT:
                return new JSONObject().put("status", 0);
            default:
                return null;
        }
    }

    private static synchronized void write(DataOutputStream out, int command, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.writeShort(bytes.length + 4);
        out.writeShort(command);
        out.write(bytes);
        out.flush();
    }

    /** Sends a frame (e.g. 2005, 2007, 2122) to every logged-in device; returns how many got it. */
    public int send(int command, String json) {
        int sent = 0;
        for (DataOutputStream out : devices) {
            try {
                write(out, command, json);
                sent++;
            } catch (IOException e) {
                devices.remove(out);
            }
        }
        return sent;
    }

    public int loggedIn() {
        return devices.size();
    }

    /** Drops every long connection. */
    public void dropConnections() {
        for (Socket s : longSockets) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Received frames of a command, oldest first. */
    public List<JSONObject> frames(int command) {
        List<JSONObject> list = new ArrayList<>();
        for (Frame f : received) {
            if (f.command == command) {
                list.add(f.body);
            }
        }
        return list;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        dropConnections();
    }

    /**
     * Manual run: PushServer [port [appId [secret]]]; then each stdin line "command json" is sent
     * to the logged-in devices.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int appId = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        PushServer server = new PushServer(port, appId, args.length > 2 ? args[2] : "secret");
        System.out.println("push server on 127.0.0.1:" + server.getPort());
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            String[] parts = line.trim().split(" ", 2);
            if (parts.length == 2) {
                System.out.println("sent to " + server.send(Integer.parseInt(parts[0]), parts[1]) + " device(s)");
            }
        }
        server.close();
    }
}
