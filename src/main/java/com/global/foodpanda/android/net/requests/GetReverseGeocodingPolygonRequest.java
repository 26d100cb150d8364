/*
 * Resolves a latitude and longitude to a single Area, using the reverse geocoding URL with its
 * flag set to false. The answer is parsed into ServerAnswer of Area. The coordinates are stored so
 * that copy can issue an identical request to the same listeners.
 */
package com.global.foodpanda.android.net.requests;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.ServerAnswer;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

public class GetReverseGeocodingPolygonRequest extends JsonRequest<ServerAnswer<Area>> {

    private final double latitude;
    private final double longitude;

    public GetReverseGeocodingPolygonRequest(double latitude, double longitude, Listeners.FPLoadingListener loadingListener, VolleyListener<ServerAnswer<Area>> volleyListener) {
        // With the flag false the same endpoint family is expected to return one Area, while the
        // areas request passes true and expects a ReverseResponse.
        super(Method.GET, APIUrls.getReverseGeocodingUrl(latitude, longitude, false), null, volleyListener, loadingListener, new TypeToken<ServerAnswer<Area>>() {}.getType());
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected JsonRequest<ServerAnswer<Area>> copy() {
        // The copy reuses the stored coordinates and the current listeners.
        return new GetReverseGeocodingPolygonRequest(latitude, longitude, mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DOWNLOADING_AREA_DETAILS_LOADING;
    }
}
