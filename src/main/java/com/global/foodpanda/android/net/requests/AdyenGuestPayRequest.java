/*
 * Pays for an order with a card for a guest customer by POSTing a JSON body, and parses the reply
 * into a PayResponse. The body holds the customer id and email along with the amount, order code
 * and card data. Every constructor argument is kept in a field so copy can rebuild the same body.
 * The request uses OAuth rather than a logged-in user. It runs once with a long timeout.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.DefaultRetryPolicy;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.payment.PayResponse;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdyenGuestPayRequest extends JsonRequest<PayResponse> {
    private double amount;
    private boolean storeCardEnabled;
    private String encryptedPaymentData;
    private String creditCardId;
    private String orderCode;
    private String customerEmail;
    private int customerId;
    private Map<String, String> extraParams;

    public AdyenGuestPayRequest(int customerId, String customerEmail, Map<String, String> extraParams, double amount, String orderCode, String encryptedPaymentData,
                                boolean storeCardEnabled, String creditCardId, Listeners.FPLoadingListener loadingListener, VolleyListener<PayResponse> volleyListener) {
        super(Method.POST, APIUrls.getAdyenGuestPayUrl(), buildPaymentBody(extraParams, customerId, customerEmail, amount, orderCode, encryptedPaymentData, storeCardEnabled, creditCardId), volleyListener, loadingListener, new TypeToken<PayResponse>() {
        }.getType());
        setShouldCache(false);
        // Volley DefaultRetryPolicy with a 180000 ms (three minute) timeout, zero retries and a
        // backoff multiplier of 1.0, so a slow payment fails on timeout instead of being posted
        // again.
        setRetryPolicy(new DefaultRetryPolicy(180000, 0, 1.0F));
        this.amount = amount;
        this.storeCardEnabled = storeCardEnabled;
        this.encryptedPaymentData = encryptedPaymentData;
        this.creditCardId = creditCardId;
        this.orderCode = orderCode;
        this.customerEmail = customerEmail;
        this.customerId = customerId;
        this.extraParams = extraParams;
    }

    /**
     * Writes the fields in this order: amount, order_code, customer_id, customer_email, the
     * non-null card fields, the store-card flag, a constant true for completing 3-D Secure
     * automatically, then the extras. For example, amount 12.5, order "A1", customer 7 and stored
     * card id "3" give "amount":12.5, "order_code":"A1", "customer_id":7, "credit_card_id":"3" and
     * so on.
     */
    private static String buildPaymentBody(Map<String, String> extraParams, int customerId,
                                           String customerEmail, double amount, String orderCode,
                                           String encryptedPaymentData, boolean storeCardEnabled, String creditCardId) {
        JSONObject jsonObject = new JSONObject();

        // If a put throws, the remaining fields are skipped and the partial object is still sent.
        // A NaN amount fails on the first put and yields {}.
        try {

            jsonObject.put("amount", amount);
            jsonObject.put("order_code", orderCode);
            jsonObject.put("customer_id", customerId);
            jsonObject.put("customer_email", customerEmail);

            // Each card field is added only when non-null, so new encrypted card data, a stored
            // card id, or both may be sent.
            if (encryptedPaymentData != null) {
                jsonObject.put("encrypted_payment_data", encryptedPaymentData);
            }
            if (creditCardId != null) {
                jsonObject.put("credit_card_id", creditCardId);
            }

            jsonObject.put("is_credit_card_store_active", storeCardEnabled);
            jsonObject.put("authorization_3d_secure_complete_automatically", true);

            // Add extra parameters if provided
            if (extraParams != null) {
                // Extras are written last, so a key that clashes with a fixed field wins. An
                // "amount" entry of "10" turns the numeric amount into the string "10", and a null
                // value removes its key.
                for (Map.Entry<String, String> param : extraParams.entrySet()) {
                    jsonObject.put(param.getKey(), param.getValue());
                }
            }
        } catch (JSONException ignore) {
        }

        return jsonObject.toString();
    }

    @Override
    protected JsonRequest<PayResponse> copy() {
        // Passes the saved raw inputs back through the constructor, so the copy rebuilds its body
        // rather than reusing a serialized one.
        return new AdyenGuestPayRequest(customerId, customerEmail, extraParams, amount, orderCode, encryptedPaymentData, storeCardEnabled, creditCardId, mLoadingListener, mVolleyListener);
    }

    @Override
    protected boolean requireOAuth() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_VERIFY_CARD;
    }
}
