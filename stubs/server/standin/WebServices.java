// Stand-in for the vendor's library web services (events, beacons, push registration, patron
// validation and items, catalog search, cover images), used by the tests and by the README's start.
// Every answer is computed from webservices.json and the request; the only state kept is the
// registrations and the request log. The protocol is described in ../shared/protocol.md.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WebServices {
    private static final Gson GSON = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();

    private final JsonObject data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, String>> registrations = new LinkedHashMap<>();

    private WebServices(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static WebServices start(int port, Path dataFile) throws IOException {
        return new WebServices(port, dataFile);
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public List<String> requests() {
        synchronized (requests) { return new ArrayList<>(requests); }
    }

    public Map<String, Map<String, String>> registrations() {
        synchronized (registrations) {
            Map<String, Map<String, String>> copy = new LinkedHashMap<>();
            registrations.forEach((k, v) -> copy.put(k, new LinkedHashMap<>(v)));
            return copy;
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/server/webservices.json");
        WebServices ws = start(port, dataFile);
        System.out.println("Stand-in web services listening on " + ws.baseUrl());
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String rawQuery = ex.getRequestURI().getRawQuery();
        String line = method + " " + ex.getRequestURI().getRawPath() + (rawQuery == null ? "" : "?" + rawQuery);
        requests.add(line);
        System.out.println(line);
        try {
            String path = ex.getRequestURI().getPath();
            String[] seg = path.replaceAll("^/+|/+$", "").split("/+");
            boolean get = method.equals("GET"), post = method.equals("POST");
            if (seg.length == 2 && seg[0].equals("covers") && get) {
                cover(ex, seg[1]);
                return;
            }
            String route = seg.length >= 2 && seg[0].matches("v\\d+") ? String.join("/", List.of(seg).subList(1, seg.length)) : "";
            if (route.equals("events") && get) events(ex, parse(rawQuery));
            else if (route.equals("beacons") && post) beacons(ex, form(ex));
            else if (route.equals("register") && post) register(ex, form(ex));
            else if (route.equals("register") && get) listRegistrations(ex);
            else if (route.equals("patron") && post) patron(ex, form(ex));
            else if (route.equals("patron/items") && post) items(ex, form(ex));
            else if (route.equals("catalog") && get) catalog(ex, parse(rawQuery));
            else text(ex, 404, "not found");
        } catch (IllegalArgumentException e) {
            text(ex, 400, "bad request");
        } catch (RuntimeException e) {
            e.printStackTrace();
            text(ex, 500, "error: " + e);
        } finally {
            ex.close();
        }
    }

    // ---- routes ----

    private void events(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!knownCode(q.get("code"))) { text(ex, 400, "unknown code"); return; }
        String query = q.getOrDefault("query", "");
        if (!query.equals("upcoming") && !query.equals("search")) { text(ex, 400, "unknown query"); return; }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject();
            if (query.equals("search")) {
                String term = lower(q.get("term"));
                if (!lower(str(ev, "title")).contains(term) && !lower(str(ev, "summary")).contains(term)) continue;
                if (!matches(q.get("library"), str(ev, "library")) || !matches(q.get("agegroup"), str(ev, "agegroup"))
                        || !matches(q.get("type"), str(ev, "type"))) continue;
            }
            found.add(ev);
        }
        found.sort(Comparator.comparing((JsonObject ev) -> str(ev, "date")).thenComparing(ev -> str(ev, "time")));
        JsonArray results = new JsonArray();
        found.forEach(results::add);
        JsonObject out = new JsonObject();
        out.add("results", results);
        json(ex, 200, out);
    }

    private void beacons(HttpExchange ex, Map<String, String> f) throws IOException {
        JsonObject p = knownCode(f.get("code")) ? patron(f.get("barcode"), f.get("password")) : null;
        if (p == null) { text(ex, 401, "invalid barcode or password"); return; }
        JsonArray messages = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("holds")) {
            JsonObject h = e.getAsJsonObject();
            if (flag(h, "ready")) messages.add(message(str(p, "barcode"), "Hold ready for pickup", str(h, "title") + " is ready for pickup."));
        }
        for (JsonElement e : p.getAsJsonArray("checkouts")) {
            JsonObject c = e.getAsJsonObject();
            if (flag(c, "overdue")) messages.add(message(str(p, "barcode"), "Item overdue", str(c, "title") + " was due " + str(c, "due") + "."));
        }
        JsonObject out = new JsonObject();
        out.add("messages", messages);
        json(ex, 200, out);
    }

    private void register(HttpExchange ex, Map<String, String> f) throws IOException {
        String token = f.getOrDefault("token", "");
        if (token.isEmpty()) { text(ex, 400, "missing token"); return; }
        synchronized (registrations) { registrations.put(token, f); }
        JsonObject out = new JsonObject();
        out.addProperty("status", "ok");
        json(ex, 200, out);
    }

    private void listRegistrations(HttpExchange ex) throws IOException {
        JsonArray list = new JsonArray();
        registrations().values().forEach(r -> list.add(GSON.toJsonTree(r)));
        JsonObject out = new JsonObject();
        out.add("registrations", list);
        json(ex, 200, out);
    }

    private void patron(HttpExchange ex, Map<String, String> f) throws IOException {
        JsonObject p = knownCode(f.get("code")) ? patron(f.get("barcode"), f.get("password")) : null;
        String type = f.getOrDefault("patrontype", "");
        boolean typeOk = p != null && (type.equals("student") || type.equals("staff")
                ? type.equals(str(p, "type")) : type.equalsIgnoreCase(str(p, "surname")));
        JsonObject out = new JsonObject();
        if (!typeOk) {
            out.addProperty("status", "invalid");
        } else {
            out.addProperty("status", flag(p, "blocked") ? "blocked" : "valid");
            out.addProperty("name", str(p, "name"));
            out.addProperty("barcode", str(p, "barcode"));
            out.addProperty("expirationDate", str(p, "expirationDate"));
        }
        json(ex, 200, out);
    }

    private void items(HttpExchange ex, Map<String, String> f) throws IOException {
        JsonObject p = knownCode(f.get("code")) ? patron(f.get("barcode"), f.get("password")) : null;
        if (p == null) { text(ex, 401, "invalid barcode or password"); return; }
        String type = f.getOrDefault("type", "");
        if (!List.of("checkouts", "holds", "bills", "history").contains(type)) { text(ex, 400, "unknown type"); return; }
        JsonArray items = new JsonArray();
        for (JsonElement e : p.getAsJsonArray(type)) {
            JsonObject it = e.getAsJsonObject();
            String detail;
            switch (type) {
                case "checkouts": detail = "Due " + str(it, "due") + (flag(it, "overdue") ? " (overdue)" : ""); break;
                case "holds": detail = str(it, "status"); break;
                case "bills": detail = str(it, "amount"); break;
                default: detail = "Returned " + str(it, "returned");
            }
            JsonObject o = new JsonObject();
            o.addProperty("title", str(it, "title"));
            o.addProperty("detail", detail);
            items.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("items", items);
        json(ex, 200, out);
    }

    private void catalog(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!knownCode(q.get("code"))) { text(ex, 400, "unknown code"); return; }
        String terms = lower(q.get("query")).trim();
        String[] words = terms.isEmpty() ? new String[0] : terms.split("\\s+");
        JsonArray catalog = data.getAsJsonArray("catalog"), results = new JsonArray();
        for (int i = 0; i < catalog.size(); i++) {
            JsonObject r = catalog.get(i).getAsJsonObject();
            String text = lower(str(r, "title")) + "\n" + lower(str(r, "author"));
            boolean ok = matches(q.get("material"), str(r, "material")) && matches(q.get("library"), str(r, "library"));
            for (String w : words) ok &= text.contains(w);
            if (!ok) continue;
            JsonObject o = new JsonObject();
            for (String k : List.of("title", "author", "publisher", "material")) o.addProperty(k, str(r, k));
            o.addProperty("coverImage", r.get("coverWidth").getAsInt() == 0 ? "" : baseUrl() + "covers/" + i + ".png");
            results.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("results", results);
        json(ex, 200, out);
    }

    private void cover(HttpExchange ex, String name) throws IOException {
        JsonArray catalog = data.getAsJsonArray("catalog");
        int index = name.matches("\\d{1,6}\\.png") ? Integer.parseInt(name.substring(0, name.length() - 4)) : -1;
        int width = index >= 0 && index < catalog.size() ? catalog.get(index).getAsJsonObject().get("coverWidth").getAsInt() : 0;
        if (width <= 0) { text(ex, 404, "not found"); return; }
        BufferedImage img = new BufferedImage(width, 60, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((index * 0.17f) % 1f, 0.5f, 0.8f);
        for (int x = 0; x < width; x++) for (int y = 0; y < 60; y++) img.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    // ---- helpers ----

    private boolean knownCode(String code) {
        for (JsonElement e : data.getAsJsonArray("libraries")) if (e.getAsString().equals(code)) return true;
        return false;
    }

    /** The patron whose barcode, or campus email in any case (the email setup form), is given. */
    private JsonObject patron(String barcode, String password) {
        for (JsonElement e : data.getAsJsonArray("patrons")) {
            JsonObject p = e.getAsJsonObject();
            boolean known = str(p, "barcode").equals(barcode) || str(p, "email").equalsIgnoreCase(barcode);
            if (known && str(p, "password").equals(password)) return p;
        }
        return null;
    }

    private static JsonObject message(String barcode, String title, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("hash", sha1(barcode + "|" + title + "|" + message));
        o.addProperty("title", title);
        o.addProperty("message", message);
        return o;
    }

    private static String sha1(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean matches(String filter, String value) {
        return filter == null || filter.isEmpty() || filter.equalsIgnoreCase(value);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean flag(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static String lower(String s) { return s == null ? "" : s.toLowerCase(Locale.ROOT); }

    /** Decodes name=value pairs of a query string or form body (UTF-8). */
    private static Map<String, String> parse(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** Form body; barcode and password are decoded once more when the app Uri-encoded them first. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        for (String k : List.of("barcode", "password")) {
            String v = f.get(k);
            if (v != null && v.contains("%")) {
                try { f.put(k, URLDecoder.decode(v, StandardCharsets.UTF_8)); } catch (IllegalArgumentException ignored) { }
            }
        }
        return f;
    }

    private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }
}
