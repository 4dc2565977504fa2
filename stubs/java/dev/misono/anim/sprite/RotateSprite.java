package dev.misono.anim.sprite;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Stand-in for dev.misono.anim's RotateSprite: a bitmap centred on (centerX, centerY) turning by
 * degrees, clockwise or not.
 */
public class RotateSprite extends BitmapSprite {

    private float centerX, centerY, degrees;

    public RotateSprite(String assetPath, float width, int start, int duration, AssetManager assets) {
        super(assetPath, width, start, duration, assets);
    }

    public void init(float centerX, float centerY, float degrees, boolean clockwise) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.degrees = clockwise ? degrees : -degrees;
    }

    @Override
    protected void drawAt(Canvas canvas, Paint paint, float progress) {
        canvas.save();
        canvas.rotate(degrees * progress, centerX, centerY);
        drawBitmap(canvas, paint, centerX - w / 2f, centerY - h / 2f, 1f);
        canvas.restore();
    }
}
