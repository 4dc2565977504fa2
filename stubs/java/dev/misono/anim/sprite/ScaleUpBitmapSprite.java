package dev.misono.anim.sprite;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Stand-in for dev.misono.anim's ScaleUpBitmapSprite: a bitmap centred on (centerX, centerY)
 * scaling from one factor to another.
 */
public class ScaleUpBitmapSprite extends BitmapSprite {

    private float centerX, centerY, fromScale, toScale;

    public ScaleUpBitmapSprite(String assetPath, float width, int start, int duration, AssetManager assets) {
        super(assetPath, width, start, duration, assets);
    }

    public void init(float centerX, float centerY, float fromScale, float toScale) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.fromScale = fromScale;
        this.toScale = toScale;
    }

    @Override
    protected void drawAt(Canvas canvas, Paint paint, float progress) {
        float scale = fromScale + (toScale - fromScale) * progress;
        drawBitmap(canvas, paint, centerX - w * scale / 2, centerY - h * scale / 2, scale);
    }
}
