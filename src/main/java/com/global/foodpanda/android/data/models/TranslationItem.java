/*
 * Holds one label key and its translated text from the backend. Gson fills it, and it also travels
 * as a Parcelable. Equality and hashing rest on the key alone, so a hashed collection keeps one
 * item per key whatever the translations say.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A translated label as returned by the backend.
 */
public class TranslationItem implements Parcelable {
    /**
     * label key
     */
    @SerializedName("label_key")
    private String key;

    /**
     * key value
     */
    @SerializedName("translation")
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public TranslationItem() {
    }

    public int hashCode() {
        // Uses the key's hash, falling back to the identity hash while the key is null. This stays
        // consistent with equals.
        return key == null ? super.hashCode() : key.hashCode();
    }

    @Override
    public boolean equals(Object another) {
        // Two items are equal when both are TranslationItems, this key is non-null and the keys
        // match. The translated value is ignored. In every other case only the same instance is
        // equal.
        return another instanceof TranslationItem && key != null ? this.key.equals(((TranslationItem) another).key) : super.equals(another);
    }

    /**
     * Reads the key first and then the value, which is the order writeToParcel uses.
     */
    public TranslationItem(Parcel parcel) {
        key = parcel.readString();
        value = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(key);
        parcel.writeString(value);
    }

    /**
     * Android uses this to rebuild instances from a parcel. Both overrides delegate to the helper
     * methods declared inside it.
     */
    public static final Creator<TranslationItem> CREATOR = new Creator<TranslationItem>() {
        public TranslationItem readTranslationItem(Parcel parcel) {
            return new TranslationItem(parcel);
        }

        public TranslationItem[] newTranslationItemArray(int i) {
            return new TranslationItem[i];
        }

        @Override
        public TranslationItem createFromParcel(Parcel parcel) {
            return readTranslationItem(parcel);
        }

        @Override
        public TranslationItem[] newArray(int i) {
            return newTranslationItemArray(i);
        }
    };
}
