/*
 * Converts a Bundle into a JSON object with a "type" field and the Bundle's entries under the
 * Bundle canonical class name. It recurses into nested bundles, so each one is written in the same
 * wrapper form that BundleDeserializer expects when it meets a non-scalar value.
 */
package com.ad4screen.sdk.common.persistence.adapters;

import android.os.Bundle;

import com.ad4screen.sdk.common.persistence.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleSerializer extends Serializer<Bundle>
{

    private final String className = Bundle.class.getCanonicalName();;

    public BundleSerializer()
    {
    }

    @Override
    public JSONObject serialize(Bundle object) throws JSONException
    {
        JSONObject jsonObject = new JSONObject();

        JSONObject jsonObjectBundle = new JSONObject();
        for(String key : object.keySet())
        {
            Object value = object.get(key);
            if (value instanceof Bundle)
            {
                jsonObjectBundle.put(key, serialize(object.getBundle(key)));
            } else
            {
                // Other values are passed to org.json unchanged.
                jsonObjectBundle.put(key, value);
            }
        }

        jsonObject.put("type",className);
        jsonObject.put(className, jsonObjectBundle);
        return jsonObject;
    }
}
