package com.global.foodpanda.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A choice or topping group of a product variation with the options that can be picked from it.
 * It is mandatory when at least one option must be picked, and a single choice when exactly one
 * must be picked.
 */
public class Choice extends BaseCartChoice implements Parcelable {

    @SerializedName("options")
    private ArrayList<Option> options;
    @SerializedName("is_half_half_available")
    private boolean halfHalfAvailable;

    public Choice() {
    }

    public Choice(Parcel in) {
        super(in);
        // Read after the base fields, with Option's class loader so the options can be rebuilt.
        options = in.readArrayList(Option.class.getClassLoader());
        // Stored as a byte, and only 1 reads as true.
        halfHalfAvailable = in.readByte() == 1;
    }

    @Override
    public int getId() {
        return id;
    }

    public ArrayList<Option> getOptions() {
        return options;
    }

    public boolean hasOptions() {
        // A null list and an empty list both count as no options.
        return options != null && !options.isEmpty();
    }

    public boolean isMandatory() {
        // E.g. a minimum of 0 makes the group optional whatever its maximum.
        return minQuantity > 0;
    }

    public boolean isHalfHalfAvailable() {
        return halfHalfAvailable;
    }

    public boolean isSingleChoice() {
        // E.g. minimum 1 and maximum 3 is mandatory but not a single choice.
        return minQuantity == 1 && maxQuantity == 1;
    }

    @Override
    public int getMinQuantity() {
        return minQuantity;
    }

    @Override
    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setType(int type) {
        // The JSON does not carry the type, so the caller sets it: 1 marks a choice, anything else
        // a topping.
        mType = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(options);
        // The order must match the Parcel constructor: base fields, options, then the half-half
        // flag.
        dest.writeByte(halfHalfAvailable ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<Choice> CREATOR = new Parcelable.Creator<Choice>() {
        @Override
        public Choice createFromParcel(Parcel source) {
            return new Choice(source);
        }

        @Override
        public Choice[] newArray(int size) {
            return new Choice[size];
        }
    };
}
