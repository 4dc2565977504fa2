package dev.misono.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for dev.misono.anim's AnimView: plays its scenes one at a time in the order they were
 * added. A scene keeps its last frame after it ends; the listener hears of its end when its
 * duration is over. playNextScene answers NoNext once the last scene has been started.
 */
public class AnimView extends View {

    public enum PlayState {
        Playing, NoNext
    }

    private final List<AnimScene> scenes = new ArrayList<AnimScene>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int current = -1;
    private long startTime;
    private boolean inited;
    private boolean playWhenInited;
    private AnimScene.OnAnimEndListener listener;

    private final Runnable sceneEnd = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onAnimEnd(scenes.get(current));
            }
        }
    };

    public AnimView(Context context) {
        super(context);
    }

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addScene(AnimScene scene) {
        scenes.add(scene);
    }

    public void init() {
        inited = true;
        if (playWhenInited) {
            playWhenInited = false;
            playNextScene();
        }
    }

    public void setOnAnimEndListener(AnimScene.OnAnimEndListener listener) {
        this.listener = listener;
    }

    public PlayState playNextScene() {
        if (current + 1 >= scenes.size()) {
            return PlayState.NoNext;
        }
        current++;
        startTime = SystemClock.uptimeMillis();
        handler.removeCallbacks(sceneEnd);
        handler.postDelayed(sceneEnd, scenes.get(current).duration);
        invalidate();
        return PlayState.Playing;
    }

    public void playNextWhenInited() {
        if (inited) {
            playNextScene();
        } else {
            playWhenInited = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (current >= 0 && scenes.get(current).draw(canvas, paint, SystemClock.uptimeMillis() - startTime)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(sceneEnd);
    }
}
