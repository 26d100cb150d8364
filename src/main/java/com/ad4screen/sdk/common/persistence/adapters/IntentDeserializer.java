/*
 * Rebuilds an Intent from the object IntentSerializer stores under the Intent canonical class
 * name. The intent URI is parsed back with Intent.parseUri, then the serialized extras are read as
 * a Bundle and added to it. A malformed URI is logged and yields null instead of an exception.
 */
package com.ad4screen.sdk.common.persistence.adapters;

import android.content.Intent;

import com.ad4screen.sdk.Log;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentDeserializer extends Deserializer
{

    private final String className = Intent.class.getCanonicalName();

    private final String uriKey = "uri";
    private final String extrasKey = "extras";

    @Override
    public Object deserialize(String input) throws JSONException
    {
        return readIntent(input);
    }

    /**
     * Deserialize data to {@link Intent}.
     */
    public Intent readIntent(String input) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(input).getJSONObject(className);

        Intent intent = null;
        try
        {
            intent = Intent.parseUri(jsonObject.getString(uriKey), Intent.URI_INTENT_SCHEME);

            // Deserialize and set the extras bundle
            BundleDeserializer bundleDeserializer = new BundleDeserializer();
            // getString turns the nested extras object into text, which readBundle parses,
            // expecting the Bundle class name as its key.
            intent.putExtras(bundleDeserializer.readBundle(jsonObject.getString(extrasKey)));
        }
        catch (URISyntaxException e)
        {
            Log.internal("IntentDeserializer|URI is invalid", e);
        }
        return intent;
    }

    public String getClassName()
    {
        return className;
    }
}
