/*
 * Pays for an order as a logged-in customer by POSTing the amount, order code and card data as
 * JSON, and parses the reply into a PayResponse. The constructor arguments are stored so copy can
 * build the same body again. The request needs both OAuth and a logged-in user and skips the
 * cache. It is sent only once, with a long timeout.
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

public class AdyenPayRequest extends JsonRequest<PayResponse> {
    private double amount;
    private boolean storeCardEnabled;
    private String encryptedPaymentData;
    private String creditCardId;
    private String orderCode;
    private Map<String, String> extraParams;


    public AdyenPayRequest(Map<String, String> extraParams, double amount, String orderCode, String encryptedPaymentData, boolean storeCardEnabled, String creditCardId, Listeners.FPLoadingListener loadingListener, VolleyListener<PayResponse> volleyListener) {
        super(Method.POST, APIUrls.getAdyenPayUrl(), buildPaymentBody(extraParams, amount, orderCode, encryptedPaymentData, storeCardEnabled, creditCardId), volleyListener, loadingListener, new TypeToken<PayResponse>() {
        }.getType());
        setShouldCache(false);
        // Three minute (180000 ms) timeout with no retries and a backoff multiplier of 1.0, so a
        // timeout fails the request instead of posting the payment a second time.
        setRetryPolicy(new DefaultRetryPolicy(180000, 0, 1.0F));
        this.amount = amount;
        this.storeCardEnabled = storeCardEnabled;
        this.encryptedPaymentData = encryptedPaymentData;
        this.creditCardId = creditCardId;
        this.orderCode = orderCode;
        this.extraParams = extraParams;
    }

    /**
     * Writes amount and order_code first, then the non-null card fields, the store-card flag and a
     * constant true for automatic 3-D Secure completion, then the extras. With amount 20.5, order
     * "B2", stored card "5" and storing off, the body holds "amount":20.5, "order_code":"B2",
     * "credit_card_id":"5", "is_credit_card_store_active":false and the constant flag.
     */
    private static String buildPaymentBody(Map<String, String> extraParams,
                                           double amount, String orderCode,
                                           String encryptedPaymentData, boolean storeCardEnabled, String creditCardId) {
        JSONObject jsonObject = new JSONObject();
        // A JSONException stops the remaining puts and the body built so far is returned. A NaN
        // amount throws on the very first put, leaving {}.
        try {
            jsonObject.put("amount", amount);
            jsonObject.put("order_code", orderCode);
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
                // Extras go in last and win on a key clash; an extra "order_code" entry replaces
                // the argument, and a null value removes the key.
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
        // Feeds the saved inputs back through the constructor, so the copy has the same body, URL,
        // timeout and listeners.
        return new AdyenPayRequest(extraParams, amount, orderCode, encryptedPaymentData, storeCardEnabled, creditCardId, mLoadingListener, mVolleyListener);
    }

    @Override
    protected boolean requireOAuth() {
        return true;
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_VERIFY_CARD;
    }
}
