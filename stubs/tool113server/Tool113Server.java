// Stand-in for the 113 tool's action server that OnlineActionSDK posts events to: a small HTTP
// server on 127.0.0.1 that takes POST /action with key, package, device and event, keeps every
// accepted event, and refuses a request without a key or an event with 400.
package tool113server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tool113Server {
    private final HttpServer server;
    private final List<Map<String, String>> events = new ArrayList<>();

    public Tool113Server() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/action", this::action);
        server.start();
    }

    /** The value for the setting assistant113.server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The events accepted so far, each as its form fields. */
    public synchronized List<Map<String, String>> events() {
        return new ArrayList<>(events);
    }

    public void stop() {
        server.stop(0);
    }

    private void action(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : read(ex.getRequestBody()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        int code;
        String body;
        if (!"POST".equals(ex.getRequestMethod()) || isEmpty(form.get("key")) || isEmpty(form.get("event"))) {
            code = 400;
            body = "{\"result\":\"refused\"}";
        } else {
            synchronized (this) {
                events.add(form);
                code = 200;
                body = "{\"result\":\"ok\",\"count\":" + events.size() + "}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
