/*
 * Draws a TextView over its own rounded fill: a rectangle in mColor behind the text, a highlight
 * ring around it while selected, and a small delete icon at the ring's top-right corner while in
 * edit mode. onMeasure derives both rectangles and the icon bounds from the measured size and
 * padding. draw paints these around the normal text drawing and skips any shape that has not been
 * measured yet.
 */
package com.talvovio.android.ui.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.TextView;

import com.talvovio.android.R;
import com.talvovio.android.utils.DensityUtil;

/** 圆角矩形背景的 TextView, 选中时绘制高亮边框 */
public class RoundRectLable extends TextView {

	/**
	 * Fill colour; it starts at 0, so the fill is fully transparent until setColor is called.
	 */
	private int mColor;
	private Paint paint;

	private int rads = 0; // 圆角半径

	private RectF rect;
	private RectF hlrect;
	
	private int hlPadding = 0;
	Rect drawPadding = null;

	public RoundRectLable(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundRectLable(Context context) {
		super(context);
		init();
	}

	public RoundRectLable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RoundRectLable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	private final static int hlColor = 0xff48adb9;
	boolean isEdit;
	
	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	private void init() {
		removeDrawbale =getResources().getDrawable(R.drawable.icon_del);
		paint = new Paint();
		paint.setAntiAlias(true);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		hlPadding = DensityUtil.dip2px(4);
		
		setTextColor(Color.WHITE);
		setTextSize(12);
		setGravity(Gravity.CENTER);
		int leftRightPadding = (int) (22 * dm.density);
		int topButtomPadding = (int) (14 * dm.density);
		setPadding(leftRightPadding, topButtomPadding, leftRightPadding, topButtomPadding);
		// rads is still 0 at construction, so the 4dp default always applies here; setRads can
		// change it afterwards.
		if (rads == 0) {
			rads = DensityUtil.dip2px(4);
		}
	}


	public void setColor(int color) {
		mColor = color;
		// Removing the background leaves only the painted rounded fill behind the text.
		setBackgroundResource(0);
	}

	public void setRads(int rads) {
		this.rads = rads;
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if(drawPadding == null){
			// Defaults to half of each padding and is created only once; with 44px left padding,
			// the fill starts 22px from the left edge.
			drawPadding=new Rect(getPaddingLeft()/2,getPaddingTop()/2,getPaddingRight()/2,getPaddingBottom()/2);
		}
		
		// The fill covers the text area grown by drawPadding on each side; for example, width 200
		// with 44px side paddings and 22px drawPadding gives left 22 and right 178.
		rect = new RectF(getPaddingLeft()-drawPadding.left , getPaddingTop()-drawPadding.top , getMeasuredWidth() - getPaddingRight()+drawPadding.right, getMeasuredHeight()+drawPadding.bottom - getPaddingBottom());
		
		// The highlight ring sits hlPadding (4dp) outside the fill on every side.
		hlrect = new RectF(rect.left-hlPadding, rect.top-hlPadding, rect.right+hlPadding, rect.bottom+hlPadding);
		
		removeDrawbale.setBounds((int)(hlrect.right-DensityUtil.dip2px(12)), (int)hlrect.top,(int)hlrect.right,(int)(hlrect.top+DensityUtil.dip2px(12)));
	}
	
	Drawable removeDrawbale;
	
	public void setDrawPadding(int l ,int t,int r,int b){
		
		// Values set before the first measure replace the half-padding default; later changes take
		// effect at the next measure.
		if (drawPadding != null) {
			drawPadding.set(l, t, r, b);
		}else{
			drawPadding=new Rect(l, t, r, b);
		}
		
		
	}
	
	@Override
	public void draw(Canvas canvas) {
		paint.setStyle(Style.FILL);
		paint.setColor(mColor);
		if(rect!=null){
			canvas.drawRoundRect(rect, rads, rads, paint);
		}

		if (isSelected()) {
			paint.setStrokeWidth(4);
			paint.setStyle(Style.STROKE);
			paint.setColor(hlColor);
			if (hlrect != null) {
				canvas.drawRoundRect(hlrect, rads+8, rads+8, paint);
			}

		}
		// The fill and ring are painted first so the text lies over them, and the delete icon is
		// painted after so it lies over the text.
		super.draw(canvas);
		if (isEdit) {
			removeDrawbale.draw(canvas);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		
		// Forces a redraw so the highlight ring appears or disappears with the new state.
		postInvalidate();
	}

}
