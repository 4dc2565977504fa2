/*
 * Stand-in for the app's REST server: reference data and tools (data.*, tools.*, help.*).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static stub.server.StubServer.dbl;
import static stub.server.StubServer.km;
import static stub.server.StubServer.obj;
import static stub.server.StubServer.str;

class BasicApi {

    private final StubServer s;

    BasicApi(StubServer server) {
        s = server;
    }

    JsonElement call(String method, JsonObject req) {
        switch (method) {
            case "data.getcity":
                return cities();
            case "data.getrange":
                JsonObject range = s.range(str(req, "CityId"));
                return range != null ? range : obj("Districts", new JsonArray(), "Lines", new JsonArray());
            case "data.getversion":
                return s.data.get("Version");
            case "data.getproperty":
                return s.data.get("Property");
            case "help.getcontactus":
                return s.data.get("Contactus");
            case "tools.getpointaddress":
                return pointAddress(dbl(req, "GoogleLat"), dbl(req, "GoogleLng"));
            case "tools.suggest":
                return suggest(req);
        }
        return null;
    }

    /** Hot cities, and all cities grouped by the first letter of their pinyin. */
    private JsonObject cities() {
        JsonArray hot = new JsonArray();
        for (JsonElement id : s.data.getAsJsonArray("HotCitys")) {
            JsonObject city = s.city(id.getAsString());
            hot.add(obj("Id", str(city, "Id"), "Name", str(city, "Name"), "IsOpen", str(city, "IsOpen")));
        }
        Map<String, JsonArray> groups = new TreeMap<String, JsonArray>();
        for (JsonElement e : s.data.getAsJsonArray("Citys")) {
            JsonObject city = e.getAsJsonObject();
            String letter = str(city, "QPin").substring(0, 1).toUpperCase();
            if (!groups.containsKey(letter)) groups.put(letter, new JsonArray());
            groups.get(letter).add(obj("Id", str(city, "Id"), "Name", str(city, "Name"), "JPin", str(city, "JPin"),
                    "QPin", str(city, "QPin"), "SPin", letter, "IsOpen", str(city, "IsOpen")));
        }
        JsonObject citys = new JsonObject();
        for (Map.Entry<String, JsonArray> group : groups.entrySet()) citys.add(group.getKey(), group.getValue());
        return obj("HotCitys", hot, "Citys", citys);
    }

    /** The nearest city, and the nearest business area of it as the address. */
    private JsonObject pointAddress(double lat, double lng) {
        JsonObject city = null;
        for (JsonElement e : s.data.getAsJsonArray("Citys")) {
            JsonObject c = e.getAsJsonObject();
            if (city == null || km(dbl(c, "Lat"), dbl(c, "Lng"), lat, lng) < km(dbl(city, "Lat"), dbl(city, "Lng"), lat, lng)) city = c;
        }
        String address = str(city, "Name") + "市";
        JsonObject range = s.range(str(city, "Id"));
        if (range != null) {
            double best = Double.MAX_VALUE;
            for (JsonElement d : range.getAsJsonArray("Districts")) {
                for (JsonElement a : d.getAsJsonObject().getAsJsonArray("List")) {
                    double dist = km(dbl(a.getAsJsonObject(), "Lat"), dbl(a.getAsJsonObject(), "Lng"), lat, lng);
                    if (dist < best) {
                        best = dist;
                        address = str(city, "Name") + "市" + str(d.getAsJsonObject(), "Name") + str(a.getAsJsonObject(), "Name") + "附近";
                    }
                }
            }
        }
        return obj("CityId", str(city, "Id"), "City", str(city, "Name"), "Address", address, "IsOpen", str(city, "IsOpen"));
    }

    /**
     * Type A: districts (10), business areas (11), lines (12), stations (13) and communities (14)
     * whose name holds the keyword; type B: communities only.
     */
    private JsonObject suggest(JsonObject req) {
        String cityId = str(req, "CityId"), word = str(req, "KeyWord").trim();
        JsonArray out = new JsonArray();
        JsonObject range = s.range(cityId);
        if (!word.isEmpty() && range != null && !str(req, "Type").equals("B")) {
            for (JsonElement e : range.getAsJsonArray("Districts")) {
                JsonObject d = e.getAsJsonObject();
                if (str(d, "Name").contains(word)) {
                    out.add(obj("Type", 10, "Name", str(d, "Name"), "BoroughId", str(d, "Id"), "DistrictId", str(d, "Id")));
                }
                for (JsonElement a : d.getAsJsonArray("List")) {
                    if (str(a.getAsJsonObject(), "Name").contains(word)) {
                        out.add(obj("Type", 11, "Name", str(a.getAsJsonObject(), "Name"), "BoroughId", str(d, "Id"),
                                "DistrictId", str(a.getAsJsonObject(), "Id")));
                    }
                }
            }
            Set<String> stations = new HashSet<String>();
            for (JsonElement e : range.getAsJsonArray("Lines")) {
                JsonObject line = e.getAsJsonObject();
                if (str(line, "Name").contains(word)) out.add(obj("Type", 12, "Name", str(line, "Name"), "LineId", str(line, "Id")));
                for (JsonElement st : line.getAsJsonArray("List")) {
                    String name = str(st.getAsJsonObject(), "Name");
                    if (name.contains(word) && stations.add(name)) {
                        out.add(obj("Type", 13, "Name", name, "LineId", str(line, "Id"),
                                "GoogleLat", st.getAsJsonObject().get("GoogleLat"), "GoogleLng", st.getAsJsonObject().get("GoogleLng")));
                    }
                }
            }
        }
        for (JsonElement e : s.data.getAsJsonArray("Communities")) {
            JsonObject c = e.getAsJsonObject();
            if (!word.isEmpty() && str(c, "CityId").equals(cityId) && str(c, "Name").contains(word)) {
                out.add(obj("Type", 14, "Name", str(c, "Name"), "CommunityId", str(c, "Id"), "BoroughId", str(c, "BoroughId"),
                        "DistrictId", str(c, "DistrictId"), "GoogleLat", c.get("Lat"), "GoogleLng", c.get("Lng")));
            }
        }
        return obj("Suggests", out);
    }
}
