/*
 * Shows a titled counter with minus and plus buttons. Title and value are kept in fields and
 * copied to the text views whenever those exist, so they may be set before or after the layout is
 * bound. The view never changes its own value. Button taps only go to the registered callback,
 * which must call setValue to move the count.
 */
package com.talvovio.android.ui.house.publish.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvovio.android.R;

public class RoomCountView extends FrameLayout {
	public void setCallback(CountClickCallBack callback) {
		this.callback = callback;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
		if (null != tvValue) {
			tvValue.setText(value + "");
		}
	}

	private CountClickCallBack callback;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		if (null != tvTitle) {
			tvTitle.setText(title);
		}
	}

	String title;

	int value;

	TextView tvTitle;
	TextView tvValue;
	ImageButton ibPlus;
	ImageButton ibMinus;

	public RoomCountView(Context context) {
		super(context);
		inflate(context, R.layout.layout_pub_rooms_info, this);
		// Built in code, this view gets no framework onFinishInflate call, so the views are bound
		// by hand.
		onFinishInflate();
	}

	/**
	 * When built from XML, the views are bound in the onFinishInflate call that follows inflation.
	 */
	public RoomCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.layout_pub_rooms_info, this);
	}

	public RoomCountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.layout_pub_rooms_info, this);
	}

	@SuppressLint("NewApi")
	public RoomCountView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		inflate(context, R.layout.layout_pub_rooms_info, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		tvTitle = findViewById(R.id.title);
		tvValue = findViewById(R.id.value);

		ibMinus = findViewById(R.id.minus);
		ibPlus = findViewById(R.id.plus);
		tvValue.setText(value + "");
		tvTitle.setText(title);
		ibMinus.setOnClickListener(clickListener);
		ibPlus.setOnClickListener(clickListener);
	}

	/**
	 * Both buttons share this listener. A tap on ibPlus calls onPlus and any other tap calls
	 * onMinus, each passing this whole view rather than the button, so one callback can tell
	 * several counters apart. Taps are ignored while no callback is set.
	 */
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null != callback) {
				if (v == ibPlus) {
					callback.onPlus(RoomCountView.this);
				} else {
					callback.onMinus(RoomCountView.this);
				}
			}
		}
	};

	public interface CountClickCallBack {
		void onPlus(View v);

		void onMinus(View v);
	}

}
