package com.global.foodpanda.android.data.models.payment;

import com.google.gson.annotations.SerializedName;

/**
 * Result of a card payment: the status ("successful", "3d-secure", ...) and, for 3-D Secure, the
 * HTML form to show.
 */
public class PayResponse {

    /**
     * A field missing from the response stays null.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("html")
    private String html;

    public String getStatus() {
        return status;
    }

    public String getHtml() {
        return html;
    }
}
