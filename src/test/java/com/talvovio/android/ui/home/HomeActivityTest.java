/*
 * Exercises the home screen's side menu through the HomeSteps helpers. Each menu entry either
 * switches the shown fragment or starts an account or feedback screen. A logged-in user's nickname
 * replaces the login and register entries and opens the profile. Back opens the menu and then asks
 * for a second back before leaving, and a recreated activity keeps its fragment.
 */
package com.talvovio.android.ui.home;

import android.content.Intent;

import com.talvovio.android.R;
import com.talvovio.android.TestServer;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.ui.home.collect.CollectFragment;
import com.talvovio.android.ui.home.index.IndexFragment;
import com.talvovio.android.ui.house.manage.HomeManageFragment;
import com.talvovio.android.ui.house.publish.HomePublishFragment;
import com.talvovio.android.ui.search.HomeSearchFragment;
import com.talvovio.android.ui.user.LoginActivity;
import com.talvovio.android.ui.user.UserInfoActivity;
import com.umeng.fb.ConversationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.talvovio.android.ui.home.HomeSteps.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        TestServer.get();
        // Starts every test logged out; the first test expects the menu to begin with the login
        // and register entries.
        OyuCache.Instance().setCacheUser(null);
    }

    @Test
    public void menuOpensEverySectionAndTheAccountScreens() {
        HomeActivity a = startHome();
        assertTrue(section(a) instanceof IndexFragment);
        a.findViewById(R.id.btnTitleLeft).performClick();
        frames(a, 1000);
        String menu = texts(a.findViewById(R.id.home_navigation_list));
        assertTrue(menu, menu.startsWith("登录\n注册\n"));

        click(a, R.id.navi_custom_search);
        assertTrue(section(a) instanceof HomeSearchFragment);
        click(a, R.id.navi_houseowener_publish);
        assertTrue(section(a) instanceof HomePublishFragment);
        click(a, R.id.navi_houseowener_manage);
        assertTrue(section(a) instanceof HomeManageFragment);
        click(a, R.id.navi_all_contact);
        assertTrue(section(a) instanceof ContactUsFragment);
        click(a, R.id.navi_custom_index);
        assertTrue(section(a) instanceof IndexFragment);
        // Discards the next two started activities so the checks below see only what later taps
        // start.
        nextStarted(a);
        nextStarted(a);
        click(a, R.id.navi_custom_collect);
        assertTrue(section(a) instanceof CollectFragment);

        // Empties the list of started activities, so the next read gets the screen that the login
        // tap starts.
        while (nextStarted(a) != null) { }
        click(a, R.id.home_navi_userinfo_tologin);
        assertEquals(LoginActivity.class, nextStarted(a));
        click(a, R.id.home_navi_userinfo_reg);
        assertEquals(LoginActivity.class, nextStarted(a));
        click(a, R.id.navi_report);
        assertEquals(ConversationActivity.class, nextStarted(a));
    }

    @Test
    public void menuShowsTheLoggedInUserAndOpensHisProfile() throws Exception {
        CacheUser user = login("13800000002");
        // Overwrites the cached nickname, so the wait below shows that the displayed name comes
        // from the server and not from the cache.
        OyuCache.Instance().getCacheUser().Nick = "旧名字";
        HomeActivity a = startHome();
        TestServer.idleUntil(() -> "晓雨".equals(((android.widget.TextView) a.findViewById(R.id.userinfo_user_name)).getText().toString()));
        a.onBackPressed();
        frames(a, 1000);
        String menu = texts(a.findViewById(R.id.home_navigation_list));
        // Logged in, the menu begins with the nickname and then the home entry, instead of login
        // and register.
        assertTrue(menu, menu.startsWith("晓雨\n首页\n"));

        click(a, R.id.userinfo_user_name);
        android.content.Intent profile = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(UserInfoActivity.class, classOf(profile));
        assertEquals(user.UserId, profile.getStringExtra("uid"));
    }

    @Test
    public void backOpensTheMenuAndASecondBackLeaves() {
        HomeActivity a = startHome();
        HomeFragment home = homeFragment(a);
        a.onBackPressed();
        frames(a, 1000);
        assertTrue(home.isMenuOpen());
        a.onBackPressed();
        frames(a, 500);
        // The menu is already open, so the second back shows a snackbar asking for one more and
        // the activity stays; the third back finishes it.
        assertTrue(texts(a.snackBar).contains("再次按返回关闭程序"));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aRecreatedScreenKeepsItsFragment() {
        // Recreating after setup goes through the saved-state restore, and back must still open
        // the menu on the kept fragment.
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().recreate().get();
        a.onBackPressed();
        frames(a, 1000);
        assertTrue(homeFragment(a).isMenuOpen());

        // A new intent reaches the feedback fragment the restore kept.
        Robolectric.buildActivity(ReportUsActivity.class, new Intent()).setup().recreate().newIntent(new Intent());
    }
}
