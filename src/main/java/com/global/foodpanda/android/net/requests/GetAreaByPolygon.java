/*
 * Requests the areas that belong to one polygon of a city and returns them wrapped in a
 * ServerAnswer, with the area list sorted. The polygon, city and polygon index build the URL
 * through APIUrls. They are also kept in fields so that copy can rebuild an identical request.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.ServerAnswer;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;

public class GetAreaByPolygon extends JsonRequest<ServerAnswer<Area>> {
    private String polygon;
    private City city;
    private int polygonIndex;

    public GetAreaByPolygon(String polygon, City city, int polygonIndex, Listeners.FPLoadingListener loadingListener, VolleyListener<ServerAnswer<Area>> listener) {
        super(
                Request.Method.GET,
                APIUrls.getAreaByPolygon(polygon, city, polygonIndex),
                null,
                listener,
                loadingListener,
                new TypeToken<ServerAnswer<Area>>() {
                }.getType()
        );

        this.polygon = polygon;
        this.city = city;
        this.polygonIndex = polygonIndex;
    }

    /**
     * Lets the base class parse the body, then sorts the parsed data list in place by Area's
     * natural order. A null list is left untouched. The same response object is returned, so its
     * cache entry is the one the base class set.
     */
    @Override
    protected Response<ServerAnswer<Area>> parseResponse(NetworkResponse response) {
        Response<ServerAnswer<Area>> answer = super.parseResponse(response);
        if (answer.result.getDataList() != null) {
            Collections.sort(answer.result.getDataList());
        }
        return answer;
    }

    /**
     * Passes the saved polygon, city and index back through the constructor, so the copy targets
     * the same URL.
     */
    @Override
    protected JsonRequest<ServerAnswer<Area>> copy() {
        return new GetAreaByPolygon(polygon, city, polygonIndex, mLoadingListener, mVolleyListener);
    }

    /**
     * Same loading message as the post-code and city area requests.
     */
    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DOWNLOADING_AREAS_LOADING;
    }
}
