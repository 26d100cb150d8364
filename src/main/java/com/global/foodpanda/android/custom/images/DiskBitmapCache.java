/*
 * Stores bitmaps in Volley's disk-based cache as PNG bytes inside a cache entry, and decodes those
 * bytes back into a bitmap on read. Entries written with the two-argument putBitmap get the
 * default hard and soft lifetimes, and callers can pass their own instead.
 */
package com.global.foodpanda.android.custom.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class DiskBitmapCache extends DiskBasedCache {

	/**
	 * Seven days in milliseconds; the product, 604,800,000, still fits in an int before it is
	 * widened to long.
	 */
	private static long defaultTtl = 7 * 24 * 60 * 60 * 1000;
	/**
	 * One hour in milliseconds, used as the soft expiry.
	 */
	private static long defaultSoftTtl = 1 * 60 * 60 * 1000;

	public DiskBitmapCache(File rootDirectory, int maxCacheSizeInBytes) {
		super(rootDirectory, maxCacheSizeInBytes);
	}

	public DiskBitmapCache(File rootDirectory) {
		super(rootDirectory);
	}

	/**
	 * Returns null when the key is absent, the entry holds no data, or decoding throws an
	 * exception.
	 */
	public Bitmap getBitmap(String key) {

		final Cache.Entry requestedItem = get(key);
		Bitmap bitmap = null;

		try {
			if (requestedItem != null && requestedItem.data != null) {
				bitmap = BitmapFactory.decodeByteArray(requestedItem.data, 0, requestedItem.data.length);
			}
		}
		catch (Exception e) {

		}

		return bitmap;

	}

	public void putBitmap(String key, Bitmap bitmap, long ttl, long softTtl) {
		if (bitmap != null) {
			final Cache.Entry entry = new Cache.Entry();
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			entry.data = stream.toByteArray();
			try {
				stream.close();
			} catch (IOException e) {
			}
			// The arguments are durations but the entry stores absolute times, so the current time
			// is added; a 7-day ttl expires seven days after this write.
			entry.ttl = System.currentTimeMillis() + ttl;
			entry.softTtl = System.currentTimeMillis() + softTtl;

			put(key, entry);
		}
	}

	public void putBitmap(String key, Bitmap bitmap) {
		putBitmap(key, bitmap, defaultTtl, defaultSoftTtl);
	}

}
