// Stand-in for TapTap's moment server, which cannot be had: answers the notice request of the moment SDK
// (GET /moment/v1/notice?client_id=...) on 127.0.0.1. It keeps the notices posted for each client id and
// answers a request signed with a MAC token with them; a request without one is refused.
package com.tds.moment.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentServer {
    private final HttpServer server;
    private final Map<String, List<String>> notices = new ConcurrentHashMap<>();

    public MomentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/moment/v1/notice", this::notice);
        server.start();
    }

    /** What the setting "tds.moment.server" is set to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void postNotice(String clientId, String text) {
        notices.computeIfAbsent(clientId, id -> new CopyOnWriteArrayList<>()).add(text);
    }

    public void stop() {
        server.stop(0);
    }

    private void notice(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String clientId = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("client_id=")) {
                clientId = URLDecoder.decode(pair.substring(10), "UTF-8");
            }
        }
        int status;
        JSONObject answer = new JSONObject();
        try {
            // Only the header's scheme and the start of its id are looked at here, and the mac
            // value is never checked, whereas a server that honours MAC tokens verifies the
            // signature before answering.
            if (authorization == null || !authorization.startsWith("MAC id=\"")) {
                status = 401;
                answer.put("success", false).put("data", new JSONObject().put("msg", "invalid token"));
            } else {
                List<String> list = notices.getOrDefault(clientId, List.of());
                status = 200;
                answer.put("success", true).put("data", new JSONObject().put("client_id", clientId)
                        .put("unread", list.size()).put("notices", new JSONArray(list)));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
