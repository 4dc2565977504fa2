/*
 * Exercises the crop dialog ScalePhotoFragment on a 1200x800 JPEG with native graphics and a fixed
 * 360x640dp screen. show() holds back the AsyncTask decode by pointing Robolectric's AsyncTask
 * executor at a list, lets the dialog lay out, and then runs the decode by hand. finish() taps 完成
 * and reads the saved file's bounds from the first EventOnPhotoScale. The tests check the crop
 * ratio for 1:1 and 70:50, the save directory, cancel, and that a missing file leaves the dialog
 * open.
 */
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
import java.util.ArrayList;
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
        // Subscribed before show, so the done event and the later cancel event are entries 0 and
        // 1.
        List<EventOnPhotoScale> scaled = events(EventOnPhotoScale.class);
        ScalePhotoFragment dialog = show(1, 1);

        // Rotating the 1200x800 photo must still give a square crop when finished.
        click(dialog.getView(), "旋转");
        // A frame's layout puts the crop window on the turned picture, as before a user's next tap.
        idleFor(100);
        BitmapFactory.Options o = finish(dialog, scaled);
        assertEquals("UserInfoEditFragment", scaled.get(0).ID);
        assertFalse(scaled.get(0).isCancel);
        // The saved crop's parent is the app's OYU directory.
        assertEquals(OYU.app().getOYUDir(), new File(scaled.get(0).path).getParentFile());
        assertTrue(o.outWidth > 100);
        // Square within 2 px, allowing for rounding in the crop.
        assertTrue(Math.abs(o.outWidth - o.outHeight) <= 2);

        // Cancelling after a finished crop still posts a second event, flagged isCancel.
        click(dialog.getView(), "取消");
        assertTrue(scaled.get(1).isCancel);
    }

    @Test
    public void keepsAHousePhotoRatio() throws Exception {
        List<EventOnPhotoScale> scaled = events(EventOnPhotoScale.class);
        BitmapFactory.Options o = finish(show(70, 50), scaled);
        assertTrue(o.outWidth > 100);
        // 70:50 is 1.4, and the 0.02 tolerance allows for pixel rounding: 700x500 gives 1.4, and
        // 699x500 gives 1.398, which also passes.
        assertEquals(1.4, o.outWidth / (double) o.outHeight, 0.02);
    }

    @Test
    public void aPhotoThatCannotBeReadLeavesTheCropEmpty() throws Exception {
        ScalePhotoFragment dialog = new ScalePhotoFragment();
        // The path names a file that was never written.
        dialog.setPath(new File(host.getCacheDir(), "gone.jpg").getPath());
        dialog.setScale(1, 1);
        List<Runnable> decodes = new ArrayList<>();
        // Tasks queued during show go into the list instead of running.
        ShadowPausedAsyncTask.overrideExecutor(decodes::add);
        dialog.show(host.getSupportFragmentManager());
        idleFor(100);
        // Clears the override, so only the decode queued during show is held back.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Runs the decode of the missing file by hand; the check below is that the dialog is still
        // showing afterwards.
        decodes.get(0).run();
        idleFor(100);
        assertTrue(dialog.getDialog().isShowing());
    }

    /**
     * Opens the crop of a 1200x800 photo in a device's order: the dialog is laid out before the
     * photo has been decoded.
     */
    private ScalePhotoFragment show(int scaleX, int scaleY) throws Exception {
        final ScalePhotoFragment dialog = new ScalePhotoFragment();
        dialog.setPath(Image64TaskTest.picture(1200, 800).getPath());
        dialog.setID("UserInfoEditFragment");
        dialog.setScale(scaleX, scaleY);
        List<Runnable> decodes = new ArrayList<>();
        // Same capture as above: the decode stays queued while show and 100 ms of layout run.
        ShadowPausedAsyncTask.overrideExecutor(decodes::add);
        dialog.show(host.getSupportFragmentManager());
        idleFor(100);
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The crop view already has a real width before any picture exists, the order this helper
        // sets up.
        assertTrue(dialog.cropImageView.getWidth() > 0);
        // Exactly one task was queued during show, so get(0) is the decode.
        assertEquals(1, decodes.size());
        decodes.get(0).run();
        // Polls until some ImageView inside the crop view has a drawable, then idles 100 ms more
        // so layout with the picture settles.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(dialog.cropImageView);
            }
        });
        idleFor(100);
        return dialog;
    }

    /** Taps 完成 and reads the size of the saved crop. */
    private static BitmapFactory.Options finish(ScalePhotoFragment dialog, final List<EventOnPhotoScale> scaled) throws Exception {
        // Always reads event 0, so a test calls it only while the done event is its first.
        click(dialog.getView(), "完成");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !scaled.isEmpty();
            }
        });
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // Only the header of the saved file is read, for its width and height.
        BitmapFactory.decodeFile(scaled.get(0).path, o);
        return o;
    }

    /** Whether the crop view shows a picture yet. */
    static boolean shown(View v) {
        // Depth-first; an ImageView counts only with a drawable set, and any other view that is
        // not a group never counts.
        if (v instanceof ImageView) return ((ImageView) v).getDrawable() != null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shown(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }
}
