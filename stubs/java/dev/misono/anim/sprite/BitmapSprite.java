package dev.misono.anim.sprite;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for dev.misono.anim's bitmap sprite base: a bitmap read from the assets and drawn
 * width px wide, its height keeping the bitmap's aspect (h is 0 when the asset cannot be read).
 */
public abstract class BitmapSprite extends AnimSprite {

    private Bitmap bitmap;
    private final RectF rect = new RectF();

    protected BitmapSprite(String assetPath, float width, int start, int duration, AssetManager assets) {
        super(start, duration);
        w = Math.round(width);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(assets, assetPath, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width) {
                options.inSampleSize *= 2;
            }
            bitmap = decode(assets, assetPath, options);
        } catch (IOException e) {
            Log.w("AnimSprite", "no asset " + assetPath);
        }
        if (bitmap != null && bitmap.getWidth() > 0) {
            h = Math.round(bitmap.getHeight() * width / bitmap.getWidth());
        }
    }

    private static Bitmap decode(AssetManager assets, String path, BitmapFactory.Options options) throws IOException {
        InputStream in = assets.open(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** Draws the bitmap with its top left at (left, top), scaled by scale. */
    protected void drawBitmap(Canvas canvas, Paint paint, float left, float top, float scale) {
        if (bitmap != null) {
            rect.set(left, top, left + w * scale, top + h * scale);
            canvas.drawBitmap(bitmap, null, rect, paint);
        }
    }
}
