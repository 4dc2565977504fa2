/*
 * Stand-in for the app's REST server: publishing and managing a landlord's houses (house.getstep,
 * member.savepreference, house.save*, house.get* of one's own houses, images, delete, commit).
 * A house's Complete is 1 after the roommate preference, 2 after its location, 3 once committed.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static stub.server.StubServer.ApiError;
import static stub.server.StubServer.apartment;
import static stub.server.StubServer.copy;
import static stub.server.StubServer.csv;
import static stub.server.StubServer.dbl;
import static stub.server.StubServer.group;
import static stub.server.StubServer.num;
import static stub.server.StubServer.obj;
import static stub.server.StubServer.put;
import static stub.server.StubServer.str;
import static stub.server.StubServer.toInt;
import static stub.server.StubServer.walk;
import static stub.server.StubServer.yn;

/**
 * Dispatches each house.* call by method name to handlers that read and change a landlord's
 * houses, rooms and image groups held in the shared StubServer. Before a house or room is used,
 * the house() and room() helpers check that the HouseId or RoomId belongs to the logged-in user,
 * and throw ApiError when it does not. member.savepreference and house.savewhere reuse the user's
 * newest draft or create a new house, and an unknown method gives null.
 */
class ManageApi {

    private final StubServer s;

    ManageApi(StubServer server) {
        s = server;
    }

    JsonElement call(String method, JsonObject req) {
        switch (method) {
            case "house.getstep":
                return step(req, s.login(req));
            case "member.savepreference":
                JsonObject user = s.login(req);
                JsonObject house = str(req, "HouseId").isEmpty() ? draft(user, 1) : house(req, user);
                if (house == null) house = newHouse(user);
                put(house, "PrefSex", num(req, "Sex"));
                put(house, "PrefSys", str(req, "Preference"));
                put(house, "PrefCustom", str(req, "PreferenceCustom"));
                return obj("IsSaved", "Y");
            case "house.savewhere":
                return saveWhere(req, s.login(req));
            case "house.getroomlist":
                return roomList(house(req, s.login(req)));
            case "house.savefacility":
                house = house(req, s.login(req));
                String side = str(req, "Type").equals("in") ? "In" : "Out";
                put(house, side + "Sys", str(req, "FacilityId"));
                put(house, side + "Custom", str(req, "CustomFacility"));
                return obj("IsSaved", "Y");
            case "house.saveroomlist":
                put(house(req, s.login(req)), "Apartment", str(req, "Apartment"));
                return obj("IsSaved", "Y");
            case "house.getroom":
                return room(room(req, s.login(req)));
            case "house.saveroom":
            case "house.savetenant":
                return saveRoom(req, s.login(req), method.equals("house.saveroom"));
            case "house.gettenant":
                JsonObject room = room(req, s.login(req));
                // The landlord's own room holds no age or job: they are his profile's.
                JsonObject person = str(room, "TenantType").equals("Y") ? s.users.get(str(s.houseOf(room), "UserId")) : room;
                return obj("RoomId", str(room, "RoomId"), "RoomName", str(room, "RoomName"), "TenantTag", num(room, "TenantTag"),
                        "Age", num(person, "Age"), "Occupation", num(person, "Occupation"),
                        "CustomOccupation", person.get("CustomOccupation"));
            case "house.saveimage":
                return saveImage(house(req, s.login(req)), str(req, "RoomId"), str(req, "ImageStream"));
            case "house.deleteimage":
                return deleteImages(s.login(req), str(req, "RoomId"), csv(str(req, "ImageIds")));
            case "house.getlist":
                return list(s.login(req));
            case "house.delete":
                s.houses.remove(str(house(req, s.login(req)), "HouseId"));
                return obj("IsDeleted", "Y");
            case "house.commit":
                return commit(house(req, s.login(req)));
            case "house.deleteroom":
                room = room(req, s.login(req));
                house = s.houseOf(room);
                house.getAsJsonArray("Rooms").remove(room);
                house.getAsJsonObject("Images").remove(str(room, "RoomId"));
                return obj("IsSaved", "Y");
        }
        return null;
    }

    /** req.HouseId, which must be the user's. */
    private JsonObject house(JsonObject req, JsonObject user) {
        JsonObject house = s.houses.get(str(req, "HouseId"));
        if (house == null || !str(house, "UserId").equals(str(user, "UserId"))) {
            throw new ApiError("H200001", "HouseId", "房源不存在");
        }
        return house;
    }

    /** req.RoomId, which must be in one of the user's houses. */
    private JsonObject room(JsonObject req, JsonObject user) {
        JsonObject room = s.room(str(req, "RoomId"));
        if (room == null || !str(s.houseOf(room), "UserId").equals(str(user, "UserId"))) {
            throw new ApiError("H201001", "RoomId", "房间不存在");
        }
        return room;
    }

    /** The user's newest uncommitted house at most at the given Complete, or null. */
    private JsonObject draft(JsonObject user, int complete) {
        JsonObject found = null;
        for (JsonObject house : s.houses.values()) {
            if (str(house, "UserId").equals(str(user, "UserId")) && num(house, "Complete") <= complete) found = house;
        }
        return found;
    }

    private JsonObject newHouse(JsonObject user) {
        JsonObject house = obj("HouseId", s.newId(), "UserId", str(user, "UserId"), "Apartment", "", "Complete", 1, "State", "0",
                "Time", 0, "Images", new JsonObject(), "Rooms", new JsonArray());
        s.houses.put(str(house, "HouseId"), house);
        return house;
    }

    /** Type 1: the user's unfinished house (Complete 0 when there is none); type 2: req.HouseId. */
    private JsonObject step(JsonObject req, JsonObject user) {
        if (str(user, "Nick").isEmpty()) throw new ApiError("U109996", "Nick", "发布房源前请先完善个人资料");
        JsonObject house = num(req, "Type") == 2 ? house(req, user) : draft(user, 2);
        int complete = house == null ? 0 : num(house, "Complete");
        return obj("Step", complete, "Status", num(house, "State"), "Complete", complete, "HouseId", str(house, "HouseId"));
    }

    /**
     * Gives the user's house in progress its location. A known CommunityId brings its district,
     * business area and position; else names are matched against the city's ranges, and a new
     * community name is added for later suggestions.
     */
    private JsonObject saveWhere(JsonObject req, JsonObject user) {
        JsonObject city = s.city(str(req, "CityId"));
        if (city == null) throw new ApiError("H202001", "CityId", "请选择城市");
        JsonObject house = draft(user, 1);
        if (house == null) house = newHouse(user);
        copy(req, house, "CityId", "Borough", "District", "CommunityId", "Community", "Address", "Floor", "AllFloor");
        JsonObject community = null, area = null;
        for (JsonElement e : s.data.getAsJsonArray("Communities")) {
            JsonObject c = e.getAsJsonObject();
            boolean sameId = !str(req, "CommunityId").isEmpty() && str(c, "Id").equals(str(req, "CommunityId"));
            if (str(c, "CityId").equals(str(city, "Id")) && (sameId || str(c, "Name").equals(str(req, "Community").trim()))) community = c;
        }
        JsonObject range = s.range(str(city, "Id"));
        if (range != null) {
            for (JsonElement d : range.getAsJsonArray("Districts")) {
                JsonObject district = d.getAsJsonObject();
                String id = community != null ? str(community, "BoroughId") : "";
                if (str(district, "Id").equals(id) || str(district, "Name").equals(str(req, "Borough").trim())) {
                    put(house, "BoroughId", str(district, "Id"));
                    put(house, "Borough", str(district, "Name"));
                    area = district;
                }
                for (JsonElement a : district.getAsJsonArray("List")) {
                    id = community != null ? str(community, "DistrictId") : "";
                    if (str(a.getAsJsonObject(), "Id").equals(id) || str(a.getAsJsonObject(), "Name").equals(str(req, "District").trim())) {
                        put(house, "DistrictId", str(a.getAsJsonObject(), "Id"));
                        put(house, "District", str(a.getAsJsonObject(), "Name"));
                        area = a.getAsJsonObject();
                    }
                }
            }
        }
        if (community == null && !str(req, "Community").trim().isEmpty()) {
            // Without a known place the house sits a little off the centre of its area or city.
            JsonObject centre = area != null ? area : city;
            double off = (num(house, "HouseId") % 7 - 3) * 0.002;
            community = obj("Id", "C" + s.newId(), "Name", str(req, "Community").trim(), "CityId", str(city, "Id"),
                    "BoroughId", str(house, "BoroughId"), "DistrictId", str(house, "DistrictId"),
                    "Lat", dbl(centre, "Lat") + off, "Lng", dbl(centre, "Lng") - off);
            s.data.getAsJsonArray("Communities").add(community);
        }
        JsonObject place = community != null ? community : area != null ? area : city;
        put(house, "CommunityId", community != null ? str(community, "Id") : "");
        put(house, "Community", community != null ? str(community, "Name") : str(req, "Community"));
        put(house, "Lat", dbl(place, "Lat"));
        put(house, "Lng", dbl(place, "Lng"));
        put(house, "Complete", Math.max(2, num(house, "Complete")));
        return obj("IsSaved", "Y", "HouseId", num(house, "HouseId"));
    }

    private JsonObject roomList(JsonObject house) {
        String houseId = str(house, "HouseId");
        boolean committed = num(house, "Complete") == 3;
        JsonArray rooms = new JsonArray(), images = new JsonArray();
        images.add(images(house, "90" + houseId, "外部环境", "", null));
        images.add(images(house, "91" + houseId, "客厅及公共区域", "", null));
        for (JsonElement e : house.getAsJsonArray("Rooms")) {
            JsonObject room = e.getAsJsonObject();
            String type = str(room, "TenantType");
            String ext = type.equals("Y") ? "房东" : type.equals("N") ? s.label("TenantsTags", str(room, "TenantTag"))
                    : s.label("Towards", str(room, "Front"));
            rooms.add(obj("HouseId", houseId, "RoomId", str(room, "RoomId"), "RoomName", str(room, "RoomName"),
                    "Area", str(room, "Area"), "Floor", num(house, "Floor"), "AllFloor", num(house, "AllFloor"),
                    "Price", num(room, "Price"), "MaxPeople", num(room, "MaxPeople"), "Front", num(room, "Front"),
                    "RoomFacility", str(room, "RoomFacility"), "CustomFacility", str(room, "CustomFacility"), "Intro", str(room, "Intro"),
                    "TenantType", type, "InfoComplete", yn(type.equals("E")), "VerifyState", committed ? "Y" : "A", "Ext", ext));
            images.add(images(house, str(room, "RoomId"), str(room, "RoomName"), ext, type));
        }
        return obj("Rooms", obj("Apartment", str(house, "Apartment"), "RoomList", rooms),
                "OutFacility", obj("Sys", str(house, "OutSys"), "Custom", str(house, "OutCustom")),
                "HouseFacility", obj("Sys", str(house, "InSys"), "Custom", str(house, "InCustom")),
                "Preference", obj("Sys", str(house, "PrefSys"), "Custom", str(house, "PrefCustom")),
                "Images", images);
    }

    private JsonObject images(JsonObject house, String id, String name, String ext, String tenantType) {
        JsonArray list = new JsonArray();
        for (JsonElement image : group(house, id)) {
            list.add(obj("Id", str(image.getAsJsonObject(), "Id"), "Image", s.img(str(image.getAsJsonObject(), "Image"))));
        }
        return obj("Id", id, "Name", name, "Ext", ext, "TenantType", tenantType, "Images", list);
    }

    private JsonObject room(JsonObject room) {
        JsonObject house = s.houseOf(room);
        JsonArray facilities = new JsonArray();
        for (String id : csv(str(room, "RoomFacility"))) {
            facilities.add(obj("Id", toInt(id), "Name", s.label("Facility", id),
                    "Ico", str(s.table("Facilitys"), "IcoPath") + "86_" + id + ".png"));
        }
        return obj("RoomId", num(room, "RoomId"), "RoomName", str(room, "RoomName"), "Area", num(room, "Area"),
                "Floor", num(house, "Floor"), "AllFloor", num(house, "AllFloor"), "Price", num(room, "Price"),
                "MaxPeople", num(room, "MaxPeople"), "Front", num(room, "Front"), "CustomFacility", str(room, "CustomFacility"),
                "Intro", str(room, "Intro"), "Facility", facilities);
    }

    /**
     * house.saveroom makes the room one on offer (TenantType E); house.savetenant type 1 makes it
     * the landlord's own (Y), type 2 a tenant's (N). An empty RoomId adds a room.
     */
    private JsonObject saveRoom(JsonObject req, JsonObject user, boolean offer) {
        JsonObject house = house(req, user), room;
        if (str(req, "RoomId").isEmpty()) {
            room = obj("HouseId", str(house, "HouseId"), "RoomId", s.newId());
            house.getAsJsonArray("Rooms").add(room);
        } else {
            room = room(req, user);
            if (!str(room, "HouseId").equals(str(house, "HouseId"))) throw new ApiError("H201001", "RoomId", "房间不存在");
        }
        copy(req, room, "RoomName");
        if (offer) {
            put(room, "TenantType", "E");
            copy(req, room, "Area", "Price", "MaxPeople", "Front", "CustomFacility", "Intro");
            put(room, "RoomFacility", str(req, "FacilityId"));
        } else {
            put(room, "TenantType", num(req, "Type") == 1 ? "Y" : "N");
            copy(req, room, "TenantTag", "Age", "Occupation", "CustomOccupation");
        }
        if (str(req, "Apartment").length() >= 5) put(house, "Apartment", str(req, "Apartment"));
        return obj("IsSaved", "Y", "RoomId", str(room, "RoomId"));
    }

    /** The image group is RoomId, or "90"/"91" + HouseId for the outside and the shared rooms. */
    private JsonObject saveImage(JsonObject house, String groupId, String stream) {
        String houseId = str(house, "HouseId");
        JsonObject room = s.room(groupId);
        boolean known = groupId.equals("90" + houseId) || groupId.equals("91" + houseId)
                || room != null && str(room, "HouseId").equals(houseId);
        if (!known) return obj("IsSaved", "N", "Message", "房间不存在，图片没有保存");
        String id = s.newId();
        String name = s.saveImage(stream, id);
        if (name == null) return obj("IsSaved", "N", "Message", "没有收到图片");
        group(house, groupId).add(obj("Id", id, "Image", name));
        return obj("IsSaved", "Y", "ImageId", id, "Message", "上传成功");
    }

    private JsonObject deleteImages(JsonObject user, String groupId, List<String> ids) {
        boolean deleted = false;
        for (JsonObject house : s.houses.values()) {
            if (!str(house, "UserId").equals(str(user, "UserId"))) continue;
            for (Map.Entry<String, JsonElement> group : house.getAsJsonObject("Images").entrySet()) {
                if (!groupId.isEmpty() && !group.getKey().equals(groupId)) continue;
                for (Iterator<JsonElement> it = group.getValue().getAsJsonArray().iterator(); it.hasNext(); ) {
                    if (ids.contains(str(it.next().getAsJsonObject(), "Id"))) {
                        it.remove();
                        deleted = true;
                    }
                }
            }
        }
        return obj("IsDeleted", yn(deleted));
    }

    /** The user's houses, newest first; Step "0" for committed ones, else the Complete reached. */
    private JsonObject list(JsonObject user) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject house : s.houses.values()) {
            if (str(house, "UserId").equals(str(user, "UserId"))) mine.add(0, house);
        }
        JsonArray out = new JsonArray();
        for (JsonObject house : mine) {
            int complete = num(house, "Complete");
            JsonObject station = s.station(house);
            out.add(obj("HouseId", str(house, "HouseId"), "State", str(house, "State"), "Step", complete == 3 ? "0" : "" + complete,
                    "City", str(s.city(str(house, "CityId")), "Name"), "Walk", station == null ? "" : walk(dbl(station, "Km")),
                    "Apartment", apartment(house), "Community", complete < 2 ? "新房源" : str(house, "Community"),
                    "Borough", str(house, "Borough"), "LiveState", complete == 3 ? "正常" : "草稿",
                    "Cover", s.cover(house, ""),
                    "Message", complete == 3 ? "已发布" : complete == 2 ? "草稿：请完善房间信息后提交" : "草稿：请填写房屋位置"));
        }
        return obj("Houses", out);
    }

    /** Needs a location and a room on offer; then its rooms are on offer at once (no review here). */
    private JsonObject commit(JsonObject house) {
        if (num(house, "Complete") < 2) throw new ApiError("H203001", "HouseId", "请先填写房屋位置");
        boolean offer = false;
        for (JsonElement room : house.getAsJsonArray("Rooms")) offer |= str(room.getAsJsonObject(), "TenantType").equals("E");
        if (!offer) throw new ApiError("H203002", "Rooms", "至少要有一间空房出租");
        put(house, "Complete", 3);
        put(house, "State", "3");
        put(house, "Time", System.currentTimeMillis());
        return obj("IsSaved", "Y");
    }
}
