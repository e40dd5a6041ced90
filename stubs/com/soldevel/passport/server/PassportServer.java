// Stand-in for the TXWY passport's servers (passport API, payment, user and service center pages, push content,
// and the tracker's event host): the real ones cannot be reached, so this small HTTPS server on
// 127.0.0.1 keeps games, accounts, sessions and orders in memory and answers the endpoints and
// fields the passport code reads. start() makes a throw-away certificate for 127.0.0.1 with the
// JDK's keytool, trusts it for this process, and points the passport's host settings (the
// txwysdk_* system properties read by CometOptions) and the tracker ("tyrantdb.host") at itself.
package com.soldevel.passport.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportServer {
    /** A passport account. */
    public static class Account {
        public final int uid;
        public final String username;
        public final String pid;
        final String passwordHash;

        Account(int uid, String username, String pid, String passwordHash) {
            this.uid = uid;
            this.username = username;
            this.pid = pid;
            this.passwordHash = passwordHash;
        }
    }

    /** An order the game asked for before a payment; paid once the store's receipt checked out. */
    public static class Order {
        public final String id;
        public final int uid;
        public final String product;
        public final String serverId;
        public boolean paid;

        Order(String id, int uid, String product, String serverId) {
            this.id = id;
            this.uid = uid;
            this.product = product;
            this.serverId = serverId;
        }
    }

    private static final String SIGN_SALT = "ghjEfdgs";
    private final Map<String, String> games = new HashMap<String, String>();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Account> guests = new HashMap<String, Account>();
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final List<String> requests = new ArrayList<String>();
    private final List<JSONObject> events = new ArrayList<JSONObject>();
    private final Map<String, String> pushMessages = new HashMap<String, String>();
    private HttpsServer server;
    private String pubkey = "";
    private int nextUid = 1000;

    /** Registers a game (app id and its secret key) the passport may sign requests for. */
    public synchronized void addGame(String appId, String appKey) {
        games.put(appId, appKey);
    }

    /** Registers an account of a game, as the passport's register page would. */
    public synchronized Account addAccount(String appId, String username, String password) {
        Account account = new Account(nextUid++, username, "p" + nextUid, md5(enc(appId) + enc(password)));
        accounts.put(username, account);
        return account;
    }

    /** The push message the server has for a game's players. */
    public synchronized void setPushMessage(String appId, String message) {
        pushMessages.put(appId, message);
    }

    /** The base64 public key the passport hands the game for checking store purchases. */
    public synchronized void setPubkey(String base64PublicKey) {
        pubkey = base64PublicKey;
    }

    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<JSONObject>(events);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<Order>(orders.values());
    }

    public synchronized Account account(String username) {
        return accounts.get(username);
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** One certificate serves every server of the process, so the trust set once holds for all. */
    private static File keyStore;

    private static synchronized File keyStore() throws Exception {
        if (keyStore != null) return keyStore;
        File dir = File.createTempFile("passport", "");
        dir.delete();
        dir.mkdirs();
        File store = new File(dir, "server.p12");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "passport",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        keyStore = store;
        return store;
    }

    public void start() throws Exception {
        File store = keyStore();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(store);
        ks.load(in, "changeit".toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
        for (String key : new String[]{"txwysdk_host", "txwysdk_pay_host", "txwysdk_third_pay_host", "txwysdk_user_center_host",
                "txwysdk_service_center_host", "txwysdk_forget_password_host"}) {
            System.setProperty(key, host());
        }
        System.setProperty("tyrantdb.host", "https://" + host() + "/");
        System.setProperty("txwysdk_push_host", "https://" + host());
    }

    public void stop() {
        if (server != null) server.stop(0);
        for (String key : new String[]{"txwysdk_host", "txwysdk_pay_host", "txwysdk_third_pay_host", "txwysdk_user_center_host",
                "txwysdk_service_center_host", "txwysdk_forget_password_host", "tyrantdb.host", "txwysdk_push_host"}) {
            System.clearProperty(key);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(body);
        String raw = body.toString("UTF-8");
        synchronized (this) {
            requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + (raw.isEmpty() ? "" : " " + raw));
        }
        String type = "application/json; charset=utf-8";
        String answer;
        try {
            if (path.equals("/event")) {
                synchronized (this) {
                    events.add(new JSONObject(raw));
                }
                answer = "{}";
            } else if (path.startsWith("/api2/")) {
                answer = api(path.substring(6), raw).toString();
            } else if (path.equals("/opts/data.php")) {
                answer = push(query).toString();
            } else if (path.equals("/srv/getorder.ashx")) {
                answer = getOrder(params(query)).toString();
            } else if (path.equals("/pay/googleplay/callback.ashx")) {
                answer = payCallback(params(raw)).toString();
            } else {
                type = "text/html; charset=utf-8";
                answer = "<html><body><p>" + path + "</p><p>" + (query == null ? "" : query.replace("&", "<br>")) + "</p></body></html>";
            }
        } catch (JSONException e) {
            answer = "{\"ret\":1,\"msg\":\"bad request\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    static Map<String, String> params(String s) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            try {
                m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (Exception e) {
                m.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        return m;
    }

    /** Whether a request's parameters end in the signature made with its game's key. */
    private boolean signed(Map<String, String> p, String raw) {
        String appKey = games.get(p.get("appid"));
        int sigAt = raw == null ? -1 : raw.lastIndexOf("&sig=");
        return appKey != null && sigAt >= 0 && sig(raw.substring(0, sigAt), appKey).equals(raw.substring(sigAt + 5));
    }

    /** The push content: the game's message (empty when it has none), for a signed request. */
    private synchronized JSONObject push(String raw) throws JSONException {
        Map<String, String> p = params(raw);
        if (!signed(p, raw)) return new JSONObject().put("ret", 10001).put("msg", "Unknown game or bad signature");
        String message = pushMessages.get(p.get("appid"));
        return new JSONObject().put("ret", 0).put("msg", message == null ? "" : message);
    }

    private synchronized JSONObject api(String action, String raw) throws JSONException {
        Map<String, String> p = params(raw);
        if (!signed(p, raw)) {
            return answer(p, "10001", "Unknown game or bad signature", null);
        }
        if (action.equals("init")) {
            Integer uid = sessions.get(p.get("sid"));
            return new JSONObject().put("ret", "").put("sid", uid == null ? "" : p.get("sid")).put("pubkey", pubkey)
                    .put("thirdpay", 0).put("update_code", 0);
        }
        String appid = p.get("appid");
        String username = p.get("username");
        String password = p.get("password");
        Account account;
        if (action.equals("reg")) {
            if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
                return answer(p, "32002", "Account and password are required", null);
            }
            if (accounts.containsKey(username)) return answer(p, "32003", "This account already exists", null);
            account = new Account(nextUid++, username, "p" + nextUid, md5(enc(appid) + enc(password)));
            accounts.put(username, account);
            return answer(p, "", "Registered", account);
        } else if (action.equals("signin")) {
            account = accounts.get(username);
            if (account == null) return answer(p, "32001", "No such account", null);
            if (!account.passwordHash.equals(password)) return answer(p, "32004", "Wrong password", null);
            return answer(p, "", "Signed in", account);
        } else if (action.equals("guest") || action.equals("device")) {
            String device = p.get("device_id");
            account = guests.get(device);
            if (account == null) {
                account = new Account(nextUid++, "guest" + nextUid, "", "");
                guests.put(device, account);
            }
            return answer(p, "", "Signed in as guest", account);
        } else if (action.equals("google") || action.equals("fb")) {
            String id = action.equals("google") ? p.get("email") : p.get("fbid");
            if (id == null || id.isEmpty()) return answer(p, "32002", "No third-party account given", null);
            String name = action + ":" + id;
            account = accounts.get(name);
            if (account == null) {
                account = new Account(nextUid++, name, "p" + nextUid, "");
                accounts.put(name, account);
            }
            return answer(p, "", "Signed in", account);
        } else if (action.equals("wegamesbind")) {
            Account owner = null;
            for (Account a : accounts.values()) if (String.valueOf(a.uid).equals(p.get("uid"))) owner = a;
            for (Account a : guests.values()) if (String.valueOf(a.uid).equals(p.get("uid"))) owner = a;
            String third = ("facebook".equals(p.get("third_type")) ? "fb" : p.get("third_type")) + ":" + p.get("thirdid");
            if (owner == null || p.get("thirdid") == null || p.get("thirdid").isEmpty()) return answer(p, "32005", "Nothing to bind", null);
            if (accounts.containsKey(third)) return answer(p, "32006", "This account is already bound", null);
            accounts.put(third, owner);
            return answer(p, "", "Bound to " + third, owner);
        }
        return answer(p, "10002", "Unknown action " + action, null);
    }

    /** A sign-in answer, signed the way the passport checks it (over the request's time). */
    private JSONObject answer(Map<String, String> p, String ret, String msg, Account account) throws JSONException {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject json = new JSONObject().put("ret", ret).put("msg", msg).put("time", time);
        String uid = "", uname = "", pid = "", passport = "";
        if (account != null) {
            String sid = UUID.randomUUID().toString();
            sessions.put(sid, account.uid);
            uid = String.valueOf(account.uid);
            uname = account.username;
            pid = account.pid;
            passport = md5(sid);
            json.put("uid", account.uid).put("username", uname).put("pid", pid).put("passport", passport).put("sid", sid)
                    .put("storeReview", 0);
        }
        String data = p.get("time") + time + ret + uid + uname + pid + passport;
        json.put("sign", md5(md5(data) + SIGN_SALT));
        return json;
    }

    private synchronized JSONObject getOrder(Map<String, String> p) throws JSONException {
        int uid;
        try {
            uid = Integer.parseInt(p.get("passportid"));
        } catch (NumberFormatException e) {
            uid = 0;
        }
        if (!sessions.containsValue(uid)) return new JSONObject().put("ret", 1).put("msg", "Please sign in first");
        Order order = new Order("ord" + (orders.size() + 1), uid, p.get("pid"), p.get("serverId"));
        orders.put(order.id, order);
        return new JSONObject().put("ret", 0).put("msg", order.id).put("interval", 0);
    }

    /** Checks a store receipt: its signature against the public key, and its order; pays the order once. */
    private synchronized JSONObject payCallback(Map<String, String> p) throws JSONException {
        JSONObject receipt = new JSONObject(p.get("receipt"));
        String data = receipt.getString("INAPP_PURCHASE_DATA");
        if (!verify(data, receipt.getString("INAPP_DATA_SIGNATURE"))) return new JSONObject().put("ret", 2).put("msg", "Receipt not valid");
        JSONObject purchase = new JSONObject(data);
        Order order = orders.get(new JSONObject(purchase.optString("developerPayload", "{}")).optString("orderid"));
        if (order == null || order.paid) return new JSONObject().put("ret", 3).put("msg", "Unknown or delivered order");
        order.paid = true;
        return new JSONObject().put("ret", 0).put("msg", "ok").put("price", "1").put("currency", "USD");
    }

    private boolean verify(String data, String signature) {
        try {
            java.security.PublicKey key = java.security.KeyFactory.getInstance("RSA")
                    .generatePublic(new java.security.spec.X509EncodedKeySpec(Base64.getDecoder().decode(pubkey)));
            java.security.Signature s = java.security.Signature.getInstance("SHA1withRSA");
            s.initVerify(key);
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    /** The passport's request signature: HMAC-SHA1 of the decoded post, keyed by the game's key. */
    static String sig(String post, String appKey) {
        try {
            String key = md5(md5(appKey) + "dGjrdfdd");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] bytes = mac.doFinal(URLDecoder.decode(post, "UTF-8").getBytes(StandardCharsets.UTF_8));
            return URLEncoder.encode(Base64.getEncoder().encodeToString(bytes), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
