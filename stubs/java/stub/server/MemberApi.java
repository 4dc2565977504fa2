/*
 * Stand-in for the app's REST server: accounts, profiles and verification (member.*), with the
 * SMS and mail gateways replaced by StubServer.codes.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stub.server.StubServer.ApiError;
import static stub.server.StubServer.copy;
import static stub.server.StubServer.num;
import static stub.server.StubServer.obj;
import static stub.server.StubServer.put;
import static stub.server.StubServer.str;
import static stub.server.StubServer.yn;

/**
 * Dispatches each member.* call by method name, keeping accounts in the shared StubServer's users
 * map, login sessions in sessions and one-time mobile and mail codes in codes, where a code is
 * removed once it is accepted; an unknown method gives null.
 */
class MemberApi {

    private final StubServer s;

    MemberApi(StubServer server) {
        s = server;
    }

    JsonElement call(String method, JsonObject req) {
        switch (method) {
            case "member.getcode":
                return getCode(str(req, "Mobile"), num(req, "Type"));
            case "member.login":
                return login(str(req, "Mobile"), str(req, "Code"), num(req, "Type"));
            case "member.logout":
                s.login(req);
                s.sessions.remove(str(req, "LoginId"));
                return obj("IsLogout", "Y");
            case "member.getagreement":
                JsonObject texts = s.data.getAsJsonObject("Agreements");
                return obj("text", str(texts, texts.has(str(req, "Type")) ? str(req, "Type") : "1"));
            case "member.getinfo":
                return info(s.users.get(str(req, "UserId")));
            case "member.saveinfo":
                JsonObject user = s.login(req);
                copy(req, user, "Nick", "Sex", "Age", "Star", "Occupation", "CustomOccupation", "About");
                put(user, "Hobbys", str(req, "Hobbys"));
                put(user, "CustomHobbys", str(req, "CustomHobby"));
                return obj("IsSaved", "Y");
            case "member.saveavatar":
                return saveAvatar(s.login(req), str(req, "ImageStream"));
            case "member.getverifyclosing":
                return verifyState(s.login(req), null);
            case "member.verifypapers":
                return verifyPapers(s.login(req), num(req, "Type"), str(req, "ImageStream"));
            case "member.sendmail":
                return sendMail(s.login(req), str(req, "Email").trim());
            case "member.verifymail":
                return verifyMail(s.login(req), str(req, "Email").trim(), str(req, "MailCode").trim());
            case "member.report":
                s.reports.add(req);
                return obj("IsReported", "Y");
        }
        return null;
    }

    /** Type 1 sends a code to a new mobile, type 2 to a registered one. */
    private JsonObject getCode(String mobile, int type) {
        if (!mobile.matches("1\\d{10}")) throw new ApiError("U101005", "Mobile", "请输入正确的手机号");
        boolean registered = s.userByMobile(mobile) != null;
        boolean send = type == 1 ? !registered : registered;
        if (send) s.codes.put(mobile, s.newCode());
        return obj("IsSend", yn(send), "IsRegister", yn(registered));
    }

    /** Type 1 registers the mobile, type 2 logs a registered one in; both need the code sent. */
    private JsonObject login(String mobile, String code, int type) {
        JsonObject user = s.userByMobile(mobile);
        if (type == 1 && user != null) throw new ApiError("U101003", "Mobile", "这个手机号已经注册过了");
        if (type != 1 && user == null) throw new ApiError("U101004", "Mobile", "这个手机号还没有注册");
        if (code.isEmpty() || !code.equals(s.codes.get(mobile))) throw new ApiError("U101002", "Code", "验证码错误");
        s.codes.remove(mobile);
        if (user == null) {
            user = obj("UserId", s.newId(), "Mobile", mobile, "Nick", "", "Sex", 1, "Age", 0, "Star", 0, "Occupation", 0,
                    "CustomOccupation", "", "Hobbys", "", "CustomHobbys", "", "About", "", "IdentityPass", "N", "ExtPass", "N",
                    "Favorites", new JsonArray());
            s.users.put(str(user, "UserId"), user);
        }
        String loginId = s.newLoginId();
        s.sessions.put(loginId, str(user, "UserId"));
        return obj("IsLogin", "Y", "LoginId", loginId, "UserId", str(user, "UserId"), "Nick", str(user, "Nick"), "Avatar", s.avatar(user));
    }

    private JsonObject info(JsonObject user) {
        if (user == null) throw new ApiError("U102001", "UserId", "用户不存在");
        boolean landlord = false;
        for (JsonObject house : s.houses.values()) {
            landlord |= str(house, "UserId").equals(str(user, "UserId")) && num(house, "Complete") == 3;
        }
        return obj("UserId", num(user, "UserId"), "Avatar", s.avatarPrefix(user), "Nick", str(user, "Nick"),
                "Sex", num(user, "Sex"), "Star", num(user, "Star"), "Age", num(user, "Age"), "Occupation", num(user, "Occupation"),
                "CustomOccupation", str(user, "CustomOccupation"), "Hobbys", str(user, "Hobbys"),
                "CustomHobbys", str(user, "CustomHobbys"), "About", str(user, "About"), "IsLandlord", yn(landlord));
    }

    private JsonObject saveAvatar(JsonObject user, String image) {
        String name = s.saveImage(image, s.newId());
        if (name == null) throw new ApiError("U103001", "ImageStream", "没有收到头像图片");
        put(user, "AvatarImg", name);
        return obj("IsSaved", "Y", "Avatar", s.avatar(user));
    }

    /** Papers are reviewed by a person, so they stay pending (A) here. */
    private JsonObject verifyPapers(JsonObject user, int type, String image) {
        String flag = type == 1 ? "IdentityPass" : "ExtPass";
        if (s.saveImage(image, "papers" + s.newId()) == null) return verifyState(user, "没有收到证件照片");
        if (!str(user, flag).equals("Y")) put(user, flag, "A");
        return verifyState(user, "证件已提交，等待人工审核");
    }

    private JsonObject verifyState(JsonObject user, String message) {
        String identity = str(user, "IdentityPass"), ext = str(user, "ExtPass");
        if (message == null) {
            message = identity.equals("Y") && ext.equals("Y") ? "已认证"
                    : identity.equals("A") || ext.equals("A") ? "证件审核中，请耐心等待" : "尚未认证";
        }
        return obj("IdentityPass", identity, "ExtPass", ext, "Message", message);
    }

    private JsonObject sendMail(JsonObject user, String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError("U104001", "Email", "邮箱地址不正确");
        s.codes.put(email, s.newCode());
        return obj("IsSend", "Y");
    }

    /** A right mail code passes the social check (ExtPass Y). */
    private JsonObject verifyMail(JsonObject user, String email, String code) {
        boolean ok = !code.isEmpty() && code.equals(s.codes.get(email));
        if (ok) {
            s.codes.remove(email);
            put(user, "Email", email);
            put(user, "ExtPass", "Y");
        }
        return obj("IsVerify", yn(ok));
    }
}
