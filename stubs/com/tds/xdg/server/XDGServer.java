// Stand-in for the global SDK's server (com.tds.xdg): client config, guest and third-party sign-in,
// the user profile, bind, unbind and bind status, and the network probe, on 127.0.0.1 (JDK
// HttpServer), with the payment endpoints (store orders, refunds, web orders and their pages) and
// the static web pay schemes. Accounts and MAC tokens are kept in memory; a call for a user must carry a valid MAC
// authorization. Answers are {"success": true, "data": ...} or {"success": false, "error_msg": ...}.
// A store order's purchase is checked with the store's stand-in (BillingStore), as the real server
// checks it with the store.
// start() sets the system property "xdg.sdk.host" that HostManager reads.
package com.tds.xdg.server;

import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class XDGServer {

    public static final String HOST_PROPERTY = "xdg.sdk.host";

    /** Field of a provider's token that names the provider's account. */
    private static final Map<String, String> IDENTITY_FIELDS = new LinkedHashMap<>();

    static {
        IDENTITY_FIELDS.put("taptap", "kid");
        IDENTITY_FIELDS.put("google", "id_token");
        IDENTITY_FIELDS.put("facebook", "facebook_id");
        IDENTITY_FIELDS.put("line", "line_user_id");
        IDENTITY_FIELDS.put("twitter", "twitter_access_token");
    }

    private static XDGServer shared;

    public static class User {
        public final long id;
        public final String name;
        /** provider ("guest", "google", ...) to that provider's account */
        public final Map<String, String> providers = new LinkedHashMap<>();

        User(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static class Session {
        final User user;
        final String macKey;

        Session(User user, String macKey) {
            this.user = user;
            this.macKey = macKey;
        }
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<Long, User> users = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** A store order the server accepted, by its purchase token. */
    public static class Order {
        public final long id;
        public final long userId;
        public final String productId;
        public final String gameOrderId;
        public final String storeOrderId;
        public final String gameRoleId;
        public final String gameServerId;

        Order(long id, long userId, String productId, String gameOrderId, String storeOrderId,
              String gameRoleId, String gameServerId) {
            this.id = id;
            this.userId = userId;
            this.productId = productId;
            this.gameOrderId = gameOrderId;
            this.storeOrderId = storeOrderId;
            this.gameRoleId = gameRoleId;
            this.gameServerId = gameServerId;
        }
    }

    /** Store orders by purchase token. */
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** Web pay orders by id: their product and status ("pending" until paid). */
    public final Map<String, JsonObject> webOrders = new ConcurrentHashMap<>();
    /** Refunded orders a user still has to repay, by user id (as the refund list answers them). */
    public final Map<Long, JsonArray> refunds = new ConcurrentHashMap<>();

    /** While false every call fails as the server being down would; a test may switch it. */
    public volatile boolean available = true;
    /** The client config; a test may change it. */
    public final JsonObject config = new JsonObject();

    private XDGServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        config.addProperty("region", "NA");
        config.addProperty("app_id", -1);
        config.addProperty("game_name", "Security");
        config.addProperty("report_url", url() + "/report");
        config.addProperty("facebook_client_id", "security-facebook-app");
        config.addProperty("enable_firebase_track", true);
        config.addProperty("google_play_games_android_client_id", "security-google-client");
        JsonArray entries = new JsonArray();
        entries.add("Guest");
        entries.add("Google");
        entries.add("Facebook");
        config.add("android_login_entries", entries);
        JsonArray bind = new JsonArray();
        bind.add("Google");
        bind.add("Facebook");
        bind.add("Line");
        config.add("bind_entries", bind);
        JsonArray bindConfig = new JsonArray();
        for (String entry : new String[]{"Google", "Facebook", "Line", "Guest"}) {
            JsonObject c = new JsonObject();
            c.addProperty("entry_name", entry);
            c.addProperty("can_bind", 1);
            c.addProperty("can_unbind", 1);
            bindConfig.add(c);
        }
        config.add("bind_entries_config", bindConfig);
    }

    /** The one server of this process, started on first use; the SDK's host setting points at it. */
    public static synchronized XDGServer start() throws IOException {
        if (shared == null) {
            shared = new XDGServer();
            shared.server.start();
            System.setProperty(HOST_PROPERTY, shared.url());
        }
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Forgets every account and session, as a fresh server would. */
    public void reset() {
        users.clear();
        sessions.clear();
        orders.clear();
        webOrders.clear();
        refunds.clear();
    }

    public User user(long id) {
        return users.get(id);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if (!available) {
                fail(exchange, 503, "service unavailable");
                return;
            }
            JsonObject body = readBody(exchange);
            Matcher auth = Pattern.compile("/api/v1/auth/(\\w+)(/(bind|unbind))?").matcher(path);
            if (path.equals("/api/v1/network")) {
                send(exchange, 200, "{}");
            } else if (path.equals("/api/v1/client/config") && method.equals("GET")) {
                String clientId = query(exchange, "client_id");
                if (clientId == null || clientId.isEmpty()) {
                    fail(exchange, 400, "client_id is missing");
                } else {
                    ok(exchange, config);
                }
            } else if (path.equals("/api/v1/user/profile")) {
                Session session = session(exchange);
                if (session != null) {
                    ok(exchange, profile(session.user));
                }
            } else if (path.equals("/api/v1/auth/providers")) {
                Session session = session(exchange);
                if (session != null) {
                    JsonObject bound = new JsonObject();
                    for (Map.Entry<String, String> p : session.user.providers.entrySet()) {
                        bound.addProperty(p.getKey(), p.getValue());
                    }
                    ok(exchange, bound);
                }
            } else if (path.startsWith("/api/v1/pay/")) {
                Session session = session(exchange);
                if (session != null) {
                    pay(exchange, session.user, path, body);
                }
            } else if (path.equals("/config/web_schemes.json")) {
                JsonObject schemes = new JsonObject();
                JsonArray list = new JsonArray();
                list.add("intent");
                list.add("market");
                schemes.add("intentSchemes", list);
                ok(exchange, schemes);
            } else if (path.equals("/web/pay")) {
                send(exchange, 200, "<html><body>web pay</body></html>", "text/html");
            } else if (path.startsWith("/web/third/")) {
                send(exchange, 200, "<html><body>pay order " + path.substring("/web/third/".length()) + "</body></html>", "text/html");
            } else if (auth.matches() && method.equals("POST")) {
                String provider = auth.group(1);
                if (auth.group(3) == null) {
                    signIn(exchange, provider, body);
                } else {
                    Session session = session(exchange);
                    if (session != null) {
                        bindOrUnbind(exchange, session.user, provider, "bind".equals(auth.group(3)), body);
                    }
                }
            } else {
                fail(exchange, 404, "no such endpoint: " + path);
            }
        } catch (RuntimeException e) {
            fail(exchange, 500, String.valueOf(e.getMessage()));
        }
    }

    private String identity(HttpExchange exchange, String provider, JsonObject body) {
        if ("guest".equals(provider)) {
            return exchange.getRequestHeaders().getFirst("did");
        }
        String field = IDENTITY_FIELDS.get(provider);
        JsonElement value = field == null ? null : body.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private User owner(String provider, String identity) {
        for (User user : users.values()) {
            if (identity.equals(user.providers.get(provider))) {
                return user;
            }
        }
        return null;
    }

    /** The provider's account signs in to its user; an unknown account gets a new user. */
    private void signIn(HttpExchange exchange, String provider, JsonObject body) throws IOException {
        String identity = identity(exchange, provider, body);
        if (identity == null || identity.isEmpty()) {
            fail(exchange, 400, "no " + provider + " account in the request");
            return;
        }
        User user = owner(provider, identity);
        if (user == null) {
            long id = ids.incrementAndGet();
            user = new User(id, provider + "-" + id);
            user.providers.put(provider, identity);
            users.put(id, user);
        }
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        String macKey = UUID.randomUUID().toString().replace("-", "");
        sessions.put(accessToken, new Session(user, macKey));
        JsonObject token = new JsonObject();
        token.addProperty("kid", accessToken);
        token.addProperty("access_token", accessToken);
        token.addProperty("token_type", "mac");
        token.addProperty("mac_key", macKey);
        token.addProperty("mac_algorithm", "hmac-sha-1");
        ok(exchange, token);
    }

    private void bindOrUnbind(HttpExchange exchange, User user, String provider, boolean bind, JsonObject body)
            throws IOException {
        JsonObject status = new JsonObject();
        if (bind) {
            String identity = identity(exchange, provider, body);
            User owner = identity == null ? null : owner(provider, identity);
            if (identity == null || (owner != null && owner != user)) {
                fail(exchange, 409, "this " + provider + " account is bound to another user");
                return;
            }
            user.providers.put(provider, identity);
            status.addProperty("status", true);
        } else {
            status.addProperty("status", user.providers.remove(provider) != null);
        }
        ok(exchange, status);
    }

    /**
     * Store orders: a signed-in user may pay; an order is credited once per purchase token, only
     * when the store holds that token as a paid, unconsumed purchase of the order's product, and
     * a refund order (order_id of a refunded one) settles that refund. The check answers from the
     * order it names: none (0) or a refund the user owes may be paid, a credited or unknown one not. Web orders: created pending with a page of the pay channel, paid
     * only by payWebOrder (the channel's part).
     */
    private void pay(HttpExchange exchange, User user, String path, JsonObject body) throws IOException {
        JsonObject answer = new JsonObject();
        JsonArray owed = refunds.get(user.id);
        if (path.equals("/api/v1/pay/google/check")) {
            String orderId = string(body, "order_id");
            String refusal = null;
            if (orderId != null && !orderId.equals("0") && !owes(owed, orderId)) {
                refusal = "no such order";
                for (Order order : orders.values()) {
                    if (order.userId == user.id && String.valueOf(order.id).equals(orderId)) {
                        refusal = "this order is already paid";
                    }
                }
            }
            answer.addProperty("status", refusal == null ? 0 : 1);
            answer.addProperty("msg", refusal == null ? "" : refusal);
        } else if (path.equals("/api/v1/pay/google/order/create")) {
            String token = string(body, "google_play_token");
            Purchase purchase = BillingStore.ownedPurchase(token);
            if (purchase == null || !purchase.getProducts().contains(string(body, "product_id")) || orders.containsKey(token)) {
                answer.addProperty("status", 1);
            } else {
                Order order = new Order(ids.incrementAndGet(), user.id, string(body, "product_id"),
                        string(body, "game_order_id"), string(body, "google_play_order_id"),
                        string(body, "game_role_id"), string(body, "game_server_id"));
                orders.put(token, order);
                if (owed != null) {
                    for (int i = owed.size() - 1; i >= 0; i--) {
                        if (owed.get(i).getAsJsonObject().get("order_id").getAsString().equals(string(body, "order_id"))) {
                            owed.remove(i);
                        }
                    }
                }
                answer.addProperty("status", 0);
                answer.addProperty("id", order.id);
            }
        } else if (path.equals("/api/v1/pay/google/refund/list")) {
            answer.addProperty("user_id", String.valueOf(user.id));
            answer.add("list", owed == null ? new JsonArray() : owed);
        } else if (path.equals("/api/v1/pay/web/order/create")) {
            String id = "web-" + ids.incrementAndGet();
            JsonObject order = new JsonObject();
            order.addProperty("id", id);
            order.addProperty("product_id", string(body, "product_key"));
            order.addProperty("order_status", "pending");
            webOrders.put(id, order);
            answer.addProperty("url", url() + "/web/third/" + id);
            answer.addProperty("order_id", id);
            answer.addProperty("channel_type", string(body, "channel"));
        } else if (path.startsWith("/api/v1/pay/web/order/")) {
            JsonObject order = webOrders.get(path.substring("/api/v1/pay/web/order/".length()));
            if (order == null) {
                fail(exchange, 404, "no such order");
                return;
            }
            answer = order;
        } else {
            fail(exchange, 404, "no such endpoint: " + path);
            return;
        }
        ok(exchange, answer);
    }

    private static boolean owes(JsonArray owed, String orderId) {
        if (owed != null) {
            for (JsonElement refund : owed) {
                if (refund.getAsJsonObject().get("order_id").getAsString().equals(orderId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The pay channel's part: the web order is paid. */
    public void payWebOrder(String id) {
        webOrders.get(id).addProperty("order_status", "paid");
    }

    private static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private JsonObject profile(User user) {
        JsonObject profile = new JsonObject();
        profile.addProperty("id", user.id);
        profile.addProperty("sub", "sub-" + user.id);
        profile.addProperty("name", user.name);
        JsonArray bound = new JsonArray();
        for (String provider : user.providers.keySet()) {
            bound.add(Character.toUpperCase(provider.charAt(0)) + provider.substring(1));
        }
        profile.add("bound_accounts", bound);
        return profile;
    }

    /**
     * The session of a valid MAC authorization: id is the access token, mac the HMAC-SHA1 with its
     * mac key over "ts\nnonce\nMETHOD\npath\nhost\nport\n\n". Without one, answers 401.
     */
    private Session session(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Map<String, String> fields = new ConcurrentHashMap<>();
        if (header != null && header.startsWith("MAC ")) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
            while (m.find()) {
                fields.put(m.group(1), m.group(2));
            }
        }
        Session session = fields.containsKey("id") ? sessions.get(fields.get("id")) : null;
        if (session != null) {
            String uri = exchange.getRequestURI().getRawPath()
                    + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
            String text = fields.get("ts") + "\n" + fields.get("nonce") + "\n" + exchange.getRequestMethod() + "\n"
                    + uri + "\n127.0.0.1\n" + server.getAddress().getPort() + "\n\n";
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(session.macKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
                String expected = Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
                if (expected.equals(fields.get("mac"))) {
                    return session;
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        fail(exchange, 401, "unauthorized");
        return null;
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonElement json = text.isEmpty() ? null : JsonParser.parseString(text);
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }
    }

    private void ok(HttpExchange exchange, JsonElement data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", data);
        send(exchange, 200, gson.toJson(answer));
    }

    private void fail(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("code", code);
        answer.addProperty("error_msg", message);
        send(exchange, code, gson.toJson(answer));
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, text, "application/json");
    }

    private static void send(HttpExchange exchange, int code, String text, String type) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
