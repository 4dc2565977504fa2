/*
 * Adds no behaviour; each constructor passes its arguments straight to SlidingPaneLayout, so the
 * view can be created from code or inflated from XML.
 */
package com.talvovio.android.ui.widget;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;

/** 首页侧滑菜单的容器, 即 support 库的 SlidingPaneLayout */
public class OYUSlidingPaneLayout extends SlidingPaneLayout {

    public OYUSlidingPaneLayout(Context context) {
        super(context);
    }

    public OYUSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OYUSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
