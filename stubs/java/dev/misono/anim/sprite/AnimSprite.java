package dev.misono.anim.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Interpolator;

/**
 * Stand-in for dev.misono.anim's sprite base: something drawn in a scene from its start time
 * (ms after the scene starts) over its duration, with its interpolator (linear by default).
 */
public abstract class AnimSprite {

    public int w;
    public int h;
    private final int start;
    private final int duration;
    private Interpolator interpolator;

    protected AnimSprite(int start, int duration) {
        this.start = start;
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Draws the sprite t ms after its scene started: nothing before its start, its end state after
     * its end. Answers whether it is still moving.
     */
    public boolean draw(Canvas canvas, Paint paint, long t) {
        if (t < start) {
            return true;
        }
        float progress = duration <= 0 ? 1f : Math.min(1f, (t - start) / (float) duration);
        if (interpolator != null) {
            progress = interpolator.getInterpolation(progress);
        }
        paint.setAlpha(255);
        drawAt(canvas, paint, progress);
        return t < start + duration;
    }

    /** progress is 0 at the start and 1 at the end, or beyond them where the interpolator goes. */
    protected abstract void drawAt(Canvas canvas, Paint paint, float progress);
}
