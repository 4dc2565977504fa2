/*
 * Checks that setCacheUser stores the user as JSON under User.LoginId in the OYU.sp preferences,
 * and that setting null logs out. After logout the getter gives null, and the stored value is an
 * empty string that OYUJSON parses to null.
 */
package com.talvovio.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.talvovio.android.base.OYU;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.utils.OYUJSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OyuCacheTest {

    /**
     * Reads the stored value straight from preferences, past OyuCache, so the test sees what
     * persists.
     */
    private String stored() {
        return OYU.app().getSharedPreferences("OYU.sp", Context.MODE_PRIVATE).getString("User.LoginId", null);
    }

    @Test
    public void userStaysLoggedInUntilLogout() {
        OyuCache.Instance().setCacheUser(new CacheUser(ResSuccess.ResYN.Y, "L1", "7", "小王", "http://a/b/"));

        CacheUser read = OYUJSON.parseObject(stored(), CacheUser.class);
        assertEquals(ResSuccess.ResYN.Y, read.IsLogin);
        assertEquals("L1", read.LoginId);
        assertEquals("7", read.UserId);
        assertEquals("小王", read.Nick);
        assertEquals("http://a/b/", read.Avatar);

        OyuCache.Instance().setCacheUser(null);
        assertNull(OyuCache.Instance().getCacheUser());
        assertEquals("", stored());
        assertNull(OYUJSON.parseObject(stored(), CacheUser.class));
    }
}
