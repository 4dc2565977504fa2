/*
 * Robolectric tests of the favourites section, which the home screen opens from its collect
 * navigation item. The tests first log in or change favourites on the test server through the
 * HomeSteps helpers, then drive the screen, and finally check both the list and what the server
 * holds. OyuCache is a singleton that outlives each test, so every test starts by clearing the
 * cached user and the cached favourites list.
 */
package com.talvovio.android.ui.home.collect;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talvovio.android.R;
import com.talvovio.android.TestServer;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.ui.home.HomeActivity;
import com.talvovio.android.ui.home.index.IndexFragment;
import com.talvovio.android.ui.house.info.HouseInfoActivity;
import com.talvovio.android.ui.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.talvovio.android.ui.home.HomeSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectFragmentTest {

    @Before
    public void setUp() {
        TestServer.get();
        // Start logged out with no cached favourites, so one test's login or list cannot reach the
        // next.
        OyuCache.Instance().setCacheUser(null);
        OyuCache.Instance().setCollectList(null);
    }

    @Test
    public void withoutAUserLoginOpensAndCancellingItGoesBackToTheIndex() {
        HomeActivity a = startHome();
        click(a, R.id.navi_custom_collect);
        // With no cached user, tapping the section starts the login screen instead of showing it.
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        shadowOf(a).receiveResult(login, Activity.RESULT_CANCELED, null);
        idle(600);
        assertTrue(section(a) instanceof IndexFragment);
    }

    @Test
    public void listsTheFavouritesOpensOneAndDeletesWithUndoAndConfirm() throws Exception {
        CacheUser user = login(newMobile());
        // Three favourites are added on the server before home starts, so the fragment's first
        // fetch already returns them.
        call("member.changefavorites", "{\"LoginId\":\"" + user.LoginId + "\",\"Type\":\"add\",\"RoomIds\":\"1102,1202,1303\"}");
        HomeActivity a = startHome();
        click(a, R.id.navi_custom_collect);
        CollectFragment collect = (CollectFragment) section(a);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.collect_recycler);
        // Four rows are the three favourites plus the header row, whose text the next asserts
        // check.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        idle(50);
        assertTrue(texts(list).startsWith("最近收藏\n"));
        assertTrue(texts(list).contains("主卧"));

        // Child 0 is the header, so child 1 is the first favourite, matching localRooms.get(0).
        list.getChildAt(1).performClick();
        Intent room = shadowOf(a).getNextStartedActivity();
        assertEquals(HouseInfoActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(collect.adapter.localRooms.get(0).RoomId, room.getStringExtra("roomId"));

        clickText(collect.getView(), "编辑");
        // In edit mode one delete drops the row at once (4 to 3) and offers undo; undoing brings
        // back 4.
        list.getChildAt(1).findViewById(R.id.collect_del).performClick();
        idle(20);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(texts(collect.snackBar).contains("删除了1条收藏"));
        clickText(collect.snackBar, "撤销");
        assertEquals(4, list.getAdapter().getItemCount());

        idle(50);
        list.getChildAt(2).findViewById(R.id.collect_del).performClick();
        idle(20);
        clickText(collect.getView(), "完成");
        View dialog = collect.askForDelDialog.getView();
        assertTrue(texts(dialog).contains("你选择了1条记录，要删除吗？"));
        clickText(dialog, "删除");
        // removeRooms empties once the confirmed delete has run, so the server is read only after
        // that.
        TestServer.idleUntil(() -> collect.removeRooms.isEmpty());
        String left = call("member.getfavoriteslist", "{\"LoginId\":\"" + user.LoginId + "\"}").toString();
        // split yields one more piece than there are matches, so 2 means three favourites minus
        // the one deleted.
        assertEquals(2, left.split("RoomId").length - 1);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void anExpiredLoginSaysSoAndStopsLoading() throws Exception {
        // The server does not accept this LoginId, so the fragment's fetch fails as a lapsed
        // login.
        OyuCache.Instance().setCacheUser(new CacheUser(ResSuccess.ResYN.Y, "expired", "0", "旧", ""));
        HomeActivity a = startHome();
        click(a, R.id.navi_custom_collect);
        CollectFragment collect = (CollectFragment) section(a);
        // The fragment clears the cached user on that failure; the wait ends there and the
        // progress view must then be hidden.
        TestServer.idleUntil(() -> OyuCache.Instance().getCacheUser() == null);
        idle(50);
        assertFalse(collect.getView().findViewById(R.id.progress).isShown());
    }
}
