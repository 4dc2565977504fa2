package com.talvovio.android.ui.widget.takephoto;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvovio.android.base.OYU;
import com.talvovio.android.ui.widget.WidgetTestBase;
import com.talvovio.android.ui.widget.takephoto.ScalePhotoFragment.EventOnPhotoScale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ScalePhotoFragmentTest extends WidgetTestBase {

    @Test
    public void cropsAtTheRatioRotatesAndSaves() throws Exception {
        final List<EventOnPhotoScale> scaled = events(EventOnPhotoScale.class);
        final ScalePhotoFragment dialog = new ScalePhotoFragment();
        dialog.setPath(Image64TaskTest.picture(1200, 800).getPath());
        dialog.setID("UserInfoEditFragment");
        dialog.setScale(1, 1);
        // The picture is decoded as the page is made, so it is set before the dialog's first
        // layout. (Set after that layout, the cropper fixes the ratio against an empty picture
        // and keeps a 40 px wide crop window.)
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dialog.show(host.getSupportFragmentManager());
        idle();
        ShadowPausedAsyncTask.overrideExecutor(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog.cropImageView != null && shown(dialog.cropImageView);
            }
        });

        click(dialog.getView(), "旋转");
        // A frame's layout puts the crop window on the turned picture, as before a user's next tap.
        idleFor(100);
        click(dialog.getView(), "完成");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !scaled.isEmpty();
            }
        });

        EventOnPhotoScale event = scaled.get(0);
        assertEquals("UserInfoEditFragment", event.ID);
        assertFalse(event.isCancel);
        assertEquals(OYU.app().getOYUDir(), new File(event.path).getParentFile());
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(event.path, o);
        assertTrue(o.outWidth > 100);
        assertTrue(Math.abs(o.outWidth - o.outHeight) <= 2);

        click(dialog.getView(), "取消");
        assertTrue(scaled.get(1).isCancel);
    }

    /** Whether the crop view shows a picture yet. */
    static boolean shown(View v) {
        if (v instanceof ImageView) return ((ImageView) v).getDrawable() != null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shown(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }
}
