// Stands in for the patched Volley's toolbox.Volley that the app was built with (stock mcxiaoke
// volley 1.0.19 lacks newRequestQueue(Context, HttpStack, Cache)). Replaces the jar's class of
// the same name; holds the members the app calls.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;

import java.io.File;

public class Volley {

    /** A started queue with a disk cache in the app's cache directory. */
    public static RequestQueue newRequestQueue(Context context) {
        return newRequestQueue(context, null, new DiskBasedCache(new File(context.getCacheDir(), "volley")));
    }

    /**
     * A started queue over the given cache; a null stack means plain HttpURLConnection
     * (HurlStack).
     */
    public static RequestQueue newRequestQueue(Context context, HttpStack stack, Cache cache) {
        if (stack == null) {
            stack = new HurlStack();
        }
        RequestQueue queue = new RequestQueue(cache, new BasicNetwork(stack));
        queue.start();
        return queue;
    }
}
