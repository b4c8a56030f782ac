package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Stands in for the app's own backend (the API host, the hospital "/love/api" host, the article
 * host and the file host), which can't be had. It serves, on a loopback port, every path the app
 * sends: the Retrofit interfaces' form POSTs and the task layer's UrlFormatter calls
 * ({@code UrlFormatter.getInstance().m(args)} = form POST to {@code /api/m}, one field per
 * parameter named after it; objects as their fields, lists as JSON text).
 * <p>
 * It keeps in memory what it is sent (accounts and tokens, measurement records per data type with
 * sync serials, contacts, messages, orders, comments, appointments, files) and computes every
 * answer from that; catalogues the app only reads (rules, services, foods, doctors...) start with
 * the data files in catalogue/ (see {@link #CATALOGUES}); what another party makes for an account
 * (a doctor's record or recipe, an operator's coupon or message) a test playing that party gives
 * through {@link #seed}. Answers come in the app's envelope {@code {"errno":0,"err":"","data":..}}.
 * Error codes: 40001 unknown token, 40100 wrong account or password, 40200 bad captcha/SMS code,
 * 40300 missing field, 40400 unknown id or path, 40500 account exists, 40600 balance too low,
 * 41200 unknown contact, 41800 no such user. Lists of the task layer come as {"root":[...]}.
 * Payment orders (Alipay, WeChat Pay) stay unpaid unless a test calls {@link #markPaid}.
 * <p>
 * Start: {@code java -cp <classes>:<gson.jar> backend.BackendServer [port]} (default 8765).
 */
public class BackendServer {

    /** An answer with errno != 0. */
    public static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        JsonElement handle(Req r);
    }

    /** One request: its fields (form, multipart or query), files, and who sent it. */
    class Req {
        final Map<String, String> f = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        String path, method, auth;
        String base;
        byte[] body;

        /** The first field present among the names (the same value travels under several names). */
        String s(String... names) {
            for (String n : names) {
                String v = f.get(n);
                if (v != null && !v.isEmpty() && !"null".equals(v)) return v;
            }
            return null;
        }

        String need(String... names) {
            String v = s(names);
            if (v == null) throw new ApiError(40300, "missing field " + names[0]);
            return v;
        }

        int i(int dflt, String... names) {
            String v = s(names);
            try {
                return v == null ? dflt : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        long l(long dflt, String... names) {
            String v = s(names);
            try {
                return v == null ? dflt : (long) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        /** The account of the access token (form field or "Authorization: mCloud <token>"). */
        JsonObject account() {
            String t = s("access_token", "accessToken", "token");
            if (t == null && f.get("data") != null) t = str(json(f.get("data")), "access_token");
            if (t == null && auth != null) t = auth.replaceFirst("^\\S+\\s+", "");
            JsonObject a = t == null ? null : tokens.get(t);
            if (a == null) throw new ApiError(40001, "invalid token");
            return a;
        }

        /** The JSON object sent in the "data" field (hospital calls). */
        JsonObject data() {
            JsonElement e = json(f.get("data"));
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    private final Gson gson = new com.google.gson.GsonBuilder().serializeNulls().create();
    private final Random random = new Random();
    private final Map<String, Handler> routes = new HashMap<>();
    private final java.util.Set<String> flat = new java.util.HashSet<>();
    /** kind → records; every record has "id". */
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1;
    private long serial = 0;
    private HttpServer http;

    private final Routes table = new Routes(this);

    /**
     * The catalogues a fresh server holds (what the app only reads: the rule library, doctor
     * services and their menus, questions, articles, foods, medicines, hospital doctors, ...),
     * shipped as data files beside this class: catalogue/<kind>.json, an array of items. An item may
     * give its own id (others refer to it); items without one are numbered after the highest given.
     */
    private static final String[] CATALOGUES = {
            "rule",
            "service",
            "serviceMenu",
            "question",
            "qaQuestion",
            "greeting",
            "article",
            "articleComment",
            "foodCategory",
            "food",
            "medicineCatalog",
            "checkFactor",
            "hisDepartment",
            "hisDoctor",
            "arrangement",
    };

    {
        Map<String, JsonArray> shipped = new LinkedHashMap<>();
        for (String kind : CATALOGUES) {
            InputStream data = BackendServer.class.getResourceAsStream("catalogue/" + kind + ".json");
            if (data == null) continue;
            try (java.io.Reader in = new java.io.InputStreamReader(data, StandardCharsets.UTF_8)) {
                shipped.put(kind, new JsonParser().parse(in).getAsJsonArray());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            for (JsonElement e : shipped.get(kind))
                if (e.getAsJsonObject().has("id")) nextId = Math.max(nextId, e.getAsJsonObject().get("id").getAsInt() + 1);
        }
        for (Map.Entry<String, JsonArray> c : shipped.entrySet())
            for (JsonElement e : c.getValue()) {
                JsonObject o = e.getAsJsonObject();
                JsonElement given = o.get("id");
                add(c.getKey(), o);
                if (given != null) o.add("id", given);
            }
    }

    // ---------------------------------------------------------------- API for tests and main

    public synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
            http = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Adds a catalogue item the app only reads (service, food, doctor, ...); returns its id. */
    public synchronized int seed(String kind, String json) {
        return add(kind, json(json).getAsJsonObject()).get("id").getAsInt();
    }

    /** The only way an order becomes paid. */
    public synchronized void markPaid(String orderId) {
        JsonObject o = find("order", "orderid", orderId);
        o.addProperty("paid", "Y");
        o.addProperty("state", 1);
        deliver(o);
    }

    /**
     * What a paid order bought: a consult, face-to-face, after-visit or phone order (types 1, 6, 9, 10)
     * becomes its service's message of the msgtype in its data, for its owner, holding the order's content.
     */
    void deliver(JsonObject order) {
        if (!order.has("owner") || !java.util.Arrays.asList("1", "6", "9", "10").contains(str(order, "type"))) return;
        JsonElement data = json(str(order, "data"));
        JsonObject a = find("account", "id", str(order, "owner"));
        JsonObject m = own("serviceMessage", a, obj("serviceid", str(data, "serviceid"), "msgtype", str(data, "msgtype"),
                "content", str(data, "content"), "data", str(data, "content"), "patient_id", str(data, "patient_id"),
                "username", str(a, "nickname"), "state", 0));
        m.add("messageid", m.get("id"));
    }

    public synchronized String captchaCode(String key) {
        return captchas.get(key);
    }

    /** The last SMS/mail code "sent" to the phone or address. */
    public synchronized String sentCode(String target) {
        return smsCodes.get(target);
    }

    public synchronized List<JsonObject> records(String kind) {
        return new ArrayList<>(table(kind));
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("backend stand-in on " + server.getBaseUrl());
    }

    // ---------------------------------------------------------------- store

    List<JsonObject> table(String kind) {
        return tables.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    JsonObject add(String kind, JsonObject o) {
        int id = nextId++;
        o.addProperty("id", id);
        if (!o.has("createtime")) o.addProperty("createtime", now());
        table(kind).add(o);
        return o;
    }

    List<JsonObject> where(String kind, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : table(kind)) if (p.test(o)) out.add(o);
        return out;
    }

    /** The record whose key (or "id") equals value; unknown → 40400. */
    JsonObject find(String kind, String key, String value) {
        if (value != null)
            for (JsonObject o : table(kind))
                if (value.equals(str(o, key)) || value.equals(str(o, "id"))) return o;
        throw new ApiError(40400, "unknown " + kind + " " + value);
    }

    JsonObject findOwned(String kind, JsonObject account, String key, String value) {
        JsonObject o = find(kind, key, value);
        if (o.has("owner") && o.get("owner").getAsInt() != account.get("id").getAsInt())
            throw new ApiError(40400, "unknown " + kind + " " + value);
        return o;
    }

    List<JsonObject> owned(String kind, JsonObject account) {
        int id = account.get("id").getAsInt();
        return where(kind, o -> o.has("owner") && o.get("owner").getAsInt() == id);
    }

    JsonObject own(String kind, JsonObject account, JsonObject o) {
        o.addProperty("owner", account.get("id").getAsInt());
        return add(kind, o);
    }

    boolean remove(String kind, JsonObject o) {
        return table(kind).remove(o);
    }

    long nextSerial() {
        return ++serial;
    }

    String newToken(JsonObject account) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, account);
        account.addProperty("access_token", t);
        return t;
    }

    void dropToken(String t) {
        tokens.remove(t);
    }

    String code(Map<String, String> where, String key) {
        String c = String.format("%04d", random.nextInt(10000));
        where.put(key, c);
        return c;
    }

    Map<String, String> captchas() {
        return captchas;
    }

    Map<String, String> smsCodes() {
        return smsCodes;
    }

    Map<String, byte[]> files() {
        return files;
    }

    void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** The path's data object is also spread into the envelope (answers read as a TaskResult). */
    void flat(String path) {
        flat.add(path);
    }

    // ---------------------------------------------------------------- JSON helpers

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static JsonElement json(String s) {
        if (s == null || s.isEmpty()) return null;
        try {
            return new JsonParser().parse(s);
        } catch (RuntimeException e) {
            return new JsonPrimitive(s);
        }
    }

    static String str(JsonElement o, String key) {
        if (o == null || !o.isJsonObject()) return null;
        JsonElement e = o.getAsJsonObject().get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The records as answered: copies without the store's own "owner" and "serial". */
    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            JsonObject c = o.deepCopy();
            c.remove("owner");
            c.remove("serial");
            a.add(c);
        }
        return a;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    /** The request's fields as a record (token fields left out), each value kept as the text sent. */
    static JsonObject fields(Req r, String... skip) {
        JsonObject o = new JsonObject();
        List<String> s = new ArrayList<>(java.util.Arrays.asList(skip));
        Collections.addAll(s, "access_token", "accessToken", "token");
        for (Map.Entry<String, String> e : r.f.entrySet()) {
            if (s.contains(e.getKey()) || e.getValue() == null) continue;
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Req r = read(ex);
            if ("GET".equals(r.method) && (r.path.startsWith("/files/") || r.path.startsWith("/captcha/")
                    || r.path.startsWith("/share/") || r.path.startsWith("/knowledge/") || r.path.startsWith("/wx-page/")
                    || r.path.equals("/searchResult2.aspx"))) {
                byte[] b;
                synchronized (this) {
                    b = table.download(r);
                }
                send(ex, b == null ? 404 : 200, r.path.startsWith("/files/") || r.path.startsWith("/captcha/")
                        ? "application/octet-stream" : "text/html; charset=utf-8", b == null ? new byte[0] : b);
                return;
            }
            if ("PUT".equals(r.method) && r.path.startsWith("/files/")) {
                synchronized (this) {
                    table.putChunk(r);
                }
                reply(ex, r.path, obj("errno", 0, "err", "", "data", new JsonObject()));
                return;
            }
            Handler h = routes.get(r.path);
            JsonObject out;
            if (h == null) {
                out = obj("errno", 40400, "err", "unknown path " + r.path, "data", null);
            } else {
                try {
                    JsonElement data;
                    synchronized (this) {
                        data = h.handle(r);
                    }
                    out = obj("errno", 0, "err", "", "data", data == null ? new JsonObject() : data);
                    if (flat.contains(r.path) && data != null && data.isJsonObject())
                        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject().entrySet())
                            if (!out.has(e.getKey())) out.add(e.getKey(), e.getValue());
                } catch (ApiError e) {
                    out = obj("errno", e.code, "err", e.getMessage(), "data", null);
                }
            }
            reply(ex, r.path, out);
        } catch (RuntimeException e) {
            reply(ex, "", obj("errno", 10005, "err", String.valueOf(e), "data", null));
        } finally {
            ex.close();
        }
    }

    private void reply(HttpExchange ex, String path, JsonObject out) throws IOException {
        // The article host's answers carry their payload as "rsm".
        if (path.startsWith("/?/")) out.add("rsm", out.get("data"));
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        if ("/".equals(path) && query != null && query.startsWith("/")) {
            // The article host's "/?/api/article/&id=1" form: the route is in the query.
            int amp = query.indexOf('&');
            path = "/?" + (amp < 0 ? query : query.substring(0, amp));
            query = amp < 0 ? null : query.substring(amp + 1);
        } else if (!path.startsWith("/")) path = "/" + path;
        r.path = path;
        parseForm(r.f, query);
        r.body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/form-data")) parseMultipart(r, ct);
        else if (ct == null || ct.startsWith("application/x-www-form-urlencoded") || ct.startsWith("text/plain"))
            parseForm(r.f, new String(r.body, StandardCharsets.UTF_8));
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(Map<String, String> into, String s) {
        if (s == null || s.isEmpty() || s.indexOf('=') < 0) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(Req r, String ct) {
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
        byte[] b = r.body;
        byte[] sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(b, sep, start);
            if (next < 0 || start >= b.length) break;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(b, headEnd + 4, next - 2);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null) {
                r.files.put(fileName, content);
                r.f.putIfAbsent("filename", fileName);
            } else if (name != null) r.f.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }
}
