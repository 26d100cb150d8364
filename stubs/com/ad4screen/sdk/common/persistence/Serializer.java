// Stand-in for the Ad4Screen (Accengage) SDK's base of the JSON writers in persistence.adapters.
package com.ad4screen.sdk.common.persistence;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Serializer<T>
{
    public abstract JSONObject serialize(T object) throws JSONException;
}
