/*
 * Gson fills the action list from the JSON, and the event travels between components as a
 * Parcelable. writeList stores the list and readArrayList restores it, each EventAction being
 * rebuilt through its own parcel support.
 */
package com.global.foodpanda.android.data.models.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * An event the backend attaches to an area or a vendor (e.g. bad weather), with its actions.
 */
public class LocalEvent implements Parcelable {

    @SerializedName("actions")
    private ArrayList<EventAction> actions;

    public LocalEvent() {
    }

    public ArrayList<EventAction> getActions() {
        return actions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(actions);
    }

    public LocalEvent(Parcel in) {
        // The EventAction class loader is passed so the list items can be found when unparcelling;
        // a list written as null is read back as null, not as an empty list.
        actions = in.readArrayList(EventAction.class.getClassLoader());
    }

    public static final Parcelable.Creator<LocalEvent> CREATOR = new Parcelable.Creator<LocalEvent>() {
        @Override
        public LocalEvent createFromParcel(Parcel source) {
            return new LocalEvent(source);
        }

        @Override
        public LocalEvent[] newArray(int size) {
            return new LocalEvent[size];
        }
    };
}
