package com.global.foodpanda.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A food characteristic of a vendor (e.g. "Halal"), also used as a quick filter. Local filters
 * are built from an id alone and have no name; equality is by id only.
 */
public class FoodCharacteristic implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    /**
     * Builds a local filter; its name stays null.
     */
    public FoodCharacteristic(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, so sets and maps find a local filter
        // under the server's entry.
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // The name is ignored, so a nameless local filter equals the server's named one with that
        // id.
        return o instanceof FoodCharacteristic && id == ((FoodCharacteristic) o).id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    public FoodCharacteristic(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public static final Parcelable.Creator<FoodCharacteristic> CREATOR = new Parcelable.Creator<FoodCharacteristic>() {
        @Override
        public FoodCharacteristic createFromParcel(Parcel source) {
            return new FoodCharacteristic(source);
        }

        @Override
        public FoodCharacteristic[] newArray(int size) {
            return new FoodCharacteristic[size];
        }
    };
}
