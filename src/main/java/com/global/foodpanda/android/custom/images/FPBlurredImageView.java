/*
 * Shows a blurred copy of each loaded bitmap. The parent's changeBitmap hook passes every bitmap
 * through blur, which first shrinks it to fit the OpenGL maximum texture size and then runs
 * RenderScript's intrinsic blur into a new bitmap of the same size. An Error at either stage
 * returns the bitmap unblurred instead of failing.
 */
package com.global.foodpanda.android.custom.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES10;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FPBlurredImageView extends FPChangedImageView {

    /**
     * Radius handed to ScriptIntrinsicBlur for every blur.
     */
    private static float blurRadius = 8f;

    public FPBlurredImageView(Context context) {
        this(context, null);
    }

    public FPBlurredImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FPBlurredImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // the image is scaled with a matrix to the view width
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Both axes get the same factor, so the aspect ratio holds; for example, 4000x2000 at 0.5
     * gives 2000x1000, with filtering off.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, float scale) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        Matrix matrix = new Matrix();

        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    public static Bitmap blur(Context context, Bitmap bitmap) {

        Bitmap localBitmap = bitmap;

        if (localBitmap != null) {
            try {
                int[] maxSize = new int[1];
                // get maximum texture size
                GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

                // If the query leaves zero or less, no limit is known and the bitmap keeps its
                // full size.
                if (maxSize[0] <= 0) {

                } else {

                    float scale = 1;

                    // The smaller of the width and height ratios wins, so both sides fit; with a
                    // limit of 2048, a 4096x3000 bitmap gives 0.5 from its width and about 0.68
                    // from its height, so 0.5 is used.
                    if (localBitmap.getWidth() > maxSize[0]) {
                        scale = (float) maxSize[0] / (float) localBitmap.getWidth();
                    }

                    if (localBitmap.getHeight() > maxSize[0]) {
                        float testScale = (float) maxSize[0] / (float) localBitmap.getHeight();
                        if (testScale < scale) {
                            scale = testScale;
                        }
                    }

                    // Only downscales; a scale of 1 means both sides already fit.
                    if (scale > 0 && scale < 1) {
                        localBitmap = getResizedBitmap(localBitmap, scale);
                    }

                }
            } catch (Error e) {
                // any error will do
                return bitmap;
            }

            try {
                // The output takes the size and config of the possibly resized input, so the
                // blurred allocation can be copied straight back into it.
                Bitmap outputBitmap = Bitmap.createBitmap(localBitmap.getWidth(), localBitmap.getHeight(), localBitmap.getConfig());
                RenderScript renderScript = RenderScript.create(context);

                // The U8_4 element matches bitmaps with four 8-bit channels per pixel.
                ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                Allocation alloc = Allocation.createFromBitmap(renderScript, localBitmap);
                Allocation alloc2 = Allocation.createFromBitmap(renderScript, outputBitmap);

                blurScript.setRadius(blurRadius);
                blurScript.setInput(alloc);
                blurScript.forEach(alloc2);

                alloc2.copyTo(outputBitmap); // copy result to new bitmap

                // The RenderScript objects are freed only after the copy, because outputBitmap now
                // holds the result.
                alloc.destroy();
                alloc2.destroy();
                blurScript.destroy();
                renderScript.destroy();

                return outputBitmap;

            } catch (Error e) {
                // return the scaled, unblurred bitmap
                // any error will do
                return localBitmap;
            }
        } else {
            return null;
        }
    }

    /**
     * The parent calls this for each non-null bitmap before caching and showing it.
     */
    @Override
    protected Bitmap changeBitmap(Bitmap bitmap) {
        return FPBlurredImageView.blur(getContext(), bitmap);
    }

}
