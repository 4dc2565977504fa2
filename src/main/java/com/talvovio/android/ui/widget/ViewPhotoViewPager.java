/*
 * A ViewPager whose touch handling catches any exception thrown by the base pager and then treats
 * the event as handled.
 */
package com.talvovio.android.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPhotoViewPager extends ViewPager {
    public ViewPhotoViewPager(Context context) {
        super(context);
    }

    public ViewPhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
        }
        // Returning true claims the event, so a failed gesture is not passed on to other views.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
        }
        // Returning true here intercepts the rest of the gesture from the child views.
        return true;
    }
}
