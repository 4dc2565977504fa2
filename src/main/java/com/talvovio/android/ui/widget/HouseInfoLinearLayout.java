/*
 * Paints a two-part backdrop behind the layout's children. The first part is a coloured tab at the
 * top-right corner, made of a rectangle with a round left cap. The second is a white body filling
 * the rest; its top edge runs along the tab's centre line, then drops to the tab's bottom along a
 * quarter arc that hugs the cap. The sizes are fixed once in init, and dispatchDraw rebuilds both
 * paths from the current width and height on every pass before letting the children draw over
 * them.
 */
package com.talvovio.android.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.talvovio.android.utils.DensityUtil;

public class HouseInfoLinearLayout extends LinearLayout {


	int textBackColor = 0xff4cb1bd;
	int bgBackColor = Color.WHITE;



	Paint paint = null;

	public HouseInfoLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HouseInfoLinearLayout(Context context) {
		super(context);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public HouseInfoLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public HouseInfoLinearLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	int textBackW;
	int textBackH;
	int rad;

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);

		
		textBackW = DensityUtil.dip2px(90);
		textBackH = DensityUtil.dip2px(32);

		// Half the tab height, so the cap circle is exactly as tall as the tab; with a tab height
		// of 64px, rad is 32.
		rad = textBackH / 2;
		textPath  =new Path();

		bgPath =new Path();
	}

	Path textPath;
	Path bgPath;
	
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The paths are kept across frames, so each is reset first; otherwise shapes from earlier
		// passes, sized for an old width, would pile up.
		textPath.reset();

		textPath.addRect(getWidth()-textBackW, 0, getWidth(), textBackH, Direction.CW);
		textPath.addCircle(getWidth()-textBackW, rad, rad, Direction.CW);
		textPath.close();
		bgPath.reset(); 
		bgPath.moveTo(0, rad);
		bgPath.lineTo(getWidth()-rad-textBackW, rad);
		// control point offset approximating a quarter circle with a cubic curve
		int controlOffset = (int) (rad*0.55228475);
		bgPath.cubicTo(getWidth()-rad-textBackW, rad+controlOffset, getWidth()-textBackW-controlOffset, textBackH, getWidth()-textBackW ,textBackH);
		
		bgPath.lineTo(getWidth(), textBackH);
		bgPath.lineTo(getWidth(), getHeight());
		bgPath.lineTo(0, getHeight());
		bgPath.close();
		
		
		paint.setColor(textBackColor);
		paint.setStyle(Style.FILL);
		canvas.drawPath(textPath, paint);
		paint.setColor(bgBackColor);
		canvas.drawPath(bgPath, paint);
		
		super.dispatchDraw(canvas);
	}

}
