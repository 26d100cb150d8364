/*
 * Draws a solid triangle that points down: its base spans the view's top edge and its apex sits at
 * the bottom center. The fill color starts as a resource color and can be changed through
 * setColor.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.global.foodpanda.android.R;

public class TriangleView extends View {

    private Paint fillPaint;
    private Path trianglePath;

    public TriangleView(Context context) {
        super(context);
        initialize();
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);

        final int color = getResources().getColor(R.color.onboarding_background);

        fillPaint = new Paint();
        fillPaint.setColor(color);

        trianglePath = new Path();
    }

    public int getColor() {
        return fillPaint.getColor();
    }

    /**
     * Only changes the paint; the new color shows on the next draw.
     */
    public void setColor(int color) {
        fillPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The path is rebuilt on every draw from the current size, so resizing needs no extra
        // handling; width / 2 is integer division.
        trianglePath.reset();
        trianglePath.moveTo(0, 0);
        trianglePath.lineTo(getWidth(), 0);
        trianglePath.lineTo(getWidth() / 2, getHeight());

        trianglePath.close();

        canvas.drawPath(trianglePath, fillPaint);
    }
}
