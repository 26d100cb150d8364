/*
 * Rebuilds an android Bundle from the object BundleSerializer stores under the Bundle canonical
 * class name. Each JSON key is copied into the Bundle with a put method chosen from the runtime
 * type of its value. A value that is none of the listed scalar types is treated as a nested bundle
 * in the same wrapper form and is read by calling readBundle again.
 */
package com.ad4screen.sdk.common.persistence.adapters;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleDeserializer extends Deserializer
{

    private final String className = Bundle.class.getCanonicalName();;

    @Override
    public Object deserialize(String input) throws JSONException
    {
        return readBundle(input);
    }

    /**
     * Deserialize data to {@link Bundle}.
     */
    public Bundle readBundle(String input) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(input).getJSONObject(className);

        Bundle bundle = new Bundle();
        Iterator<String> iterator = jsonObject.keys();
        while(iterator.hasNext())
        {
            String key = iterator.next();
            // Which branch a number takes depends on the boxed type the JSON parser produced, not
            // on the type first stored in the Bundle.
            Object value = jsonObject.get(key);
            if(value instanceof String) { bundle.putString(key, (String)value); }
            else if(value instanceof Boolean) { bundle.putBoolean(key, (Boolean)value); }
            else if(value instanceof Integer) { bundle.putInt(key, (Integer)value); }
            else if(value instanceof Long) { bundle.putLong(key, (Long)value); }
            else if(value instanceof Float) { bundle.putFloat(key, (Float)value); }
            else if(value instanceof Double) { bundle.putDouble(key, (Double)value); }
            else { bundle.putBundle(key, readBundle(value.toString())); }
        }
        return bundle;
    }

    public String getClassName()
    {
        return className;
    }
}
