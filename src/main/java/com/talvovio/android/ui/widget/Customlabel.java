/*
 * A TextView drawn on a filled tab, a rectangle with a half-disc on one end, in mColor. onMeasure
 * sizes the shapes from the measured height, and draw paints them and then lets the TextView draw
 * its text on top. toRight, set from the labelToRight attribute, puts the rounded end on the
 * right.
 */
package com.talvovio.android.ui.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvovio.android.R;

public class Customlabel extends TextView {

	/**
	 * ARGB colours; blue is the default fill.
	 */
	public static final int COLOR_BLUE = 0xff48adb9;
	public static final int COLOR_RED = 0xffd47b53;
	private int mColor = COLOR_BLUE;
	private Paint paint = null;
	private int rad = 0;
	private int drawW = 0;
	private boolean toRight = true;// 是否在右边

	private RectF rectF = null;

	public Customlabel(Context context) {
		super(context);
		init(null);
	}

	public Customlabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public Customlabel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public Customlabel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Customlabel);
			mColor = a.getColor(R.styleable.Customlabel_labelColor, COLOR_BLUE);
			toRight = a.getBoolean(R.styleable.Customlabel_labelToRight, true);
			a.recycle();
		}
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(mColor);
	}

	public void setColor(int mColor) {
		this.mColor = mColor;
		// The new colour is used on the next draw.
		paint.setColor(mColor);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The radius is half the height: a 100 by 30 view gives rad 15 and drawW 85, and when
		// toRight the arc square spans x 70 to 100 with its centre at 85, where the rectangle
		// ends.
		rad = getMeasuredHeight() / 2;

		drawW = getMeasuredWidth() - rad;
		rectF = new RectF(0, 0, getMeasuredHeight(), getMeasuredHeight());
		if (toRight)
			rectF.offset(getMeasuredWidth() - getMeasuredHeight(), 0);
	}

	@Override
	public void draw(Canvas canvas) {
		// Sweeps of 180 degrees from -90 or from 90 give the right or the left half of the circle,
		// joined to the rectangle at the circle's centre.
		if (toRight) {
			canvas.drawRect(0, 0, drawW, getHeight(), paint);
			canvas.drawArc(rectF, -90, 180, true, paint);
		} else {
			canvas.drawRect(rad, 0, getWidth(), getHeight(), paint);
			canvas.drawArc(rectF, 90, 180, true, paint);
		}
		// Called after the shapes so the text is painted over them.
		super.draw(canvas);
	}

}
