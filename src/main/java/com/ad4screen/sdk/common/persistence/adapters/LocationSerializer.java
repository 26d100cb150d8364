/*
 * Writes a Location as a JSON object with a "type" field and, under the Location canonical class
 * name, an object holding only its latitude, longitude and provider. Other Location fields are not
 * stored.
 */
package com.ad4screen.sdk.common.persistence.adapters;

import android.location.Location;

import com.ad4screen.sdk.common.persistence.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationSerializer extends Serializer<Location>
{

    private final String className = Location.class.getCanonicalName();;

    private final String latitudeKey = "latitude";
    private final String longitudeKey = "longitude";
    private final String providerKey = "provider";

    public LocationSerializer()
    {
    }

    @Override
    public JSONObject serialize(Location object) throws JSONException
    {
        JSONObject jsonObject = new JSONObject();

        JSONObject jsonObjectLocation = new JSONObject();

        jsonObjectLocation.put(latitudeKey, object.getLatitude());
        jsonObjectLocation.put(longitudeKey, object.getLongitude());
        // For latitude 48.85 and longitude 2.35 from provider "gps", the inner object becomes
        // {"latitude":48.85,"longitude":2.35,"provider":"gps"}.
        jsonObjectLocation.put(providerKey, object.getProvider());

        jsonObject.put("type",className);
        jsonObject.put(className,jsonObjectLocation);
        return jsonObject;
    }
}
