/*
 * Models a restaurant as returned by the vendor JSON, extending the order-history vendor with
 * location, ratings, order limits, feature flags and lists of cuisines, payment types, menus,
 * deals and food characteristics. Most of these fields are final and Gson writes them by
 * reflection, so both constructors only give them empty values to satisfy the compiler. Opening
 * state and discounts come from an optional MetaData, and a null MetaData reads as closed and
 * without discounts. Parceling appends the vendor fields after what VendorOrderHistory writes, in
 * an order that differs from the declarations and must match the Parcel constructor exactly.
 */
package com.global.foodpanda.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.global.foodpanda.android.data.models.Chain;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.PaymentType;
import com.global.foodpanda.android.data.models.checkout.orderStatus.VendorOrderHistory;
import com.global.foodpanda.android.utils.Utils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class Vendor extends VendorOrderHistory implements Parcelable {

    /**
     * hasHalal compares food characteristic names against this, ignoring case.
     */
    public static final String HALAL_TAG = "Halal";

    @SerializedName("description") public final String description;
    @SerializedName("rating") public final double rating;
    @SerializedName("review_number") public final int ratingCount;
    @SerializedName("city") public final City city;
    @SerializedName("chain") public final Chain chain;
    @SerializedName("address") public final String address;
    @SerializedName("post_code") public final String postCode;
    /**
     * Boxed Double so that a missing coordinate stays null; writeToParcel uses writeValue to keep
     * that null.
     */
    @SerializedName("latitude") public final Double latitude;
    @SerializedName("longitude") public final Double longitude;
    @SerializedName("minimum_order_amount") public final double minOrderAmount;
    @SerializedName("minimum_delivery_fee") public final double minDeliveryFee;
    @SerializedName("minimum_delivery_time") public final int minDeliveryTime;
    @SerializedName("minimum_pickup_time") public final int minPickupTime;
    @SerializedName("is_voucher_enabled") public final boolean isVoucherEnabled;
    @SerializedName("is_checkout_comment_enabled") public final boolean isCommentEnabled;
    @SerializedName("is_replacement_dish_enabled") public final boolean isReplacementEnabled;
    @SerializedName("is_test") public final boolean isTest;
    @SerializedName("cuisines") public final ArrayList<Cuisine> cuisines;
    @SerializedName("payment_types") public final ArrayList<PaymentType> paymentTypes;
    @SerializedName("menus") public final ArrayList<Menu> menus;
    @SerializedName("discounts") public final ArrayList<Deal> deals;
    @SerializedName("custom_location_url") public final String webUrl;
    @SerializedName("redirection_url") public final String redirectionUrl;
    @SerializedName("food_characteristics") public final ArrayList<FoodCharacteristic>
            foodCharacteristics;
    /**
     * Not mapped by SerializedName; it is set through setMetaData or by unparceling.
     */
    private MetaData metaData;
    /**
     * Starts as an empty map rather than null. It gets values through setWebParams, through the
     * map returned by getWebParams, or from a parcel.
     */
    private HashMap<String, String> webParams = new HashMap<>();
    private String minOrderFormatted;
    private String deliveryFeeFormatted;

    public boolean isHasDiscount() {
        // False whenever no metadata has been attached.
        return metaData != null && metaData.hasDiscounts();
    }

    /**
     * Passes code to the superclass and leaves every vendor-specific field null, zero or false.
     * The finals need these assignments even though Gson overwrites them.
     */
    public Vendor(int code) {
        super(code);
        description = null;
        rating = 0;
        ratingCount = 0;
        city = null;
        chain = null;
        address = null;
        postCode = null;
        latitude = null;
        longitude = null;
        minOrderAmount = 0;
        minDeliveryFee = 0;
        minDeliveryTime = 0;
        minPickupTime = 0;
        isVoucherEnabled = false;
        isCommentEnabled = false;
        isReplacementEnabled = false;
        isTest = false;
        cuisines = null;
        paymentTypes = null;
        menus = null;
        deals = null;
        webUrl = null;
        redirectionUrl = null;
        foodCharacteristics = null;
    }

    public Vendor() {
        this(0);
    }

    public boolean isOpen() {
        // A vendor without metadata counts as closed.
        return metaData != null && metaData.isOpened();
    }

    public boolean isDelivering() {
        return metaData != null && metaData.isOpened();
    }

    public Vendor(VendorOrderHistory vendorOrderHistory) {
        // Copies every field shown here from the order-history object into the superclass, so a
        // Vendor can be built from a past order while the vendor details stay empty.
        super(vendorOrderHistory.id, vendorOrderHistory.code, vendorOrderHistory.name,
              vendorOrderHistory.logo, vendorOrderHistory.isVatDisabled,
              vendorOrderHistory.isVatVisible, vendorOrderHistory.isServiceTaxEnabled,
              vendorOrderHistory.isServiceTaxVisible, vendorOrderHistory.isServiceFeeEnabled,
              vendorOrderHistory.vatPercent, vendorOrderHistory.serviceFeePercent,
              vendorOrderHistory.serviceTaxPercent);
        description = null;
        rating = 0;
        ratingCount = 0;
        city = null;
        chain = null;
        address = null;
        postCode = null;
        latitude = null;
        longitude = null;
        minOrderAmount = 0;
        minDeliveryFee = 0;
        minDeliveryTime = 0;
        minPickupTime = 0;
        isVoucherEnabled = false;
        isCommentEnabled = false;
        isReplacementEnabled = false;
        isTest = false;
        cuisines = null;
        paymentTypes = null;
        menus = null;
        deals = null;
        webUrl = null;
        redirectionUrl = null;
        foodCharacteristics = null;
    }

    public MetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(MetaData metaData) {
        this.metaData = metaData;
    }

    public String getDeliveryFeeFormatted() {
        if (deliveryFeeFormatted == null) {
            // Formatted once from the final minDeliveryFee and kept; a parceled copy carries the
            // same string over.
            deliveryFeeFormatted = Utils.formatCurrency(minDeliveryFee);
        }
        return deliveryFeeFormatted;
    }

    public String getMinOrderFormatted() {
        if (minOrderFormatted == null) {
            // Same lazy pattern for minOrderAmount: a minimum of 10.0 is formatted on the first
            // call, and the stored text is returned afterwards.
            minOrderFormatted = Utils.formatCurrency(minOrderAmount);
        }
        return minOrderFormatted;
    }

    public HashMap<String, String> getWebParams() {
        return webParams;
    }

    public void setWebParams(HashMap<String, String> webParams) {
        this.webParams = webParams;
    }

    /**
     * Joins cuisine names with ", " and no trailing separator. Names Pizza and Thai give "Pizza,
     * Thai", a single name gives just that name, and a null or empty list gives "".
     */
    public String getCuisinesAsString() {
        String cuisinesString = "";
        if (cuisines != null) {
            for (int i = 0, size = cuisines.size(); i < size; i++) {
                cuisinesString += cuisines.get(i).getName();
                if (i < cuisines.size() - 1) {
                    cuisinesString += ", ";
                }
            }
        }
        return cuisinesString;
    }

    public boolean hasHalal() {
        // True if any food characteristic is named "Halal", ignoring case
        if (foodCharacteristics != null) {
            for (FoodCharacteristic characteristic : foodCharacteristics) {
                if (HALAL_TAG.equalsIgnoreCase(characteristic.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasOnlinePayment() {
        if (paymentTypes != null) {
            for (PaymentType paymentType : paymentTypes) {
                // A payment type counts as online when its type code equals either of two fixed
                // codes, ignoring case, or when it reports itself as online. The first match
                // returns true, and a null or empty list gives false.
                if ("adyen_hpp".equalsIgnoreCase(paymentType.getTypeCode())
                    || "adyen".equalsIgnoreCase(paymentType.getTypeCode())
                    || paymentType.isOnlinePayment()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override public String toString() {
        // Returns the name inherited from VendorOrderHistory.
        return name;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first because the Parcel constructor calls super(in) before
        // reading; both sides must keep this order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.description);
        dest.writeDouble(this.rating);
        dest.writeInt(this.ratingCount);
        dest.writeParcelable(this.city, flags);
        dest.writeString(this.address);
        // writeValue tags the value, which lets readValue return null for a missing coordinate.
        dest.writeValue(this.latitude);
        dest.writeValue(this.longitude);
        dest.writeString(this.postCode);
        dest.writeDouble(this.minDeliveryFee);
        dest.writeDouble(this.minOrderAmount);
        dest.writeInt(this.minDeliveryTime);
        dest.writeInt(this.minPickupTime);
        dest.writeByte(this.isCommentEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVoucherEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isReplacementEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.webUrl);
        dest.writeString(this.redirectionUrl);
        dest.writeList(this.cuisines);
        // MetaData and the two formatted strings are carried along, so an unparceled vendor keeps
        // its open state and cached prices.
        dest.writeParcelable(this.metaData, flags);
        dest.writeString(this.minOrderFormatted);
        dest.writeString(this.deliveryFeeFormatted);
        dest.writeList(this.paymentTypes);
        dest.writeList(this.menus);
        dest.writeList(this.deals);
        dest.writeMap(this.webParams);
        dest.writeList(this.foodCharacteristics);
        dest.writeParcelable(this.chain, flags);
        // isTest is written last, and the constructor also reads it last, after the chain.
        dest.writeByte(this.isTest ? (byte) 1 : (byte) 0);
    }

    public Vendor(Parcel in) {
        super(in);
        this.description = in.readString();
        this.rating = in.readDouble();
        this.ratingCount = in.readInt();
        this.city = in.readParcelable(City.class.getClassLoader());
        this.address = in.readString();
        // Casts the boxed value back to Double; a null written by writeValue comes back as null.
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.longitude = (Double) in.readValue(Double.class.getClassLoader());
        this.postCode = in.readString();
        // The fee is read before the order amount, matching writeToParcel rather than the
        // declaration order.
        this.minDeliveryFee = in.readDouble();
        this.minOrderAmount = in.readDouble();
        this.minDeliveryTime = in.readInt();
        this.minPickupTime = in.readInt();
        this.isCommentEnabled = in.readByte() == 1;
        this.isVoucherEnabled = in.readByte() == 1;
        this.isReplacementEnabled = in.readByte() == 1;
        this.webUrl = in.readString();
        this.redirectionUrl = in.readString();
        this.cuisines = in.readArrayList(Cuisine.class.getClassLoader());
        this.metaData = in.readParcelable(MetaData.class.getClassLoader());
        this.minOrderFormatted = in.readString();
        this.deliveryFeeFormatted = in.readString();
        this.paymentTypes = in.readArrayList(PaymentType.class.getClassLoader());
        this.menus = in.readArrayList(Menu.class.getClassLoader());
        this.deals = in.readArrayList(Deal.class.getClassLoader());
        // Reads back the String keys and values written by writeMap.
        this.webParams = in.readHashMap(String.class.getClassLoader());
        this.foodCharacteristics = in.readArrayList(FoodCharacteristic.class.getClassLoader());
        this.chain = in.readParcelable(Chain.class.getClassLoader());
        this.isTest = in.readByte() == 1;
    }

    public static final Parcelable.Creator<Vendor> CREATOR = new Parcelable.Creator<Vendor>() {
        @Override public Vendor createFromParcel(Parcel source) {
            return new Vendor(source);
        }

        @Override public Vendor[] newArray(int size) {
            return new Vendor[size];
        }
    };

    /**
     * Plain accessor for the final flag, which is also public.
     */
    public boolean isVoucherEnabled() {
        return isVoucherEnabled;
    }
}
