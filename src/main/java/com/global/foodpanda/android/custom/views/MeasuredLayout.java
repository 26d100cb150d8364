package com.global.foodpanda.android.custom.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.global.foodpanda.android.callbacks.KeyboardEvent;

import de.greenrobot.event.EventBus;

/**
 * Used to capture layout size changes, so we can detect if the soft keyboard has appeared or just hidden.
 */
public class MeasuredLayout extends LinearLayout {

	private KeyboardEvent showEvent = new KeyboardEvent(true);
	private KeyboardEvent hideEvent = new KeyboardEvent(false);
	private boolean keyboardVisible = false;
	private int baseHeight = 0;

	public MeasuredLayout(Context context) {
		super(context);
	}

	public MeasuredLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public MeasuredLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MeasuredLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/*
		* When the keyboard is opened onMeasure will be called there will be a height difference
		*/
		int newHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		// The first measure may happen before layout, when getHeight() is still 0. baseHeight then
		// stays 0 and is read again on the next pass.
		if (baseHeight == 0) {
			baseHeight = getHeight();
		}

		// Any height below the base is treated as the keyboard being shown. Events are posted only
		// when this state changes.
		if (baseHeight > newHeight) {
			if (!keyboardVisible) {
				EventBus.getDefault().post(showEvent);
			}
			keyboardVisible = true;
		} else {
			if (keyboardVisible) {
				EventBus.getDefault().post(hideEvent);
			}
			keyboardVisible = false;
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
