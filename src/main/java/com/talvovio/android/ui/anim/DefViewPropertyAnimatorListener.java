/*
 * Supplies empty bodies for all three ViewPropertyAnimatorListener callbacks, so a subclass
 * overrides only the callbacks it needs.
 */
package com.talvovio.android.ui.anim;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;

public class DefViewPropertyAnimatorListener  implements ViewPropertyAnimatorListener{
    @Override
    public void onAnimationStart(View view) {

    }

    @Override
    public void onAnimationEnd(View view) {

    }

    @Override
    public void onAnimationCancel(View view) {

    }
}
