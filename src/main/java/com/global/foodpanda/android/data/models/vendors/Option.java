/*
 * Holds one priced option parsed from JSON by Gson and passed between Android components as a
 * Parcelable. Identity rests on mId alone, so equals and hashCode agree, and two options with the
 * same id but different names or prices count as equal. The display price is formatted from mPrice
 * on first request and cached, and that cached string is parceled too. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.global.foodpanda.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.global.foodpanda.android.utils.Utils;
import com.google.gson.annotations.SerializedName;

public class Option implements Parcelable {

    @SerializedName("id")
    public int mId;
    @SerializedName("name")
    public String mName;
    @SerializedName("price")
    public double mPrice = -1.0D;
    /**
     * Has no SerializedName, so only getPriceFormatted or unparceling fills it.
     */
    public String mPriceFormatted;
    @SerializedName("description")
    public String mDescription;
    @SerializedName("price_before_discount")
    protected double mPriceBeforeDiscount;

    public int getId() {
        return this.mId;
    }

    public void setId(int id) {
        mId = id;
    }

    @Override public String toString() {
        return mName;
    }

    public String getTitle() {
        return mName;
    }

    public void setTitle(String name) {
        this.mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public double getPrice() {
        return mPrice;
    }

    public void setPrice(double price) {
        this.mPrice = price;
    }

    public String getPriceFormatted() {
        // Formatting happens once; a later setPrice does not clear this string, so the returned
        // text keeps the first formatted price.
        if (mPriceFormatted == null) {
            mPriceFormatted = Utils.formatCurrency(mPrice);
        }
        return mPriceFormatted;
    }

    @Override public int hashCode() {
        return mId;
    }

    public double getPriceBeforeDiscount() {
        return mPriceBeforeDiscount;
    }

    public void setPriceBeforeDiscount(double priceBeforeDiscount) {
        this.mPriceBeforeDiscount = priceBeforeDiscount;
    }

    @Override public boolean equals(Object o) {
        return o instanceof Option && mId == ((Option) o).mId;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mId);
        dest.writeString(this.mName);
        dest.writeDouble(this.mPrice);
        dest.writeString(this.mPriceFormatted);
        dest.writeString(this.mDescription);
        dest.writeDouble(this.mPriceBeforeDiscount);
    }

    public Option() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote: int, string, double, string, string, double.
     * Reordering either side shifts every later value.
     */
    public Option(Parcel in) {
        this.mId = in.readInt();
        this.mName = in.readString();
        this.mPrice = in.readDouble();
        this.mPriceFormatted = in.readString();
        this.mDescription = in.readString();
        this.mPriceBeforeDiscount = in.readDouble();
    }

    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
        @Override public Option createFromParcel(Parcel source) {
            return new Option(source);
        }

        @Override public Option[] newArray(int size) {
            return new Option[size];
        }
    };
}
