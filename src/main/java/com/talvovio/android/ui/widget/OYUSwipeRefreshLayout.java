/*
 * Adds no behaviour; both constructors forward to SwipeRefreshLayout, covering creation from code
 * and inflation from XML.
 */
package com.talvovio.android.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/** 下拉刷新, 即 support 库的 SwipeRefreshLayout */
public class OYUSwipeRefreshLayout extends SwipeRefreshLayout {

    public OYUSwipeRefreshLayout(Context context) {
        super(context);
    }

    public OYUSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
