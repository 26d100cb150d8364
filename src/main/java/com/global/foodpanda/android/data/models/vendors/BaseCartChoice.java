package com.global.foodpanda.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Fields shared by a choice of the menu and a choice placed in the cart. mType is 1 for a choice
 * and anything else for a topping; it is set locally, not read from the JSON.
 */
public abstract class BaseCartChoice implements Parcelable, ListElement {

    @SerializedName("type")
    public String groupType;
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("quantity_maximum")
    protected int maxQuantity;
    @SerializedName("quantity_minimum")
    protected int minQuantity;
    /**
     * Gson skips transient fields, so mType is 0, which counts as a topping, until it is set.
     */
    protected transient int mType;

    public BaseCartChoice() {
    }

    public BaseCartChoice(String groupType, int id, String name, int maxQuantity, int minQuantity) {
        this.groupType = groupType;
        this.id = id;
        this.name = name;
        this.maxQuantity = maxQuantity;
        this.minQuantity = minQuantity;
    }

    /**
     * Reads in the order writeToParcel writes; subclasses read their own fields after these.
     */
    public BaseCartChoice(Parcel in) {
        groupType = in.readString();
        id = in.readInt();
        name = in.readString();
        maxQuantity = in.readInt();
        minQuantity = in.readInt();
        // mType is parcelled although the JSON leaves it out, so a type set locally survives a
        // Parcel.
        mType = in.readInt();
    }

    @Override
    public int getId() {
        return id;
    }

    public int getType() {
        return mType;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * A choice and a topping may share an id, so the type is part of the identity.
     */
    @Override
    public int hashCode() {
        // E.g. id 7 with type 1 hashes "7_1", matching equals, which compares only id and type.
        return (id + "_" + mType).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Name, group type and quantities do not take part in equality.
        return o instanceof BaseCartChoice && id == ((BaseCartChoice) o).id && mType == ((BaseCartChoice) o).mType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses call this first and write their own fields after it, in the order their
        // Parcel constructors read.
        dest.writeString(groupType);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(maxQuantity);
        dest.writeInt(minQuantity);
        dest.writeInt(mType);
    }
}
