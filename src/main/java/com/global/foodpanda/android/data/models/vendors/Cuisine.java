/*
 * Carries a cuisine's numeric id and name from the JSON keys in the annotations and across Android
 * parcels. toString returns the name, so anything that prints the object shows the cuisine name.
 */
package com.global.foodpanda.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A cuisine a vendor offers; the name is what filters and labels show.
 */
public class Cuisine implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public Cuisine() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the id and then the name, so this write order must stay
        // matched with it.
        dest.writeInt(id);
        dest.writeString(name);
    }

    public Cuisine(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public static final Parcelable.Creator<Cuisine> CREATOR = new Parcelable.Creator<Cuisine>() {
        @Override
        public Cuisine createFromParcel(Parcel source) {
            return new Cuisine(source);
        }

        @Override
        public Cuisine[] newArray(int size) {
            return new Cuisine[size];
        }
    };
}
