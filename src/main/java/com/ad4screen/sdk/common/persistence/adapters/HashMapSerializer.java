/*
 * Writes a HashMap as a JSON object with a "type" field and, under the HashMap canonical class
 * name, an array of objects each holding one entry's "key" and "value". Persistable keys and
 * values are nested through ObjectSerializer, other ones are put directly, and HashMapDeserializer
 * reads the array back.
 */
package com.ad4screen.sdk.common.persistence.adapters;

import com.ad4screen.sdk.common.persistence.ObjectSerializer;
import com.ad4screen.sdk.common.persistence.Persistable;
import com.ad4screen.sdk.common.persistence.Serializer;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HashMapSerializer<T,V> extends Serializer<HashMap<T,V>>
{

    private final String className = HashMap.class.getCanonicalName();

    private final String keyName = "key";
    private final String valueName = "value";

    public HashMapSerializer()
    {
    }

    @Override
    public JSONObject serialize(HashMap<T,V> object) throws JSONException
    {
        JSONObject jsonObject = new JSONObject();

        JSONArray jsonArrayKeyValuePairs = new JSONArray();

        // For a map {"a": 1}, the output is
        // {"type":"java.util.HashMap","java.util.HashMap":[{"key":"a","value":1}]}.
        for(T keyItem : object.keySet())
        {
            JSONObject jsonItem = new JSONObject();

            if(keyItem instanceof Persistable)
            {
                ObjectSerializer objectSerializer = new ObjectSerializer();
                JSONObject JsonObjectKeyPersistable =objectSerializer.serialize(keyItem);
                // When ObjectSerializer returns null for the key, continue drops the entry before
                // it reaches the array.
                if (JsonObjectKeyPersistable != null)
                {
                    jsonItem.put(keyName,JsonObjectKeyPersistable);
                } else continue;

            } else {
                jsonItem.put(keyName, keyItem);
            }
            if(object.get(keyItem) instanceof Persistable)
            {
                ObjectSerializer objectSerializer = new ObjectSerializer();
                JSONObject JsonObjectValuePersistable = objectSerializer.serialize(object.get(keyItem));
                if (JsonObjectValuePersistable != null)
                {
                    jsonItem.put(valueName, JsonObjectValuePersistable);
                } else continue;
            } else {
                V valueItem = object.get(keyItem);
                // HashMap allows null values, but an entry whose value is null is left out
                // entirely, so it does not come back as a key mapped to null after
                // deserialization.
                if(valueItem != null)
                {
                    jsonItem.put(valueName, valueItem);
                } else continue;
            }
            jsonArrayKeyValuePairs.put(jsonItem);
        }

        jsonObject.put("type",className);
        jsonObject.put(className,jsonArrayKeyValuePairs);
        return jsonObject;
    }
}
