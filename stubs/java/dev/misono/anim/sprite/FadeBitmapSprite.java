package dev.misono.anim.sprite;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Stand-in for dev.misono.anim's FadeBitmapSprite: a bitmap fading in at its top left (x, y).
 */
public class FadeBitmapSprite extends BitmapSprite {

    private float x, y;

    public FadeBitmapSprite(String assetPath, float width, int start, int duration, AssetManager assets) {
        super(assetPath, width, start, duration, assets);
    }

    public void init(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    protected void drawAt(Canvas canvas, Paint paint, float progress) {
        paint.setAlpha(Math.max(0, Math.min(255, Math.round(255 * progress))));
        drawBitmap(canvas, paint, x, y, 1f);
    }
}
