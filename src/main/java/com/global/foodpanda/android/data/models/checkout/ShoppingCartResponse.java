/*
 * Holds the server's cart calculation: subtotal, fee, tax, discount and total amounts mapped from
 * JSON keys by Gson @SerializedName, the per-vendor cart results and the applied vouchers. Every
 * field is final and set only in a constructor. It also travels between Android components as a
 * Parcelable, with the Parcel constructor reading fields in the order writeToParcel writes them.
 * ShoppingCart.addAllFromReorder reads the products of the first entry in results.
 */
package com.global.foodpanda.android.data.models.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShoppingCartResponse implements Parcelable {

    public static final Creator<ShoppingCartResponse> CREATOR = new Creator<ShoppingCartResponse>() {
        @Override
        public ShoppingCartResponse createFromParcel(Parcel source) {
            return new ShoppingCartResponse(source);
        }

        @Override
        public ShoppingCartResponse[] newArray(int size) {
            return new ShoppingCartResponse[size];
        }
    };
    /**
     * The annotation values must match the server's JSON keys, while the field names can differ,
     * as total does with "total_value".
     */
    @SerializedName("subtotal")
    public final double subtotal;
    @SerializedName("subtotal_before_discount")
    public final double subtotalBeforeDiscount;
    @SerializedName("subtotal_after_discount")
    public final double subtotalAfterDiscount;
    @SerializedName("subtotal_after_discount_and_delivery_fee")
    public final double subTotalAfterDiscountAndDeliveryFee;
    @SerializedName("subtotal_after_discount_and_service_fee")
    public final double subtotalAfterDiscountAndServiceFee;
    @SerializedName("subtotal_after_discount_and_delivery_fee_and_service_fee")
    public final double subtotalAfterDiscountAndDeliveryFeeAndServiceFee;
    @SerializedName("total_value")
    public final double total;
    @SerializedName("group_joiner_total")
    public final double groupJoinerTotal;
    @SerializedName("container_charge")
    public final double containerCharge;
    @SerializedName("delivery_fee")
    public final double deliveryFee;
    @SerializedName("vat_total")
    public final double vatTotal;
    @SerializedName("voucher_total")
    public final double voucherTotal;
    @SerializedName("delivery_fee_discount")
    public final double deliveryFeeDiscount;
    @SerializedName("service_tax_total")
    public final double serviceTaxTotal;
    @SerializedName("service_fee_total")
    public final double serviceFeeTotal;
    @SerializedName("discount_total")
    public final double discountTotal;

    /**
     * Per-vendor cart entries from "vendor_cart", of which ShoppingCart.addAllFromReorder reads
     * only index 0.
     */
    @SerializedName("vendor_cart")
    public final ArrayList<VendorCartResult> results;
    @SerializedName("voucher")
    public final ArrayList<Voucher> vouchers;

    /**
     * Delegates with a zero items total and zero delivery fee, so every amount is 0.0 and both
     * lists are empty.
     */
    public ShoppingCartResponse() {
        this(0.0, 0.0);
    }

    /**
     * Only total and deliveryFee come from the arguments, and every other amount is 0.0 with both
     * lists empty but not null. For example, (12.5, 2.0) gives total 12.5, deliveryFee 2.0 and
     * subtotal 0.0.
     */
    public ShoppingCartResponse(double itemsTotal, double deliveryFee) {
        this.subtotal = 0.0;
        this.subtotalBeforeDiscount = 0.0;
        this.subtotalAfterDiscount = 0.0;
        this.subTotalAfterDiscountAndDeliveryFee = 0.0;
        this.subtotalAfterDiscountAndServiceFee = 0.0;
        this.subtotalAfterDiscountAndDeliveryFeeAndServiceFee = 0.0;
        this.total = itemsTotal;
        this.groupJoinerTotal = 0.0;
        this.containerCharge = 0.0;
        this.deliveryFee = deliveryFee;
        this.vatTotal = 0.0;
        this.voucherTotal = 0.0;
        this.deliveryFeeDiscount = 0.0;
        this.serviceTaxTotal = 0.0;
        this.serviceFeeTotal = 0.0;
        this.discountTotal = 0.0;
        this.results = new ArrayList<>();
        this.vouchers = new ArrayList<>();
    }

    /**
     * Reads in the order writeToParcel writes, not in declaration order: groupJoinerTotal comes
     * last, after the two lists, so a new field must take the same position in both methods.
     */
    public ShoppingCartResponse(Parcel in) {
        this.subtotal = in.readDouble();
        this.subtotalBeforeDiscount = in.readDouble();
        this.subtotalAfterDiscount = in.readDouble();
        this.subTotalAfterDiscountAndDeliveryFee = in.readDouble();
        this.subtotalAfterDiscountAndServiceFee = in.readDouble();
        this.subtotalAfterDiscountAndDeliveryFeeAndServiceFee = in.readDouble();
        this.total = in.readDouble();
        this.containerCharge = in.readDouble();
        this.deliveryFee = in.readDouble();
        this.vatTotal = in.readDouble();
        this.voucherTotal = in.readDouble();
        this.deliveryFeeDiscount = in.readDouble();
        this.serviceTaxTotal = in.readDouble();
        this.serviceFeeTotal = in.readDouble();
        this.discountTotal = in.readDouble();
        this.results = in.readArrayList(VendorCartResult.class.getClassLoader());
        this.vouchers = in.readArrayList(Voucher.class.getClassLoader());
        this.groupJoinerTotal = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the one the Parcel constructor expects, with the amounts first, then results
     * and vouchers, then groupJoinerTotal.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.subtotal);
        dest.writeDouble(this.subtotalBeforeDiscount);
        dest.writeDouble(this.subtotalAfterDiscount);
        dest.writeDouble(this.subTotalAfterDiscountAndDeliveryFee);
        dest.writeDouble(this.subtotalAfterDiscountAndServiceFee);
        dest.writeDouble(this.subtotalAfterDiscountAndDeliveryFeeAndServiceFee);
        dest.writeDouble(this.total);
        dest.writeDouble(this.containerCharge);
        dest.writeDouble(this.deliveryFee);
        dest.writeDouble(this.vatTotal);
        dest.writeDouble(this.voucherTotal);
        dest.writeDouble(this.deliveryFeeDiscount);
        dest.writeDouble(this.serviceTaxTotal);
        dest.writeDouble(this.serviceFeeTotal);
        dest.writeDouble(this.discountTotal);
        dest.writeList(this.results);
        dest.writeList(this.vouchers);
        dest.writeDouble(this.groupJoinerTotal);
    }
}
