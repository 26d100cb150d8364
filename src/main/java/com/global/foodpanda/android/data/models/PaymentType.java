/*
 * Describes one payment method sent by the backend, filled by Gson from its JSON keys and passed
 * between components as a Parcelable. Besides plain accessors, it derives answers from its fields.
 * One is whether the customer must state a need for change. Another is whether the method is paid
 * online, which is decided by type code or by the hosted flag. Equality rests on the numeric id
 * alone. writeToParcel and the parcel constructor share one field order, and each boolean travels
 * as a single byte.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PaymentType  implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("file_name")
    private String fileName;
    @SerializedName("payment_type_code")
    private String typeCode;
    @SerializedName("checkout_text")
    private String checkoutText;
    @SerializedName("has_need_for_change")
    private boolean needForChange;
    @SerializedName("is_need_for_change_required")
    private boolean needForChangeRequired;
    @SerializedName("isHosted")
    private boolean hosted;
    @SerializedName("is_using_dortarix")
    private boolean dortaRixEnabled;

    public PaymentType() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFilename() {
        return fileName;
    }

    public void setFilename(String filename) {
        this.fileName = filename;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String code) {
        this.typeCode = code;
    }

    public String getCheckoutText() {
        return checkoutText;
    }

    public void setCheckoutText(String checkoutText) {
        this.checkoutText = checkoutText;
    }

    public boolean isHosted() {
        return hosted;
    }

    public void setIsHosted(boolean isHosted) {
        this.hosted = isHosted;
    }

    public boolean isDortaRixEnabled() {
        return dortaRixEnabled;
    }

    @Override
    public String toString() {
        return typeCode;
    }

    public PaymentType(Parcel parcel) {
        id = parcel.readInt();
        name = parcel.readString();
        description = parcel.readString();
        fileName = parcel.readString();
        typeCode = parcel.readString();
        checkoutText = parcel.readString();
        // A byte other than 1 reads as false. writeToParcel only ever writes 1 or 0.
        needForChange = parcel.readByte() == 1;
        needForChangeRequired = parcel.readByte() == 1;
        hosted = parcel.readByte() == 1;
        dortaRixEnabled = parcel.readByte() == 1;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order must stay in step with the parcel constructor: the int id, five strings, then the
     * four flag bytes. Adding a field means inserting it at the same position on both sides.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(fileName);
        parcel.writeString(typeCode);
        parcel.writeString(checkoutText);
        parcel.writeByte((byte) (this.needForChange ? 1 : 0));
        parcel.writeByte((byte) (this.needForChangeRequired ? 1 : 0));
        parcel.writeByte((byte) (this.hosted ? 1 : 0));
        parcel.writeByte((byte) (this.dortaRixEnabled ? 1 : 0));
    }

    /**
     * Android uses this to rebuild instances from a parcel. Both overrides delegate to the helper
     * methods declared inside it.
     */
    public static final Creator<PaymentType> CREATOR = new Creator<PaymentType>() {
        public PaymentType readPaymentType(Parcel parcel) {
            return new PaymentType(parcel);
        }

        public PaymentType[] newPaymentTypeArray(int i) {
            return new PaymentType[i];
        }

        @Override
        public PaymentType createFromParcel(Parcel parcel) {
            return readPaymentType(parcel);
        }

        @Override
        public PaymentType[] newArray(int i) {
            return newPaymentTypeArray(i);
        }
    };


    public boolean hasNeedForChange() {
        return needForChange;
    }


    public void setHasNeedForChange(boolean needForChange) {
        this.needForChange = needForChange;
    }


    public boolean isNeedForChangeRequired() {
        // The required flag counts only when change is offered at all. With needForChangeRequired
        // true but needForChange false, this returns false.
        return needForChangeRequired && needForChange;
    }


    public void setIsNeedForChangeRequired(boolean needForChangeRequired) {
        this.needForChangeRequired = needForChangeRequired;
    }


    public boolean isAdyenPayment() {
        // The comparison ignores case, and a null type code gives false.
        return "adyen".equalsIgnoreCase(typeCode);
    }

    public boolean isOnlinePayment() {
        // True for the type codes adyen, adyen_hpp or paytm in any letter case. It is also true
        // for any hosted method, whatever its code. A null code with hosted false gives false.
        return "adyen".equalsIgnoreCase(typeCode) || "adyen_hpp".equalsIgnoreCase(typeCode) || "paytm".equalsIgnoreCase(typeCode) || isHosted();
    }


    @Override
    public boolean equals(Object another) {
        // Matches on id alone, so two entries with the same id but different names or codes count
        // as equal.
        return another instanceof PaymentType ? this.id == ((PaymentType) another).id : super.equals(another);
    }
}
