/*
 * Activity base that uses a view with id toolbar, if the layout has one, as the support action bar
 * and slides that bar in or out with animations. The toolbar is found only if the content view is
 * already set when this onCreate runs; otherwise the show and hide methods do nothing. Both
 * methods share one animation field and cancel any running animation before starting their own.
 */
package com.talvovio.android.base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.talvovio.android.R;
import com.talvovio.android.ui.anim.SimpleAnimationListener;

import roboguice.activity.RoboActionBarActivity;

public class BaseTitleActivity extends RoboActionBarActivity {

    /**
     * 标题
     **/
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }



    /**
     * The slide animation currently in progress, or null before the first show or hide; each call
     * replaces it.
     */
    Animation anim = null;

    /**
     * 显示ActionBar
     */
    protected void showActionbar() {
        // Shows the bar before starting the slide-in animation, so the toolbar is visible while it
        // animates down.
        if (!getSupportActionBar().isShowing() && toolbar != null) {
            if (anim != null) {
                anim.cancel();
            }
            this.getSupportActionBar().show();
            anim = AnimationUtils.loadAnimation(this, R.anim.slide_from_top_in);
            toolbar.startAnimation(anim);
        }

    }

    /**
     * 隐藏ActionBar
     */
    protected void hideActionbar() {
        // The bar is hidden only in onAnimationEnd, so it stays visible while it slides up and
        // disappears after the animation finishes.
        if (getSupportActionBar().isShowing() && toolbar != null) {
            if (anim != null) {
                anim.cancel();
            }
            anim = AnimationUtils.loadAnimation(this, R.anim.slide_to_top_out);
            anim.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    getSupportActionBar().hide();
                }
            });
            toolbar.startAnimation(anim);
        }
    }
}
