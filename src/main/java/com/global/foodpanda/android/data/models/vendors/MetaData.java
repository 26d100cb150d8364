/*
 * Keeps a vendor's current state as the server sends it: four flags, the schedule text, a time
 * zone id and a list of LocalEvent objects. The values are only stored and handed out; nothing
 * here recomputes whether the vendor is open, so isOpened reflects the server's answer. Parcel
 * support writes the flags as bytes before the strings and the event list, and the Parcel
 * constructor reads them back in the same order.
 */
package com.global.foodpanda.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.global.foodpanda.android.data.models.events.LocalEvent;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The changing state of a vendor for the selected area: open or not, discounts, the expedition
 * types it offers, its opening hours text, its time zone and its current events.
 */
public class MetaData implements Parcelable {

    @SerializedName("is_opened")
    private boolean opened;
    @SerializedName("has_discounts")
    private boolean discounts;
    @SerializedName("is_delivery_available")
    private boolean deliveryAvailable;
    @SerializedName("is_pickup_available")
    private boolean pickupAvailable;
    @SerializedName("schedule")
    private String schedule;
    @SerializedName("timezone")
    private String timeZone;
    @SerializedName("events")
    private ArrayList<LocalEvent> events;

    public MetaData() {
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean hasDiscounts() {
        return discounts;
    }

    public boolean isDeliveryAvailable() {
        return deliveryAvailable;
    }

    public boolean isPickupAvailable() {
        return pickupAvailable;
    }

    public String getSchedule() {
        return schedule;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public ArrayList<LocalEvent> getEvents() {
        return events;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes out as one byte, 1 for true and 0 for false. The reader treats only 1
        // as true and reads the flags in this same order.
        dest.writeByte(opened ? (byte) 1 : (byte) 0);
        dest.writeByte(discounts ? (byte) 1 : (byte) 0);
        dest.writeByte(deliveryAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(pickupAvailable ? (byte) 1 : (byte) 0);
        dest.writeString(schedule);
        dest.writeString(timeZone);
        dest.writeList(events);
    }

    public MetaData(Parcel in) {
        opened = in.readByte() == 1;
        discounts = in.readByte() == 1;
        deliveryAvailable = in.readByte() == 1;
        pickupAvailable = in.readByte() == 1;
        schedule = in.readString();
        timeZone = in.readString();
        // The list was written with writeList, so each LocalEvent is rebuilt with its class
        // loader; a null list is read back as null.
        events = in.readArrayList(LocalEvent.class.getClassLoader());
    }

    public static final Parcelable.Creator<MetaData> CREATOR = new Parcelable.Creator<MetaData>() {
        @Override
        public MetaData createFromParcel(Parcel source) {
            return new MetaData(source);
        }

        @Override
        public MetaData[] newArray(int size) {
            return new MetaData[size];
        }
    };
}
