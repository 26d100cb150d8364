/*
 * Fetches the country configuration and, when it belongs to the stored country, installs it across
 * the app. When caching is allowed, start skips the network call if the same country was requested
 * less than five minutes earlier. The static fields hold that throttle state and a one-shot flag,
 * and they are shared by every instance. parseResponse pushes the configuration into
 * ConfigurationStore and sets the Facebook SDK application id. It can also open the closed dialog,
 * depending on the flags set through the two setters before start.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.facebook.FacebookSdk;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.NavigationUtils;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

public class GetCountryRequest extends JsonRequest<ApiConfiguration> {

    /**
     * Static, so the five-minute window is shared by all instances. It starts empty and at 0,
     * which means the first request always executes.
     */
    private static String lastCountryCode = "";
    private static long lastRequestTime = 0;
    /**
     * Static one-shot flag. It is read and cleared only when start skips the request.
     */
    private static boolean showClosedOnNextScreen = false;

    /**
     * When false, start always executes the request whatever the last country or time was.
     */
    private boolean useCache = false;
    private boolean showClosed = false;
    private String countryCode;

    public GetCountryRequest(Listeners.FPLoadingListener loadingListener, VolleyListener<ApiConfiguration> listener, boolean useCache, String countryCode) {
        super(
                Request.Method.GET,
                APIUrls.getCountryConfigurationUrl(),
                null,
                listener,
                loadingListener,
                new TypeToken<ApiConfiguration>() {
                }.getType()
        );
        this.useCache = useCache;
        this.countryCode = countryCode;
    }

    /**
     * Variant without a VolleyListener; the result is only applied through the side effects in
     * parseResponse.
     */
    public GetCountryRequest(Listeners.FPLoadingListener loadingListener, boolean useCache, String countryCode) {
        this(loadingListener, null, useCache, countryCode);
    }

    @Override
    protected JsonRequest<ApiConfiguration> copy() {
        return new GetCountryRequest(mLoadingListener, mVolleyListener, useCache, countryCode);
    }

    /**
     * Returns this so it can be chained before start. It affects only this instance.
     */
    public JsonRequest<ApiConfiguration> setShowClosed(boolean showClosed) {
        this.showClosed = showClosed;
        return this;
    }

    /**
     * Writes the static flag through an instance call, so it carries over to whichever
     * GetCountryRequest starts next.
     */
    public JsonRequest<ApiConfiguration> setShowClosedOnNextScreen(boolean showClosedOnNextScreen) {
        GetCountryRequest.showClosedOnNextScreen = showClosedOnNextScreen;
        return this;
    }

    @Override
    protected Response<ApiConfiguration> parseResponse(NetworkResponse response) {
        Response<ApiConfiguration> answer = super.parseResponse(response);
        // The configuration is applied only when parsing gave a result and this request's country
        // matches the stored country code, ignoring case. A response for a country the user has
        // since left is still returned but not installed.
        if (answer != null && answer.result != null && countryCode.equalsIgnoreCase(SharedPreferencesData.getCountryCode())) {
            if (ConfigurationStore.getConfiguration() != null) {
                // Updates the existing configuration object in place. Nothing is created if the
                // store holds none.
                ConfigurationStore.getConfiguration().setConfiguration(answer.result);
            }
            if (answer.result.getFacebookId() != null) {
                FacebookSdk.setApplicationId(answer.result.getFacebookId());
            }

            // The closed dialog opens only if this request asked for it and no reload dialog is
            // needed.
            if (!NavigationUtils.openReloadDialogNeeded() && showClosed) {
                NavigationUtils.openClosedDialog();
            }
        }
        return answer;
    }

    // Skips the request when the same country was fetched less than five minutes ago and caching is allowed
    @Override
    public void start() {
        final long currentTime = System.currentTimeMillis();
        // Executes when caching is off, the country changed, or at least 300000 ms (5 × 60 × 1000)
        // have passed. Example with caching on: a request for "xx" at t=0 runs; another for "xx"
        // at t=120000 is skipped; one at t=300000 runs because the comparison is >=.
        final boolean executeRequest = !useCache || !lastCountryCode.equals(countryCode) || currentTime >= lastRequestTime + 5 * 60 * 1000;
        if (executeRequest) {
            // The country and time are recorded before super.start, so they mark when the request
            // was sent, not when it answered.
            lastCountryCode = countryCode;
            lastRequestTime = currentTime;
            super.start();
        } else if (showClosedOnNextScreen) {
            showClosedOnNextScreen = false;
            if (showClosed) {
                NavigationUtils.openClosedDialog();
            }
        }
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_LOADING_CONFIGURATION;
    }

}
