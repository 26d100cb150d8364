/*
 * Carries an order's code, total value and timestamp, filled by Gson from the code, total_value
 * and timestamp keys. It is Java-serializable, and its fields are protected so subclasses can use
 * them directly.
 */
package com.global.foodpanda.android.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseOrder implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 4809971700160795838L;

    @SerializedName("code")
    protected String mOrderCode;

    @SerializedName("total_value")
    protected float mTotalValue;

    @SerializedName("timestamp")
    protected long mTimestamp;

    public String getOrderCode() {
        return mOrderCode;
    }

    public void setOrderCode(String code) {
        mOrderCode = code;
    }

    public float getTotalValue() {
        return mTotalValue;
    }

    public void setTotalValue(float totalValue) {
        mTotalValue = totalValue;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }
}
