package com.talvovio.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talvovio.android.TestServer;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess.ResYN;
import com.talvovio.android.network.entity.house.NWSearch;
import com.talvovio.android.network.entity.house.ReqSearchFilter;
import com.talvovio.android.network.entity.house.manage.NWCommit;
import com.talvovio.android.network.entity.house.manage.NWSavePreference;
import com.talvovio.android.network.entity.house.manage.RMSaveRoom;
import com.talvovio.android.network.entity.house.manage.RMSaveWhere;
import com.talvovio.android.network.entity.member.NWGetCode;
import com.talvovio.android.network.entity.member.NWGetFavoritesList;
import com.talvovio.android.network.entity.member.NWLogin;
import com.talvovio.android.network.loader.HouseLoader;
import com.talvovio.android.network.loader.HouseManageLoader;
import com.talvovio.android.network.loader.MemberLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.utils.OYUJSON;

import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own loaders against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoaderServerTest {

    static {
        // Runs before any test of the class, so oyu.api is set before the loaders first read their
        // URLs.
        TestServer.get();
    }

    private final Context app = RuntimeEnvironment.getApplication();

    /** Sends one request and gives what reached the listener: {response, ResError or exception}. */
    private static Object[] await(Consumer<NWListener> call) throws Exception {
        // Slot 2 turns non-null from either callback and ends the wait; an error answer still
        // arrives through success, with its ResError in slot 1.
        final Object[] got = new Object[3];
        call.accept(new NWListener() {
            @Override
            public void success(String response, ResError error) {
                got[0] = response;
                got[1] = error;
                got[2] = true;
            }

            @Override
            public void error(Exception e) {
                got[1] = e;
                got[2] = true;
            }
        });
        // If neither callback comes within about ten seconds, the slots stay empty and the
        // caller's cast or assert fails.
        TestServer.idleUntil(() -> got[2] != null);
        return got;
    }

    private NWLogin login(String mobile, int type) throws Exception {
        // Type 1 asks for a registration code, and any other type asks for a login code.
        await(l -> MemberLoader.with(app).loadVerificationCode(type == 1 ? new NWGetCode.RegReq(mobile) : new NWGetCode.LoginReq(mobile), l));
        String code = new Scanner(new URL(TestServer.get().base() + "stub/code?to=" + mobile).openStream(), "UTF-8").next();
        // This code is sure to differ from the real one: it is 1111 when the real one is 0000,
        // else 0000, and the server must answer U101002.
        Object[] wrong = await(l -> MemberLoader.with(app).login(new NWLogin.Req(mobile, code.equals("0000") ? "1111" : "0000", type), l));
        assertEquals("U101002", ((ResError) wrong[1]).Code);
        Object[] right = await(l -> MemberLoader.with(app).login(new NWLogin.Req(mobile, code, type), l));
        return OYUJSON.parseObject((String) right[0], NWLogin.Res.class).Result;
    }

    @Test
    public void registersWithTheCodeSentAndRefusesAWrongOne() throws Exception {
        NWLogin login = login("13700000001", 1);
        assertEquals(ResYN.Y, login.IsLogin);
        assertTrue(login.LoginId.length() > 0);
    }

    @Test
    public void unknownLoginIdClearsTheCachedUser() throws Exception {
        // Caches a user whose login id the server does not know, so the server's U101001 answer
        // should make the loader drop that user.
        OyuCache.Instance().setCacheUser(new CacheUser(ResYN.Y, "stale", "1001", "小林", ""));
        Object[] got = await(l -> MemberLoader.with(app).getUserCollect(new NWGetFavoritesList.Req("stale"), l));
        assertEquals("U101001", ((ResError) got[1]).Code);
        assertNull(OyuCache.Instance().getCacheUser());
    }

    @Test
    public void aListenerFailingOnAnErrorAnswerHearsOfItsFailure() throws Exception {
        final Object[] failed = new Object[1];
        MemberLoader.with(app).getUserCollect(new NWGetFavoritesList.Req("stale"), new NWListener() {
            @Override
            public void success(String response, ResError error) {
                // Throws from success on the error answer; the loader must hand that exception on
                // to error.
                throw new IllegalStateException(error.Code);
            }

            @Override
            public void error(Exception e) {
                failed[0] = e;
            }
        });
        TestServer.idleUntil(() -> failed[0] != null);
        assertTrue("error was not called", failed[0] instanceof IllegalStateException);
    }

    @Test
    public void committedRoomIsFoundBySearch() throws Exception {
        String id = login("13800000003", 2).LoginId;
        // Saves the owner's preferences first; this answer is not checked.
        await(l -> HouseManageLoader.with(app).saveHobby(new NWSavePreference.Req(id, "", 0, "1", ""), l));
        // Saving the location creates the house, and its HouseId is turned into a string for the
        // later requests.
        String houseId = OYUJSON.parseObject((String) await(l -> HouseManageLoader.with(app).saveLocation(new RMSaveWhere.Req(id, "3101",
                ResYN.Y, "", "", "C3101003", "张江家园", "张江路1号", null, null, "2", "6"), l))[0], RMSaveWhere.Res.class).Result.HouseId + "";
        String roomId = OYUJSON.parseObject((String) await(l -> HouseManageLoader.with(app).saveRoom(new RMSaveRoom.Req(id, houseId, "",
                "2,1,1", "次卧", 12, 2999, 1, 2, new ArrayList<Integer>(), new ArrayList<String>(), "近地铁"), l))[0], RMSaveRoom.Res.class).Result.RoomId;
        // Commits the house before searching for it.
        await(l -> HouseManageLoader.with(app).saveHouse(new NWCommit.Req(id, houseId), l));
        ReqSearchFilter filter = new ReqSearchFilter(id, "3101");
        filter.KeyWord = "张江";
        // Searches the same city code with a keyword taken from the community name, and the new
        // room must come first.
        NWSearch found = OYUJSON.parseObject((String) await(l -> HouseLoader.with(app).search(null, filter, l))[0], NWSearch.Res.class).Result;
        assertEquals(roomId, found.Rooms.get(0).RoomId);
    }
}
