package com.global.foodpanda.android.utils;

import android.text.TextUtils;

import com.global.foodpanda.android.utils.serverUtils.APIUrls;

/**
 * Image URL helpers.
 */
public class ImageUtils {

    /**
     * Asks the image server for a copy scaled to the view: adds the width and height in pixels as
     * query parameters, e.g. "http://x/a.jpg" with 300 x 200 gives "http://x/a.jpg?width=300&height=200".
     * An empty URL or a size that is not positive leaves the URL as it is.
     */
    public static String getOptimizedUrl(String url, int width, int height) {
        if (TextUtils.isEmpty(url) || width <= 0 || height <= 0) {
            return url;
        }
        // Width is added before height, which fixes the order the two parameters appear in the
        // URL.
        url = APIUrls.addParam(url, "width=" + width);
        url = APIUrls.addParam(url, "height=" + height);
        return url;
    }
}
