/*
 * Holds a city's id, name, main areas and a top-city flag, parsed by Gson and passed around as a
 * Parcelable. Equality and hashing use only the id, and toString returns the name, which may be
 * null.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class City implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("main_areas")
    private ArrayList<Area> mainAreas;
    @SerializedName("is_top_city")
    private boolean topCity;

    public static final Creator<City> CREATOR = new Creator<City>() {
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        public City[] newArray(int size) {
            return new City[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Area> getMainAreas() {
        return mainAreas;
    }

    public void setMainAreas(ArrayList<Area> mainAreas) {
        this.mainAreas = mainAreas;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isTopCity() {
        return topCity;
    }

    public void setIsTopCity(boolean topCity) {
        this.topCity = topCity;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof City) {
            return id == ((City) o).id;
        } else {
            return super.equals(o);
        }
    }

    public City() {
    }

    public City(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // Main areas are read as a list with Area's class loader, pairing with writeList in
        // writeToParcel.
        mainAreas = in.readArrayList(Area.class.getClassLoader());
        // Byte 1 means top city, matching the 1 or 0 that writeToParcel writes.
        topCity = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeList(mainAreas);
        dest.writeByte((byte) (topCity ? 1 : 0));
    }
}
