/*
 * Posts a review as a JSON body built from the order, vendor, customer, title, comment and rating,
 * with caching turned off. The reply carries no data, so it is typed Void. Every field is kept so
 * copy() can build the same body.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.Request;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a review of a vendor for an order; the answer carries no data.
 */
public class PostReviewRequest extends JsonRequest<Void> {

    private final String orderCode;
    private final String customerName;
    private final String customerId;
    private final int vendorId;
    private final String title;
    private final String comment;
    private final int rating;

    public PostReviewRequest(String orderCode, VolleyListener<Void> volleyListener, Listeners.FPLoadingListener loadingListener,
                             String customerName, String customerId, int vendorId, String title, String comment, int rating) {
        super(Request.Method.POST, APIUrls.getReviewsUrl(), buildReviewBody(orderCode, customerName, customerId, vendorId, title, comment, rating),
                volleyListener, loadingListener, new TypeToken<Void>() {
                }.getType());
        // Turns off Volley's response cache for this request, so its reply is neither stored nor
        // served from storage.
        setShouldCache(false);
        this.orderCode = orderCode;
        this.customerName = customerName;
        this.customerId = customerId;
        this.vendorId = vendorId;
        this.title = title;
        this.comment = comment;
        this.rating = rating;
    }

    /**
     * Null values are left out of the body.
     */
    private static String buildReviewBody(String orderCode, String customerName, String customerId, int vendorId,
                                          String title, String comment, int rating) {
        // vendorId and rating are ints, so they are always written, even as 0; only the string
        // fields can drop out. Example: order "a1", vendor 7, customer id "c9", null name, title
        // "Good", null comment and rating 4 give
        // {"order_code":"a1","vendor_id":7,"customer_id":"c9","title":"Good","rating":4}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_code", orderCode);
            jsonObject.put("vendor_id", vendorId);
            jsonObject.put("customer_id", customerId);
            jsonObject.put("customer_name", customerName);
            jsonObject.put("title", title);
            jsonObject.put("comment", comment);
            jsonObject.put("rating", rating);
        } catch (JSONException ignore) {
        }
        return jsonObject.toString();
    }

    @Override
    protected JsonRequest<Void> copy() {
        // Here the listeners sit between the order code and the customer fields, matching the
        // constructor's parameter order.
        return new PostReviewRequest(orderCode, mVolleyListener, mLoadingListener, customerName, customerId, vendorId, title, comment, rating);
    }

    @Override
    protected boolean requireOAuth() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_LOADING;
    }
}
