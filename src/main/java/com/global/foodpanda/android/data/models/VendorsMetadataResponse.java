/*
 * Holds a vendor listing response with metadata entries: returned and available counts, local
 * events, metadata items and an optional banner. Gson fills it, and it passes between components
 * as a Parcelable. Each list is written after a presence byte, so a null list comes back as null
 * rather than as an empty list. The parcel constructor must read in the order writeToParcel
 * writes: two counts, events, metadata entries, banner. Apart from an events setter, only getters
 * exist, so instances come from Gson or from a parcel.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.global.foodpanda.android.data.models.events.LocalEvent;
import com.global.foodpanda.android.data.models.vendors.Banner;
import com.global.foodpanda.android.data.models.vendors.MetaDataParent;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VendorsMetadataResponse implements Parcelable {

    @SerializedName("returned_count")
    private int returnedCount;

    @SerializedName("available_count")
    private int availableCount;

    @SerializedName("events")
    private ArrayList<LocalEvent> events;

    @SerializedName("items")
    private ArrayList<MetaDataParent> metaDatas;

    @SerializedName("banner")
    private Banner banner;

    public ArrayList<MetaDataParent> getMetaDatas() {
        return metaDatas;
    }

    public void setEvents(final ArrayList<LocalEvent> events) {
        this.events = events;
    }

    public ArrayList<LocalEvent> getEvents() {
        return events;
    }

    public int getAvailableCount() {
        return availableCount;
    }

    public int getReturnedCount() {
        return returnedCount;
    }

    public Banner getBanner() {
        return banner;
    }

    protected VendorsMetadataResponse(Parcel in) {
        returnedCount = in.readInt();
        availableCount = in.readInt();
        // A byte of 1 means a list follows. Any other byte leaves the list null, mirroring the
        // flag that writeToParcel emits.
        if (in.readByte() == 0x01) {
            events = new ArrayList<LocalEvent>();
            in.readList(events, LocalEvent.class.getClassLoader());
        } else {
            events = null;
        }
        if (in.readByte() == 0x01) {
            metaDatas = new ArrayList<MetaDataParent>();
            in.readList(metaDatas, Vendor.class.getClassLoader());
        } else {
            metaDatas = null;
        }
        // readParcelable pairs with writeParcelable, which also records a null banner, so the
        // banner needs no presence byte.
        banner = in.readParcelable(Banner.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(returnedCount);
        dest.writeInt(availableCount);
        // Writes 0 for a null list, or 1 followed by the list. The flag lets the reader tell a
        // missing list from an empty one.
        if (events == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(events);
        }
        if (metaDatas == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(metaDatas);
        }
        dest.writeParcelable(banner, flags);
    }

    /**
     * Android uses this to rebuild instances from a parcel. Both overrides call the parcel
     * constructor or allocate an array directly.
     */
    public static final Creator<VendorsMetadataResponse> CREATOR = new Creator<VendorsMetadataResponse>() {
        @Override
        public VendorsMetadataResponse createFromParcel(Parcel in) {
            return new VendorsMetadataResponse(in);
        }

        @Override
        public VendorsMetadataResponse[] newArray(int size) {
            return new VendorsMetadataResponse[size];
        }
    };
}
