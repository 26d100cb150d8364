/*
 * Asks the server which delivery areas lie at a latitude and longitude, using the reverse
 * geocoding URL with its flag set to true. The answer is parsed into ServerAnswer of
 * ReverseResponse. The coordinates are kept only so copy can rebuild an identical request with the
 * same listeners.
 */
package com.global.foodpanda.android.net.requests;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.ServerAnswer;
import com.global.foodpanda.android.data.models.reverseGeocoding.ReverseResponse;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

public class GetReverseGeocodingAreasRequest extends JsonRequest<ServerAnswer<ReverseResponse>> {

    private final double latitude;
    private final double longitude;

    public GetReverseGeocodingAreasRequest(double latitude, double longitude, Listeners.FPLoadingListener loadingListener, VolleyListener<ServerAnswer<ReverseResponse>> volleyListener) {
        // The true flag is what separates this from GetReverseGeocodingPolygonRequest, which
        // passes false for the same coordinates and expects a single Area.
        super(Method.GET, APIUrls.getReverseGeocodingUrl(latitude, longitude, true), null, volleyListener, loadingListener, new TypeToken<ServerAnswer<ReverseResponse>>() {}.getType());
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected JsonRequest<ServerAnswer<ReverseResponse>> copy() {
        // Rebuilding from the stored coordinates gives the same URL, since it depends only on them
        // and the fixed flag.
        return new GetReverseGeocodingAreasRequest(latitude, longitude, mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DOWNLOADING_AREA_DETAILS_LOADING;
    }
}
