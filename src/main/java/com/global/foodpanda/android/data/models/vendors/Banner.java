/*
 * Gson fills the four strings through the no-argument constructor. The Parcelable side writes
 * title, subtitle, url and deeplink, and the Parcel constructor reads them in that same order, so
 * a new field must be added at the same place in both.
 */
package com.global.foodpanda.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The promotion banner over the vendor list: texts, image url and the deeplink query it opens.
 */
public class Banner implements Parcelable {

    @SerializedName("title")
    private String title;
    @SerializedName("subtitle")
    private String subtitle;
    @SerializedName("url")
    private String url;
    @SerializedName("deeplink")
    private String deeplink;

    public Banner() {
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public String getDeeplink() {
        return deeplink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a banner missing any of these keys in the JSON still
        // round-trips with that field null.
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(url);
        dest.writeString(deeplink);
    }

    public Banner(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        url = in.readString();
        deeplink = in.readString();
    }

    /**
     * Android looks up the static CREATOR field to rebuild the banner, for example from Intent
     * extras or saved state.
     */
    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel source) {
            return new Banner(source);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
}
