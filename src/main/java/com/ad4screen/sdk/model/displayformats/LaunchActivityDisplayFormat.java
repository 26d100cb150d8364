/*
 * A display format that holds an Android Intent for launching an activity and converts it to and
 * from JSON. The Intent is written through ObjectSerializer as a string under the intent key and
 * read back into a new Intent. parseJSON and fromJSON both route to populateFromJSON, which
 * updates this instance and returns it.
 */
package com.ad4screen.sdk.model.displayformats;

import android.content.Intent;

import com.ad4screen.sdk.common.persistence.ObjectSerializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch activity display format
 */
public class LaunchActivityDisplayFormat extends DisplayFormat {
    private final String typeName = "com.ad4screen.sdk.model.displayformats.LaunchActivity";
    private final String intentKey = "intent";

    /**
     * Activity Intent
     */
    public Intent intent;

    /*
     * (non-Javadoc)
     *
     * @see com.ad4screen.sdk.model.displayformats.DisplayFormat#parseJSON(java.lang.String)
     */
    @Override
    public DisplayFormat parseJSON(String json) throws JSONException {
        return populateFromJSON(json);
    }

    @Override
    public Object fromJSON(String json) throws JSONException {
        return populateFromJSON(json);
    }

    /**
     * intent stays null until it is assigned or read from JSON.
     */
    public LaunchActivityDisplayFormat() {
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ad4screen.sdk.model.displayformats.DisplayFormat#toJSON()
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = super.toJSON();
        jsonObject.put("type", typeName);
        // A null intent leaves out the key, so parsing that output back leaves intent unchanged.
        if(intent != null) {
            // A new ObjectSerializer is made on each call, since this class keeps none as a field.
            jsonObject.put(intentKey, new ObjectSerializer().serialize(intent));
        }
        return jsonObject;
    }

    /**
     * Populates this instance from JSON
     * 
     * @param json
     * @throws JSONException
     */
    public LaunchActivityDisplayFormat populateFromJSON(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // A missing or null key leaves the existing intent in place.
        if(!jsonObject.isNull(intentKey)) {
            // The serialized text is read into a fresh Intent, which replaces any earlier one.
            intent = new ObjectSerializer().deserialize(jsonObject.getString(intentKey), new Intent());
        }
        return this;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ad4screen.sdk.model.displayformats.DisplayFormat#getTypeName()
     */
    @Override
    public String getTypeName() {
        return typeName;
    }
}
