/*
 * Draws the same tab-and-body backdrop as the layout version, but in semi-transparent colours and
 * sized from the drawable's bounds. It then writes a white price label on the tab: a currency
 * sign, the price string and a monthly suffix. The label is right-aligned by measuring each piece
 * with the one shared Paint. setPrice changes only the text, and the next draw picks it up.
 */
package com.talvovio.android.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.talvovio.android.utils.DensityUtil;

public class HouseListDrawable extends Drawable {


	/**
	 * Text shown until setPrice is called.
	 */
	private String price = "1730";
	int textBackColor = 0xaa4cb1bd;
	int bgBackColor = 0xaaffffff;


	Paint paint = null;

	int textBackW;
	int textBackH;
	int rad;

	public HouseListDrawable() {
		paint = new Paint();

		textBackW = DensityUtil.dip2px(90);
		textBackH = DensityUtil.dip2px(32);

		rad = textBackH / 2;
		textPath = new Path();

		bgPath = new Path();

	}

	/**
	 * @param price 报价金额
	 */
	public void setPrice(String price){
		this.price = price;
	}
	
	/**
	 * Size comes from the bounds so draw can reuse the view-style geometry; both values are 0
	 * until bounds are set.
	 */
	public int getWidth() {
		return getBounds().width();
	}

	public int getHeight() {
		return getBounds().height();
	}

	Path textPath;
	Path bgPath;

	@Override
	public void draw(Canvas canvas) {
		textPath.reset();

		textPath.addRect(getWidth() - textBackW, 0, getWidth(), textBackH,
				Direction.CW);
		textPath.addCircle(getWidth() - textBackW, rad, rad, Direction.CW);
		textPath.close();
		bgPath.reset();
		bgPath.moveTo(0, rad);
		bgPath.lineTo(getWidth() - rad - textBackW, rad);
		// control point offset approximating a quarter circle with a cubic curve
		int controlOffset = (int) (rad * 0.55228475);
		bgPath.cubicTo(getWidth() - rad - textBackW, rad + controlOffset, getWidth()
				- textBackW - controlOffset, textBackH, getWidth() - textBackW, textBackH);

		bgPath.lineTo(getWidth(), textBackH);
		bgPath.lineTo(getWidth(), getHeight());
		bgPath.lineTo(0, getHeight());
		bgPath.close();

		paint.setColor(textBackColor);
		paint.setStyle(Style.FILL);
		canvas.drawPath(textPath, paint);
		paint.setColor(bgBackColor);
		canvas.drawPath(bgPath, paint);
		
		paint.setColor(Color.WHITE);
		paint.setFakeBoldText(true);
		paint.setTextSize(DensityUtil.dip2px(18));
		int priceW =(int) paint.measureText(""+price);
		
		int fontH = getFontHeight(paint);
		
		paint.setTextSize(DensityUtil.dip2px(12));
		int yW = (int) paint.measureText("￥");
		// Right-aligns the label: the three widths plus 20px of margin are taken from the right
		// edge, so for a 720px width with widths 20, 40 and 70, drawing starts at 570.
		int drawLeft = getWidth()-(yW+(int)paint.measureText("/月")+priceW+20);
		
		// Puts the baseline so the text sits centred in the tab: with textBackH 64 and fontH 30 it
		// lands at 47.
		int drawTop = (textBackH+fontH)/2;

		canvas.drawText("￥", drawLeft, drawTop, paint);
		canvas.drawText("/月", drawLeft+yW+priceW, drawTop, paint);
		
		paint.setTextSize(DensityUtil.dip2px(16));
		canvas.drawText(""+price, drawLeft+yW, drawTop, paint);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {

		return PixelFormat.TRANSLUCENT;
	}

	
	/**
	 * Returns minus the sum of descent and ascent; ascent is negative, so for ascent -40 and
	 * descent 10 this gives 30.
	 */
	public int getFontHeight(Paint paint)   
    {   
        return (int) -(paint.descent() + paint.ascent());   
    } 
}
