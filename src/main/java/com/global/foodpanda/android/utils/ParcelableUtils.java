package com.global.foodpanda.android.utils;

import android.os.Parcel;
import android.support.v4.util.SparseArrayCompat;

/**
 * Parcel helpers for types Parcel has no method of its own for.
 */
public class ParcelableUtils {

    /**
     * Reads what writeSparseArray wrote: the size, then each key followed by its value. A size
     * below zero (written for a null array) gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> SparseArrayCompat<T> readSparseArray(Parcel in, ClassLoader loader) {
        int size = in.readInt();
        // -1 marks a null array. A size of 0 reads back as an empty array, not null.
        if (size < 0) {
            return null;
        }
        SparseArrayCompat<T> array = new SparseArrayCompat<>(size);
        for (int i = 0; i < size; i++) {
            int key = in.readInt();
            // Reads must mirror the writes exactly in count and order; otherwise everything after
            // this in the parcel is misread. loader is used to create Parcelable values.
            T value = (T) in.readValue(loader);
            array.put(key, value);
        }
        return array;
    }

    /**
     * Writes the size (-1 for null), then each key and its value in key order. Values go through
     * Parcel.writeValue, so they must be of a type it supports (Integer, Double, String...).
     */
    public static <T> void writeSparseArray(Parcel dest, SparseArrayCompat<T> array) {
        if (array == null) {
            dest.writeInt(-1);
            return;
        }
        int size = array.size();
        dest.writeInt(size);
        // keyAt and valueAt go in ascending key order, so each put on the read side appends.
        for (int i = 0; i < size; i++) {
            dest.writeInt(array.keyAt(i));
            dest.writeValue(array.valueAt(i));
        }
    }
}
