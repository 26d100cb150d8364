/*
 * Holds the server's reply to placing an order: order code, money amounts, delivery duration,
 * order count, external or hosted payment details, customer fields and whether SMS verification is
 * needed. The fields are public and final, so callers read them directly. The no-arg constructor
 * supplies zero and null defaults that Gson overwrites from the named keys, and the Parcel pair
 * carries the result between Android components.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.TreeMap;

public class CheckoutResponse implements Parcelable {

    @SerializedName("code")
    public final String orderCode;

    @SerializedName("total_value")
    public final double totalValue;

    @SerializedName("delivery_fee")
    public final double deliveryFee;

    @SerializedName("gross_profit")
    public final double grossProfit;

    @SerializedName("expected_delivery_duration")
    public final int deliveryTime;

    @SerializedName("number_of_orders")
    public final int numberOfOrders;

    @SerializedName("external_payment_url")
    public final String externalPaymentUrl;

    /**
     * A TreeMap keeps customer fields sorted by key and is Serializable, which is how
     * writeToParcel stores it.
     */
    @SerializedName("customer")
    public final TreeMap<String, String> user;

    @SerializedName("hosted_payment_page_redirect")
    public final HostedPaymentData hostedData;

    @SerializedName("sms_verification_needed")
    public final boolean isSmsVerificationNeeded;

    public CheckoutResponse() {
        orderCode = null;
        totalValue = 0;
        deliveryFee = 0;
        grossProfit = 0;
        deliveryTime = 0;
        numberOfOrders = 0;
        externalPaymentUrl = null;
        hostedData = null;
        user = null;
        isSmsVerificationNeeded = false;
    }

    /**
     * Reads in writeToParcel's order; hostedData and user may both be null, which writeParcelable
     * and writeSerializable accept.
     */
    protected CheckoutResponse(Parcel in) {
        orderCode = in.readString();
        totalValue = in.readDouble();
        deliveryFee = in.readDouble();
        grossProfit = in.readDouble();
        deliveryTime = in.readInt();
        numberOfOrders = in.readInt();
        externalPaymentUrl = in.readString();
        hostedData = in.readParcelable(HostedPaymentData.class.getClassLoader());
        // Unchecked cast: it relies on the parcel holding the TreeMap that writeSerializable
        // stored.
        user = (TreeMap<String, String>) in.readSerializable();
        isSmsVerificationNeeded = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderCode);
        dest.writeDouble(totalValue);
        dest.writeDouble(deliveryFee);
        dest.writeDouble(grossProfit);
        dest.writeInt(deliveryTime);
        dest.writeInt(numberOfOrders);
        dest.writeString(externalPaymentUrl);
        dest.writeParcelable(hostedData, 0);
        dest.writeSerializable(user);
        dest.writeByte((byte) (isSmsVerificationNeeded ? 1 : 0));
    }

    public static final Creator<CheckoutResponse> CREATOR = new Creator<CheckoutResponse>() {
        @Override
        public CheckoutResponse createFromParcel(Parcel in) {
            return new CheckoutResponse(in);
        }

        @Override
        public CheckoutResponse[] newArray(int size) {
            return new CheckoutResponse[size];
        }
    };
}
