/*
 * Builds and starts one-shot view animations from a preset style. Anim.with puts the target view
 * into a new AnimBuilder, and the chained setters record duration, delay, interpolator and
 * callbacks. play then writes the style's start values onto the view, sets the target values,
 * fills in defaults and starts the animation. A style must be set before play, because play
 * switches on it.
 */
package com.talvovio.android.utils.anim;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;

public class Anim {
    /**
     * Each call makes a new builder; the view is not touched until play runs.
     */
    public static AnimBuilder with(View view) {
        AnimBuilder builder = new AnimBuilder();
        builder.view = view;
        return builder;
    }

    public static class AnimBuilder {
        private View view;
        private Style style;
        /**
         * Zero means unset, and play turns it into 400 ms.
         */
        private long duration;
        /**
         * Null means unset, and play falls back to accelerate-decelerate.
         */
        private Interpolator interpolator;
        private Runnable endRunnable;
        private Runnable cancelRunnable;
        private long delay;

        /**
         * Start values are written straight onto the view, so each run starts from the same point
         * whatever an earlier animation left behind; for example, FadeIn on a fully visible view
         * first drops alpha to 0 and then fades to 1.
         */
        public void play() {
            ViewPropertyAnimatorCompat vAnim = ViewCompat.animate(view);

            switch (style) {
                case FadeIn:
                    ViewCompat.setAlpha(view, 0);
                    vAnim = vAnim.alpha(1);
                    break;

                case FadeOut:
                    ViewCompat.setAlpha(view, 1);
                    vAnim = vAnim.alpha(0);
                    break;

                case RotateIn:
                    ViewCompat.setAlpha(view, 0);
                    ViewCompat.setRotation(view, 0);
                    // Going from 0 to -360 is one full counter-clockwise turn, so the view ends at
                    // its starting angle while it fades in.
                    vAnim = vAnim.alpha(1).rotation(-360);
                    break;

                case RotateOut:
                    ViewCompat.setRotation(view, -360);
                    // No start alpha is set here, so the fade begins from whatever alpha the view
                    // already has.
                    vAnim = vAnim.alpha(0).rotation(0);
                    break;

                case Rotate90:
                    ViewCompat.setRotation(view, 0);
                    // Rotation is reset to 0 first, so repeated plays end at 90 again instead of
                    // adding up.
                    vAnim = vAnim.rotation(90);

                    break;
                case Rotate0To180:
                    ViewCompat.setRotation(view, 0);
                    vAnim = vAnim.rotation(-180);

                    break;
                case Rotate180To0:
                    ViewCompat.setRotation(view, -180);
                    vAnim = vAnim.rotation(0);

                    break;
                case Shake:
                    ViewCompat.setTranslationX(view, 0);
                    vAnim = vAnim.translationX(10);
                    // CycleInterpolator(4) makes the progress swing back and forth four times
                    // instead of running once, so the view shakes 10 px either side of its place
                    // and ends where it started.
                    interpolator = new CycleInterpolator(4);
                    break;
                case CrazyShake:
                    // With the cycle, rotation is 2 - 2·sin(8πt), so the view rocks between 0 and
                    // 4 degrees.
                    ViewCompat.setRotation(view, 2);
                    vAnim = vAnim.rotation(0);
                    // This replaces any interpolator the caller set, and Shake does the same.
                    interpolator = new CycleInterpolator(4);
                    // The cycle leaves rotation at its start value of 2, so the view is set to 0
                    // when the animation ends, before the caller's own end callback.
                    final Runnable callerEnd = endRunnable;
                    endRunnable = new Runnable() {
                        @Override
                        public void run() {
                            ViewCompat.setRotation(view, 0);
                            if (callerEnd != null) {
                                callerEnd.run();
                            }
                        }
                    };
                    break;

            }


            vAnim = vAnim.setStartDelay(delay);
            // 设置时间,以及插值器,以及
            if (duration == 0) {
                // The 400 ms default is written back into the builder, so a later play of the same
                // builder keeps it.
                duration = 400;
            }
            vAnim = vAnim.setDuration(duration);

            if (interpolator == null) {
                interpolator = new AccelerateDecelerateInterpolator();
            }
            vAnim = vAnim.setInterpolator(interpolator);

            //注册回调函数
            if (endRunnable != null || cancelRunnable != null) {

                // The listener is attached only when a callback exists.
                vAnim = vAnim.setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        // 统一onAnimationEnd和onAnimationCancel函数
                        if (endRunnable != null) {
                            endRunnable.run();
                        }
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        if (cancelRunnable == null) {
                            // If there is no cancel callback, an end callback must exist, since
                            // the listener is only set when one of the two is non-null. A cancel
                            // therefore falls back to the end callback.
                            endRunnable.run();
                        } else {
                            cancelRunnable.run();
                        }
                    }
                });
            }
            vAnim.start();
        }

        // 设置动画护持时长
        public AnimBuilder duration(long timeMills) {
            this.duration = timeMills;
            return this;
        }

        // 设置动画开始延时
        public AnimBuilder delay(long timeMills) {
            this.delay = timeMills;
            return this;
        }

        // 设置动画 style
        public AnimBuilder style(Style style) {
            this.style = style;
            return this;
        }

        /**
         * Has no effect for Shake and CrazyShake, because play replaces it with a cycle
         * interpolator.
         */
        public AnimBuilder interpolate(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        // 设置动画播放完成回调
        public AnimBuilder endWith(Runnable runnable) {
            // For CrazyShake, play wraps this so that the rotation reset runs first.
            this.endRunnable = runnable;
            return this;
        }

        // 设置动画取消回调
        public AnimBuilder cancelWith(Runnable runnable) {
            // When this is left null, a cancel runs the end callback instead.
            this.cancelRunnable = runnable;
            return this;
        }
    }

    /**
     * Each constant matches one case in play, which sets both its start and target values.
     */
    public enum Style {
        FadeIn,
        FadeOut,
        RotateIn,
        RotateOut,
        Rotate0To180,
        Rotate180To0,
        Rotate90,
        Shake,
        CrazyShake,
    }

}
