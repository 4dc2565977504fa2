package dev.misono.anim;

import android.graphics.Canvas;
import android.graphics.Paint;

import dev.misono.anim.sprite.AnimSprite;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for dev.misono.anim's AnimScene: sprites drawn in the order they were added, and the
 * time after which the scene counts as ended.
 */
public class AnimScene {

    public interface OnAnimEndListener {
        void onAnimEnd(AnimScene currentScene);
    }

    private final String name;
    int duration;
    private final List<AnimSprite> sprites = new ArrayList<AnimSprite>();

    public AnimScene(String name) {
        this.name = name;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void addSprite(AnimSprite sprite) {
        sprites.add(sprite);
    }

    @Override
    public String toString() {
        return "AnimScene " + name;
    }

    /** Draws the scene t ms after it started; answers whether anything is still moving. */
    boolean draw(Canvas canvas, Paint paint, long t) {
        boolean moving = t < duration;
        for (AnimSprite sprite : sprites) {
            moving |= sprite.draw(canvas, paint, t);
        }
        return moving;
    }
}
