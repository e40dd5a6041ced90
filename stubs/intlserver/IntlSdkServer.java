// Stand-in for the global SDK v2 (com.xd.intl) back end, which cannot be had: a small HTTP server
// on 127.0.0.1 answering the endpoints and fields the SDK reads (config, agreements, ads reports),
// keeping its state so each answer follows from the request. Start it and point the SDK at it
// with the system property "xd.intl.host" (see com.xd.intl.common.net.HostManager).
package intlserver;

import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class IntlSdkServer {
    public interface Handler {
        /**
         * The answer's body as an object for Gson, or an {@link Error}.
         */
        Object handle(Map<String, String> query, String body) throws Exception;
    }

    /**
     * An error answer: HTTP status, business code and message, as the SDK's error bodies carry.
     */
    public static class Error {
        final int status;
        final int code;
        final String msg;

        public Error(int status, int code, String msg) {
            this.status = status;
            this.code = code;
            this.msg = msg;
        }
    }

    private final Gson gson = new Gson();
    /** Users by id; the account key "type:openId" of each sign-in; signed-in tokens by key id. */
    public final Map<String, Map<String, Object>> users = new HashMap<>();
    public final Map<String, String> accounts = new HashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> macKeys = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    /** Regions whose players must accept an agreement, and its current version. */
    public final Set<String> agreementRegions = new HashSet<>(Arrays.asList("CN", "KR"));
    public String agreementVersion = "1";
    /** Users' ads events waiting to be reported, by user id. */
    public final Map<String, List<Map<String, Object>>> adEvents = new HashMap<>();
    /** The device preferences (push token and channel) each device last reported. */
    public final List<JsonObject> devicePreferences = new ArrayList<>();

    public IntlSdkServer() {
        route("GET /api/init/v1/config", (q, b) -> config(q));
        route("GET /api/init/v1/agreement", (q, b) -> agreement(q));
        route("GET /ad/v1/check", (q, b) -> map("need_report", adEvents.containsKey(q.get("user_id"))));
        route("GET /ad/v1/events", (q, b) -> {
            List<Map<String, Object>> events = adEvents.get(q.get("user_id"));
            return map("interval", 0, "events", events == null ? new ArrayList<>() : events);
        });
        route("POST /ad/v1/complete", (q, b) -> {
            JsonObject params = gson.fromJson(b, JsonObject.class);
            return map("success", adEvents.remove(params.get("user_id").getAsString()) != null);
        });
        route("POST /api/login/v1/union", (q, b) -> signIn(gson.fromJson(b, JsonObject.class)));
        route("GET /api/account/v1/info", (q, b) -> {
            Map<String, Object> user = user(q);
            return user == null ? new Error(401, 4101, "token expired") : user;
        });
        route("GET /api/login/v1/syncTDSUser", (q, b) -> {
            Map<String, Object> user = user(q);
            return user == null ? new Error(401, 4101, "token expired") : map("sessionToken", "st-" + user.get("userId"));
        });
        route("POST /api/account/v1/bind", (q, b) -> {
            Map<String, Object> user = user(q);
            if (user == null) {
                return new Error(401, 4101, "token expired");
            }
            JsonObject token = gson.fromJson(b, JsonObject.class);
            String key = token.get("type").getAsInt() + ":" + token.get("openId").getAsString();
            if (accounts.containsKey(key)) {
                return map("status", false);
            }
            accounts.put(key, (String) user.get("userId"));
            ((List<String>) user.get("boundAccounts")).add(String.valueOf(token.get("type").getAsInt()));
            return map("status", true);
        });
        route("GET /report", (q, b) -> "<html><body>Report " + q.get("roleName") + "</body></html>");
        route("GET /logout", (q, b) -> "<html><body>Delete account " + q.get("did") + "</body></html>");
        route("GET /agreement/terms", (q, b) -> "<html><body>Terms</body></html>");
        route("GET /agreement/privacy", (q, b) -> "<html><body>Privacy</body></html>");
        route("POST /api/init/v1/device/preferences", (q, b) -> {
            synchronized (devicePreferences) {
                devicePreferences.add(gson.fromJson(b, JsonObject.class));
            }
            return map("status", true);
        });
        paymentRoutes();
        codeRoutes();
        safeRoutes();
        dashRoutes();
        cnPayRoutes();
    }

    public void route(String methodAndPath, Handler handler) {
        routes.put(methodAndPath, handler);
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Method, path and query of each request, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The region a request comes from: the country the game set, else CN, else the device's. */
    static String region(Map<String, String> q) {
        if (q.get("countryCode") != null) {
            return q.get("countryCode").toUpperCase();
        }
        if ("CN".equals(q.get("region"))) {
            return "CN";
        }
        return q.get("loc") == null ? "US" : q.get("loc").toUpperCase();
    }

    private Object config(Map<String, String> q) {
        String region = region(q);
        Map<String, Object> configs = new LinkedHashMap<>();
        configs.put("region", region);
        configs.put("appId", q.get("appId"));
        configs.put("reportUrl", url() + "/report");
        configs.put("webPayUrl", url() + "/pay");
        configs.put("logoutUrl", url() + "/logout");
        configs.put("bindEntries", "CN".equals(region)
                ? Arrays.asList("TAPTAP", "PHONE") : Arrays.asList("TAPTAP", "GOOGLE", "FACEBOOK", "EMAIL"));
        configs.put("webWhiteList", Arrays.asList("127.0.0.1"));
        if ("CN".equals(region)) {
            configs.put("androidPaymentMethodConfig", Arrays.asList(
                    map("channelType", 4, "weight", 10, "isRecommend", true),
                    map("channelType", 3, "weight", 5, "isRecommend", false)));
        }
        return map("configs", configs);
    }

    private Object agreement(Map<String, String> q) {
        String region = region(q);
        if (!agreementRegions.contains(region)) {
            return map("agreementRegion", region);
        }
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("agreementVersion", agreementVersion);
        a.put("agreementRegion", region);
        a.put("titleFirst", "Welcome");
        a.put("summaryFirst", "Please read and accept the terms to play.");
        a.put("title", "Terms updated");
        a.put("summary", "The terms have changed.");
        a.put("prompt", "Tap Agree to accept.");
        a.put("agree", "Agree");
        a.put("disagree", "Disagree");
        a.put("agreeAll", "Agree to all");
        a.put("options", "KR".equals(region)
                ? Arrays.asList(map("key", "terms", "text", "Terms of service", "required", true),
                map("key", "push", "text", "Night push", "required", false))
                : new ArrayList<>());
        a.put("agreements", Arrays.asList(
                map("type", "terms", "title", "Terms of service", "url", url() + "/agreement/terms"),
                map("type", "privacy", "title", "Privacy policy", "url", url() + "/agreement/privacy")));
        return a;
    }

    /** Signs in with a provider's account, making the user on its first sign-in. */
    private Object signIn(JsonObject token) {
        int type = token.get("type").getAsInt();
        String openId = token.has("openId") ? token.get("openId").getAsString() : "";
        if (openId.isEmpty()) {
            return new Error(400, 40000, "account missing");
        }
        String key = type + ":" + openId;
        String userId = accounts.get(key);
        if (userId == null) {
            userId = String.valueOf(100000 + users.size());
            List<String> bound = new ArrayList<>();
            bound.add(String.valueOf(type));
            users.put(userId, map("userId", userId, "name", "Player" + userId, "boundAccounts", bound));
            accounts.put(key, userId);
        }
        String kid = "kid-" + java.util.UUID.randomUUID();
        String macKey = "key-" + java.util.UUID.randomUUID();
        tokens.put(kid, userId);
        macKeys.put(kid, macKey);
        return map("kid", kid, "macKey", macKey, "tokenType", "mac");
    }

    /** The user whose MAC token signed the request (key id known, signature right), or null. */
    private Map<String, Object> user(Map<String, String> q) {
        String auth = q.get(":auth");
        if (auth == null || !auth.startsWith("MAC ")) {
            return null;
        }
        Map<String, String> fields = new HashMap<>();
        for (String part : auth.substring(4).split(",")) {
            int i = part.indexOf('=');
            fields.put(part.substring(0, i).trim(), part.substring(i + 1).trim().replace("\"", ""));
        }
        String kid = fields.get("id");
        String macKey = kid == null ? null : macKeys.get(kid);
        if (macKey == null) {
            return null;
        }
        String normalized = fields.get("ts") + "\n" + fields.get("nonce") + "\n" + q.get(":method") + "\n"
                + q.get(":uri") + "\n127.0.0.1\n" + server.getAddress().getPort() + "\n\n";
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec(macKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = java.util.Base64.getEncoder().encodeToString(mac.doFinal(normalized.getBytes(StandardCharsets.UTF_8)));
            if (!expected.equals(fields.get("mac"))) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        return users.get(tokens.get(kid));
    }

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null) {
            q.put(":auth", auth);
            q.put(":method", ex.getRequestMethod());
            q.put(":uri", ex.getRequestURI().getRawPath()
                    + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
        }
        String path = ex.getRequestURI().getPath();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        synchronized (this) {
            requests.add(ex.getRequestMethod() + " " + path + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
        }
        Handler handler = routes.get(ex.getRequestMethod() + " " + path);
        int status = 200;
        String out;
        String type = "application/json";
        try {
            Object result = handler == null ? new Error(404, 404, "no such endpoint " + path) : handler.handle(q, body);
            if (result instanceof Error) {
                Error e = (Error) result;
                status = e.status;
                out = gson.toJson(map("code", e.code, "msg", e.msg, "detail", e.msg));
            } else if (result instanceof String) {
                out = (String) result;
                type = "text/html";
            } else {
                out = gson.toJson(result);
            }
        } catch (Exception e) {
            status = 500;
            out = gson.toJson(map("code", 500, "msg", String.valueOf(e), "detail", String.valueOf(e)));
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            q.putIfAbsent(k, v);
        }
        return q;
    }

    // ---- payment (area intlpay): products, orders, purchase uploads, order status, refunds ----

    /** The game's products by id: name, sale price and currency, as the payment server lists them. */
    public final Map<String, Map<String, Object>> products = new LinkedHashMap<>();
    /** Orders by trade number: the order's fields, its status (0 created, 1 paid) and purchase token. */
    public final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    /** Refunded orders each user has to pay back, by user id. */
    public final Map<String, List<Map<String, Object>>> refunds = new HashMap<>();
    private int tradeCount;

    public void addProduct(String productId, String name, String salePrice, String currency) {
        products.put(productId, map("productSkuCode", productId, "productSkuName", name, "salePrice", salePrice,
                "price", salePrice, "currency", currency));
    }

    private List<Map<String, Object>> skus(Map<String, String> q) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : (q.get("skus") == null ? "" : q.get("skus")).split(",")) {
            if (products.containsKey(id)) {
                list.add(products.get(id));
            }
        }
        return list;
    }

    private synchronized Object createOrder(JsonObject params) {
        String productId = params.has("productId") ? params.get("productId").getAsString() : null;
        if (productId == null || !products.containsKey(productId)) {
            return new Error(400, 40001, "unknown product " + productId);
        }
        String tradeNo = "T" + (++tradeCount);
        Map<String, Object> order = map("tradeNo", tradeNo, "productId", productId, "status", 0);
        for (String key : params.keySet()) {
            if (!params.get(key).isJsonNull()) {
                order.putIfAbsent(key, params.get(key).getAsString());
            }
        }
        orders.put(tradeNo, order);
        return map("tradeNo", tradeNo, "payUrl", url() + "/pay/" + tradeNo, "paymentEnvCode", 0,
                "pollingTime", 1, "timeExpire", System.currentTimeMillis() + 600_000L);
    }

    /** A purchase is accepted once: for an existing, unpaid order of the same product, with a token. */
    private synchronized Object notifyPaid(JsonObject params) {
        Map<String, Object> order = orders.get(params.has("tradeNo") ? params.get("tradeNo").getAsString() : "");
        String token = params.has("token") ? params.get("token").getAsString() : "";
        // the token must be a paid purchase of the order's product in the store
        Purchase purchase = BillingStore.ownedPurchase(token);
        boolean accepted = order != null && Integer.valueOf(0).equals(order.get("status")) && purchase != null
                && order.get("productId").equals(purchase.getSku())
                && order.get("productId").equals(params.get("productId").getAsString());
        for (Map<String, Object> other : orders.values()) {
            accepted &= !token.equals(other.get("purchaseToken"));
        }
        if (accepted) {
            order.put("status", 1);
            order.put("purchaseToken", token);
            // an order paying back a refunded one (its game order id is the refunded trade number) settles it
            for (List<Map<String, Object>> list : refunds.values()) {
                list.removeIf(refund -> refund.get("tradeNo").equals(order.get("code")));
            }
        }
        return map("isSuccess", accepted);
    }

    private void paymentRoutes() {
        route("GET /payment/product/v1/query/game/skus", (q, b) -> skus(q));
        route("GET /payment/product/v2/query/game/skus", (q, b) -> skus(q));
        route("POST /trade/v1/client/createOrder", (q, b) -> createOrder(gson.fromJson(b, JsonObject.class)));
        route("POST /callback/v1/client/pay/notify", (q, b) -> notifyPaid(gson.fromJson(b, JsonObject.class)));
        route("GET /order/v1/user/order", (q, b) -> {
            Map<String, Object> order = orders.get(q.get("tradeNo"));
            return order == null ? new Error(404, 40004, "no such order") : map("tradeNo", order.get("tradeNo"), "status", order.get("status"));
        });
        route("GET /order/v1/user/repayOrders", (q, b) -> {
            List<Map<String, Object>> list = refunds.get(q.get("userId"));
            return map("refundDetailsList", list == null ? new ArrayList<>() : list);
        });
    }
    // ---- intlacct: one-time codes, bind list and unbind -------------------------------------
    /** The last code sent to each account ("86 13800000000" or an e-mail), and the entry names by type. */
    public final Map<String, String> codes = new HashMap<>();
    private static final String[] ENTRY_NAMES = {"TapTap", "Google", "Facebook", "Apple", "Line", "Twitter", "Guest", "Steam", "Phone", "Email"};
    private final java.util.Random random = new java.util.Random();

    /** Called last in the constructor: wraps its sign-in and bind with the code check. */
    private void codeRoutes() {
        Handler union = routes.get("POST /api/login/v1/union");
        Handler bind = routes.get("POST /api/account/v1/bind");
        route("POST /api/login/v1/code/send", (q, b) -> {
            JsonObject req = gson.fromJson(b, JsonObject.class);
            String target = req.has("target") ? req.get("target").getAsString() : "";
            if (target.isEmpty()) {
                return new Error(400, 40022, "phone number format error");
            }
            String areaCode = req.has("areaCode") ? req.get("areaCode").getAsString() : "";
            return sendCode(areaCode.isEmpty() || target.contains("@") ? target : areaCode + " " + target);
        });
        route("POST /api/account/v1/bind/code/send", (q, b) -> {
            Map<String, Object> user = user(q);
            if (user == null) {
                return new Error(401, 4101, "token expired");
            }
            String account = boundAccount(user, 8);
            // The code page names the account it unbinds (a phone number or an e-mail of the user).
            String wanted = q.get("account");
            if (wanted != null && (user.get("userId").equals(accounts.get("8:" + wanted)) || user.get("userId").equals(accounts.get("9:" + wanted)))) {
                account = wanted;
            }
            return account == null ? new Error(400, 40000, "no phone bound") : sendCode(account);
        });
        route("POST /api/login/v1/union", (q, b) -> {
            Error wrong = checkCode(gson.fromJson(b, JsonObject.class));
            return wrong != null ? wrong : union.handle(q, b);
        });
        route("POST /api/account/v1/bind", (q, b) -> {
            Error wrong = checkCode(gson.fromJson(b, JsonObject.class));
            return wrong != null ? wrong : bind.handle(q, b);
        });
        route("GET /api/account/v1/bind/list", (q, b) -> {
            Map<String, Object> user = user(q);
            if (user == null) {
                return new Error(401, 4101, "token expired");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (String type : (List<String>) user.get("boundAccounts")) {
                list.add(map("loginName", ENTRY_NAMES[Integer.parseInt(type)], "loginType", Integer.parseInt(type), "status", 1,
                        "openId", boundAccount(user, Integer.parseInt(type))));
            }
            return list;
        });
        route("POST /api/account/v1/unbind", (q, b) -> {
            Map<String, Object> user = user(q);
            if (user == null) {
                return new Error(401, 4101, "token expired");
            }
            JsonObject req = gson.fromJson(b, JsonObject.class);
            int type = req.get("type").getAsInt();
            String account = boundAccount(user, type);
            if (account == null) {
                return map("status", false);
            }
            if (type == 8 || type == 9) {
                String secret = req.has("secret") ? req.get("secret").getAsString() : "";
                if (!secret.equals(codes.get(account))) {
                    return new Error(400, 40114, "验证码错误");
                }
                codes.remove(account);
            }
            accounts.remove(type + ":" + account);
            ((List<String>) user.get("boundAccounts")).remove(String.valueOf(type));
            return map("status", true);
        });
    }

    private Object sendCode(String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, code);
        return map("resendTime", 60);
    }

    /** A code sign-in or bind whose code is not the one last sent to its account gets 40114. */
    private Error checkCode(JsonObject token) {
        int type = token.get("type").getAsInt();
        if (type != 8 && type != 9) {
            return null;
        }
        String account = token.has("openId") ? token.get("openId").getAsString() : "";
        String secret = token.has("secret") ? token.get("secret").getAsString() : "";
        if (secret.isEmpty() || !secret.equals(codes.get(account))) {
            return new Error(400, 40114, "验证码错误");
        }
        codes.remove(account);
        return null;
    }

    /** The account of the given type the user has bound, or null. */
    private String boundAccount(Map<String, Object> user, int type) {
        for (Map.Entry<String, String> e : accounts.entrySet()) {
            if (e.getValue().equals(user.get("userId")) && e.getKey().startsWith(type + ":")) {
                return e.getKey().substring(e.getKey().indexOf(':') + 1);
            }
        }
        return null;
    }
    // ---- end intlacct ---------------------------------------------------------------------------

    // ---- intlsafe: account-safe screen ------------------------------------------------------------
    /** Called last in the constructor: what each bind entry allows, and binds by a union token. */
    private void safeRoutes() {
        Handler config = routes.get("GET /api/init/v1/config");
        Handler bind = routes.get("POST /api/account/v1/bind");
        route("GET /api/init/v1/config", (q, b) -> {
            Map<String, Object> result = (Map<String, Object>) config.handle(q, b);
            Map<String, Object> configs = (Map<String, Object>) result.get("configs");
            List<Map<String, Object>> entries = new ArrayList<>();
            for (String entry : (List<String>) configs.get("bindEntries")) {
                entries.add(map("entryName", entry, "canBind", 1, "canUnbind", 1));
            }
            configs.put("bindEntriesConfig", entries);
            return result;
        });
        // A provider's token (or an e-mail/phone with its code) is the account it binds.
        route("POST /api/account/v1/bind/union", (q, b) -> {
            JsonObject union = gson.fromJson(b, JsonObject.class);
            JsonObject token = new JsonObject();
            token.add("type", union.get("type"));
            token.add("openId", union.get("token"));
            if (union.has("secret")) {
                token.add("secret", union.get("secret"));
            }
            return bind.handle(q, gson.toJson(token));
        });
    }

    // ---- user dashboard (area intldash): web session codes and the personal-info page ----------

    /** Web session codes issued to signed-in users: code to user id. */
    public final Map<String, String> webCodes = new HashMap<>();

    private void dashRoutes() {
        route("POST /api/account/v1/web/code", (q, b) -> {
            Map<String, Object> user = user(q);
            if (user == null) {
                return new Error(401, 4101, "token expired");
            }
            String code = java.util.UUID.randomUUID().toString();
            webCodes.put(code, (String) user.get("userId"));
            return map("code", code, "scope", q.get("scope"));
        });
        // the page's own call: the bind state of each entry for the user whose code it was given
        route("GET /api/account/v1/web/bind/list", (q, b) -> {
            Map<String, Object> user = users.get(webCodes.get(q.get("code")));
            if (user == null) {
                return new Error(401, 4102, "invalid code");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (int type = 0; type < ENTRY_NAMES.length; type++) {
                boolean bound = ((List<String>) user.get("boundAccounts")).contains(String.valueOf(type));
                list.add(map("loginName", ENTRY_NAMES[type], "loginType", type, "status", bound ? 1 : 0));
            }
            return list;
        });
        route("GET /personal-info", (q, b) -> "<html><body><h3>Account " + q.getOrDefault("roleName", "") + "</h3>"
                + "<ul id=\"binds\"></ul><button onclick=\"window._xd_jsbridge.invoke(JSON.stringify({name:'action_close'}))\">Close</button>"
                + "<script>fetch('/api/account/v1/web/bind/list?code=' + window._xd_jsbridge.env.authCode)"
                + ".then(r => r.json()).then(list => list.forEach(e => { var li = document.createElement('li');"
                + " li.textContent = e.loginName + (e.status == 1 ? ': bound' : ': not bound');"
                + " document.getElementById('binds').appendChild(li); }));</script></body></html>");
    }
    // ---- cnpay: CN checkout (WeChat Pay app orders, QR-code order status, web pay schemes) -----
    /** The WeChat app id the payment server makes WeChat Pay requests for. */
    public String weChatAppId = "wx-cn-app";

    /** Called last in the constructor: wraps order creation for the CN channels. */
    private void cnPayRoutes() {
        Handler create = routes.get("POST /trade/v1/client/createOrder");
        route("POST /trade/v1/client/createOrder", (q, b) -> {
            Object result = create.handle(q, b);
            if (result instanceof Map) {
                Map<String, Object> created = (Map<String, Object>) result;
                Map<String, Object> order = orders.get((String) created.get("tradeNo"));
                // the status a QR-code pay dialog polls (1 paid, 2 failed, 3 closed)
                route("GET /order/v1/web/" + q.get("appId") + "/" + order.get("tradeNo"),
                        (q2, b2) -> map("tradeNo", order.get("tradeNo"), "status", order.get("status")));
                // an order for the WeChat app (channel 3) carries the pay request the app takes
                if ("3".equals(order.get("payChannel"))) {
                    // WeChat Pay issues a real prepay id from its unified-order call, but this
                    // stub builds one from the trade number and uses a fixed partner id.
                    String fields = "appid=" + weChatAppId + "&partnerid=1900000001&prepayid=wx" + order.get("tradeNo")
                            + "&package=Sign%3DWXPay&noncestr=" + java.util.UUID.randomUUID().toString().replace("-", "")
                            + "&timestamp=" + System.currentTimeMillis() / 1000;
                    // WeChat Pay signs an app pay request in a fixed way: it sorts the fields by
                    // name, appends the merchant's API key as &key=, and takes the upper-case MD5
                    // hex. This stub hashes the fields in the order written above and adds no key,
                    // so the sign matches WeChat's only in form (32 upper-case hex digits).
                    byte[] sign = java.security.MessageDigest.getInstance("MD5").digest(fields.getBytes(StandardCharsets.UTF_8));
                    created.put("payUrl", fields + "&sign=" + String.format("%032X", new java.math.BigInteger(1, sign)));
                }
            }
            return result;
        });
        route("GET /config/web_schemes.json", (q, b) -> map("intentSchemes", Arrays.asList("alipays", "weixin")));
    }
    // ---- end cnpay ------------------------------------------------------------------------------
}
