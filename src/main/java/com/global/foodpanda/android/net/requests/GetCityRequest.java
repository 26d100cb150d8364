/*
 * Loads all areas of a city, wrapped in a ServerAnswer, and sorts both the areas and each area's
 * sub-areas before returning them. The city builds the URL through APIUrls and is kept so copy can
 * rebuild the request. The base class parses the body; this class only reorders the result and
 * attaches a cache entry taken from the response headers.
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
import com.global.foodpanda.android.data.models.ServerAnswer;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;

public class GetCityRequest extends JsonRequest<ServerAnswer<Area>> {
    private City city;

    public GetCityRequest(City city, Listeners.FPLoadingListener loadingListener, VolleyListener<ServerAnswer<Area>> listener) {
        super(
                Request.Method.GET,
                APIUrls.getAreaByCityUrl(city),
                null,
                listener,
                loadingListener,
                new TypeToken<ServerAnswer<Area>>() {
                }.getType()
        );

        this.city = city;
    }

    @Override
    protected Response<ServerAnswer<Area>> parseResponse(NetworkResponse response) {
        Response<ServerAnswer<Area>> answer = super.parseResponse(response);

        // Sorts the top-level areas in place by Area's natural order. The cast below treats the
        // data list as an ArrayList of Area.
        Collections.sort(answer.result.getDataList());
        for (Area area : (ArrayList<Area>) answer.result.getDataList()) {
            // Areas without sub-areas are skipped. Those that have them get their own list sorted
            // too, so every level is ordered the same way.
            if (area.getSubAreas() != null) {
                Collections.sort(area.getSubAreas());
            }
        }

        // The sorted result is the same ServerAnswer object; it is returned in a new success
        // response whose cache entry comes from this response's headers.
        ServerAnswer<Area> newAnswer = answer.result;

        return Response.success(
                newAnswer,
                HttpHeaderParser.parseCacheHeaders(response)
        );
    }

    @Override
    protected JsonRequest<ServerAnswer<Area>> copy() {
        return new GetCityRequest(city, mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DOWNLOADING_AREAS_LOADING;
    }
}
