/*
 * Loads one page of reviews for a vendor, with the vendor id, page number and page size built into
 * the URL, and marks the request as needing OAuth. parseResponse replaces the base parsing. It
 * decodes the body in the charset named by the headers, takes only the top-level "data" member and
 * turns it into ServerAnswer of Review. Dates are read with the yyyy-MM-dd pattern set in the
 * constructor. copy rebuilds the request from the three stored numbers.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.Review;
import com.global.foodpanda.android.data.models.ServerAnswer;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.ApiResponse;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;

public class GetReviewsRequest extends JsonRequest<ServerAnswer<Review>> {

    private int vendorId;
    private int pageNumber;
    private int pageSize;

    public GetReviewsRequest(int vendorId, int pageNumber, int pageSize, Listeners.FPLoadingListener loadingListener, VolleyListener<ServerAnswer<Review>> volleyListener) {
        super(Request.Method.GET, APIUrls.getVendorReviewsUrl(vendorId, pageNumber, pageSize), null, volleyListener, loadingListener, new TypeToken<ServerAnswer<Review>>(){}.getType());
        this.vendorId = vendorId;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        // Date-only pattern. It is read back as mDateFormat when the Gson instance in
        // parseResponse is built.
        withDateFormat("yyyy-MM-dd");
    }

    @Override
    protected Response<ServerAnswer<Review>> parseResponse(NetworkResponse response) {

        Response<ServerAnswer<Review>> obj;

        // A response that fails ApiResponse.isValid becomes an ApiError and is never parsed.
        if (!ApiResponse.isValid(response)) {
            obj = Response.error(new ApiError(response));
        } else {
            try {
                String string = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                Gson gson = new GsonBuilder().setDateFormat(mDateFormat).create();
                JsonParser parser = new JsonParser();

                JsonObject mainObject = parser.parse(string).getAsJsonObject();
                // A success can carry null. When "data" is missing, or is an array or a primitive
                // instead of an object, data stays null. For example, {"data":[]} yields a success
                // with a null answer.
                ServerAnswer<Review> data = null;
                if (mainObject.has("data")) {
                    JsonElement element = mainObject.get("data");
                    if (element instanceof JsonObject) {
                        // Only the inner "data" object is parsed, so mType must describe that
                        // object, not the whole body.
                        data = gson.fromJson(element.toString(), mType);
                    }
                }
                // Cache headers come from the response, so Volley may cache this page.
                obj = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                obj = Response.error(new ParseError(e));
            }
        }
        return obj;
    }

    @Override
    protected JsonRequest<ServerAnswer<Review>> copy() {
        return new GetReviewsRequest(vendorId, pageNumber, pageSize, mLoadingListener, mVolleyListener);
    }

    @Override
    protected boolean requireOAuth() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DOWNLOADING_REVIEWS_LOADING;
    }
}
