/*
 * Downloads the mobile country list, keeps only the countries the build allows and returns them
 * sorted. parseResponse first checks the raw response with ApiResponse.isValid and turns an
 * invalid one into an ApiError. Otherwise it decodes the body with the charset named in the
 * headers and parses the array through getArrayData. It then filters the result with
 * isAllowedCountry and sorts it by Country's natural order. A successful result gets its cache
 * entry from the response headers.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.Country;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.ApiResponse;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.BuildConstants;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

public class GetAllCountriesRequest extends JsonRequest<ArrayList<Country>> {

    public GetAllCountriesRequest(Listeners.FPLoadingListener loadingListener, VolleyListener<ArrayList<Country>> listener) {
        // The URL is built here with String.format from fixed environment, platform, version and
        // brand values, not from APIUrls. Changing any of them means editing this literal.
        super(
                Request.Method.GET,
                String.format("https://api.delivery-service.example/configuration/getmobilecountries?environment=%1$s&platform=android&version=%2$s&brand=%3$s", "live", "5.0", "examplebrand"),
                null,
                listener,
                loadingListener,
                new TypeToken<ArrayList<Country>>() {
                }.getType()
        );
    }

    /**
     * An empty BuildConstants.ALLOWED_COUNTRIES lets every country through. Otherwise a country
     * passes only if its code matches an entry, ignoring case. With the list {"SG"}, a country
     * coded "sg" is kept and one coded "MY" is dropped.
     */
    private boolean isAllowedCountry(Country country) {
        if (BuildConstants.ALLOWED_COUNTRIES.length > 0) {
            for (String allowedCountry : BuildConstants.ALLOWED_COUNTRIES) {
                if (allowedCountry.equalsIgnoreCase(country.getCode())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<ArrayList<Country>> parseResponse(NetworkResponse response) {
        if (!ApiResponse.isValid(response)) {
            return Response.error(new ApiError(response));
        } else {
            try {
                // HttpHeaderParser.parseCharset reads the charset from the Content-Type header and
                // falls back to Volley's default when none is given. An unknown charset name
                // raises UnsupportedEncodingException, which the catch below turns into a
                // ParseError.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                ArrayList<Country> countries = (ArrayList<Country>) getArrayData(json);
                // Filter countries if required
                if (countries != null) {
                    // The filtered countries go into a new list, so the parsed list is not changed
                    // while it is iterated. The variable is then pointed at the new list.
                    ArrayList<Country> filteredCountries = new ArrayList<>();
                    for (Country country : countries) {
                        if (isAllowedCountry(country)) {
                            filteredCountries.add(country);
                        }
                    }
                    countries = filteredCountries;
                }

                // The order comes from Country's compareTo, since Collections.sort needs the
                // elements to be Comparable.
                Collections.sort(countries);
                return Response.success(countries, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Rebuilds an identical request from the stored listeners; the URL literal is the same for
     * every instance.
     */
    @Override
    protected JsonRequest<ArrayList<Country>> copy() {
        return new GetAllCountriesRequest(mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DOWNLOADING_COUNTRIES_LOADING;
    }

}
