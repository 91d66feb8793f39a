// Replacement server for the app's backend, written from the app's side of the contract (no canned answers).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final class Req {
        String method, path, token, prime = "0", contentType = "";
        final Map<String, String> q = new HashMap<>();
        JsonObject body = new JsonObject();
        byte[] raw = new byte[0];
        JsonObject user;

        String q(String k) {
            String v = q.get(k);
            return v == null ? "" : v;
        }

        String b(String k) {
            return str(body, k);
        }

        String uid() {
            return user == null ? "" : str(user, "_id");
        }
    }

    static final class ApiError extends RuntimeException {
        final Integer code;

        ApiError(String m, Integer code) {
            super(m);
            this.code = code;
        }
    }

    /** A whole response body, sent without the envelope. */
    static final class Raw {
        final JsonObject body;

        Raw(JsonObject body) {
            this.body = body;
        }
    }

    static final class Bytes {
        final byte[] data;
        final String type;

        Bytes(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    static final Object LOCK = new Object();
    static final Gson GSON = new Gson();
    static final TimeZone TZ = TimeZone.getTimeZone("America/Sao_Paulo");
    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static final Set<String> TOKEN = new HashSet<>();
    private static HttpServer server;
    private static ExecutorService pool;

    static void route(String method, String path, boolean token, Handler h) {
        ROUTES.put(method + " " + path, h);
        if (token) TOKEN.add(method + " " + path);
    }

    public static int start(int port) {
        try {
            synchronized (LOCK) {
                Db.reset();
                ROUTES.clear();
                TOKEN.clear();
                Accounts.register();
                Places.register();
                Orders.register();
                Social.register();
                route("POST", "stub/reset", false, r -> {
                    Db.reset();
                    return "ok";
                });
                route("POST", "stub/clock", false, r -> {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
                    f.setTimeZone(TZ);
                    if (r.body.has("now")) Db.clock = r.b("now").isEmpty() ? null : f.parse(r.b("now")).getTime();
                    Db.shift += integer(r.body, "minutes") * 60_000L;
                    return date(Db.now());
                });
            }
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", StubServer::serve);
            pool = Executors.newFixedThreadPool(8);
            server.setExecutor(pool);
            server.start();
            return server.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
        server = null;
        pool = null;
    }

    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on http://127.0.0.1:" + port + "/");
    }

    private static void serve(HttpExchange ex) throws IOException {
        Object res;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String p = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/]*", ""), rq = null;
            if (p.indexOf('#') >= 0) p = p.substring(0, p.indexOf('#'));
            if (p.indexOf('?') >= 0) {
                rq = p.substring(p.indexOf('?') + 1);
                p = p.substring(0, p.indexOf('?'));
            }
            p = dec(p.replace("+", "%2B")).replaceAll("/{2,}", "/").replaceAll("^/+|/+$", "");
            if (p.startsWith("app/") || p.startsWith("Api/")) p = p.substring(4);
            r.path = p;
            if (rq != null) {
                for (String kv : rq.split("&")) {
                    int i = kv.indexOf('=');
                    if (kv.isEmpty()) continue;
                    r.q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
                }
            }
            if (!r.q("socialplaceprime_id").isEmpty()) r.prime = r.q("socialplaceprime_id");
            r.token = ex.getRequestHeaders().getFirst("x-auth-token");
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            r.contentType = ct == null ? "" : ct;
            r.raw = readAll(ex.getRequestBody());
            synchronized (LOCK) {
                res = dispatch(r);
            }
            System.out.println(r.method + " /" + r.path + " -> " + (res instanceof JsonObject && !((JsonObject) res).has("ok") ? "raw" : res instanceof JsonObject ? (bool((JsonObject) res, "ok") ? "ok" : "error: " + str((JsonObject) res, "error")) : "bytes"));
        } catch (Throwable t) {
            t.printStackTrace();
            res = err("Erro interno do servidor.", null);
        }
        byte[] out;
        String type;
        if (res instanceof Bytes) {
            out = ((Bytes) res).data;
            type = ((Bytes) res).type;
        } else {
            out = GSON.toJson((JsonObject) res).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=UTF-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Object dispatch(Req r) {
        String key = r.method + " " + r.path;
        try {
            if (!r.contentType.startsWith("multipart/") && r.raw.length > 0) {
                try {
                    JsonElement e = new JsonParser().parse(new String(r.raw, StandardCharsets.UTF_8));
                    if (e.isJsonObject()) r.body = e.getAsJsonObject();
                } catch (RuntimeException e) {
                    throw fail("Requisição inválida.");
                }
            }
            Handler h = ROUTES.get(key);
            if (h == null) {
                if (r.method.equals("GET") && Db.isPhoto(r.path)) return Db.photo(r.path);
                if (r.method.equals("GET") && r.path.startsWith("ws/")) return Accounts.viaCep(r.path).body;
                throw fail("Serviço não encontrado: " + key);
            }
            r.user = r.token == null || r.token.isEmpty() ? null : Db.userByToken(r.token);
            if (TOKEN.contains(key) && r.user == null) throw fail("Token Invalido!");
            Object res = h.handle(r);
            if (res instanceof Raw) return ((Raw) res).body;
            if (res instanceof Bytes) return res;
            if (res instanceof String) res = new JsonPrimitive((String) res);
            return ok((JsonElement) res);
        } catch (ApiError e) {
            return err(e.getMessage(), e.code);
        } catch (Exception e) {
            e.printStackTrace();
            return err("Erro interno do servidor.", null);
        }
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("ok", true);
        o.addProperty("status", 200);
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject err(String msg, Integer code) {
        JsonObject o = new JsonObject();
        o.addProperty("ok", false);
        o.addProperty("error", msg);
        if (code != null) o.addProperty("code", code);
        return o;
    }

    static ApiError fail(String msg) {
        return new ApiError(msg, null);
    }

    static ApiError fail(String msg, int code) {
        return new ApiError(msg, code);
    }

    // ---- JSON helpers (null-safe) ----

    static String str(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return "";
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String k) {
        if (o == null || !o.has(k) || !o.get(k).isJsonPrimitive()) return 0;
        try {
            return Double.parseDouble(o.get(k).getAsString().trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int integer(JsonObject o, String k) {
        return (int) Math.round(num(o, k));
    }

    static boolean bool(JsonObject o, String k) {
        if (o == null || !o.has(k) || !o.get(k).isJsonPrimitive()) return false;
        JsonPrimitive p = o.getAsJsonPrimitive(k);
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return p.getAsDouble() != 0;
        return "true".equalsIgnoreCase(p.getAsString()) || "1".equals(p.getAsString());
    }

    static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    static JsonObject jo(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null) o.addProperty(k, "");
        else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else o.addProperty(k, v.toString());
    }

    static JsonArray strings(Iterable<String> values) {
        JsonArray a = new JsonArray();
        for (String s : values) a.add(s);
        return a;
    }

    static boolean contains(JsonArray a, String s) {
        for (JsonElement e : a) if (e.isJsonPrimitive() && e.getAsString().equalsIgnoreCase(s)) return true;
        return false;
    }

    // ---- misc helpers ----

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    /** DDD + number: digits only, without the country code 55. */
    static String phoneKey(String s) {
        String d = digits(s);
        return d.length() >= 12 && d.startsWith("55") ? d.substring(2) : d;
    }

    static String fold(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    static double money(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    static String brl(double v) {
        return String.format(new Locale("pt", "BR"), "R$ %.2f", v);
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String fmt(long millis, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TZ);
        return f.format(new Date(millis));
    }

    static String date(long millis) {
        return fmt(millis, "yyyy-MM-dd HH:mm:ss");
    }

    static String elapsed(long millis) {
        long s = Math.max(0, millis / 1000);
        return String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
