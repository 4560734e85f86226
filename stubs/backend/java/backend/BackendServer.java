// Stand-in for the app's backend server (not part of the app): a small in-memory HTTP server on
// 127.0.0.1 (JDK com.sun.net.httpserver + Gson) that answers the SMART_HOST endpoints the app's jobs
// call, storing what the app sends. Every answer is HTTP 200 with a JSON object; "code":200 means
// success, unknown paths get {"code":404}. It also serves the pictures and files it hands out.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** One endpoint: reads the request, returns the JSON object to send. */
    interface Handler {
        JsonObject handle(Req r);
    }

    /** A parsed request: form, query and multipart text fields in p, uploaded files in files. */
    static final class Req {
        final String path;
        final Map<String, String> p = new HashMap<>();
        final List<Upload> files = new ArrayList<>();
        String body = "";
        Store.User user;

        Req(String path) {
            this.path = path;
        }

        /** The first non-empty value among the given parameter names, or "". */
        String s(String... names) {
            for (String n : names) {
                String v = p.get(n);
                if (v != null && !v.isEmpty()) return v;
            }
            return "";
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(s(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long l(String name, long def) {
            try {
                return Long.parseLong(s(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static final class Upload {
        final String field;
        final String filename;
        final String contentType;
        final byte[] data;

        Upload(String field, String filename, String contentType, byte[] data) {
            this.field = field;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Handler> routes = new LinkedHashMap<>();

    private BackendServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
        this.store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
        NewsApi.register(routes, store);
        CircleApi.register(routes, store);
        TaskApi.register(routes, store);
        http.createContext("/", this::serve);
    }

    /** Starts the server on 127.0.0.1; port 0 picks any free port. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        BackendServer server = new BackendServer(http, pool);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the app's host setting, e.g. "http://127.0.0.1:18080/". */
    public String host() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The report events uploaded so far, as the JSON arrays the app sent. */
    public String reportedEvents() {
        synchronized (store) {
            return store.reported.toString();
        }
    }

    /** Makes gateweb/profile/upgrade offer a (generated) APK of this version code; action 0 withdraws it. */
    public void offerUpdate(int versionCode, int action) {
        synchronized (store) {
            JsonObject u = store.config.getAsJsonObject("update");
            u.addProperty("target_vercode", versionCode);
            u.addProperty("target_version", "v" + versionCode);
            u.addProperty("action", action);
        }
    }

    /** Makes gateweb/profile/incrConfig carry a privacyConfig entry (a new policy at this URL) from now on. */
    public void offerPrivacyPolicy(String url) {
        synchronized (store) {
            store.config.getAsJsonArray("incrConfig").add(Store.o("configName", "privacyConfig",
                    "configData", Store.o("isopen", 1, "url", url)));
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer server = start(port);
        System.out.println("Backend stand-in listening on " + server.host());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            if (path.matches("(img|files|apk|share)/.*")) {
                byte[][] media;
                synchronized (store) {
                    media = store.media(path);
                }
                if (media == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, new String(media[0], StandardCharsets.UTF_8), media[1]);
                }
                return;
            }
            if (path.matches("(goodsList|ranking)\\.html")) {
                String html;
                synchronized (store) {
                    html = TaskApi.page(store, path);
                }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = parse(ex, path);
            Handler h = routes.get(path);
            JsonObject out;
            if (h == null) {
                out = Store.o("code", 404, "msg", "unsupported");
            } else {
                synchronized (store) {
                    r.user = store.user(r);
                    out = h.handle(r);
                }
            }
            send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject err = Store.o("code", 500, "msg", String.valueOf(e));
            send(ex, 200, "application/json; charset=utf-8", err.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static Req parse(HttpExchange ex, String path) throws IOException {
        Req r = new Req(path);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/")) {
            int b = type.indexOf("boundary=");
            if (b >= 0) {
                String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
                parseMultipart(body, boundary, r);
            }
        } else if (body.length > 0) {
            r.body = new String(body, StandardCharsets.UTF_8);
            if (type.contains("json") || r.body.trim().startsWith("{") || r.body.trim().startsWith("[")) {
                try {
                    JsonElement e = Store.GSON.fromJson(r.body, JsonElement.class);
                    if (e != null && e.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                            JsonElement v = en.getValue();
                            r.p.put(en.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                        }
                    }
                } catch (RuntimeException ignored) {
                    // not JSON after all: leave it in body
                }
            } else {
                parseForm(r.body, r.p);
            }
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> out) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            String ctype = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) ctype = line.substring(13).trim();
            }
            if (filename == null) {
                r.p.put(name == null ? "" : name, new String(data, StandardCharsets.UTF_8));
            } else {
                r.files.add(new Upload(name, filename, ctype, data));
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        for (String part : headers.split(";")) {
            String t = part.trim();
            if (t.startsWith(key + "=")) return t.substring(key.length() + 1).split("\r\n")[0].replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readResource(String name) throws IOException {
        try (java.io.InputStream in = BackendServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing resource " + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
