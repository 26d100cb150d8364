/*
 * Request base whose result is a TreeMap of strings. After the normal parse, any non-String value
 * in the map is replaced by its toString(), because the mType a caller passes can make Gson store
 * other value types despite the declared type.
 */
package com.global.foodpanda.android.net.base;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.global.foodpanda.android.custom.fragments.Listeners;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

/**
 * Custom class needed to parse JSON as Map with String values.
 * Values that are not strings are converted with toString()
 */
public abstract class JsonRequestWithMap extends JsonRequest<TreeMap<String, String>> {

    public JsonRequestWithMap(int method, String url, String requestBody, VolleyListener<TreeMap<String, String>> listener, Listeners.FPLoadingListener loadingListener, Type objectType) {
        super(method, url, requestBody, listener, loadingListener, objectType);
    }

    @Override
    public Response<TreeMap<String, String>> parseResponse(NetworkResponse response) {
        // An error response has a null result and is returned unchanged; setValue rewrites the
        // parsed map in place, so a raw-map number 2.0 becomes "2.0".
        Response<TreeMap<String, String>> parsed = super.parseResponse(response);
        if (parsed.result != null) {
            for (Map.Entry<String, String> entry : parsed.result.entrySet()) {
                // The value is read as Object because erasure lets the map hold non-String values
                // that the String-typed entry would not reveal.
                Object value = entry.getValue();
                if (!(value instanceof String) && value != null) {
                    entry.setValue(value.toString());
                }
            }
        }
        return parsed;
    }
}
