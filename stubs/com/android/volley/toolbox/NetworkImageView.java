// Stands in for the patched Volley's toolbox.NetworkImageView that the app was built with (stock
// mcxiaoke volley 1.0.19 has no setImageUrl(String, ImageLoader, boolean) and no protected
// loadImageIfNecessary(boolean, boolean)). Replaces the jar's class of the same name: an
// ImageView that loads its URL through an ImageLoader once it knows its size, showing the default
// image until the bitmap arrives (and when there is no URL or it fails).
package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;

public class NetworkImageView extends ImageView {

    private String url;
    private int defaultImageId;
    private ImageLoader imageLoader;
    private ImageLoader.ImageContainer imageContainer;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the URL to show and the loader that fetches it (either may be null: the view then
     * shows its default image). isInLayoutPass tells whether this runs inside onLayout.
     */
    public void setImageUrl(String url, ImageLoader imageLoader, boolean isInLayoutPass) {
        this.url = url;
        this.imageLoader = imageLoader;
        loadImageIfNecessary(isInLayoutPass, false);
    }

    /** Resource shown while loading and when there is nothing to show. */
    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
    }

    /**
     * Starts loading the URL unless the view has no size yet or the same URL is already loaded
     * or loading; force loads it again in that last case.
     */
    protected void loadImageIfNecessary(final boolean isInLayoutPass, boolean force) {
        int width = getWidth();
        int height = getHeight();
        boolean wrapWidth = false;
        boolean wrapHeight = false;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            wrapWidth = params.width == ViewGroup.LayoutParams.WRAP_CONTENT;
            wrapHeight = params.height == ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) {
            // not measured yet: onLayout comes back here
            return;
        }

        if (TextUtils.isEmpty(url) || imageLoader == null) {
            cancelLoad();
            showDefaultImage();
            return;
        }

        if (imageContainer != null && imageContainer.getRequestUrl() != null) {
            if (imageContainer.getRequestUrl().equals(url) && !force) {
                return;
            }
            cancelLoad();
            showDefaultImage();
        }

        // A wrap_content side asks for the full size on that side (0 = no limit).
        int maxWidth = wrapWidth ? 0 : width;
        int maxHeight = wrapHeight ? 0 : height;

        imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                if (isImmediate && isInLayoutPass) {
                    // setting a drawable inside onLayout would ask for another layout: do it next
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(response, false);
                        }
                    });
                    return;
                }
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else if (defaultImageId != 0) {
                    setImageResource(defaultImageId);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDefaultImage();
            }
        }, maxWidth, maxHeight, getScaleType());
    }

    private void cancelLoad() {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
    }

    private void showDefaultImage() {
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelLoad();
        setImageBitmap(null);
        super.onDetachedFromWindow();
    }
}
