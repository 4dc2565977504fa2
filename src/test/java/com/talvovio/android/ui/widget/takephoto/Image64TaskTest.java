/*
 * Runs Image64Task against JPEG files on disk with native graphics and checks the Base64 string it
 * hands to onBase64Got. A 2000x1000 picture with a limit of 750 comes back as a 750x375 JPEG. A
 * file holding no picture gives null, and DiskImageHelper on the same file leaves the ImageView
 * empty. Results go into one-element arrays because the anonymous callbacks can only write to
 * final locals.
 */
package com.talvovio.android.ui.widget.takephoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.talvovio.android.ui.widget.WidgetTestBase;
import com.talvovio.android.utils.DiskImageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Image64TaskTest extends WidgetTestBase {

    @Test
    public void imageBecomesBase64JpegWithinMaxLength() throws Exception {
        File file = picture(2000, 1000);
        final String[] got = new String[1];
        new Image64Task(750, file.getPath()) {
            @Override
            public void onBase64Got(String b64) {
                got[0] = b64;
            }
        }.start();
        // The callback may come later than start(), so this polls until it has stored a value.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return got[0] != null;
            }
        });

        // NO_WRAP matches a string with no line breaks; only the header is then decoded, via
        // inJustDecodeBounds, to read type and size without building a bitmap.
        byte[] jpeg = Base64.decode(got[0], Base64.NO_WRAP);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
        assertEquals("image/jpeg", o.outMimeType);
        // 2000x1000 scaled by 750/2000 gives 750x375, so the 2:1 shape is kept.
        assertEquals(750, o.outWidth);
        assertEquals(375, o.outHeight);
    }

    @Test
    public void aFileThatIsNoPictureGivesNoImageAndNoCrash() throws Exception {
        // An empty temp file with a .jpg name: the name says picture but the bytes do not.
        File file = File.createTempFile("note", ".jpg");
        // Starts with a non-null marker, so the wait below can tell a delivered null from no call
        // yet.
        final String[] got = {"none yet"};
        final boolean[] shown = new boolean[1];
        new Image64Task(750, file.getPath()) {
            @Override
            public void onBase64Got(String b64) {
                got[0] = b64;
            }
        }.start();
        ImageView thumb = new ImageView(host);
        // The callback sets shown once the loader is done with the file, even though nothing could
        // be drawn; the wait needs both results before checking the thumbnail.
        DiskImageHelper.load(file.getPath()).resizeW(256).into(thumb).callback(() -> shown[0] = true);
        waitFor(() -> got[0] == null && shown[0]);
        assertNull(thumb.getDrawable());
    }

    /** A JPEG file of the given size in the app's cache directory. */
    public static File picture(int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A solid colour is enough, since only size and format are checked.
        bitmap.eraseColor(0xff3a8ee6);
        File file = File.createTempFile("shot", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Closed before returning, so the whole JPEG is on disk when the path is used.
        out.close();
        return file;
    }
}
