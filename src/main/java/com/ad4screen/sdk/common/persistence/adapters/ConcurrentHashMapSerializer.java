/*
 * Writes a ConcurrentHashMap as a JSON object with a "type" field and, under the ConcurrentHashMap
 * canonical class name, an array of objects each holding one entry's "key" and "value".
 * Persistable keys and values are nested through ObjectSerializer, and other values are put as
 * they are. An entry is left out whenever its key or value yields nothing to write, so the array
 * can be shorter than the map.
 */
package com.ad4screen.sdk.common.persistence.adapters;

import com.ad4screen.sdk.common.persistence.ObjectSerializer;
import com.ad4screen.sdk.common.persistence.Persistable;
import com.ad4screen.sdk.common.persistence.Serializer;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConcurrentHashMapSerializer<T,V> extends Serializer<ConcurrentHashMap<T,V>>
{

    private final String className = ConcurrentHashMap.class.getCanonicalName();;
    private final String keyName = "key";
    private final String valueName = "value";

    public ConcurrentHashMapSerializer()
    {
    }

    @Override
    public JSONObject serialize(ConcurrentHashMap<T,V> object) throws JSONException
    {
        JSONObject jsonObject = new JSONObject();

        JSONArray jsonArrayKeyValuePairs = new JSONArray();

        for(T keyItem : object.keySet())
        {
            JSONObject jsonItem = new JSONObject();

            if(keyItem instanceof Persistable)
            {
                ObjectSerializer objectSerializer = new ObjectSerializer();
                JSONObject JsonObjectKeyPersistable =objectSerializer.serialize(keyItem);
                // A null result from ObjectSerializer drops the whole entry, because the continue
                // skips adding jsonItem to the array.
                if (JsonObjectKeyPersistable != null)
                {
                    jsonItem.put(keyName,JsonObjectKeyPersistable);
                } else continue;

            } else {
                jsonItem.put(keyName, keyItem);
            }
            // The value is looked up by key rather than taken from the iteration. A key removed
            // after the keySet iterator yielded it reads as null here, fails the instanceof test
            // and is skipped in the else branch.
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
