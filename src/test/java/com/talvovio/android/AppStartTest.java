/*
 * Checks under Robolectric that the manifest's application starts as OYU, that OYU.app() returns
 * that very instance, that string resources load, and that getOYUDir() is the cache dir.
 */
package com.talvovio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.talvovio.android.base.OYU;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsFromManifestWithResources() {
        OYU app = (OYU) RuntimeEnvironment.getApplication();
        assertSame(app, OYU.app());
        assertEquals("偶寓", app.getString(R.string.app_name));
        assertEquals(app.getCacheDir(), app.getOYUDir());
    }
}
