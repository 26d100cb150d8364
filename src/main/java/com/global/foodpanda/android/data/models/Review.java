/*
 * An immutable review whose public final fields Gson fills from id, customer_name, comment,
 * rating, date and title, and which passes between components as a Parcelable. The no-argument
 * constructor supplies zeros and nulls, which Gson then overwrites through reflection.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Review implements Parcelable {

    @SerializedName("id")
    public final int id;

    @SerializedName("customer_name")
    public final String customerName;

    @SerializedName("comment")
    public final String comment;

    @SerializedName("rating")
    public final int rating;

    @SerializedName("date")
    public final Date date;

    @SerializedName("title")
    public final String title;

    public Review() {
        id = 0;
        customerName = null;
        comment = null;
        rating = 0;
        date = null;
        title = null;
    }

    /**
     * Fields are read in the exact order writeToParcel writes them, including the date's long
     * value between rating and title.
     */
    protected Review(Parcel parcel) {
        id = parcel.readInt();
        customerName = parcel.readString();
        comment = parcel.readString();
        rating = parcel.readInt();
        long time = parcel.readLong();
        // A stored -1 stands for a missing date, matching what writeToParcel writes for null.
        date = time == -1L ? null : new Date(time);
        title = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(customerName);
        parcel.writeString(comment);
        parcel.writeInt(rating);
        parcel.writeLong(date != null ? date.getTime() : -1L);
        parcel.writeString(title);
    }

    /**
     * Android uses this to rebuild instances from a parcel. Both overrides delegate to the helper
     * methods declared inside it.
     */
    public static final Creator<Review> CREATOR = new Creator<Review>() {
        public Review readReview(Parcel parcel) {
            return new Review(parcel);
        }

        public Review[] newReviewArray(int size) {
            return new Review[size];
        }

        @Override
        public Review createFromParcel(Parcel parcel) {
            return readReview(parcel);
        }

        @Override
        public Review[] newArray(int i) {
            return newReviewArray(i);
        }
    };
}
