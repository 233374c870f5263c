/*
 * Stand-in for the servers the code talks to that cannot be had here, all on one loopback port:
 * - the game SDK's server (Endpoints.API_URL and FX_URL, ReportApi's gameDuration URL): reads the
 *   `data` field of each form, decrypts it with the project's Encipher, checks `sign` the way
 *   SignInterceptor makes it and answers ApiResponse JSON {"result", "error", "data"};
 * - the UPay server (Constant.URL_BASE_UPAY, VXPei_URL, payUrl): fresh trade numbers with a session
 *   cookie, and the pay page, which says unpaid unless a test calls pay(true);
 * - the statistics server (meta-data USDK_URL_ONLINE / USDK_URL_TEST) and the log upload: every
 *   other request is kept, keyed by path, for the tests to read;
 * - the notification server: whatever a test serves with serve(path, body).
 * Not a rebuild of those servers: plain, but each answer is computed from its request.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valmelor.sdk.internal.Encipher;
import com.valmelor.sdk.internal.SdkConfig;
import com.valmelor.sdk.util.QueryBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class StandInServer {

    /** One request as the server understood it: params decoded (for the SDK: decrypted). */
    public static final class Hit {
        public final String method, path, query, body, cookie;
        public final Map<String, String> params;

        Hit(String method, String path, String query, String body, String cookie, Map<String, String> params) {
            this.method = method; this.path = path; this.query = query; this.body = body;
            this.cookie = cookie; this.params = Collections.unmodifiableMap(params);
        }

        @Override public String toString() { return method + " " + path + " " + params + " " + body; }
    }

    private static final String[] SDK_PATHS = {"/index/updategame_v3", "/index/updateRoleV2", "/Auth/activate",
            "/Auth/crash_base64", "/Health/gameDuration", "/index/login", "/index/pay", "/Ysdk/notify"};

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });
    private final List<Hit> hits = new ArrayList<>();
    private final Map<String, String> served = new ConcurrentHashMap<>();
    private final Map<String, Integer> codes = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    private final List<String[]> plugins = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong seq = new AtomicLong();
    private volatile int versionCode;
    private volatile String versionName = "";
    private volatile boolean refuseEmulators, paid;
    private volatile String appKey;
    private static StandInServer shared;

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        reset();
    }

    /** A running server on 127.0.0.1 with an ephemeral port. */
    public static StandInServer start() {
        try {
            StandInServer s = new StandInServer();
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One running server per class loader, pointed at. The code reads its settings once (static
     * fields, lazily built Retrofit), so tests in one JVM share this one rather than start their own.
     */
    public static synchronized StandInServer shared() {
        if (shared == null) shared = start().pointSettingsHere();
        return shared;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    /** Points the settings of the code's servers here (the statistics URLs are manifest meta-data). */
    public StandInServer pointSettingsHere() {
        System.setProperty("valmelor.api.url", url() + "/");
        System.setProperty("valmelor.fx.url", url() + "/");
        System.setProperty("valmelor.report.url", url() + "/Health/gameDuration");
        System.setProperty("upay.url", url());
        return this;
    }

    public void stop() {
        synchronized (StandInServer.class) {
            if (shared == this) shared = null;
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** Forgets what was received and kept, and sets every knob back to its start. */
    public StandInServer reset() {
        synchronized (hits) { hits.clear(); }
        served.clear(); codes.clear(); statuses.clear(); roles.clear(); users.clear(); plugins.clear();
        versionCode = 0; versionName = ""; refuseEmulators = false; paid = false; appKey = null;
        for (String name : new String[]{"base", "login", "pay", "center", "stats"}) plugin(name, 1);
        return this;
    }

    // ---- knobs ----

    /** The app version updategame_v3 holds (0 until set: no upgrade). */
    public StandInServer appVersion(int code, String name) { versionCode = code; versionName = name; return this; }

    /** Adds or replaces a plugin in updategame_v3's list (it holds base, login, pay, center and stats at 1); its file is served at /plugins/<filename>. */
    public StandInServer plugin(String filename, int version) {
        plugins.removeIf(pl -> pl[0].equals(filename));
        plugins.add(new String[]{filename, "" + version});
        return this;
    }

    public StandInServer refuseEmulators(boolean on) { refuseEmulators = on; return this; }

    /** The UPay pay page says paid only after a test's own call pay(true). */
    public StandInServer pay(boolean on) { paid = on; return this; }

    /** Forces the ApiResponse "result" of the SDK paths ending with pathSuffix (null: computed). */
    public StandInServer answerCode(String pathSuffix, Integer code) {
        if (code == null) codes.remove(pathSuffix); else codes.put(pathSuffix, code);
        return this;
    }

    /** The key signs are checked with; unset, the app's own (SdkConfig.appKey / fxAppKey). */
    public StandInServer appKey(String key) { appKey = key; return this; }

    /** Answers path with this HTTP status and no content, e.g. 404 for a file it lacks. */
    public StandInServer status(String path, int status) { statuses.put(path, status); return this; }

    /** Answers body (JSON) at path, e.g. a notification server's {"notis": [...]}. */
    public StandInServer serve(String path, String body) { served.put(path, body); return this; }

    // ---- what was received ----

    public List<Hit> received(String pathSuffix) {
        List<Hit> out = new ArrayList<>();
        synchronized (hits) {
            for (Hit h : hits) if (h.path.endsWith(pathSuffix)) out.add(h);
        }
        return out;
    }

    /** Waits until count requests on pathSuffix arrived (or the timeout passed); returns them. */
    public List<Hit> await(String pathSuffix, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (hits) {
            while (received(pathSuffix).size() < count && System.currentTimeMillis() < end) {
                hits.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        return received(pathSuffix);
    }

    /** The role updateRoleV2 keeps for roleId (its last report), or null. */
    public Map<String, String> role(String roleId) { return roles.get(roleId); }

    // ---- serving ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            Map<String, String> params = parse(query);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) params.putAll(parse(body));
            Hit hit = new Hit(ex.getRequestMethod(), path, query, body, cookie, params);

            if (statuses.containsKey(path)) {
                record(hit);
                reply(ex, statuses.get(path), "text/plain", "");
            } else if (served.containsKey(path)) {
                record(hit);
                reply(ex, 200, "application/json; charset=UTF-8", served.get(path));
            } else if (isSdk(path)) {
                sdk(ex, hit);
            } else if (path.endsWith("/genTransId.json")) {
                record(hit);
                String session = cookie != null && cookie.contains("JSESSIONID=") ? null : UUID.randomUUID().toString();
                if (session != null) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
                JsonObject o = new JsonObject();
                o.addProperty("transId", tradeNumber("U"));
                reply(ex, 200, "application/json; charset=UTF-8", o.toString());
            } else if (path.endsWith("/getSign.json") || path.endsWith("/createOrder.json")) {
                record(hit);
                reply(ex, 200, "text/html; charset=UTF-8", "<html><head><title>UPay</title></head><body><div title=\""
                        + (paid ? "成功" : "失败") + "\">" + (paid ? "支付成功" : "未支付") + "</div></body></html>");
            } else if (path.startsWith("/plugins/")) {
                record(hit);
                reply(ex, 200, "application/octet-stream", "stand-in plugin " + path.substring(9) + " v" + pluginVersion(path.substring(9)));
            } else {
                record(hit);
                JsonObject o = new JsonObject();
                o.addProperty("statusCode", 200);
                o.addProperty("path", path);
                o.addProperty("received", received(path).size());
                reply(ex, 200, "application/json; charset=UTF-8", o.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private void sdk(HttpExchange ex, Hit raw) throws Exception {
        String data = raw.params.get("data"), plain = null;
        boolean fx = false;
        try {
            plain = Encipher.aesDecryptApi(data);
        } catch (Exception e) {
            try { plain = Encipher.aesDecrypt(data); fx = true; } catch (Exception ignored) { }
        }
        if (data == null || plain == null) { api(ex, 1001, "data missing or not decryptable", null); return; }

        // The sign covers the query before passwords were encrypted (SignInterceptor.encryptPasswords).
        Map<String, String> signed = new LinkedHashMap<>();
        String sign = null;
        for (String pair : plain.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            if (k.equals("sign")) { sign = v; continue; }
            if (!fx && (k.equals("password") || k.equals("newpwd"))) v = Encipher.decryptPassword(decode(v));
            signed.put(k, v);
        }
        String key = appKey != null ? appKey : fx ? SdkConfig.INSTANCE.getFxAppKey() : SdkConfig.INSTANCE.getAppKey();
        if (sign == null || !sign.equals(md5(QueryBuilder.build(signed) + key))) { api(ex, 1002, "sign error", null); return; }

        Map<String, String> p = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : signed.entrySet()) p.put(e.getKey(), decode(e.getValue()));
        String path = raw.path;
        if (path.endsWith("crash_base64") && p.containsKey("crash_log")) {
            p.put("crash_log", decode(new String(Base64.getDecoder().decode(p.get("crash_log")), StandardCharsets.UTF_8)));
        }
        int code = 0;
        String error = "";
        JsonElement answer = null;
        if (path.endsWith("/updategame_v3")) {
            answer = appVersionJson();
        } else if (path.endsWith("/updateRoleV2")) {
            roles.put(p.getOrDefault("roleID", ""), p);
            if (refuseEmulators && "1".equals(p.get("emulator"))) { code = 1305; error = "不支持在模拟器上运行"; }
        } else if (path.endsWith("/login")) {
            answer = user(p);
        } else if (path.endsWith("/pay")) {
            answer = order(p);
        }
        // Recorded after what the request changes is stored, so what await returns is readable.
        record(new Hit(raw.method, path, raw.query, plain, raw.cookie, p));
        for (Map.Entry<String, Integer> e : codes.entrySet()) {
            if (path.endsWith(e.getKey())) { code = e.getValue(); if (error.isEmpty() && code != 0) error = "code " + code; }
        }
        api(ex, code, error, answer);
    }

    private JsonObject appVersionJson() {
        JsonObject o = new JsonObject();
        o.addProperty("new_version", versionCode);
        o.addProperty("version", versionName);
        o.addProperty("callback", versionCode > 0 ? url() + "/download/app-" + versionCode + ".apk" : "");
        JsonArray list = new JsonArray();
        synchronized (plugins) {
            for (String[] pl : plugins) {
                JsonObject j = new JsonObject();
                j.addProperty("version", Integer.parseInt(pl[1]));
                j.addProperty("filename", pl[0]);
                j.addProperty("path", url() + "/plugins/" + pl[0]);
                list.add(j);
            }
        }
        o.add("plugins", list);
        return o;
    }

    /** An FxUser for the login parameters: one uid per account name, a fresh session each time. */
    private JsonObject user(Map<String, String> p) {
        String name = first(p, "username", "thirdparty_id", "device", "imei");
        String[] known = users.computeIfAbsent(name, n -> new String[]{
                "" + (100000 + users.size()), "" + System.currentTimeMillis() / 1000, "1"});
        JsonObject o = new JsonObject();
        o.addProperty("userid", known[0]);
        o.addProperty("username", name);
        o.addProperty("sessionid", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("isnewuser", Integer.parseInt(known[2]));
        o.addProperty("regdate", Integer.parseInt(known[1]));
        if (p.containsKey("thirdparty_id")) o.addProperty("thirdparty_id", p.get("thirdparty_id"));
        if (p.containsKey("thirdparty_token")) o.addProperty("thirdparty_token", p.get("thirdparty_token"));
        known[2] = "0";
        return o;
    }

    /** An FxOrder for the pay parameters, with a fresh trade number. */
    private JsonObject order(Map<String, String> p) {
        JsonObject o = new JsonObject();
        o.addProperty("trade_sn", tradeNumber("F"));
        o.addProperty("issue_uid", p.getOrDefault("userid", ""));
        float price = 0f;
        try { price = Float.parseFloat(p.getOrDefault("price", "0")); } catch (NumberFormatException ignored) { }
        o.addProperty("price", price);
        o.addProperty("productname", p.getOrDefault("productName", ""));
        o.addProperty("notifyurl", p.getOrDefault("payNotifyUrl", ""));
        return o;
    }

    private String pluginVersion(String name) {
        synchronized (plugins) {
            for (String[] pl : plugins) if (pl[0].equals(name)) return pl[1];
        }
        return "0";
    }

    private String tradeNumber(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", seq.incrementAndGet());
    }

    private void api(HttpExchange ex, int code, String error, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("result", code);
        o.addProperty("error", error);
        o.add("data", data);
        reply(ex, 200, "application/json; charset=UTF-8", o.toString());
    }

    private void record(Hit hit) {
        synchronized (hits) {
            hits.add(hit);
            hits.notifyAll();
        }
    }

    private static boolean isSdk(String path) {
        for (String s : SDK_PATHS) if (path.endsWith(s)) return true;
        return false;
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String k : keys) if (p.get(k) != null && !p.get(k).isEmpty()) return p.get(k);
        return "guest";
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> m = new LinkedHashMap<>();
        if (form == null) return m;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            m.put(decode(i < 0 ? pair : pair.substring(0, i)), decode(i < 0 ? "" : pair.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
