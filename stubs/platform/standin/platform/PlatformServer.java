/*
 * STAND-IN for the kiosk platform's HTTP API (the endpoints of com.dalrator.service.apis.ApiService),
 * which can't be had here. A small HTTP server on this machine:
 * - devices and each store's ads come from a data file (stubs/platform/data.json);
 * - every answer has the ResultBean shape {"code":200,"msg":...,"data":...}; a failure has another
 *   code and says why in msg (an unknown serial or device code is a failure);
 * - charge orders: isDischarge succeeds only for a paid order, webCountdown starts a paid order and
 *   answers its time in seconds, stopCharge ends it. Billing is not rebuilt: nothing here makes an
 *   order paid; only a test may put a paid Order into `orders`;
 * - GET /files/NAME serves the files of a folder (APK, box firmware, ad pictures and videos);
 * - each request answered is printed as one line and kept in `requests`.
 * Run alone: java standin.platform.PlatformServer [port] [data file] [files folder]
 */
package standin.platform;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformServer {

    public static final int DEFAULT_PORT = 8090;

    /** A charge order of one device. */
    public static class Order {
        public boolean paid;
        public int seconds;
        public boolean started;
    }

    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Device code → device (as the data file gives it); stores: store id → {"images":[...],"videos":[...]}. */
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    public final JsonObject stores;

    private final HttpServer server;
    private final File filesDir;
    private final String baseUrl;

    public PlatformServer(int port, File dataFile, File filesDir) throws IOException {
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement device : data.getAsJsonArray("devices")) {
            devices.put(device.getAsJsonObject().get("device_code").getAsString(), device.getAsJsonObject());
        }
        stores = data.getAsJsonObject("stores");
        this.filesDir = filesDir;
        this.baseUrl = "http://localhost:" + port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public PlatformServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The last request to the endpoint, as "endpoint key=value ...", or null. */
    public String last(String endpoint) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).startsWith(endpoint + " ")) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            serveFile(exchange, new File(filesDir, path.substring("/files/".length())));
            return;
        }
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        StringBuilder line = new StringBuilder(endpoint);
        for (Map.Entry<String, String> field : form.entrySet()) {
            line.append(' ').append(field.getKey()).append('=').append(field.getValue());
        }
        requests.add(line.toString());
        System.out.println("[platform] " + line);
        respond(exchange, 200, "application/json", answer(endpoint, form).getBytes(StandardCharsets.UTF_8));
    }

    private String answer(String endpoint, Map<String, String> form) {
        if ("deviceInfo".equals(endpoint)) {
            for (JsonObject device : devices.values()) {
                if (device.get("serial").getAsString().equals(form.get("device_seri"))) {
                    return success(device);
                }
            }
            return failure("unknown device serial");
        }
        String deviceCode = form.get("device_code");
        JsonObject device = deviceCode == null ? null : devices.get(deviceCode);
        if (device == null) {
            return failure("unknown device code");
        }
        Order order = orders.get(deviceCode);
        switch (endpoint) {
            case "broadcastAds":
                JsonObject store = stores.getAsJsonObject(device.get("store_id").getAsString());
                JsonObject ads = new JsonObject();
                ads.add("ad", absoluteUrls(store == null ? new JsonArray()
                        : store.getAsJsonArray("1".equals(form.get("style")) ? "images" : "videos")));
                return success(ads);
            case "warn":
            case "uploadDeviceInfo":
            case "clickRate":
                return success(null);
            case "isDischarge":
                return order != null && order.paid ? success(null) : failure("未支付");
            case "webCountdown":
                if (order == null || !order.paid) {
                    return failure("未支付");
                }
                order.started = true;
                JsonObject time = new JsonObject();
                time.addProperty("time", order.seconds);
                return success(time);
            case "stopCharge":
                orders.remove(deviceCode);
                return success(null);
            default:
                return failure("no such endpoint: " + endpoint);
        }
    }

    // "/files/..." in the data file becomes a URL of this server
    private JsonArray absoluteUrls(JsonArray ads) {
        JsonArray copy = ads.deepCopy();
        for (JsonElement ad : copy) {
            for (String key : new String[]{"image_content", "mp4_content"}) {
                JsonElement url = ad.getAsJsonObject().get(key);
                if (url != null && url.getAsString().startsWith("/")) {
                    ad.getAsJsonObject().addProperty(key, baseUrl + url.getAsString());
                }
            }
        }
        return copy;
    }

    private static String success(JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 200);
        result.addProperty("msg", "ok");
        result.add("data", data);
        return new Gson().toJson(result);
    }

    private static String failure(String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 400);
        result.addProperty("msg", msg);
        return new Gson().toJson(result);
    }

    private void serveFile(HttpExchange exchange, File file) throws IOException {
        requests.add("GET " + file.getName());
        System.out.println("[platform] GET " + file.getName());
        if (!file.isFile() || !file.getCanonicalPath().startsWith(filesDir.getCanonicalPath())) {
            respond(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        respond(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : "stubs/platform/data.json");
        File files = new File(args.length > 2 ? args[2] : "stubs/platform/files");
        new PlatformServer(port, data, files).start();
        System.out.println("[platform] listening on http://localhost:" + port + "/");
    }
}
