/*
 * Network image view that requests URLs sized to its own dimensions and scales the result to its
 * width. Every instance shares one static Volley request queue, memory cache, disk cache and image
 * loader, which init creates lazily and clear drops; the getters call init again when their piece
 * is null. applyImageUrl turns a URL into a size-specific one, and if the view has no size yet,
 * the URL waits in pendingUrl until onLayout retries. When the scale type is MATRIX, each new
 * frame or drawable rescales the image so its width matches the view's.
 */
package com.global.foodpanda.android.custom.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.global.foodpanda.android.net.filters.MatchAllFilter;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.ImageUtils;

import java.io.File;

public class FPImageView extends NetworkImageView {

    /**
     * Shared by all instances; null until init runs, and set back to null by clear.
     */
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;
    private static ImageLoader.ImageCache imageCache;
    private static DiskBitmapCache diskCache;
    /**
     * Holds a URL that could not yet be sized because the view had no dimensions when it was
     * requested.
     */
    private String pendingUrl;

    public FPImageView(Context context) {
        this(context, null);
    }

    public FPImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FPImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In layout editors, no queue or caches are built.
        if (!isInEditMode()) {
            FPImageView.init(context);
        }
        setDefaultImageResId(android.R.color.transparent);
    }

    /**
     * Each piece is built only when null, so repeated calls cost little and anything cleared is
     * rebuilt. The order matters: the queue needs diskCache, and the loader needs both the queue
     * and the memory cache.
     */
    public static void init(Context context) {

        if (diskCache == null) {
            File cacheDir = new File(context.getCacheDir(), "lanrivan");
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
            diskCache = new DiskBitmapCache(cacheDir);
        }

        if (requestQueue == null) {
            // diskCache is Volley's response cache here, so one DiskBitmapCache holds both network
            // responses and the bitmaps that subclasses store.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), null, diskCache);
        }

        if (imageCache == null) {
            imageCache = new FPImageCache();
        }

        if (imageLoader == null) {
            imageLoader = new ImageLoader(requestQueue, imageCache);
        }
    }

    /**
     * Pending requests are cancelled and the queue is stopped before the references are dropped;
     * the next init builds fresh objects.
     */
    public static void clear() {
        if (requestQueue != null) {
            requestQueue.cancelAll(new MatchAllFilter());
            requestQueue.stop();
            imageCache = null;
        }
        diskCache = null;
        imageLoader = null;
        requestQueue = null;
    }

    protected void updateScaleMatrix(int width) {

        // Skips a zero view width or a zero intrinsic width, either of which would make the factor
        // zero or infinite.
        if (width > 0 && getDrawable() != null && getDrawable().getIntrinsicWidth() > 0) {

            if (getScaleType() == ImageView.ScaleType.MATRIX) {
                Matrix imgMatrix = new Matrix();
                imgMatrix.set(getImageMatrix());

                // A view 1080 wide showing a drawable 540 wide gives a factor of 2; both axes
                // double from the top-left corner, so the height follows the aspect ratio rather
                // than the view's height.
                float factor = (float) width / (float) getDrawable().getIntrinsicWidth();
                imgMatrix.setScale(factor, factor, 0, 0);
                setImageMatrix(imgMatrix);
            }
        }

    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {

        int width = right - left;
        // The new width is known before the frame is applied, so the matrix is updated first.
        updateScaleMatrix(width);

        return super.setFrame(left, top, right, bottom);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable needs its own factor; before the first layout getWidth is 0, which
        // updateScaleMatrix ignores.
        updateScaleMatrix(getWidth());
    }

    public void loadUrl(String url) {
        loadUrl(url, android.R.color.transparent);
    }

    /**
     * Loads even when the configuration turns image downloads off.
     */
    public void forceLoadUrl(String url) {
        setDefaultImageResId(android.R.color.transparent);
        applyImageUrl(url);
    }

    public void loadUrl(String url, int placeholderResourceId) {

        if (ConfigurationStore.shouldDownloadImagesConfiguration()) {
            // The placeholder is set as the default in both branches, so it shows while the
            // request is pending.
            setDefaultImageResId(placeholderResourceId);
            applyImageUrl(url);
        } else {
            // image downloads are disabled, show the placeholder only
            setDefaultImageResId(placeholderResourceId);
            setImageResource(placeholderResourceId);
        }

    }

    private void applyImageUrl(String url) {
        // Cleared first, so a URL that resolves on retry is not retried again.
        pendingUrl = null;
        if (url != null) {
            String optimizedUrl = buildOptimizedUrl(url);
            if (optimizedUrl == null) {
                // url could not be optimized, wait for the next layout pass
                pendingUrl = url;
            } else {
                setImageUrl(optimizedUrl, getImageLoader(), true);
            }
        } else {
            // A null URL is passed on so the parent can clear the image.
            setImageUrl(null, getImageLoader(), true);
        }
    }

    /**
     * calls super.set image Url directly and doesn't apply any optimizations
     *
     */
    @Override
    public void setImageUrl(String url, ImageLoader imageLoader, boolean isInLayoutPass) {
        super.setImageUrl(url, imageLoader, isInLayoutPass);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        // The view has its size by now, so a URL that could not be sized before can be sized on
        // this pass.
        if (pendingUrl != null) {
            // url could not be optimized, wait for the next layout pass
            applyImageUrl(pendingUrl);
        }

    }

    /**
     * Returns null for a null URL or a zero side. A wrap_content side uses the screen size
     * instead, so a wrap_content width on a screen 1080 pixels wide asks for an image 1080 wide.
     */
    private String buildOptimizedUrl(String url) {

        if (url != null) {
            int width = getWidth();
            int height = getHeight();

            boolean wrapWidth = false;
            boolean wrapHeight = false;
            if (getLayoutParams() != null) {
                wrapWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
                wrapHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // If width or height are set to wrap_content, use the screen size instead.
            if (wrapWidth) {
                width = getResources().getDisplayMetrics().widthPixels;
            }

            if (wrapHeight) {
                height = getResources().getDisplayMetrics().heightPixels;
            }

            if (height != 0 && width != 0) {
                return ImageUtils.getOptimizedUrl(url, width, height);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Rebuilds the shared objects from the application context if clear has run since this view
     * was created.
     */
    private ImageLoader getImageLoader() {
        if (imageLoader == null) {
            init(getContext().getApplicationContext());
        }
        return imageLoader;
    }

    protected ImageLoader.ImageCache getImageCache() {
        if (imageCache == null) {
            init(getContext());
        }
        return imageCache;
    }

    protected DiskBitmapCache getDiskCache() {
        if (diskCache == null) {
            init(getContext());
        }
        return diskCache;
    }

    public static interface ImageListener {
        public void onCachedImageLoaded(Bitmap resultBitMap, String cacheKey, ImageLoader canBeNull);
    }

}
