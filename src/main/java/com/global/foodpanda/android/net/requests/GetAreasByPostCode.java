/*
 * Looks up the areas of a city that match a post code and returns them as an ArrayList of Area.
 * The city and post code form the URL through APIUrls and are stored for copy. parseResponse
 * reuses the base class's parsed result but rebuilds the success response itself.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class GetAreasByPostCode extends JsonRequest<ArrayList<Area>> {
    /**
     * Both fields only feed copy; the constructor has already used them to build the URL.
     */
    private String postCode;
    private City city;

    public GetAreasByPostCode(City city, String postCode, Listeners.FPLoadingListener loadingListener, VolleyListener<ArrayList<Area>> listener) {
        super(
                Request.Method.GET,
                APIUrls.getAreaByPostCodeUrl(city, postCode),
                null,
                listener,
                loadingListener,
                new TypeToken<ArrayList<Area>>() {
                }.getType()
        );

        this.postCode = postCode;
        this.city = city;
    }

    /**
     * Wraps the result parsed by the base class in a new success response. Its cache entry comes
     * from this response's own headers, and an error on the base response is returned as it is.
     */
    @Override
    protected Response<ArrayList<Area>> parseResponse(NetworkResponse response) {
        // The base class does the Gson parsing. Only its outcome is reused from here on.
        Response<ArrayList<Area>> answer = super.parseResponse(response);
        if (!answer.isSuccess()) {
            return answer;
        }

        // The returned success is a new Response built around the same result object. Only the
        // cache entry is recomputed from the raw NetworkResponse headers.
        return Response.success(
                answer.result,
                HttpHeaderParser.parseCacheHeaders(response)
        );
    }

    @Override
    protected JsonRequest<ArrayList<Area>> copy() {
        // The constructor takes the city before the post code, and the arguments are passed in
        // that order.
        return new GetAreasByPostCode(city, postCode, mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DOWNLOADING_AREAS_LOADING;
    }
}
