/*
 * Holds a country code and its mobile dialling code, which Gson reads from countryCode and
 * mobileCode, plus a country name that is derived on first request when none was set.
 */
package com.global.foodpanda.android.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * this object represents a country and its mobile code
 */
public class MobileCountryCode {
    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("mobileCode")
    private String mobileCode;

    private String countryName;

    public MobileCountryCode() {

    }

    public MobileCountryCode(String countryCode, String mobileCode, String countryName) {
        this.countryCode = countryCode;
        this.mobileCode = mobileCode;
    }

    public String getCode() {
        return countryCode;
    }

    public void setCode(String code) {
        countryCode = code;
    }

    public String getMobileCode() {
        return mobileCode;
    }

    public void setMobileCode(String mobile) {
        this.mobileCode = mobile;
    }

    public String getCountryName() {
        // The name is built only while none is stored. A Locale with an empty language and this
        // country code yields the country's name in the device's default locale, for example "DE"
        // under an English locale shows "Germany". The result is then cached for later calls.
        if (countryName == null) {
            countryName = new Locale("", getCode()).getDisplayCountry();
        }
        return countryName;
    }

    public void setCountryName(String name) {
        countryName = name;
    }
}
