/*
 * Rebuilds a ConcurrentHashMap from the array ConcurrentHashMapSerializer writes under the
 * ConcurrentHashMap canonical class name, where each element is an object holding one entry's
 * "key" and "value". deserialize delegates to readConcurrentHashMap.
 */
package com.ad4screen.sdk.common.persistence.adapters;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConcurrentHashMapDeserializer<T,V> extends Deserializer
{

    private final String className = ConcurrentHashMap.class.getCanonicalName();
    private final String keyName = "key";
    private final String valueName = "value";

    @Override
    public Object deserialize(String input) throws JSONException
    {
        return readConcurrentHashMap(input);
    }

    public ConcurrentHashMap<T,V> readConcurrentHashMap(String input) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(input);

        ConcurrentHashMap<T,V> concurrentHashMap = new ConcurrentHashMap<>();

        JSONArray jsonArray = jsonObject.getJSONArray(className);
        for(int i = 0; i<jsonArray.length(); i++)
        {
            JSONObject jsonObjectKeyValue = jsonArray.getJSONObject(i);

            // Both casts are unchecked, so keys and values come back as the parsed JSON types, and
            // a Persistable written as a JSON object stays a JSONObject here.
            T key = (T)jsonObjectKeyValue.get(keyName);
            V value = (V)jsonObjectKeyValue.get(valueName);

            concurrentHashMap.put(key,value);
        }
        return concurrentHashMap;
    }

    public String getClassName()
    {
        return className;
    }
}
