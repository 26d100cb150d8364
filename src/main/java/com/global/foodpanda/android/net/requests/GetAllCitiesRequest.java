/*
 * Fetches the list of cities with a GET request that sends no body. The base JsonRequest parses
 * the response into an ArrayList of City, using the Gson TypeToken type passed to its constructor.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.Request;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class GetAllCitiesRequest extends JsonRequest<ArrayList<City>> {

    public GetAllCitiesRequest(Listeners.FPLoadingListener loadingListener, VolleyListener<ArrayList<City>> listener) {
        super(
                Request.Method.GET,
                APIUrls.getCityListUrl(),
                null,
                listener,
                loadingListener,
                new TypeToken<ArrayList<City>>() {
                }.getType()
        );
    }

    /**
     * Rebuilds the request from the stored listeners. The constructor calls
     * APIUrls.getCityListUrl() again, so the copy uses whatever URL that method returns when copy
     * runs.
     */
    @Override
    protected JsonRequest<ArrayList<City>> copy() {
        return new GetAllCitiesRequest(mLoadingListener, mVolleyListener);
    }

    /**
     * This string resource id is shown through the loading listener while the cities download.
     */
    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DOWNLOADING_CITIES_LOADING;
    }

}
