/*
 * Carries two version numbers, one for reloading location data and one for a full reload. Gson
 * reads them from location_reload_version and full_reload_version, and they pass between
 * components as a Parcelable, so the two ints travel through a parcel in a fixed order.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Represents data holding information necessary to trigger a reload of configurations in app.
 */
public class ReloadConfiguration implements Parcelable {

    @SerializedName("location_reload_version")
    private int locationReloadVersion;

    @SerializedName("full_reload_version")
    private int fullReloadVersion;

    /**
     * Reads the location version first and the full version second, mirroring writeToParcel.
     * Swapping the reads would silently exchange the two numbers.
     */
    public ReloadConfiguration(Parcel parcel) {
        locationReloadVersion = parcel.readInt();
        fullReloadVersion = parcel.readInt();
    }

    public int getLocationReloadVersion() {
        return locationReloadVersion;
    }

    public int getFullReloadVersion() {
        return fullReloadVersion;
    }

    public void setLocationReloadVersion(int locationReloadVersion) {
        this.locationReloadVersion = locationReloadVersion;
    }

    public void setFullReloadVersion(int fullReloadVersion) {
        this.fullReloadVersion = fullReloadVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The parcel holds only these two ints. A new field has to be added here and in the parcel
        // constructor at the same position.
        parcel.writeInt(locationReloadVersion);
        parcel.writeInt(fullReloadVersion);
    }

    /**
     * Android uses this to rebuild instances from a parcel. Both overrides delegate to the helper
     * methods declared inside it.
     */
    public static final Creator<ReloadConfiguration> CREATOR = new Creator<ReloadConfiguration>() {
        public ReloadConfiguration readReloadConfiguration(Parcel parcel) {
            return new ReloadConfiguration(parcel);
        }

        public ReloadConfiguration[] newReloadConfigurationArray(int i) {
            return new ReloadConfiguration[i];
        }

        @Override
        public ReloadConfiguration createFromParcel(Parcel parcel) {
            return readReloadConfiguration(parcel);
        }

        @Override
        public ReloadConfiguration[] newArray(int i) {
            return newReloadConfigurationArray(i);
        }
    };
}
