/*
 * Base for image views that transform each downloaded bitmap and cache the result under its own
 * key: the URL prefixed with TAG and an underscore. setImageUrl looks that key up first in the
 * memory cache, then on disk in a background task, and only when both miss does it hand the plain
 * URL to the normal network load. A network bitmap arriving in setImageBitmap passes through
 * changeBitmap, then is stored in memory and, in the background, on disk with the expiry of the
 * original image's disk entry. The cacheKey field ties asynchronous results back to the URL
 * currently requested.
 */
package com.global.foodpanda.android.custom.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.Cache;
import com.android.volley.toolbox.ImageLoader;

public abstract class FPChangedImageView extends FPImageView implements FPImageView.ImageListener {

	public static final String TAG = "FPChangedImageView";

	/**
	 * A null URL becomes an empty string; for example, "a.png" maps to "FPChangedImageView_a.png".
	 */
	private static String buildOptimizedUrl(String url) {

		url = url == null ? "" : url;
		return TAG + "_" + url;
	}

	/**
	 * Drops TAG and the underscore after it, which undoes buildOptimizedUrl; keys without the
	 * prefix come back unchanged.
	 */
	private static String stripCachePrefix(final String cacheKey) {

		if (cacheKey != null && cacheKey.startsWith(FPChangedImageView.TAG)) {
			int length = FPChangedImageView.TAG.length();
			String tmpUrl = cacheKey.substring(length + 1);
			return tmpUrl;
		} else {
			return cacheKey;
		}

	}

	/**
	 * Set to true once a cached bitmap has been shown, so that layout passes no longer start a
	 * load.
	 */
	private boolean fromCache = false;
	private String cacheKey;

	public FPChangedImageView(Context context) {
		this(context, null);
	}

	public FPChangedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FPChangedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader, boolean isInLayoutPass) {

		// The key is stored before the lookup, so callbacks that arrive later for an earlier URL
		// can be recognised and ignored.
		this.cacheKey = buildOptimizedUrl(url);

		if (url != null) {
			getCachedImage(cacheKey, this, imageLoader);
		} else {
			// A null URL skips both caches and goes straight to the parent.
			super.setImageUrl(url, imageLoader, false);
		}

	}

	@Override
	public void setImageBitmap(Bitmap bm) {

		if (bm != null) {

			try {
				// The changed bitmap replaces bm, so the caches and the view all get the
				// transformed version.
				bm = changeBitmap(bm);
			} catch (Exception e) {
				// show original bitmap if changing fails
				super.setImageBitmap(bm);
				return;
			} catch (OutOfMemoryError e) {
				// show original bitmap if we run out of memory
				super.setImageBitmap(bm);
				return;
			}

			try {
				// If changeBitmap returned null, nothing is cached and null is shown.
				if (bm != null) {
					saveImageToCache(cacheKey, bm);
				}
			} catch (Exception e) {
				// do not save image if saving fails
			} catch (OutOfMemoryError e) {
				// do not save image if we run out of memory
			}

		}

		super.setImageBitmap(bm);

	}

	protected abstract Bitmap changeBitmap(final Bitmap bitmap);

	@Override
	protected void loadImageIfNecessary(boolean isInLayoutPass, boolean force) {
		// Without this check, the parent would ask the loader for the URL again on each layout
		// after a cached bitmap was already shown.
		if (isInLayoutPass && fromCache) {
			// do nothing when in layout pass and from cache
		} else {
			super.loadImageIfNecessary(isInLayoutPass, force);
		}
	}

	@Override
	public void onCachedImageLoaded(Bitmap resultBitMap, String cacheKey, ImageLoader canBeNull) {

		// A result for any other key is stale, because the view has since been given another URL,
		// so it is dropped.
		if (TextUtils.equals(this.cacheKey, cacheKey)) {

			if (resultBitMap != null) {
				fromCache = true;
				// Calls the parent directly so the cached bitmap, which is already changed, is not
				// changed or saved a second time.
				super.setImageBitmap(resultBitMap);
			} else {
				String tmpUrl = stripCachePrefix(cacheKey);
				// On a miss, the unprefixed URL goes through the parent's normal load, and its
				// bitmap then comes back through setImageBitmap.
				super.setImageUrl(tmpUrl, canBeNull, false);
			}
		}

	}

	/**
	 * Reads the prefixed key from disk in doInBackground; onPostExecute then delivers the result
	 * on the UI thread.
	 */
	class DiskCacheLoadTask extends AsyncTask<Void, Void, Bitmap> {

		private final String key;
		private final ImageListener listener;
		private final ImageLoader loader;

		public DiskCacheLoadTask(final String cacheKey, final ImageListener listener, final ImageLoader loader) {
			this.key = cacheKey;
			this.listener = listener;
			this.loader = loader;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return loadBitmapFromDisk(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			deliverBitmap(result);
		}

		protected Bitmap loadBitmapFromDisk(Void... arg0) {
			Bitmap bitmap = null;
			try {
				bitmap = getDiskCache().getBitmap(key);
			} catch (OutOfMemoryError e) {
				// return without bitmap
			}

			return bitmap;
		}

		protected void deliverBitmap(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				// A disk hit is copied into the memory cache, so the next lookup does not touch
				// the disk.
				getImageCache().putBitmap(key, result);
			}
			listener.onCachedImageLoaded(result, key, loader);
		}
	}

	class DiskCacheSaveTask extends AsyncTask<Void, Void, Void> {

		private final String key;
		private final Bitmap bitmap;

		public DiskCacheSaveTask(final String cacheKey, final Bitmap bitmapToCache) {
			this.key = cacheKey;
			this.bitmap = bitmapToCache;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return persistBitmapToDisk(params);
		}

		protected Void persistBitmapToDisk(Void... arg0) {

			try {
				if (getDiskCache() != null) {

					// Volley stores the original response under the plain URL, and that entry
					// supplies the expiry.
					String cacheKey = stripCachePrefix(key);

					// reuse the expiry of the original image's disk entry
					Cache.Entry entry = getDiskCache().get(cacheKey);
					if (entry != null) {
						long now = System.currentTimeMillis();
						// The stored ttl and softTtl are absolute times, so subtracting now turns
						// them back into durations for putBitmap to add again; an entry with ttl =
						// now + 3600000 is written with 3600000.
						getDiskCache().putBitmap(key, bitmap, entry.ttl - now, entry.softTtl - now);
					}
				}
			} catch (NegativeArraySizeException e) {
				// do not save if failed
			}

			return null;
		}

	}

	/**
	 * A memory hit calls the listener at once; a miss starts the disk task. A null key or listener
	 * does nothing.
	 */
	protected void getCachedImage(final String cacheKey, final ImageListener listener, final ImageLoader loader) {

		if (cacheKey != null && listener != null) {

			Bitmap bitmapFromCache = getImageCache().getBitmap(cacheKey);
			if (bitmapFromCache != null) {
				listener.onCachedImageLoaded(bitmapFromCache, cacheKey, loader);
				return;
			}

			new DiskCacheLoadTask(cacheKey, listener, loader).execute();
		}

	}

	protected void saveImageToCache(final String cacheKey, final Bitmap bitmap) {

		if (cacheKey != null && bitmap != null) {

			// The memory write happens at once, so an immediate second lookup hits; the disk write
			// runs in the background.
			getImageCache().putBitmap(cacheKey, bitmap);
			new DiskCacheSaveTask(cacheKey, bitmap).execute();

		}

	}

}
