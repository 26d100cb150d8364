/*
 * Holds one deal as Gson reads it from the JSON keys in the annotations, and passes it between
 * Android components as a Parcel. The getters only return the stored fields. The discount amount
 * and minimum order value are doubles, and the end date stays the raw server string without
 * parsing. writeToParcel and the Parcel constructor must handle the eleven fields in the same
 * order and with the same types, and CREATOR is what Android uses to rebuild the object.
 */
package com.global.foodpanda.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A discount offered by a vendor, or by every vendor when the vendor id is 0. The condition type
 * ("vendor", "menu", "menucategory", "product", "productvariation") tells what the condition
 * object id points to.
 */
public class Deal implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("end_date")
    private String endDate;
    @SerializedName("vendor_id")
    private int vendorId;
    @SerializedName("condition_type")
    private String conditionType;
    @SerializedName("condition_object")
    private int conditionObject;
    @SerializedName("file_name")
    private String fileName;
    @SerializedName("discount_type")
    private String discountType;
    @SerializedName("discount_amount")
    private double discountAmount;
    @SerializedName("minimum_order_value")
    private double minOrderValue;

    public Deal() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getVendorId() {
        return vendorId;
    }

    public String getConditionType() {
        return conditionType;
    }

    public int getConditionObject() {
        return conditionObject;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDiscountType() {
        return discountType;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public double getMinOrderValue() {
        return minOrderValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is three ints, six strings and two doubles, interleaved as below; changing
        // one type or position shifts every later read in Deal(Parcel).
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(endDate);
        dest.writeInt(vendorId);
        dest.writeString(conditionType);
        dest.writeInt(conditionObject);
        dest.writeString(fileName);
        dest.writeString(discountType);
        dest.writeDouble(discountAmount);
        dest.writeDouble(minOrderValue);
    }

    /**
     * Reads exactly as writeToParcel wrote; a string written as null comes back as null.
     */
    public Deal(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        endDate = in.readString();
        vendorId = in.readInt();
        conditionType = in.readString();
        conditionObject = in.readInt();
        fileName = in.readString();
        discountType = in.readString();
        discountAmount = in.readDouble();
        minOrderValue = in.readDouble();
    }

    /**
     * Lets readParcelable and Bundle.getParcelable rebuild a Deal; newArray serves typed arrays of
     * deals.
     */
    public static final Parcelable.Creator<Deal> CREATOR = new Parcelable.Creator<Deal>() {
        @Override
        public Deal createFromParcel(Parcel source) {
            return new Deal(source);
        }

        @Override
        public Deal[] newArray(int size) {
            return new Deal[size];
        }
    };
}
