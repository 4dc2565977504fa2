/*
 * Shows a message bar with an optional action button that starts hidden and fades in and out. The
 * showWarning and showInfo overloads fill in defaults and a background color and all end in the
 * six-argument show. show sets the text, button, tag and color, fades the bar in over 300 ms and,
 * once that fade ends, schedules an auto-dismiss after the given duration. dismiss cancels any
 * pending auto-dismiss, fades the bar out and hides it. The fields isShow, canDismiss and
 * showRunnbale are shared by show, dismiss, the delayed runnable and the swipe listener.
 */
package com.talvovio.android.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvovio.android.R;
import com.talvovio.android.ui.anim.DefViewPropertyAnimatorListener;
import com.talvovio.android.utils.DensityUtil;
import com.talvovio.android.utils.anim.SwipeDismissTouchListener;

public class SnackBar extends FrameLayout implements View.OnClickListener {
    /**
     * Receives clicks on the action button together with the tag that show last set on that
     * button.
     */
    public interface OnDismissClickListener {
        public void onClick(View v, Object tag);
    }

    OnDismissClickListener onClickListener = null;

    public void setOnDismissClickListener(OnDismissClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * True from a show call until dismiss, so a delayed auto-dismiss can tell whether the bar is
     * still up.
     */
    boolean isShow = false;
    /**
     * Pending auto-dismiss, kept so that dismiss or a later show can cancel it with
     * removeCallbacks.
     */
    Runnable showRunnbale = null;

    public void showWarning(final String message, final String button, final long duration) {
        showWarning(message, button, duration, true);
    }

    public void showWarning(final String message, final String button, final long duration, boolean canDismiss) {
        showWarning(message, button, duration, canDismiss, null);
    }

    public void showWarning(final String message, final String button, final long duration, boolean canDismiss, Object tag) {
        show(message, button, getResources().getColor(R.color.app_ared), duration, canDismiss, tag);
    }

    public void showInfo(final String message, final String button, final long duration) {
        showInfo(message, button, duration, true);
    }

    public void showInfo(final String message, final String button, final long duration, boolean canDismiss) {
        showInfo(message, button, duration, canDismiss, null);
    }

    public void showInfo(final String message, final String button, final long duration, boolean canDismiss, Object tag) {
        show(message, button, getResources().getColor(R.color.app_ablue), duration, canDismiss, tag);
    }

    public void show(String message, String button, int color, final long duration, boolean canDismiss) {
        show(message, button, color, duration, canDismiss, null);
    }

    /**
     * Read live by the swipe listener's canDismiss callback, so each show call decides whether its
     * bar can be swiped away.
     */
    boolean canDismiss = true;

    /**
     * Example: showInfo(msg, "OK", 3000) shows the button, fades in over 300 ms, waits 3000 ms
     * after the fade ends, then fades out over 300 ms, about 3.6 s in all. A null button hides the
     * button and leaves its old tag in place.
     */
    public void show(String message, String button, int color, final long duration, boolean canDismiss, Object tag) {
        this.canDismiss = canDismiss;
        tvMessage.setText(message);
        if (button == null) {
            btnButton.setVisibility(GONE);
        } else {
            btnButton.setVisibility(VISIBLE);
            btnButton.setText(button);
            btnButton.setTag(tag);
        }
        isShow = true;
        shapeDrawable.getPaint().setColor(color);
        // A hidden bar is shown see-through first, so the fade-in below is seen.
        if (getVisibility() != VISIBLE) {
            ViewCompat.setAlpha(this, 0);
            setVisibility(VISIBLE);
        }
        ViewCompat.animate(this)
                .alpha(1.0f)
                .setDuration(300)
                .setListener(new DefViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationEnd(View view) {
                        super.onAnimationEnd(view);
                        // Visible from the show call on, and kept so once the fade-in ends.
                        setVisibility(VISIBLE);
                        showRunnbale = new Runnable() {
                            @Override
                            public void run() {
                                // Does nothing if the bar was already dismissed by a swipe or a
                                // direct dismiss call before the delay ran out.
                                if (isShow) {
                                    dismiss();
                                    showRunnbale = null;
                                }
                            }
                        };
                        postDelayed(showRunnbale, duration);
                    }
                }).start();
        // Runs right after the fade-in starts, so showRunnbale still holds an earlier show's
        // auto-dismiss; removing it keeps that old timer from cutting the new message short.
        if (showRunnbale != null) {
            removeCallbacks(showRunnbale);
        }
    }

    public void dismiss() {
        if (showRunnbale != null) {
            removeCallbacks(showRunnbale);
        }
        isShow = false;
        ViewCompat.animate(this)
                .alpha(0.0f)
                .setDuration(300)
                .setListener(new DefViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationEnd(View view) {
                        super.onAnimationEnd(view);
                        // GONE rather than only transparent, so the bar takes no layout space and
                        // the next show takes the see-through fade-in path.
                        setVisibility(GONE);
                    }
                }).start();
    }

    TextView tvMessage;
    Button btnButton;

    public SnackBar(Context context) {
        super(context);
        init(context);
    }

    public SnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SnackBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("NewApi")
    public SnackBar(Context context, AttributeSet attrs, int defStyleAttr,
                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    ShapeDrawable shapeDrawable;

    /**
     * Adds the inflated layout at full width and wrapped height with an 8 dip margin on each side,
     * and backs it with a filled rounded ShapeDrawable whose paint color show changes per message.
     */
    private void init(final Context context) {
        setClickable(true);
        View v = LayoutInflater.from(context).inflate(R.layout.snackbar, this, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int padding = DensityUtil.dip2px(8);
        lp.setMargins(padding, padding, padding, padding);
        addView(v, lp);

        int r = DensityUtil.dip2px(4);
        // The eight values are x and y radii for the four corners, so every corner gets the same 4
        // dip rounding; the null inset makes a solid shape.
        float[] outerRadii = new float[]{r, r, r, r, r, r, r, r};
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
        shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        v.setBackgroundDrawable(shapeDrawable);
        tvMessage = v.findViewById(R.id.snack_message);
        btnButton = v.findViewById(R.id.snack_button);
        btnButton.setOnClickListener(this);
        setOnTouchListener(swipeDismissTouchListener);
        setVisibility(GONE);
    }

    /**
     * Field initializers run after the super constructor and before init, so this listener exists
     * when init installs it. A swipe calls dismiss and is allowed only while canDismiss is true.
     */
    SwipeDismissTouchListener swipeDismissTouchListener = new SwipeDismissTouchListener(this, "",
            new SwipeDismissTouchListener.DismissCallbacks() {
                @Override
                public void onDismiss(View view, Object token) {
                    dismiss();
                }

                @Override
                public boolean canDismiss(Object token) {
                    return canDismiss;
                }
            });

    @Override
    public void onClick(View v) {
        if (onClickListener != null) {
            onClickListener.onClick(v, v.getTag());
        }
    }
}
