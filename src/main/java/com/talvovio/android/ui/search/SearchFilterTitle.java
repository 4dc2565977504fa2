/*
 * A LinearLayout subclass with no behaviour of its own; its four constructors forward to the
 * matching LinearLayout ones, so it can be inflated from XML or built in code.
 * @SuppressLint("NewApi") silences lint on the three- and four-argument super calls, which need
 * newer API levels.
 */
package com.talvovio.android.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SearchFilterTitle extends LinearLayout {
    public SearchFilterTitle(Context context) {
        super(context);
    }

    public SearchFilterTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public SearchFilterTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    public SearchFilterTitle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


}
