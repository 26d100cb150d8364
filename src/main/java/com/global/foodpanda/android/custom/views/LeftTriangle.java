/*
 * Fills a left-pointing triangle whose tip sits at the middle of the left edge and whose base lies
 * on the right edge. The colour comes from the first LeftTriangle attribute or a default colour
 * resource. onDraw rebuilds the path whenever the view's size differs from the size it was last
 * built for.
 */
package com.global.foodpanda.android.custom.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.global.foodpanda.android.R;

/**
 * Draw a triangle with apex at the middle of the left edge.
 */
public class LeftTriangle extends View {

	protected Path mPath;
	protected int mWidth;
	protected int mHeight;
	protected int mColor;
	protected Paint mPaint;

	public LeftTriangle(Context context) {
		super(context);
		applyAttributes(null);
	}

	public LeftTriangle(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	public LeftTriangle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LeftTriangle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.LeftTriangle);

			// Only the default colour of the ColorStateList is used, so colours that vary by state
			// are ignored.
			ColorStateList color = attributes.getColorStateList(0);

			if (color != null) {
				mColor = color.getDefaultColor();
			} else {
				mColor = getResources().getColor(R.color.product_fast_add_background);
			}

			attributes.recycle();
		} else {
			mColor = getResources().getColor(R.color.product_fast_add_background);
		}

		mPaint = new Paint();
		mPaint.setColor(mColor);
		mPaint.setStyle(Paint.Style.FILL);
		setWillNotDraw(false);
	}

	/**
	 * The paint changes but invalidate is not called, so the new colour appears on the next
	 * redraw.
	 */
	public void setColor(int color) {
		mColor = color;
		mPaint.setColor(mColor);
	}

	protected void initPath() {
		mWidth = getWidth();
		mHeight = getHeight();

		Path path = new Path();
		// The base spans mHeight/2 ± mWidth. Width 10 and height 40 give points (0,20), (10,10)
		// and (10,30); a width above half the height places the base corners outside the view.
		path.moveTo(0, mHeight / 2);
		path.lineTo(mWidth, mHeight / 2 - mWidth);
		path.lineTo(mWidth, mHeight / 2 + mWidth);
		path.close();
		mPath = path;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int newWidth = getWidth();
		int newHeight = getHeight();

		// mWidth and mHeight start at 0, so a view of size zero never builds a path and the null
		// check skips drawing.
		if (newWidth != mWidth || newHeight != mHeight) {
			initPath();
		}
		if (mPath != null) {
			canvas.drawPath(mPath, mPaint);
		}

		super.onDraw(canvas);
	}
}
