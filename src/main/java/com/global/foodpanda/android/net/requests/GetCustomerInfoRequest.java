/*
 * Fetches customer information as a TreeMap of string keys to string values. The optional option
 * value is appended to the customer URL as a query parameter. JsonRequestWithMap does the parsing,
 * and hasToBeLoggedIn marks the request as needing a logged-in customer.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.Request;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.JsonRequestWithMap;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import java.util.TreeMap;

public class GetCustomerInfoRequest extends JsonRequestWithMap {
    private String option;
    /**
     * The query parameter name used for the option.
     */
    private static String customerOptionKey = "customer_option";

    public GetCustomerInfoRequest(Listeners.FPLoadingListener loadingListener, VolleyListener<TreeMap<String, String>> listener, String option) {
        super(
                Request.Method.GET,
                appendLanguageParam(option),
                null,
                listener,
                loadingListener,
                new TypeToken<TreeMap<String, String>>() {
                }.getType()
        );

        this.option = option;
    }

    /**
     * Static because it runs inside the super(...) call, before any instance field exists.
     */
    private static String appendLanguageParam(String option) {
        String url = APIUrls.getCustomerUrl();
        // Joins the option with "&". An option of "phone" yields the customer URL followed by
        // "&customer_option=phone", while null returns the customer URL unchanged.
        return option != null ? url + "&" + customerOptionKey + "=" + option : url;
    }

    /**
     * Passing the stored option rebuilds the same URL, including the option parameter when one was
     * given.
     */
    @Override
    protected JsonRequest<TreeMap<String, String>> copy() {
        return new GetCustomerInfoRequest(mLoadingListener, mVolleyListener, option);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DOWNLOADING_USER_DATA_LOADING;
    }
}
