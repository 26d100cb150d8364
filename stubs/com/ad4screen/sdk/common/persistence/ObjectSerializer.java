// Stand-in for the Ad4Screen (Accengage) SDK's object serializer. Objects that write and read themselves
// (JSONSerializable / JsonSerializable and the matching deserializable types) do so; Bundle, Intent,
// Location, HashMap, ConcurrentHashMap and ArrayList go through the adapters in persistence.adapters.
package com.ad4screen.sdk.common.persistence;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.common.persistence.adapters.ArrayListDeserializer;
import com.ad4screen.sdk.common.persistence.adapters.ArrayListSerializer;
import com.ad4screen.sdk.common.persistence.adapters.BundleDeserializer;
import com.ad4screen.sdk.common.persistence.adapters.BundleSerializer;
import com.ad4screen.sdk.common.persistence.adapters.ConcurrentHashMapDeserializer;
import com.ad4screen.sdk.common.persistence.adapters.ConcurrentHashMapSerializer;
import com.ad4screen.sdk.common.persistence.adapters.HashMapDeserializer;
import com.ad4screen.sdk.common.persistence.adapters.HashMapSerializer;
import com.ad4screen.sdk.common.persistence.adapters.IntentDeserializer;
import com.ad4screen.sdk.common.persistence.adapters.IntentSerializer;
import com.ad4screen.sdk.common.persistence.adapters.LocationDeserializer;
import com.ad4screen.sdk.common.persistence.adapters.LocationSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ObjectSerializer
{
    /**
     * Returns null for null and for objects no writer knows; collection writers drop such entries.
     */
    public JSONObject serialize(Object object) throws JSONException
    {
        if (object == null)
        {
            return null;
        }
        if (object instanceof JSONSerializable)
        {
            return ((JSONSerializable) object).toJSON();
        }
        if (object instanceof JsonSerializable)
        {
            return ((JsonSerializable) object).toJSON();
        }
        if (object instanceof Bundle)
        {
            return new BundleSerializer().serialize((Bundle) object);
        }
        if (object instanceof Intent)
        {
            return new IntentSerializer().serialize((Intent) object);
        }
        if (object instanceof Location)
        {
            return new LocationSerializer().serialize((Location) object);
        }
        if (object instanceof ConcurrentHashMap)
        {
            return new ConcurrentHashMapSerializer().serialize((ConcurrentHashMap) object);
        }
        if (object instanceof HashMap)
        {
            return new HashMapSerializer().serialize((HashMap) object);
        }
        if (object instanceof ArrayList)
        {
            return new ArrayListSerializer().serialize((ArrayList) object);
        }
        Log.error("ObjectSerializer|No serializer for " + object.getClass().getName());
        return null;
    }

    /**
     * Reads json into target, or into a new object of target's kind, and returns the result.
     */
    public <T> T deserialize(String json, T target) throws JSONException
    {
        if (target instanceof JSONDeserializable)
        {
            return (T) ((JSONDeserializable) target).fromJSON(json);
        }
        if (target instanceof JsonDeserializable)
        {
            return (T) ((JsonDeserializable) target).fromJSON(json);
        }
        if (target instanceof Bundle)
        {
            return (T) new BundleDeserializer().readBundle(json);
        }
        if (target instanceof Intent)
        {
            return (T) new IntentDeserializer().readIntent(json);
        }
        if (target instanceof Location)
        {
            return (T) new LocationDeserializer().readLocation(json);
        }
        if (target instanceof ConcurrentHashMap)
        {
            return (T) new ConcurrentHashMapDeserializer().readConcurrentHashMap(json);
        }
        if (target instanceof HashMap)
        {
            return (T) new HashMapDeserializer().readHashMap(json);
        }
        if (target instanceof ArrayList)
        {
            return (T) new ArrayListDeserializer().readArrayList(json);
        }
        throw new JSONException("No deserializer for " + (target == null ? "null" : target.getClass().getName()));
    }
}
