/*
 * Replaces the MediaStore provider with a fixed three-row gallery and opens PickPictureFragment
 * with a limit of two. It clicks three grid cells, confirms, and checks the EventOnPicturePick the
 * host's EventManager received. The test waits for the grid to hold three cells before clicking.
 */
package com.talvovio.android.ui.widget.takephoto;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.talvovio.android.R;
import com.talvovio.android.ui.widget.WidgetTestBase;
import com.talvovio.android.ui.widget.takephoto.PickPictureFragment.EventOnPicturePick;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PickPictureFragmentTest extends WidgetTestBase {

    /** The gallery: three pictures in MediaStore. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection, arguments and order, and returns the same three rows
         * of DATA and _ID for any URI.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
            // Paths p1 to p3 with ids 1 to 3, in that order.
            for (int i = 1; i <= 3; i++) c.addRow(new Object[]{"/sdcard/DCIM/p" + i + ".jpg", i});
            return c;
        }
        /**
         * The remaining operations are not used here and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void picksUpToMaxAndConfirmSendsThem() throws Exception {
        // Registered under the MediaStore authority, so image queries through the content resolver
        // reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        List<EventOnPicturePick> picks = events(EventOnPicturePick.class);
        PickPictureFragment dialog = new PickPictureFragment();
        // The 2 caps the selection, as the (2/2) text and the two paths sent below show.
        dialog.setData(false, 2);
        dialog.setID("ImageUploadFragment");
        // The ID set above comes back in the pick event, so a listener can tell which caller it
        // belongs to.
        dialog.show(host.getSupportFragmentManager());
        idle();
        final RecyclerView grid = (RecyclerView) dialog.getDialog().findViewById(R.id.local_image_list);
        // Polls until an adapter is set and all three rows are bound as children.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getChildCount() == 3;
            }
        });

        // Clicks the third, then the first, then the second cell; the last click comes after the
        // limit is reached, and its picture is not in the result.
        grid.getChildAt(2).performClick();
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        idle();
        // text() gives null when no shown view has exactly this text, so this checks the counter
        // reads 2 of 2.
        assertTrue(text(dialog.getView(), "已经选择了(2/2)张图片") != null);
        click(dialog.getView(), "确定");

        assertEquals("ImageUploadFragment", picks.get(0).ID);
        // Paths are sent in the order they were picked, not in grid order: p3 before p1.
        assertEquals(Arrays.asList("/sdcard/DCIM/p3.jpg", "/sdcard/DCIM/p1.jpg"), picks.get(0).paths);
    }
}
