/*
 * Rebuilds an android Location from the object LocationSerializer writes under the Location
 * canonical class name, reading only provider, latitude and longitude.
 */
package com.ad4screen.sdk.common.persistence.adapters;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationDeserializer extends Deserializer
{

    private final String className = Location.class.getCanonicalName();

    private final String latitudeKey = "latitude";
    private final String longitudeKey = "longitude";
    private final String providerKey = "provider";

    @Override
    public Object deserialize(String input) throws JSONException
    {
        return readLocation(input);
    }

    /**
     * Deserialize data to {@link Location}.
     */
    public Location readLocation(String input) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(input).getJSONObject(className);

        // The provider string goes into the constructor, and every other Location field, such as
        // time or accuracy, is left at its default. A missing key makes the getter throw
        // JSONException.
        Location location = new Location(jsonObject.getString(providerKey));
        location.setLatitude(jsonObject.getDouble(latitudeKey));
        location.setLongitude(jsonObject.getDouble(longitudeKey));

        return location;
    }

    public String getClassName()
    {
        return className;
    }
}
