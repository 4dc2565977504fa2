package dev.misono.anim.sprite;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Stand-in for dev.misono.anim's TranslateAnimSprite: a bitmap whose top left moves from one
 * point to another.
 */
public class TranslateAnimSprite extends BitmapSprite {

    private float fromX, fromY, toX, toY;

    public TranslateAnimSprite(String assetPath, float width, int start, int duration, AssetManager assets) {
        super(assetPath, width, start, duration, assets);
    }

    public void init(float fromX, float fromY, float toX, float toY) {
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }

    @Override
    protected void drawAt(Canvas canvas, Paint paint, float progress) {
        drawBitmap(canvas, paint, fromX + (toX - fromX) * progress, fromY + (toY - fromY) * progress, 1f);
    }
}
