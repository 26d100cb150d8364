package com.global.foodpanda.android.custom.images;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.global.foodpanda.android.utils.FPLog;

public class FPImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {


	// Get max available VM memory, exceeding this amount will throw an OutOfMemory exception.
	// Use 1/8th of the available memory for this memory cache.
	private final static int maxMemoryKb = (int) ((Runtime.getRuntime().maxMemory()) / (1024));
	private final static int cacheSizeKb = maxMemoryKb / 8;

	private final String logTag = "FPImageCache";

	public FPImageCache() {
		super(cacheSizeKb);
	}

	@Override
	protected int sizeOf(String url, Bitmap bitmap) {
		// Size in KB to match the cache capacity unit; bitmaps under 1 KB count as 0.
		return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		FPLog.v(logTag, "Retrieved item from Mem Cache " + url);
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		FPLog.v(logTag, "Added item to Mem Cache " + url);
		put(url, bitmap);
	}


}
