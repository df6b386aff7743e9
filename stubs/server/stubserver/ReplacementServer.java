// Replacement of the app's backend server, a stand-in for testing: HTTP transport, uploads and static files.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * POST /api/&lt;name&gt; (form-encoded, with {@code userid}) answers {"code":1,"msg":..,"data":..} or
 * {"code":0,"msg":..}; POST /api/upload?name=.. stores raw bytes; GET /files/.. and
 * GET /Areas/KeTePai/.. serve uploads and the files shipped next to the data file.
 */
public final class ReplacementServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Path filesDir;
    private final Store store;
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger uploadSeq = new AtomicInteger();

    private ReplacementServer(int port, Path dataFile) throws IOException {
        JsonObject cfg = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        filesDir = dataFile.toAbsolutePath().getParent().resolve("files").normalize();
        store = new Store(cfg, baseUrl);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ReplacementServer start(int port, Path dataFile) {
        try {
            return new ReplacementServer(port, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code generated for this mobile (any serviceType), or null. */
    public String lastCode(String mobile) {
        return store.lastCode(mobile);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/data.json");
        ReplacementServer server = start(port, data);
        System.out.println("Replacement server running at " + server.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/api/") && "POST".equals(method)) {
                api(ex, path.substring("/api/".length()));
            } else if (path.startsWith("/files/") && "GET".equals(method)) {
                String name = path.substring("/files/".length());
                byte[] bytes = uploads.get(name);
                send(ex, 200, contentType(name), bytes != null ? bytes : shipped(name));
            } else if (path.startsWith("/Areas/KeTePai/") && "GET".equals(method)) {
                String name = path.substring("/Areas/KeTePai/".length());
                send(ex, 200, contentType(name), shipped(name));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                json(ex, 500, fail("服务器错误"));
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    private void api(HttpExchange ex, String name) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> params = form(ex.getRequestURI().getRawQuery());
        if (name.equals("upload")) {
            json(ex, 200, upload(params.getOrDefault("name", "file"), body));
            return;
        }
        params.putAll(form(new String(body, StandardCharsets.UTF_8)));
        try {
            json(ex, 200, ok(store.call(name, params)));
        } catch (Store.ApiError e) {
            json(ex, 200, fail(e.getMessage()));
        } catch (Store.NotFound e) {
            json(ex, 404, fail("接口不存在"));
        }
    }

    private JsonObject upload(String originalName, byte[] body) {
        if (body.length == 0) return fail("文件为空");
        int dot = originalName.lastIndexOf('.');
        String ext = dot >= 0 ? originalName.substring(dot + 1).replaceAll("[^A-Za-z0-9]", "") : "";
        String stored = System.currentTimeMillis() + "_" + uploadSeq.incrementAndGet() + "." + (ext.isEmpty() ? "dat" : ext);
        uploads.put(stored, body);
        return ok(GSON.toJsonTree(baseUrl + "files/" + stored));
    }

    /** A file shipped in the "files" folder beside the data file, or null. */
    private byte[] shipped(String name) throws IOException {
        Path file = filesDir.resolve(name).normalize();
        return file.startsWith(filesDir) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = Store.obj("code", 1, "msg", "成功");
        o.add("data", data);
        return o;
    }

    private static JsonObject fail(String msg) {
        return Store.obj("code", 0, "msg", msg);
    }

    private static String contentType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type != null ? type : "application/octet-stream";
    }

    private static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (body == null) {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
