/*
 * A FrameLayout that paints its background as two vertical bands, split at a fraction of its
 * width, beneath its children. setCustomColor stores the ratio and the colour resource ids and
 * triggers a redraw, and onDraw fills each band from those values.
 */
package com.global.foodpanda.android.custom.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.global.foodpanda.android.R;

public class FrameWithPartialBackground extends FrameLayout {

	private Paint leftPaint;
	private Paint rightPaint;
	private int leftColor;
	private int rightColor;
	private float splitRatio;

	public FrameWithPartialBackground(Context context) {
		super(context);
		initPaints();
	}

	public FrameWithPartialBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public FrameWithPartialBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FrameWithPartialBackground(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initPaints();
	}

	private void initPaints() {
		// FrameLayout skips onDraw by default; without this call no bands are drawn.
		setWillNotDraw(false);

		int defaultBackground = getResources().getColor(R.color.onboarding_marketing_background);

		leftPaint = new Paint();
		leftPaint.setColor(defaultBackground);

		rightPaint = new Paint();
		rightPaint.setColor(defaultBackground);
	}

	public void setCustomColor(float splitRatio, int leftColor, int rigthColor) {
		this.splitRatio = splitRatio;

		this.leftColor = leftColor;
		// Colours are resource ids. A value of 0 or less keeps the default paint, and onDraw also
		// skips that band.
		if (leftColor > 0) {
			leftPaint.setColor(getResources().getColor(leftColor));
		}

		this.rightColor = rigthColor;
		if (rigthColor > 0) {
			rightPaint.setColor(getResources().getColor(rigthColor));
		}

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: width 400 with ratio 0.25 fills 0–100 on the left and 100–400 on the right.
		// Before setCustomColor both colour ids are 0, so nothing is filled.
		if (splitRatio >= 0) {
			int width = getWidth();

			if (leftColor > 0) {
				canvas.drawRect(0, 0, width * splitRatio, getHeight(), leftPaint);
			}

			if (rightColor > 0) {
				canvas.drawRect(width * splitRatio, 0, width, getHeight(), rightPaint);
			}
		}
		// Called after the bands, so the frame's own drawing lands on top of them.
		super.onDraw(canvas);
	}
}
