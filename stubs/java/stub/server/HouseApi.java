/*
 * Stand-in for the app's REST server: browsing rooms on offer (house.home, house.search,
 * house.getdetail, house.getsurrounding, house.getcontact) and favourites.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static stub.server.StubServer.ApiError;
import static stub.server.StubServer.apartment;
import static stub.server.StubServer.csv;
import static stub.server.StubServer.dbl;
import static stub.server.StubServer.floor;
import static stub.server.StubServer.km;
import static stub.server.StubServer.listed;
import static stub.server.StubServer.num;
import static stub.server.StubServer.obj;
import static stub.server.StubServer.str;
import static stub.server.StubServer.toInt;
import static stub.server.StubServer.walk;
import static stub.server.StubServer.yn;

class HouseApi {

    /** Rooms per page when a request gives no Limit. */
    private static final int PAGE = 10;
    /** Radius in km of "nearby" and station searches, and of a station counting as near. */
    private static final double NEAR = 3, STATION = 1.5;

    private final StubServer s;

    HouseApi(StubServer server) {
        s = server;
    }

    JsonElement call(String method, JsonObject req) {
        switch (method) {
            case "house.home":
                return home(req);
            case "house.search":
                return search(req);
            case "house.getdetail":
                return detail(req);
            case "house.getsurrounding":
                return surrounding(room(str(req, "RoomId")));
            case "house.getcontact":
                s.login(req);
                return obj("Contact", str(s.users.get(str(s.houseOf(room(str(req, "RoomId"))), "UserId")), "Mobile"));
            case "member.changefavorites":
                return changeFavorites(s.login(req), str(req, "Type"), csv(str(req, "RoomIds")));
            case "member.getfavoriteslist":
                return favorites(s.login(req));
            case "member.getfavoritesclosing":
                JsonObject rooms = new JsonObject();
                for (String id : csv(str(req, "RoomIds"))) {
                    JsonObject room = s.room(id);
                    rooms.addProperty(id, yn(room != null && listed(s.houseOf(room), room)));
                }
                return obj("Rooms", rooms);
        }
        return null;
    }

    private JsonObject room(String roomId) {
        JsonObject room = s.room(roomId);
        if (room == null) throw new ApiError("H201001", "RoomId", "房间不存在");
        return room;
    }

    /** Rooms on offer in a city, newest house first. */
    private List<JsonObject> offered(String cityId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject house : s.houses.values()) {
            for (JsonElement room : house.getAsJsonArray("Rooms")) {
                if (listed(house, room.getAsJsonObject()) && str(house, "CityId").equals(cityId)) out.add(room.getAsJsonObject());
            }
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int byTime = Double.compare(dbl(s.houseOf(b), "Time"), dbl(s.houseOf(a), "Time"));
                return byTime != 0 ? byTime : num(b, "RoomId") - num(a, "RoomId");
            }
        });
        return out;
    }

    /** A room as NWSearch.Room; Distance (km) and Walk (s) from the position, or Walk to the nearest station. */
    private JsonObject card(JsonObject room, Double lat, Double lng, JsonObject viewer) {
        JsonObject house = s.houseOf(room), owner = s.users.get(str(house, "UserId")), station = s.station(house);
        String distance = lat == null ? "" : String.format(Locale.US, "%.1f", km(house, lat, lng));
        String walk = lat != null ? walk(km(house, lat, lng)) : station != null ? walk(dbl(station, "Km")) : "";
        return obj("RoomId", str(room, "RoomId"), "RoomName", str(room, "RoomName"), "Price", str(room, "Price"),
                "Cover", s.cover(house, str(room, "RoomId")), "Apartment", apartment(house), "Community", str(house, "Community"),
                "Borough", str(house, "Borough"), "City", str(s.city(str(house, "CityId")), "Name"), "Distance", distance, "Walk", walk,
                "IsFavarite", yn(favorite(viewer, str(room, "RoomId"))),
                "Type", station != null && dbl(station, "Km") <= STATION ? "HasTrain" : "NoOpen",
                "Front", s.label("Towards", str(room, "Front")), "Floor", floor(house), "Area", str(room, "Area") + "㎡",
                "LandlordUid", str(owner, "UserId"), "LandlordNick", str(owner, "Nick"), "LandlordAvatar", s.avatar(owner),
                "LandlordOccupation", s.occupation(owner), "LandlordSex", s.label("Sex", str(owner, "Sex")),
                "MaxPeople", num(room, "MaxPeople"));
    }

    private JsonArray page(List<JsonObject> rooms, int page, int limit, Double lat, Double lng, JsonObject viewer) {
        JsonArray out = new JsonArray();
        for (int i = (Math.max(page, 1) - 1) * limit; i < rooms.size() && out.size() < limit; i++) {
            out.add(card(rooms.get(i), lat, lng, viewer));
        }
        return out;
    }

    private JsonObject home(JsonObject req) {
        List<JsonObject> rooms = offered(str(req, "CityId"));
        Double lat = req.has("Googlelat") ? dbl(req, "Googlelat") : null, lng = dbl(req, "Googlelng");
        int page = Math.max(num(req, "Page"), 1);
        JsonArray banners = new JsonArray();
        for (JsonElement b : s.data.getAsJsonArray("Banners")) {
            banners.add(obj("Image", s.img(str(b.getAsJsonObject(), "Image")), "Url", s.img(str(b.getAsJsonObject(), "Url"))));
        }
        return obj("Banners", banners, "Rooms", page(rooms, page, PAGE, lat, lng, s.viewer(req)),
                "HaveNext", yn(rooms.size() > page * PAGE));
    }

    /**
     * Filters by what ReqSearchFilter carries. Type 1 (nearby) and 2 (station) keep rooms within
     * NEAR km of the position. Sort T newest, L price up, H price down, D nearest first.
     */
    private JsonObject search(JsonObject req) {
        final Double lat = req.has("GoogleLat") ? dbl(req, "GoogleLat") : null;
        final double lng = dbl(req, "GoogleLng");
        List<JsonObject> rooms = new ArrayList<JsonObject>();
        for (JsonObject room : offered(str(req, "CityId"))) {
            if (matches(req, s.houseOf(room), room, lat, lng)) rooms.add(room);
        }
        final String sort = str(req, "Sort");
        Collections.sort(rooms, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                if (sort.equals("L")) return num(a, "Price") - num(b, "Price");
                if (sort.equals("H")) return num(b, "Price") - num(a, "Price");
                if (sort.equals("D") && lat != null) return Double.compare(km(s.houseOf(a), lat, lng), km(s.houseOf(b), lat, lng));
                return 0;
            }
        });
        int limit = num(req, "Limit") > 0 ? num(req, "Limit") : PAGE;
        return obj("Rooms", page(rooms, num(req, "Page"), limit, lat, lat == null ? null : lng, s.viewer(req)));
    }

    private boolean matches(JsonObject req, JsonObject house, JsonObject room, Double lat, double lng) {
        String district = str(req, "DistrictId"), borough = str(req, "BoroughId"), line = str(req, "LineId");
        String word = str(req, "KeyWord").trim();
        boolean near = lat != null && (num(req, "Type") == 1 || num(req, "Type") == 2);
        if (!district.isEmpty() && !district.equals(str(house, "DistrictId")) && !district.equals(str(house, "BoroughId"))) return false;
        if (!borough.isEmpty() && !borough.equals(str(house, "BoroughId")) && !borough.equals(str(house, "CommunityId"))) return false;
        if (!line.isEmpty() && !nearLine(house, line)) return false;
        if (near && km(house, lat, lng) > NEAR) return false;
        if (!word.isEmpty() && district.isEmpty() && borough.isEmpty() && line.isEmpty() && !near && !text(house, room).contains(word)) {
            return false;
        }
        String[] price = str(req, "Price").split(",");
        if (price.length == 2 && (num(room, "Price") < toInt(price[0]) || num(room, "Price") > toInt(price[1]))) return false;
        if (!csv(str(room, "RoomFacility")).containsAll(csv(str(req, "RoomFacility")))) return false;
        if (!csv(str(house, "InSys")).containsAll(csv(str(req, "HouseFacility")))) return false;
        if (!csv(str(house, "OutSys")).containsAll(csv(str(req, "OutFacility")))) return false;
        if (num(room, "MaxPeople") < num(req, "MaxPeople")) return false;
        JsonObject owner = s.users.get(str(house, "UserId"));
        if (num(req, "Sex") > 0 && num(owner, "Sex") != num(req, "Sex")) return false;
        if (num(req, "Star") > 0 && num(owner, "Star") != num(req, "Star")) return false;
        if (num(req, "Age") > 0 && !someone(house, owner, "Age", num(req, "Age"))) return false;
        if (num(req, "Occupation") > 0 && !someone(house, owner, "Occupation", num(req, "Occupation"))) return false;
        List<String> hobbies = csv(str(req, "Hobby"));
        hobbies.retainAll(csv(str(owner, "Hobbys")));
        return str(req, "Hobby").trim().isEmpty() || !hobbies.isEmpty();
    }

    /** Whether the landlord or a tenant of the house has the value. */
    private boolean someone(JsonObject house, JsonObject owner, String field, int value) {
        if (num(owner, field) == value) return true;
        for (JsonElement room : house.getAsJsonArray("Rooms")) {
            if (str(room.getAsJsonObject(), "TenantType").equals("N") && num(room.getAsJsonObject(), field) == value) return true;
        }
        return false;
    }

    private boolean nearLine(JsonObject house, String lineId) {
        JsonObject range = s.range(str(house, "CityId"));
        if (range == null) return false;
        for (JsonElement line : range.getAsJsonArray("Lines")) {
            if (!str(line.getAsJsonObject(), "Id").equals(lineId)) continue;
            for (JsonElement st : line.getAsJsonObject().getAsJsonArray("List")) {
                if (km(house, dbl(st.getAsJsonObject(), "GoogleLat"), dbl(st.getAsJsonObject(), "GoogleLng")) <= STATION) return true;
            }
        }
        return false;
    }

    /** The texts a keyword is looked for in. */
    private String text(JsonObject house, JsonObject room) {
        JsonObject station = s.station(house);
        return str(room, "RoomName") + " " + str(house, "Community") + " " + str(house, "Address") + " " + str(house, "Borough")
                + " " + str(house, "District") + " " + str(room, "Intro") + " " + str(station, "Name");
    }

    private JsonObject detail(JsonObject req) {
        JsonObject room = room(str(req, "RoomId")), house = s.houseOf(room), viewer = s.viewer(req);
        JsonObject owner = s.users.get(str(house, "UserId"));
        String roomId = str(room, "RoomId"), houseId = str(house, "HouseId");
        JsonArray images = new JsonArray();
        for (String group : new String[]{roomId, "91" + houseId, "90" + houseId}) {
            for (JsonElement image : StubServer.group(house, group)) {
                images.add(obj("Id", str(image.getAsJsonObject(), "Id"), "Image", s.img(str(image.getAsJsonObject(), "Image"))));
            }
        }
        JsonArray others = new JsonArray();
        for (JsonElement e : house.getAsJsonArray("Rooms")) {
            JsonObject other = e.getAsJsonObject();
            if (str(other, "RoomId").equals(roomId)) continue;
            boolean free = str(other, "TenantType").equals("E"), self = str(other, "TenantType").equals("Y");
            JsonObject person = self ? owner : other;
            String tag = s.label("TenantsTags", str(other, "TenantTag"));
            others.add(obj("RoomId", str(other, "RoomId"), "RoomName", str(other, "RoomName"), "IsClosing", yn(free),
                    "Area", free ? str(other, "Area") + "㎡" : null, "Community", str(house, "Community"), "Floor", floor(house),
                    "MaxPeople", free ? str(other, "MaxPeople") : null, "Price", free ? str(other, "Price") : null,
                    "Front", free ? s.label("Towards", str(other, "Front")) : null,
                    "Cover", free ? s.cover(house, str(other, "RoomId")) : self ? s.avatar(owner) : null,
                    "TenantTag", free ? null : self && tag.isEmpty() ? "房东" : tag,
                    "Age", free ? null : s.label("Ages", str(person, "Age")), "Occupation", free ? null : s.occupation(person)));
        }
        JsonObject city = s.city(str(house, "CityId"));
        String cover = s.cover(house, roomId);
        return obj("HouseId", houseId, "RoomId", roomId, "RoomName", str(room, "RoomName"), "Apartment", apartment(house),
                "Area", str(room, "Area") + "㎡", "Community", str(house, "Community"), "IsClosing", yn(listed(house, room)),
                "Price", str(room, "Price"), "MaxPeople", str(room, "MaxPeople"), "Images", images,
                "Place", obj("GoogleLat", dbl(house, "Lat"), "GoogleLng", dbl(house, "Lng"), "Address",
                        str(city, "Name") + str(house, "Borough") + str(house, "District") + str(house, "Address")),
                "OtherRooms", others, "IcoPath", s.table("Facilitys").get("IcoPath"),
                "RoomFacility", facilities(str(room, "RoomFacility"), str(room, "CustomFacility")),
                "HouseFacility", facilities(str(house, "InSys"), str(house, "InCustom")),
                "OutFacility", facilities(str(house, "OutSys"), str(house, "OutCustom")),
                "Intro", str(room, "Intro"),
                "Preference", obj("Sex", s.label("Sex", num(house, "PrefSex")),
                        "Preference", s.labels("Preference", str(house, "PrefSys"), str(house, "PrefCustom"))),
                "Landlord", obj("UserId", str(owner, "UserId"), "Avatar", s.avatar(owner), "Nick", str(owner, "Nick"),
                        "Sex", num(owner, "Sex"), "Occupation", s.occupation(owner), "Star", s.label("Stars", str(owner, "Star")),
                        "Hobbys", s.labels("Hobbys", str(owner, "Hobbys"), str(owner, "CustomHobbys"))),
                "IsFavarite", yn(favorite(viewer, roomId)),
                "Share", obj("Url", cover, "Title", str(room, "RoomName") + " - " + str(house, "Community"),
                        "Content", str(city, "Name") + str(house, "Community") + apartment(house) + "，" + str(room, "Price") + "元/月", "Cover", cover));
    }

    /** Facility ids with their names, then custom facilities with Id 0. */
    private JsonArray facilities(String ids, String custom) {
        JsonArray out = new JsonArray();
        for (String id : csv(ids)) out.add(obj("Id", toInt(id), "Name", s.label("Facility", id)));
        for (String name : csv(custom)) out.add(obj("Id", 0, "Name", name));
        return out;
    }

    /** Other rooms on offer in the same city, nearest first. */
    private JsonObject surrounding(JsonObject room) {
        final JsonObject house = s.houseOf(room);
        List<JsonObject> rooms = new ArrayList<JsonObject>();
        for (JsonObject other : offered(str(house, "CityId"))) {
            if (!str(other, "HouseId").equals(str(house, "HouseId"))) rooms.add(other);
        }
        Collections.sort(rooms, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(km(s.houseOf(a), dbl(house, "Lat"), dbl(house, "Lng")), km(s.houseOf(b), dbl(house, "Lat"), dbl(house, "Lng")));
            }
        });
        JsonArray out = new JsonArray();
        for (JsonObject other : rooms.subList(0, Math.min(5, rooms.size()))) {
            JsonObject h = s.houseOf(other);
            out.add(obj("RoomId", str(other, "RoomId"), "RoomName", str(other, "RoomName"), "Price", str(other, "Price"),
                    "Cover", s.cover(h, str(other, "RoomId")), "Area", str(other, "Area") + "㎡",
                    "Front", s.label("Towards", str(other, "Front")), "Floor", floor(h), "Community", str(h, "Community"), "IsClosing", "Y"));
        }
        return obj("Rooms", out);
    }

    private static boolean favorite(JsonObject viewer, String roomId) {
        return viewer != null && viewer.getAsJsonArray("Favorites").contains(new JsonPrimitive(roomId));
    }

    private JsonObject changeFavorites(JsonObject user, String type, List<String> roomIds) {
        JsonArray old = user.getAsJsonArray("Favorites"), now = new JsonArray();
        for (String id : roomIds) {
            if (type.equals("add") && s.room(id) == null) throw new ApiError("H201001", "RoomId", "房间不存在");
            if (type.equals("add")) now.add(new JsonPrimitive(id));
        }
        for (JsonElement id : old) {
            if (!roomIds.contains(id.getAsString())) now.add(id);
        }
        user.add("Favorites", now);
        return obj("IsSaved", "Y");
    }

    /** Favourites, last added first; IsClosing Y while the room is on offer. */
    private JsonObject favorites(JsonObject user) {
        JsonArray rooms = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("Favorites")) {
            JsonObject room = s.room(id.getAsString());
            if (room == null) continue;
            JsonObject house = s.houseOf(room);
            rooms.add(obj("RoomId", str(room, "RoomId"), "Cover", s.cover(house, str(room, "RoomId")), "Price", str(room, "Price"),
                    "Community", str(house, "Community"), "Apartment", apartment(house), "RoomName", str(room, "RoomName"),
                    "Area", str(room, "Area") + "㎡", "Front", s.label("Towards", str(room, "Front")), "Floor", floor(house),
                    "MaxPeople", num(room, "MaxPeople"), "IsClosing", yn(listed(house, room))));
        }
        return obj("Rooms", rooms);
    }
}
