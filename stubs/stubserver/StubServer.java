// Stub of the outside servers (tracker configuration, CIS identify, collector track, products list,
// authenticate) for tests and local runs. Loopback only. Answers are computed from the request, from
// stubserver/data/android-config.json on the classpath, or from the subscriptions that tests set;
// a freshly started server has none, so it answers unpaid.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<JsonElement> EVENTS = new ArrayList<>();
    private static final Map<String, Map<String, String>> SUBSCRIPTIONS = new HashMap<>();

    /** Subscribes a user id to a catalog as a product; the product's name is the catalog's name. Only tests call this. */
    public static synchronized void subscribe(String userId, String productId, String catalog) {
        SUBSCRIPTIONS.computeIfAbsent(userId, k -> new LinkedHashMap<>()).put(productId, catalog);
    }

    private static synchronized Map<String, String> subscriptionsOf(String userId) {
        return new LinkedHashMap<>(SUBSCRIPTIONS.getOrDefault(userId, Map.of()));
    }

    /** Events received by /collector/api/v1/track, in arrival order. */
    public static synchronized List<JsonElement> receivedEvents() {
        return new ArrayList<>(EVENTS);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/pulse/android-config.json", StubServer::config);
        server.createContext("/cis/api/v1/identify", StubServer::identify);
        server.createContext("/collector/api/v1/track", StubServer::track);
        server.createContext("/products", StubServer::products);
        server.createContext("/authenticate", StubServer::authenticate);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = start(port);
        System.out.println("http://localhost:" + server.getAddress().getPort() + "/");
    }

    private static void config(HttpExchange ex) throws IOException {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        send(ex, 200, readData("android-config.json").replace("<base>", base));
    }

    private static void identify(HttpExchange ex) throws IOException {
        JsonObject in = GSON.fromJson(new String(body(ex), StandardCharsets.UTF_8), JsonObject.class);
        String env = str(in, "environmentId");
        if (env == null || env.isEmpty()) env = "sdrn:oblera:environment:" + UUID.randomUUID();
        String userId = str(in, "userId");
        JsonObject data = new JsonObject();
        data.addProperty("environmentId", env);
        data.addProperty("jwe", Base64.getEncoder().encodeToString((env + ":" + userId).getBytes(StandardCharsets.UTF_8)));
        data.addProperty("userId", userId);
        data.addProperty("doTracking", true);
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("status", "success");
        out.addProperty("type", "identity");
        out.addProperty("code", 200);
        send(ex, 200, GSON.toJson(out));
    }

    private static void track(HttpExchange ex) throws IOException {
        byte[] raw = body(ex);
        JsonArray events;
        try {
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                raw = new GZIPInputStream(new java.io.ByteArrayInputStream(raw)).readAllBytes();
            }
            events = GSON.fromJson(new String(raw, StandardCharsets.UTF_8), JsonArray.class);
            if (events == null) throw new IllegalArgumentException("empty body");
        } catch (Exception e) {
            send(ex, 400, "{\"error\":\"body is not a JSON array\"}");
            return;
        }
        synchronized (StubServer.class) {
            events.forEach(EVENTS::add);
        }
        send(ex, 200, "{\"received\":" + events.size() + "}");
    }

    private static void products(HttpExchange ex) throws IOException {
        send(ex, 200, GSON.toJson(subscriptionsOf(query(ex).get("user_id"))));
    }

    private static void authenticate(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String userId = q.get("user_id");
        String catalog = q.get("catalog");
        JsonObject out = new JsonObject();
        if (catalog == null || !subscriptionsOf(userId).containsValue(catalog)) {
            out.addProperty("error", "no_access");
            out.addProperty("message", "Your subscription does not include " + catalog);
            out.addProperty("reason", "not_subscribed");
            send(ex, 200, GSON.toJson(out));
            return;
        }
        out.addProperty("user_id", userId);
        out.addProperty("user_id_type", "spid");
        JsonArray fields = new JsonArray();
        fields.add(userId);
        out.add("user_id_fields", fields);
        JsonObject userData = new JsonObject();
        userData.addProperty("access_type", "subscription");
        out.add("user_data", userData);
        JsonObject urls = new JsonObject();
        urls.addProperty("teaser", "http://" + ex.getRequestHeaders().getFirst("Host") + "/teaser/" + catalog + ".jpg");
        out.add("urls", urls);
        send(ex, 200, GSON.toJson(out));
    }

    private static String readData(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("data/" + name)) {
            if (in == null) throw new IOException("missing data file stubserver/data/" + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> out = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
