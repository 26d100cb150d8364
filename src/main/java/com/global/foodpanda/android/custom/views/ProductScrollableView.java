/*
 * Shows one image URL as a header that stretches when pulled and springs back. Four stacked
 * children (a main image, a blurred copy, a translucent overlay and a rounded copy pinned
 * bottom-center) are clipped and positioned by drawChild. Scroll deltas enter through
 * onTranslationY and closeView animates back to rest. Both go through applyTranslation, which
 * grows the layout height and fades the three upper layers. A one-shot pre-draw listener records
 * the resting height before any resizing takes effect.
 */
package com.global.foodpanda.android.custom.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.images.FPBlurredImageView;
import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.custom.images.FPRoundedImageView;

public class ProductScrollableView extends RelativeLayout {

    private FPImageView mainImage;
    private FPBlurredImageView blurredImage;
    private ImageView overlayImage;
    private FPRoundedImageView roundedImage;

    /**
     * Resting height captured on first pre-draw. It stays -1 until then, so applyTranslation only
     * stores the offset without resizing.
     */
    private int viewHeight = -1;
    /**
     * Extra height currently added on top of the resting height; applyTranslation never lets it go
     * below zero.
     */
    private float translationY = 0;

    private int maxTranslate = 0;
    /**
     * Starts as the display height in pixels. The pre-draw listener subtracts the resting height
     * from it, and getMaxHeight uses it as a floor.
     */
    private int screenHeight = 0;

    private ValueAnimator closeAnimator;

    /**
     * Resting height minus the header image size, set on first pre-draw. It is the most drawChild
     * reserves below the background images when the view is not stretched.
     */
    private int headerOffset;

    public ProductScrollableView(Context context) {
        super(context);
        initViews(context);
        getViewTreeObserver().addOnPreDrawListener(new PreDrawListener());
    }

    public ProductScrollableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        getViewTreeObserver().addOnPreDrawListener(new PreDrawListener());
    }

    public ProductScrollableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        getViewTreeObserver().addOnPreDrawListener(new PreDrawListener());
    }

    private void initViews(Context context) {
        maxTranslate = (int) context.getResources().getDimension(R.dimen.max_translate_images);
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // Lets children draw beyond their own bounds; drawChild sets its own clip for the
        // background images.
        setClipChildren(false);
        // Main and blurred images share these full-size params. With MATRIX scaling the image
        // matrix sets the drawn size, and measureImageHeight reads back its Y scale.
        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainImage = new FPImageView(context);
        mainImage.setScaleType(ImageView.ScaleType.MATRIX);
        mainImage.setLayoutParams(params);
        addView(mainImage);

        blurredImage = new FPBlurredImageView(context);
        blurredImage.setScaleType(ImageView.ScaleType.MATRIX);
        blurredImage.setLayoutParams(params);
        addView(blurredImage);

        overlayImage = new ImageView(context);
        overlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
        overlayImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlayImage.setImageResource(R.drawable.transparent_layer);
        addView(overlayImage);

        roundedImage = new FPRoundedImageView(context);
        // Square with vendor_header_height per side, pinned bottom-center; drawChild never clips
        // it.
        final int borderSize = (int) context.getResources().getDimension(R.dimen.vendor_header_height);
        final LayoutParams roundedImageParams = new LayoutParams(borderSize, borderSize);
        roundedImageParams.addRule(CENTER_HORIZONTAL);
        roundedImageParams.addRule(ALIGN_PARENT_BOTTOM);
        roundedImage.setLayoutParams(roundedImageParams);
        addView(roundedImage);
    }

    public void setImageUrl(final String imageUrl){
        mainImage.loadUrl(imageUrl);
        blurredImage.loadUrl(imageUrl);
        roundedImage.loadUrl(imageUrl);
    }

    /**
     * Applies a vertical scroll delta y, where negative pulls the header taller, and returns
     * whether the header took it. It acts only when pulling while minValue is at most zero, or
     * when pushing back while already stretched. A pull from zero stretch is applied undamped. The
     * result is false when the new offset would drop below zero and is clamped there.
     */
    public boolean onTranslationY(int y, int minValue) {
        if ((y < 0 && minValue <= 0) || (y > 0 && translationY > 0)) {
            final float newTranslation;
            if (translationY > 0 && y < 0) {
                // dampen further stretching the closer the view gets to its maximum height
                float scale = Math.abs(translationY / (getMaxHeight() - viewHeight));
                if (scale > 1) {
                    scale = 1;
                }
                final float halfTranslation = (1 - scale) * (y);
                newTranslation = translationY - halfTranslation;
            } else {
                newTranslation = translationY - y;
            }
            return applyTranslation(newTranslation);
        }
        return false;
    }

    /**
     * Animates the stretch back to zero over the platform's long animation time, cancelling a
     * running close first; does nothing when already at rest.
     */
    public void closeView() {
        if (translationY != 0) {
            onTouch();
            closeAnimator = ValueAnimator.ofInt((int) translationY, 0);
            closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ofInt yields Integer values, each passed to applyTranslation, which resizes
                    // and refades per frame.
                    long value = (int) animation.getAnimatedValue();
                    applyTranslation(value);
                }
            });
            closeAnimator.setDuration(getContext().getResources().getInteger(android.R.integer.config_longAnimTime));
            closeAnimator.start();
        }
    }

    /**
     * Stops a running close animation so a new close, or a drag, continues from the current
     * offset.
     */
    public void onTouch() {
        if (closeAnimator != null && closeAnimator.isRunning()) {
            closeAnimator.cancel();
        }
    }

    /**
     * Tallest the header may stretch to: the main image's drawn height (or viewHeight when it has
     * no drawable), raised to at least screenHeight.
     */
    private int getMaxHeight() {
        int maxHeight = measureImageHeight(mainImage, viewHeight);
        if (maxHeight < screenHeight) {
            maxHeight = screenHeight;
        }
        return maxHeight;
    }

    /**
     * Clamps the offset at zero and returns false only when it clamped. Height and alpha are
     * updated only when the offset changes and the resting height is known.
     */
    private boolean applyTranslation(final float newTranslation) {
        boolean res = true;
        float realTranslate = newTranslation;
        if (realTranslate < 0) {
            realTranslate = 0;
            res = false;
        }
        if (translationY != realTranslate) {
            translationY = realTranslate;
            if (viewHeight >= 0) {
                final ViewGroup.LayoutParams params = getLayoutParams();
                // Example: resting 300 px with offset 120 gives a 420 px layout.
                params.height = (int) (viewHeight + translationY);
                setLayoutParams(params);

                float alpha = computeAlpha(realTranslate);
                blurredImage.setAlpha(alpha);
                overlayImage.setAlpha(alpha);
                roundedImage.setAlpha(alpha);
                invalidate();
            }
        }
        return res;
    }

    /**
     * Height the view draws its drawable at: bounds height times the image matrix's Y scale, e.g.
     * 500 px at scale 1.5 gives 750. Returns def when the view or drawable is null.
     */
    private int measureImageHeight(ImageView v, int def) {
        if (v != null) {
            final Drawable drawable = v.getDrawable();
            if (drawable != null) {
                final Rect mDrawableBounds = drawable.getBounds();

                final Matrix imageMatrix = v.getImageMatrix();
                final float[] m = new float[9];
                imageMatrix.getValues(m);

                return (int) ((-mDrawableBounds.top + mDrawableBounds.bottom) * m[Matrix.MSCALE_Y]);
            }
        }
        return def;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // save and restore keep each child's clip and translation from reaching the next child.
        canvas.save();
        int reserve = 0;

        int offsetY = 0;

        if (child instanceof ImageView) {
            // background images are clipped and vertically centered in the visible area
            if (!(child instanceof FPRoundedImageView)) {
                // Reserve shrinks linearly from headerOffset at rest to zero once the stretch
                // reaches maxTranslate. For example, headerOffset 200, maxTranslate 300 and
                // stretch 150 give 100 px reserved.
                reserve = (int) ((1 - translationY / maxTranslate) * headerOffset);
                if (reserve < 0) {
                    reserve = 0;
                }
                canvas.clipRect(0, 0, getWidth(), getHeight() - reserve);
            }
            final int imageHeight = measureImageHeight((ImageView) child, 0);
            offsetY = getHeight() - reserve;
            if (!(child instanceof FPRoundedImageView)) {
                // Centers the image in the visible height; an image taller than that gets a
                // negative offset and extends equally above and below.
                offsetY = (offsetY - imageHeight) / 2;
            } else {
                // The rounded image keeps its own bottom-centered layout position.
                offsetY = 0;
            }
            canvas.translate(0, offsetY);
        }
        final boolean res = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return res;
    }

    /**
     * Fades linearly from 1 at rest to 0 at maxTranslate, clamped to [0, 1]; e.g. 150 of 300 gives
     * 0.5. As the upper layers fade, the main image drawn beneath shows through.
     */
    private float computeAlpha(float translate) {
        float alpha = 1 - translate / (float) maxTranslate;
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 1) {
            alpha = 1;
        }
        return alpha;
    }

    class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            // Runs once: records the resting height, turns screenHeight into the room left on
            // screen, and removes itself. Returning false cancels this draw pass.
            viewHeight = getHeight();
            screenHeight -= viewHeight;
            headerOffset = viewHeight - (int) getContext().getResources().getDimension(R.dimen.vendor_header_image_size);

            getViewTreeObserver().removeOnPreDrawListener(this);

            if(translationY != 0f){
                applyTranslation(translationY);
            }

            return false;
        }
    }
}
