/*
 * Holds the data returned for a guest checkout: an access token plus the customer and customer
 * address as string-to-string maps. The maps can be read and replaced, while the token can only be
 * read, so it comes from JSON or a parcel. Parcel order is address, customer, then token.
 */
package com.global.foodpanda.android.data.models.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class GuestUser implements Parcelable {

    public static final Parcelable.Creator<GuestUser> CREATOR = new Parcelable.Creator<GuestUser>() {
        @Override
        public GuestUser createFromParcel(Parcel in) {
            return new GuestUser(in);
        }

        @Override
        public GuestUser[] newArray(int size) {
            return new GuestUser[size];
        }
    };
    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("customer")
    private Map<String, String> user = new HashMap<>();


    @SerializedName("customer_address")
    private Map<String, String> address = new HashMap<>();


    public GuestUser(Parcel in) {
        // The address map is read before the customer map to match writeToParcel; swapping either
        // side would swap the two maps.
        address = in.readHashMap(String.class.getClassLoader());
        user = in.readHashMap(String.class.getClassLoader());
        accessToken = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(address);
        dest.writeMap(user);
        dest.writeString(accessToken);
    }

    public Map<String, String> getAddress() {
        return address;
    }

    public void setAddress(Map<String, String> address) {
        this.address = address;
    }

    public Map<String, String> getUser() {
        return user;
    }

    public void setUser(Map<String, String> user) {
        this.user = user;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
