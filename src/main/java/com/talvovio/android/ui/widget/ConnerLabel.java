/*
 * A square view that draws a coloured band with a line of text across it, rotated 45 degrees one
 * way or the other about its centre so it reads as a corner ribbon. Style comes from XML
 * attributes in init or from the setters, and each change reruns measureData, which recomputes the
 * text position from the current size and posts a redraw. onSizeChanged repeats that once real
 * dimensions are known.
 */
package com.talvovio.android.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talvovio.android.R;
import com.talvovio.android.utils.DensityUtil;

public class ConnerLabel extends View {

	/**
	 * textLeft and textTop are the text origin and bgHeight the band thickness, all in pixels,
	 * derived in measureData.
	 */
	int textColor, bgColor, textSize, textLeft, textTop, bgHeight;
	boolean isLeft;
	Paint paint = new Paint();
	String text = null;

	public ConnerLabel(Context context) {
		super(context);
		init(null);
	}

	public ConnerLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ConnerLabel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	@SuppressLint("NewApi")
	public ConnerLabel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	public void setLabelStyle(String text, int textSize, int bgColor, int textColor, boolean left) {
		this.text = text;
		this.textSize = textSize;
		this.bgColor = bgColor;
		this.textColor = textColor;
		this.isLeft = left;

		measureData();
	}

	public void setText(String text) {
		this.text = text;
		measureData();
	}

	public void setColor(int bgColor) {
		this.bgColor = bgColor;
		measureData();
	}

	public void setColor(int bgColor, int textColor) {
		this.bgColor = bgColor;
		this.textColor = textColor;
		measureData();
	}

	private void measureData() {
		paint.setTextSize(textSize);
		int textW = (int) paint.measureText(text);
		// When called from init, before layout, getWidth and getHeight are still 0; onSizeChanged
		// recomputes with real values.
		textLeft = (getWidth() - textW) / 2;
		// The band is 2.2 times the font height: with a font height of 10 it is 22 px, and a 100
		// px tall view puts the baseline at 50 - (22 - 10) / 2 = 44, centring the text in the band
		// from 28 to 50.
		bgHeight = (int) (getFontHeight(paint) * 2.2);
		textTop = getHeight() / 2 - (bgHeight - getFontHeight(paint)) / 2;
		postInvalidate();
	}

	private void init(AttributeSet attrs) {

		textSize = DensityUtil.dip2px(8);
		textColor = getResources().getColor(R.color.app_white);
		bgColor = getResources().getColor(R.color.app_red);
		text = "";
		isLeft = true;
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ConnerLabel);
			textSize = a.getDimensionPixelSize(R.styleable.ConnerLabel_connerSize, textSize);
			textColor = a.getColor(R.styleable.ConnerLabel_connerColor, textColor);
			bgColor = a.getColor(R.styleable.ConnerLabel_connerBackground, bgColor);
			// A missing attribute leaves text null; it is replaced by an empty string so
			// measureText and drawText always get a value.
			text = (String) a.getText(R.styleable.ConnerLabel_connerLabel);
			if (text == null) {
				text = "";
			}
			isLeft = a.getBoolean(R.styleable.ConnerLabel_connerLeft, true);
			a.recycle();
		}

		measureData();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();

		// Rotation is about the centre: -45 degrees when isLeft, 45 otherwise.
		canvas.rotate(isLeft ? -45 : 45, getWidth() / 2, getHeight() / 2);
		paint.setColor(bgColor);
		// The band runs from -width to 2 × width so its ends stay outside the view after rotation;
		// its lower edge sits on the centre line.
		canvas.drawRect(-getWidth(), getHeight() / 2 - bgHeight, getWidth() * 2, getHeight() / 2, paint);
		paint.setColor(textColor);
		canvas.drawText(text, textLeft, textTop, paint);
		canvas.restore();

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		measureData();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int size;
		int newMeasureSpec;
		// Keeps the view square. With both sizes 0 it measures normally and takes the smaller
		// side; with one 0 it uses the other; otherwise the smaller, so 120 by 80 gives an exact
		// 80 by 80.
		if (widthSize == 0 && heightSize == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			size = Math.min(getMeasuredWidth(), getMeasuredHeight());
			setMeasuredDimension(size, size);
		} else {
			if (widthSize == 0 || heightSize == 0) {
				size = Math.max(widthSize, heightSize);
			} else {
				size = Math.min(widthSize, heightSize);
			}
			newMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
			super.onMeasure(newMeasureSpec, newMeasureSpec);
		}

	}

	/**
	 * Returns -(ascent + descent): with ascent -9 and descent 2 it gives 7, the height above the
	 * baseline less the descent.
	 */
	public int getFontHeight(Paint paint) {
		return (int) -(paint.descent() + paint.ascent());
	}
}
