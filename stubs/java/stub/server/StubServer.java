/*
 * Stand-in for the app's REST server, which cannot be had here. It speaks the app's protocol
 * (POST <base>rest/android/<method>/<version>/ with the form field req), keeps all state in
 * memory, starts from /stub/server/data.json and also stands in for the SMS and mail gateways.
 * Plain JVM code (no android.*): tests start it in-process, main() runs it as its own process.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class StubServer {

    static final Charset UTF8 = Charset.forName("UTF-8");

    /** Reference tables of data.json, read once per server. */
    final JsonObject data;
    final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    /** LoginId to UserId. */
    final Map<String, String> sessions = new HashMap<String, String>();
    /** Last code "sent" to a mobile or mail address. */
    final Map<String, String> codes = new HashMap<String, String>();
    final Map<String, JsonObject> houses = new LinkedHashMap<String, JsonObject>();
    final Map<String, byte[]> images = new HashMap<String, byte[]>();
    final JsonArray reports = new JsonArray();

    private final Random random = new Random();
    private int lastId = 3000;
    private HttpServer http;
    private ExecutorService executor;
    private String address;

    private final BasicApi basicApi = new BasicApi(this);
    private final MemberApi memberApi = new MemberApi(this);
    private final HouseApi houseApi = new HouseApi(this);
    private final ManageApi manageApi = new ManageApi(this);

    StubServer() {
        InputStream in = StubServer.class.getResourceAsStream("/stub/server/data.json");
        data = new JsonParser().parse(new InputStreamReader(in, UTF8)).getAsJsonObject();
        for (JsonElement u : data.getAsJsonArray("Users")) {
            users.put(str(u.getAsJsonObject(), "UserId"), u.getAsJsonObject());
        }
        for (JsonElement h : data.getAsJsonArray("Houses")) {
            houses.put(str(h.getAsJsonObject(), "HouseId"), h.getAsJsonObject());
        }
        JsonObject facility = new JsonObject();
        for (Map.Entry<String, JsonElement> list : table("Facilitys").entrySet()) {
            for (JsonElement ft : list.getValue().getAsJsonArray()) {
                facility.add(str(ft.getAsJsonObject(), "Id"), ft.getAsJsonObject().get("Name"));
            }
        }
        data.getAsJsonObject("ClientTables").add("Facility", facility);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) {
        StubServer server = new StubServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server.handler());
        server.http.start();
        server.address = server.base();
        server.table("Facilitys").addProperty("IcoPath", server.address + "ico/");
        return server;
    }

    /** Port from args[0] (default 8080); args[1], if given, is the address the app reaches it by. */
    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) {
            server.address = args[1].endsWith("/") ? args[1] : args[1] + "/";
            server.table("Facilitys").addProperty("IcoPath", server.address + "ico/");
        }
        System.out.println("Stand-in server at " + server.base() + " (run the app with -Doyu.api=" + server.address + ")");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP

    private HttpHandler handler() {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    String path = ex.getRequestURI().getPath();
                    String query = ex.getRequestURI().getRawQuery();
                    byte[] body = readAll(ex.getRequestBody());
                    byte[] out;
                    String type = "application/json; charset=utf-8";
                    synchronized (StubServer.this) {
                        if (path.startsWith("/rest/android/")) {
                            String form = body.length > 0 ? new String(body, UTF8) : query == null ? "" : query;
                            out = answer(path.substring(14).split("/")[0], form).getBytes(UTF8);
                        } else if (path.equals("/stub/code")) {
                            String code = codes.get(param(query, "to"));
                            out = code == null ? null : code.getBytes(UTF8);
                            type = "text/plain; charset=utf-8";
                        } else {
                            out = picture(path);
                            type = out != null && out[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
                        }
                    }
                    // One request a connection: a kept-alive socket that this server has timed out
                    // would fail the client's next request on it.
                    ex.getResponseHeaders().set("Connection", "close");
                    if (out == null) {
                        ex.sendResponseHeaders(404, -1);
                    } else {
                        ex.getResponseHeaders().set("Content-Type", type);
                        ex.sendResponseHeaders(200, out.length);
                        OutputStream os = ex.getResponseBody();
                        os.write(out);
                        os.close();
                    }
                } finally {
                    ex.close();
                }
            }
        };
    }

    /** The reply text: Code "0" with Result, or a code with a non-empty ErrMsg. */
    String answer(String method, String form) {
        JsonObject res = new JsonObject();
        try {
            JsonObject req = request(form);
            JsonElement result = basicApi.call(method, req);
            if (result == null) result = memberApi.call(method, req);
            if (result == null) result = houseApi.call(method, req);
            if (result == null) result = manageApi.call(method, req);
            if (result == null) throw new ApiError("S100404", "Method", "没有这个接口：" + method);
            res.addProperty("Code", "0");
            res.add("Result", result);
        } catch (ApiError e) {
            res.addProperty("Code", e.code);
            res.add("ErrMsg", obj(e.key, e.getMessage()));
        } catch (RuntimeException e) {
            res.addProperty("Code", "S100500");
            res.add("ErrMsg", obj("Server", "服务器出错：" + e));
        }
        // The client URL-decodes the body, so + and % must not appear literally.
        return new Gson().toJson(res).replace("+", "\\u002b").replace("%", "\\u0025");
    }

    /** Form-decodes req, then URL-decodes it once more unless it already is JSON. */
    static JsonObject request(String form) {
        String req = param(form, "req");
        if (!req.trim().startsWith("{")) req = decode(req);
        JsonElement json = new JsonParser().parse(req.trim().isEmpty() ? "{}" : req);
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    static String param(String form, String name) {
        if (form != null) {
            for (String pair : form.split("&")) {
                if (pair.startsWith(name + "=")) return decode(pair.substring(name.length() + 1));
            }
        }
        return "";
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- images

    /** GET /img/<name>, /img/avatar/<UserId>/<size>.jpg and /ico/<size>_<id>.png. */
    private byte[] picture(String path) {
        if (path.startsWith("/ico/")) return placeholder(path, 86, 86);
        if (!path.startsWith("/img/")) return null;
        String name = path.substring(5);
        if (name.startsWith("avatar/")) {
            String[] parts = name.split("/");
            JsonObject user = users.get(parts.length > 1 ? parts[1] : "");
            name = user == null ? "" : str(user, "AvatarImg");
        }
        if (images.containsKey(name)) return images.get(name);
        return name.startsWith("seed-") ? placeholder(name, name.contains("avatar") ? 200 : 480, name.contains("avatar") ? 200 : 320) : null;
    }

    /** A plain picture whose colour follows the name, for the seed data and facility icons. */
    static byte[] placeholder(String name, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.35f, 0.85f)));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(255, 255, 255, 110));
        g.fillRect(w / 6, h / 4, w * 2 / 3, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Keeps a Base64 upload and gives its name under /img/, or null when there is no picture. */
    String saveImage(String base64, String id) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (bytes.length == 0) return null;
        images.put(id + ".jpg", bytes);
        return id + ".jpg";
    }

    String img(String name) {
        return name == null || name.isEmpty() ? null : address + "img/" + name;
    }

    String avatarPrefix(JsonObject user) {
        return address + "img/avatar/" + str(user, "UserId") + "/";
    }

    /** Full avatar address, "" when the user has none. */
    String avatar(JsonObject user) {
        return str(user, "AvatarImg").isEmpty() ? "" : avatarPrefix(user) + "100x100.jpg";
    }

    // ---------------------------------------------------------------- state

    synchronized String newId() {
        return String.valueOf(++lastId);
    }

    String newCode() {
        return String.format("%04d", random.nextInt(10000));
    }

    String newLoginId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The user of req.LoginId; an unknown LoginId is refused with U101001. */
    JsonObject login(JsonObject req) {
        JsonObject user = viewer(req);
        if (user == null) throw new ApiError("U101001", "LoginId", "登录已失效，请重新登录");
        return user;
    }

    /** The user of req.LoginId, or null. */
    JsonObject viewer(JsonObject req) {
        String userId = sessions.get(str(req, "LoginId"));
        return userId == null ? null : users.get(userId);
    }

    JsonObject userByMobile(String mobile) {
        for (JsonObject user : users.values()) {
            if (str(user, "Mobile").equals(mobile)) return user;
        }
        return null;
    }

    JsonObject room(String roomId) {
        for (JsonObject house : houses.values()) {
            for (JsonElement room : house.getAsJsonArray("Rooms")) {
                if (str(room.getAsJsonObject(), "RoomId").equals(roomId)) return room.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject houseOf(JsonObject room) {
        return houses.get(str(room, "HouseId"));
    }

    /** A room is on offer once its house is committed and nobody lives in it. */
    static boolean listed(JsonObject house, JsonObject room) {
        return num(house, "Complete") == 3 && str(room, "TenantType").equals("E");
    }

    /** Image groups of a house: "90<HouseId>" outside, "91<HouseId>" shared rooms, else a RoomId. */
    static JsonArray group(JsonObject house, String id) {
        JsonObject groups = house.getAsJsonObject("Images");
        if (!groups.has(id)) groups.add(id, new JsonArray());
        return groups.getAsJsonArray(id);
    }

    /** First picture of the room, else of the shared rooms, the outside or any room. */
    String cover(JsonObject house, String roomId) {
        String id = str(house, "HouseId");
        List<String> order = new ArrayList<String>();
        order.add(roomId);
        order.add("91" + id);
        order.add("90" + id);
        for (Map.Entry<String, JsonElement> e : house.getAsJsonObject("Images").entrySet()) order.add(e.getKey());
        for (String group : order) {
            JsonArray list = house.getAsJsonObject("Images").getAsJsonArray(group);
            if (list != null && list.size() > 0) return img(str(list.get(0).getAsJsonObject(), "Image"));
        }
        return null;
    }

    // ---------------------------------------------------------------- reference data

    JsonObject table(String name) {
        JsonObject property = data.getAsJsonObject("Property");
        return property.has(name) ? property.getAsJsonObject(name) : data.getAsJsonObject("ClientTables").getAsJsonObject(name);
    }

    /** The text of id in a table (Occupations, Hobbys, TenantsTags, Preference, Ages, Stars, Sex, Towards, Facility). */
    String label(String table, Object id) {
        JsonElement text = table(table).get(String.valueOf(id));
        return text == null ? "" : text.getAsString();
    }

    /** Texts of a comma list of ids, then the custom comma list. */
    JsonArray labels(String table, String ids, String custom) {
        JsonArray out = new JsonArray();
        for (String id : csv(ids)) if (!label(table, id).isEmpty()) out.add(new JsonPrimitive(label(table, id)));
        for (String text : csv(custom)) out.add(new JsonPrimitive(text));
        return out;
    }

    String occupation(JsonObject person) {
        String text = label("Occupations", str(person, "Occupation"));
        return text.isEmpty() ? str(person, "CustomOccupation") : text;
    }

    JsonObject city(String cityId) {
        for (JsonElement city : data.getAsJsonArray("Citys")) {
            if (str(city.getAsJsonObject(), "Id").equals(cityId)) return city.getAsJsonObject();
        }
        return null;
    }

    JsonObject range(String cityId) {
        return data.getAsJsonObject("Ranges").getAsJsonObject(cityId);
    }

    /** "3,1,1" as 3室1厅1卫. */
    static String apartment(JsonObject house) {
        String[] n = str(house, "Apartment").split(",");
        return n.length < 3 ? "" : n[0] + "室" + n[1] + "厅" + n[2] + "卫";
    }

    static String floor(JsonObject house) {
        return str(house, "Floor").isEmpty() ? "" : str(house, "Floor") + "/" + str(house, "AllFloor") + "层";
    }

    /** Distance in km between two points. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    static double km(JsonObject house, double lat, double lng) {
        return km(dbl(house, "Lat"), dbl(house, "Lng"), lat, lng);
    }

    /** The nearest subway station of the house's city as {Name, Km}, or null. */
    JsonObject station(JsonObject house) {
        JsonObject range = range(str(house, "CityId"));
        JsonObject best = null;
        if (range == null || !house.has("Lat")) return null;
        for (JsonElement line : range.getAsJsonArray("Lines")) {
            for (JsonElement s : line.getAsJsonObject().getAsJsonArray("List")) {
                JsonObject st = s.getAsJsonObject();
                double d = km(house, dbl(st, "GoogleLat"), dbl(st, "GoogleLng"));
                if (best == null || d < dbl(best, "Km")) best = obj("Name", str(st, "Name"), "Km", d);
            }
        }
        return best;
    }

    /** Walking time in seconds for a distance in km. */
    static String walk(double km) {
        return String.valueOf(Math.round(km * 1000 / 1.2));
    }

    // ---------------------------------------------------------------- JSON helpers

    /** An object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JsonObject o, String key, Object value) {
        if (value == null) {
            o.remove(key);
        } else if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else {
            o.addProperty(key, String.valueOf(value));
        }
    }

    /** Copies the named fields of req into o; fields req leaves out are removed. */
    static void copy(JsonObject req, JsonObject o, String... keys) {
        for (String key : keys) put(o, key, req.has(key) && !req.get(key).isJsonNull() ? req.get(key) : null);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<String> csv(String list) {
        List<String> out = new ArrayList<String>();
        for (String item : list.split(",")) if (!item.trim().isEmpty()) out.add(item.trim());
        return out;
    }

    static String yn(boolean yes) {
        return yes ? "Y" : "N";
    }

    /** A refusal: Code plus one ErrMsg entry. */
    static class ApiError extends RuntimeException {
        final String code, key;

        ApiError(String code, String key, String message) {
            super(message);
            this.code = code;
            this.key = key;
        }
    }
}
