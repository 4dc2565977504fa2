/*
 * Acts as a vertical index strip: setTitles fills it with one centred TextView per title, and
 * touches on it are hit-tested against those rows and reported through TouchCallBack. Pressing
 * calls onDown and changes the background. Each move onto a new row calls onTitle with that row's
 * rect, text and position. Lifting or cancelling calls onUp and sets the background to the app
 * base colour. The callback is used without a null check, so it must be set before the first
 * touch.
 */
package com.talvovio.android.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvovio.android.R;

import java.util.ArrayList;

public class ListViewGroup extends LinearLayout {

	ArrayList<String> titles = new ArrayList<>();

	public interface TouchCallBack {
		public void onTitle(Rect rect, String title, int index);

		public void onUp();

		public void onDown();

	}

	TouchCallBack touchCallBack = null;

	public ListViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewGroup(Context context) {
		super(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ListViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ListViewGroup(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void setTouchCallBack(TouchCallBack touchCallBack) {
		this.touchCallBack = touchCallBack;
	}

	public void setTitles(ArrayList<String> titles) {
		this.titles = titles;
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		// Each row has weight 1, so with fewer than 20 titles every row keeps a 1/20 share of the
		// height and the rest stays blank; with 26 titles each gets 1/26.
		setWeightSum(Math.max(20, titles.size()));
		removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			TextView child = new TextView(getContext());
			child.setText(titles.get(i));
			child.setTextColor(0xff48adb9);
			child.setGravity(Gravity.CENTER);
			child.setTextSize(12);
			LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, 1);
			addView(child, llp);

		}
	}

	/**
	 * Row reported last in the current gesture, or -1; it keeps onTitle from firing again while
	 * the finger stays on one row.
	 */
	int oldIndex = -1;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = MotionEventCompat.getActionMasked(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchCallBack.onDown();
			this.setBackgroundColor(0xffd7d3c6);

			// falls through to hit-test the touched title
		case MotionEvent.ACTION_MOVE: {

			Rect hitRect = new Rect();
			int x = (int) event.getX();
			int y = (int) event.getY();
			int index = -1;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(hitRect);
				if (hitRect.contains(x, y)) {
					index = i;
					break;
				}
			}
			if (index != oldIndex) {
				if (index != -1) {
					// hitRect still holds the matched child's rect in this view's coordinates,
					// because the loop breaks as soon as a child matches.
					touchCallBack.onTitle(hitRect, titles.get(index), index);
				}

			}

			oldIndex = index;

		}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The next touch starts afresh, so it reports the title it lands on.
			oldIndex = -1;
			touchCallBack.onUp();
			this.setBackgroundColor(getResources().getColor(
					R.color.app_base_color));
			break;

		}

		// Claiming every event keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
