/*
 * Holds the price breakdown for one vendor's cart as the server returns it, together with its
 * product lines, and passes it between Android components as a Parcelable. All fields are final
 * and public, so an instance cannot change after it is built. The no-argument and one-argument
 * constructors produce an empty result; the Parcel constructor restores a full one written by
 * writeToParcel. The products list carries VendorCartProductResult items through the parcel with
 * the generic list methods.
 */
package com.global.foodpanda.android.data.models.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VendorCartResult implements Parcelable
{
    @SerializedName( value = "subtotal" )
    public final double subtotal;
    @SerializedName( value = "products" )
    public final ArrayList<VendorCartProductResult> products;
    @SerializedName( value = "subtotal_before_discount" )
    public final double subtotalBeforeDiscount;
    @SerializedName( value = "minimum_order_amount_difference" )
    public final double minOrderAmountDifference;
    @SerializedName( value = "subtotal_after_discount" )
    public final double subtotalAfterDiscount;
    @SerializedName( value = "subtotal_after_discount_and_delivery_fee" )
    public final double subTotalAfterDiscountAndDeliveryFee;
    @SerializedName( value = "subtotal_after_discount_and_service_fee" )
    public final double subtotalAfterDiscountAndServiceFee;
    @SerializedName( value = "subtotal_after_discount_and_delivery_fee_and_service_fee" )
    public final double subtotalAfterDiscountAndDeliveryFeeAndServiceFee;
    @SerializedName( value = "total_value" )
    public final double total;
    @SerializedName( value = "container_charge" )
    public final double containerCharge;
    @SerializedName( value = "delivery_fee" )
    public final double deliveryFee;
    @SerializedName( value = "vat_total" )
    public final double vatTotal;
    @SerializedName( value = "voucher_total" )
    public final double voucherTotal;
    @SerializedName( value = "discount_total" )
    public final double discountTotal;
    @SerializedName( value = "delivery_fee_discount" )
    public final double deliveryFeeDiscount;
    @SerializedName( value = "service_tax_total" )
    public final double serviceTaxTotal;
    @SerializedName( value = "service_fee_total" )
    public final double serviceFeeTotal;
    @SerializedName( value = "vendor_id" )
    public final int vendorId;
    @SerializedName( value = "minimum_order_amount" )
    public final double minOrderAmount;
    @SerializedName( value = "discount_text" )
    public final String discountText;

    /**
     * Gives Gson an instance to fill in, and gives callers an empty cart whose amounts are all
     * zero.
     */
    public VendorCartResult()
    {
        this( 0 );
    }

    /**
     * Produces an empty result in which only the gap to the minimum order is set. For example,
     * passing 5.0 gives a cart with no products, every total at 0.0 and minOrderAmountDifference
     * at 5.0.
     */
    public VendorCartResult(double minOrderAmountDifference)
    {
        super();
        subtotal = 0.0;
        products = new ArrayList<>();
        subtotalBeforeDiscount = 0.0;
        this.minOrderAmountDifference = minOrderAmountDifference;
        subtotalAfterDiscount = 0.0;
        subTotalAfterDiscountAndDeliveryFee = 0.0;
        subtotalAfterDiscountAndServiceFee = 0.0;
        subtotalAfterDiscountAndDeliveryFeeAndServiceFee = 0.0;
        total = 0.0;
        containerCharge = 0.0;
        deliveryFee = 0.0;
        vatTotal = 0.0;
        voucherTotal = 0.0;
        discountTotal = 0.0;
        deliveryFeeDiscount = 0.0;
        serviceTaxTotal = 0.0;
        serviceFeeTotal = 0.0;
        vendorId = 0;
        minOrderAmount = 0.0;
        discountText = null;
    }

    /**
     * The read order differs from the field declaration order, for example discountTotal comes
     * after serviceFeeTotal. It must keep matching writeToParcel exactly, or each value lands in
     * the wrong field.
     */
    public VendorCartResult(Parcel in)
    {
        subtotal = in.readDouble();
        subtotalBeforeDiscount = in.readDouble();
        subtotalAfterDiscount = in.readDouble();
        subTotalAfterDiscountAndDeliveryFee = in.readDouble();
        subtotalAfterDiscountAndServiceFee = in.readDouble();
        subtotalAfterDiscountAndDeliveryFeeAndServiceFee = in.readDouble();
        total = in.readDouble();
        containerCharge = in.readDouble();
        deliveryFee = in.readDouble();
        vatTotal = in.readDouble();
        voucherTotal = in.readDouble();
        deliveryFeeDiscount = in.readDouble();
        serviceTaxTotal = in.readDouble();
        serviceFeeTotal = in.readDouble();
        discountTotal = in.readDouble();
        vendorId = in.readInt();
        minOrderAmount = in.readDouble();
        minOrderAmountDifference = in.readDouble();
        discountText = in.readString();
        // Uses the product class's loader so the Parcelable items inside the list can be rebuilt;
        // the raw list is assigned without a type check.
        products = in.readArrayList( VendorCartProductResult.class.getClassLoader() );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeDouble( subtotal );
        dest.writeDouble( subtotalBeforeDiscount );
        dest.writeDouble( subtotalAfterDiscount );
        dest.writeDouble( subTotalAfterDiscountAndDeliveryFee );
        dest.writeDouble( subtotalAfterDiscountAndServiceFee );
        dest.writeDouble( subtotalAfterDiscountAndDeliveryFeeAndServiceFee );
        dest.writeDouble( total );
        dest.writeDouble( containerCharge );
        dest.writeDouble( deliveryFee );
        dest.writeDouble( vatTotal );
        dest.writeDouble( voucherTotal );
        dest.writeDouble( deliveryFeeDiscount );
        dest.writeDouble( serviceTaxTotal );
        dest.writeDouble( serviceFeeTotal );
        dest.writeDouble( discountTotal );
        dest.writeInt( vendorId );
        dest.writeDouble( minOrderAmount );
        dest.writeDouble( minOrderAmountDifference );
        dest.writeString( discountText );
        // Writes the products last, to match the Parcel constructor, which reads them after
        // discountText.
        dest.writeList( products );
    }

    public static final Creator<VendorCartResult> CREATOR = new Creator<VendorCartResult>()
    {
        @Override
        public VendorCartResult createFromParcel(Parcel in)
        {
            return new VendorCartResult( in );
        }

        @Override
        public VendorCartResult[] newArray(int size)
        {
            return new VendorCartResult[ size ];
        }
    };
}
