package com.global.foodpanda.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.data.models.MobileCountryCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The country calling codes ("49" for DE...), read once from the bundled asset
 * mobile_country_codes.json (a JSON array of {"countryCode", "mobileCode"}), sorted by country
 * name for the picker.
 */
public class MobileCodeUtils {

    private static final String CODES_ASSET = "mobile_country_codes.json";

    /**
     * Loaded with the class; empty when the asset cannot be read.
     */
    public static List<MobileCountryCode> sCodeList = loadCodes(FoodpandaApplication.getAppContext());

    /**
     * The calling code (without "+") of a country code, compared ignoring case, or null.
     */
    public static String getMobileCodeForCountry(String countryCode) {
        // sCodeList is public and can be reassigned, so it is checked for null even though
        // loadCodes never returns null.
        if (!TextUtils.isEmpty(countryCode) && sCodeList != null) {
            for (MobileCountryCode code : sCodeList) {
                // countryCode is known to be non-empty here, so it is the receiver. An entry whose
                // code is null simply does not match.
                if (countryCode.equalsIgnoreCase(code.getCode())) {
                    return code.getMobileCode();
                }
            }
        }
        return null;
    }

    private static List<MobileCountryCode> loadCodes(Context context) {
        List<MobileCountryCode> codes = null;
        if (context != null) {
            Reader reader = null;
            try {
                InputStream in = context.getAssets().open(CODES_ASSET);
                reader = new InputStreamReader(in, "UTF-8");
                // Gson returns null for an asset with no JSON in it, so the result is checked
                // below.
                codes = new Gson().fromJson(reader, new TypeToken<ArrayList<MobileCountryCode>>() {
                }.getType());
            } catch (Exception e) {
                FPLog.e("MobileCodeUtils", "Cannot read " + CODES_ASSET + ": " + e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // A missing context, a read failure and an empty asset all end here as an empty list, so
        // callers never get null.
        if (codes == null) {
            codes = new ArrayList<>();
        }
        Collections.sort(codes, new Comparator<MobileCountryCode>() {
            @Override
            public int compare(MobileCountryCode a, MobileCountryCode b) {
                // Every entry needs a country name. A null name throws here, while the class is
                // still loading.
                return a.getCountryName().compareToIgnoreCase(b.getCountryName());
            }
        });
        return codes;
    }
}
