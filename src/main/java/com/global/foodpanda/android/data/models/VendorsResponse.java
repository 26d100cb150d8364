/*
 * Holds a vendor listing response: returned and available counts, local events, vendors and an
 * optional banner. Gson fills it, setters can change it, and it passes between components as a
 * Parcelable. Each list is preceded by a presence byte, so null and empty lists stay distinct
 * across a parcel. The parcel constructor must read in the order writeToParcel writes: two counts,
 * events, vendors, banner. Events go first even though the vendor field is declared earlier, so
 * both sides have to be changed together.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.global.foodpanda.android.data.models.events.LocalEvent;
import com.global.foodpanda.android.data.models.vendors.Banner;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VendorsResponse implements Parcelable {

    @SerializedName("returned_count")
    private int returnedCount;

    @SerializedName("available_count")
    private int availableCount;

    @SerializedName("items")
    private ArrayList<Vendor> vendors;

    @SerializedName("events")
    private ArrayList<LocalEvent> events;

    @SerializedName("banner")
    private Banner banner;

    public ArrayList<Vendor> getVendors() {
        return vendors;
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

    public void setEvents(final ArrayList<LocalEvent> events) {
        this.events = events;
    }

    public void setAvailableCount(final int availableCount) {
        this.availableCount = availableCount;
    }

    public void setReturnedCount(final int returnedCount) {
        this.returnedCount = returnedCount;
    }

    public void setVendors(final ArrayList<Vendor> vendors) {
        this.vendors = vendors;
    }

    public VendorsResponse() {
        // Starting with an empty vendor list means an instance built this way returns a list, not
        // null, until setVendors or Gson replaces it.
        vendors = new ArrayList<>();
    }

    public Banner getBanner() {
        return banner;
    }

    public void setBanner(final Banner banner) {
        this.banner = banner;
    }

    protected VendorsResponse(Parcel in) {
        returnedCount = in.readInt();
        availableCount = in.readInt();
        // A byte of 1 means a list follows. Any other byte leaves the field null, so a parcel
        // written with no vendors restores vendors as null, not as the empty list the public
        // constructor would give.
        if (in.readByte() == 0x01) {
            events = new ArrayList<LocalEvent>();
            in.readList(events, LocalEvent.class.getClassLoader());
        } else {
            events = null;
        }
        if (in.readByte() == 0x01) {
            vendors = new ArrayList<Vendor>();
            in.readList(vendors, Vendor.class.getClassLoader());
        } else {
            vendors = null;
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
        // Writes 0 for a null list, or 1 followed by the list. The vendors block below uses the
        // same scheme, and the parcel constructor reads both in this order.
        if (events == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(events);
        }
        if (vendors == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(vendors);
        }
        dest.writeParcelable(banner, flags);
    }

    /**
     * Android uses this to rebuild instances from a parcel. Both overrides call the parcel
     * constructor or allocate an array directly.
     */
    public static final Creator<VendorsResponse> CREATOR = new Creator<VendorsResponse>() {
        @Override
        public VendorsResponse createFromParcel(Parcel in) {
            return new VendorsResponse(in);
        }

        @Override
        public VendorsResponse[] newArray(int size) {
            return new VendorsResponse[size];
        }
    };
}
