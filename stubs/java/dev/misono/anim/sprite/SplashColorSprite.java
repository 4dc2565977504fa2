package dev.misono.anim.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Stand-in for dev.misono.anim's SplashColorSprite: fills the whole view with the colour (its RGB;
 * the alpha given is not used), opaque at the start and fading out to nothing by the end, like a
 * flash.
 */
public class SplashColorSprite extends AnimSprite {

    private final int color;

    public SplashColorSprite(int start, int duration, int color) {
        super(start, duration);
        this.color = color & 0xffffff;
    }

    @Override
    protected void drawAt(Canvas canvas, Paint paint, float progress) {
        int alpha = Math.max(0, Math.min(255, Math.round(255 * (1 - progress))));
        canvas.drawColor(alpha << 24 | color);
    }
}
