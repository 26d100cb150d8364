package com.ad4screen.sdk.service.modules.tracking.model;

import com.ad4screen.sdk.common.persistence.JSONDeserializable;
import com.ad4screen.sdk.common.persistence.JSONSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A generic event that can be stored as JSON.
 */
public class TrackingEvent implements JSONSerializable, JSONDeserializable
{
    // Event keys
    public String id;
    /**
     * dispatch is required: parseJson throws JSONException when it is missing. id is optional, and
     * a null id is left out of toJSON output because JSONObject.put drops null values.
     */
    public int dispatch;

    // Keys used in the JSON data
    private final String rootKey = "com.ad4screen.sdk.service.modules.tracking.model.Event";
    private final String idKey = "id";
    private final String dispatchKey = "dispatch";

    /**
     * Fills this instance in place and returns it rather than creating a new event.
     */
    @Override
    public Object fromJSON(String data) throws JSONException
    {
        return parseJson(data);
    }

    /**
     * Default constructor
     */
    public TrackingEvent()
    {
    }

    /**
     * Using the json parser, parse an event from a string.
     *
     * @param json Json data of an event.
     * @return returns This, with values parsed from the JSON data
     * @throws JSONException
     */
    public TrackingEvent parseJson(String json) throws JSONException
    {
        // Parse event
        JSONObject jsonEvent = new JSONObject(json).getJSONObject(rootKey);

        // Parse strings
        if (!jsonEvent.isNull(idKey))
        {
            // A missing or null id keeps whatever id this instance already had.
            this.id = jsonEvent.getString(idKey);
        }

        // Parse ints
        this.dispatch = jsonEvent.getInt(dispatchKey);

        return this;
    }

    /**
     * Converts this event to a {@link JSONObject}
     */
    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonRoot = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        // Ints
        jsonObject.put(dispatchKey, dispatch);

        // Strings
        jsonObject.put(idKey, id);

        // Parse object
        jsonRoot.put(rootKey, jsonObject);
        // Both directions use rootKey as the wrapper, e.g. {rootKey: {"dispatch": 1, "id": "a"}}.
        return jsonRoot;
    }
}
