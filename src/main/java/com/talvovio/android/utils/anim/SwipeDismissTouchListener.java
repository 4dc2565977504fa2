/*
 * Tracks one horizontal drag per gesture on the given view. On down it records the raw x and asks
 * canDismiss whether this token may go, and the swiping flag carries that answer to the later
 * events. Moves shift the view and fade it with distance. An up past the threshold animates the
 * view off the side it was dragged to and then reports onDismiss, while a shorter up or any cancel
 * animates it back.
 */
package com.talvovio.android.utils.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user swipe a view sideways to dismiss it. Past a third of its width it slides out and
 * onDismiss is called; otherwise it slides back.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    private final View view;
    private final Object token;
    private final DismissCallbacks callbacks;
    /**
     * Raw screen x of the down; raw values stay steady while the translation moves the view under
     * the finger.
     */
    private float downX;
    private boolean swiping;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        this.view = view;
        this.token = token;
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                swiping = callbacks.canDismiss(token);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!swiping) {
                    return false;
                }
                float dx = event.getRawX() - downX;
                view.setTranslationX(dx);
                // Alpha falls linearly: on a 300 px wide view a 150 px drag gives 0.5, and a drag
                // of 300 px or more gives 0.
                view.setAlpha(Math.max(0f, 1f - Math.abs(dx) / view.getWidth()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!swiping) {
                    return false;
                }
                swiping = false;
                float moved = event.getRawX() - downX;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(moved) > view.getWidth() / 3f) {
                    view.animate().translationX(moved > 0 ? view.getWidth() : -view.getWidth()).alpha(0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Clearing the listener keeps later animations of this view
                                    // from reporting again; the reset after the callback puts the
                                    // view back in place at full opacity.
                                    view.animate().setListener(null);
                                    callbacks.onDismiss(view, token);
                                    view.setTranslationX(0);
                                    view.setAlpha(1f);
                                }
                            });
                } else {
                    view.animate().translationX(0).alpha(1f).setListener(null);
                }
                return true;
        }
        return false;
    }
}
