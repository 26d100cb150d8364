/*
 * Turns an ArrayList into a JSON object with a "type" field and, under the ArrayList canonical
 * class name, an array holding one wrapper object per element, with the value under "item".
 * ArrayListDeserializer reads this same layout back.
 */
package com.ad4screen.sdk.common.persistence.adapters;

import com.ad4screen.sdk.common.persistence.ObjectSerializer;
import com.ad4screen.sdk.common.persistence.Persistable;
import com.ad4screen.sdk.common.persistence.Serializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrayListSerializer<T> extends Serializer<ArrayList<T>>
{

    private final String className = ArrayList.class.getCanonicalName();
    private final String itemKey = "item";

    public ArrayListSerializer()
    {
    }

    @Override
    public JSONObject serialize(ArrayList<T> object) throws JSONException
    {
        JSONObject jsonObject = new JSONObject();

        JSONArray jsonArray = new JSONArray();

        for(T item : object)
        {
            JSONObject jsonItem = new JSONObject();

            // Persistable elements go through ObjectSerializer so they nest as JSON objects, while
            // any other value is handed to org.json as it is.
            if(item instanceof Persistable)
            {
                ObjectSerializer objectSerializer = new ObjectSerializer();
                jsonItem.put(itemKey,objectSerializer.serialize(item));
            } else {
                jsonItem.put(itemKey,item);
            }
            jsonArray.put(jsonItem);
        }

        jsonObject.put("type",className);
        jsonObject.put(className, jsonArray);
        return jsonObject;
    }
}
