/*
 * Gson fills the four fields from the JSON keys through the public no-argument constructor. To
 * pass the card between screens, writeToParcel writes id, holder name, end number and brand, and
 * the Parcel constructor reads them back in that same order through CREATOR.
 */
package com.global.foodpanda.android.data.models.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A card the customer stored for later payments; only its last digits are known to the app.
 */
public class RecurringCreditCard implements Parcelable {

    @SerializedName("id")
    private long id;
    @SerializedName("holder_name")
    private String holderName;
    @SerializedName("end_number")
    private String endNumber;
    @SerializedName("brand")
    private String brand;

    public RecurringCreditCard() {
    }

    /**
     * A card whose JSON lacks "id" keeps the default 0.
     */
    public long getId() {
        return id;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getEndNumber() {
        return endNumber;
    }

    public String getBrand() {
        return brand;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is a long, written with writeLong and read with readLong; reading it with a
        // different width would shift every later field.
        dest.writeLong(id);
        dest.writeString(holderName);
        dest.writeString(endNumber);
        dest.writeString(brand);
    }

    public RecurringCreditCard(Parcel in) {
        id = in.readLong();
        holderName = in.readString();
        endNumber = in.readString();
        brand = in.readString();
    }

    public static final Parcelable.Creator<RecurringCreditCard> CREATOR = new Parcelable.Creator<RecurringCreditCard>() {
        @Override
        public RecurringCreditCard createFromParcel(Parcel source) {
            return new RecurringCreditCard(source);
        }

        @Override
        public RecurringCreditCard[] newArray(int size) {
            return new RecurringCreditCard[size];
        }
    };
}
