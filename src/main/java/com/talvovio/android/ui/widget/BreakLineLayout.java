/*
 * Lays out children left to right and wraps them into rows. onMeasure does all the positioning: it
 * measures each child, picks its row, and stores its coordinates and whether its row falls within
 * showLines in the child's LayoutParams. It also widens a finished row when sharing is on.
 * onLayout then only places children from those stored values, and the layout-param overrides make
 * sure every child carries this class's LayoutParams, which both passes rely on.
 */
package com.talvovio.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的布局: 子 View 一行放不下时折到下一行; setShowLines(n) 只显示前 n 行,
 * setShareWidth(true) 把换行前一行的剩余宽度平分给该行的子 View.
 */
public class BreakLineLayout extends ViewGroup {

    /**
     * The number of rows shown; Integer.MAX_VALUE means all rows.
     */
    private int showLines = Integer.MAX_VALUE;
    private boolean shareWidth;

    public BreakLineLayout(Context context) {
        super(context);
    }

    public BreakLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BreakLineLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Requests a new layout because row visibility is decided only in onMeasure.
     */
    public void setShowLines(int lines) {
        showLines = lines;
        requestLayout();
    }

    public void setShowAll() {
        setShowLines(Integer.MAX_VALUE);
    }

    public boolean isShowAll() {
        return showLines == Integer.MAX_VALUE;
    }

    public void setShareWidth(boolean shareWidth) {
        this.shareWidth = shareWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit, a row never wraps.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = Integer.MAX_VALUE;
        }
        int maxRight = width - getPaddingRight();
        // x is the next free left edge, lineStart is the index of the first child in the current
        // row, and usedRight is the rightmost edge reached by a shown child.
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0, line = 0, lineStart = 0, usedRight = 0;
        int count = getChildCount();
        // The loop runs one step past the last child with child null, which closes the final row
        // the same way a wrap closes the others.
        for (int i = 0; i <= count; i++) {
            View child = i < count ? getChildAt(i) : null;
            if (child != null && child.getVisibility() == GONE) {
                continue;
            }
            int w = 0;
            if (child != null) {
                // Each child is measured against the full width with no width used, so a child
                // wider than a row still gets its own size.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // w includes the margins. A child wraps only if it overflows and the row already
                // holds something, so a child wider than the whole row sits alone on its row
                // instead of leaving an empty one.
                w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // 换行 (或者到了末尾): 结束当前行
            if (child == null || (x + w > maxRight && x > getPaddingLeft())) {
                // The last row is never widened, because sharing happens only on a wrap.
                if (child != null && shareWidth) {
                    shareLine(lineStart, i, maxRight - x);
                }
                // Hidden rows add no height: with showLines 2, three rows of 40 px and no padding,
                // the height is 80.
                if (line < showLines) {
                    y += lineHeight;
                }
                if (child == null) {
                    break;
                }
                line++;
                lineStart = i;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.x = x + lp.leftMargin;
            lp.y = y + lp.topMargin;
            // A child in a hidden row keeps its coordinates, but onLayout gives it zero size at
            // the origin.
            lp.shown = line < showLines;
            x += w;
            if (lp.shown) {
                usedRight = Math.max(usedRight, x);
            }
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        int height = y + getPaddingBottom();
        // Under an exact width the full width is kept; otherwise the width is the widest shown row
        // plus the right padding.
        int measuredWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : usedRight + getPaddingRight();
        setMeasuredDimension(resolveSize(measuredWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** 把 [start, end) 这一行剩下的宽度平分给该行的子 View */
    private void shareLine(int start, int end, int spare) {
        // Counts the visible children of the row so that the spare width is split between them
        // only.
        int n = 0;
        for (int i = start; i < end; i++) {
            if (getChildAt(i).getVisibility() != GONE) n++;
        }
        if (n == 0 || spare <= 0) {
            return;
        }
        int shift = 0;
        for (int i = start; i < end; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Each child gets spare / n more pixels and moves right by what the earlier children
            // got. A spare of 50 over 3 children adds 16 to each, shifts them by 0, 16 and 32, and
            // leaves the 2 px remainder at the end of the row.
            int add = spare / n;
            ((LayoutParams) child.getLayoutParams()).x += shift;
            // Remeasured exactly at the wider width and the same height, so onLayout uses the new
            // size.
            child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth() + add, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
            shift += add;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Children in rows past showLines are laid out as 0x0 at the origin, so they take no
            // room and are not visible.
            if (lp.shown) {
                child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
            } else {
                child.layout(0, 0, 0, 0);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // onMeasure and onLayout cast every child's params to LayoutParams, so any other type is
        // rejected here and converted by generateLayoutParams.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are kept when the source has them.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {
        /**
         * Set in onMeasure and read in onLayout; x and y already include the left and top margins.
         */
        int x, y;
        boolean shown = true;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
