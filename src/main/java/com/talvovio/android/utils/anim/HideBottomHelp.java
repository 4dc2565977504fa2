/*
 * Slides a view out of sight while a list scrolls and brings it back when scrolling stops.
 * onScrollStateChange takes RecyclerView scroll states. The idle state animates translationY back
 * to 0, and any other state moves the view down by its own height, each over 300 ms. The two
 * fields hold the running show and hide animations, and each listener clears its field on end or
 * cancel. Starting one direction cancels the other, while repeated states in the same direction
 * leave the running animation alone.
 */
package com.talvovio.android.utils.anim;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talvovio.android.ui.anim.DefViewPropertyAnimatorListener;

public class HideBottomHelp {
    /**
     * Non-null while a show animation runs; it also stops a second show from starting.
     */
    ViewPropertyAnimatorCompat searchLayerShowAnim = null;
    ViewPropertyAnimatorCompat searchLayerHideAnim = null;
    private View hideView;

    public HideBottomHelp(View hideView) {
        this.hideView = hideView;
    }

    /**
     * 滚动状态改变时调用
     */
    public void onScrollStateChange(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            if (searchLayerShowAnim == null) {
                if (searchLayerHideAnim != null) {
                    // Cancelling the hide runs its cancel listener, which clears the hide field so
                    // the next scroll can hide the view again.
                    searchLayerHideAnim.cancel();
                }

                // There is no start call here; a ViewPropertyAnimator starts by itself on the next
                // frame.
                searchLayerShowAnim = ViewCompat.animate(hideView).translationY(0)
                        .setDuration(300)
                        .setListener(new DefViewPropertyAnimatorListener() {
                            @Override
                            public void onAnimationEnd(View view) {
                                super.onAnimationEnd(view);
                                searchLayerShowAnim = null;
                            }

                            @Override
                            public void onAnimationCancel(View view) {
                                super.onAnimationCancel(view);
                                searchLayerShowAnim = null;
                            }
                        });
            }
        } else {
            if (searchLayerHideAnim == null) {
                if (searchLayerShowAnim != null) {
                    searchLayerShowAnim.cancel();
                }

                // The height is read at call time, so a view that has not been laid out yet has
                // height 0 and does not move.
                searchLayerHideAnim = ViewCompat.animate(hideView).translationY(hideView.getHeight())
                        .setDuration(300)
                        .setListener(new DefViewPropertyAnimatorListener() {

                            @Override
                            public void onAnimationEnd(View view) {
                                searchLayerHideAnim = null;
                            }

                            @Override
                            public void onAnimationCancel(View view) {
                                searchLayerHideAnim = null;
                            }
                        });
            }
        }
    }
}
