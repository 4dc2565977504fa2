package com.talvovio.android.ui.widget.takephoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.talvovio.android.utils.asynctask.OYUAsyncTask;

import java.io.ByteArrayOutputStream;

/**
 * Reads the image at path off the main thread, shrinks it so neither side exceeds maxLen, encodes
 * it as JPEG at quality 80 and passes the Base64 text to onBase64Got, or null when the file cannot
 * be decoded.
 */
public abstract class Image64Task extends OYUAsyncTask<String, Void, String> {
    private static String processOyuResize(String filePath, float max) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and allocates no pixels, so the sample size
        // is known before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(options, (int) max, (int) max);
        Bitmap bm = BitmapFactory.decodeFile(filePath, options);
        // A missing or undecodable file gives no image.
        if (bm == null) {
            return null;
        }

        if (bm.getWidth() > max || bm.getHeight() > max) {
            // The smaller ratio wins, so the longer side lands on max and the aspect ratio is
            // kept. For example, 1600x1200 with max 750 decodes at 800x600, and ratio 0.9375 gives
            // 750x562.
            float ratio = max / bm.getWidth();
            ratio = Math.min(ratio, max / bm.getHeight());

            Bitmap dst = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * ratio), (int) (bm.getHeight() * ratio), false);
            // The unscaled bitmap is released as soon as the scaled copy exists, so both are not
            // held while compressing.
            bm.recycle();
            bm = dst;

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            bm.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            // NO_WRAP yields one line with no line breaks.
            return Base64.encodeToString(byteArray, Base64.NO_WRAP);
        } else {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            bm.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            return Base64.encodeToString(byteArray, Base64.NO_WRAP);
        }
    }

    /**
     * Returns 1 when the image already fits. Otherwise it returns the smallest power of two that
     * brings both halves below the request, so the decode can still be up to about twice the
     * requested size. Both requested sizes must be above zero, or the loop condition never turns
     * false.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // Double inSampleSize while either half dimension is still at least
            // the requested size.
            while ((halfHeight / inSampleSize) >= reqHeight
                    || (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private float maxLen = 750;
    private String path;

    /**
     * maxLen replaces the 750 default. The execute parameters are ignored, and only path is used.
     */
    public Image64Task(float maxLen, String path) {
        this.maxLen = maxLen;
        this.path = path;
    }

    @Override
    protected String doInBackground(String... params) {
        return processOyuResize(path, maxLen);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        onBase64Got(s);
    }

    public void start() {
        this.execute();
    }

    public abstract void onBase64Got(String b64);
}
