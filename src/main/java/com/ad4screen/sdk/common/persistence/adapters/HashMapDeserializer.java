/*
 * Rebuilds a HashMap from the array HashMapSerializer writes under the HashMap canonical class
 * name, where each element is an object with "key" and "value" fields. deserialize delegates to
 * readHashMap.
 */
package com.ad4screen.sdk.common.persistence.adapters;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HashMapDeserializer<T,V> extends Deserializer
{

    private final String className = HashMap.class.getCanonicalName();
    private final String keyName = "key";
    private final String valueName = "value";

    @Override
    public Object deserialize(String input) throws JSONException
    {
        return readHashMap(input);
    }

    public HashMap<T,V> readHashMap(String input) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(input);

        HashMap<T,V> hashMap = new HashMap<>();

        JSONArray jsonArray = jsonObject.getJSONArray(className);
        for(int i = 0; i<jsonArray.length(); i++)
        {
            JSONObject jsonObjectKeyValue = jsonArray.getJSONObject(i);

            T key = (T)jsonObjectKeyValue.get(keyName);
            V value = (V)jsonObjectKeyValue.get(valueName);

            // Keys and values are cast unchecked from the parsed JSON values. When two elements
            // yield equal keys, put keeps the later value.
            hashMap.put(key,value);
        }
        return hashMap;
    }

    public String getClassName()
    {
        return className;
    }
}
