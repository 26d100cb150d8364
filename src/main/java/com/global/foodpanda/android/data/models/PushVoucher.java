/*
 * Models a voucher delivered in a push message. Gson fills it from the keys voucher, description,
 * expirationDate, countryCode and devices. It can be rebuilt from a parcel or from the JSON string
 * that getAsString produces. The expiry is kept as epoch milliseconds and turned into a cached
 * Date on demand. equals and hashCode both ignore letter case in the voucher code, so hashed
 * collections treat "ABC" and "abc" as one voucher.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * object representing a voucher received through an push message
 */
public class PushVoucher implements Parcelable {

    @SerializedName("voucher")
    private final String code;

    @SerializedName("description")
    private final String description;

    @SerializedName("expirationDate")
    private final long expirationDate;

    @SerializedName("countryCode")
    private final String countryCode;

    @SerializedName("devices")
    private ArrayList<String> deviceIds;

    /**
     * Cache filled by getExpirationAsDate. It is not written to the parcel and is rebuilt from
     * expirationDate.
     */
    private Date expirationAsDate;

    /**
     * The first argument becomes the country code and the second becomes the voucher code.
     */
    public PushVoucher(String code, String voucher, String description, long expDate, ArrayList<String> deviceIds) {
        this.countryCode = code;
        this.code = voucher;
        this.description = description;
        this.expirationDate = expDate;
        this.deviceIds = deviceIds;
        getExpirationAsDate();
    }

    public PushVoucher(Parcel parcel) {
        code = parcel.readString();
        description = parcel.readString();
        expirationDate = parcel.readLong();
        // Builds the cached Date right after expirationDate has been read. The remaining reads
        // still follow writeToParcel's order: country code, then device list.
        getExpirationAsDate();
        countryCode = parcel.readString();
        deviceIds = parcel.readArrayList(String.class.getClassLoader());
    }

    /**
     * Returns null for null input and for any string Gson cannot parse, after printing the stack
     * trace.
     */
    public static PushVoucher createFromString(String voucherAsString) {
        if (voucherAsString != null) {
            try {
                return new GsonBuilder().create().fromJson(voucherAsString, PushVoucher.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(ArrayList<String> ids) {
        deviceIds = ids;
    }

    /**
     * @return expiration date for this voucher
     */
    public Date getExpirationAsDate() {
        // Converts only a positive timestamp, so 0 or a negative value yields null. Once built,
        // the Date is reused. Computing it lazily also covers instances that Gson created without
        // running a constructor.
        if (expirationAsDate == null && expirationDate > 0) {
            expirationAsDate = new Date(expirationDate);
        }
        return expirationAsDate;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(description);
        dest.writeLong(expirationDate);
        dest.writeString(countryCode);
        dest.writeList(deviceIds);
    }

    public static final Creator<PushVoucher> CREATOR = new Creator<PushVoucher>() {
        public PushVoucher readPushVoucher(Parcel parcel) {
            return new PushVoucher(parcel);
        }

        public PushVoucher[] newPushVoucherArray(int i) {
            return new PushVoucher[i];
        }

        @Override
        public PushVoucher createFromParcel(Parcel parcel) {
            return readPushVoucher(parcel);
        }

        @Override
        public PushVoucher[] newArray(int i) {
            return newPushVoucherArray(i);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return description;
    }

    public String getAsString() {
        // Gson writes every non-static, non-transient field, so the cached Date is included once
        // it has been computed. createFromString reads this form back.
        return new GsonBuilder().create().toJson(this);
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    @Override
    public boolean equals(Object o) {
        // Compares voucher codes ignoring case; anything that is not a PushVoucher is unequal.
        if (o == this) {
            return true;
        }
        if (!(o instanceof PushVoucher)) {
            return false;
        }
        String otherCode = ((PushVoucher) o).getCode();
        return otherCode != null && otherCode.equalsIgnoreCase(code);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        if (code != null) {
            for (int i = 0; i < code.length(); i++) {
                // Each character is upper-cased and then lower-cased, so characters that
                // equalsIgnoreCase treats as equal fold to the same value. For example, "ab" and
                // "AB" both give 31*97+98 = 3105. A null code hashes to 0.
                hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(code.charAt(i)));
            }
        }
        return hash;
    }
}
