/*
 * Pairs a vendor id with that vendor's MetaData as one entry of a metadata response, so callers
 * can match the state to a vendor by id. Both values travel together in a Parcel.
 */
package com.global.foodpanda.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The metadata of one vendor, as the metadata endpoints return it: the vendor id and its
 * MetaData.
 */
public class MetaDataParent implements Parcelable {

    @SerializedName("vendor_id")
    private int vendorId;
    @SerializedName("metadata")
    private MetaData metaData;

    public MetaDataParent() {
    }

    public int getVendorId() {
        return vendorId;
    }

    public MetaData getMetaData() {
        return metaData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vendorId);
        // writeParcelable stores the MetaData together with its class name, so the reader passes
        // MetaData's class loader; a null metaData is written and read back as null.
        dest.writeParcelable(metaData, flags);
    }

    public MetaDataParent(Parcel in) {
        vendorId = in.readInt();
        metaData = in.readParcelable(MetaData.class.getClassLoader());
    }

    public static final Parcelable.Creator<MetaDataParent> CREATOR = new Parcelable.Creator<MetaDataParent>() {
        @Override
        public MetaDataParent createFromParcel(Parcel source) {
            return new MetaDataParent(source);
        }

        @Override
        public MetaDataParent[] newArray(int size) {
            return new MetaDataParent[size];
        }
    };
}
