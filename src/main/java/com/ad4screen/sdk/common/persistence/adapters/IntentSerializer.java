/*
 * Stores an Intent as a JSON object with a "type" field and, under the Intent canonical class
 * name, its URI in intent-scheme form plus its extras serialized through ObjectSerializer.
 * IntentDeserializer parses the same URI scheme and then adds the extras back.
 */
package com.ad4screen.sdk.common.persistence.adapters;

import android.content.Intent;

import com.ad4screen.sdk.common.persistence.ObjectSerializer;
import com.ad4screen.sdk.common.persistence.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentSerializer extends Serializer<Intent>
{

    private final String className = Intent.class.getCanonicalName();;

    private final String uriKey = "uri";
    private final String extrasKey = "extras";

    public IntentSerializer()
    {
    }

    @Override
    public JSONObject serialize(Intent object) throws JSONException
    {
        JSONObject jsonObject = new JSONObject();

        JSONObject jsonObjectIntent = new JSONObject();

        jsonObjectIntent.put(uriKey, object.toUri(Intent.URI_INTENT_SCHEME));
        ObjectSerializer objectSerializer = new ObjectSerializer();
        jsonObjectIntent.put(extrasKey,objectSerializer.serialize(object.getExtras()));

        jsonObject.put("type",className);
        jsonObject.put(className,jsonObjectIntent);
        return jsonObject;
    }
}
