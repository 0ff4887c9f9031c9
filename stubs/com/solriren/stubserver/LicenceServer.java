// Stand-in for the face SDK's licence (AKS) server: a loopback HTTP server that refuses every registration.
package com.solriren.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LicenceServer {

    private final HttpServer server;
    /** the bodies of the requests received, in order */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /** listens on 127.0.0.1 at a free port */
    public LicenceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/aks/register", this::register);
        server.start();
    }

    public String registerUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/aks/register";
    }

    public void stop() {
        server.stop(0);
    }

    private void register(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(body);
        int status;
        String msg;
        try {
            String activeID = new JSONObject(body).optString("activeID");
            status = activeID.isEmpty() ? 400 : 403;
            msg = activeID.isEmpty() ? "no activeID" : "no licence for activeID " + activeID;
        } catch (Exception e) {
            status = 400;
            msg = "bad request";
        }
        byte[] reply = ("{\"code\":" + status + ",\"msg\":" + JSONObject.quote(msg) + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
