/*
 * Gson fills type and message from the JSON through the no-argument constructor, and the
 * Parcelable side carries the action between components: writeToParcel writes type then message,
 * and the Parcel constructor reads them back in that same order, so the two must change together.
 */
package com.global.foodpanda.android.data.models.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One action of a local event; an action of type "message" carries a text to show the user.
 */
public class EventAction implements Parcelable {

    private static final String TYPE_MESSAGE = "message";

    @SerializedName("type")
    private String type;
    @SerializedName("message")
    private String message;

    public EventAction() {
    }

    public boolean isMessage() {
        // The compare ignores case, so "Message" also counts; a null type gives false, because
        // equalsIgnoreCase returns false for a null argument.
        return TYPE_MESSAGE.equalsIgnoreCase(type);
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so an action without a message still round-trips.
        dest.writeString(type);
        dest.writeString(message);
    }

    public EventAction(Parcel in) {
        type = in.readString();
        message = in.readString();
    }

    public static final Parcelable.Creator<EventAction> CREATOR = new Parcelable.Creator<EventAction>() {
        @Override
        public EventAction createFromParcel(Parcel source) {
            return new EventAction(source);
        }

        @Override
        public EventAction[] newArray(int size) {
            return new EventAction[size];
        }
    };
}
