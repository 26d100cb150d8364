/*
 * Draws a circular countdown: the background drawable fills the view, and on top a wedge filled
 * with the "empty" bitmap grows counterclockwise from twelve o'clock as progress rises from 0 to
 * 100. A centred inner-circle drawable is drawn last. The constructors call loadAttributes, which
 * picks the resources and builds the paint. onSizeChanged then calls fitContentToSize, which
 * scales the bitmap shader and sets the wedge and inner-circle bounds. draw only uses those
 * prepared objects. setProgress and animateProgressTo change the wedge, and setResourceId swaps
 * the bitmap and rebuilds the shader.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.global.foodpanda.android.R;

public class CountDownProgressBar extends View {
    private Paint paint;
    private RectF arcBounds;
    private Bitmap bitmap;
    /**
     * Starting slightly above zero makes the first sweep -(360 * 0.001 / 100) = -0.0036 degrees,
     * which is effectively an empty wedge.
     */
    private float progress = 0.001f;
    private int emptyCircleResId = R.drawable.order_status_circle_timer_empty;
    /**
     * This reads the static field declared below; static initialisers run when the class loads, so
     * the value is already set here.
     */
    private int innerCircleResId = innerCircleDrawableResId;
    private Drawable innerCircleDrawable;

    private static int filledDrawableResId = R.drawable.order_status_timer_filled;
    private static int innerCircleDrawableResId = R.drawable.order_status_inner_circle;


    public CountDownProgressBar(Context context) {
        super(context);
        loadAttributes(null);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CountDownProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(attrs);
    }


    /**
     * Scales the bitmap to fit inside the view, centred and keeping its aspect ratio. For example,
     * a 100x100 bitmap in a 200x150 view scales by 1.5 to 150x150 with a 25px horizontal offset,
     * so arcBounds becomes (25, 0, 175, 150).
     */
    private void fitContentToSize(int width, int height) {
        // This checks the view's current size, not the arguments. Before the first layout nothing
        // is built, and onSizeChanged builds it later.
        if (getWidth() > 0 && getHeight() > 0) {
            Matrix mat = new Matrix();
            RectF mImageRectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF viewRect = new RectF(0, 0, width, height);
            mat.setRectToRect(mImageRectF, viewRect, Matrix.ScaleToFit.CENTER);

            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(mat);
            paint.setShader(shader);
            // Puts the wedge exactly where the scaled bitmap lands, so the shader fills the wedge
            // with the matching part of the image.
            mat.mapRect(arcBounds, mImageRectF);

            // Caps the inner drawable at the view size and centres it. With an 80x80 drawable in a
            // 200x150 view, left = 60 and top = 35, giving bounds (60, 35, 140, 115).
            int innerDrawableWidth = Math.min(innerCircleDrawable.getIntrinsicWidth(), width);
            int innerDrawableHeight = Math.min(innerCircleDrawable.getIntrinsicHeight(), height);
            int left = (width - innerDrawableWidth) / 2;
            int top = (height - innerDrawableHeight) / 2;
            innerCircleDrawable.setBounds(left, top, width - left, height - top);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitContentToSize(w, h);
    }

    private void loadAttributes(final AttributeSet attrs) {
        // Index 0 is the empty-circle resource and index 1 is the inner-circle resource. An
        // attribute that is absent keeps the field's default, and the TypedArray must be recycled
        // after reading.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CountDownProgressBar);
        emptyCircleResId = a.getResourceId(0, emptyCircleResId);
        innerCircleResId = a.getResourceId(1, innerCircleResId);
        a.recycle();

        bitmap = BitmapFactory.decodeResource(getResources(), emptyCircleResId);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(android.R.color.black));
        arcBounds = new RectF();
        // The filled-timer background is applied only when the layout gave no background. It is
        // the part that shows outside the wedge.
        if (getBackground() == null) {
            setBackgroundResource(filledDrawableResId);
        }
        innerCircleDrawable = getResources().getDrawable(innerCircleResId);
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // A negative sweep runs counterclockwise from -90 degrees (the top). For example, progress
        // 25 gives -90 degrees, a quarter running from twelve o'clock to nine o'clock.
        float sweepAngle = -1 * (360 * progress / 100);
        canvas.drawArc(arcBounds, -90, sweepAngle, true, paint);
        innerCircleDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the bitmap size plus padding, but at least the suggested minimum.
        // resolveSizeAndState then applies the parent's limits. Without a usable bitmap it falls
        // back to the default measurement.
        if (bitmap != null && bitmap.getWidth() > 0) {
            int measWidth = getPaddingLeft() + getPaddingRight() + bitmap.getWidth();
            int measHeight = getPaddingTop() + getPaddingBottom() + bitmap.getHeight();
            measWidth = Math.max(measWidth, getSuggestedMinimumWidth());
            measHeight = Math.max(measHeight, getSuggestedMinimumHeight());
            setMeasuredDimension(resolveSizeAndState(measWidth, widthMeasureSpec, 0), resolveSizeAndState(measHeight, heightMeasureSpec, 0));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public float getProgress() {
        return progress;
    }


    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Decodes and refits only when the id actually changes. Refitting is skipped if the view has
     * no size yet.
     */
    public void setResourceId(int resId) {
        if (emptyCircleResId != resId) {
            emptyCircleResId = resId;
            bitmap = BitmapFactory.decodeResource(getResources(), emptyCircleResId);
            fitContentToSize(getWidth(), getHeight());
            invalidate();
        }
    }

    /**
     * Drives the "progress" property through getProgress and setProgress over a linear animation.
     * The animator's start value is read after the optional setProgress call above it.
     */
    public void animateProgressTo(int newProgress, int animationDurationInMillis) {
        if (newProgress != progress) {
            setProgress(newProgress);
        }
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "progress", getProgress(), newProgress);
        anim.setDuration(animationDurationInMillis);
        anim.setInterpolator(new LinearInterpolator());
        // Truncates each animated value to a whole number and redraws only when that integer
        // differs from the current progress. For example, 12.3 and 12.9 both become 12, so only
        // one redraw happens.
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float newVal = (Float) animation.getAnimatedValue();
                int intVal = newVal.intValue();
                if (intVal != getProgress()) {
                    setProgress(intVal);
                }
            }
        });
        anim.start();
    }
}
