/*
 * Base for backend calls made through Volley. It decorates the URL, sets timeouts and auth
 * headers, and drives a loading indicator around each request. A caller builds a subclass, chains
 * the with… setters and calls start(), which either queues the request or hands it to
 * GetRequestToken when OAuth is required and no token is stored. A body that ApiResponse accepts
 * is unwrapped from its data element by getData; any other body becomes an ApiError. Errors pass
 * through handleNetworkError, which shows a toast and, after a 401 or an auth exception, may clone
 * the request and retry it once.
 */
package com.global.foodpanda.android.net.base;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.net.DateDeserializer;
import com.global.foodpanda.android.net.requests.GetRequestToken;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.FPLog;
import com.global.foodpanda.android.utils.Utils;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.global.foodpanda.android.utils.serverUtils.Network;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class JsonRequest<T> extends com.android.volley.toolbox.JsonRequest<T> {
    public static final String TAG = "FoodpandaRequest";

    /**
     * The same listener is also given to Volley as both the success and the error listener, and a
     * null here skips success delivery.
     */
    public VolleyListener<T> mVolleyListener;
    public final Listeners.FPLoadingListener mLoadingListener;
    public String mDateFormat;
    public boolean mShowLoadingForced = false;
    /**
     * The Gson target type used by getData and getArrayData.
     */
    public Type mType;
    /**
     * This is set together with mDeserializerClass through setDeserializer, and getData registers
     * it only when it is non-null.
     */
    protected JsonDeserializer<?> mDeserializer;
    protected Class<?> mDeserializerClass;
    /**
     * It is cleared on the clone made by retryTokenCall, so a second auth failure is delivered
     * instead of retried again.
     */
    private boolean tokenRetryAllowed = true;
    private Request.Priority priority = Request.Priority.NORMAL; //Default priority
    private int retryCount = 0;
    /**
     * The count keeps hideLoading calls from outnumbering showLoading calls.
     */
    private int loadingCount = 0; //How many times loading has been shown and not yet hidden

    public JsonRequest(int method, String url, String requestBody, VolleyListener<T> listener, Listeners.FPLoadingListener loadingListener, Type objectType) {
        // The language parameter is appended first and serialize_null=false after it, so the final
        // URL carries both.
        super(method, addSerializeNullParam(appendLanguageParam(url)), requestBody, listener, listener);
        mLoadingListener = loadingListener;
        mVolleyListener = listener;
        // With multiplier 1, Volley doubles the GET timeout on each of up to 3 retries (12 s, 24
        // s, 48 s, 96 s). POST, PUT and DELETE wait 60 s with no retry, so Volley never resends a
        // write, and other methods keep Volley's default policy.
        if (method == Method.GET) {
            setRetryPolicy(new DefaultRetryPolicy(12000, 3 /* maxNumRetries */, 1 /* backoffMultiplier */));
        } else if (method == Method.POST) {
            setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        } else if (method == Method.PUT) {
            setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        } else if (method == Method.DELETE) {
            setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        }
        mType = objectType;
    }

    /**
     * When taking data we need to render everything according to chosen language
     */
    private static String appendLanguageParam(String url) {
        CountryLocalData countryConfiguration = ConfigurationStore.getConfiguration();
        // For language id 2, "/orders" becomes "/orders?language_id=2" and "/orders?x=1" becomes
        // "/orders?x=1&language_id=2". The step is skipped when no language is configured or the
        // URL already contains language_id anywhere.
        if (countryConfiguration != null && countryConfiguration.getLanguage() != null && !url.contains("language_id")) {
            String langParam = String.format("language_id=%s", countryConfiguration.getLanguage().getId());
            if (url.contains("?")) {
                url += "&" + langParam;
            } else {
                url += "?" + langParam;
            }
        }
        return url;
    }

    /**
     * Apply serialize_null=false to the request
     */
    private static String addSerializeNullParam(String url) {
        return APIUrls.addParam(url, "serialize_null=false");
    }

    @Override
    public Request.Priority getPriority() {
        return priority;
    }

    public void setPriority(Request.Priority priority) {
        this.priority = priority;
    }

    public void start() {
        // Because && binds tighter than ||, the request goes out when a token is stored or when
        // the subclass does not require OAuth. On the other path loading is not shown, the stored
        // OAuth data is cleared, and the request waits in GetRequestToken.
        if (Network.getOAuthData() != null && Network.getOAuthData().getToken() != null
                || !requireOAuth()) {
            // Loading is shown before queueing so that the hide in deliverResponse, deliverError
            // or cancel has a matching count.
            showLoading();
            FPLog.d(TAG, getUrl());
            try {
                // An AuthFailureError here only loses the log line; the request is still queued.
                FPLog.d(TAG, getHeaders().toString());
            } catch (AuthFailureError ignored) {
            }
            Network.getQueue().add(this);
        } else {
            Network.setOAuthData(null);
            GetRequestToken.addRequestForToken(this);
        }
    }

    public JsonRequest<T> withLoadingForced() {
        // This runs once per request. For each loading already shown, it calls show in forced mode
        // and then hide in unforced mode, leaving loadingCount unchanged, so after two showLoading
        // calls the listener gets two show(true)/hide(false) pairs. Later show and hide calls pass
        // forced as true.
        if (!mShowLoadingForced) {
            if (loadingCount > 0) {
                for (int i = 0; i < loadingCount; i++) {
                    mLoadingListener.showLoading(true, getLoadingMessageResource());
                    mLoadingListener.hideLoading(false, getLoadingMessageResource());
                }
            }
            mShowLoadingForced = true;
        }
        return this;
    }

    public JsonRequest<T> withDateFormat(String dateFormat) {
        mDateFormat = dateFormat;
        return this;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Volley's default headers are an immutable empty map, so it is replaced before any put,
        // while a non-empty subclass map is written into directly.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }
        // Authorization is sent when the subclass requires OAuth, or when it requires login and
        // OAuth data is stored; the API key header goes on every request.
        if (requireOAuth() || hasToBeLoggedIn() && Network.getOAuthData() != null) {
            headers.put("Authorization", "Bearer " + Network.getOAuthData().getToken());
        }
        headers.put("X-FP-API-KEY", "android");
        return headers;
    }

    public JsonRequest<T> withTag(Object tag) {
        setTag(tag);
        return this;
    }

    /**
     * The subclass supplies the string resource passed to every show and hide call.
     */
    protected abstract int getLoadingMessageResource();

    public void showLoading() {
        if (mLoadingListener != null) {
            mLoadingListener.showLoading(mShowLoadingForced, getLoadingMessageResource());
            loadingCount++;
        }
    }

    public void hideLoading() {
        // The guard turns repeated hides, such as a cancel after an error, into no-ops.
        if (mLoadingListener != null && loadingCount > 0) {
            loadingCount--;
            mLoadingListener.hideLoading(mShowLoadingForced, getLoadingMessageResource());
        }
    }

    /**
     * Parse error into description
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Only a response whose body ApiResponse rejects is wrapped. With no response (no
        // connection) or with a passing body, Volley's own error is kept, and handleNetworkError
        // then judges it by status code.
        if (volleyError != null && volleyError.networkResponse != null) {
            if (!ApiResponse.isValid(volleyError.networkResponse)) {
                return new ApiError(volleyError.networkResponse);
            }
        }
        return volleyError;
    }

    /**
     * Network error callback
     */
    @Override
    public void deliverError(VolleyError error) {
        // This is false only when a token retry has started, in which case the listener hears from
        // the clone instead; loading is hidden either way.
        if (handleNetworkError(error)) {
            super.deliverError(error);
        }
        hideLoading();
    }

    /**
     * Response callback
     */
    @Override
    protected void deliverResponse(T response) {
        // The superclass calls the listener given to the constructor, so a null mVolleyListener
        // skips delivery but still hides loading.
        if (mVolleyListener != null) {
            super.deliverResponse(response);
        }
        hideLoading();
    }

    /**
     * Returns a successful {@link Response} if the body is valid according to {@link ApiResponse}.
     * Otherwise returns an error response wrapping {@link ApiError}
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return parseResponse(response);
    }

    protected Response<T> parseResponse(NetworkResponse response) {
        // A 2xx HTTP response whose body fails ApiResponse, such as {"status_code":400,...}, still
        // becomes an error and reaches deliverError.
        if (!ApiResponse.isValid(response)) {
            return Response.error(new ApiError(response));
        }
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(
                    getData(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    /**
     * @param jsonString string with "data" json element inside
     * @return data
     */
    public <X> X getData(String jsonString) {
        X result;
        // A new Gson is built on every call, with DateDeserializer for Date and the request's own
        // deserializer when one is set; without withDateFormat the date pattern is HH:mm.
        GsonBuilder gb = new GsonBuilder();
        gb.registerTypeAdapter(Date.class, new DateDeserializer());
        if (mDeserializer != null) {
            gb.registerTypeAdapter(mDeserializerClass, mDeserializer);
        }
        Gson gson;
        if (mDateFormat == null) {
            gson = gb.setDateFormat("HH:mm").create();
        } else {
            gson = gb.setDateFormat(mDateFormat).create();
        }

        JsonObject jsonData = new JsonParser().parse(jsonString).getAsJsonObject();
        try {
            // If data is an object with items, the items are parsed into mType, and if they don't
            // fit, Gson throws and the whole data object is parsed instead. An object without
            // items or a primitive is parsed as is, while an array, a JSON null or a missing data
            // gives null.
            if (jsonData.has("data")) {
                JsonElement jsonElement = jsonData.get("data");
                if (jsonElement instanceof JsonObject) {
                    JsonObject jo = jsonElement.getAsJsonObject();
                    if (jo.has("items")) {
                        try {
                            result = gson.fromJson(jo.get("items").toString(),
                                    mType);
                        } catch (JsonSyntaxException jse) {
                            //It's not a collection of objects
                            result = gson.fromJson(jsonElement.toString(),
                                    mType);
                        }
                    } else {
                        result = gson.fromJson(jsonElement.toString(),
                                mType);
                    }
                } else if (jsonElement instanceof JsonPrimitive) {
                    result = gson.fromJson(jsonElement.toString(),
                            mType);
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        } catch (OutOfMemoryError | Exception ioe) {
            result = null;
        }
        return result;
    }

    /**
     * This is for bodies whose data is a JSON array; it applies no date or custom adapters, and a
     * non-array data makes Gson throw IllegalStateException.
     */
    public T getArrayData(String jsonString) {
        Gson gson = new GsonBuilder().create();
        JsonObject data = new JsonParser().parse(jsonString).getAsJsonObject();
        if (data.has("data")) {
            return gson.fromJson(data.get("data")
                    .getAsJsonArray(), mType);
        } else {
            return null;
        }
    }

    /**
     * Logs the user out and retries the request once, unless login is required.
     *
     * @param error error
     * @return true if no retry was started and the error should be delivered, false if the request was retried
     */
    protected boolean retryTokenCall(VolleyError error) {
        // The user is logged out on every call, before the retry decision.
        ConfigurationStore.userLoggedOut();
        boolean closeRequest = false;
        // The request closes when login is mandatory or when it is already a retry; otherwise a
        // clone with retries disabled is started, so at most one retry follows.
        if (hasToBeLoggedIn() || !tokenRetryAllowed) {
            closeRequest = true;
        } else {
            //We try second time
            JsonRequest<T> retry = this.clone();
            retry.tokenRetryAllowed = false;
            retry.start();
        }
        Context cxt = FoodpandaApplication.getAppContext();
        // A toast appears only when closing and only for an ApiError, showing its message or the
        // generic text when the message is empty.
        if (closeRequest && cxt != null) {
            if (error != null) {
                if (error instanceof ApiError) {
                    ApiError apiError = (ApiError) error;
                    if (apiError.getMessage() == null || apiError.getMessage().length() == 0) {
                        Utils.showToast(cxt, R.string.NEXTGEN_UNKNOWN_ERROR_APPEARED);
                    } else {
                        Utils.showTranslatedToast(cxt, apiError.getMessage());
                    }
                }
            }
        }
        return closeRequest;
    }

    protected boolean handleNetworkError(VolleyError error) {
        // The default of true delivers the error, and with no app context or no error it is
        // delivered without a toast.
        boolean closeRequest = true;
        Context cxt = FoodpandaApplication.getAppContext();
        if (cxt == null || error == null) {
            return closeRequest;
        }
        // The checks run in order, so the HTTP status wins over the body; a 500 carrying an
        // ApiError shows only the generic toast.
        if (error.networkResponse == null) {
            Utils.showToast(cxt, R.string.NEXTGEN_NO_INTERNET_CONNECTION);
        } else if (error.networkResponse.statusCode == 408) {
            Utils.showToast(cxt, R.string.NEXTGEN_STRING_TIMEOUT);
        } else if (error.networkResponse.statusCode == 500 || error.networkResponse.statusCode == 502) {
            Utils.showToast(cxt, R.string.NEXTGEN_UNKNOWN_ERROR_APPEARED);
        } else if (error.networkResponse.statusCode == 401) {
            // For 401 the error is delivered only when no retry was started.
            closeRequest = retryTokenCall(error);
        } else if (error instanceof ApiError) {
            ApiError apiError = (ApiError) error;
            // Auth failures reported in the body are retried like a 401, and the names are
            // compared ignoring case.
            if (apiError.getExceptionType() != null &&
                    ("InsufficientAuthenticationException".equalsIgnoreCase(apiError.getExceptionType()) ||
                            "ApiOAuthFailedException".equalsIgnoreCase(apiError.getExceptionType()) ||
                            "AccessDeniedHttpException".equalsIgnoreCase(apiError.getExceptionType()))) {
                closeRequest = retryTokenCall(error);
            }
            // When closing, a non-null item list is shown instead of the single message.
            if (closeRequest) {
                if (apiError.getErrorList() == null) {
                    if (apiError.getMessage() == null || apiError.getMessage().length() == 0) {
                        Utils.showToast(cxt, R.string.NEXTGEN_UNKNOWN_ERROR_APPEARED);
                    } else {
                        Utils.showTranslatedToast(cxt, apiError.getMessage());
                    }
                } else {
                    Utils.showTranslatedToast(cxt, apiError.getErrorListString());
                }
            }
        } else {
            Utils.showToast(cxt, R.string.NEXTGEN_UNKNOWN_ERROR_APPEARED);
        }
        return closeRequest;
    }

    protected abstract JsonRequest<T> copy();

    @Override
    public JsonRequest<T> clone() {
        // The subclass's copy() builds the clone and the shared settings are then carried over.
        // Fields that setAllParams does not list, such as the listeners, deserializer and tag, are
        // left to copy().
        return setAllParams(copy());
    }

    protected JsonRequest<T> setAllParams(JsonRequest<T> r) {
        r.setRetryPolicy(getRetryPolicy());
        r.retryCount = retryCount;
        r.mDateFormat = mDateFormat;
        r.mShowLoadingForced = mShowLoadingForced;
        r.tokenRetryAllowed = tokenRetryAllowed;
        r.priority = priority;
        return r;
    }

    public JsonDeserializer<?> getDeserializer() {
        return mDeserializer;
    }

    public void setDeserializer(JsonDeserializer<?> deserializer, Class<?> clazz) {
        mDeserializer = deserializer;
        mDeserializerClass = clazz;
    }

    @Override
    public void cancel() {
        // Volley skips delivery for a canceled request, so loading is hidden here to avoid leaving
        // the indicator up.
        super.cancel();
        hideLoading();
    }

    /**
     * Overriding this to true sends Authorization when OAuth data exists and delivers auth
     * failures without a retry.
     */
    protected boolean hasToBeLoggedIn() {
        return false;
    }

    /**
     * Overriding this to true holds the request until a token is stored and always sends
     * Authorization.
     */
    protected boolean requireOAuth() {
        return false;
    }
}
