package com.global.foodpanda.android.data.models.checkout;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stores a record of a past order: its code, the vendor's id, name and logo URL, and the time it
 * was placed. Instances come either from the five-argument constructor or from a parcel, and the
 * fields can be read or changed through getters and setters. The parcel constructor and
 * writeToParcel share the order code, vendor id, vendor name, logo URL, ordered-at.
 */
public class LastOrder implements Parcelable {

    private String orderCode;
    private int vendorId;
    private String vendorName;
    private String logoUrl;
    /**
     * A long timestamp; the code sets no unit or time zone for it.
     */
    private long orderedAt;

    /**
     * The parameter order (code, name, logo, id, time) differs from the parcel order, so callers
     * must pass arguments by position as declared here.
     */
    public LastOrder(String orderCode, String vendorName, String logoUrl, int vendorId, long orderedAt) {
        this.orderCode = orderCode;
        this.vendorId = vendorId;
        this.logoUrl = logoUrl;
        this.vendorName = vendorName;
        this.orderedAt = orderedAt;
    }

    public LastOrder(Parcel in) {
        // Reads the fields in the same order that writeToParcel writes them.
        orderCode = in.readString();
        vendorId = in.readInt();
        vendorName = in.readString();
        logoUrl = in.readString();
        orderedAt = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderCode);
        dest.writeInt(vendorId);
        dest.writeString(vendorName);
        dest.writeString(logoUrl);
        dest.writeLong(orderedAt);
    }

    public static final Parcelable.Creator<LastOrder> CREATOR = new Parcelable.Creator<LastOrder>() {
        @Override
        public LastOrder createFromParcel(Parcel in) {
            return new LastOrder(in);
        }

        @Override
        public LastOrder[] newArray(int size) {
            return new LastOrder[size];
        }
    };

    public long getOrderedAt() {
        return orderedAt;
    }

    public void setOrderedAt(long orderedAt) {
        this.orderedAt = orderedAt;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }
}
