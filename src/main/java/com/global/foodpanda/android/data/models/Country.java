/*
 * Describes a country choice with its code, currency, brand, title, image and link, parsed by Gson
 * and parceled as six strings in a fixed order. Countries are identified by code in equals and
 * hashCode, sorted by title ignoring case, and shown by their title.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class Country implements Parcelable, Comparable<Country> {

    @SerializedName("code")
    private String code;
    @SerializedName("currency_code")
    private String currencyCode;
    @SerializedName("brand")
    private String brand;
    @SerializedName("title")
    private String title;
    /**
     * Image and url start as empty strings rather than null for countries built with the no-arg or
     * copy constructor; the Parcel and six-argument constructors overwrite them.
     */
    @SerializedName("image")
    private String imageUrl = "";
    @SerializedName("url")
    private String url = "";

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    public Country() {
    } // End constructor

    /**
     * Reads the six strings in the order writeToParcel writes them.
     */
    public Country(Parcel in) {
        code = in.readString();
        currencyCode = in.readString();
        brand = in.readString();
        title = in.readString();
        imageUrl = in.readString();
        url = in.readString();
    } // End constructor

    /**
     * Copies code, currency code, title, image URL and URL from the given country; a null argument
     * leaves the defaults, so code and title stay null.
     */
    public Country(Country country) {
        if (country != null) {
            code = country.getCode();
            currencyCode = country.getCurrencyCode();
            title = country.getTitle();
            imageUrl = country.getImageUrl();
            url = country.getUrl();
        }
    } // End constructor

    public Country(String code, String currencyCode, String brand, String title, String imageUrl, String url) {
        this.code = code;
        this.currencyCode = currencyCode;
        this.brand = brand;
        this.title = title;
        this.imageUrl = imageUrl;
        this.url = url;
    } // End constructor

    // GETTERS & SETTERS
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Compares titles upper-cased in the default locale; a null other country or a null other
     * title gives 0.
     */
    @Override
    public int compareTo(Country another) {
        int result = 0;
        if (another != null && another.title != null) {
            result = (title.toUpperCase(Locale.getDefault())).compareTo(another.title.toUpperCase(Locale.getDefault()));
        }
        return result;
    }

    @Override
    public String toString() {
        return title;
    }

    // PARCELABLE METHODS
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(currencyCode);
        dest.writeString(brand);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(url);
    }

    /**
     * Uses the code's hash when a code is set and the identity hash otherwise.
     */
    @Override
    public int hashCode() {
        return code != null ? code.hashCode() : super.hashCode();
    }

    /**
     * TextUtils.equals treats two null codes as equal and compares non-null codes by content.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Country && TextUtils.equals(code, ((Country) o).code);
    }
}
