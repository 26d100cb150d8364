/*
 * Loads Roboto typefaces from the app's assets by integer code and keeps them in a shared map, so
 * each font file is read at most once per code.
 */
package com.global.foodpanda.android.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceFactory {
	public static final int INT_ROBOTO_REGULAR = 0;
	public static final int INT_ROBOTO_BOLD = 1;
	public static final int INT_ROBOTO_LIGHT = 2;
	public static final int INT_ROBOTO_MEDIUM = 3;
	public static final int INT_ROBOTO_THIN = 4;
	public static final HashMap<Integer, Typeface> cache = new HashMap<Integer, Typeface>();

	/**
	 * An unknown code stores and returns null; a failed asset load returns null without caching,
	 * so the next call tries again. Each lookup and insert runs under the cache lock.
	 */
	public static Typeface getFont (Context context, int typeCode) {
		int key = typeCode;
		synchronized (cache) {
			if (!cache.containsKey(key)) {
				try {
					Typeface typeFace = null;
					if (typeCode == INT_ROBOTO_REGULAR) {
						typeFace = Typeface.createFromAsset(context.getAssets(),
								"fonts/Roboto-Regular.ttf");
					} else if (typeCode == INT_ROBOTO_BOLD) {
						typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
					} else if (typeCode == INT_ROBOTO_LIGHT) {
						typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
					} else if (typeCode == INT_ROBOTO_MEDIUM) {
						typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
					} else if (typeCode == INT_ROBOTO_THIN) {
						typeFace = Typeface.createFromAsset(context.getAssets(),
								"fonts/Roboto-Thin.ttf");
					}
					cache.put(key, typeFace);
				} catch (Exception e) {
					return null;
				}
			}
			return cache.get(key);
		}
	}
}
