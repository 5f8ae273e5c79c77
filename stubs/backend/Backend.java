/*
 * Stand-in for the app's PHP backend (app-server.example and clinic-portal.example): a small HTTP
 * server that serves, by path, every endpoint that the app calls. Replies are computed from the
 * seed data (seed.json beside this file) and the request; what the app writes (addresses,
 * appointments, cart, orders and their files) is kept in the same data, so later calls see it.
 * The app keeps its own URLs; a run points it here with the JVM proxy setting that start() sets.
 *
 * Each area registers its endpoints in its own file: Account, Doctors, Orders, Profile, Cancer, Shop.
 * Shared data shapes: "users" {registration_id, mobile_number, password, name, email};
 * "appointments" (written by bookapointment.php) {id, center_id, patient_id, doctor_id,
 * patient_name, patient_email, patient_mobile, schedule_date, schedule_time, patient_age}.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {

    /** The seed data and all that the app has written since the start. */
    public final JSONObject db;
    public final int port;
    private final HttpServer server;
    private final TreeMap<String, Handler> routes = new TreeMap<>();

    public interface Handler {
        /** Returns the reply: a JSONObject or String is sent as text, a byte[] as a PNG picture, null as 404. */
        Object handle(Req req) throws Exception;
    }

    /** A file sent in a multipart request. */
    public static final class Part {
        public final String name, fileName;
        public final byte[] bytes;

        Part(String name, String fileName, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    public static final class Req {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final List<Part> files = new ArrayList<>();

        Req(String path) {
            this.path = path;
        }

        /** The parameter's value, or "" when it was not sent. */
        public String p(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    private Backend() throws IOException, JSONException {
        db = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8));
        Account.register(this);
        Doctors.register(this);
        Orders.register(this);
        Profile.register(this);
        Cancer.register(this);
        Shop.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        port = server.getAddress().getPort();
    }

    /** Starts the server on a free port and points the JVM's HTTP traffic at it. */
    public static Backend start() throws IOException, JSONException {
        Backend backend = new Backend();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port));
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** A path such as "/webservice/login.php"; a path that ends in "/" serves every path below it. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The table of db under that key, made empty when there is none. */
    public synchronized JSONArray table(String key) throws JSONException {
        if (!db.has(key)) db.put(key, new JSONArray());
        return db.getJSONArray(key);
    }

    /** The rows of a table whose field has that value. */
    public JSONArray where(String table, String field, String value) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray all = table(table);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(field).equals(value)) rows.put(all.getJSONObject(i));
        }
        return rows;
    }

    /** The first row of a table whose field has that value, or null. */
    public JSONObject find(String table, String field, String value) throws JSONException {
        JSONArray rows = where(table, field, value);
        return rows.length() == 0 ? null : rows.getJSONObject(0);
    }

    /** Adds a row with the next free numeric id and returns it. */
    public synchronized JSONObject insert(String table, JSONObject row) throws JSONException {
        int next = 1;
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) next = Math.max(next, rows.getJSONObject(i).optInt("id") + 1);
        row.put("id", String.valueOf(next));
        rows.put(row);
        return row;
    }

    /** Removes the rows of a table whose field has that value; returns how many went. */
    public synchronized int delete(String table, String field, String value) throws JSONException {
        JSONArray rows = table(table);
        int removed = 0;
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (rows.getJSONObject(i).optString(field).equals(value)) {
                rows.remove(i);
                removed++;
            }
        }
        return removed;
    }

    /** The user known by that registration_id or mobile_number, or null. */
    public JSONObject user(String idOrMobile) throws JSONException {
        JSONObject user = find("users", "registration_id", idOrMobile);
        return user != null ? user : find("users", "mobile_number", idOrMobile);
    }

    /** The app's usual reply: {"result": result, "data": data}. */
    public static JSONObject reply(String result, Object data) throws JSONException {
        return new JSONObject().put("result", result).put("data", data);
    }

    /** A small picture for a name: one solid colour, taken from the name. */
    public static byte[] picture(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        Req req = new Req(path);
        parseForm(exchange.getRequestURI().getRawQuery(), req);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req);
        }
        Object reply;
        try {
            Map.Entry<String, Handler> route = routes.floorEntry(path);
            while (route != null && !(route.getKey().equals(path) || route.getKey().endsWith("/") && path.startsWith(route.getKey()))) {
                route = routes.lowerEntry(route.getKey());
            }
            reply = route == null ? null : route.getValue().handle(req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = e;
        }
        byte[] out;
        int status = 200;
        if (reply instanceof byte[]) {
            out = (byte[]) reply;
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            if (reply == null) status = 404;
            if (reply instanceof Exception) status = 500;
            out = (reply == null || status != 200 ? "" : reply.toString()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String form, Req req) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            req.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName == null) {
                req.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                req.files.add(new Part(name, fileName, content.getBytes(StandardCharsets.ISO_8859_1)));
            }
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) at = headers.indexOf(";" + name + "=\"");
        if (at < 0) return null;
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }
}
