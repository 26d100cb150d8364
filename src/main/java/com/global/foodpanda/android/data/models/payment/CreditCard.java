/*
 * The Builder collects the card fields, build copies them into an immutable CreditCard, and
 * toString serialises them to JSON. The generation time is fixed in the Builder's constructor; the
 * other fields come from optional setters that each return the builder for chaining, so calls can
 * be made in any order before build.
 */
package com.global.foodpanda.android.data.models.payment;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Card data to be encrypted on the device. toString gives the JSON that is encrypted; fields
 * left null are not written.
 */
public class CreditCard {

    private final String number;
    private final String cvc;
    private final String expiryMonth;
    private final String expiryYear;
    private final String holderName;
    private final Date generationTime;

    private CreditCard(Builder builder) {
        number = builder.number;
        cvc = builder.cvc;
        expiryMonth = builder.expiryMonth;
        expiryYear = builder.expiryYear;
        holderName = builder.holderName;
        generationTime = builder.generationTime;
    }

    /**
     * {"number","cvc","expiryMonth","expiryYear","holderName","generationtime"}, the generation
     * time in UTC as "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'".
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("number", number);
            json.put("cvc", cvc);
            json.put("expiryMonth", expiryMonth);
            json.put("expiryYear", expiryYear);
            json.put("holderName", holderName);
            if (generationTime != null) {
                // A new SimpleDateFormat is made on each call instead of a shared one, as that
                // class is not thread-safe. The 'Z' is a literal character and is only right
                // because the zone is set to UTC next; e.g. a Date at epoch millisecond 0 gives
                // "1970-01-01T00:00:00.000Z".
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                json.put("generationtime", format.format(generationTime));
            }
        } catch (JSONException ignore) {
        }
        return json.toString();
    }

    public static class Builder {
        private final Date generationTime;
        private String number;
        private String cvc;
        private String expiryMonth;
        private String expiryYear;
        private String holderName;

        /**
         * The generation time is required here and cannot be changed later; passing null leaves
         * the "generationtime" key out of the JSON.
         */
        public Builder(Date generationTime) {
            this.generationTime = generationTime;
        }

        public Builder number(String number) {
            this.number = number;
            return this;
        }

        public Builder cvc(String cvc) {
            this.cvc = cvc;
            return this;
        }

        public Builder expiryMonth(String expiryMonth) {
            this.expiryMonth = expiryMonth;
            return this;
        }

        public Builder expiryYear(String expiryYear) {
            this.expiryYear = expiryYear;
            return this;
        }

        public Builder holderName(String holderName) {
            this.holderName = holderName;
            return this;
        }

        /**
         * Each call builds a new card from the builder's current values, so setters called
         * afterwards do not change a card already built.
         */
        public CreditCard build() {
            return new CreditCard(this);
        }
    }
}
