// Stand-in for the identity server the face SDK talks to (verify, thumbnail and image uploads,
// tracking): a loopback HTTP server that records every JSON body it gets.
package com.solriren.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IdentityServer {
    /** One request: its path ("/verify", "/thumbnail", "/images", "/track") and JSON body. */
    public static class Received {
        public final String path;
        public final JSONObject body;

        Received(String path, JSONObject body) {
            this.path = path;
            this.body = body;
        }
    }

    private final List<Received> received = new ArrayList<>();
    private HttpServer server;

    /** Port 0 picks a free port. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Received> getReceived(String path) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        int status = 200;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            JSONObject body = new JSONObject(buf.toString(StandardCharsets.UTF_8));
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                received.add(new Received(path, body));
            }
            reply = "/verify".equals(path) ? verify(body).toString() : "{\"code\":0}";
        } catch (Exception e) {
            status = 400;
            reply = "{\"code\":1,\"msg\":\"bad request\"}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Passes a request that has a verify token and at least one (encrypted, so opaque here) face image. */
    private static JSONObject verify(JSONObject body) throws Exception {
        JSONObject result = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("verifyId", UUID.randomUUID().toString());
        if (body.optString("verifyToken").isEmpty()) {
            result.put("code", 1).put("msg", "verifyToken missing");
        } else if (body.optJSONArray("faceImgs") == null || body.optJSONArray("faceImgs").optString(0).isEmpty()) {
            result.put("code", 1).put("msg", "no face image");
            data.put("promptMsg", "未检测到人脸，请重试");
        } else {
            result.put("code", 0).put("msg", "ok");
        }
        return result.put("data", data);
    }
}
