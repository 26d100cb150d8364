/*
 * Holds a hosted payment request as returned in JSON, a URL, an HTTP method string and a map of
 * string parameters, with read-only getters, and passes it between components as a Parcelable.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class HostedPaymentData implements Parcelable {
    @SerializedName("url")
    private String url;
    @SerializedName("method")
    private String method;
    @SerializedName("parameters")
    private HashMap<String, String> params;

    public HostedPaymentData(Parcel in) {
        url = in.readString();
        method = in.readString();
        // The map comes back as a HashMap via readHashMap, in the position writeToParcel gives it
        // after url and method; its entries use the String class loader.
        params = in.readHashMap(String.class.getClassLoader());
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeString(method);
        out.writeMap(params);
    }

    public static final Parcelable.Creator<HostedPaymentData> CREATOR
            = new Parcelable.Creator<HostedPaymentData>() {
        public HostedPaymentData createFromParcel(Parcel in) {
            return new HostedPaymentData(in);
        }

        public HostedPaymentData[] newArray(int size) {
            return new HostedPaymentData[size];
        }
    };

}
