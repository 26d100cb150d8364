/*
 * Rebuilds an ArrayList from the layout ArrayListSerializer writes: an array stored under the
 * ArrayList canonical class name, where each element holds an "item" field. deserialize simply
 * delegates to readArrayList.
 */
package com.ad4screen.sdk.common.persistence.adapters;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrayListDeserializer<T> extends Deserializer
{

    private final String className = ArrayList.class.getCanonicalName();

    private final String itemKey = "item";

    @Override
    public Object deserialize(String input) throws JSONException
    {
        return readArrayList(input);
    }

    public ArrayList<T> readArrayList(String input) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(input);

        ArrayList<T> arrayList = new ArrayList<>();

        JSONArray jsonArray = jsonObject.getJSONArray(className);
        for(int i = 0; i<jsonArray.length(); i++)
        {
            // The cast is unchecked, so the element keeps whatever type org.json parsed. A
            // Persistable item therefore comes back as a JSONObject, not as the original object.
            T item = (T)jsonArray.getJSONObject(i).get(itemKey);
            arrayList.add(item);
        }
        return arrayList;
    }

    public String getClassName()
    {
        return className;
    }
}
